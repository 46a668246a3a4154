/*
 * Presents a bottom-anchored dialog with a grid of selectable tags and passes the chosen tag
 * strings to an OnTagsSelectedListener. LoadTagsTask fetches JSON from ArticleApi and posts it as
 * a LOAD_TAGS message to TagHandler, which calls handleResponse() to fill the list behind the
 * adapter. Both helpers hold the dialog only through a WeakReference, so they do not keep it
 * reachable themselves. Loading starts in the constructor and again on each show while the grid is
 * empty, and dismissing drops any queued result and stops the task. With a DiscoverType, only the
 * matching child category's tags are used; without one, the top-level tags are used.
 */
package com.belvono.help.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.article.adapter.LabelAdapter;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.NoScrollGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择标签对话框
 */
public class TagSelectDialog extends Dialog implements View.OnClickListener {
    private NoScrollGridView tagGridView;
    /**
     * Filled in place by handleResponse. This is the list given to LabelAdapter, which is
     * refreshed afterwards with notifyDataSetChanged.
     */
    private List<LabelTag> tags;
    private LabelAdapter adapter;
    /**
     * Null selects the top-level tag list; otherwise its categoryId selects one child category.
     */
    private DiscoverType discoverType;
    private Context context;
    private OnTagsSelectedListener listener;
    /**
     * Holds the most recent load. It is replaced on each new load, and the dismiss listener stops
     * only this one.
     */
    private LoadTagsTask loadTask;
    private TagHandler handler;
    private View emptyView;

    public TagSelectDialog(Context context, DiscoverType discoverType) {
        super(context, R.style.MMTheme_DataSheet);
        this.discoverType = discoverType;
        // Uses the Dialog's own context, which carries the theme passed to super, rather than the
        // constructor argument.
        this.context = getContext();
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_select_tags, null);
        view.setMinimumWidth(10000);
        tagGridView = (NoScrollGridView) view.findViewById(R.id.id_help_label_gridview);

        view.findViewById(R.id.id_btn_ok).setOnClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        // The empty view shows while the list has no tags, which covers both loading and a load
        // that brought nothing.
        tagGridView.setEmptyView(emptyView);
        tags = new ArrayList<LabelTag>();

        adapter = new LabelAdapter(this.context, tags);
        tagGridView.setAdapter(adapter);
        // TagHandler must exist before loadTagsIfEmpty starts a task, because the task delivers
        // its result through dialog.handler.
        this.handler = new TagHandler(this);
        loadTagsIfEmpty();
        setContentView(view);
        // Anchors the window to the bottom edge at full screen width with a light dim behind it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        params.x = 0;
        params.width = NumberFormatter.getScreenWidth(this.context);
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(params);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadTagsIfEmpty();
                // Refreshes the grid when tags arrived while the dialog was hidden, since
                // handleResponse notifies the adapter only while the dialog is showing.
                if (tags != null && tags.size() > 0)
                    adapter.notifyDataSetChanged();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops a result that is queued but not yet handled, so it is not applied after
                // dismissal.
                if ((handler != null) && handler.hasMessages(LoadTagsTask.LOAD_TAGS)) {
                    handler.removeMessages(LoadTagsTask.LOAD_TAGS);
                }
                if (loadTask != null)
                    loadTask.stopTask();
            }
        });
    }

    private void loadTagsIfEmpty() {
        // Loading depends on the adapter count, so repeated shows retry until tags are present and
        // stop fetching once the count is non-zero.
        int count = adapter.getCount();
        if (count == 0) {
            loadTask = new LoadTagsTask(this);
            loadTask.startTask();
        }
    }

    /**
     * Bound to the Looper of the thread that creates the dialog, so handleResponse and the adapter
     * updates run on that thread.
     */
    private static class TagHandler extends Handler {
        private WeakReference<TagSelectDialog> dialogRef;

        public TagHandler(TagSelectDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null body, for example when ArticleApi.getInstance returned null, is ignored and
            // the list stays as it was.
            if (msg.what == LoadTagsTask.LOAD_TAGS) {
                String resultStr = (String) msg.obj;
                if (resultStr != null) {
                    TagSelectDialog dialog = dialogRef.get();
                    if (dialog != null)
                        dialog.handleResponse(resultStr);
                }
            }
        }
    }

    private static class LoadTagsTask extends BackgroundTask {
        private WeakReference<TagSelectDialog> dialogRef;
        /**
         * Message code shared by the task, the handler and the dismiss listener.
         */
        private final static int LOAD_TAGS = 9527;

        public LoadTagsTask(TagSelectDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void runResult() {
            TagSelectDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            ArticleApi api = ArticleApi.getInstance((dialog.context));
            String jsonStr = null;
            if (api != null) {
                jsonStr = api.queryArticleTags();
            }
            // The dialog is looked up again after the query, because it may have been collected
            // while the call ran.
            dialog = dialogRef.get();
            if (dialog != null) {
                TagHandler handler = dialog.handler;
                if (handler != null) {
                    // Removes an older result that has not been delivered, so only the newest
                    // reply is handled.
                    if (handler.hasMessages(LOAD_TAGS)) {
                        handler.removeMessages(LOAD_TAGS);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = LOAD_TAGS;
                    msg.obj = jsonStr;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(String jsonStr) {
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            Gson gson = new Gson();
            Result_Http_Entity result = gson.fromJson(jsonStr, Result_Http_Entity.class);
            if (result.isSuccess()) {
                if (!jObj.isNull("data")) {
                    jObj = jObj.getJSONObject("data");
                    if (discoverType == null) {
                        if (jObj != null && !jObj.isNull("tags")) {
                            List<LabelTag> tagRet = gson.fromJson(jObj.optString("tags"),
                                    new TypeToken<List<LabelTag>>() {
                                    }.getType());
                            LogUtils.logDebug("zed LabelTag =" + tagRet);
                            if (tagRet != null && tagRet.size() > 0) {
                                tags.clear();
                                tags.addAll(tagRet);
                            }
                        }
                    } else {
                        if (jObj != null && !jObj.isNull("children")) {
                            List<DiscoverType> ret = gson.fromJson(jObj.optString("children"),
                                    new TypeToken<List<DiscoverType>>() {
                                    }.getType());
                            // 获取对应的分支
                            for (DiscoverType dt : ret) {
                                // For example, with discoverType categoryId "5" and children for
                                // "3" and "5", only the tags of "5" are copied and the loop stops.
                                if (dt.getCategoryId().equals(discoverType.getCategoryId())) {
                                    List<LabelTag> tagRet = dt.getTags();
                                    if (tagRet != null && tagRet.size() > 0) {
                                        tags.clear();
                                        tags.addAll(tagRet);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isShowing())
                    adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_ok:
                // With no listener set, confirm does nothing. The dialog is not dismissed here, so
                // the listener decides whether to close it.
                if (listener != null) {
                    List<String> selectedTags = adapter.getSelectedTags();
                    if (selectedTags == null || selectedTags.size() == 0) {
                        ToastUtils.showCenterToast(this.context, "请先选择标签", false, ToastUtils.ToastStatus.ERROR);
                    } else {
                        listener.onTagsSelected(selectedTags);
                    }
                }
                break;
        }
    }

    public void setOnTagsSelectedListener(OnTagsSelectedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        // After this call, confirm clicks are ignored until a new listener is set.
        this.listener = null;
    }

    public interface OnTagsSelectedListener {
        public void onTagsSelected(List<String> selectedTags);
    }
}
