/*
 * Presents an image with eight selectable filters and keeps the bitmap that currently stands for
 * the edit. loadImage decodes the file, keeps it as the unfiltered source, builds the filter list,
 * binds one thumbnail row per filter and marks the selected one. A tap on a row stores its index,
 * refreshes the marks and recomputes the shown bitmap from the source; rotateImage instead
 * replaces the current bitmap with the view's rotated output.
 */
package com.belvono.help.module.imagefactory;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.views.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片滤镜页面
 * 
 * @ClassName: ImageFactoryFliter
 */
public class ImageFactoryFliter extends ImageFactoryBase {

	private RotateImageView imageView;

	private List<FilterItem> filterItems;
	private View[] itemViews;

	private String imagePath;
	private Bitmap originalBitmap;
	private Bitmap filteredBitmap;
	/**
	 * Index into both filterItems and itemViews of the highlighted filter; 0 is the first entry.
	 */
	private int selectedIndex = 0;

	public ImageFactoryFliter(ImageFactoryActivity activity, View rootView) {
		super(activity, rootView);
	}

	@Override
	public void initViews() {
		imageView = (RotateImageView) findView(R.id.imagefactory_fliter_riv_image);
	}

	@Override
	public void initListeners() {

	}

	public void rotateImage() {
		filteredBitmap = imageView.rotate(RotateImageView.RotateType.RIGHT, 90);
	}

	/**
	 * Null until loadImage decodes a bitmap; afterwards the source, the last filtered result or
	 * the last rotated one, whichever was set most recently.
	 */
	public Bitmap getCurrentBitmap() {
		return filteredBitmap;
	}

	/**
	 * 加载图片
	 * 
	 * @param imagePath
	 */
	public void loadImage(String imagePath) {
		this.imagePath = imagePath;
		this.originalBitmap = ImageUtils2.decodeBitmap(this.imagePath);
		// A failed decode leaves the page as it was, with no filters or item views bound.
		if (this.originalBitmap != null) {
			filteredBitmap = originalBitmap;
			imageView.setImageBitmap(originalBitmap);
			createFilters();
			bindFilterItems();
			updateSelection();
		}
	}

	/**
	 * 创建滤镜选项
	 */
	private void createFilters() {
		// Insertion order fixes each item's index, which must line up with the item views bound in
		// bindFilterItems.
		filterItems = new ArrayList<FilterItem>();
		FilterItem normalItem = new FilterItem(FilterType.默认, "默认");
		FilterItem lomoItem = new FilterItem(FilterType.LOMO, "LOMO");
		FilterItem chunZhenItem = new FilterItem(FilterType.纯真, "纯真");
		FilterItem chongCaiItem = new FilterItem(FilterType.重彩, "重彩");
		FilterItem weiYeItem = new FilterItem(FilterType.维也纳, "维也纳");
		FilterItem danYaItem = new FilterItem(FilterType.淡雅, "淡雅");
		FilterItem KuItem = new FilterItem(FilterType.酷, "酷");
		FilterItem nongHouItem = new FilterItem(FilterType.浓厚, "浓厚");

		filterItems.add(normalItem);
		filterItems.add(lomoItem);
		filterItems.add(chunZhenItem);
		filterItems.add(chongCaiItem);
		filterItems.add(weiYeItem);
		filterItems.add(danYaItem);
		filterItems.add(KuItem);
		filterItems.add(nongHouItem);
	}

	/**
	 * 绑定滤镜列表
	 */
	private void bindFilterItems() {
		// Exactly eight slots; the loop below indexes them by list position, so filterItems may
		// not grow past eight.
		itemViews = new View[8];
		itemViews[0] = findView(R.id.imagefactory_fliter_item_1);
		itemViews[1] = findView(R.id.imagefactory_fliter_item_2);
		itemViews[2] = findView(R.id.imagefactory_fliter_item_3);
		itemViews[3] = findView(R.id.imagefactory_fliter_item_4);
		itemViews[4] = findView(R.id.imagefactory_fliter_item_5);
		itemViews[5] = findView(R.id.imagefactory_fliter_item_6);
		itemViews[6] = findView(R.id.imagefactory_fliter_item_7);
		itemViews[7] = findView(R.id.imagefactory_fliter_item_8);

		for (int i = 0; i < filterItems.size(); i++) {
			View coverView = itemViews[i].findViewById(R.id.filter_item_cover);
			// The tag carries the position so the click handler can recover which item was tapped.
			coverView.setTag(i);
			coverView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = (Integer) v.getTag();

					updateSelection();

					applyFilter();
				}
			});

			ImageView imageView = (ImageView) itemViews[i]
					.findViewById(R.id.filter_item_image);

			TextView textView = (TextView) itemViews[i]
					.findViewById(R.id.filter_item_text);

			// Each thumbnail is a full filter pass over the source bitmap, so binding runs eight
			// filters at load time.
			imageView.setImageBitmap(ImageUtils2.applyFilter(filterItems.get(i).filterType, originalBitmap));
			textView.setText(filterItems.get(i).label);
		}
	}

	/**
	 * 更新滤镜选中状态
	 */
	private void updateSelection() {
		for (int i = 0; i < filterItems.size(); i++) {
			View coverView = itemViews[i].findViewById(R.id.filter_item_cover);
			if (selectedIndex == i) {
				coverView.setSelected(true);
			} else {
				coverView.setSelected(false);
			}
		}
	}

	/**
	 * 应用滤镜
	 */
	private void applyFilter() {
		// Always starts from the source, so choices do not stack: picking LOMO and then 纯真 shows
		// only 纯真 applied to the source.
		filteredBitmap = ImageUtils2.applyFilter(filterItems.get(selectedIndex).filterType,
				originalBitmap);
		imageView.setImageBitmap(filteredBitmap);
	}

	public class FilterItem {
		public FilterType filterType;
		public String label;

		public FilterItem(FilterType filterType, String label) {
			this.filterType = filterType;
			this.label = label;
		}
	}

	public enum FilterType {
		默认, LOMO, 纯真, 重彩, 维也纳, 淡雅, 酷, 浓厚
	}
}
