/*
 * Shows pages of emoticon grids in a ViewPager with a row of dot indicators, and turns taps into
 * edits of an attached EmoticonsEditText. setData builds one grid page and one dot per inner list.
 * It then gives the pages to a cached adapter and the dots to a page listener that moves the
 * selection. A tap either appends text read by reflection from s or deletes backwards from the
 * cursor. Taps do nothing until setmEditTextContent has set a target.
 */
package com.belvono.help.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.module.im.adapter.ExpressionAdapter;
import com.belvono.help.utils.s;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 快捷回复的EmojiviewPager
 */
public class EmojiViewPager extends FrameLayout {

	private Context context = null;

	/**
	 * Page i of the pager is pageViews.get(i); the adapter reads this list live on each call.
	 */
	private ArrayList<View> pageViews = null;

	private ViewGroup dotContainer = null;

	private ViewPager viewPager = null;

	private ImageView[] dots = null;

	private GuidePageAdapter guidePageAdapter = null;

	private GuidePageChangeListener guidePageChangeListener = null;

	/**
	 * Assigned even when null or empty, though such calls keep the pages already on screen.
	 */
	private ArrayList<ArrayList<String>> expressionData = null;
	
	private EmoticonsEditText editTextContent;

	public EmojiViewPager(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public EmojiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * Inflates into this view and looks up the dot row and the pager. setData empties the view and
	 * calls it again before it builds the pages.
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.widget_view3pagers, this, true);
		dotContainer = (ViewGroup) findViewById(R.id.dot);
		viewPager = (ViewPager) findViewById(R.id.vPager);

	}

	public EmoticonsEditText getmEditTextContent() {
		return editTextContent;
	}

	public void setmEditTextContent(EmoticonsEditText mEditTextContent) {
		this.editTextContent = mEditTextContent;
	}

	/**
	 * 页卡适配器
	 */
	 class GuidePageAdapter extends PagerAdapter {
		
		private int count = 0;

		@Override
		public int getCount() {
			count = pageViews == null ? 0 : pageViews.size();
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches a key to its view.
			return arg0 == arg1;
		}

		/**
		 * The inherited default is POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
		 * pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews == null ? null : pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews == null ? null : pageViews.get(position));
			return pageViews == null ? null : pageViews.get(position);
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Made once and reused by every setData call; because it reads pageViews live, it shows the
	 * latest pages.
	 */
	private GuidePageAdapter getGuidePageAdapter() {
		if (guidePageAdapter == null) {
			guidePageAdapter = new GuidePageAdapter();
		}
		return guidePageAdapter;
	}

	private GuidePageChangeListener getGuidePageChangeListener() {
		if (guidePageChangeListener == null) {
			guidePageChangeListener = new GuidePageChangeListener();
		}
		return guidePageChangeListener;
	}
	/**
	 * 数据源
	 * 
	 * @param data 每页的表情列表
	 */
	public void setData(ArrayList<ArrayList<String>> data) {
		this.expressionData = data;
		if (this.expressionData == null || this.expressionData.size() == 0) {
			return;
		}
		// Replaces the old pager and dot row with freshly inflated ones, so dots from an earlier
		// call are not kept.
		removeAllViews();
		initView();
		pageViews = new ArrayList<View>();
		for (int i = 0; i < this.expressionData.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			final ExpressionAdapter adapter = new ExpressionAdapter(context, 1, this.expressionData.get(i));
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (editTextContent != null) {
						String key = (String) adapter.getItem(position);
						try {
							// Any other key names a public static field of s. Its value, run
							// through s.parseExpression, is appended at the end of the text, not
							// at the cursor. A missing field or any other exception lands in the
							// empty catch, so the tap does nothing.
							if (key != "delete_expression") {
								// 按表情名从 s 的静态字段取出表情文本
								Class clz = Class.forName("com.belvono.help.utils.s");
								Field field = clz.getField(key);
								editTextContent.append(s.parseExpression(context, (String) field.get(null)));
							} else { // 删除表情或字符
								if (!TextUtils.isEmpty(editTextContent.getText())) {
									int selectionStart = editTextContent.getSelectionStart();
									if (selectionStart > 0) {
										// Only text before the cursor is searched, and a span from
										// the last "[" up to the cursor that s.isExpression
										// accepts is removed in one step. Example: with "ab[xy]"
										// and the cursor at 6, beginIndex is 2 and temp is "[xy]".
										// If that span is accepted, indexes 2 to 6 are deleted,
										// leaving "ab"; otherwise only the character before the
										// cursor goes.
										String body = editTextContent.getText().toString().substring(0, selectionStart);
										int beginIndex = body.lastIndexOf("[");
										if (beginIndex != -1) {
											String temp = body.substring(beginIndex, selectionStart).toString();
											if (s.isExpression(temp)) {
												editTextContent.getEditableText().delete(beginIndex, selectionStart);
												return;
											}
										}
										// Reached when no "[" precedes the cursor or the span is
										// not accepted: exactly one character before the cursor is
										// deleted.
										editTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									return;
								}
							}

						} catch (Exception e) {
						}

					}
				}

			});
			pageViews.add(view);
		}

		dots = new ImageView[this.expressionData.size()];

		// 循环取得小点图片
		for (int i = 0; i < this.expressionData.size(); i++) {
			ImageView imageView = new ImageView(this.context);
			// Raw pixels: a 30 by 30 dot with 20 px of padding on each side.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(30, 30);
			imageView.setLayoutParams(param);
			imageView.setPadding(20, 0, 20, 0);
			dots[i] = imageView;

			// 第一个为选中状态，其余为普通状态
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.dot_selected);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_normal);
			}
			dotContainer.addView(dots[i]);
		}
		// Set after pageViews is filled, so the first getCount already sees every page.
		// Every page stays in the pager: a grid taken out and added back ignores touches.
		viewPager.setOffscreenPageLimit(pageViews.size());
		viewPager.setAdapter(getGuidePageAdapter());
		viewPager.setOnPageChangeListener(getGuidePageChangeListener());
	}

	/**
	 * 指引页面Change事件监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {

			if (dots == null || dots.length == 0) {
				return;
			}
			// Ends with dots[position] selected and every other dot normal; position stays in
			// range because there is one dot per page.
			for (int i = 0; i < dots.length; i++) {
				dots[position]
						.setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					dots[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}

		}
	}

}
