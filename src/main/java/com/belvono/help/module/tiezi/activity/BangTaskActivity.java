/*
 * Shows the progress form for one reward task and sends the user's chosen outcome to the server.
 * onCreate reads the task id, task type and message details from the intent extras, binds the
 * views and click listeners, then showUpdateDialog loads the reward info and apply list. That load
 * sets the shared fields applyState, partIndex and partsVisible, and those fields decide whether
 * the three option rows are shown locked or can be picked. Picking a row sets applyState; the
 * confirm button then opens the appeal screen or runs one of three submit tasks. After a
 * successful submit, a message record is updated in the background and a type-15 Msg is posted to
 * the app's MessageCenter.
 */
package com.belvono.help.module.tiezi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ApplyStatus;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务单进度
 */
public class BangTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only showStatus makes rootView visible, so it stays at its layout visibility until a load
     * succeeds and passes the delete and lock checks.
     */
    private View rootView;
    private WaitingView loadingView;

    /**
     * These three act as a single-choice group: selectPart always marks exactly one of them
     * selected for a known row id.
     */
    private ImageView checkbox1;
    private ImageView checkbox2;
    private ImageView checkbox3;
    /**
     * showUpdateDialog disables this button after each successful load; the first tap on an option
     * row enables it again, while the options are still selectable.
     */
    private Button confirmButton;

    private TextView part1Title;
    private TextView part2Title;
    private TextView part3Title;
    private TextView part1Hint;
    private TextView part2Hint;
    private TextView part3Hint;
    /**
     * Hidden by showStatus for every task type except 2, so types 4 and 5 offer only the first two
     * rows.
     */
    private View part3Layout;

    // feed单信息
    private String bangId = null;
    // 任务类型
    private int taskType = -1;
    // 当前votBang状态
    private int applyState = 3;
    // 任务data
    private ApplyStatus applyStatus;
    /**
     * Replaced wholesale by the Gson result when applyInfoDTOList is present; otherwise it keeps
     * its earlier contents.
     */
    private ArrayList<BangApply> applyList = new ArrayList<BangApply>();
    /**
     * First entry in applyList whose apply status is 1 or higher; the submit tasks read its update
     * user when sending the notification.
     */
    private BangApply selectedApply;
    // 是否显示选项
    private boolean partsVisible = false;

    // 是否选择 "申诉"
    private boolean appealSelected = false;
    // feed单信息
    protected BangInfo bangInfo = null;

    // 传递过来的任务类型
    protected int partIndex = 0;
    /**
     * Set to 1, 2 or 3 only by the taskType 2 branch of onClick; initHandler writes it into the
     * message record as the operating state.
     */
    protected int selectedPart = 0;
    /**
     * The message record is updated, and the notification sent, only when both messageId and
     * objectName are non-null.
     */
    protected String messageId = null;
    protected String objectName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readExtras must run before the load, because showUpdateDialog sends bangId. bindViews
        // must run before onStart3, which uses confirmButton and loadingView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_task);

        readExtras();
        bindViews();

        onStart3();

        showUpdateDialog();
    }

    /**
     * Copies the five extras into fields. It closes the screen when the task id is absent or the
     * task type is negative.
     */
    private void readExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            bangId = b.getString("com.way.jihuiduo.EXTRA_INFO1");
            taskType = b.getInt("com.way.jihuiduo.EXTRA_INFO2");
            messageId = b.getString("com.way.jihuiduo.EXTRA_INFO3");
            partIndex = b.getInt("com.way.jihuiduo.EXTRA_INFO4");
            objectName = b.getString("com.way.jihuiduo.EXTRA_INFO5");
            // getInt returns 0 for a missing key, so taskType is negative only when a negative
            // value was passed. When the bundle itself is null this check is skipped and bangId
            // stays null.
            if (bangId == null || taskType < 0) {
                finish();
            }
        }
        setHeaderTitle("任务详情");
    }

    /**
     * Relabels the rows for the task type, marks the row given by partIndex when the options are
     * locked, and then reveals the form.
     */
    private void showStatus() {
        // Type 2 keeps the three row texts from the layout. Types 4 and 5 relabel row 1, turn row
        // 2 into the appeal option and hide row 3.
        if (taskType != 2) {
            if (taskType == 4) {
                part1Title.setText("同意完成");
                part1Hint.setText("放榜人愿支付赏金的80%，并结束这次任务.");
            }
            if (taskType == 5) {
                part1Title.setText("继续完成");
                part1Hint.setText("任务完成还没达到放榜人要求，请你继续完成任务.");
            }
            // 拒绝选项
            part2Title.setText("申诉");
            part2Hint.setText("如果你对对方的结果不满意，可以提出申诉.");
            part3Layout.setVisibility(View.GONE);
        }
        // When the options are locked, partIndex picks the row to mark: 1, 2 and 3 map to the
        // three rows, and any other value leaves all unmarked.
        if (partsVisible) {
            switch (partIndex) {
            case 1:
                selectPart(R.id.task_part1);
                break;
            case 2:
                selectPart(R.id.task_part2);
                break;
            case 3:
                selectPart(R.id.task_part3);
                break;
            default:
                break;
            }
        }
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the view references used by every other method; it must run before any of them touch
     * a view.
     */
    private void bindViews() {
        rootView = findViewById(R.id.id_task_root);
        loadingView = (WaitingView) findViewById(R.id.loading_view);

        checkbox1 = (ImageView) findViewById(R.id.checkbox1);
        checkbox2 = (ImageView) findViewById(R.id.checkbox2);
        checkbox3 = (ImageView) findViewById(R.id.checkbox3);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        part1Title = (TextView) findViewById(R.id.part1_title);
        part2Title = (TextView) findViewById(R.id.part2_title);
        part3Title = (TextView) findViewById(R.id.part3_title);
        part1Hint = (TextView) findViewById(R.id.part1_hint);
        part2Hint = (TextView) findViewById(R.id.part2_hint);
        part3Hint = (TextView) findViewById(R.id.part3_hint);
        part3Layout = findViewById(R.id.part3_layout);
    }

    /**
     * Registers this activity for the three option rows and the confirm button.
     */
    protected void onStart3() {
        findViewById(R.id.task_part1).setOnClickListener(this);
        findViewById(R.id.task_part2).setOnClickListener(this);
        findViewById(R.id.task_part3).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The error state set in showUpdateDialog offers a retry, which reruns the whole load.
        loadingView.setOnRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                showUpdateDialog();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A locked form ignores every tap, including confirm. This is also why the enable call at
        // the end of this method is never reached while locked.
        if (partsVisible) {
            return;
        }
        // 补领
        if (taskType == 2) {
            // For task type 2, rows 1, 2 and 3 set applyState to 3, 4 and 5 and selectedPart to 1,
            // 2 and 3. For example, tapping row 2 and then confirm sends state 4 through
            // initHandler and stores operating state 2.
            switch (v.getId()) {
            case R.id.task_part1:
                applyState = 3;
                selectedPart = 1;
                selectPart(v.getId());
                break;

            case R.id.task_part2:
                applyState = 4;
                selectedPart = 2;
                selectPart(v.getId());
                break;
            case R.id.task_part3:
                applyState = 5;
                selectedPart = 3;
                selectPart(v.getId());
                break;
            case R.id.btn_confirm:
                // initHandler also checks the value and sends only when applyState is between 3
                // and 5.
                if (applyState > 0) {
                    initHandler();
                }
                break;
            default:
                break;
            }
        } else if (taskType == 4) {
            // For task type 4, row 1 sets applyState to 6 and clears the appeal flag, and confirm
            // then calls submitTaskPartAndClose(6).
            switch (v.getId()) {
            case R.id.task_part1:
                applyState = 6;
                appealSelected = false;
                selectPart(v.getId());
                break;

            // Choosing appeal leaves applyState as it was, because the appeal path does not submit
            // a state.
            case R.id.task_part2:
                appealSelected = true;
                selectPart(v.getId());
                break;

            case R.id.btn_confirm:
                // The appeal path hands bangInfo to BangAppealActivity and closes this screen. The
                // message record is then marked with operating state 2 on a background task, which
                // does not depend on this activity staying open.
                if (appealSelected) {
                    Intent intent = new Intent(context, BangAppealActivity.class);
                    intent.putExtra("com.way.jihuiduo.EXTRA_INFO1",
                            bangInfo);
                    startActivity(intent);
                    finish();
                    if (objectName != null && messageId != null) {
                        new BackgroundTask() {
                            @Override
                            public void runResult() {
                                // 更新消息状态
                                MessageDB mMessageDB = new MessageDB(objectName);
                                mMessageDB.updateOperatingState(messageId, 2);
                            }
                        }.startTask();
                    }
                } else {
                    // applyState here is 6 if row 1 was tapped; otherwise it is the value from the
                    // last load.
                    if (applyState > 0) {
                        submitTaskPartAndClose(applyState);
                    }
                }
                break;
            default:
                break;
            }

        } else if (taskType == 5) {
            // Same as type 4, except that row 1 sets state 7 and confirm uses submitTaskPart,
            // which closes the screen before posting its notifications.
            switch (v.getId()) {
            case R.id.task_part1:
                applyState = 7;
                appealSelected = false;
                selectPart(v.getId());
                break;

            case R.id.task_part2:
                appealSelected = true;
                selectPart(v.getId());
                break;

            case R.id.btn_confirm:
                if (appealSelected) {
                    Intent intent = new Intent(context, BangAppealActivity.class);
                    intent.putExtra("com.way.jihuiduo.EXTRA_INFO1",
                            bangInfo);
                    startActivity(intent);
                    finish();
                    if (objectName != null && messageId != null) {
                        new BackgroundTask() {
                            @Override
                            public void runResult() {
                                // 更新消息状态
                                MessageDB mMessageDB = new MessageDB(objectName);
                                mMessageDB.updateOperatingState(messageId, 2);
                            }
                        }.startTask();
                    }
                } else {
                    if (applyState > 0) {
                        submitTaskPart(applyState);
                    }
                }
                break;
            default:
                break;
            }
        }

        // Any tap on an unlocked form enables confirm, so the button becomes usable only after a
        // row has been picked.
        confirmButton.setEnabled(true);
    }

    /**
     * Selects the checkbox for the given row id and clears the other two; an unknown id changes
     * nothing.
     */
    public void selectPart(int partId) {
        switch (partId) {
        case R.id.task_part1:
            checkbox1.setSelected(true);
            checkbox2.setSelected(false);
            checkbox3.setSelected(false);
            break;
        case R.id.task_part2:
            checkbox1.setSelected(false);
            checkbox2.setSelected(true);
            checkbox3.setSelected(false);
            break;
        case R.id.task_part3:
            checkbox1.setSelected(false);
            checkbox2.setSelected(false);
            checkbox3.setSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the reward info and apply list for bangId off the main thread. It then derives
     * applyState, partIndex and partsVisible and calls showStatus. Errors, a deleted reward and a
     * locked reward end in the loading view's error state instead.
     */
    protected void showUpdateDialog() {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showLoading();
            }

            @Override
            protected Object doInBackground(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                if (api != null) {
                    return api
                            .queryRewardInfo("reward.queryRewardInfoAndApplyList",
                                    bangId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The loading indicator is hidden first on every path; each later branch then
                // either shows the error state or calls showStatus.
                loadingView.hideLoading();
                if (result == null) {
                    // A null result means ServerApi was unavailable or the query returned nothing;
                    // the retry listener from onStart3 can rerun the load.
                    loadingView.showError("");
                } else {
                    try {
                        // The same response text is parsed twice: Gson reads the success flag, and
                        // JSONObject is used to dig into the nested data object.
                        String data = (String) result;
                        JSONObject obj = new JSONObject(data);
                        Gson g = new Gson();
                        Result_Http_Entity mResultHttpEntity = g.fromJson(data,
                                Result_Http_Entity.class);

                        if (mResultHttpEntity.isSuccess()) {
                            JSONObject dataObject = null;
                            if (!obj.isNull("data")) {
                                dataObject = obj
                                        .getJSONObject("data");
                            }
                            if (dataObject != null) {
                                // optString gives an empty string for a missing key. Gson turns an
                                // empty string into null, so bangInfo keeps its earlier value in
                                // that case.
                                String rewardInfoDTO = dataObject
                                        .optString("rewardInfoDTO");
                                if (rewardInfoDTO != null) {
                                    BangInfo mBangInfo = g.fromJson(
                                            rewardInfoDTO, BangInfo.class);
                                    if (mBangInfo != null) {
                                        bangInfo = mBangInfo;
                                        LogUtils.logVerbose("mFeedInfo:"
                                                + bangInfo.toString());

                                    }
                                }
                                // applyStatusDTO and applyInfoDTOList are each stored only when
                                // present and not JSON null.
                                if (!dataObject.isNull("applyStatusDTO")) {
                                    applyStatus = g.fromJson(
                                            dataObject
                                                    .optString("applyStatusDTO"),
                                            ApplyStatus.class);
                                    LogUtils.logVerbose("mApplyStatus:"
                                            + applyStatus.toString());
                                }

                                if (!dataObject.isNull("applyInfoDTOList")) {
                                    applyList = g.fromJson(
                                            dataObject
                                                    .optString("applyInfoDTOList"),
                                            new TypeToken<List<BangApply>>() {
                                            }.getType());
                                    LogUtils.logVerbose("mBangApplyAll:"
                                            + applyList.toString());
                                }
                                // 确认选中放榜人
                                if (applyList != null && applyList.size() > 0) {
                                    for (BangApply tApply : applyList) {
                                        if (tApply != null
                                                && tApply.getApply_status() >= 1) {
                                            selectedApply = tApply;
                                            break;
                                        }
                                    }
                                }
                            }

                            // 判断状态
                            if (bangInfo.getIs_delete() == 1) { // 判断是否删除
                                // Not cancelable, so the only way out is the button, which closes
                                // the screen. The loading view is switched to its error state
                                // behind the dialog.
                                showOneButtonDialog(null, "该悬赏已经不存在，请退出！",
                                        "确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                ((Activity) context).finish();
                                            }
                                        }).setCancelable(false);
                                loadingView.showError("");
                            } else {
                                // A filter status of 2 is handled like a deleted reward: a
                                // blocking dialog, then the screen closes.
                                if (bangInfo.getFilter_status() == 2) {
                                    showOneButtonDialog(null,
                                            "该悬赏已经被锁定，请退出 ！", "确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    ((Activity) context)
                                                            .finish();
                                                }
                                            }).setCancelable(false);
                                    loadingView.showError("");
                                } else {
                                    // A selected apply overrides the server's applyStatusDTO
                                    // fields with its own bang id, status and creator. When no
                                    // applyStatusDTO was returned, a fresh ApplyStatus is created
                                    // for this.
                                    if (selectedApply != null) {
                                        if (applyStatus == null) {
                                            applyStatus = new ApplyStatus();
                                        }
                                        applyStatus.setBang_id(selectedApply
                                                .getBang_id());
                                        applyStatus
                                                .setApply_status(selectedApply
                                                        .getApply_status());
                                        applyStatus.setUser_id(selectedApply
                                                .getCreate_user());
                                    }

                                    // applyStatus must be set at this point, either from
                                    // applyStatusDTO or through the selectedApply block above.
                                    applyState = applyStatus.getApply_status();

                                    switch (taskType) {
                                    case 2:// 补领
                                        // Only the case where the current user is the selected
                                        // apply's applicant takes this branch; every other case
                                        // falls through to the applyState/taskType comparison
                                        // below.
                                        if (selectedApply != null && selectedApply.getApply_user()
                                                .getId().equals(LoginManager
                                                .getInstance().getCurrentUser()
                                                .getId())) {
                                            partIndex = 1;
                                            // Maps the server state to a row: 3 to row 1; 4 or 6
                                            // to row 2; 5, 7 or 10 to row 3. Any other state keeps
                                            // row 1, set just above.
                                            switch (applyState) {
                                            case 3:
                                                partIndex = 1;
                                                break;
                                            case 4:
                                            case 6:
                                                partIndex = 2;
                                                break;
                                            case 5:
                                            case 7:
                                            case 10:
                                                partIndex = 3;
                                                break;
                                            default:
                                                break;
                                            }
                                            // The form is shown locked and the method returns
                                            // early, skipping the comparison below.
                                            partsVisible = true;
                                            confirmButton.setEnabled(false);
                                            showStatus();
                                            return;
                                        } else {
                                            break;
                                        }
                                    case 4:// 此任务结束
                                        break;
                                    case 5:// 完成但是没达到要求
                                        break;
                                    default:
                                        break;
                                    }

                                    // When the server state differs from the task type, the form
                                    // is shown locked with partIndex from the extras. For example,
                                    // taskType 4 with server state 6 is locked, while server state
                                    // 4 leaves the rows selectable.
                                    if (applyState != taskType) {
                                        partsVisible = true;
                                        confirmButton.setEnabled(false);
                                        showStatus();
                                    } else {
                                        partsVisible = false;
                                        confirmButton.setEnabled(false);
                                        showStatus();
                                    }
                                }
                            }
                        } else {
                            loadingView.showError("");
                        }

                    } catch (Exception e) {
                        // Parse or state errors are only printed; the loading indicator is already
                        // hidden and no error view is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen state for task type 5 with the flag false. On success it closes the screen
     * first, then sends the notification, updates the message record with operating state 1 and
     * posts the refresh Msg.
     */
    protected void submitTaskPart(final int part) {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showWithHint(R.string.Submitting);
            }

            @Override
            protected Object doInBackground(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                if (api != null) {
                    // The state is taken from the final parameter captured when the task was
                    // created.
                    return api.sendBangOperate(part, bangId, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    try {
                        String data = (String) result;
                        JSONObject obj = new JSONObject(data);
                        Gson g = new Gson();
                        Result_Http_Entity mResultHttpEntity = g.fromJson(data,
                                Result_Http_Entity.class);

                        // A response that does not report success leaves the screen open with no
                        // message; only the submit dialog is dismissed.
                        if (mResultHttpEntity.isSuccess()) {
                            showOkToast("成功");
                            finish();
                            if (objectName != null && messageId != null) {
                                new BackgroundTask() {
                                    @Override
                                    public void runResult() {
                                        // 发送消息
                                        MessageSender mSender = MessageSender
                                                .getInstance();
                                        // Notifies the selected apply's update user with the
                                        // reward info and the submitted state; this runs only when
                                        // messageId and objectName are both set.
                                        mSender.sendBangNotification(0L,
                                                String.valueOf(selectedApply
                                                        .getUpdate_user()),
                                                bangInfo, part);
                                        // 更新消息状态
                                        MessageDB mMessageDB = new MessageDB(
                                                objectName);
                                        mMessageDB.updateOperatingState(
                                                messageId, 1);
                                    }
                                }.startTask();
                            }
                            // Posts a Msg of type 15 through the app-wide MessageCenter on every
                            // successful submit, whether or not a message record was updated.
                            MessageCenter mCenter = JHDApp.getInstance()
                                    .getMessageManager();
                            Msg msg = mCenter.createMsg();
                            msg.type = 15;
                            Message m = new Message();
                            m.obj = msg;
                            mCenter.handleMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.showError("");

                    }
                }
                // The submit dialog is dismissed on every path: null result, failure, exception or
                // success.
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    /**
     * Used for task type 4. It sends the same request as submitTaskPart, but it logs the message
     * identifiers and closes the screen only after the background update and the refresh Msg have
     * been started.
     */
    protected void submitTaskPartAndClose(final int part) {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showWithHint(R.string.Submitting);
            }

            @Override
            protected Object doInBackground(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                if (api != null) {
                    return api.sendBangOperate(part, bangId, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    try {
                        String data = (String) result;
                        JSONObject obj = new JSONObject(data);
                        Gson g = new Gson();
                        Result_Http_Entity mResultHttpEntity = g.fromJson(data,
                                Result_Http_Entity.class);

                        if (mResultHttpEntity.isSuccess()) {
                            showOkToast("成功");
                            // Logs both identifiers, which show whether the message update below
                            // will run.
                            LogUtils.logInfo("mObjectName==" + objectName
                                    + "  mMessageId==" + messageId);
                            if (objectName != null && messageId != null) {
                                new BackgroundTask() {
                                    @Override
                                    public void runResult() {
                                        // 发送消息
                                        MessageSender mSender = MessageSender
                                                .getInstance();
                                        mSender.sendBangNotification(0L,
                                                String.valueOf(selectedApply
                                                        .getUpdate_user()),
                                                bangInfo, part);
                                        // 更新消息状态
                                        MessageDB mMessageDB = new MessageDB(
                                                objectName);
                                        mMessageDB.updateOperatingState(
                                                messageId, 1);
                                    }
                                }.startTask();
                            }
                            MessageCenter mCenter1 = JHDApp.getInstance()
                                    .getMessageManager();
                            Msg msg1 = mCenter1.createMsg();
                            msg1.type = 15;
                            Message m1 = new Message();
                            m1.obj = msg1;
                            mCenter1.handleMessage(m1);
                            // Closing happens last here, after both follow-up steps have been
                            // queued.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.showError("");
                    }
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    /**
     * Used for task type 2. It sends applyState with the flag true, and on success it stores
     * selectedPart, not a fixed value, as the message's operating state.
     */
    protected void initHandler() {

        // Values outside 3 to 5 send nothing and show no feedback.
        if (applyState >= 3 && applyState <= 5) {
            executeTask(new AsyncTask<Void, Void, Object>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.showWithHint(R.string.Submitting);
                }

                @Override
                protected Object doInBackground(Void... params) {
                    ServerApi api = ServerApi.getInstance(context);
                    if (api != null) {
                        // applyState is read from the field when the background work runs, not
                        // captured when the task was created.
                        return api.sendBangOperate(applyState, bangId, true);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (result != null) {
                        try {
                            String data = (String) result;
                            JSONObject obj = new JSONObject(data);
                            Gson g = new Gson();
                            Result_Http_Entity mResultHttpEntity = g.fromJson(
                                    data, Result_Http_Entity.class);

                            if (mResultHttpEntity.isSuccess()) {
                                showOkToast("成功");
                                if (objectName != null && messageId != null) {
                                    new BackgroundTask() {
                                        @Override
                                        public void runResult() {
                                            // 发送消息
                                            MessageSender mSender = MessageSender
                                                    .getInstance();
                                            mSender.sendBangNotification(0L,
                                                    String.valueOf(selectedApply
                                                            .getUpdate_user()),
                                                    bangInfo, applyState);
                                            // 更新消息状态
                                            MessageDB mMessageDB = new MessageDB(
                                                    objectName);
                                            // Operating state 1, 2 or 3, matching the row tapped
                                            // in onClick.
                                            mMessageDB.updateOperatingState(
                                                    messageId, selectedPart);
                                        }
                                    }.startTask();
                                }
                                MessageCenter mCenter1 = JHDApp.getInstance()
                                        .getMessageManager();
                                Msg msg1 = mCenter1.createMsg();
                                msg1.type = 15;
                                Message m1 = new Message();
                                m1.obj = msg1;
                                mCenter1.handleMessage(m1);
                                // The screen closes only on success; on failure the dialog is
                                // dismissed below and the form stays open.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.showError("");

                        }
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
            });
        }
    }
}
