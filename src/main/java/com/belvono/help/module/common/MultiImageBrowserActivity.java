/*
 * Full-screen pager for browsing images and marking which ones are selected, with the selection
 * handed back to the caller. onCreate inflates the layout, wires the listeners and reads the
 * intent extras. When the extras carry a list or array of paths, the pager is filled at once;
 * otherwise a MediaStore cursor loader fetches the images and handleCursor fills it. The adapter,
 * page counter, check box and commit button share position, totalCount, currentPath and
 * selectedPaths, which onPageSelected and onClick keep in step. Both exits put selectedPaths into
 * the result intent, and a long press offers to save the shown image to local storage.
 */
package com.belvono.help.module.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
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
import java.util.List;

import me.nereo.multi_image_selector.bean.Folder;
import me.nereo.multi_image_selector.bean.Image;

/**
 * activity多图浏览器页面
 */
public class MultiImageBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnLongClickListener {

    private ScrollViewPager viewPager;
    private TextView pageCounter;
    /**
     * Index of the page on screen: first taken from the extras as the start page, then updated by
     * onPageSelected.
     */
    private int position;
    private Activity activity;
    /**
     * List behind the adapter when pages come from a list extra or from the cursor; handleCursor
     * empties and refills this same list object.
     */
    private ArrayList<String> paths;
    /**
     * The caller's selection list, read from the extras and changed in place by onClick, then
     * returned as-is in the result intent.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Selection cap read from the extras; it stays 0 when the extra is absent, so every attempt to
     * add a path then shows the limit toast.
     */
    private int maxSelect;
    private Button commitButton;
    private ImageView checkBox;
    private TextView selectText;
    /**
     * Page count used by the counter text; a value of 0 after initData is what starts the
     * MediaStore loader.
     */
    private int totalCount = 0;
    protected WaitDialog loadingDialog;
    protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
    /**
     * Path of the page on screen, or of the page last long-pressed; onClick adds or removes
     * exactly this path.
     */
    private String currentPath = null;
    /**
     * Set after the first cursor is handled, so that later cursor deliveries reuse the folder list
     * instead of adding to it again.
     */
    private boolean foldersLoaded = false;
    private ArrayList<Folder> folders = new ArrayList<Folder>();
    /**
     * 0 means all images; a value n above 0 selects folders.get(n - 1) in handleCursor, so 2 picks
     * the second folder found.
     */
    private int folderIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multil_imagebrowser);
        // Created before initData runs, because initData may start the loader and onCreateLoader
        // shows this dialog.
        loadingDialog = new WaitDialog(this);
        activity = this;
        // Views must be found first: bindListeners and initData both use the view fields.
        initViews();
        bindListeners();
        initData();
    }

    /**
     * 初始化view
     */
    protected void initViews() {
        viewPager = (ScrollViewPager) this.findViewById(R.id.imagebrowser_svp_pager);
        pageCounter = (TextView) this.findViewById(R.id.imagebrowser_ptv_page);
        checkBox = (ImageView) this.findViewById(R.id.checkBox_select);
        selectText = (TextView) this.findViewById(R.id.select_text);
        commitButton = (Button) this.findViewById(R.id.commit);
    }

    /**
     * 绑定事件
     */
    protected void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageBrowserActivity.this.finishWithCancel();
            }
        });
        findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageBrowserActivity.this.finishWithCancel();
            }
        });
        checkBox.setOnClickListener(this);
        selectText.setOnClickListener(this);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageBrowserActivity.this.finishWithResult();
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to 0 for the start page and the cap, and to null for the
            // selection.
            position = bundle.getInt("com.way.jihuiduo.EXTRA_INFO2", 0);
            selectedPaths = bundle.getStringArrayList("com.way.jihuiduo.EXTRA_INFO3");
            maxSelect = bundle.getInt("com.way.jihuiduo.EXTRA_INFO4", 0);
            // EXTRA_INFO1 is read in three ways, in this order: as a String[], then as an
            // ArrayList of strings, and finally as an int folder index.
            String[] imageUrls = bundle.getStringArray("com.way.jihuiduo.EXTRA_INFO1");
            if (imageUrls == null) {
                paths = bundle.getStringArrayList("com.way.jihuiduo.EXTRA_INFO1");
                if (paths != null) {
                    totalCount = paths.size();
                    viewPager.setAdapter(new ImagePagerAdapter(paths));
                    viewPager.setCurrentItem(position);
                } else {
                    // 初始化要加载更多图片的文件夹索引，0表示全部文件
                    folderIndex = bundle.getInt("com.way.jihuiduo.EXTRA_INFO1", 0);
                }
            } else {
                totalCount = imageUrls.length;
                viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
                viewPager.setCurrentItem(position);
            }
            // Reached with 0 when neither an array nor a list was given, and also when the given
            // one is empty; the loader then supplies the pages.
            if (totalCount == 0) {
                getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
            } else {
                // The counter is one-based; for example, start page 3 of 10 shows "4/10", and a
                // start page of 12 wraps to "3/10".
                pageCounter.setText((position % totalCount + 1) + "/" + totalCount);
                currentPath = ((ImagePagerAdapter) viewPager.getAdapter()).getPathAt(position);
                // Only pre-checks the box; it is never cleared here because its initial state is
                // unchecked.
                if (selectedPaths != null && currentPath != null) {
                    if (selectedPaths.contains(currentPath)) {
                        checkBox.setSelected(true);
                    }
                }
            }
        }
        // The label shows the number selected against the cap, for example "完成(2/9)"; with nothing
        // selected the button is disabled.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            commitButton.setText("完成(" + selectedPaths.size() + "/" + maxSelect + ")");
            commitButton.setEnabled(true);
        } else {
            commitButton.setText("完成");
            commitButton.setEnabled(false);
        }
    }

    /**
     * Same extra as finishWithResult, so the caller gets the current selection even on cancel;
     * only the result code differs.
     */
    public void finishWithCancel() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", selectedPaths);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back is consumed and treated as cancel; other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the counter, currentPath and the check box in step with the newly shown page, with the
     * box state taken from selectedPaths.
     */
    @Override
    public void onPageSelected(int position) {
        this.position = position;
        pageCounter.setText((this.position % totalCount + 1) + "/" + totalCount);
        currentPath = ((ImagePagerAdapter) viewPager.getAdapter()).getPathAt(this.position);
        if (selectedPaths.contains(currentPath)) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }
    }

    /**
     * Serves pages from either a String array or a list of strings; when both could apply, the
     * array wins.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] paths = null;
        private ArrayList<String> pathList = null;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> paths) {
            this.pathList = paths;
            inflater = getLayoutInflater();
        }

        ImagePagerAdapter(String[] imageUrls) {
            this.paths = imageUrls;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 pages.
            if (paths != null) {
                return paths.length;
            } else if (pathList != null && pathList.size() > 0) {
                return pathList.size();
            }
            return 0;
        }

        /**
         * Returns null for an index out of range or when there is no backing data, so callers
         * check for null before using currentPath.
         */
        public String getPathAt(int i) {
            if (paths != null) {
                if (i >= 0 && i < paths.length) {
                    return paths[i];
                }
            } else if (pathList != null && pathList.size() > 0) {
                if (i >= 0 && i < pathList.size()) {
                    return pathList.get(i);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The page is inflated without attaching it, and it is added to the container below,
            // matching the removeView in destroyItem.
            View imageLayout = inflater.inflate(R.layout.item_pager_image_browser, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.big_pic);
            String url = null;
            if (paths != null) {
                url = paths[position];
            } else if (pathList != null && pathList.size() > 0) {
                url = pathList.get(position);
            }
            if (url != null) {
                // The url is first shown as given.
                imageLoader.displayImage(url, imageView);
            }
            // If the url contains "_thumbnails", the same view then loads the url with that text
            // removed, for example "a_thumbnails/x.jpg" becomes "a/x.jpg", and the loading dialog
            // is closed when that load completes.
            if (url != null && url.contains("_thumbnails")) {
                url = url.replace("_thumbnails", "");
                imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }


            view.addView(imageLayout);
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });
            // The page index stored here is how onLongClick finds which path was pressed.
            imageView.setTag(position);
            imageView.setOnLongClickListener(MultiImageBrowserActivity.this);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated layout itself, so identity comparison matches a
            // view with its page.
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept across recreation, so the pages are rebuilt from the intent
            // extras or the loader.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Loader callbacks that query MediaStore for images and turn the cursor into pager paths and
     * folder groupings.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The order matters: index 0 is the file path, 1 is the display name, 2 is the date added
        // (used for sorting), and 3 is the id.
        private final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                                   Cursor data) {
            handleCursor(loader, data);
        }

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(
                int id, Bundle bundle) {
            // Shown for every loader created; handleCursor closes it once the pager is filled.
            loadingDialog.show();
            if (id == 0) {
                // Id 0 returns every external image, newest first.
                return new CursorLoader(activity,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                        columns[2] + " DESC");
            } else if (id == 1) {
                // Id 1 keeps only rows whose file path contains the "path" value from the bundle,
                // matched with LIKE and % on both sides; any other id yields null.
                String path = bundle.getString("path");
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, columns[0] + " like ?", new String[]{"%" + path + "%"}, columns[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

        }

        /**
         * 读取游标中的图片，按所在目录生成文件夹数据，并用全部图片或所选文件夹的图片填充浏览列表
         */
        public void handleCursor(android.support.v4.content.Loader<Cursor> loader, Cursor data) {

            if (data == null) {
                return;
            }

            List<Image> images = new ArrayList<Image>();
            if (data.getCount() <= 0) {
                return;
            }
            data.moveToFirst();
            do {
                String path = data.getString(data.getColumnIndexOrThrow(columns[0]));
                String name = data.getString(data.getColumnIndexOrThrow(columns[1]));
                long dateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]));
                File file = new File(path);
                // Rows whose file is missing or empty are skipped, so they appear neither in the
                // pager nor in any folder.
                if (!file.exists() || file == null || file.length() <= 0) {
                    continue;
                }
                Image image = new Image(path, name, dateTime);
                images.add(image);
                // Folders are grouped by the image's parent directory; an equal Folder already in
                // the list gets the image appended instead of being added again.
                if (!foldersLoaded) {
                    File parentFile = new File(path).getParentFile();
                    Folder folder = new Folder();
                    folder.name = parentFile.getName();
                    folder.path = parentFile.getAbsolutePath();
                    folder.cover = image;
                    if (!folders.contains(folder)) {//如果不包含该相册
                        List<Image> imageList = new ArrayList<Image>();
                        imageList.add(image);
                        folder.images = imageList;
                        folders.add(folder);//将该相册加进来,并开始收集该相册里的照片。如果已经包含了，则继续进入else
                    } else {//如果包含了这个相册
                        folders.get(folders.indexOf(folder)).images.add(image);//就合并到这个相册的照片里面
                    }
                }
            } while (data.moveToNext());

            // Clearing here means a repeated cursor delivery replaces the pages rather than adding
            // to them.
            if (paths != null) {
                paths.clear();
            }
            if (folderIndex == 0) {
                int count2 = images.size();
                // An existing list is reused; it was emptied above before being refilled.
                if (paths == null) {
                    paths = new ArrayList<String>(count2);
                }
                if (count2 > 0) {
                    for (int i = 0; i < count2; i++) {
                        paths.add("file://" + images.get(i).path);
                    }
                }
            } else {
                // folderIndex is one-based against folders, so the folder at position folderIndex
                // - 1 supplies the pages.
                int count2 = folders.get(folderIndex - 1).images.size();
                if (paths == null) {
                    paths = new ArrayList<String>(count2);
                }
                if (count2 > 0) {
                    for (int i = 0; i < count2; i++) {
                        paths.add("file://" + folders.get(folderIndex - 1).images.get(i).path);
                    }
                }
            }
            totalCount = paths.size();
            // A fresh adapter is set each time, and the saved position is restored on it.
            viewPager.setAdapter(new ImagePagerAdapter(paths));
            viewPager.setCurrentItem(position);
            if (pageCounter != null && totalCount > 0) {
                pageCounter.setText((position % totalCount + 1) + "/" + totalCount);
                currentPath = ((ImagePagerAdapter) viewPager.getAdapter()).getPathAt(position);
                if (selectedPaths != null && currentPath != null) {
                    if (selectedPaths.contains(currentPath)) {
                        checkBox.setSelected(true);
                    }
                }
            }
            foldersLoaded = true;
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }

        }
    };


    @Override
    public void onClick(View v) {
        // The check box and its label toggle the same selection.
        switch (v.getId()) {
            case R.id.select_text:
            case R.id.checkBox_select:
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                    selectedPaths.remove(currentPath);
                } else {
                    // Adding is refused once the size reaches maxSelect; for example, with a cap
                    // of 9 and 9 already selected, a toast shows the limit.
                    if (selectedPaths.size() >= maxSelect) {
                        showToast(String.format(getString(R.string.msg_amount_limit), maxSelect), ToastUtils.ToastStatus.ERROR);
                    } else {
                        checkBox.setSelected(true);
                        selectedPaths.add(currentPath);
                    }
                }
                // The label is refreshed after every toggle, using the same format as in initData.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    commitButton.setText("完成(" + selectedPaths.size() + "/" + maxSelect + ")");
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setText("完成");
                    commitButton.setEnabled(true);
                }
                break;
        }

    }

    /**
     * 模拟toast
     *
     * @param content
     */
    protected void showToast(String content, ToastUtils.ToastStatus toastStatus) {
        ToastUtils.showCenterToast(activity, content, false, toastStatus);
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag set in instantiateItem gives the page index, and currentPath is pointed at that
        // page before the menu is shown.
        int position = (Integer) v.getTag();
        currentPath = ((ImagePagerAdapter) viewPager.getAdapter()).getPathAt(position);
        if (currentPath != null) {
            PopupMenu popupMenu = new PopupMenu(MultiImageBrowserActivity.this);
            popupMenu.addItem("保存到本地", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The path is read from currentPath at the time of the tap, and the decoded
                    // bitmap is then written to disk.
                    JHDApp.getInstance().imageLoader.loadImage(currentPath, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            if (loadedImage != null) {
                                File file = saveBitmap(loadedImage, StorageUtils.getFileName(currentPath));
                                if (file == null) return;
                                // Asking the media scanner to scan the new file makes it show up
                                // in MediaStore queries such as the ones in this activity.
                                Intent intent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                sendBroadcast(intent);
                            }

                            ToastUtils.showCenterToast(MultiImageBrowserActivity.this, "保存成功", false, ToastUtils.ToastStatus.OK);

                        }
                    });

                }
            });
            popupMenu.build();
            // The popup is anchored at the bottom center, using the first view in the activity
            // that has the pressed view's id.
            popupMenu.showAtLocation((View) findViewById(v.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the current user's image directory, creating
     * it if needed. An existing file of the same name is overwritten. On IOException the stack
     * trace is printed, and null is returned.
     */
    public File saveBitmap(Bitmap bitmap, String filename) {
        File file = null;
        // The target directory is derived from the logged-in user's id, so each user's saved
        // images go to a separate folder.
        String file_path = StorageUtils.getImagesDir(LoginManager.getInstance().getCurrentUser().getId() + "");
        File file_dir = new File(file_path);
        try {
            if (!file_dir.exists()) {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the file throws an IOException, which lands in the catch below.
                file_dir.mkdirs();
            }
            file = new File(file_path, filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
