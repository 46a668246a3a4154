/*
 * Lets the owner of one bang review its applications: a header shows the bang's details and a list
 * shows each BangApply. onCreate reads the id from the launch extra and builds the header before
 * the list so it can be added as a header view. It then starts showUpdateDialog, which fetches the
 * bang info and its apply list in one request, while a background task deletes stored notify
 * messages for that id and sends app message 21. A successful response stores bangInfo and
 * applies, then either shows a non-cancelable dialog that finishes the screen (is_delete 1 or
 * filter_status 2) or binds the header and replaces the adapter. acceptApply reports agreement to
 * the server, marks the matching apply, broadcasts message type 15 and opens a chat with that
 * applicant.
 */
package com.belvono.help.module.tiezi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.tiezi.adapter.BangApplyAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.TaskExecutor;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请榜功方案
 */
public class BangApplyMeListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set once in initHandler from the launch extra and used by every request and both local
	 * deletions.
	 */
	private String bangId;
	private WaitingView loadingView;// 加载过程进度条
	/**
	 * Null until the first successful response that holds a list, so the first adapter starts with
	 * no data.
	 */
	private List<BangApply> applies;
	protected BangInfo bangInfo = null;

	private PullToRefreshListView pullRefresh;
	private ListView listView;
	private BangApplyAdapter adapter;
	/**
	 * Flips on the first pull refresh; later pulls just complete the refresh.
	 */
	private boolean refreshed = false;

	private View headView;

	/**
	 * 头部信息控件
	 */
	private View contentLayout;// 正文区域显示布局
	private ImageView contentImage;// 图片区域显示
	private ImageView coverImage;// 当有图片时正文区域有个蒙版
	private HandyTextView timeView;// 时间
	private HandyTextView titleView;// 标题
	private HandyTextView moneyView;// 赏金
	private EmoticonsTextView contentText;// 内容
	private HandyTextView leftTimeView;// 榜功剩余时间
	private HandyTextView statusView;// 状态
	/**
	 * Kept in a field so acceptApply's background task reads the id passed to it.
	 */
	private String targetUserId;

	private long lastUpdateTime = 0;// 最后刷新时间
	private int pageSize = 20;// 每页显示数量
	/**
	 * False until the first successful response; after that, a later response shows the list
	 * before the is_delete and filter_status checks run.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);
		initHandler();
		initHead();
		initListView();

		
		// Starts the fetch; the bindBangInfo call right after returns at once because bangInfo is
		// still null here.
		showUpdateDialog();
		bindBangInfo();
		
		// Removes local notify data for this bang off the main thread; bangId is already set by
		// initHandler at this point.
		new BackgroundTask() {
			@Override
			public void runResult() {
				NotifyMessageDB.getInstance().deleteReward(bangId);
				JHDApp.getInstance().sendMessage(21);
			}

		}.startTask();
	}

	/**
	 * Puts the id under the same extra key that initHandler reads.
	 */
	public static void launch(Context context, String rewardId) {
		Intent intent = new Intent(context, BangApplyMeListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.way.jihuiduo.EXTRA_INFO1", rewardId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void initHandler() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bangId = bundle.getString("com.way.jihuiduo.EXTRA_INFO1");
		}
		setHeaderTitle("申请详情");
	}

	protected void initListView() {
		pullRefresh = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
		// Hidden, with pulling disabled, until a response has been bound; the WaitingView covers
		// the screen meanwhile.
		pullRefresh.setVisibility(View.GONE);
		loadingView = (WaitingView) findViewById(R.id.loading_view);
		pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
				if (!refreshed) {
					refreshed = true;
					if (pullRefresh.isHeaderShown()) {
					} else if (pullRefresh.isFooterShown()) {
					}
				} else {
					pullRefresh.onRefreshComplete();
				}
			}
		});
		pullRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"加载中...");
		pullRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("松开以加载");

		listView = pullRefresh.getRefreshableView();
		// Built with null applies and bangInfo; showUpdateDialog later swaps in a new adapter
		// holding the loaded data.
		adapter = new BangApplyAdapter(context, applies, bangInfo);
		// headView must already be inflated by initHead, which onCreate calls before this method.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		loadingView.setOnRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry repeats the whole fetch of bang info and applies.
				loadingView.showLoading();
				showUpdateDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.feed_item_image_content:
			break;
		}
	}

	/**
	 * 发送更新请求
	 */
	protected void showUpdateDialog() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				ServerApi apiEngine = ServerApi.getInstance(context);
				return apiEngine == null ? null : apiEngine
						.queryRewardInfo("reward.queryRewardInfoAndApplyList",
								bangId);
			}

			@Override
			protected void onPostExecute(Object result) {
				loadingView.hideLoading();
				// A null result, from a missing ServerApi or no response, shows the failure state
				// instead of the list.
				if (result == null) {
					loadingView.showFailure("");
				} else {
					try {
						JSONObject root = new JSONObject((String) result);
						Gson gson = new Gson();
						Result_Http_Entity httpEntity = gson.fromJson(
								(String) result, Result_Http_Entity.class);
						if (httpEntity.isSuccess()) {
							JSONObject obj = null;
							// A missing or JSON-null "data" leaves obj null, so bangInfo and
							// applies keep their earlier values.
							if (!root.isNull("data")) {
								obj = root.getJSONObject("data");
							}
							if (obj != null) {// 榜信息
								BangInfo entity = gson.fromJson(
										obj.optString("rewardInfoDTO"),
										BangInfo.class);
								if (entity != null) {
									bangInfo = entity;
								}
							}
							// applies is replaced only when the list key is present and not null.
							if (obj != null && !obj.isNull("applyInfoDTOList")) {// 申请列表
								applies = gson
										.fromJson(
												obj.optString("applyInfoDTOList"),
												new TypeToken<List<BangApply>>() {
												}.getType());
							}
							if (loaded) {
								loadingView.hideLoading();
								pullRefresh.setVisibility(View.VISIBLE);
							} else {
								loaded = true;
							}
							// 只要榜被删除就不让进此页面
							if (bangInfo.getIs_delete() == 1) {
								// The dialog cannot be cancelled, so the only way out is its
								// button, which finishes the activity.
								showOneButtonDialog(
										null,
										"该信息已经不存在，请退出！",
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												((Activity) context).finish();
											}
										}).setCancelable(false);
								loadingView.showFailure("");
							} else if (bangInfo.getFilter_status() == 2) {
								// 如果榜被锁定则不让此页面显示数据
								showOneButtonDialog(
										null,
										"该悬赏已经被锁定，请退出 ！",
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												((Activity) context).finish();
											}
										}).setCancelable(false);
								loadingView.showFailure("");
							} else {
								// The header is bound before the adapter is rebuilt from the same
								// bangInfo and applies.
								bindBangInfo();
								if (bangInfo == null
										|| bangInfo.getIs_delete() == 1
										|| bangInfo.getFilter_status() == 2) {
									return;
								} else {
									// A new adapter is set rather than refreshing the old one,
									// which was built from the values held at initListView time.
									adapter = new BangApplyAdapter(context,
											applies, bangInfo);
									listView.setAdapter(adapter);
								}

								loadingView.hideLoading();
								pullRefresh.setVisibility(View.VISIBLE);
							}
						}
						// 删除本地榜方案申请消息
						TaskExecutor.getInstance().runOnThreadPool(
								new Runnable() {
									@Override
									public void run() {
										// Runs for any response that parsed as JSON, successful or
										// not, and is skipped if parsing threw earlier.
										MessageSender.getInstance()
												.getBangTaskMsgDb()
												.deleteBangTaskMsgByBangId(
														bangId);
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 同意申请方案
	 */
	public void acceptApply(String targetUserId) {
		this.targetUserId = targetUserId;
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The WaitingView covers the list while the agree request runs.
				loadingView.showLoading();
			}

			@Override
			protected String doInBackground(Void... params) {
				ServerApi apiEngine = ServerApi.getInstance(context);
				return apiEngine == null ? null : apiEngine.agreeApply(bangId,
						BangApplyMeListActivity.this.targetUserId);
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					super.onPostExecute(result);
					if (result != null) {
						JSONObject root = new JSONObject((String) result);
						Gson gson = new Gson();
						Result_Http_Entity httpEntity = gson.fromJson(
								(String) result, Result_Http_Entity.class);
						if (httpEntity.isSuccess()) {
							BangApply apply = null;
							// 修改状态
							if (applies != null && applies.size() > 0) {
								for (BangApply app : applies) {
									if (app.getCreate_user() == BangApplyMeListActivity.this.targetUserId) {
										apply = app;
										apply.setApply_status(1);
										adapter.setPassedApplyId(apply
												.getApply_id());
										break;
									}
								}
								adapter.notifyDataSetChanged();
							}

							// 发送消息
							MessageCenter messageCenter = JHDApp.getInstance()
									.getMessageManager();
							Msg m = messageCenter.obtainMsg();
							// Handed straight to handleMessage on this thread rather than posted
							// through a Handler.
							m.type = 15;
							Message msg = new Message();
							msg.obj = m;
							messageCenter.handleMessage(msg);

							// 进入私聊
							if (apply != null) {
								JHDChatActivity.start4(context, apply
										.getApply_user().getId() + "", apply
										.getApply_user().nick, apply
										.getApply_user().avatar, 1);
								finish();
							}

						}
					}
					// Also reached when the result is null or not successful, so the loading view
					// clears unless JSON parsing throws.
					loadingView.hideLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindBangInfo() {
		// Skips binding before data arrives or when the bang id equals 0.
		if (bangInfo == null || bangInfo.getBang_id().equals(0)) {
			return;
		}
		// 时间显示
		timeView.setText(TimeUtils.formatTime(bangInfo
				.getCreate_time()));
		// 内容显示
		contentText.setText(bangInfo.getContent());
		// With an image, the first image fills contentImage and the text layout is hidden; without
		// one, the image and its cover are hidden and the title switches to the main font color.
		if (bangInfo.getImage() != null && bangInfo.getImage().size() > 0) {
			// 有图显示，无图则隐藏
			imageLoader.displayImage(bangInfo.getImage().get(0), contentImage,
					BitmapUtils.itemIconDisplayOptions());
			contentLayout.setVisibility(View.GONE);
		} else {
			contentImage.setVisibility(View.GONE);
			coverImage.setVisibility(View.GONE);
			titleView.setTextColor(context.getResources().getColor(
					R.color.color_font_main));
		}
		// 标题显示
		titleView.setText(bangInfo.getTitle());

		String tempMoney = "";
		boolean hasMoney = false;
		// Money is divided by 100.0 for display: 1550 gives "赏金15.5元", and with reward text "X"
		// the view shows "赏金15.5元、X"; with money 0 only "X" is shown, and with neither the text is
		// empty.
		if (bangInfo.getMoney() > 0) {
			tempMoney += "赏金" + bangInfo.getMoney()
					/ 100.0 + "元";
			hasMoney = true;
		}
		if (!TextUtils.isEmpty(bangInfo.getReward())) {
			if (hasMoney) {
				tempMoney += "、" + bangInfo.getReward();
			} else {
				tempMoney += bangInfo.getReward();
			}
		}
		moneyView.setText(tempMoney);
		leftTimeView.setText(CommonUtils.remainingTimeText(bangInfo.getEnd_time(), false));

		// Statuses 1, 3 and 4 hide the remaining-time view and only 2 shows it; 3 and 4 share one
		// color; any other code keeps blue and leaves the status text and time visibility as they
		// were.
		int tempColorId = R.color.color_font_blue;
		switch (bangInfo.getBang_status()) {
		case 1:
			statusView.setText("进行中");
			leftTimeView.setVisibility(View.GONE);
			tempColorId = R.color.color_font_blue;
			break;
		case 2:
			tempColorId = R.color.color_bg_yellow_press;
			statusView.setText("悬赏中");
			leftTimeView.setVisibility(View.VISIBLE);
			break;
		case 3:
			statusView.setText("已完成");
			leftTimeView.setVisibility(View.GONE);
			tempColorId = R.color.color_font_tiezi_end;
			break;
		case 4:
			statusView.setText("已过期");
			leftTimeView.setVisibility(View.GONE);
			tempColorId = R.color.color_font_tiezi_end;
			break;
		default:
			break;
		}
		statusView.setTextColor(context.getResources().getColor(tempColorId));
	}

	private void initHead() {
		headView = LayoutInflater.from(context).inflate(
				R.layout.include_head_bang_apply, null);

		contentImage = (ImageView) headView
				.findViewById(R.id.feed_item_image_content);
		coverImage = (ImageView) headView
		.findViewById(R.id.feed_item_image_content_cover);
		timeView = (HandyTextView) headView
				.findViewById(R.id.feed_tv_time);
		titleView = (HandyTextView) headView
				.findViewById(R.id.feed_item_htv_title);
		moneyView = (HandyTextView) headView.findViewById(R.id.id_help_money);
		contentText = (EmoticonsTextView) headView
				.findViewById(R.id.id_help_content);
		contentLayout = headView
				.findViewById(R.id.feed_item_htv_content_layout);
		leftTimeView = (HandyTextView) headView
				.findViewById(R.id.id_help_lave_time);
		statusView = (HandyTextView) headView.findViewById(R.id.id_help_status);

		contentImage.setOnClickListener(this);
	}
}
