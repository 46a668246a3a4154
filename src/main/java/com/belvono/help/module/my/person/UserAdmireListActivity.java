/*
 * Lists the current user's praise records page by page through the base list activity's hooks.
 * requestData fetches a page after the cursor, parseItems turns the JSON reply into beans, and
 * nextCursor supplies the record id of the last adapter item. The activity also sets its header
 * title and a left-padded divider.
 */
package com.belvono.help.module.my.person;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ArticlePraiseRecordBean;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.my.person.adapter.ArticlePraiseAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;

import java.util.ArrayList;
import java.util.List;

public class UserAdmireListActivity extends BaseListActivity2<ArticlePraiseRecordBean, ArticlePraiseAdapter> {

    @Override
    protected void initHandler() {
        super.initHandler();
        setHeaderTitle("我的赞赏");
    }

    @Override
    protected int dividerResId() {
        return R.drawable.line_padding_left_12dp_horizental;
    }

    @Override
    public String requestData(String cursor, int pageSize) {
        ServerApi serverApi = ServerApi.getInstance(this);

        // Cursor and page size pass straight through; the raw JSON string is returned for
        // parseItems.
        return serverApi.queryArticlePraiseRecord(cursor, pageSize);
    }

    @Override
    public String nextCursor() {
        // An empty adapter gives a null cursor; with three loaded records, the third record's id
        // is sent as the cursor.
        return adapter.getCount() == 0 ? null : adapter.getItem(adapter.getCount() - 1).getRecordId();
    }

    @Override
    public ArticlePraiseAdapter createAdapter(Context context, List<ArticlePraiseRecordBean> items) {
        return new ArticlePraiseAdapter(context, items);
    }

    @Override
    public ArrayList<ArticlePraiseRecordBean> parseItems(String content) {
        ArrayList<ArticlePraiseRecordBean> result = null;
        try {
            Result_Http_Entity2<ArrayList<ArticlePraiseRecordBean>> entity = GsonUtils.fromJson2(content, new TypeToken<Result_Http_Entity2<ArrayList<ArticlePraiseRecordBean>>>() {
            });
            if (entity.isSuccess()) {
                result = entity.getData();
            } else {
                // A non-success reply shows the server message as an error toast and returns null;
                // a parse exception returns null silently.
                showStatusToast(entity.getMsg(), ToastStatus.ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
