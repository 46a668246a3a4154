/*
 * Lets the user pick a reward amount for the author of the article passed in the intent, either
 * from a preset grid or from a custom-amount dialog, then creates a payment order in a background
 * task and opens the payment screen with it. Both choice paths store the chosen string in
 * selectedMoney and reach createPaymentOrder through onConfirm. The intent must carry a serialized
 * ArticleInfo under "feedInfo", or the screen closes at once. A successful payment result for
 * request code 10125 closes this screen, and entry and exit use a bottom slide animation.
 */
package com.belvono.help.module.article.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.ArticlePayment;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.view.OtherMoneyDialog;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CurrencyUtils;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LoadingDialogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FeedPraiseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OtherMoneyDialog.OnMoneyConfirmListener {

    private CircleImageView avatarView;
    private TextView userNameView;
    private NoScrollGridView gridView;
    private TextView otherMoneyView;
    /**
     * One entry per string in the feed_praise_money array, kept in array order so a grid position
     * is also a list index.
     */
    private List<PraiseItem> praiseItems;
    private PraiseAdapter adapter;
    private ArticleInfo feedInfo;
    /**
     * Created on the first tap of the custom-amount view and reused on later taps.
     */
    private OtherMoneyDialog rewardDialog;
    /**
     * Amount string from the last choice, taken from either the grid or the dialog.
     */
    private String selectedMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_no_anim);
        setContentView(R.layout.activity_feed_praise);
        feedInfo = (ArticleInfo) getIntent().getSerializableExtra("feedInfo");
        // Without the extra the screen closes before any view is set up, so the rest of the code
        // can use feedInfo without a null check.
        if(feedInfo == null){
            showStatusToast("文章详情获取失败", ToastUtils.ToastStatus.ERROR);
            finish();
            return;
        }
        setHeaderTitle(String.format("打赏%s", feedInfo.getCreate_user().getNick()));
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        otherMoneyView = (TextView) findViewById(R.id.tv_other_money);
        userNameView.setText(feedInfo.getCreate_user().getNick());
        otherMoneyView.setOnClickListener(this);
        imageLoader.displayImage(feedInfo.getCreate_user().getHead(), avatarView, BitmapUtils.avatar90DisplayOptions());


        praiseItems = new ArrayList<>();
        String[] array = getResources().getStringArray(R.array.feed_praise_money);
        // For an array {"1", "5"} this builds items (0, "1元", "1") and (1, "5元", "5"), so the
        // label gets the suffix and the value stays bare.
        for (int i = 0; i < array.length; i++) {
            String value = array[i];
            PraiseItem praiseItem = new PraiseItem(i, String.format("%s元", value), value);
            praiseItems.add(praiseItem);
        }
        adapter = new PraiseAdapter(this, praiseItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_other_money:
                if(rewardDialog == null){
                    rewardDialog = new OtherMoneyDialog();
                    rewardDialog.setOnMoneyConfirmListener(this);
                }
                rewardDialog.show(getSupportFragmentManager(), OtherMoneyDialog.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onConfirm(String value) {
        selectedMoney = value;
        // The string is parsed to a float here and turned into the order amount inside
        // createPaymentOrder.
        createPaymentOrder(Float.parseFloat(selectedMoney));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from praiseItems, so the clicked position indexes the same item.
        selectedMoney = praiseItems.get(position).value;
        // Sends grid choices through the same path as dialog confirmations.
        onConfirm(selectedMoney);
    }
    private void createPaymentOrder(final float money) {
        // Computed once on the main thread and captured as final, so the order request and
        // PaymentActivity get the same amount string.
        final String amount = CurrencyUtils.yuanToCentsString(money);
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Runs off the main thread and returns the raw response; a null result is reported
                // as a failure in onPostExecute.
                return ArticleApi.getInstance(context).payArticle(feedInfo.getArticleId(), amount);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingDialogUtils.show(context);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Dismissed before the result is checked, so the dialog closes on every outcome.
                LoadingDialogUtils.dismiss();
                if(o == null){
                    showStatusToast("订单结果获取失败", ToastUtils.ToastStatus.ERROR);
                }else{
                    String result = (String) o;
                    try {
                        Gson gson = new Gson();
                        // An exception while parsing or while reading the payment fields falls
                        // into the catch below and shows a parse-failure toast.
                        Result_Http_Entity2<ArticlePayment> entity = GsonUtils.fromJson2(result, new TypeToken<Result_Http_Entity2<ArticlePayment>>(){});
                        if(entity.isSuccess()){
                            ArticlePayment payment = entity.getData();
                            // This request code is the one onActivityResult checks before closing
                            // the screen.
                            PaymentActivity.start(FeedPraiseActivity.this, 10125, amount, payment.getOrderNumber(), payment.getArticleId(), 0);
                        }else{
                            showStatusToast(entity.getMsg(), ToastUtils.ToastStatus.ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showStatusToast("订单结果解析失败", ToastUtils.ToastStatus.ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the payment screen closes this one; any other result
        // leaves the grid open for another choice.
        if(requestCode == 10125 && resultCode == Activity.RESULT_OK){
            finish();
        }
    }
    /**
     * Label is the text shown in the grid cell; value is the amount string passed on to onConfirm.
     */
    private class PraiseItem{
        public String value;
        public String label;
        public int index;
        public PraiseItem(int index, String label, String value) {
            this.index = index;
            this.value = value;
            this.label = label;
        }
    }
    /**
     * createItemView attaches a ViewHolder as the view's tag, and bindItemView reads that tag, so
     * every bound view must come from createItemView.
     */
    private class PraiseAdapter extends GenericItemAdapter<PraiseItem>{

        public PraiseAdapter(Context context, List<PraiseItem> items) {
            super(context, items);
        }

        @Override
        protected void bindItemView(int position, View convertView) {
            PraiseItem praiseItem = items.get(position);
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.moneyView.setText(praiseItem.label);
        }

        @Override
        protected View createItemView(ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.listitem_feed_praise, parent, false);
            ViewHolder vh = new ViewHolder(convertView);
            convertView.setTag(vh);
            return convertView;
        }

        /**
         * Holds the amount TextView so binding does not look it up on each call.
         */
        private class ViewHolder{
            TextView moneyView;
            ViewHolder(View convertView) {
                moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            }
        }
    }
}
