/*
 * Shows a paged list of users related either to the logged-in user or to a given user, as followed
 * users (type 4) or fans (type 5). The base list activity drives loading through requestData,
 * parseItems and nextCursor. launch and launchWithDest put the type and an optional target id into
 * the Intent, and initHandler reads them. Tapping a row's relation control sends a follow request
 * whose OkHttp callback posts a Message to ActivityHandler. The handler then calls updateRelation
 * on the main thread to change the item's relation code and refresh the adapter.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ConcernedPerson;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.adapter.RelationshipAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RelationshipActivity extends BaseListActivity2<ConcernedPerson, RelationshipAdapter> {

    /**
     * Starts the list without a destId, so requestData falls back to the logged-in user's id.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, RelationshipActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Same as launch, but destId chooses whose followed users or fans are listed.
     */
    public static void launchWithDest(Context context, int type, String destId) {
        Intent intent = new Intent(context, RelationshipActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("destId", destId);
        context.startActivity(intent);
    }

    // 4: followed users, 5: fans
    private int relationType = 4;
    /**
     * Stays null when started through launch, which makes requestData use the current user's id.
     */
    private String destUserId;

    @Override
    protected void initHandler() {
        super.initHandler();
        // Assumes the Intent carries extras, as both launch methods guarantee by always putting
        // "type".
        Bundle bundle = getIntent().getExtras();

        // Keeps the default 4 when the extra is absent; any value other than 4 or 5 throws below,
        // so callers must pass one of those two.
        relationType = bundle.getInt("type", relationType);
        if (relationType == 4) {
            setTitle(R.string.concernerd_person);
        } else if (relationType == 5) {
            setTitle(R.string.fans_person);
        } else {
            throw new IllegalArgumentException("type not correct");
        }

        destUserId = bundle.getString("destId");

        // The follow callbacks post to uiHandler, so they depend on initHandler having run first.
        uiHandler = new ActivityHandler(RelationshipActivity.this);
    }

    @Override
    public String requestData(String cursor, int pageSize) {
        // An explicit destId wins; otherwise the page is fetched for the logged-in user.
        String userId = destUserId == null ? LoginManager.getInstance().getCurrentUser().getId() : destUserId;
        ServerApi serverApi = ServerApi.getInstance(context);
        String json = null;
        // If no ServerApi instance is available, null is handed back to the base list instead of a
        // JSON page.
        if (serverApi != null) {
            // relationType is passed as the last argument and selects followed users (4) or fans
            // (5); cursor and pageSize come straight from the base class.
            json = serverApi.queryBizList("mq.user.fofa.page", cursor, pageSize, userId, relationType);
        }
        return json;
    }

    /**
     * Receives follow results: what 1 carries the new state, item and position in its data Bundle,
     * and what -1 marks a failure with an optional message in obj.
     */
    private Handler uiHandler;

    @Override
    public String nextCursor() {
        // The next page is requested after the id of the last item currently held in items.
        return items.get(items.size() - 1).getId();
    }

    @Override
    public RelationshipAdapter createAdapter(final Context context, List<ConcernedPerson> items) {
        return new RelationshipAdapter(context, items) {
            @Override
            protected void onRelationClick(View v, final int position, final ConcernedPerson item) {
                // Follows the row's destination account; the callback does not run on the main
                // thread, so every UI change is handed to uiHandler.
                ServerApi.getInstance(context).follow(item.getDestAccount().getId(), new Callback() {

                    @Override
                    public void onFailure(Request arg0, IOException e) {
                        // A network failure sends -1 with no obj, which later shows the generic
                        // failure toast.
                        uiHandler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // The body is parsed as Result_Http_Entity2 of Boolean, whose data is
                            // the follow state after the request.
                            Result_Http_Entity2<Boolean> entity = GsonUtils.fromJson2(response.body().string(), new TypeToken<Result_Http_Entity2<Boolean>>() {
                            });
                            Message m = uiHandler.obtainMessage();
                            if (entity.isSuccess()) {
                                boolean state = entity.getData();
                                m.what = 1;
                                Bundle b = new Bundle();
                                b.putBoolean("state", state);
                                // The item and its position travel with the message so the handler
                                // can update that row.
                                b.putSerializable("item", item);
                                b.putInt("position", position);
                                m.setData(b);
                            } else {
                                m.what = -1;
                                m.obj = entity.getMsg();
                            }
                            uiHandler.sendMessage(m);
                        } catch (Exception e) {
                            // A parse error is only printed and no message is sent, so the row
                            // stays unchanged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    // The follow state switches the relation between 1 and 2, or between 3 and 4
    private void updateRelation(int position, ConcernedPerson item, boolean followState) {
        // Example: relation 3 with followState true becomes 4 and shows the success toast, and
        // relation 4 with false becomes 3. Relation 1 with false stays 1 and shows no toast; codes
        // outside 1 to 4 are left as they are.
        int currRelation = item.getRelation();
        if (currRelation == 1) {
            if (followState) {
                item.setRelation(2);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastStatus.OK);
            }
        } else if (currRelation == 2) {
            if (followState) {
                item.setRelation(2);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastStatus.OK);
            } else {
                item.setRelation(1);
            }
        } else if (currRelation == 3) {
            if (followState) {
                item.setRelation(4);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastStatus.OK);
            } else {
                item.setRelation(3);
            }
        } else if (currRelation == 4) {
            if (followState) {
                item.setRelation(4);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastStatus.OK);
            } else {
                item.setRelation(3);
            }
        }
        // The list refreshes even when the relation did not change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<ConcernedPerson> parseItems(String content) {
        LogUtils.logDebug(content);
        try {
            Result_Http_Entity2<ArrayList<ConcernedPerson>> entity = GsonUtils.fromJson2(content, new TypeToken<Result_Http_Entity2<ArrayList<ConcernedPerson>>>() {
            });
            if (entity.isSuccess()) {
                ArrayList<ConcernedPerson> results = entity.getData();
                return results;
            } else {
                LogUtils.logDebug(entity.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed response or a parse exception yields null for the base list to handle.
        return null;
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * messages arriving after it is gone are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<RelationshipActivity> activityRef;

        public ActivityHandler(RelationshipActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RelationshipActivity activity = activityRef.get();

            if (activity != null) {
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ConcernedPerson item = (ConcernedPerson) bundle.getSerializable("item");
                        boolean followState = bundle.getBoolean("state");
                        activity.updateRelation(bundle.getInt("position"), item, followState);
                    }
                } else if (msg.what == -1) {
                    // Without a server message, a generic failure text is shown; otherwise the
                    // server's message is shown.
                    if (msg.obj == null) {
                        ToastUtils.showCenterToast(activity, "操作失败", false, ToastStatus.OK);
                    } else {
                        ToastUtils.showCenterToast(activity, (String) msg.obj, false, ToastStatus.OK);
                    }
                }
            }
        }
    }
}
