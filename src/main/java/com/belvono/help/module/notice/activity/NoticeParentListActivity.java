/*
 * Shows the notification home screen: two header sections hold the latest official notice and
 * latest official activity, each with an unread dot, above a paged list of notify messages read
 * from NotifyMessageDB. Database reads run in background tasks and report back through handler10,
 * which binds the header, adds a page or stops further paging. Opening a header section marks it
 * read and sends message type 22, the same type that makes this screen reload from page one. Taps
 * and long presses on rows open or delete items through NoticeMessageAdapter, which takes
 * one-based positions.
 */
package com.belvono.help.module.notice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.dialog.DeleteDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageListener;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.notice.adapter.NoticeMessageAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeParentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,MessageListener
{
	protected LayoutInflater		inflater;

	private PullToRefreshListView	refreshListView;
	private ListView				listView;
	private View					headView;
	private WaitingView				loadingView;

	/**
	 * Set when a pull-up starts a load and cleared by loadNextPage once its query returns, so a
	 * second pull during a load only ends the refresh animation.
	 */
	private boolean					loading			= false;
	/**
	 * Next page to query, one-based; loadFirstPage resets it to 1 and loadNextPage advances it
	 * only after a full page of 20.
	 */
	private int						page			= 1;

	/**
	 * Written by loadLastMessages on a background thread and bound into the header when handler10
	 * gets message 1; null means no such message exists.
	 */
	private NotifyMessage			lastNotice		= null;
	private NotifyMessage			lastActivity	= null;
	
	/**
	 * Same list object the adapter reads and deletes from; this screen changes it only inside
	 * handler10, on the main thread, before notifyDataSetChanged.
	 */
	private List<NotifyMessage>		messages		= new ArrayList<NotifyMessage>();
	private NoticeMessageAdapter	adapter			= null;

	private SectionHolder			noticeHolder	= new SectionHolder();
	private SectionHolder			activityHolder	= new SectionHolder();
	private AlertDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);
		// onStart3 must run first: it finds the list, header and loading views that the load
		// results are applied to.
		onStart3();
		showUpdateDialog();
		
		loadingView.showLoading();
		loadFirstPage();
		
		MessageCenter.getInstance().addListener(this);
	}
	
	@Override
	public void onMessageReceived2(Msg msg) {
		super.onMessageReceived2(msg);
		switch (msg.type) {
		// Type 22 is also what onGoSubNotice sends after marking a section read, so the header
		// dots and the list are reloaded from page one.
		case 22:
			loadFirstPage();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Click handler for the two header sections; "from" is false for notices and true for
	 * activities. When a latest message exists it is shown as read at once, every matching row is
	 * marked read in the database, and type 22 is sent after that write. The sub list opens either
	 * way, even for an empty section.
	 */
	public void onGoSubNotice(View root)
	{
		Intent intent = new Intent(NoticeParentListActivity.this, NoticeSubListActivity.class);
		switch (root.getId())
		{
		case R.id.feed_root_notice1:{
			intent.putExtra("from", false);
			if (lastNotice != null) {
				// Marked read in memory before rebinding; the dot itself is decided by the
				// database query inside bindSection.
				lastNotice.isRead = 1;
				bindSection(noticeHolder, lastNotice, false);
				executeTask(new AsyncTask<Void, Void, Object>(){

					@Override
					protected Object doInBackground(Void... arg0) {
						NotifyMessageDB.getInstance().setOfficialNotifyAllRead();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						JHDApp.getInstance().sendMessage(22);
					}
				});
			}
			break;
		}
		case R.id.feed_root_notice2: {
			intent.putExtra("from", true);
			if (lastActivity != null) {
				lastActivity.isRead = 1;
				bindSection(activityHolder, lastActivity, true);
				executeTask(new AsyncTask<Void, Void, Object>(){

					@Override
					protected Object doInBackground(Void... arg0) {
						NotifyMessageDB.getInstance().setOfficialActiveAllRead();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						JHDApp.getInstance().sendMessage(22);
					}
				});
			}
			break;
		}
		default:
			break;
		}
		startActivity(intent);
	}

	protected void onStart3()
	{
		setHeaderTitle("通知");
		// inflater must be set before initHandler, which uses it to inflate headView; the section
		// holders below then take their views from that header.
		inflater = LayoutInflater.from(context);
		loadingView = (WaitingView) findViewById(R.id.loading_view);
		initHandler();
		noticeHolder.titleView = (TextView) headView.findViewById(R.id.notice_title);
		noticeHolder.contentView = (TextView) headView.findViewById(R.id.notice_content);
		noticeHolder.dotView = (ImageView) headView.findViewById(R.id.notice_dot);

		activityHolder.titleView = (TextView) headView.findViewById(R.id.activity_title);
		activityHolder.contentView = (TextView) headView.findViewById(R.id.activity_content);
		activityHolder.dotView = (ImageView) headView.findViewById(R.id.activity_dot);
	}

	/**
	 * Runs on the main thread and applies results posted by background loads: 1 binds both header
	 * sections, 2 shows a page of messages, 3 turns off pull-up paging.
	 */
	private Handler	handler10	= new Handler()
	                            {
		                            @Override
		                            public void handleMessage(Message msg)
		                            {
			                            super.handleMessage(msg);
			                            switch (msg.what)
			                            {
			                                case 1:
			                                {
				                                refreshListView.onRefreshComplete();
				                                loadingView.setVisibility(View.GONE);
				                                bindSection(noticeHolder, lastNotice, false);
				                                bindSection(activityHolder, lastActivity, true);
				                                break;
			                                }
			                                case 2:
			                                {
				                                // arg1 carries the page number; page 1 replaces the
				                                // list so a reload does not duplicate rows, while
				                                // later pages append.
				                                if (msg.arg1 == 1)
				                                {
					                                messages.clear();
				                                }
				                                messages.addAll((List<NotifyMessage>) msg.obj);
				                                adapter.notifyDataSetChanged();
				                                refreshListView.onRefreshComplete();
				                                refreshListView.setVisibility(View.VISIBLE);
				                                loadingView.setVisibility(View.GONE);
				                                break;
			                                }

			                                case 3:
			                                {
				                                // Sent when a page comes back short or empty, so the
				                                // end of the list stops offering a pull-up.
				                                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				                                break;
			                                }
			                                default:
			                                    break;
			                            }
		                            }
	                            };

	private void initHandler()
	{
		refreshListView = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
		// Only pulling from the end is handled; onPullDownToRefresh is empty, and a full reload
		// comes from loadFirstPage on creation and on message 22.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = refreshListView.getRefreshableView();

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!loading)
				{
					loading = true;
					executeTask(new AsyncTask<Void, Void, Object>()
					{
						@Override
						protected Object doInBackground(Void... params)
						{
							loadNextPage();
							return null;
						}
					});
				}
				else
				{
					refreshListView.onRefreshComplete();
				}
			}
		});
		
		adapter = new NoticeMessageAdapter(this, messages);
		// The header is added before setAdapter so it sits above the rows; it shifts every list
		// position by one, which the item click handlers subtract.
		headView = inflater.inflate(R.layout.include_head_parent_notice, null);
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		refreshListView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	/**
	 * With no message the section shows its empty text and hides the dot. Otherwise it shows the
	 * title, red when activityType is "1" and gray for anything else, and shows the dot unless the
	 * database reports all notices or all activities as read.
	 */
	private void bindSection(final SectionHolder holder, NotifyMessage message, final boolean isActivity)
	{
		if (message == null)
		{
			if (isActivity)
			{
				holder.contentView.setText(R.string.official_activity_empty);
			}
			else
			{
				holder.contentView.setText(R.string.official_info_empty);
			}
			holder.dotView.setVisibility(View.GONE);
		}
		else
		{
			holder.contentView.setText(message.title);
			if (String.valueOf(1).equals(message.activityType)){
				holder.contentView.setTextColor(getResources().getColor(R.color.color_font_red));
			}else{
				holder.contentView.setTextColor(getResources().getColor(R.color.color_font_sub_gray));
			}
			
			executeTask(new AsyncTask<Void, Void, Object>()
			{
				@Override
				protected Object doInBackground(Void... arg0)
				{
					if (isActivity)
						return NotifyMessageDB.getInstance().isOfficialActiveAllRead();
					else
						return NotifyMessageDB.getInstance().isOfficialNotifyAllRead();
				}

				@Override
				protected void onPostExecute(Object result)
				{
					super.onPostExecute(result);
					if ((Boolean) result)
						holder.dotView.setVisibility(View.GONE);
					else
						holder.dotView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * One background task does both steps in order, so message 1 for the header is posted before
	 * the first page's message 2.
	 */
	private void loadFirstPage()
	{
		executeTask(new AsyncTask<Void, Void, Object>()
		{
			@Override
			protected Object doInBackground(Void... arg0)
			{
				loadLastMessages();
				page = 1;
				loadNextPage();
				return null;
			}
		});
	}

	private void loadLastMessages()
	{
		lastNotice = NotifyMessageDB.getInstance().queryLastOfficalInfoMessge();
		lastActivity = NotifyMessageDB.getInstance().queryLastOfficalActiveMessge();
		handler10.sendEmptyMessage(1);
	}

	private void loadNextPage()
	{
		// Example with 45 stored messages: page 1 returns 20, posts arg1 1 and moves to page 2;
		// page 2 returns 20 and moves to page 3; page 3 returns 5, posts them and sends 3, leaving
		// page at 3.
		List<NotifyMessage> messages = NotifyMessageDB.getInstance().queryNotifyMessge(page, 20);
		// Cleared before the results are posted, so another pull-up can start as soon as this
		// query has returned.
		loading = false;
		if (messages != null && messages.size() > 0)
		{
			Message msg = new Message();
			msg.what = 2;
			msg.obj = messages;
			msg.arg1 = page;
			handler10.sendMessage(msg);
			// A page shorter than 20 is the last one, and page is not advanced.
			if (messages.size() < 20)
			{
				handler10.sendEmptyMessage(3);
			}
			else
			{
				page = page + 1;
			}
		}
		else
		{
			handler10.sendEmptyMessage(3);
		}
	}
	
	protected void showUpdateDialog(){}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows open nothing; openTarget takes a position counting one header row.
		int row = position - listView.getHeaderViewsCount();
		// Example with one header: position 0 is the header and is ignored, position 1 gives row
		// 0, and openTarget(1) opens messages[0].
		if (row < 0) {
			return;
		}
		adapter.openTarget(row + 1);
	}
	
	/**
	 * Static launcher that starts this screen from any Activity.
	 */
	public static void start8(Activity context)
	{
		context.startActivity(new Intent(context, NoticeParentListActivity.class));
	}
	
	/**
	 * Views of one header section, found in onStart3 and filled by bindSection.
	 */
	private static class SectionHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView dotView;
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		LogUtils.logDebug("jsy position:"+position);
		// Header rows have nothing to delete; deleteItem takes a position counting one header row.
		final int row = position - listView.getHeaderViewsCount() + 1;
		if (row < 1) {
			return false;
		}
		// Kept in a field so the click listener can dismiss the dialog after deleting.
		dialog =  DeleteDialog.showDeleteDialog(this,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.deleteItem(row);
				dialog.dismiss();
			}
		});
		return true;
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Drops handler messages still queued, so pending load results are not applied to this
    	// finished screen.
    	handler10.removeCallbacksAndMessages(null);
    }
	
}
