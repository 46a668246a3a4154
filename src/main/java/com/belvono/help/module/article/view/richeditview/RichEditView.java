/*
 * A vertical editor that keeps an ordered list of text fields and image cards in childViews and
 * shows that list as its own children. Methods that change content (populate, insertImages,
 * removeItem, handleBackspace) first edit childViews and then call rebuildViews, which re-adds the
 * children from the list, drops empty interior text fields and can append a text field after a
 * trailing image. getDataForTypesetting records empty head and tail text fields in two flags that
 * populate later reads to restore them, so the two calls work as a pair. Cropping runs in two
 * steps: a crop click stores cutTarget and starts an activity, and applyCutResult must follow to
 * swap in the result. setPointers reuses the same layout as a row of indicator dots.
 */
package com.belvono.help.module.article.view.richeditview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.module.article.activity.ArticleCreateActivity;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.test.ClipImageActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RichEditView extends LinearLayout implements View.OnClickListener {
	private Context context;
	/**
	 * Dot views created by setPointers; the list is cleared and refilled on each call.
	 */
	private List<ImageView> pointerViews = new ArrayList<ImageView>();
	private int dotNormalRes = R.drawable.ic_banner_dot_normal;
	private int dotPressedRes = R.drawable.ic_banner_dot_press;
	/**
	 * Set to 3dp by setPointers and applied as a left margin by setChildrenDivider.
	 */
	private int dividerMargin = 0;
	protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
	/**
	 * Content order of the editor: EditTexts and inflated LinearLayout image cards. The on-screen
	 * children are rebuilt from this list, so it must be edited first and then shown with
	 * rebuildViews.
	 */
	protected List<View> childViews = new ArrayList<View>();
	/**
	 * Caption TextView of the image whose describe button was clicked last; the dialog's confirm
	 * handler writes into it.
	 */
	protected TextView descTarget = null;
	protected View deleteTarget = null;
	/**
	 * ImageView waiting for a crop result. onClick sets it, and applyCutResult reads it and then
	 * resets it to null.
	 */
	private ImageView cutTarget = null;
	protected CommonDialog descDialog;

	/**
	 * Written by getDataForTypesetting and read by populate to re-create an empty first or last
	 * text field.
	 */
	protected boolean leadingEmpty = false;
	protected boolean trailingEmpty = false;

	public RichEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RichEditView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Starts with one empty EditText so there is always somewhere to type. It goes into both
	 * childViews and the layout to keep the two in step.
	 */
	private void init() {
		EditText editText = createEditText();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
		childViews.add(editText);
		super.addView(editText);
	}

	/*
	 * 按顺序返回图片和非空文本的数据
	 */
	public List<RichEditItemData> getData() {
		// Walks childViews in order. An image card becomes type 1, with its path tag as content
		// and its caption only if non-empty. A text field becomes type 0 only when it has text.
		// Example: [text "a", image, empty text] gives [text "a", image].
		List<RichEditItemData> dataArrayList = new ArrayList<RichEditItemData>(
				childViews.size());
		RichEditItemData data = null;
		for (int i = 0, len = childViews.size(); i < len; i++) {
			View subView = childViews.get(i);
			if (subView instanceof LinearLayout) {
				data = new RichEditItemData();
				ImageView iv = (ImageView) subView
						.findViewById(R.id.rich_imageview_pic);
				TextView tv = (TextView) subView
						.findViewById(R.id.rich_imageview_describe);
				String uriStr = (String) iv.getTag();
				data.type = 1;
				data.content = uriStr;
				if (!TextUtils.isEmpty(tv.getText().toString()))
					data.imageDesc = tv.getText().toString();
				if (data != null)
					dataArrayList.add(data);
			} else if (subView instanceof EditText) {
				String str = ((EditText) subView).getText().toString();

				if (!TextUtils.isEmpty(str)) {
					data = new RichEditItemData();
					data.type = 0;
					data.content = str;
					dataArrayList.add(data);
				}
			}
		}
		return dataArrayList;
	}

	/**
	 * 得到用于排版的数据
	 */
	public List<RichEditItemData> getDataForTypesetting() {
		// Same export as getData, but an empty text field at index 0 sets leadingEmpty and one at
		// the last index sets trailingEmpty. The i == 0 check comes first, so a lone empty field
		// sets only leadingEmpty. Example: [empty, image, empty] gives one image item with both
		// flags true.
		List<RichEditItemData> dataArrayList = new ArrayList<RichEditItemData>(
				childViews.size());
		RichEditItemData data = null;
		int totalChild = childViews.size();
		leadingEmpty = false;
		trailingEmpty = false;
		for (int i = 0; i < totalChild; i++) {
			View subView = childViews.get(i);

			if (subView instanceof LinearLayout) {
				data = new RichEditItemData();
				ImageView iv = (ImageView) subView
						.findViewById(R.id.rich_imageview_pic);
				TextView tv = (TextView) subView
						.findViewById(R.id.rich_imageview_describe);
				String uriStr = (String) iv.getTag();
				data.type = 1;
				data.content = uriStr;
				if (!TextUtils.isEmpty(tv.getText().toString()))
					data.imageDesc = tv.getText().toString();
				if (data != null)
					dataArrayList.add(data);
			} else if (subView instanceof EditText) {
				String str = ((EditText) subView).getText().toString();

				if (TextUtils.isEmpty(str)) {
					if (i == 0)
						leadingEmpty = true;
					else if (i == totalChild - 1) {
						trailingEmpty = true;
					}
				} else {
					data = new RichEditItemData();
					data.type = 0;
					data.content = str;
					dataArrayList.add(data);
				}
			}

		}
		return dataArrayList;
	}

	/**
	 * The crop output is expected at getCutPath(source). If that file exists, it is displayed, the
	 * source file is deleted and the ImageView is retagged so later exports use the cropped path.
	 * cutTarget is cleared even when nothing is applied.
	 */
	public void applyCutResult() {
		if (cutTarget != null) {
			String source = (String) cutTarget.getTag();
			String cutpath = getCutPath(source);
			if (TextUtils.isEmpty(source) || TextUtils.isEmpty(cutpath))
				return;
			boolean flag = StorageUtils.isFile2(cutpath);
			if (flag) {
				imageLoader.displayImage("file://" + cutpath, cutTarget,
						BitmapUtils.itemIconDisplayOptions());
				new File(source).delete();
				cutTarget.setTag(cutpath);
			}
		}
		cutTarget = null;
	}

	/**
	 * Replaces childViews from the data and adds the padding items straight into the caller's
	 * list. Runs of text items merge into one EditText joined by a newline. Example: "a", "b"
	 * gives "a\nb". A leading padded "" followed by text "b" gives just "b", because empty
	 * existing content takes no separator. An empty or null list returns without clearing
	 * anything.
	 */
	public void populate(List<RichEditItemData> dataArrayList) {
		if (dataArrayList == null || dataArrayList.size() == 0)
			return;
		if (childViews == null)
			childViews = new ArrayList<View>();
		childViews.clear();

		RichEditItemData d = null;
		// 头尾填充
		if (leadingEmpty) {
			d = new RichEditItemData();
			d.type = 0;
			d.content = "";
			dataArrayList.add(0, d);
		}
		if (trailingEmpty) {
			d = new RichEditItemData();
			d.type = 0;
			d.content = "";
			dataArrayList.add(d);
		}

		RichEditItemData lastData = null;
		View lastView = null;
		for (RichEditItemData data : dataArrayList) {
			if (data.type == 0) {
				if (lastData == null || lastData.type != 0 || lastView == null) {
					lastView = createTextEdit(data);
					if (lastView != null)
						childViews.add(lastView);
				} else {
					EditText et = (EditText) lastView;
					String content = et.getText().toString();
					if (TextUtils.isEmpty(content))
						et.setText(content + data.content);
					else if ('\n' == content.charAt(content.length() - 1)) {
						et.setText(content + '\n' + data.content);
					} else {
						et.setText(content + '\n' + data.content);
					}
				}
			} else if (data.type == 1) {
				lastView = createItemView(data);
				if (lastView != null)
					childViews.add(lastView);
			}

			lastData = data;
		}

		// Passing false lets rebuildViews add a text field after a final image.
		rebuildViews(false);
	}

	public EditText createTextEdit(RichEditItemData data) {
		EditText et = createEditText();
		if (data != null)
			et.setText(data.content);
		return et;
	}

	/**
	 * Inflates one text field. On DEL key-down it calls handleBackspace and returns false, so the
	 * field still processes the key itself.
	 */
	public EditText createEditText() {
		final EditText editText = (EditText) LayoutInflater.from(context)
				.inflate(R.layout.view_rich_edit, null);
		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					handleBackspace();
				}
				return false;
			}
		});
		// The cast means this view only works inside ArticleCreateActivity. Returning false lets
		// the touch go on to place the cursor.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ArticleCreateActivity) (context)).showKeyboard();
				return false;
			}
		});
		return editText;
	}

	/**
	 * If any text field already has focus, the keyboard is shown for it. Otherwise the first
	 * EditText in childViews gets focus, and the keyboard request is posted so it runs after the
	 * focus change has been applied.
	 */
	public void requestEditFocus() {
		EditText focusEdit = null;
		EditText lastEdit = null;

		int size = childViews.size();
		if (childViews != null && size > 0) {
			for (View v : childViews) {
				if (v instanceof EditText) {
					if (lastEdit == null)
						lastEdit = (EditText) v;
					if (v.hasFocus()) {
						focusEdit = (EditText) v;
						break;
					}
				}
			}
		}
		if (focusEdit != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focusEdit, 0);
		} else if (lastEdit != null) {
			lastEdit.setFocusable(true);
			lastEdit.setFocusableInTouchMode(true);
			lastEdit.requestFocus();
			final EditText focusTarget = lastEdit;

			post(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(focusTarget, 0);
				}
			});
		}
	}

	private void openImageBrowser(View v) {
		ImageView iv = (ImageView) v;
		String uri = (String) iv.getTag();
		int currentIndex = 0;
		int totalChild = 0;

		ArrayList<String> paths = new ArrayList<String>();
		if (!TextUtils.isEmpty(uri)) {
			for (View subView : childViews) {
				if (subView instanceof LinearLayout) {

					iv = (ImageView) subView.findViewById(R.id.rich_imageview_pic);
					String curUri = (String) iv.getTag();
					if (iv != null) {
						if (curUri.equals(uri)) {
							currentIndex = totalChild;
						}
						totalChild++;

						if (curUri.startsWith("http:") || curUri.startsWith("https:"))
							paths.add(curUri);
						else
							paths.add("file://" + curUri);
					}
				}

			}
		}

		if (paths.size() > 0) {
			Intent intent = new Intent(context, ImageBrowserActivity.class);
			intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", paths);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", currentIndex);

			context.startActivity(intent);
		}
	}

	private void showDescDialog(View imageView) {
		// The describe button's tag is the caption TextView, set in createImageView.
		descTarget = (TextView) imageView.getTag();

		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (descDialog == null || !descDialog.isShowing()) {
			descDialog = new CommonDialog(context);
			descDialog.setupTwoButtonDialog("图片描述", "", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// A non-empty input is shown as the caption, and empty input hides the
							// caption.
							if (!TextUtils.isEmpty(descDialog.getInputText())) {
								descTarget.setText(descDialog.getInputText());
								descTarget.setVisibility(View.VISIBLE);
							} else {
								descTarget.setVisibility(View.GONE);
							}

							// Posted so the keyboard is hidden after the dismissed dialog has
							// released input.
							post(new Runnable() {
								public void run() {
									CommonUtils.hideKeyboard((Activity) context);
								}
							});
						}
					});

			descDialog.setInputMode(2001);
			if (!TextUtils.isEmpty(descTarget.getText().toString()))
				descDialog.setInputText(descTarget.getText().toString());
			descDialog.show();
		}
	}

	/**
	 * The delete button's tag is the whole image card, which is the object stored in childViews.
	 */
	private void deleteImage(View imageView) {
		if (childViews != null && childViews.size() > 0) {
			deleteTarget = (View) imageView.getTag();
			removeItem(deleteTarget);
		}
	}

	/**
	 * Derives the crop output name by stepping the letter just before the extension. Example:
	 * "/a/pic.jpg" gives "/a/picA.jpg", then "/a/picB.jpg". 'Z' fails ch < 'Z', so "xZ.jpg" gives
	 * "xZA.jpg". Returns null when there is no dot or the dot is the last character.
	 */
	public String getCutPath(String src) {
		String cutpath = null;
		if (src != null && src.trim().length() != 0) {
			int index = src.lastIndexOf('.');
			if (index > -1 && index < (src.length() - 1)) {
				char ch = src.charAt(index - 1);
				if ('A' <= ch && ch < 'Z') {
					cutpath = src.substring(0, index - 1) + (char) (ch + 1)
							+ src.substring(index);
				} else {
					cutpath = src.substring(0, index) + "A"
							+ src.substring(index);
				}
			}

		}
		return cutpath;
	}

	/**
	 * Handles the four controls of an image card, each of which finds its target through the tag
	 * set in createImageView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rich_imageview_pic:
			openImageBrowser(v);
			break;
		case R.id.rich_imageview_pic_del:
			deleteImage(v);
			break;
		case R.id.rich_imageview_pic_cut:
			// The source and destination paths go out as extras under request code 4002. cutTarget
			// stays set so applyCutResult can find it later.
			Intent intent0 = new Intent(context, ClipImageActivity.class);
			cutTarget = (ImageView) v.getTag();

			String spath = (String) cutTarget.getTag();
			String dpath = getCutPath(spath);
			intent0.putExtra("com.way.jihuiduo.EXTRA_INFO1", spath);
			intent0.putExtra("com.way.jihuiduo.EXTRA_INFO2", dpath);

			((Activity) context).startActivityForResult(intent0, 4002);
			break;
		case R.id.rich_imageview_pic_describe:
			showDescDialog(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for null data, and callers skip null. The caption is shown only when the data
	 * carries one.
	 */
	public View createItemView(RichEditItemData d) {
		View subView = null;
		if (d != null) {
			subView = createImageView(d.content);
			TextView tv = (TextView) subView
					.findViewById(R.id.rich_imageview_describe);
			if (TextUtils.isEmpty(d.imageDesc))
				tv.setVisibility(View.GONE);
			else {
				tv.setText(d.imageDesc);
				tv.setVisibility(View.VISIBLE);
			}

		}
		return subView;
	}

	/**
	 * Wires the card through tags: the ImageView holds its path string, the describe button holds
	 * the caption TextView, the delete button holds the card and the crop button holds the
	 * ImageView. All four use this view as their click listener.
	 */
	public View createImageView(String uriStr) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.view_rich_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.rich_imageview_pic);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(lp);

		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		iv.setAdjustViewBounds(true); // set the ImageView bounds to match the
		// Drawable's dimensions

		iv.setTag(uriStr);
		iv.setOnClickListener(this);

		// Values starting with "http:" or "https:" are loaded as they are; anything else is treated
		// as a local file.
		if (uriStr.startsWith("http:") || uriStr.startsWith("https:")) {
			imageLoader.displayImage(uriStr, iv,
					BitmapUtils.itemIconDisplayOptions());
		} else {
			imageLoader.displayImage("file://" + uriStr, iv,
					BitmapUtils.itemIconDisplayOptions());
		}

		TextView tv = (TextView) layout
				.findViewById(R.id.rich_imageview_describe);
		View vDesc = layout.findViewById(R.id.rich_imageview_pic_describe);
		vDesc.setTag(tv);
		vDesc.setOnClickListener(this);

		View vDel = layout.findViewById(R.id.rich_imageview_pic_del);
		vDel.setTag(layout);
		vDel.setOnClickListener(this);

		View vCut = layout.findViewById(R.id.rich_imageview_pic_cut);
		vCut.setTag(iv);
		vCut.setOnClickListener(this);

		return layout;
	}

	/**
	 * Inserts images at the cursor position, splitting the focused EditText
	 * when the cursor is inside its text.
	 */
	public void insertImages(List<String> picUris) {
		LogUtils.logDebug("4444444");
		// Accepts one to six images; anything else is ignored.
		if (picUris == null || picUris.size() == 0 || picUris.size() > 6)
			return;
		boolean focusFound = false;
		int viewIndex = -1;
		List<EditText> editTexts = null;

		int totalChild = childViews.size();
		if (childViews != null && totalChild > 0) {
			// With no focused field, images go before the last child.
			viewIndex = totalChild - 1;
			editTexts = new ArrayList<EditText>();

			for (int i = 0; i < totalChild; i++) {
				View v = childViews.get(i);
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					if (et.hasFocus()) {
						final int cursorIndex = et.getSelectionStart();

						if (cursorIndex >= 0) {
							String content = et.getText().toString();
							focusFound = true;

							// Cursor at the start: if the only field is empty, a second field is
							// appended and images go between the two. The first field empty among
							// several also puts images at index 1. Otherwise images go before the
							// focused field.
							if (cursorIndex == 0) {
								LogUtils.logVerbose("content=" + content);
								if (totalChild == 1
										&& TextUtils.isEmpty(content)) {
									viewIndex = 1;
									et = createEditText();
									childViews.add(et);
								} else if (i == 0 && TextUtils.isEmpty(content)) {
									viewIndex = 1;
								} else
									viewIndex = i;
							} else if (cursorIndex > 0) {
								// Cursor inside the text splits the field. Example: "hello" with
								// the cursor at 2 keeps "he", and a new field with "llo" is put at
								// i + 1; images then go between the two.
								viewIndex = i + 1;
								String oldStr = content
										.substring(0, cursorIndex);
								String newStr = content.substring(cursorIndex,
										content.length());
								et.setText(oldStr);

								et = createEditText();
								et.setText(newStr);
								childViews.add(i + 1, et);
							}
							break;
						}
					}
				}
			}
		}

		if (picUris != null && picUris.size() > 0 && picUris.size() <= 6) {
			// With no focus and a single field, a new field is appended and images go at index 1,
			// so they sit between two text fields.
			if (!focusFound && totalChild == 1) {
				EditText et = createEditText();
				childViews.add(et);
				viewIndex = 1;
			}
			for (String uri : picUris) {

				View imageview = createImageView(uri);

				if (viewIndex >= 0) {
					// viewIndex goes up after each insert to keep the picked images in order.
					childViews.add(viewIndex++, imageview);
				} else
					childViews.add(imageview);
			}

			// When focus was found, no extra text field is added after a final image.
			rebuildViews(focusFound);
		}

	}

	/**
	 * Needs at least two children. If the removed item sits between two EditTexts, they would
	 * become adjacent, so an empty one is dropped. If both have text, the second is appended to
	 * the first with no separator. Example: "ab", image, "cd" gives "abcd". Items at either end
	 * are removed without merging.
	 */
	public void removeItem(View v) {
		int totalChild = 0;
		if (childViews != null && childViews.size() > 1) {
			totalChild = childViews.size();
			int index = childViews.indexOf(v);

			// delete middle ones
			if (index > 0 && index < (totalChild - 1)) {
				View view0 = childViews.get(index - 1);
				View view1 = childViews.get(index + 1);
				if (view1 instanceof EditText && view0 instanceof EditText) {
					if (TextUtils.isEmpty(((EditText) view1).getText()
							.toString()))
						childViews.remove(view1);
					else if (TextUtils.isEmpty(((EditText) view0).getText()
							.toString()))
						childViews.remove(view0);
					else {
						((EditText) view0).setText(((EditText) view0).getText()
								.toString()
								+ ((EditText) view1).getText().toString());
						childViews.remove(view1);
					}
				}

			}
			childViews.remove(v);

			rebuildViews(false);

		}
	}

	/**
	 * 光标位于EditText开头时按删除键：内容为空则移除该EditText，
	 * 否则将内容合并到前一个EditText
	 */
	public void handleBackspace() {

		List<View> removeViews = new ArrayList<View>();
		int totalChild = 0;
		if (childViews != null && childViews.size() > 1) {
			totalChild = childViews.size();
			for (int i = 0; i < totalChild; i++) {
				View v = childViews.get(i);
				if (v instanceof EditText) {
					EditText et = (EditText) v;

					if (et.hasFocus()) {

						if (et.getSelectionStart() == 0) {
							String content = et.getText().toString();
							if (TextUtils.isEmpty(content)) {
								removeViews.add(v);
								break;
							}

							if (i > 0) {

								if (childViews.get(i - 1) instanceof EditText) {
									EditText previousEt = (EditText) childViews
											.get(i - 1);
									removeViews.add(v);
									previousEt.setText(previousEt.getText()
											.toString() + content);
								}
							}
						}
						break;
					}
				}
			}
		}

		if (removeViews.size() > 0) {
			totalChild = 0;
			for (View v : childViews)
				if (v instanceof EditText)
					totalChild++;

			// Removal happens only while more than one EditText exists, so at least one text field
			// always remains.
			if (totalChild > 1) {
				for (View v : removeViews)
					childViews.remove(v);

				rebuildViews(false);
			}
		}

	}

	/**
	 * Clears the layout and re-adds childViews in order. An empty EditText in an interior position
	 * is skipped and removed from the list after the loop, which keeps the loop indices valid. An
	 * empty list gets one new field.
	 */
	public void rebuildViews(boolean focusFound) {
		removeAllViews();
		int totalChild;
		List<View> removeItems = new ArrayList<View>();

		if (childViews != null && childViews.size() > 0) {
			totalChild = childViews.size();

			View v;

			for (int i = 0; i < totalChild; i++) {
				v = childViews.get(i);

				if (v instanceof EditText) {
					if (TextUtils.isEmpty(((EditText) v).getText().toString()))
						if (i > 0 && i < (totalChild - 1))
							removeItems.add(v);
						else
							addView(v);
					else
						addView(v);
				} else if (v instanceof LinearLayout) {
					// 若列表最后一个为imageview,则添加一空editText, 用户输入
					if (i == (totalChild - 1) && !focusFound) {
						// When the last item is an image and focusFound is false, a fresh field
						// goes after it so the user can keep typing.
						addView(v);
						v = createEditText();
						childViews.add(v);
						addView(v);
						break;
					}

					addView(v);
				} else {
					addView(v);
				}

			}

		} else {
			View v = createEditText();
			childViews.add(v);
			addView(v);
		}

		if (removeItems.size() > 0) {
			for (View v : removeItems)
				childViews.remove(v);
		}

	}

	/**
	 * 设置pointer
	 */
	public void setPointers(int totalPointers) {
		pointerViews.clear();
		removeAllViews();
		dividerMargin = CommonUtils.dpToPx(getContext(), 3);

		for (int i = 0; i < totalPointers; i++) {
			ImageView view = new ImageView(context);

			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageResource(dotNormalRes);
			addView(view);
			pointerViews.add(view);
		}
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Gives the left divider margin to every child that has a visible child somewhere before it.
	 */
	public void setChildrenDivider(int currentPointer) {
		final int N = getChildCount();
		for (int i = 0; i < N; i++) {
			final View child = getChildAt(i);

			int index = indexOfChild(child);

			getOrientation();
			final LinearLayout.LayoutParams lp = (LayoutParams) child
					.getLayoutParams();

			if (hasVisibleChildBefore(index)) {
				lp.leftMargin = dividerMargin;
			}
		}
	}

	/**
	 * Returns false for index 0 or index equal to the child count. Otherwise it scans backward for
	 * any child that is not GONE.
	 */
	public boolean hasVisibleChildBefore(int index) {
		boolean find = false;

		if (index == 0 || index == getChildCount())
			return find;
		for (int i = index - 1; i >= 0; i--) {
			if (getChildAt(i).getVisibility() != GONE) {
				find = true;
				break;
			}
		}
		return find;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

}
