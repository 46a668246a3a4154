/*
 * Shows an article body as a vertical list of text and image item views, kept in order in
 * itemViews and mirrored into the layout's children by refreshLayout. setData turns
 * RichEditItemData into views, merging runs of text items, and getData or getDataForTypesetting
 * read the items back into data. Each image item is loaded through the JHDApp ImageLoader;
 * pendingImageCount counts open requests, and the ImageLoadListener is told when it reaches zero
 * after setData has set contentReady. Taps on an image's parts open an image browser, a
 * description dialog, a delete or a clip screen. setPointers and setChildrenDivider instead
 * replace the children with dot images and space them.
 */
package com.belvono.help.module.article.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.test.ClipImageActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.views.NoUnderLineSpan;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailHeadView extends LinearLayout implements View.OnClickListener {
	/**
	 * Dot images made by setPointers, in display order.
	 */
	private List<ImageView> pointerViews = new ArrayList<ImageView>();
	private LayoutInflater inflater;
	private int pointerNormalRes = R.drawable.ic_banner_dot_normal;
	private int pointerPressRes = R.drawable.ic_banner_dot_press;
	/**
	 * Left margin in pixels that setChildrenDivider gives each child after a visible one; zero
	 * until setPointers sets it to 3dp.
	 */
	private int dividerWidth = 0;
	protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
	private Context context;

	/**
	 * Ordered item model: image items are LinearLayouts and text items are TextViews.
	 * refreshLayout rebuilds the children from this list, so changes here show only after it runs.
	 */
	protected List<View> itemViews = new ArrayList<View>();
	protected CommonDialog dialog;
	protected TextView describeView = null;
	/**
	 * Whole image item taken from the delete button's tag and handed to removeItem.
	 */
	protected View pendingDeleteView = null;
	private ImageView cutTarget = null;
	/**
	 * Set by getDataForTypesetting when the first item, or the last one, is an empty EditText.
	 */
	protected boolean firstEmpty = false;
	protected boolean lastEmpty = false;
	/**
	 * Open image display requests: raised once per request in inflateImageItem and lowered once in
	 * each of imageLoadCallback's finishing callbacks.
	 */
	int pendingImageCount = 0;
	ImageLoadListener imageLoadListener = null;
	/**
	 * Becomes true at the end of a non-empty setData; the load listener is told only while it is
	 * true.
	 */
	boolean contentReady = false;

	public ArticleDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ArticleDetailHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Resumes or pauses the ImageLoader taken from JHDApp as a whole, not just this view's
	 * requests.
	 */
	public void setImageLoading(boolean loading) {
		if (loading) {
			imageLoader.resume();
		} else {
			imageLoader.pause();
		}
	}

	/**
	 * Starts with one empty text item, so the item list is not empty before setData.
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		TextView textview = createTextView();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));

		itemViews.add(textview);
		addView(textview);

	}

	/**
	 * Walks itemViews in order. Each image item gives type 1, with its path or URL taken from the
	 * ImageView tag and its description when that is not empty. A text item gives type 0 only when
	 * it is an EditText holding text, so empty text and plain TextView items give nothing, and the
	 * result can be shorter than itemViews.
	 */
	public List<RichEditItemData> getData() {

		List<RichEditItemData> datas = new ArrayList<RichEditItemData>(
				itemViews.size());
		int i = 0;
		int len = itemViews.size();
		for (; i < len; i++) {
			View view = itemViews.get(i);
			if (view instanceof LinearLayout) {
				RichEditItemData data = new RichEditItemData();
				ImageView imageView = (ImageView) view
						.findViewById(R.id.rich_imageview_pic);
				TextView imageDescView = (TextView) view
						.findViewById(R.id.rich_imageview_describe);
				String imageUrl = (String) imageView.getTag();
				data.type = 1;
				data.content = imageUrl;
				if (!TextUtils.isEmpty(imageDescView.getText().toString()))
					data.imageDesc = imageDescView.getText().toString();
				if (data != null) {
					datas.add(data);
				}
			} else if (view instanceof EditText) {
				String text = ((EditText) view).getText().toString();
				if (!TextUtils.isEmpty(text)) {
					RichEditItemData data = new RichEditItemData();
					data.type = 0;
					data.content = text;
					datas.add(data);
				}
			}
		}
		return datas;
	}

	/**
	 * Same conversion as getData, but it also records empty EditText items at the ends: empty at
	 * index 0 sets firstEmpty, empty at the last index sets lastEmpty. With a single empty item
	 * only firstEmpty becomes true, since index 0 is checked first. Both flags are cleared at the
	 * start, so they describe this call alone.
	 */
	public List<RichEditItemData> getDataForTypesetting() {
		List<RichEditItemData> datas = new ArrayList<RichEditItemData>(
				itemViews.size());
		int i = 0;
		int len = itemViews.size();
		firstEmpty = false;
		lastEmpty = false;
		for (; i < len; i++) {
			View view = itemViews.get(i);
			if (view instanceof LinearLayout) {
				RichEditItemData data = new RichEditItemData();
				ImageView imageView = (ImageView) view
						.findViewById(R.id.rich_imageview_pic);
				TextView imageDescView = (TextView) view
						.findViewById(R.id.rich_imageview_describe);
				String imageUrl = (String) imageView.getTag();
				data.type = 1;
				data.content = imageUrl;
				if (!TextUtils.isEmpty(imageDescView.getText().toString()))
					data.imageDesc = imageDescView.getText().toString();
				if (data != null)
					datas.add(data);
			} else if (view instanceof EditText) {
				String text = ((EditText) view).getText().toString();
				if (TextUtils.isEmpty(text)) {
					if (i == 0)
						firstEmpty = true;
					else if (i == len - 1)
						lastEmpty = true;
				} else {
					RichEditItemData data = new RichEditItemData();
					data.type = 0;
					data.content = text;
					datas.add(data);
				}
			}

		}

		return datas;
	}

	public void setData(List<RichEditItemData> datas) {
		// A null or empty list leaves the current items and contentReady as they are.
		if (datas != null && datas.size() != 0) {
			if (itemViews == null) {
				itemViews = new ArrayList<View>();
			}
			itemViews.clear();

			// last and view track the previous data and the view made for it, so a text item that
			// follows a text item is appended to that same view.
			RichEditItemData last = null;
			View view = null;
			for (RichEditItemData data : datas) {
				if (data.type == 0) {
					// consecutive text items are merged into the previous text view
					if (last != null && last.type == 0
							&& view != null) {
						TextView editText = (TextView) view;
						String old = editText.getText().toString();
						// An empty previous text takes the content as it is; otherwise a newline
						// goes between them, e.g. "a" then "b" gives "a\nb".
						if (TextUtils.isEmpty(old)) {
							editText.setText(old + data.content);
						} else if (old.charAt(old.length() - 1) == '\n') {
							editText.setText(old + "\n" + data.content);
						} else {
							editText.setText(old + "\n" + data.content);
						}
					} else {
						view = (View) createTextItem(data);
						if (view != null) {
							itemViews.add(view);
						}
					}
				} else if (data.type == 1) {
					view = (View) createImageItem(data);
					if (view != null) {
						itemViews.add(view);
					}
				}
				last = data;
			}

			// Children are rebuilt from the new items; pendingImageCount was already raised while
			// the image items were created above.
			refreshLayout(false);
			contentReady = true;
		}
	}

	/**
	 * Copies the text with its spans and adds a LinkClickSpan over the range of each http or https
	 * URLSpan; other spans and schemes are left as they were. Does nothing when the text is not
	 * Spannable or has no URLSpan.
	 */
	private void setLinkClickIntercept(TextView content) {
		content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = content.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) content.getText();
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			if (urlSpans.length == 0) {
				return;
			}
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan urlSpan : urlSpans) {
				String url = urlSpan.getURL();
				// 判断是否超链接
				if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
					LinkClickSpan httpUrlSpan = new LinkClickSpan(url);
					style.setSpan(httpUrlSpan, sp.getSpanStart(urlSpan),
							sp.getSpanEnd(urlSpan),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			content.setText(style);
		}
	}

	/**
	 * Opens a tapped link in AdvertisementActivity with the title shown, through the outer view's
	 * context.
	 */
	private class LinkClickSpan extends ClickableSpan {
		private String url;

		LinkClickSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, AdvertisementActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("showTitle", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Builds a text item for data.content. When the view holds its text as Spannable, each URLSpan
	 * is swapped for an AdClickSpan on the same range and a NoUnderLineSpan is laid over the whole
	 * text; otherwise the plain text stays. A null data or content yields an empty text item.
	 */
	public TextView createTextItem(RichEditItemData data) {

		TextView edittext = createTextView();
		if (data != null && data.content != null) {
			Html.fromHtml(data.content);
			edittext.setText(data.content);
			edittext.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = edittext.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) edittext.getText();
				URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Clearing the copied spans first means the URLSpans are replaced rather than kept
				// next to the new AdClickSpans.
				style.clearSpans();// should clear old spans
				for (URLSpan urlSpan : urlSpans) {
					AdClickSpan adSpan = new AdClickSpan(context,
							urlSpan.getURL());
					style.setSpan(adSpan, sp.getSpanStart(urlSpan),
							sp.getSpanEnd(urlSpan),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				edittext.setText(style);

				TextView tv = (TextView) edittext;
				NoUnderLineSpan span = new NoUnderLineSpan();
				if (tv.getText() instanceof Spannable) {
					Spannable s = (Spannable) tv.getText();
					// Set on the text that setText stored, read back from the view, so it covers
					// what the view shows.
					s.setSpan(span, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}
			}
		}
		return edittext;
	}

	/**
	 * Inflated without a parent, so the layout's root params are dropped and addView later gives
	 * default ones.
	 */
	public TextView createTextView() {
		TextView edittext = (TextView) inflater.inflate(
				R.layout.view_rich_text, null);
		return edittext;
	}

	/**
	 * Static, so it holds its own context; opens the link in AdvertisementActivity like
	 * LinkClickSpan, and draws it without underline in the app's blue link color.
	 */
	private static class AdClickSpan extends ClickableSpan {
		private String url;
		private Context context;

		AdClickSpan(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, AdvertisementActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("showTitle", true);
			context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {// 重写updateDrawState方法
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去掉下划线
			ds.linkColor = JHDApp
					.getAppContext()
					.getResources()
					.getColor(R.color.font_color_blue_to_press);
			ds.setColor(ds.linkColor);
		}
	}

	private void openImageBrowser(View v) {
		String url = (String) v.getTag();
		ArrayList<String> infoList = new ArrayList<String>();
		int i = 0, index = 0;
		if (!TextUtils.isEmpty(url)) {
			for (View view : itemViews) {
				if (view instanceof LinearLayout) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.rich_imageview_pic);
					String imageUrl = (String) imageView.getTag();
					if (imageView != null) {
						if (imageUrl.equals(url)) {
							index = i;
						}
						if (imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
							infoList.add(imageUrl);
						} else {
							infoList.add("file://" + imageUrl);
						}
						i++;
					}
				}
			}
		}
		if (infoList.size() > 0) {
			Intent intent = new Intent(context, ImageBrowserActivity.class);
			intent.putStringArrayListExtra(
					"com.way.jihuiduo.EXTRA_INFO1", infoList);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", index);
			context.startActivity(intent);
		}
	}

	/**
	 * The tapped button's tag is the item's description TextView, set in inflateImageItem. A new
	 * dialog is made only when none is showing, and it starts with the current description. On
	 * confirm, non-empty input becomes the description and shows it; empty input hides it. The
	 * keyboard is hidden in a posted task after dismiss, which needs context to be an Activity.
	 */
	private void showDescribeDialog(final View v) {
		describeView = (TextView) v.getTag();
		if (dialog == null || !dialog.isShowing()) {
			dialog = new CommonDialog(context);

			dialog.setupTwoButtonDialog("图片描述", "", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}, "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (!TextUtils.isEmpty(ArticleDetailHeadView.this.dialog.getInputText())) {
								describeView.setText(ArticleDetailHeadView.this.dialog.getInputText());
								describeView.setVisibility(View.VISIBLE);
							} else {
								describeView.setVisibility(View.GONE);
							}

							ArticleDetailHeadView.this.post(new Runnable() {
								@Override
								public void run() {
									CommonUtils
											.hideKeyboard((Activity) ArticleDetailHeadView.this.context);
								}
							});
						}
					});
			dialog.setInputMode(2001);
			if (!TextUtils.isEmpty(describeView.getText().toString())) {
				dialog.setInputText(describeView.getText().toString());
			}
			dialog.show();
		}
	}

	/**
	 * The delete button's tag is the whole image item, set in inflateImageItem.
	 */
	private void deleteItem(final View v) {
		if (itemViews != null && itemViews.size() > 0) {
			pendingDeleteView = (View) v.getTag();
			removeItem(pendingDeleteView);
		}
	}

	/**
	 * Derives the clip output name by raising the letter just before the extension by one when it
	 * is A to Y, or else inserting "A" before the dot. "photo.jpg" gives "photoA.jpg",
	 * "photoA.jpg" gives "photoB.jpg", and "photoZ.jpg" gives "photoZA.jpg" since 'Z' is 90.
	 * Returns null for a null or blank name, a name without a dot, or one ending in a dot.
	 */
	public String nextImageName(String imageName) {
		String newImageName = null;
		if (imageName != null && imageName.trim().length() != 0) {
			int index = imageName.lastIndexOf('.');
			if (index > -1 && index < imageName.length() - 1) {
				char c = imageName.charAt(index - 1);
				if ('A' <= c && c < 90) {
					newImageName = imageName.substring(0, index - 1) + (++c)
							+ imageName.substring(index);
				} else {
					newImageName = imageName.substring(0, index) + "A"
							+ imageName.substring(index);
				}
			}

		}
		return newImageName;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rich_imageview_pic:
			openImageBrowser(view);
			break;
		case R.id.rich_imageview_pic_describe:
			showDescribeDialog(view);
			break;
		case R.id.rich_imageview_pic_del:
			deleteItem(view);
			break;
		// The cut button's tag is the ImageView, whose own tag is the image path; the clip screen
		// gets the old and new names and is started for a result, which needs context to be an
		// Activity.
		case R.id.rich_imageview_pic_cut: {
			Intent intent = new Intent(context, ClipImageActivity.class);
			cutTarget = (ImageView) view.getTag();
			String imageName = (String) cutTarget.getTag();
			String newImageName = nextImageName(imageName);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", imageName);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", newImageName);
			((Activity) context).startActivityForResult(intent, 4002);
		}

			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for null data, which setData skips. The description line shows only when
	 * data.imageDesc is not empty.
	 */
	public View createImageItem(RichEditItemData data) {
		View view = null;
		if (data == null) {
			return null;
		}
		view = inflateImageItem(data.content);
		final TextView imageDescView = (TextView) view
				.findViewById(R.id.rich_imageview_describe);
		if (TextUtils.isEmpty(data.imageDesc)) {
			imageDescView.setVisibility(View.GONE);
		} else {
			imageDescView.setText(data.imageDesc);
			imageDescView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public interface ImageLoadListener {
		void onImagesLoaded();
	}

	public void setArticleImageLoadListener(ImageLoadListener listener) {
		imageLoadListener = listener;
	}

	/**
	 * Each finishing callback, whether failed, complete or cancelled, lowers pendingImageCount by
	 * one; the listener is told only on the call that brings it to zero while contentReady is true
	 * and a listener is set.
	 */
	ImageLoadingListener imageLoadCallback = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			pendingImageCount--;
			if (pendingImageCount == 0 && contentReady
					&& imageLoadListener != null) {
				imageLoadListener.onImagesLoaded();
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			pendingImageCount--;
			if (pendingImageCount == 0 && contentReady
					&& imageLoadListener != null) {
				imageLoadListener.onImagesLoaded();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			pendingImageCount--;
			if (pendingImageCount == 0 && contentReady
					&& imageLoadListener != null) {
				imageLoadListener.onImagesLoaded();
			}
		}
	};

	/**
	 * Inflates an image item, starts loading content into its ImageView and wires the item's
	 * buttons through their tags: the description button holds the description TextView, the
	 * delete button holds the item, and the cut button holds the ImageView. The ImageView's tag
	 * holds content, which getData and openImageBrowser read back. All three buttons start hidden.
	 */
	public View inflateImageItem(String content) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.view_rich_image, null);
		ImageView imageview = (ImageView) view
				.findViewById(R.id.rich_imageview_pic);
		imageview.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setAdjustViewBounds(true);
		imageview.setTag(content);
		imageview.setOnClickListener(this);
		if (content.startsWith("http:") || content.startsWith("https:")) {
			// One count per display request, matched by one of the callbacks. It is counted first,
			// as a picture in the memory cache calls back inside displayImage.
			pendingImageCount++;
			imageLoader.displayImage(content, imageview,
					BitmapUtils.itemIconDisplayOptions(), imageLoadCallback);
		} else {
			pendingImageCount++;
			imageLoader.displayImage("file://" + content, imageview,
					BitmapUtils.itemIconDisplayOptions(), imageLoadCallback);
		}

		TextView imageDescView = (TextView) view
				.findViewById(R.id.rich_imageview_describe);
		View picDescView = (View) view
				.findViewById(R.id.rich_imageview_pic_describe);
		picDescView.setTag(imageDescView);
		picDescView.setOnClickListener(this);
		picDescView.setVisibility(View.GONE);

		View picDelView = (View) view
				.findViewById(R.id.rich_imageview_pic_del);
		picDelView.setTag(view);
		picDelView.setOnClickListener(this);
		picDelView.setVisibility(View.GONE);

		View picCutView = (View) view
				.findViewById(R.id.rich_imageview_pic_cut);
		picCutView.setTag(imageview);
		picCutView.setOnClickListener(this);
		picCutView.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Needs at least two items. When the removed item has neighbours on both sides and both are
	 * EditText, they are joined first: an empty next one is dropped, else an empty previous one,
	 * else next's text is appended to previous, e.g. "ab" and "cd" give "abcd" and next is
	 * dropped. Neighbours are handled before vv is removed, as their positions come from vv's
	 * index. A view not in the list removes nothing but still rebuilds the children.
	 */
	public void removeItem(View vv) {
		if (itemViews != null && itemViews.size() > 1) {

			int len = itemViews.size();
			int index = itemViews.indexOf(vv);
			if (index > 0 && index < --len) {
				View prevItem = itemViews.get(index - 1);
				View nextItem = itemViews.get(index + 1);
				if (nextItem instanceof EditText
						&& prevItem instanceof EditText) {
					if (TextUtils.isEmpty(((EditText) nextItem).getText()
							.toString())) {
						itemViews.remove(nextItem);
					} else if (TextUtils.isEmpty(((EditText) prevItem)
							.getText().toString())) {
						itemViews.remove(prevItem);
					} else {
						((EditText) prevItem).setText(((EditText) prevItem)
								.getText().toString()
								+ ((EditText) nextItem).getText().toString());
						itemViews.remove(nextItem);
					}
				}
			}
			itemViews.remove(vv);
			refreshLayout(false);
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshLayout(boolean isClean) {
		// Rebuilds the children from itemViews. Empty EditText items other than the first and last
		// are left out, then removed from the list after the loop so indexes stay valid while
		// iterating. An empty list gets a new empty text item.
		removeAllViews();
		List<View> needRemove = new ArrayList<View>();
		int i = 0;
		if (itemViews != null && itemViews.size() > 0) {
			int len = itemViews.size();
			for (; i < len; i++) {
				View itemView = itemViews.get(i);
				if (itemView instanceof EditText
						&& TextUtils.isEmpty(((EditText) itemView).getText()
								.toString()) && i < (len - 1) && i > 0) {
					needRemove.add(itemView);
				} else {
					addView(itemView);
				}
			}
		} else {
			TextView textview = createTextView();
			itemViews.add(textview);
			addView(textview);
		}

		if (needRemove.size() > 0) {
			for (View v : needRemove) {
				itemViews.remove(v);
			}
		}

	}

	/**
	 * Replaces all children with count dot images in the normal state and centres them; itemViews
	 * is left untouched, so a later refreshLayout brings the items back.
	 */
	public void setPointers(int count) {
		pointerViews.clear();
		// 重置父view
		removeAllViews();
		dividerWidth = CommonUtils.dpToPx(getContext(), 3);
		for (int i = 0; i < count; i++) {
			ImageView pointerView = new ImageView(context);
			pointerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			pointerView.setImageResource(pointerNormalRes);

			addView(pointerView);
			pointerViews.add(pointerView);
		}
		setGravity(Gravity.CENTER);
	}

	/**
	 * Gives each child that has a visible child before it a left margin of dividerWidth, so the
	 * dots are spaced apart but the first visible one is not. Children's params must be
	 * LinearLayout params.
	 */
	public void setChildrenDivider(int position) {
		View childView;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			childView = getChildAt(i);
			int index = indexOfChild(childView);
			getOrientation();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView
					.getLayoutParams();

			if (hasVisibleChildBefore(index)) {
				params.leftMargin = dividerWidth;
			}
		}
	}

	/**
	 * 检查childIndexInParent之前是否有可见的孩子
	 */
	public boolean hasVisibleChildBefore(int childIndexInParent) {
		// Returns false for index 0 or an index equal to the child count; otherwise scans backward
		// for any child that is not GONE. With children GONE, VISIBLE, VISIBLE and index 2, it
		// stops at child 1 and returns true.
		boolean hasBefore = false;
		if (childIndexInParent != 0
				&& childIndexInParent != getChildCount()) {
			for (int i = childIndexInParent - 1; i >= 0; i--) {
				int visibility = getChildAt(i).getVisibility();
				if (visibility != View.GONE) {
					hasBefore = true;
					break;
				}
			}
		} else {
			hasBefore = false;
		}
		return hasBefore;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
