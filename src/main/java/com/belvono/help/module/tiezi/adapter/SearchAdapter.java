/*
 * Shows mixed search results in one list, where each SearchInfo is either an article (type 0) or a
 * reward post (any other type). GenericItemAdapter calls createItemView and bindItemView. Each row
 * inflates one layout that holds both variants, and binding shows one and hides the other. Reward
 * rows are filled by HelpListAdapter.bindItem, which accepts this adapter's holder because
 * SearchViewHolder extends HelpListAdapter.HelpViewHolder, while article rows are filled here. The
 * context must be an Activity, since both paths cast it.
 */
package com.belvono.help.module.tiezi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.SearchInfo;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.TimeUtils;

import java.util.List;

public class SearchAdapter extends GenericItemAdapter<SearchInfo> {
	
	public SearchAdapter(Context context, List<SearchInfo> objects) {
		super(context, objects);
	}

	@Override
	protected View createItemView(ViewGroup parent) {
		// The holder is built once per inflated view and kept in its tag for bindItemView to
		// reuse.
		View v = inflater.inflate(R.layout.search_list_item, parent, false);
		SearchViewHolder holder = new SearchViewHolder(v);
		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindItemView(int position, View view) {
		final SearchInfo item = getItem(position);
		SearchViewHolder holder = (SearchViewHolder) view.getTag();
		
		// Type 0 reads articleInfoDTO; any other value treats the item as a reward and reads
		// rewardInfoDTO.
		if(item.type == 0){
			showArticleItem(holder, item.articleInfoDTO);
		}else{
			showRewardItem(holder, item.rewardInfoDTO, position);
		}
	}
	
	private void showRewardItem(SearchViewHolder holder, BangInfo info, int position){
		// Visibility is switched on every bind because recycled rows move between both kinds.
		holder.rewardItem.setVisibility(View.VISIBLE);
		holder.articleItem.setVisibility(View.GONE);
		
		if(info != null){
			// Passes this row's holder so reward rows in search use the same item binding as the
			// help list.
			HelpListAdapter.bindItem((Activity)context, info, holder, imageLoader, position, true);
		}
	}
	
	private void showArticleItem(SearchViewHolder holder, final ArticleInfo article){
		holder.rewardItem.setVisibility(View.GONE);
		holder.articleItem.setVisibility(View.VISIBLE);
		
		if(article != null){
			holder.timeView2.setText(TimeUtils.formatTime(article.getCreate_time()));
			holder.titleView2.setText(article.getTitle());
			holder.commentCountView2.setText(NumberFormatter.format(article.getComment_num()));
			holder.praiseCountView.setText(NumberFormatter.format(article.getPraiseCount()));
			// set image info
			List<String> images = article.getImage();
			// Only the first image is shown, as the cover; with no images the cover is hidden.
			if (images != null && images.size() > 0) {
				String coverImage = images.get(0);
				imageLoader.displayImage(coverImage, holder.coverView,
						BitmapUtils.itemIconDisplayOptions());
				holder.coverView.setVisibility(View.VISIBLE);
			} else {
				holder.coverView.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind, so it refers to the article currently in the
			// row.
			holder.articleItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ArticleDetailActivity.class);
					// The article travels as an extra under this key, and the result for request
					// code 10012 returns to the hosting Activity's onActivityResult.
					intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", article);
					((Activity)context).startActivityForResult(intent, 10012);
				}
			});
		}
	}

	/**
	 * Carries the inherited reward-item views along with the article views, so one holder serves
	 * both layouts.
	 */
	private static class SearchViewHolder extends HelpListAdapter.HelpViewHolder {
		View rewardItem;
		View articleItem;
		TextView timeView2;
		FrameLayout container;
		TextView titleView2;
		ImageView coverView;
		TextView commentCountView2;
		TextView praiseCountView;
		
		public SearchViewHolder(View view) {
			super(view);
			rewardItem = view.findViewById(R.id.reword_item);
			articleItem = view.findViewById(R.id.article_item);
			timeView2 = (TextView) view.findViewById(R.id.tv_time);
			container = (FrameLayout) view.findViewById(R.id.fl_container);
			titleView2 = (TextView) view.findViewById(R.id.tv_content);
			coverView = (ImageView) view.findViewById(R.id.iv_cover);
			commentCountView2 = (TextView) view.findViewById(R.id.tv_comment_num);
			praiseCountView = (TextView) view.findViewById(R.id.tv_praise_num);
		}
	}
}
