/*
 * Lists the user's withdrawal accounts, bank cards and Alipay accounts, and lets the user pick
 * one, add an Alipay account, or unbind one in edit mode. Pages are fetched through
 * BankCardTaskBase. Each reply is parsed and merged into the shared cards list by addCards, which
 * then posts to handler so the adapter, the refresh indicator and the header button update on the
 * UI thread. Pull-to-refresh asks for the next page and wraps back to page 1 past the last page.
 * Result codes from the details and add screens decide whether to reload or to close with a
 * result.
 */
package com.belvono.help.module.my.memory;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.PageInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.memory.bankcard.BankCardTaskBase;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class WithdrawalsStyleActivity extends BaseActivity implements AbsListView.OnScrollListener {

    PullToRefreshListView listView;

    CardAdapter adapter;

    Handler handler;

    /**
     * The single backing list for the adapter; it is kept sorted and free of duplicate ids, and
     * entries with account type 0 are never added.
     */
    List<BankCard> cards = new ArrayList<BankCard>();

    /**
     * The page to request next; it starts at 1 and increases only through pull-to-refresh.
     */
    int pageNumber = 1;

    /**
     * Replaced by each successful reply; its page count bounds pageNumber and decides whether the
     * header button shows.
     */
    PageInfo pageInfo = new PageInfo();

    /**
     * Reused both for loading pages and for unbinding, so each new assignment replaces the earlier
     * callbacks.
     */
    BankCardTaskBase request;

    /**
     * A position flag set by onScroll: 1 near the end, 2 at the top, 0 in between.
     */
    private int scrollState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_style);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.withdrawals_style));
        // Must run first: initHandler starts a request whose reply posts to handler and refreshes
        // adapter, and both are created in showUpdateDialog.
        showUpdateDialog();
        initHandler();
    }

    private void showUpdateDialog() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling advances the page; initHandler wraps it back to 1 once it passes the
                // page count.
                pageNumber = pageNumber + 1;
                refreshData();
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each reply that reaches addCards ends here, parsed or not, so the refresh
                // indicator stops.
                adapter.refresh();
                listView.onRefreshComplete();
                // Scrolls toward the end, so the newly loaded entries and the add footer come into
                // view.
                listView.getRefreshableView().setSelection(adapter.getCount());
                // The manage button appears only when the server reported pages and at least one
                // account is listed; otherwise edit mode is turned off and the button is hidden.
                if (pageInfo.getPageCount() != 0 && cards.size() != 0) {
                    String title = getString(R.string.manager);
                    // Keeps the label in step with edit mode when the button is rebuilt after a
                    // reload.
                    if (adapter.editMode) {
                        title = getString(R.string.jiebang_complete);
                    }
                    setHeaderRightText(title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The view's tag holds the toggle state: null or 0 means normal and 1
                            // means edit mode. Each tap flips it and redraws the rows to show or
                            // hide the delete icons.
                            if (view.getTag() == null || (Integer) view.getTag() == 0) {
                                setHeaderRightBtnText(getString(R.string.jiebang_complete));
                                view.setTag(1);
                                adapter.editMode = true;
                            } else {
                                view.setTag(0);
                                setHeaderRightBtnText(getString(R.string.manager));
                                adapter.editMode = false;
                            }
                            adapter.refresh();
                        }
                    });
                } else {
                    adapter.editMode = false;
                    hideHeaderRightButtons();
                }
            }
        };
        // The footer's add button goes through onItemAction, just as the row clicks do.
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_item_footer_withdrawals_style, null);
        footerView.findViewById(R.id.add_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAction(v);
            }
        });
        // Added before setAdapter, which older Android ListView versions require for footers.
        listView.getRefreshableView().addFooterView(footerView);
        adapter = new CardAdapter();
        listView.getRefreshableView().setAdapter(adapter);

    }

    private void initHandler() {
        request = new BankCardTaskBase(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);

                Gson gson = new Gson();

                List<BankCard> data = new ArrayList<BankCard>();
                try {
                    // The expected reply has an outer success flag, then a data object that holds
                    // the page fields and an inner data array of accounts.
                    Result_Http_Entity result_http_entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);

                    if (result_http_entity.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.has("data")) {
                            // The same data object is read twice: once as PageInfo, and once more
                            // for its nested data array.
                            pageInfo = gson.fromJson(jsonObject.getString("data"), PageInfo.class);

                            jsonObject = new JSONObject(jsonObject.getString("data"));
                            data = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<BankCard>>() {
                            }.getType());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so a reply that fails to parse adds nothing but still
                    // notifies the handler.
                    addCards(data);
                }

            }
        };
        // The limit compares the page number with the page count: a page past the last one
        // resets to 1.
        if (pageInfo == null || pageNumber > pageInfo.getPageCount()) {
            // With 3 pages, for example, a pull after page 3 asks for page 4, which resets to 1;
            // accounts already held are then skipped by isNewCard.
            pageNumber = 1;
        }
        request.requestPage(pageNumber, 20);
    }

    private void addCards(List<BankCard> cardList) {


        // Skips ids already listed and entries whose account type is 0, then sorts by BankCard's
        // own ordering.
        for (BankCard card : cardList) {
            if (isNewCard(card) && card.getAccountType() != 0)
                cards.add(card);
        }
        Collections.sort(cards);
        // The message's what value is ignored; handleMessage redraws from cards.
        handler.sendEmptyMessage(0);
    }

    /**
     * When the last account goes, the handler path also leaves edit mode and hides the manage
     * button; otherwise only the rows are redrawn.
     */
    private void removeCard(BankCard card) {
        if (cards.contains(card))
            cards.remove(card);
        Collections.sort(cards);
        if (cards.size() == 0) {
            handler.sendEmptyMessage(0);
        } else {
            adapter.refresh();
        }
    }

    /**
     * Matches by id only, in a linear scan of cards.
     */
    public boolean isNewCard(BankCard card) {
        for (BankCard object : cards) {
            if (card.getId().equals(object.getId())) {
                return false;
            }
        }
        return true;
    }

    class CardAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Read by getView to show the delete icon on every row; it is switched by the header
         * button and reset on reload or when the list empties.
         */
        public boolean editMode = false;

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // Rows are recycled: a new row is inflated once and caches its child views in a
            // ViewHolder stored as its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WithdrawalsStyleActivity.this).inflate(R.layout.list_item_withdrawals_style, null);
                holder.errorImage = (ImageView) convertView.findViewById(R.id.error_image);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.item_icom_image);
                holder.okImage = (ImageView) convertView.findViewById(R.id.ok_image);
                holder.numberText = (TextView) convertView.findViewById(R.id.number);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.itemLayout = convertView.findViewById(R.id.style_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BankCard card = cards.get(i);
            holder.itemLayout.setVisibility(View.VISIBLE);
            // The account rides on the row's tag so onItemAction can tell which one was tapped;
            // the delete icon gets the same tag below.
            holder.itemLayout.setTag(card);
            holder.itemLayout.setOnClickListener(this);
            if (card.isBankCard()) {
                holder.iconImage.setImageResource(R.drawable.card);
                if (!TextUtils.isEmpty(card.getBankName())) {
                    holder.nameText.setText(card.getBankName());
                }
                holder.numberText.setText(card.getAccount());
            } else {
                holder.iconImage.setImageResource(R.drawable.alipay);
                if (!TextUtils.isEmpty(card.getAccountName())) {
                    holder.nameText.setText(card.getAccountName());
                }
                holder.numberText.setText(card.getAccount());
            }
            if (editMode) {
                holder.errorImage.setVisibility(View.VISIBLE);
                holder.errorImage.setTag(card);
                holder.errorImage.setOnClickListener(this);
            } else {
                holder.errorImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            onItemAction(view);
        }

        class ViewHolder {
            ImageView errorImage, iconImage, okImage;
            TextView nameText, numberText;
            View itemLayout;
        }
    }

    private void onItemAction(final View view) {
        switch (view.getId()) {
            case R.id.error_image:
                String desc;
                BankCard tag = (BankCard) view.getTag();
                if (tag.isBankCard()) {
                    // The last four digits of the card number go in the prompt.
                    desc = getString(R.string.query_delete) + getString(R.string.last_number) + tag.getAccount().substring(tag.getAccount().length() - 4, tag.getAccount().length()) + getString(R.string.bank_card_number) + getString(R.string.ma_);
                } else {
                    desc = getString(R.string.query_delete) + getString(R.string.alipay_account) + tag.getAccountName() + getString(R.string.ma_);
                }
                // Captured for the request, while the account itself is read back from the view's
                // tag when the reply succeeds.
                final String id=tag.getId();
                CommonDialog dialog = showTwoButtonDialog(null, "", getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // A fresh request replaces the field, so the page-loading callback
                                // is no longer attached to it.
                                request = new BankCardTaskBase(WithdrawalsStyleActivity.this) {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        super.onSuccess(responseInfo);
                                        // Only code "200" removes the account locally; any other
                                        // code leaves the list as it is and shows a failure toast.
                                        if (new Gson().fromJson(responseInfo.result, Result_Http_Entity.class).getCode().equals("200")) {
                                            removeCard((BankCard) view.getTag());
                                        } else {
                                            ToastUtils.showCenterToast(WithdrawalsStyleActivity.this, WithdrawalsStyleActivity.this.getString(R.string.failure), false, ToastUtils.ToastStatus.ERROR);
                                        }
                                    }
                                };
                                request.queryStatus(id);
                            }
                        }, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.setTitle(desc);
                TextView msgText = dialog.getTitleView();
                // The spans go on the title view's text but use offsets computed from desc, so
                // they line up only while the title shows desc unchanged.
                SpannableStringBuilder style = new SpannableStringBuilder(msgText.getText().toString());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                // highlight the card's last digits or the alipay account in the prompt
                if (tag.isBankCard()) {
                    // The offsets count back from the end, so they depend on the lengths of the
                    // trailing resource strings: the red range is the 6 characters that end 6
                    // before the end.
                    style.setSpan(redSpan, desc.length() - 12, desc.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (!TextUtils.isEmpty(tag.getAccountName())) {
                    // Highlights the account name on the assumption that the trailing ma_ text is
                    // 2 characters: a 10-character prompt with a 5-character name gets the span 3
                    // to 8.
                    style.setSpan(redSpan, desc.length() - tag.getAccountName().length() - 2, desc.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                msgText.setText(style);
                dialog.show();
                break;
            case R.id.style_item_layout:
                // Opens the details screen with RESULT_CODE3 as the request code; its result comes
                // back to onActivityResult below.
                WithdrawalsDetailsActivity.start((BankCard) view.getTag(),this,RESULT_CODE3);
                break;
            case R.id.add_alipay:
                Intent intent = new Intent(WithdrawalsStyleActivity.this, AddAlipayActivity.class);
                // A RESULT_CODE2 result from the add screen reloads the list in onActivityResult.
                startActivityForResult(intent, RESULT_CODE2);
                break;
        }
    }

    /**
     * 刷新数据信息
     */
    public void refreshData() {
        // Works like a fresh load: initHandler builds a new request for the current pageNumber.
        initHandler();
    }

    /**
     * Used both as request codes and as result codes between this screen, the details and result
     * screens, and the add screen.
     */
    public final static int RESULT_CODE2 = 7874;
    public final static int RESULT_CODE3 = 7875;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // Hides the keyboard as soon as the list starts dragging or flinging.
                CommonUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A value of 3 stops the flag from changing.
        if (this.scrollState != 3) {
            // With 20 rows and rows 15 to 19 visible, 15 + 5 = 20 is at least 19, so the flag
            // becomes 1.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                this.scrollState = 1;
            } else if (firstVisibleItem == 0) {
                this.scrollState = 2;
            } else {
                this.scrollState = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE2) {
            // Leaves edit mode and reloads at the current pageNumber after a RESULT_CODE2 return.
            adapter.editMode = false;
            initHandler();
        } else if (resultCode == RESULT_CODE3) {
            Intent intent = new Intent(WithdrawalsStyleActivity.this, UserWalletActivity.class);
            intent.putExtra("state", true);
            setResult(1026, intent);
            finish();
        }
    }
}
