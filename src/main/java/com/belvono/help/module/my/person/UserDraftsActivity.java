/*
 * Lists the logged-in user's saved article drafts. A background task loads them from the drafts
 * folder and hands the list to a main-thread Handler, which replaces the shown items and switches
 * between the empty and hidden states. The list reloads on every onResume and whenever
 * MessageCenter delivers message type 23. Tapping a draft opens ArticleCreateActivity to edit it.
 * A long press asks for confirmation, then deletes the draft through ArticleManager and removes
 * the row. onCreate registers with MessageCenter, and onDestroy unregisters and stops the latest
 * load.
 */
package com.belvono.help.module.my.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.dialog.DeleteDialog;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.activity.ArticleCreateActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.adapter.DraftsAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.ArticleManager;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDraftsActivity extends BaseActivity implements MessageListener {
    private List<ArticleInfo> drafts;
    private PullToRefreshListView draftList;
    private ListView listView;
    private DraftsAdapter draftAdapter;
    /**
     * Created on the main thread, so handleMessage runs there. What 1 carries the loaded List as
     * obj. The whole list is swapped in one step, then the waiting view shows empty for zero items
     * and hides otherwise.
     */
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1)
            {
                drafts.clear();
                drafts.addAll((List<ArticleInfo>) msg.obj);
                draftAdapter.notifyDataSetChanged();
                if(draftAdapter.getCount() == 0            )
                {
                    loadingView.showEmpty();
                }
                else
                {
                    loadingView.hide();
                }
            }
        }
    };
    private WaitingView loadingView;
    /**
     * Keeps only the latest load, so onDestroy stops just that one.
     */
    private BackgroundTask loadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_list_refresh);
        draftList = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
        // Pull-to-refresh is switched off; reloads come from onResume, retry taps and messages.
        draftList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = draftList.getRefreshableView();
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        loadingView.hide();
        // The waiting view doubles as the list's empty view for the loading, empty and retry
        // states.
        draftList.setEmptyView(loadingView);

        setHeaderTitle("草稿箱");

        drafts = new ArrayList<ArticleInfo>();
        draftAdapter = new DraftsAdapter(this,drafts);
        draftList.setAdapter(draftAdapter);
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);
        loadingView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDrafts();
            }
        });

        draftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleInfo info = drafts.get(position);
                Intent intent = new Intent(context, ArticleCreateActivity.class);
                // Passes the draft whole, with the drafts flag and its articleId; onResume reloads
                // the list when this screen comes back.
                intent.putExtra("com.way.jihuiduo.EXTRA_INFO1",info);
                intent.putExtra("drafts",true);
                intent.putExtra("articleId",info.getArticleId());
                startActivityForResult(intent, 5408);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DeleteDialog.showDeleteDialog(UserDraftsActivity.this,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at long-press time. The draft is
                        // deleted from storage first, then removed from the in-memory list, so the
                        // two stay in step.
                        ArticleInfo info = drafts.get(position);
                        ArticleManager.getInstance().deleteDraft(info.getArticleId());
                        drafts.remove(position);
                        draftAdapter.notifyDataSetChanged();
                    }
                });
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        MessageCenter.getInstance().register(this);
    }

    private void loadDrafts()
    {
        // The background task builds a new list that replaces the shown one on the main thread. Each
        // file name in the drafts folder is taken as an articleId, and entries that do not load as
        // ArticleInfo are skipped. The result is sorted by ArticleInfo's natural order. When the
        // folder is missing, an empty list is sent and the empty state is shown.
        loadingView.showLoading();
        loadTask = new BackgroundTask() {
            @Override
            public void runResult() {
                final List<ArticleInfo> loaded = new ArrayList<ArticleInfo>();
                String root = StorageUtils.getDraftsPath(LoginManager.getInstance().getCurrentUser().getId());
                File file = new File(root);
                if(file.exists()&&file.isDirectory()){
                    File[] files = file.listFiles();
                    for(int i =0;i<files.length;i++){
                        String articleId = files[i].getName();
                        Object infoObj = ArticleManager.getInstance().loadDraft(articleId);
                        if(infoObj instanceof ArticleInfo){
                            ArticleInfo info = (ArticleInfo) infoObj;
                            loaded.add(info);
                        }
                    }
                    Collections.sort(loaded);
                }
                // Also sent when the folder is missing, so the loading state ends with the empty
                // view.
                refreshHandler.sendMessage(refreshHandler.obtainMessage(1, loaded));
            }
        };
        loadTask.startTask();

    }

    @Override
    public void onMessageReceived2(Msg msg) {
        super.onMessageReceived2(msg);
        switch (msg.type)
        {
            case 23:
                // CommonService sends this from its upload thread; the list is rebuilt on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDrafts();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only a load that was started; unregistering matches the register call in onCreate.
        if(loadTask != null)
        {
            loadTask.stopTask();
        }
        MessageCenter.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, including right after onCreate, so
        // changes made in the editor show up.
        loadDrafts();
    }
}
