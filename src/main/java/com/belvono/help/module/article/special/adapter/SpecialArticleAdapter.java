/*
 * Binds each ArticleInfo to a row of listitem_special that shows the author's avatar and nickname,
 * the title, up to three images and a label that appears when getTop() is positive. createItemView
 * caches the child views in a SpecialViewHolder kept as the view's tag, and bindItemView casts
 * that tag back. The whole-row listener captures the bound index directly. The avatar listener
 * copies its tag into the shared position field before onAvatarClick reads it, and onImageClick
 * reads the tapped image's tag itself. Tapping an article starts the detail screen for a result,
 * so the context must be an Activity.
 */
package com.belvono.help.module.article.special.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.HandyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章Adapter
 */
public class SpecialArticleAdapter extends ItemAdapter<ArticleInfo> implements View.OnClickListener {

    /** 当前点击的item位置 */
    int position;
	
    protected String source = null;

    /**
     * source is stored for callers or subclasses and may be null; nothing in this class reads it.
     */
    public SpecialArticleAdapter(Context context, List<ArticleInfo> data, String source) {
        super(context, data);
        this.source = source;
    }

    /**
     * Unlike the label adapter, this holder has no cover views: the picN views themselves take
     * image taps.
     */
    class SpecialViewHolder {
        ImageView avatar,
        				  pic1,
        				  pic2,
        				  pic3;
        HandyTextView name, describe, fans, follow;
        View picLayout;
        TextView essenceLabel; //精华帖
    }

    @Override
    protected void bindItemView(final int index, View view) {
        // A null entry leaves the row untouched, including its old listeners.
        ArticleInfo item = items.get(index);
        if (item != null) {
        	SpecialViewHolder holder = (SpecialViewHolder) view.getTag();
        	//item整体点击响应
        	view.setOnClickListener(new ThrottledClickListener() {
    			@Override
    			public void onItemClick(View v) {
    				SpecialArticleAdapter.this.position = index; 
    				onArticleClick(v);
    			}
    		});
			// userInfo is used without a null check, so every article needs a create_user.
			BaseUserInfo userInfo = item.getCreate_user();
			// Both null and "" count as empty here, and either leads to a null URI with the same
			// options.
			if (!TextUtils.isEmpty(userInfo.getHead())) {
				imageLoader.displayImage(userInfo.getHead(), holder.avatar,
						BitmapUtils.itemIconDisplayOptions());
			} else {
				imageLoader.displayImage(null, holder.avatar,
						BitmapUtils.itemIconDisplayOptions());
			}
			
			holder.describe.setText(item.getTitle());
			// A null nick leaves the previous text in place.
			if (userInfo.getNick() != null) {
				holder.name.setText(userInfo.getNick());
			}
			
			// Example: with 3 images pic1, pic2 and pic3 are all visible. With 1 image only pic1
			// shows and the other two keep their space as INVISIBLE. With none the strip is GONE.
			if (item.getImage() != null && item.getImage().size() > 0) {
                holder.picLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getImage().get(0), holder.pic1, BitmapUtils.itemIconDisplayOptions());
                // Resetting first clears the images a recycled row may have shown.
                holder.pic2.setVisibility(View.INVISIBLE);
                holder.pic3.setVisibility(View.INVISIBLE);
                if (item.getImage().size() > 1) {
                    holder.pic2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImage().get(1), holder.pic2, BitmapUtils.itemIconDisplayOptions());
                }
                if (item.getImage().size() > 2) {
                    holder.pic3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImage().get(2), holder.pic3, BitmapUtils.itemIconDisplayOptions());
                }

            } else {
                holder.picLayout.setVisibility(View.GONE);
            }
			
			
			// The tag is written into position before onAvatarClick, which reads only that field.
			holder.avatar.setTag(Integer.valueOf(index));
			holder.avatar.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onItemClick(View v) {
					SpecialArticleAdapter.this.position = (Integer)v.getTag(); 
					onAvatarClick(v);
				}
			});
			
			// The images are tagged even when hidden, so each tap resolves to this row. The second
			// argument is sent as EXTRA_INFO2.
			holder.pic1.setTag(Integer.valueOf(index));
			holder.pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 0);
				}
			});
			holder.pic2.setTag(Integer.valueOf(index));
			holder.pic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 1);
				}
			});
			holder.pic3.setTag(Integer.valueOf(index));
			holder.pic3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 2);
				}
			});
			
			
			//精华帖显示
			if(item.getTop() > 0) {
				// Example: getTop() of 1 shows the label, while 0 or below hides it. Both branches
				// set visibility so that recycled rows do not keep a stale label.
				holder.essenceLabel.setVisibility(View.VISIBLE);
			} else {
				holder.essenceLabel.setVisibility(View.GONE);
			}
        }
    }

    @Override
    protected View createItemView() {
    	// The null parent means the root's layout_ attributes are not resolved against the list.
    	View view = inflater.inflate(R.layout.listitem_special, null);
        SpecialViewHolder holder = new SpecialViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.feed_item_layout_avatar);
        holder.name = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
        holder.describe = (HandyTextView) view.findViewById(R.id.feed_item_htv_describe);
        holder.picLayout = view.findViewById(R.id.feed_item_ll_picture);
        holder.pic1 = (ImageView) view.findViewById(R.id.feed_item_iv_pic1);
        holder.pic2 = (ImageView) view.findViewById(R.id.feed_item_iv_pic2);
        holder.pic3 = (ImageView) view.findViewById(R.id.feed_item_iv_pic3);
        holder.fans = (HandyTextView) view.findViewById(R.id.feed_item_htv_fans);
        holder.follow = (HandyTextView) view.findViewById(R.id.feed_item_htv_follow);
        holder.essenceLabel = (TextView) view.findViewById(R.id.feed_tv_jing);
        // bindItemView casts this tag back to SpecialViewHolder.
        view.setTag(holder);
        return view;
    }
    
    
    @Override
	public void onClick(View v) {
    }
    
    /**点击头像
     * @param v
     */
    public void onAvatarClick(View v) {
    	// Depends on position having just been set by the avatar listener.
    	ArticleInfo article = (ArticleInfo) getItem(position);
        if (article != null) {
        	UserDetailActivity.startWithBaseUser(context, article.getCreate_user());
        }
    }
    
    /**点击图片打开大图浏览
     * @param v
     * @param index
     */
    public void onImageClick(View v, int index) {
    	// Reads the index from the tapped image's tag and updates position.
    	position = (Integer)v.getTag();
    	ArticleInfo article = (ArticleInfo) getItem(position);
        if (article != null) {
        	Intent intent = new Intent(context, ImageBrowserActivity.class);
    		// The cast requires getImage() to hold an ArrayList; another List type throws
    		// ClassCastException.
    		intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", (ArrayList<String>)article.getImage());
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", index);
    		context.startActivity(intent);
        }
    }
    
    /**点击整个item项,打开文章详情结果带回修改
     * @param v
     */
    public void onArticleClick(View v) {
        // Uses the position set by the row listener. The result returns under request code 10012
        // to the Activity the context is cast to.
        ArticleInfo article = (ArticleInfo) getItem(position);
        if (article != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
        	intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", article);
            ((Activity)context).startActivityForResult(intent, 10012);
        }
    }

}
