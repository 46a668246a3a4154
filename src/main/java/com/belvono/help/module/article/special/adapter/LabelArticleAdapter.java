/*
 * Binds each ArticleInfo to a list row that shows the author's avatar and nickname, the title, up
 * to three preview images and the tags, and sends taps on the row to other screens. createItemView
 * inflates listitem_label and caches the child views in a LabelViewHolder kept as the view's tag,
 * which bindItemView casts back, so every row must come from createItemView. bindItemView stores
 * the row index in each clickable view's tag. The avatar and row listeners copy that index into
 * the shared position field before onAvatarClick or onArticleClick read it, while onImageClick
 * reads the tag itself. onArticleClick casts the context to Activity, so the adapter needs an
 * Activity context.
 */
package com.belvono.help.module.article.special.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.TagTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章Adapter
 */
public class LabelArticleAdapter extends ItemAdapter<ArticleInfo> implements View.OnClickListener {

    /** 当前点击的item位置 */
    int position;

    protected BangInfo bangInfo = null;
	
    protected String source = null;

    /**
     * The context and data go to ItemAdapter; source is only stored in the protected field and may
     * be null.
     */
    public LabelArticleAdapter(Context context, List<ArticleInfo> data, String source) {
        super(context, data);
        this.source = source;
    }

    /**
     * Child views are looked up once in createItemView so that rebinding a recycled row needs no
     * findViewById. The picNCover views, not picN, carry the image click listeners.
     */
    class LabelViewHolder {
        View         root;
        ImageView avatar,
                          pic1Cover,
                          pic2Cover,
                          pic3Cover,
        				  pic1, pic2, pic3;
        HandyTextView name, describe, fans, follow;
        View picLayout;
        Button             followButton; //关注按钮
        
        TagTextView tags;
    }

    @Override
    protected void bindItemView(final int index, View view) {
        // A null entry returns without touching the row, so a recycled view keeps whatever it last
        // showed.
        ArticleInfo item = items.get(index);
        if (item != null) {
        	final LabelViewHolder holder = (LabelViewHolder) view.getTag();
			// userInfo is dereferenced without a null check, so every article needs a create_user.
			BaseUserInfo userInfo = item.getCreate_user();
			// TextUtils.isEmpty treats both null and "" as empty, so either case takes the branch
			// that passes a null URI with the same display options.
			if (!TextUtils.isEmpty(userInfo.getHead())) {
				imageLoader.displayImage(userInfo.getHead(), holder.avatar,
						BitmapUtils.itemIconDisplayOptions());
			} else {
				imageLoader.displayImage(null, holder.avatar, BitmapUtils.itemIconDisplayOptions());
			}
			
			holder.describe.setText(item.getTitle());
			// A null nick leaves the name view as it was, so a recycled row can still show an
			// earlier nickname.
			if (userInfo.getNick() != null) {
				holder.name.setText(userInfo.getNick());
			}
			
			// Example: with 2 images the strip is visible, pic1 and pic2 with its cover are shown,
			// and pic3 and its cover stay INVISIBLE. With a null or empty list the whole strip is
			// GONE. Images after the third are never shown.
			if (item.getImage() != null && item.getImage().size() > 0) {
                holder.picLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getImage().get(0), holder.pic1, BitmapUtils.itemIconDisplayOptions());
                // pic2, pic3 and their covers are hidden first because a recycled row may have
                // shown more images. INVISIBLE, unlike GONE, keeps their space in the layout.
                holder.pic2.setVisibility(View.INVISIBLE);
                holder.pic2Cover.setVisibility(View.INVISIBLE);
                holder.pic3.setVisibility(View.INVISIBLE);
                holder.pic3Cover.setVisibility(View.INVISIBLE);
                if (item.getImage().size() > 1) {
                    holder.pic2.setVisibility(View.VISIBLE);
                    holder.pic2Cover.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImage().get(1), holder.pic2, BitmapUtils.itemIconDisplayOptions());
                }
                if (item.getImage().size() > 2) {
                    holder.pic3.setVisibility(View.VISIBLE);
                    holder.pic3Cover.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImage().get(2), holder.pic3, BitmapUtils.itemIconDisplayOptions());
                }

            } else {
                holder.picLayout.setVisibility(View.GONE);
            }
			
			holder.tags.setTags(item.getTags());
			
			// The index travels in the view's tag and is read back on click. The handler writes it
			// into position first because onAvatarClick reads position, not its view argument.
			holder.avatar.setTag(Integer.valueOf(index));
			holder.avatar.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onItemClick(View v) {
					LabelArticleAdapter.this.position = (Integer)v.getTag(); 
					onAvatarClick(v);
				}
			});
			
			// Same tag-then-position pattern as the avatar, which onArticleClick depends on.
			holder.root.setTag(Integer.valueOf(index));
			holder.root.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onItemClick(View v) {
					LabelArticleAdapter.this.position = (Integer)v.getTag(); 
					onArticleClick(v);
				}
			});
			
			// The covers are tagged and wired even when picLayout is GONE. The second argument of
			// onImageClick is sent to the browser as the EXTRA_INFO2 extra.
			holder.pic1Cover.setTag(Integer.valueOf(index));
			holder.pic1Cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 0);
				}
			});
			holder.pic2Cover.setTag(Integer.valueOf(index));
			holder.pic2Cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 1);
				}
			});
			holder.pic3Cover.setTag(Integer.valueOf(index));
			holder.pic3Cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, 2);
				}
			});
        }
    }

    @Override
    protected View createItemView() {
    	// With a null parent, the layout_ attributes on the root of listitem_label are not
    	// resolved against the list.
    	View view = inflater.inflate(R.layout.listitem_label, null);
        LabelViewHolder holder = new LabelViewHolder();
        holder.root = view.findViewById(R.id.feed_item_layout_root);
        holder.avatar = (ImageView) view.findViewById(R.id.feed_item_layout_avatar);
        holder.name = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
        holder.describe = (HandyTextView) view.findViewById(R.id.feed_item_htv_describe);
        holder.picLayout = view.findViewById(R.id.feed_item_ll_picture);
        holder.pic1 = (ImageView) view.findViewById(R.id.feed_item_iv_pic1);
        holder.pic1Cover = (ImageView) view.findViewById(R.id.feed_item_iv_pic1_cover1);
        holder.pic2 = (ImageView) view.findViewById(R.id.feed_item_iv_pic2);
        holder.pic2Cover = (ImageView) view.findViewById(R.id.feed_item_iv_pic2_cover2);
        holder.pic3 = (ImageView) view.findViewById(R.id.feed_item_iv_pic3);
        holder.pic3Cover = (ImageView) view.findViewById(R.id.feed_item_iv_pic3_cover3);
        holder.tags = (TagTextView) view.findViewById(R.id.ttv_tags);
        holder.fans = (HandyTextView) view.findViewById(R.id.feed_item_htv_fans);
        holder.follow = (HandyTextView) view.findViewById(R.id.feed_item_htv_follow);
        holder.followButton = (Button) view.findViewById(R.id.feed_btn_follow);
        // bindItemView casts this tag back to LabelViewHolder.
        view.setTag(holder);
        return view;
    }
    
    
    /**
     * Has an empty body; taps are handled by the per-view listeners that bindItemView sets.
     */
    @Override
	public void onClick(View v) {
    }
    
    /**点击头像
     * @param v
     */
    public void onAvatarClick(View v) {
    	// Relies on the avatar listener having set position just before; v is not consulted.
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
    	// Takes the row index from the tapped cover's own tag, then also updates position.
    	position = (Integer)v.getTag();
    	ArticleInfo article = (ArticleInfo) getItem(position);
        if (article != null) {
        	Intent intent = new Intent(context, ImageBrowserActivity.class);
    		// The cast needs getImage() to hold an ArrayList at runtime; any other List type
    		// throws ClassCastException.
    		intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", (ArrayList<String>)article.getImage());
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", index);
    		context.startActivity(intent);
        }
    }
    
    /**点击整个item项,打开文章详情结果带回修改
     * @param v
     */
    public void onArticleClick(View v) {
        // Uses the position set by the row listener. Passing the article to putExtra needs
        // ArticleInfo to be Serializable or Parcelable, and the result comes back under request
        // code 10012.
        ArticleInfo article = (ArticleInfo) getItem(position);
        if (article != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
        	intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", article);
            ((Activity)context).startActivityForResult(intent, 10012);
        }
    }

}
