/*
 * Ranking screen built on BaseListActivity: the base class drives loading and holds items, while
 * this subclass supplies the request URL, the JSON parsing, the paging cursor and the row adapter.
 * parseItems turns a response body into BangRank objects. RankAdapter draws each row with avatar,
 * nickname, count, 1-based position and a medal image on the first three rows.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BangRank;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseListActivity;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BangRankListActivity extends BaseListActivity<BangRank> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(R.string.ranking_list);
    }

    @Override
    public String nextCursor() {
        // The cursor is the id of the last held item, so items must be non-empty when this is
        // called.
        return items.get(items.size() - 1).getId();
    }

    @Override
    public ItemAdapter createAdapter(Context context, List list) {
        return new RankAdapter(context, list);
    }

    @Override
    public ArrayList<BangRank> parseItems(String content) {
        // Stays null when the result is not a success or the content fails JSON parsing, so
        // callers receive null rather than an empty list in those cases.
        ArrayList<BangRank> rankList = null;
        try {
            JSONObject jObject = new JSONObject(content);
            Gson gson = new Gson();
            Result_Http_Entity result = gson.fromJson(content,
                    Result_Http_Entity.class);
            if (result.isSuccess()) {
                rankList = gson.fromJson(jObject.optString("data"),
                        new TypeToken<List<BangRank>>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rankList;
    }

    /**
     * last_mark and number are not used: every page gets the same rank URL, or null when
     * ServerApi.getInstance returns null.
     */
    @Override
    public String requestData(String last_mark, int number) {
        ServerApi serverapi = ServerApi.getInstance(context);
        if (serverapi != null) {
            String url = serverapi.queryRewardRank();
            return url;
        }
        return null;
    }

    private class RankViewHolder {
        RelativeLayout rootLayout;
        CircleImageView avatar;
        ImageView avatarCover;
        HandyTextView nameView;
        HandyTextView helpSumView;
        HandyTextView indexView;
        ImageView rankImage;
    }

    private class RankAdapter extends ItemAdapter<BangRank> {

        public RankAdapter(Context context, List<BangRank> items) {
            super(context, items);
        }

        @Override
        public int getCount() {
            // A null or empty list both give a count of 0.
            return (BangRankListActivity.this.items != null && BangRankListActivity.this.items.size() > 0)
                    ? BangRankListActivity.this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return BangRankListActivity.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void bindItemView(int position, View view) {
            BangRank rank = BangRankListActivity.this.items.get(position);
            // The holder was attached as the tag in createItemView, so every view passed here must
            // come from that method.
            RankViewHolder holder = (RankViewHolder) view.getTag();
            if (rank.getUser() != null) {
                BaseUserInfo user = rank.getUser();
                // With no head URL, the row's avatar is cleared instead of loading an image.
                if (user.getHead() != null) {
                    imageLoader.displayImage(user.getHead(), holder.avatar,
                            BitmapUtils.avatar120DisplayOptions());
                } else {
                    imageLoader.displayImage(null, holder.avatar,
                            BitmapUtils.avatar120DisplayOptions());
                }
                holder.nameView.setText(user.getNick());
            } else {
                imageLoader.displayImage(null, holder.avatar,
                        BitmapUtils.avatar120DisplayOptions());
                holder.nameView.setText("");
            }
            // Positions 0, 1 and 2 get the gold, silver and copper images, and every other
            // position hides the image; for example, position 5 shows no medal and index text "6".
            switch (position) {
                case 0:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.ic_gold);
                    break;
                case 1:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.ic_sliver);
                    break;
                case 2:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.ic_cooper);
                    break;
                default:
                    holder.rankImage.setVisibility(View.GONE);
                    break;
            }
            // The count and the 1-based position are turned into text by appending them to an
            // empty string.
            holder.helpSumView.setText(rank.getNumber() + "");
            holder.indexView.setText((position + 1) + "");
            // Removes any click listener from the avatar on each bind.
            holder.avatar.setOnClickListener(null);
        }

        @Override
        protected View createItemView() {
            RankViewHolder holder = new RankViewHolder();
            // Inflated without a parent; all child views are looked up once here and cached in the
            // holder.
            View itemView = inflater.inflate(R.layout.listitem_user_rank, null);
            holder.rootLayout = (RelativeLayout) itemView
                    .findViewById(R.id.feed_item_layout_root);
            holder.avatar = (CircleImageView) itemView
                    .findViewById(R.id.feed_item_iv_avatar);
            holder.avatarCover = (ImageView) itemView
                    .findViewById(R.id.feed_item_iv_avatar_cover);
            holder.nameView = (HandyTextView) itemView
                    .findViewById(R.id.feed_item_htv_name);
            holder.helpSumView = (HandyTextView) itemView
                    .findViewById(R.id.feed_tv_help_sum);
            holder.indexView = (HandyTextView) itemView
                    .findViewById(R.id.feed_item_htv_index);
            holder.rankImage = (ImageView) itemView
                    .findViewById(R.id.feed_item_iv_rank_image);

            itemView.setTag(holder);
            return itemView;
        }
    }

    @Override
    public void onMessageReceived2(Msg message) {
        // Message type 3 calls the inherited showUpdateDialog; every other type goes to the base
        // class handling.
        switch (message.type) {
            case 3:
                showUpdateDialog();
                break;

            default:
                super.onMessageReceived2(message);
                break;
        }
    }

}
