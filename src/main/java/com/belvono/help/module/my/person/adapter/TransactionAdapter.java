/*
 * Lists wallet transactions, with a title, a timestamp and a signed amount converted from cents to
 * yuan for each one. Incoming and outgoing entries are split into two view types. The sign and
 * text color are chosen from the view type, not read from the item directly. createItemView builds
 * the row and caches its views in a TransactionViewHolder tag, and bindItemView fills them.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class TransactionAdapter extends GenericItemAdapter<TransactionDesc>{

    public TransactionAdapter(Context context, List<TransactionDesc> list) {
        super(context, list);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so Android list views reuse a row only for an item with the same
        // incoming or outgoing direction.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getInorout true gives type 1 (incoming) and false gives type 0 (outgoing). bindItemView
        // uses these values for the sign and color.
        return items.get(position).getInorout() ? 1 : 0;
    }

    @Override
    protected void bindItemView(int position, View view) {
        TransactionViewHolder holder = (TransactionViewHolder) view.getTag();
        TransactionDesc transactionDesc = items.get(position);
        if (transactionDesc != null) {
            holder.titleView.setText(transactionDesc.getTitle()+"");
            // 金额以分为单位，换算成元
            BigDecimal b1=new BigDecimal(Float.toString(transactionDesc.getAmount()));
            BigDecimal b2 = new BigDecimal("100.00");
            b1 = b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP);
            String moneyStr = b1.toString();
            // Incoming amounts get "+" and the praise-money color, and outgoing amounts get "-"
            // and the main font color. The amount itself carries no sign, since it is only
            // divided.
            if (getItemViewType(position) == 1) {
                holder.amountView.setText("+" + moneyStr);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.color_article_praise_money));
            }else if (getItemViewType(position) == 0) {
                holder.amountView.setText("-" + moneyStr);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.color_font_main));
            }
            holder.timeView.setText(TimeUtils.formatDate(transactionDesc.getCreatedAt(), "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        TransactionViewHolder holder = new TransactionViewHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.activity_account_detail_list_item, parent, false);
        holder.titleView = (TextView) v.findViewById(R.id.wallet_item_title);
        holder.timeView = (TextView) v.findViewById(R.id.wallet_item_time);
        holder.amountView = (TextView) v.findViewById(R.id.wallet_item_amount);
        v.setTag(holder);
        return v;
    }
    static class TransactionViewHolder {
        TextView titleView;
        TextView timeView;
        TextView amountView;

        public TransactionViewHolder() {

        }
    }
}
