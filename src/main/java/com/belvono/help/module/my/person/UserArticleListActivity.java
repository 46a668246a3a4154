/*
 * Lists the current user's articles page by page, using the last article id as the cursor. A long
 * press confirms and deletes an article, and a tap opens its detail screen. Deletion runs as an
 * AsyncTask passed to executeTask. A wait dialog shows in onPreExecute and the delete request runs
 * in the background. On success the row at the pressed position is removed from items and the
 * adapter is refreshed.
 */
package com.belvono.help.module.my.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.dialog.DeleteDialog;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.my.person.adapter.UserArticleAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserArticleListActivity extends BaseListActivity2<ArticleInfo, UserArticleAdapter> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.article);
        // Both listeners rely on listView already existing once super.onCreate returns.
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public String requestData(String cursor, int pageSize) {
        ServerApi serverApi = ServerApi.getInstance(this);
        return serverApi.queryMyArticle(cursor, pageSize);
    }

    @Override
    public String nextCursor() {
        // An empty adapter gives a null cursor; otherwise the last article's id is used.
        return adapter.getCount() == 0 ? null : adapter.getItem(adapter.getCount() - 1).getArticleId();
    }

    @Override
    public UserArticleAdapter createAdapter(Context context, List<ArticleInfo> items) {
        return new UserArticleAdapter(context, items);
    }

    @Override
    protected int dividerResId() {
        return R.drawable.line_padding_left_12dp_horizental;
    }

    @Override
    public ArrayList<ArticleInfo> parseItems(String content) {
        try {
            // Parsing into a JSONObject first makes a malformed body raise JSONException, which
            // returns null; the object also supplies the raw "data" text.
            JSONObject jsonObject = new JSONObject(content);
            Gson gson = new Gson();
            // Only the status is read through Result_Http_Entity; the data field is parsed
            // separately below as a list of ArticleInfo.
            Result_Http_Entity entity = gson.fromJson(content, Result_Http_Entity.class);
            if (entity.isSuccess()) {
                content = jsonObject.optString("data");
                return gson.fromJson(content, new TypeToken<List<ArticleInfo>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on a non-success reply or a JSONException.
        return null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final ArticleInfo info = adapter.getItem(position);
        // Nothing is deleted unless the dialog's click listener fires.
        DeleteDialog.showDeleteDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position and id are captured at the moment of the long press.
                deleteArticle(position, info.getArticleId());
            }
        });
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }

    private void deleteArticle(final int position, final String articleId) {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return ArticleApi.getInstance(context).deleteArticle(articleId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // One WaitDialog is created lazily and reused for later deletions.
                if (loadingDialog == null) {
                    loadingDialog = new WaitDialog(context);
                }

                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The background result is the String reply returned by deleteArticle.
                String content = (String) result;
                try {
                    Result_Http_Entity2<Object> entity2 = GsonUtils.fromJson2(content, new TypeToken<Result_Http_Entity2<Object>>() {
                    });
                    if (entity2.isSuccess()) {
                        // Removes by the position captured at the long press, which assumes the
                        // list has not changed since.
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        showStatusToast(entity2.getMsg(), ToastStatus.ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog whether the delete succeeded, the server
                    // refused it or parsing threw.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfo info = (ArticleInfo) adapter.getItem(position);
        Intent lIntent = new Intent(context, ArticleDetailActivity.class);
        // The tapped ArticleInfo is passed under this key; request code 10012 lets a result come
        // back to this activity.
        lIntent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info);
        ((Activity) context).startActivityForResult(lIntent, 10012);
    }

}
