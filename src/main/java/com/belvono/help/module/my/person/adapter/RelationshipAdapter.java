/*
 * Binds rows of related people: avatar, nickname, description and an action button whose label and
 * background follow the relation code. The class is abstract, so a subclass supplies
 * onRelationClick to act on button taps. Taps on the avatar or anywhere else on the row open the
 * person's profile. createItemView fills a RelationshipViewHolder directly and keeps it as the row
 * tag, and bindItemView reads that tag back.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ConcernedPerson;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.CircleImageView;

import java.util.List;

public abstract class RelationshipAdapter extends GenericItemAdapter<ConcernedPerson> {

    public RelationshipAdapter(Context context, List<ConcernedPerson> items) {
        super(context, items);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.listitem_person_relationship, parent, false);
        RelationshipViewHolder holder = new RelationshipViewHolder();
        holder.avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        holder.nickView = (TextView) itemView.findViewById(R.id.tv_user_name);
        holder.descView = (TextView) itemView.findViewById(R.id.tv_user_desc);
        holder.actionButton = (Button) itemView.findViewById(R.id.btn_operation);
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    protected void bindItemView(final int position, View itemView) {
        RelationshipViewHolder holder = (RelationshipViewHolder) itemView.getTag();

        final ConcernedPerson item = items.get(position);
        // The image loader comes from the application instance, not from the imageLoader field the
        // other adapters use.
        JHDApp.getInstance().imageLoader.displayImage(
                item.getDestAccount().getHead(),
                holder.avatarView,
                BitmapUtils.avatar90DisplayOptions()
        );
        holder.nickView.setText(item.getDestAccount().getNick());
        holder.descView.setText(item.getDestAccount().getDescription());
        // The button is hidden when the destination account is the logged-in user, comparing the
        // current user's id with the account's accountId.
        boolean isSelf = LoginManager.getInstance().getCurrentUser().getId().equals(item.getDestAccount().accountId);
        holder.actionButton.setVisibility(isSelf?View.GONE:View.VISIBLE);
        // The button is styled even when hidden, so an unknown relation code throws here for any
        // row, including the user's own.
        updateRelationButton(holder.actionButton, item.getRelation());

        // The subclass receives the tapped button, the bound position and the person captured at
        // bind time.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRelationClick(v, position, item);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetail(position);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetail(position);
            }
        });
    }

    /**
     * Reads the person again at tap time, so the list must still hold that row at this position.
     */
    private void openUserDetail(int position){
        ConcernedPerson person = items.get(position);
        UserDetailActivity.startWithBaseUser(context, person.getDestAccount());
    }

    /**
     * 根据状态更新按钮
     */
    private void updateRelationButton(Button button, int relation){
        // Codes 1 and 3 share the yellow background, while 2 and 4 share the ring background with
        // different labels. All four codes use the same text colour. Any other code throws
        // IllegalArgumentException before the button is changed.
        String text;
        Drawable bgDrawable;
        int textColor;
        switch (relation){
            case 1:
            case 3:
                text = "关注";
                textColor = Color.parseColor("#3f0d02");
                bgDrawable = context.getResources().getDrawable(R.drawable.bg_relationship_yellow);
                break;
            case 2:
                text = "已关注";
                textColor = Color.parseColor("#3f0d02");
                bgDrawable = context.getResources().getDrawable(R.drawable.bg_relationship_ring);
                break;
            case 4:
                text = "互相关注";
                textColor = Color.parseColor("#3f0d02");
                bgDrawable = context.getResources().getDrawable(R.drawable.bg_relationship_ring);
                break;
            default:
                throw new IllegalArgumentException();
        }

        button.setTextColor(textColor);
        button.setText(text);
        // setBackgroundDrawable replaces the whole background, so a recycled button does not keep
        // the previous row's style.
        button.setBackgroundDrawable(bgDrawable);
    }



    /**
     * Implemented by subclasses to handle a tap on the action button of the row at position.
     */
    protected abstract void onRelationClick(View v, int position, ConcernedPerson person);

    /**
     * Plain holder whose fields are assigned directly in createItemView.
     */
    class RelationshipViewHolder {
        public CircleImageView avatarView;
        public TextView nickView;
        public TextView descView;
        public Button actionButton;
    }
}
