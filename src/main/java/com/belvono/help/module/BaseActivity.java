/*
 * Base screen that wraps each subclass layout in a shared frame with a header bar, and reacts to
 * app-wide Msg events from MessageCenter with dialogs, toasts, logout or navigation. onCreate must
 * run first: it sets the base layout and fills inflater, container and header, which both
 * setContentView overrides and every header helper depend on. When the user is logged in, onResume
 * and onPause post paired messages to SocketManager's handler. AsyncTasks started through
 * executeTask are kept so onDestroy can cancel them. Most message types only act when this
 * activity is the top of the running task, so instances in the background ignore them.
 */
package com.belvono.help.module;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.VersionUpdate;
import com.belvono.help.config.Constants;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageListener;
import com.belvono.help.module.common.PopupQueue;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.module.my.person.PersonInfoActivity;
import com.belvono.help.module.tiezi.activity.BlackAppealActivity;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.views.Header;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *   所有Activity的 super baseActivity. 所有activity的公共头和公共方法。
 */
public class BaseActivity extends FragmentActivity implements MessageListener {
	/**
	 * Root of the base layout, looked up in onCreate after the base layout is set.
	 */
	protected ViewGroup baseView;

	/**
	 * Holds the subclass content; both setContentView overrides replace its children, leaving the
	 * header in place.
	 */
	protected FrameLayout container;

	/**
	 * Set to this in onCreate; the dialog callbacks use it to start activities and services.
	 */
	protected Context context;
	
	/**
	 * alertDialog is shared by the blacklist and mute prompts (types 9 and 10), so only one of
	 * them is shown at a time; updateDialog and praiseDialog are kept so that repeated messages
	 * can be checked against a dialog already showing.
	 */
	protected CommonDialog alertDialog , updateDialog , praiseDialog;
	
	protected LayoutInflater inflater;
	
	/**
	 * Filled from a type 19 message just before showUpdateDialog reads it.
	 */
	protected VersionUpdate versionUpdate;
	
	protected Header header;// 顶部header

	protected WaitDialog loadingDialog;
	
	/**
	 * Read from the application singleton when the instance is constructed, so JHDApp must already
	 * exist by then.
	 */
	protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
	// 是否需要双击退出
	protected boolean exitOnBackPressed = false;// 是否需要再次返回事件（第二次退出应用）

	/**
	 * Tasks started through executeTask; cancelTasks cancels and clears them on destroy.
	 */
	protected List<AsyncTask<Void, Void, Object>> asyncTasks = new ArrayList<AsyncTask<Void, Void, Object>>();

	private static int sCount = 0;
	/**
	 * Built in initHandler on the main looper; carries code 40001 messages from message type 20 to
	 * a toast.
	 */
	private Handler handler;
	/**
	 * True during the 3-second window after a first back press when exitOnBackPressed is on; a
	 * second press inside that window quits.
	 */
	protected boolean exitPending;
	// 设置退出的确认状态（当确认键在超时时间内被触发时，确认该次操作）标志的任务
	private Runnable resetExitPendingTask = new Runnable() {

		@Override
		public void run() {
			// Posted 3000 ms after the first back press on the app handler, closing the
			// double-press window.
			exitPending = false;
		}
	};
	// 结束整个进程的任务
	private Runnable killProcessTask = new Runnable() {

		@Override
		public void run() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.in_right_left, R.anim.activity_no_anim);
		super.onCreate(savedInstanceState);
		// Calls the superclass directly because this class's own setContentView would put the
		// layout into container, which does not exist until the base layout is set here.
		super.setContentView(R.layout.view_base);
		// Paired with unregister in onDestroy; between the two calls, onMessageReceived2 receives
		// app messages.
		MessageCenter.getInstance().register(this);
		// 是否使用透明状态栏
		if (useTranslucentStatusBar()) {
			// On Lollipop and later the window lays out behind the status bar and paints it with
			// color 0, which is fully transparent; on KitKat only the translucent flag is added;
			// below KitKat nothing changes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			    Window w = getWindow();
			    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    w.setStatusBarColor(0); //透明
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	    getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    	}
		}
		baseView = (ViewGroup) findViewById(R.id.id_base_view);
		inflater = LayoutInflater.from(this);
		container = (FrameLayout) findViewById(R.id.linearlayout_container);
		loadingDialog = new WaitDialog(this);
		context = this;
		// Must follow the base layout setup, since initTitleBar looks up the header view inside
		// it.
		initTitleBar();
		if(Constants.testModeEnabled) {
			DebugMonitor.getInstance((Context) this).onActivityCreated(this);   // for debug
		}
		LogUtils.logInfo("baseActivity  onCreate");
		initHandler();
	}
	
	/**
	 * Subclasses return true to draw under a transparent status bar; read once in onCreate.
	 */
	protected boolean useTranslucentStatusBar() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Subclasses can return true from shouldSkipExitAnim to keep the default transition.
		if (!shouldSkipExitAnim()) {
			overridePendingTransition(R.anim.activity_no_anim, R.anim.out_left_right);
		}
	}

	public boolean shouldSkipExitAnim() {
		return false;
	}
	
	@Override
	protected void onStart() {
		LogUtils.logInfo("baseActivity  onstart");
		super.onStart();
	}

	public void closeActivity() {
		finish();
	}

	/**
	 * @category 当点击左边的按钮时响应此方法，子类重写该方法实现自定义事件
	 * @param view
	 */
	public void onClickLeft(View view) {
		// The keyboard is hidden before finishing, so it does not stay open over the previous
		// screen.
		CommonUtils.hideKeyboard(this);
		finish();
	}

	/**
	 * @category 当点击右边的按钮时响应此方法，子类重写该方法实现自定义事件
	 * @param view
	 */
	public void onClickRight(View view) {
	}

	/**
	 * All header helpers below delegate to the Header found in initTitleBar, so calling them
	 * before onCreate finds a null header.
	 */
	public void setHeaderVisibility(int value) {
		header.setVisibility(value);
	}

	public void setHeaderBackground(int resId) {
		header.setBackgroundResource(resId);
	}

	public void setHeaderTitle(String title) {
		header.setTitle(title);
	}
	
	@Override
	public void setTitleColor(int color) {
		header.setTitleColor(color);
	}

	@Override
	public void setTitle(int resId) {
		header.setTitle(resId);
	}

	// 隐藏header左边的按钮
	public void hideHeaderLeftImage() {
		header.hideLeftImage();
	}

	public void hideHeaderLeftButtons() {
		header.hideLeftButtons();
	}

	public void hideHeaderRightButtons() {
		header.hideRightButtons();
	}

	public void setHeaderRightImage(int resId,
			android.view.View.OnClickListener listener) {
		header.showRightImage(resId, listener);
	}

	public void setHeaderLeftText(int resId,
			android.view.View.OnClickListener listener) {
		header.showLeftText(resId, listener);
	}

	public void setHeaderLeftText(String string,
			android.view.View.OnClickListener listener) {
		header.showLeftText(string, listener);
	}

	// 隐藏头部
	public void hideHeader() {
		header.setVisibility(View.GONE);
	}

	public ViewGroup getBaseView() {
		return baseView;
	}

	public void setHeaderRightText(String string,
			android.view.View.OnClickListener listener) {
		header.showRightText(string, listener);
	}

	public void setHeaderRightBtnText(String string) {
		header.setRightBtnText(string);
	}
	

	protected void showErrorToast(String msg) {
		msg = msg + " ";
		ToastUtils.showTopToast(this, msg , false , ToastStatus.ERROR);
	}

	protected void showToastRes(int resId) {
		// These toast helpers pass the application context rather than this activity.
		Context context = JHDApp.getAppContext();
		ToastUtils.showCenterToast(context, getString(resId), false , ToastStatus.OK);
	}

	protected void showOkToast(String msg) {
		Context context = JHDApp.getAppContext();
		ToastUtils.showCenterToast(context, msg, false , ToastStatus.OK);
	}

	/**
	 * The flag is passed straight to showHeadHint; showLongToast below is the same call with true.
	 */
	public void showToastWithFlag(String msg,boolean toast) {
		Context context = JHDApp.getAppContext();
		ToastUtils.showHeadHint(context, msg, toast);
	}
	
	public void showLongToast(String msg) {
		Context context = JHDApp.getAppContext();
		ToastUtils.showHeadHint(context, msg, true);
	}

	protected void showStatusToast(String msg, ToastStatus status) {
		Context context = JHDApp.getAppContext();
		ToastUtils.showCenterToast(context, msg, false , status);
	}

	protected void showStatusToastRes(int resId, ToastStatus status) {
		Context context = JHDApp.getAppContext();
		ToastUtils.showCenterToast(context, getString(resId), false , status);
	}

	/**
	 * 动画启动
	 * 
	 * @param cls
	 * @param requestCode
	 */
	protected void startActivityWithAnim(Class<?> cls, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}

	/**
	 * Builds, shows and returns a new dialog on each call; callers keep the returned instance so
	 * they can test isShowing later.
	 */
	public CommonDialog showTwoButtonDialog(String title, String message,
			String okMsg, DialogInterface.OnClickListener ok_listener, String cancelMsg,
			DialogInterface.OnClickListener cancel_listener) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setupTwoButtonDialog(title, message, okMsg, ok_listener, cancelMsg, cancel_listener);
		dialog.show();
		return dialog;
	}

	public CommonDialog showOneButtonDialog(String title, String message, String ok, DialogInterface.OnClickListener listener) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setupOneButtonDialog(title, message, ok, listener);
		dialog.show();
		return dialog;
	}
	
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent and added with match-parent params; only the container's
		// children are replaced, so the header stays.
		View view = inflater.inflate(layoutResID, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		container.removeAllViews();
		container.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		container.removeAllViews();
		container.addView(view, params);
	}

	protected void initTitleBar() {
		header = (Header) findViewById(R.id.header);
		// The back image routes to onClickLeft, so subclasses override that method rather than
		// replacing this listener.
		header.showLeftImage(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLeft(v);
			}
		});
	}

	@Override
	public void onDestroy() {

		// Unregistering first stops new messages from arriving while the screen is torn down.
		MessageCenter.getInstance().unregister(this);
		cancelTasks();
		// Drops the popup queue that message type 11 created lazily.
		redPacketView = null;
		LogUtils.logInfo("BaseActivity onDestroy");
		if(Constants.testModeEnabled) {
			DebugMonitor.getInstance((Context) this).onActivityDestroyed(this);   // for debug only
		}
		super.onDestroy();
	}

	protected void executeTask(AsyncTask<Void, Void, Object> task) {
		// AsyncTask.execute returns the same task, so the list holds the running instance.
		asyncTasks.add(task.execute());
	}

	/**
	 * Cancels with interruption, skipping null and already-cancelled tasks, then clears the list,
	 * so a second call does nothing.
	 */
	protected void cancelTasks() {
		// 取消所有还在等待任务
		for (AsyncTask<Void, Void, Object> task : asyncTasks) {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		asyncTasks.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);          // umeng 来源渠道的统计
		if (AppSettings.isLoginSuccess()) {
			// Removes a pending message 0 and sends 1; this pairs with onPause, which does the
			// reverse.
			SocketManager.getInstance().handler.removeMessages(0);
			SocketManager.getInstance().handler.sendEmptyMessage(1);
			// The key is a fixed prefix plus the current user's id, so each user has a separate
			// stored list. A non-empty value is re-posted as a type 11 message after 100 ms with
			// obj2 false; onMessageReceived2 clears the key once the top activity handles it.
			String list  = (String) PreferenceHelper.getValue(getApplicationContext()
			        , "IM_RED_PAKECT_LIST" + LoginManager.getInstance().getCurrentUser().getId() , null);
		    if (list!=null && list.length()>0) {
				MessageCenter mc = JHDApp.getInstance().getMessageManager();
				Msg msg = mc.obtainMsg();
				Message m = new Message();
				m.obj = msg;
				msg.type = 11;
				msg.obj1 = list;
				msg.obj2 = false;
				mc.sendMessageDelayed(m, 100);
			}
		    LogUtils.logInfo("baseActivity resume===" + list);
		}
		if (Constants.testModeEnabled) {
			DebugMonitor.getInstance((Context) this).onActivityResumed(this);   // for debug only
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.logInfo("baseActivity onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);          // umeng 来源渠道的统计
		LogUtils.logInfo("baseActivity onPause");
		if (AppSettings.isLoginSuccess()) {
			// Cancels a pending 1 and posts 0 after 60 s. A resume within that minute removes it:
			// pause at 0 s and resume at 30 s, and message 0 is never delivered.
			SocketManager.getInstance().handler.removeMessages(1);
			SocketManager.getInstance().handler.sendEmptyMessageDelayed(0, 60 * 1000); 
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置是否需要双击退出，父类处理具体退出机制
	 * 
	 * @param value
	 */
	public void setExitOnBackPressed(boolean value) {
		// Read on each back press; subclasses turn it on to require a second press before
		// quitting.
		exitOnBackPressed = value;
	}

	@Override
	public void onBackPressed() {
		if (!exitOnBackPressed) {
			// 默认处理单次返回事件
			super.onBackPressed();
		} else {
			// A second press inside the window clears IM data, disconnects the socket and destroys
			// the database helper on a new thread, stops the socket service, clears temporary
			// images and finishes.
			if (exitPending) {
				LogoutCallback.clearImData();
				new Thread(new Runnable() {

					@Override
					public void run() {
						SocketManager.getInstance().disconnect();
						DatabaseHelper.destroyInstance();
					}
				}).start();
				// finish worker thread.
				SocketManager.getInstance().stopService(JHDApp.getAppContext());
				// quiting app
				finish();
				//释放缓存图片
				ImageUtils2.clearTempImages();
				finish();
			} else {
				// A first press only arms the window and shows a hint. Presses at 0 s and 2 s
				// quit; with presses at 0 s and 4 s, the second press just opens a new window.
				exitPending = true;
				// 提示在3秒内继续返回操作将退出程序
				showStatusToast("再按一次退出应用", ToastStatus.ERROR);
				// 3秒后复位退出确认状态
				JHDApp.getInstance().getHandler()
						.postDelayed(resetExitPendingTask, 3000);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logInfo("onActivityResult");
	}

	public void onNoDoubleClick(View v){
		
	};
	
	/**
	 * rateOrShare 0 first opens the store page for this package; for any value, CommonService is
	 * then started with code 6 and rateOrShare as the second extra. If no store app can take the
	 * intent, startActivity throws, the service is not started, and the catch shows a toast when
	 * the exception message matches.
	 */
	public void rateAppOrShare(int rateOrShare) {
		try {
			if (rateOrShare == 0) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			Intent intent = new Intent(this, CommonService.class);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 6);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", rateOrShare);
			startService(intent);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
				if(e.getMessage().contains("No Activity found to handle Intent")) {
					showStatusToast("你还没有安装任何一款应用商店", ToastStatus.ERROR);
				}
			}
		}
	}
	
	private void showUpdateDialog() {
		// Returns early while an update dialog is showing, so repeated type 19 messages do not
		// stack dialogs.
		if (updateDialog != null && updateDialog.isShowing()) {
			return;
		}
		
		// A forced update gets one button and cannot be cancelled. A downloaded APK is reused only
		// if it is larger than 1024 * 1024 = 1,048,576 bytes; otherwise the dialog is dismissed
		// and CommonService is started with code 7.
		if ( null != versionUpdate && versionUpdate.getForce_update() == 1) {// 强制更新
			updateDialog  = showOneButtonDialog(versionUpdate.getTitle()
					, versionUpdate.getDescription(), versionUpdate.getBtn_description() , 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The file is looked up by the current user's nick and the name
							// version_name + ".apk".
							File file = StorageUtils.getUpdateFile(LoginManager.getInstance().getCurrentUser().getNick(), versionUpdate.getVersion_name() + ".apk");
							if (file != null && file.exists() && file.length() > 1024 * 1024) {// 超过1M
								// 已经下载成功，不需要再重复下载
								MessageCenter mc = JHDApp.getInstance().getMessageManager();
								Msg msg = mc.obtainMsg();
								msg.type = 6;
								msg.obj1 = file;
								Message m = new Message();
								m.obj = msg;
								// Calls the message manager directly with type 6, the same type
								// that onMessageReceived2 handles by installing the APK file.
								mc.handleMessage(m);
							} else {
								dialog.dismiss();
								Intent intent = new Intent(BaseActivity.this.context, CommonService.class);
						    	intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 7);
						    	startService(intent);
							}

						}
					});
			updateDialog.setCancelable(false);
		} else {// 普通更新
			// The first button slot gets the cancel label and only dismisses; the second gets the
			// ok label and reuses any existing file, with no size check, or starts the service
			// with code 7.
			updateDialog  = showTwoButtonDialog(versionUpdate.getTitle()
					, versionUpdate.getDescription(),  getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					File file = StorageUtils.getUpdateFile(LoginManager.getInstance().getCurrentUser().getNick() , versionUpdate.getVersion_name() + ".apk");
					if (file != null && file.exists()) {
						// 已经下载成功，不需要再重复下载
						MessageCenter mc = JHDApp.getInstance().getMessageManager();
						Msg msg = mc.obtainMsg();
						msg.type = 6;
						msg.obj1 = file;
						Message m = new Message();
						m.obj = msg;
						mc.handleMessage(m);
					} else {
						Intent intent = new Intent(BaseActivity.this.context, CommonService.class);
				    	intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 7);
				    	startService(intent);
					}
				}
			});
		}
		// Update text is aligned left and centered vertically.
		updateDialog.setContentGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		updateDialog.show();
	}
	
	private void initHandler() {
		// Bound to the main looper, so messages sent from type 20 show their toast on the UI
		// thread.
		handler = new Handler(getApplicationContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 40001:
					// arg1 1 gives an error toast; any other value gives an ok toast with the same
					// text.
					if (msg.arg1 == 1) {
						String str = (String) msg.obj;
						showStatusToast(str, ToastStatus.ERROR);
					} else {
						showOkToast((String) msg.obj);
					}
					break;
				}
			}
		};
	}
	
	@Override
	public void onMessageReceived2(Msg msg) {
		String errorMsg = null;
		switch (msg.type) {
		case 5:  // 强制退出登录
			try {
				LogUtils.logInfo("接收到强制退出登录 的广播。。。。");
				// The kick dialog opens only if the user is still logged in; otherwise the message
				// is just logged.
				if(AppSettings.isLoginSuccess()) {
					//强制退出. 只输入密码登录
					KickAlertDialog.startWithType(context, 1);
				} else {
					LogUtils.logInfo("已经退出登陆了。。。。。。");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6: // 安装下载好的apk
			CommonUtils.installApk(BaseActivity.this, (File)msg.obj1);
			break;
		case 9: // 被拉黑
			//申诉的activity不弹出   
			if(alertDialog==null || !alertDialog.isShowing()){
				if (isTopActivity(this, this.getClass().getName())) {
				
					alertDialog = showTwoButtonDialog(null,context.getResources().getString(R.string.app_black_user) , 
							"申诉", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(BaseActivity.this.context, BlackAppealActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", true);
									BaseActivity.this.context.startActivity(intent);
							}
						},"退出", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Exiting sends message 8 through the app, which later ends in
									// the logout branch below.
									JHDApp.getInstance().sendMessage(8);
							}
						});
				// Unlike the mute dialog, this one cannot be closed by touching outside it.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				}
			}
			
			break;
		case 10: // 被禁言
			
			//申诉的activity不弹出
			if(alertDialog==null || !alertDialog.isShowing()){
				if (isTopActivity(this, this.getClass().getName())) {
					alertDialog = showTwoButtonDialog(null,context.getResources().getString(R.string.app_gag_user) , 
							"申诉", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(BaseActivity.this.context, BlackAppealActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", false);
									BaseActivity.this.context.startActivity(intent);
								}
							},"我知道了", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
					});
					alertDialog.show();
				}
				
			}
			
			
			break;
		case 11:// 发红包的消息。。。。
			// The id is queued even when this activity is not on top, but only the top activity
			// handles the queue and clears the stored list for the current user.
			String redPacketId = (String) msg.obj1;
			if (redPacketView == null) {
				redPacketView = PopupQueue.getInstance(getWindow().getDecorView());
			}
			boolean serverBroadcast = false;
			// obj2 defaults to false when absent; onResume sends false explicitly.
			if (msg.obj2 != null) {
				serverBroadcast = (boolean) msg.obj2;
			}
			redPacketView.enqueue(redPacketId);
			
			if (isTopActivity(this, this.getClass().getName())) {
				redPacketView.handleRedPacket(this, serverBroadcast);
				String list  = (String) PreferenceHelper.getValue(JHDApp.getAppContext()
				        , "IM_RED_PAKECT_LIST" + LoginManager.getInstance().getCurrentUser().getId(), null);
				if (list!=null && list.length() > 0) {
					PreferenceHelper.putValue(JHDApp.getAppContext()
			        , "IM_RED_PAKECT_LIST" + LoginManager.getInstance().getCurrentUser().getId(), "");
			        LogUtils.logInfo("红包消息 清理=======redPacketId==" + list);
				}
				LogUtils.logInfo("红包消息 不是后台  redPacketId==" + redPacketId);
			} else {
				LogUtils.logInfo("红包消息 后台 ... redPacketId==" + redPacketId);
			}
			break;
		case 13:// 弹出好评提示
			if (isTopActivity(this, this.getClass().getName())) {
				LogUtils.logInfo("好评 弹出框--------。。。。");
				if (praiseDialog != null && praiseDialog.isShowing()) {
					
				} else {
					// Posted to the app handler; any earlier praise dialog is dismissed and
					// replaced. The buttons call rateAppOrShare with 0 (rate) or 1.
					JHDApp.getInstance().getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							if (praiseDialog != null) {
								praiseDialog.dismiss();
								praiseDialog = null;
							}
						praiseDialog  =  showTwoButtonDialog(null, "喜欢我们的话，给个好评吧！还可以获得红包奖励哦！", "好评赚取红包", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									praiseDialog.dismiss();
									rateAppOrShare(0);
								}
							}, "残忍拒绝", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									praiseDialog.dismiss();
									rateAppOrShare(1);
								}
							});
						praiseDialog.setCancelable(false);
						}
					});
					
				}
				
			}
			
			break;
		case 19: // 版本更新
			if (isTopActivity(this, this.getClass().getName())) {
				versionUpdate = (VersionUpdate) msg.obj1;
				showUpdateDialog();
			}
			break;
		case 16: // 提示消息
			if (isTopActivity(this, this.getClass().getName())) {
				// A missing obj2 defaults to true here, whereas type 20 below defaults to false.
				boolean o = true;
				if (msg.obj2 != null) {
					o = (boolean) msg.obj2;
				}
				showToastWithFlag((String) msg.obj1,o);
			}
			break;
		case 18: // 没有上传头像，进入个人信息页
			LogUtils.logInfo("没有上传头像。。。。--------。。。。");
			// This case has no top-activity check, so it runs in whichever instance receives the
			// message.
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("state", true);
			intent.putExtra("type", Constants.InPersonState.type_autoLogin.type);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_no_anim);
			break;
		case 20: // 喜好设置的结果
			if (isTopActivity(this, this.getClass().getName())) {
				boolean o = false;
				if (msg.obj2 != null) {
					o = (boolean) msg.obj2;
				}
				Message m = handler.obtainMessage(40001);
				m.obj = msg.obj1;
				if (o) {// 出错
					m.arg1 = 1;
				} else {
					m.arg1 = 0;// 成功
				}
				handler.sendMessage(m);
			}
			break;
		case 7: // app出错
			errorMsg = JHDApp.getAppContext().getString(R.string.app_error_exit);
			break;
		case 8: // 账号异常
			errorMsg = JHDApp.getAppContext().getString(R.string.account_error);
			break;
		}
		// The finally block makes sure logout and the return to login happen even if the logging
		// above throws.
		if (errorMsg != null) {
			try {
				LogUtils.logInfo("接收到 app出错 强制退出的广播。。。。=msg==" + errorMsg);
				if(AppSettings.isLoginSuccess()) {
					LogUtils.logInfo("退出登陆 。。。。。。");
				} else {
					LogUtils.logInfo("已经退出登陆了。。。。。。");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				LogUtils.logInfo("finally。。");
				LogoutCallback.logout();
				LoginActivity.startMainWithKick(this, errorMsg, ToastStatus.ERROR);
			}
		}
	}
	
	/**
	 * Inner, non-static class, so each listener is tied to the enclosing activity. A click runs
	 * only if more than 1000 ms have passed since the last accepted one. Clicks at 5000, 5600 and
	 * 6100 ms: 5000 runs, 5600 is dropped (600 ms), 6100 runs (1100 ms).
	 */
	public abstract class ThrottledClickListener implements View.OnClickListener {
		private static  final long CLICK_TIME_INTERVAL=1000;
		private long lastClickTime = 0;
		
		public abstract void onThrottledClick(View v);
		
		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Strictly greater than, so a click exactly 1000 ms later is dropped; lastClickTime
			// starts at 0, so the first click always runs.
			if(currentTime-lastClickTime > CLICK_TIME_INTERVAL){
				lastClickTime = currentTime;
				onThrottledClick(v);
			}
		}
	}
	
	/**
	 * Checks only the most recent task, comparing the class name of its top activity with the
	 * given name. A null context or an empty name returns false.
	 */
	private boolean isTopActivity(Context context, String cmdActivityName) {

		boolean isTopActivity = false;
		
		if (context == null || TextUtils.isEmpty(cmdActivityName)) {
			return isTopActivity;
		} else {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
			if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
				ComponentName topActivity = runningTaskInfo.get(0).topActivity;
				String currentActivityName = topActivity.getClassName();
				if (cmdActivityName.equals(currentActivityName)) {
					isTopActivity = true;
				}
			}
		}

		return isTopActivity;
	}
	
	/**
	 * Created lazily by message type 11 from the window's decor view, and set to null in
	 * onDestroy.
	 */
	PopupQueue redPacketView;

}
