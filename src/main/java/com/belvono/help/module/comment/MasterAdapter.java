/*
 * Binds a list of User records into rows of the listitem_master layout, on top of ItemAdapter.
 * createItemView inflates a row and stores its child views in a ViewHolder kept as the row's tag,
 * and bindItemView reads that tag back to fill in the avatar, description and nickname. Tapping
 * another user's avatar records the row index in selectedPosition, which openUserDetail then uses
 * to look up the User and start UserDetailActivity, so the field must be set before that call.
 */
package com.belvono.help.module.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.User;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.HandyTextView;

import java.util.List;

public class MasterAdapter extends ItemAdapter<User> implements View.OnClickListener
{

    protected BangInfo  bangInfo  = null;
    int selectedPosition;
    public  MasterAdapter(Context context, List<User> items){
        super(context, items);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void bindItemView(int position, View view) {
        User user = items.get(position);
        if(user != null){
            ViewHolder holder = (ViewHolder)view.getTag();
            // With no head URL, any pending load into this recycled avatar is cancelled and the
            // old picture cleared, so the row does not keep showing another user's image.
            if(!TextUtils.isEmpty(user.getHead()))
                imageLoader.displayImage(user.getHead(),holder.avatar, BitmapUtils.itemIconDisplayOptions());
            else {
                imageLoader.cancelDisplayTask(holder.avatar);
                holder.avatar.setImageDrawable(null);
            }
            holder.describeText.setText(user.getDescription());
            if(user.getNick() != null)
                holder.nameText.setText(user.getNick());

            // The position travels on the avatar itself and is rewritten on every bind, because
            // recycled views move between rows.
            holder.avatar.setTag(position);
            // the current user's own avatar does not open a detail page
            if (!LoginManager.getInstance().getUserId().equals(user.getId())) {
                // A new listener is made on each bind; it reads the row from the clicked view's
                // tag rather than capturing position.
                ThrottledClickListener listener = new ThrottledClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        selectedPosition = (Integer) v.getTag();
                        openUserDetail(v);
                    }
                };
                holder.avatar.setOnClickListener(listener);
                holder.avatar.setClickable(true);
            }else {
                // Clickability is set in both branches because a recycled avatar may still hold a
                // listener from another user's row.
                holder.avatar.setClickable(false);
            }
            // The apply button from the layout is hidden on every bound row.
            holder.applyButton.setVisibility(View.GONE);

        }

    }

    @Override
    protected View createItemView() {
        View view = inflater.inflate(R.layout.listitem_master, null);
        ViewHolder holder = new ViewHolder();

        holder.rootView = view.findViewById(R.id.feed_item_layout_root);
        holder.avatar = (ImageView)view.findViewById(R.id.feed_item_layout_avatar);
        holder.nameText = (HandyTextView)view.findViewById(R.id.feed_item_htv_name);
        holder.describeText = (HandyTextView)view.findViewById(R.id.feed_item_htv_describe);
        holder.fansText = (HandyTextView)view.findViewById(R.id.feed_item_htv_fans);
        holder.followText = (HandyTextView)view.findViewById(R.id.feed_item_htv_follow);
        holder.applyButton = view.findViewById(R.id.id_btn_apply);

        // The holder rides on the row as its tag so bindItemView can reach the child views without
        // looking them up again.
        view.setTag(holder);
        return  view;
    }

    class ViewHolder{
        View rootView;
        ImageView avatar;
        HandyTextView nameText;
        HandyTextView describeText;
        HandyTextView fansText;
        HandyTextView followText;
        View applyButton;
    }


    public void openUserDetail(View view)
    {
        // A null entry at that index opens nothing.
        User user =  (User)getItem(selectedPosition);
        if(user != null)
        {
            UserDetailActivity.startWithUser(context,user);
        }
    }

}
