/*
 * Shows a set of images full screen in a swipeable pager, starting at an index passed in the
 * launching intent. onCreate looks up the views, wires the pager listeners and then reads the
 * extras, which accept the URL set either as a String array or as an ArrayList<String> under the
 * same key. ImagePagerAdapter builds each page, loading its image and, for thumbnail addresses,
 * the full-size image as well; a tap on a photo or on the pager closes the activity. A long press
 * on a photo opens a popup whose action downloads that page's image, writes it with saveBitmap and
 * asks the media scanner to index the file.
 */
package com.belvono.help.module.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.ImagePointer;
import com.belvono.help.views.ScrollViewPager;
import com.belvono.help.views.photoview.PhotoView;
import com.belvono.help.views.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageBrowserActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,View.OnLongClickListener {
    protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
    private ImagePointer pointer;
    private ScrollViewPager pager;
    private TextView pageText;
    private ArrayList<String> imageUrls;
    private int currentIndex;
    private int pageCount;
    protected  WaitDialog  loadingDialog;
    private PopupMenu menuPopup;
    /**
     * URL of the last long-pressed page; the save callback reads this field when the download
     * completes, not at the moment of the press.
     */
    private String currentUrl = null;

    /**
     * Lets the photo-tap listener inside the adapter close this activity.
     */
    private Activity hostActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrowser);

        loadingDialog = new WaitDialog(this);

        // Order matters: loadExtras uses the pager, page label and pointer that initViews looks
        // up, and the listeners are in place before the first page is set.
        initViews();
        bindListeners();
        loadExtras();

        hostActivity = this;
    }

    protected void initViews() {
        pager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
        pageText = (TextView) findViewById(R.id.imagebrowser_ptv_page);
        pointer = (ImagePointer) findViewById(R.id.gallery_inditor);
    }

    protected void bindListeners() {
        pager.setOnPageChangeListener(this);
        pager.setOnClickListener(this);
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Starting page, which is 0 when the extra is absent.
            currentIndex = extras.getInt("com.way.jihuiduo.EXTRA_INFO2", 0);
            String[] imageIns = extras.getStringArray("com.way.jihuiduo.EXTRA_INFO1");
            // The array form is tried first, and the same key is read as a list only when no array
            // is stored there.
            if (imageIns == null) {
                imageUrls = extras
                        .getStringArrayList("com.way.jihuiduo.EXTRA_INFO1");
                pageCount = imageUrls.size();
                pager.setAdapter(new ImagePagerAdapter(imageUrls));
            } else {
                pageCount = imageIns.length;
                pager.setAdapter(new ImagePagerAdapter(imageIns));
            }
            pager.setCurrentItem(currentIndex);
            // The label is 1-based: index 2 of 5 pages reads "3/5", and the modulo wraps an index
            // of 5 with 5 pages back to "1/5".
            pageText.setText((currentIndex % pageCount + 1) + "/" + pageCount);
            // One dot per page, drawn with the normal drawable, and the selected drawable marks
            // the current page.
            pointer.populate(pageCount, R.drawable.ic_loading_dot_normal,
                    R.drawable.ic_loading_dot_selected);
            pointer.selectPointer(currentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int pageState) {
    }

    @Override
    public void onPageScrolled(int index, float prevOffset, int prevPixel) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps currentIndex and the dot indicator in step with the page the user swiped to.
        currentIndex = index;
        pointer.selectPointer(currentIndex);
    }

    @Override
    public void onClick(View v) {
        // A tap on the pager closes the browser.
        finish();
    }

    @Override
    public boolean onLongClick(View view) {

        // The tag is the page position set in instantiateItem; getUrl gives null for an index
        // outside the list, and then no menu is shown.
        int index = (Integer)view.getTag();
        ImagePagerAdapter adapter = (ImagePagerAdapter)pager.getAdapter();
        currentUrl = adapter.getUrl(index);
        if(currentUrl != null){
            // The popup is created on the first long press and reused after that.
            if(menuPopup == null)
                menuPopup = new PopupMenu(this);

            menuPopup.addItem("保存到本地", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The image is fetched again through the shared loader as a Bitmap, rather
                    // than read from the page's view.
                    JHDApp.getInstance().imageLoader.loadImage(currentUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                            if(bitmap != null){
                                // The file name comes from the URL; when saveBitmap returns null,
                                // the callback ends with neither the scan broadcast nor the toast.
                                File storePath = saveBitmap(bitmap, StorageUtils.getFileNameFromUrl(currentUrl));
                                if(storePath == null)
                                    return;
                                // let the media scanner pick up the saved image
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri2 = Uri.fromFile(storePath);
                                intent.setData(uri2);
                                sendBroadcast(intent);
                            }
                            ToastUtils.showCenterToast(ImageBrowserActivity.this, "保存成功", false, ToastUtils.ToastStatus.OK);
                        }
                    });
                }
            });

            menuPopup.build();
            // The popup anchors at the bottom centre, on the first view in this activity with the
            // pressed view's id.
            menuPopup.showAtLocation((View) findViewById(view.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the current user's image folder, replacing any
     * file of the same name. On IOException the stack trace is printed, and null is returned.
     */
    public  File saveBitmap(Bitmap bitmap, String imageName) {

        // The folder is keyed by the current user's id, turned into a string by concatenation.
        String storeDirectoryPath = StorageUtils.getUserImageDir(""+ LoginManager.getInstance().getCurrentUser().getId());
        File file = new File(storeDirectoryPath);
        File imageFile = null;
        try {
            if(!file.exists())
                file.mkdirs();
            imageFile = new File(storeDirectoryPath, imageName);
            if(!imageFile.exists())
                imageFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return imageFile;
    }



    /**
     * Each constructor fills only one of the two URL sources; getCount, getUrl and instantiateItem
     * all check urlArray first, then a non-empty urlList.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private String[] urlArray = null;
        private ArrayList<String> urlList = null;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> imageList) {
            urlList = imageList;
            inflater = getLayoutInflater();
        }

        ImagePagerAdapter(String[] imageIns) {
            urlArray = imageIns;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            if (urlArray != null) {
                return urlArray.length;
            } else if (urlList != null && urlList.size() > 0) {
                return urlList.size();
            } else {
                return 0;
            }
        }

        public String getUrl(int index)
        {
            if (urlArray != null) {
                // Out-of-range indexes fall through to null instead of throwing.
                if((index>=0)&&(index<urlArray.length))
                    return urlArray[index];
            } else if (urlList != null && urlList.size() > 0) {
                if((index>=0)&&(index<urlList.size()))
                    return urlList.get(index);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, so it can be added to the pager once its image loads are
            // set up.
            View imageLayout = inflater.inflate(R.layout.item_pager_image_browser, view, false);

            PhotoView imageView =  (PhotoView) imageLayout.findViewById(R.id.big_pic);

            String url = null;
            if (urlArray != null) {
                url = urlArray[position];
            } else if (urlList != null && urlList.size() > 0) {
                url = urlList.get(position);
            }
            if (url != null) {
                // The given URL is displayed first, whether thumbnail or full size.
                imageLoader.displayImage(url, imageView);
            }
            // replace the thumbnail with the full-size picture
            if (url != null && url.contains("_thumbnails")) {
                // Every occurrence is removed, so "a_thumbnails.jpg" becomes "a.jpg", and that
                // address is loaded into the same view.
                String pictureUrl = url.replace("_thumbnails", "");
                imageLoader.displayImage(pictureUrl,imageView,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Once the full-size image arrives, the wait dialog is closed if it is
                        // showing.
                        if(loadingDialog.isShowing())
                            loadingDialog.cancel();

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            view.addView(imageLayout);

            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v2) {
                    // A single tap on the photo closes the browser.
                    hostActivity.finish();
                }
            });
            // The position on the tag tells onLongClick which URL to save.
            imageView.setTag(position);
            imageView.setOnLongClickListener(ImageBrowserActivity.this);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because the key object returned by instantiateItem is the page
            // layout itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
