/*
 * Fills list rows with praise records. Each row shows the praising user's avatar and nickname, the
 * article title, the record time and the amount. Taps go either to the user's profile or to the
 * article. createItemView inflates a row and stores an ArticlePraiseViewHolder as its tag, and
 * bindItemView reads that tag back, so every row given to bindItemView must come from
 * createItemView or the cast fails. Click handlers keep only the bound position and read the
 * record from the list again when tapped, so the list must still hold that record at that index.
 */
package com.belvono.help.module.my.person.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticlePraiseRecordBean;
import com.belvono.help.beans.User;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;

import java.util.List;

public class ArticlePraiseAdapter extends GenericItemAdapter<ArticlePraiseRecordBean> {

    public ArticlePraiseAdapter(Context context, List<ArticlePraiseRecordBean> items) {
        super(context, items);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View item = inflater.inflate(R.layout.listitem_article_praise_record, parent, false);
        item.setTag(new ArticlePraiseViewHolder(item));
        return item;
    }

    @Override
    protected void bindItemView(final int position, View itemView) {
        ArticlePraiseViewHolder holder = (ArticlePraiseViewHolder) itemView.getTag();

        ArticlePraiseRecordBean record = getItem(position);
        User author = record.getAccountInfoDTO(); //上传点赞记录用户
        // With no account attached, the avatar and nickname views are not touched during this
        // bind.
        if(author != null){
            imageLoader.displayImage(
                    author.getHead(),
                    holder.avatarView,
                    BitmapUtils.avatar90DisplayOptions()
            );
            holder.nickView.setText(author.getNick());
        }

        holder.titleView.setText(record.getTitle());    //文章标题
        holder.timeView.setText(TimeUtils.formatTime(record.getCreatedAt()));
        // The stored amount is divided by 100 and shown with two decimals and a plus sign, so 250
        // becomes "+2.50". String.format uses the default locale, so the decimal mark can differ
        // from a dot.
        holder.moneyView.setText(String.format("+%.2f", record.getMoney() / 100f));

        // A tap on the avatar goes to the avatar's own listener and opens the profile, while a tap
        // elsewhere on the row opens the article.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorProfile(position);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(position);
            }
        });
    }

    private void openArticle(int position){
        ArticlePraiseRecordBean record = items.get(position);
        String articleId = record.getArticleId();
        // The article id is sent under the EXTRA_INFO2 key. The adapter's context must be an
        // Activity, because the start that returns a result is called on it through a cast.
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", articleId);
        ((Activity) context).startActivityForResult(intent, 10012);
    }

    private void openAuthorProfile(int position){
        ArticlePraiseRecordBean record = items.get(position);
        User author = record.getAccountInfoDTO();
        // Uses the same account the row displayed, looked up again by position at tap time.
        UserDetailActivity.startWithUser(context, author);
    }

    /**
     * Looks up the five row views once in the constructor, so binding does not search the layout
     * again.
     */
    protected class ArticlePraiseViewHolder {
        private CircleImageView avatarView;
        private TextView nickView;
        private TextView titleView;
        private TextView moneyView;
        private TextView timeView;

        public ArticlePraiseViewHolder(View targetView) {
            avatarView = (CircleImageView) targetView.findViewById(R.id.civ_avatar);
            nickView = (TextView) targetView.findViewById(R.id.tv_user_name);
            titleView = (TextView) targetView.findViewById(R.id.tv_article_title);
            moneyView = (TextView) targetView.findViewById(R.id.tv_money);
            timeView = (TextView) targetView.findViewById(R.id.tv_time);
        }
    }
}
