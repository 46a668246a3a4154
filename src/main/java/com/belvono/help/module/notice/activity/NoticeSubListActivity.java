/*
 * Shows a paged list of official messages read from the local notify-message database: notices
 * (type 3) by default, or activities (type 4) when the "from" extra is true. onCreate reads the
 * extra, builds the list over the shared messages list, wires retry and clear actions, then starts
 * the first load. Each load queries one page of 20 on a background task and appends the rows on
 * the UI thread. The loading flag stops pull-up loads from overlapping, and the page number
 * advances only after a full page. Clearing empties the adapter at once, then deletes the stored
 * messages of the current type and marks that type read in the background.
 */
package com.belvono.help.module.notice.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.dialog.DeleteDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.notice.adapter.NoticeListAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeSubListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener{

	private PullToRefreshListView refreshListView;
	private ListView listView;
	protected LayoutInflater inflater;
	/**
	 * Page index passed to the query, starting at 1; it moves on only when a load returns a full
	 * page.
	 */
	private int page = 1;
	private WaitingView waitingView;
	protected NoticeListAdapter messageAdapter;

	private List<NotifyMessage> messages = new ArrayList<NotifyMessage>();

	/**
	 * Set when a pull-up load starts and cleared in onPostExecute, so only one query runs per
	 * pull.
	 */
	private boolean loading = false;
	private AlertDialog optionDialog;

	private boolean fromActivityEntry = false;

	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.activity_list_refresh); 
		// Must come first: the title and the queried and deleted messageType both depend on
		// fromActivityEntry, and setupActions needs the waitingView found in showUpdateDialog.
		readIntentExtras();
		showUpdateDialog();
		setupActions();

		refresh();
	}

	private void readIntentExtras(){
		fromActivityEntry = getIntent().getBooleanExtra("from", false);
		
		// 3: 官方通知, 4: 官方活动
		messageType = 3;
		if(fromActivityEntry){
			messageType = 4;
		}
	}
	
	/**
	 * Filled by readIntentExtras before any load; it picks both which rows are queried and which
	 * rows the clear button deletes.
	 */
	private int messageType;
	protected void onInitViews(){
	}
	
	protected void showUpdateDialog() {
		if(fromActivityEntry){
			setHeaderTitle("官方活动");
		} else {
			setHeaderTitle("官方通知");
			
		}
		inflater = LayoutInflater.from(context);
		
		onInitViews();
		
		waitingView = (WaitingView) findViewById(R.id.loading_view);
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.common_pullrefrsh_listview);

		// Only pulling past the end loads more, and the pull-down callback does nothing.
		refreshListView.setMode(Mode.PULL_FROM_END);
		listView = refreshListView.getRefreshableView();
		refreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!loading) {
							loading = true;
							initHandler(); 
						} else {
							refreshListView.onRefreshComplete();
						}
					}

				});
		// The adapter is given the same messages list that onPostExecute appends to, which is why
		// notifyDataSetChanged follows each append.
		messageAdapter = new NoticeListAdapter(NoticeSubListActivity.this, messages);
		listView.setAdapter(messageAdapter);
		listView.setDivider(null);
		listView.setOnItemLongClickListener(NoticeSubListActivity.this);
		listView.setOnItemClickListener(NoticeSubListActivity.this);
		
		refreshListView.setVerticalScrollBarEnabled(true);
	}

	protected void initHandler() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return queryMessages(params);
			}

			protected List<NotifyMessage> queryMessages(Void... parma){
				List<NotifyMessage> list = NotifyMessageDB.getInstance()
						.queryOfficialMessageList(messageType, page,
								20);
				return list;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object obj) {
				waitingView.hide();
				
				loading = false;
				List<NotifyMessage> list = (List<NotifyMessage>) obj;
				refreshListView.onRefreshComplete();
				// An empty or null result leaves the list, page and pull mode unchanged. With 45
				// stored rows: page 1 gives 20 (page becomes 2), page 2 gives 20 (page becomes 3),
				// page 3 gives 5 and pulling is disabled.
				if (list != null && list.size() > 0) {
					messages.addAll(list);
					messageAdapter.notifyDataSetChanged();
					
					if(list.size() < 20){
						refreshListView.setMode(Mode.DISABLED);
					}else{
						page++;
					}
				}

				// Runs after every load, so the empty state also appears when the first page comes
				// back empty.
				if(messages == null || messages.size() == 0){
					waitingView.showEmpty();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		});
	}
	
	/**
	 * Shows the loading state and loads the current page; it does not reset page or the list.
	 */
	protected void refresh(){
		waitingView.showLoading();
		initHandler(); 		
	}

	protected void setupActions() {
		waitingView.setOnRetryClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					waitingView.showLoading();
					refresh();
			}
		});
		
		// 设置清除按钮
		setHeaderRightImage(R.drawable.notice_delete, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空adapter
				messageAdapter.clear();
				waitingView.showEmpty();
				executeTask(new AsyncTask<Void, Void, Object>() {
					
					@Override
					protected Object doInBackground(Void... params) {
						return deleteMessages(params);
					}

					protected Object deleteMessages(Void... parma){
						NotifyMessageDB.getInstance().deleteAllOfficalMessage(messageType);
						// Type 4 clears the activity unread state; any other type clears the
						// notice unread state.
						if(messageType == 4){
							NotifyMessageDB.getInstance().setOfficialActiveAllRead();
						}else{
							NotifyMessageDB.getInstance().setOfficialNotifyAllRead();
						}
						return null;
					}
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// 发消息更新未读
						JHDApp.getInstance().sendMessage(22);
					}
				});
			}
		});

	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		messageAdapter.openItem(position);
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Position is final so the dialog's click handler can remove that row later.
		LogUtils.logDebug("abc position:" + position);
		optionDialog = DeleteDialog.showDeleteDialog(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageAdapter.removeItem(position);
						// optionDialog is held in a field so this handler can dismiss the dialog
						// it belongs to.
						optionDialog.dismiss();
					}
				});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
}
