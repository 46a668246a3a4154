/*
 * Lists received comments in a pull-to-refresh list, with a popup on the header title that
 * switches between two comment types. onCreate sets the layout, wires the views and listeners,
 * registers retry and starts the first load. Every load goes through initHandler, which runs a
 * background task and then, on the main thread, parses the JSON "data.blogs" array into User
 * objects in users, which MasterAdapter displays. The refreshing and loadingMore flags block
 * overlapping pulls of the same kind and decide whether results replace or extend the list. Each
 * request captures commentType so that a result for a type that has since changed is discarded.
 */
package com.belvono.help.module.comment;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.User;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.popupwindow.ItemSelectPopup;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.HttpClient2;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity {
	/**
	 * Shared by reference with MasterAdapter. onPostExecute changes this list in place and then
	 * notifies the adapter.
	 */
	private ArrayList<User> users = new ArrayList<> ();
	protected LayoutInflater inflater6;
	protected MasterAdapter adapter;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private WaitingView waitingView;

	/**
	 * Set when a pull-down or a type switch starts a request; onPostExecute clears it. While it is
	 * true, results replace the list.
	 */
	private boolean refreshing = false;
	/**
	 * Set when a pull-up starts a request and cleared in onPostExecute. While it is true, a
	 * further pull-up only ends the indicator.
	 */
	private boolean loadingMore = false;
	private long lastId = 0;
	private int pageSize = 20;
	/**
	 * View id of the selected popup item. It stays 0 until the popup is first built, then becomes
	 * the first item's id.
	 */
	private int currentIndex = 0;
	/**
	 * Request type sent to the server: 2 for the first popup item and 1 for the second, as mapped
	 * in showMasterSelect.
	 */
	private int commentType = 2;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views must exist before showUpdateDialog looks them up, and
		// waitingView must be assigned before setupRetry and reloadData use it.
		this.setContentView(R.layout.activity_list_my_comment);
		this.setHeaderTitle("收到的评论");
		showUpdateDialog();
		setupRetry();
		reloadData();
	}
	
	/**
	 * Built on the first title tap and reused afterwards.
	 */
	private ItemSelectPopup masterSelectPopup;

	public void showMasterSelect(View sender) {
		if (masterSelectPopup == null) {
			masterSelectPopup = new ItemSelectPopup(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					masterSelectPopup.dismiss();
					// Tapping the item that is already selected only dismisses the popup.
					if (currentIndex != view.getId()) {
						switch (view.getId()) {
						case R.id.dialog_htv_item1:
							titleView.setText("全部评论");
							commentType = 2;
							break;
						case R.id.dialog_htv_item2:
							titleView.setText("我的评论");
							commentType = 1;
							break;
						default:
							break;
						}
						currentIndex = view.getId();
						// A type switch counts as a refresh, so the new results replace the list
						// instead of being appended; the list also scrolls back to the top.
						refreshing = true;
						initHandler();
						listView.setSelection(0);
						LogUtils.logVerbose("mCurrenIndex:" + currentIndex);
					}
				}
			}, new ItemSelectPopup.OnDismissListener() {

				@Override
				public void onPopupDismiss() {
					header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowdown);
					LogUtils.logVerbose("onWindowDismiss!");
				}
			});
			// Marks the first item as selected, matching the initial commentType of 2.
			currentIndex = R.id.dialog_htv_item1;
			LogUtils.logVerbose("mCurrenIndex:" + currentIndex);
			masterSelectPopup.setItems("全部评论","我的评论", null);
		}
		if (!masterSelectPopup.isShowing()) {
			LogUtils.logVerbose("mCurrenIndex:" + currentIndex);
			masterSelectPopup.setSelectedId(currentIndex);

			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;

			int[] location = new int[2];
			sender.getLocationOnScreen(location);
			// only the bounds of the arrow drawable are needed to position the popup
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_discover_talent_pull_down, opts);
			// x centres a popup 115dp wide: on a 1080 px screen where 115dp is 345 px, x = (1080 -
			// 345) / 2 = 367. y is the sender's bottom edge moved up by the arrow's decoded height
			// plus 3 px.
			masterSelectPopup.showAtLocation(sender, Gravity.NO_GRAVITY,
					(width - CommonUtils.dpToPx(context, 115)) / 2, location[1]
							+ sender.getHeight() - opts.outHeight -3);
			LogUtils.logVerbose("mScreenWidth:" + width);
			// The arrow points up while the popup is shown; the dismiss listener sets it back to
			// down.
			header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowup);
		}
	}

	/**
	 * Called from showUpdateDialog, not by the activity lifecycle. It must run before
	 * showMasterSelect because it assigns titleView.
	 */
	protected void onStart3() {
		titleView = header.getTitleView();
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMasterSelect(view);
			}
		});
		header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowdown);
	}

	protected void showUpdateDialog() {
		inflater6 = LayoutInflater.from(context);
		onStart3();
		waitingView = (WaitingView) findViewById(R.id.loading_view);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullListView.getRefreshableView();
		// If a request of the same kind is already running, the pull only ends the indicator, so a
		// second task is not started for that gesture.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!refreshing) {
					refreshing = true;
					initHandler();
				} else {
					pullListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!loadingMore) {
					loadingMore = true;
					initHandler();
				} else {
					pullListView.onRefreshComplete();
				}

			}
		});
		// The adapter gets the users list itself, so in-place changes show after
		// notifyDataSetChanged.
		adapter = new MasterAdapter(this, users);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		pullListView.setVerticalScrollBarEnabled(true);
	}

	protected void initHandler() {
		// Captured when the request starts; onPostExecute compares it with the current
		// commentType.
		final int requestType = commentType;
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... arg0) {
				String ret = fetchComments(arg0);
				return ret;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A refresh resets lastId and picks a new pageIndex from 0 to 9 before the
				// background fetch runs.
				if (refreshing) {
					lastId = 0;
					pageIndex = (int) (Math.random() * 10);
				}
			}

			// Runs on the background thread. Any exception from either call is printed, and the
			// last value assigned to ret is returned, which is null if the first call fails.
			protected String fetchComments(Void... params) {
				String ret = null;
				com.belvono.help.module.tiezi.api.ServerApi serverApi = com.belvono.help.module.tiezi.api.ServerApi
						.getInstance(context);
				if (serverApi != null) {
					try {
						ret = serverApi.getUserComments(requestType, LoginManager.getInstance().getCurrentUser().getId(), "0", pageSize);
						LogUtils.logInfo("ret ===" + ret.toString());
						ret = fetchPageHtml();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A response for a type that is no longer selected is dropped.
				if (requestType != commentType) {
					return;
				}
				waitingView.hideLoading();
				// A null or empty result shows an error toast and the error view, and leaves users
				// unchanged.
				if (TextUtils.isEmpty((String) result)) {
					showStatusToastRes(R.string.net_error, ToastUtils.ToastStatus.ERROR);
					waitingView.showError("");// 使加载失败界面显示
				} else {
					String html = (String) result;
					if (html != null) {
						try {
							if (users == null) {
								users = new ArrayList<User>();
							}
							// Cleared before parsing. If parsing then throws, the list shows empty
							// with the error view.
							if (refreshing) {
								users.clear();
							}
							JSONObject response = new JSONObject(html);
							JSONObject jsonData = response.getJSONObject("data");
							JSONArray jsonUsers = jsonData.getJSONArray("blogs");
							// Random offset from 1 to 21 into avatarUrls.
							int length = (int)(Math.random()*21)+1;
							int userNum = jsonUsers.length();
							for (int i = 0; i < userNum; i++) {
								JSONObject json = jsonUsers
										.getJSONObject(i);
								User user = new User();
								// The index wraps modulo the array length. For example, with 3
								// users and length 5, the new user gets avatarUrls[8 %
								// avatarUrls.length].
								user.setHead(avatarUrls[(users.size() + length)
										% avatarUrls.length]);
								// The concatenation belongs to the non-null branch only. "unm" =
								// "Ann" with 2 users already present gives "Ann3"; a null "unm"
								// gives "".
								user.setNick(json.isNull("unm") ? "" : json
										.getString("unm")
										+ (users.size() + 1));
								// A missing "uid" becomes "0"; the id is stored as a string.
								user.setId("" + (json.isNull("uid") ? 0 : json.getInt("uid")));
								user.setDescription(json.isNull("msg") ? "" : json.getString("msg"));
								users.add(user);
							}

							adapter.notifyDataSetChanged();
							// Also shows the error view when a refresh returns an empty "blogs"
							// array.
							if (users == null || users.size() == 0) {
								waitingView.showError("");// 使加载失败界面显示
							}

						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							waitingView.showError("");// 使加载失败界面显示
						}
					}
				}
				// On every path past the stale-type check, the indicator is ended and both flags
				// are cleared so the next pull can start a request.
				pullListView.onRefreshComplete();
				refreshing = false;
				loadingMore = false;
			}
		});
	}

	/**
	 * Shows the loading view and starts a request without setting refreshing, so its results are
	 * appended to users.
	 */
	protected void reloadData() {
		waitingView.showLoading();
		pageIndex = (int) (Math.random() * 10);
		initHandler();
	}

	protected void setupRetry() {
		waitingView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				waitingView.showLoading();
				reloadData();
			}
		});
	}

	/**
	 * Page number is pageIndex % 10 + 1, from 1 to 10. Each call advances pageIndex, so pageIndex
	 * 9 gives page 10 and the next call gives page 1. IOException propagates to fetchComments.
	 */
	public String fetchPageHtml() throws IOException {
		String url = "https://www.duitang.com/album/1733789/masn/p/"
				+ (pageIndex % 10 + 1) + "/48/";
		pageIndex++;
		return HttpClient2.get(url);
	}

	private int pageIndex = 0;

	/**
	 * Image addresses used as avatars, chosen by wrapping an offset modulo the array length in
	 * onPostExecute.
	 */
	public static final String[] avatarUrls = new String[] {
		"http://image.99touxiang.com/public/upload/nvsheng/149/25-030152_791.jpg",
"http://image.99touxiang.com/public/upload/nvsheng/53/17-030623_22.jpg",
"http://image.99touxiang.com/public/upload/2015-01-19/170156488/5.jpg",
"http://image.99touxiang.com/public/upload/2015-02-25/174509956/7.jpg",
"http://image.99touxiang.com/public/upload/2015-01-19/170156488/12.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072245_422.png",
"http://image.99touxiang.com/public/upload/2015-02-25/174509956/11.jpg",
"http://image.99touxiang.com/public/upload/2015-01-19/170156488/8.jpg",
"http://image.99touxiang.com/public/upload/2015-02-25/174509956/2.jpg",
"http://image.99touxiang.com/public/upload/2015-02-25/174509956/4.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072259_517.jpg",
"http://image.99touxiang.com/public/upload/nvsheng/53/17-031411_515.jpg",
"http://tupian.qqjay.com/u/2011/0729/e755c434c91fed9f6f73152731788cb3.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072247_803.png",
"http://image.99touxiang.com/public/upload/2014-11-06/220559297/1.jpg",
"http://99touxiang.com/public/upload/nvsheng/125/27-011820_433.jpg",
"http://image.99touxiang.com/public/upload/2014-11-06/220559297/8.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090225_390.jpg",
"http://img1.touxiang.cn/uploads/allimg/111029/2330264224-36.png",
"http://image.99touxiang.com/public/upload/2014-11-06/220559297/6.jpg",
"http://diy.qqjay.com/u/files/2012/0523/f466c38e1c6c99ee2d6cd7746207a97a.jpg",
"http://img1.touxiang.cn/uploads/20121224/24-054837_708.jpg",
"http://image.99touxiang.com/public/upload/nvsheng/19/31-073733_932.jpg",
"http://image.99touxiang.com/public/upload/2014-03-12/151621489/3.png",
"http://img1.touxiang.cn/uploads/20121212/12-060125_658.jpg",
"http://image.99touxiang.com/public/upload/2014-11-17/210948108/1.jpg",
"http://img1.touxiang.cn/uploads/20130608/08-054059_703.jpg",
"http://diy.qqjay.com/u2/2013/0401/4355c29b30d295b26da6f242a65bcaad.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090226_106.jpg",
"http://image.99touxiang.com/public/upload/2014-11-17/210948108/9.jpg",
"http://image.99touxiang.com/public/upload/2014-11-17/210948108/7.jpg",
"http://image.99touxiang.com/public/upload/2014-03-12/151621489/12.png",
"http://img1.2345.com/duoteimg/qqTxImg/2012/04/09/13339510584349.jpg",
"http://img1.touxiang.cn/uploads/20130515/15-080722_514.jpg",
"http://image.99touxiang.com/public/upload/2014-11-17/210948108/3.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090222_898.jpg",
"http://image.99touxiang.com/public/upload/2014-11-17/210948108/2.jpg",
"http://image.99touxiang.com/public/upload/2014-07-23/155903260/2.jpg",
"http://image.99touxiang.com/public/upload/2014-06-26/172559170/1.png",
"http://diy.qqjay.com/u2/2013/0422/fadc08459b1ef5fc1ea6b5b8d22e44b4.jpg",
"http://image.99touxiang.com/public/upload/2014-11-06/220559297/4.jpg",
"http://image.99touxiang.com/public/upload/2014-11-06/220559297/2.jpg",
"http://image.99touxiang.com/public/upload/2014-02-25/144246039/1.jpg",
"http://image.99touxiang.com/public/upload/2014-02-25/144246039/7.jpg",
"http://image.99touxiang.com/public/upload/2014-07-23/155903260/5.jpg",
"http://image.99touxiang.com/public/upload/2014-06-26/172559170/9.jpg",
"http://image.99touxiang.com/public/upload/nansheng/115/1316013I7-10.jpg",
"http://image.99touxiang.com/public/upload/2014-02-10/214928111/13.jpg",
"http://img1.2345.com/duoteimg/qqTxImg/2012/04/09/13339485237265.jpg",
"http://image.99touxiang.com/public/upload/nvsheng/34/12-030927_538.jpg",
"http://image.99touxiang.com/public/upload/2014-07-23/155903260/7.jpg",
"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090217_536.jpg",
"http://image.99touxiang.com/public/upload/2014-06-26/172559170/2.png",
"http://image.99touxiang.com/public/upload/2014-02-10/214928111/4.jpg",
"http://image.99touxiang.com/public/upload/2014-02-25/144246039/9.jpg",
"http://image.99touxiang.com/public/upload/nansheng/115/1316016145-61.jpg",
"http://image.99touxiang.com/public/upload/nansheng/115/1316015457-5.jpg",
"http://image.99touxiang.com/public/upload/2014-06-26/172559170/3.jpg",
"http://image.99touxiang.com/public/upload/2014-07-23/155903260/10.jpg",
"http://image.99touxiang.com/public/upload/nvsheng/53/17-031420_829.jpg" };
}
