/*
 * Runs a chat screen with one peer. One loader fills a pull-to-refresh list with messages, a
 * second loader fills in the peer's name and avatar, and the input bar sends text or images
 * through SendMessageTask. A main-thread Handler does all list repositioning, and it picks where
 * to land from loadMode, which the scroll listener keeps up to date. When the last item in the
 * list is a topic message, sends go through checkAndSend first: it creates a conversation on the
 * server and sends the pending text, photo or picked images only if that succeeds. The input text
 * is restored from a draft store when the fragment starts and saved back in onDestroyView, which
 * also tears down the loaders, listeners, tasks and queued handler messages.
 */
package com.belvono.help.module.im.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.CreateConversationRequest;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.im.adapter.MessageAdapter;
import com.belvono.help.module.im.loader.ChatListLoader;
import com.belvono.help.module.im.loader.MessageLoader;
import com.belvono.help.module.im.loader.UserInfoLoader;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.chat2.SendMessageTask;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.ChatArgs;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsEditText;
import com.belvono.help.views.popup.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement openUserProfile and may override the empty hooks loadMore,
 * onViewsReady and onMessagesShown. On first creation the arguments must carry ARG_USER, ARG_TYPE
 * and "message_id".
 */
public abstract class AbstractChatFragment extends BaseFragment implements 
		LoaderManager.LoaderCallbacks, View.OnClickListener, AbsListView.OnScrollListener {

	/* package */static final String ARG_USER = "arg_user";
	/* package */static final String ARG_TYPE = "arg_type";

	/**
	 * Handler message codes: 1 jumps to the last row; 2 binds freshly loaded messages and then
	 * repositions the list according to loadMode.
	 */
	private static final int MSG_LIST_VIEW_SELECTION_TO_END = 1;
	private static final int MSG_NOTIFY_LIST_VIEW_TO_REFRESH = 2;

	/**
	 * The two ids are distinct so that both loaders can live in the same LoaderManager at once.
	 */
	private static final int LOADER_MESSAGES = 1;
	private static final int LOADER_USER = 2;

	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 2;
	private static final int REQUEST_CODE_MESSAGE_TOPIC_CHECK = 6;
	private static final int REQUEST_CODE_MESSAGE_RECEIVER_CHECK = 7;

	/**
	 * Tags tell checkAndSend which pending content to send once the conversation has been created.
	 */
	private static final int MSG_TAG_TEXT_SEND = 1;
	private static final int MSG_TAG_IMAGE_SEND = 2;
	private static final int MSG_TAG_IMAGES_SEND = 3;

	/**
	 * Message type passed on to SendMessageTask.
	 */
	private static final int MESSAGE_TYPE_TEXT = 1;
	private static final int MESSAGE_TYPE_IMAGE = 2;

	/**
	 * msgtype value that marks a topic message. When the last list item has this type, every send
	 * is routed through checkAndSend.
	 */
	private static final int MSG_TYPE_TOPIC = 5;

	protected String messageId;
	private Activity activity2;
	protected View contentView;
	private LoadingDialog popupMenu;
	protected PullToRefreshListView listView;
	private EmoticonsEditText inputEdit;
	private View sendButton;
	private Button moreButton;
	protected RelativeLayout rootLayout;
	private int lastWindowHeight;
	protected LinearLayout bottomBar;
	protected String imagePath;// 照相路径
	private List<String> selectedImages;// 选择的图片

	private MessageAdapter adapter;
	/**
	 * 1 pins the list to the bottom; 2 keeps the old top row in place after older messages are
	 * added above it; 3 jumps to the top once and then drops to 0; 0 leaves the position alone.
	 * onScroll updates it.
	 */
	private int loadMode = 1;// 刷新后列表定位方式
	private MessageLoader messageLoader;
	private String userName = "";

	protected int chatType = 1;
	protected String userId;// 聊天对象
	/**
	 * Latest result from the messages loader; the handler passes it to the adapter.
	 */
	public List<UiMessage> messages;
	public boolean autoLoadEnabled = true;

	/**
	 * Paging arguments shared with MessageLoader. reloadMessages resets the page to 1, and
	 * handleMessagesLoaded reads the limit.
	 */
	public ChatArgs pager;
	ChatFragment.ProgressListener listener;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_VIEW_SELECTION_TO_END:// 跳到最底部
				LogUtils.logInfo("MSG_LIST_VIEW_SELECTION_TO_END");
				if(adapter != null){
				listView.getRefreshableView().setSelection(adapter.getCount());
				}
				break;
			case MSG_NOTIFY_LIST_VIEW_TO_REFRESH:// 更新listview
				listView.onRefreshComplete();
				// The count is taken before setMessages so the difference gives the number of rows
				// added. For example, 20 rows before and 40 after in mode 2 selects row 20, 20 px
				// from the top, which keeps the previously visible top message where it was.
				int lastCount = adapter.getCount();
				 adapter.setMessages(messages);
				// 加载更多到底部
				if (loadMode == 1)
				{
					listView.getRefreshableView().setSelection(adapter.getCount());
				}
				else if (loadMode == 2) {// 加载更多到Top
					listView.getRefreshableView().setSelectionFromTop(
							adapter.getCount() - lastCount, 20);
				} else if (loadMode == 3) {
					// Reset to 0 because onScroll never changes mode 3, so later scrolls can
					// update the mode again.
					loadMode = 0;
					listView.getRefreshableView().setSelection(0);
				}
				break;

			default:
				break;
			}
		}
	};

	// progress
	protected View progressLayout;
	protected CircleImageView progressUserHead;
	protected TextView progressUsername;
	protected TextView progressStatus;
	private String userHead;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The cast relies on this callback object serving only the messages loader; the user
		// loader has its own callbacks in initUserLoader.
		handleMessagesLoaded(loader, (List<UiMessage>) data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity2 = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the messages loader, then reads the draft in the background, then starts the user
		// loader.
		getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
		loadDraft();
		initUserLoader();
	}
	
	protected List<BackgroundTask> tasks2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values come from the arguments on first creation and from the saved state after
		// recreation, using the same keys onSaveInstanceState writes.
		if (savedInstanceState == null) {
			
			userId = getArguments().getString(ARG_USER);
			chatType = getArguments().getInt(ARG_TYPE);
			messageId = getArguments().getString("message_id");
		} else {
			userId = savedInstanceState.getString(ARG_USER);
			chatType = savedInstanceState.getInt(ARG_TYPE);
			messageId = savedInstanceState.getString("message_id");
		}
		loadMode = 1;
		// Holds the background tasks that onDestroyView must stop.
		tasks2 = new ArrayList<BackgroundTask>();
		initPager();
	}

	public void loadMore(boolean restart) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_USER, userId);
		outState.putInt(ARG_TYPE, chatType);
		outState.putString("message_id", messageId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// onDestroyView sets tasks2 to null, and a retained fragment instance can build a new view
		// without running onCreate again, so the list is recreated here.
		if (tasks2 == null) {
			tasks2 = new ArrayList<BackgroundTask>();
		}
		contentView = inflater.inflate(R.layout.fragment_chat, container, false);

		initViews();
		initListAdapter();
		return contentView;
	}


	protected void initPager() {
		pager = new ChatArgs();
		pager.setPaging(true);
	}

	public void setListener(ChatFragment.ProgressListener l) {
		this.listener = l;
	}

	public void setAutoLoadEnabled(boolean autoLoadEnabled) {
		this.autoLoadEnabled = autoLoadEnabled;
	}

	@SuppressLint("NewApi")
	public void initViews() {
		rootLayout = (RelativeLayout) contentView
				.findViewById(R.id.root_layout);
		listView = (PullToRefreshListView) contentView.findViewById(R.id.list);
		bottomBar = (LinearLayout) contentView.findViewById(R.id.bar_bottom);
		inputEdit = (EmoticonsEditText) contentView
				.findViewById(R.id.et_sendmessage);
		sendButton = contentView.findViewById(R.id.btn_send);
		moreButton = (Button) contentView.findViewById(R.id.btn_more);

		progressLayout = contentView.findViewById(R.id.progress_layout);
		progressUserHead = (CircleImageView) contentView
				.findViewById(R.id.progress_user_head);
		progressUsername = (TextView) contentView
				.findViewById(R.id.progress_username);
		progressStatus = (TextView) contentView
				.findViewById(R.id.progressing_status);

		// Tapping the avatar parses userId as a long; a non-numeric id throws, and the exception
		// is caught and printed.
		progressUserHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					openUserProfile(Long.parseLong(userId), userName, userHead);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * ********************* 发送Et **********************
		 */
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is enabled only while the input holds text.
				if (!TextUtils.isEmpty(s)) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself after its first run, so onStart3 runs only
						// once, on the first layout pass.
						AbstractChatFragment.this.onStart3();
						
						rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

					}
				});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling the list down reloads from page 1 by restarting the loader.
				reloadMessages();
			}
		});

		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// On every pull event the last-updated label is cleared and the loading drawable
				// is set on both ends of the list.
				refreshView.getLoadingLayoutProxy(true, true)
						.setLastUpdatedLabel("");
				refreshView
						.getLoadingLayoutProxy(true, true)
						.setLoadingDrawable(
								getResources().getDrawable(
										R.drawable.default_loading));

			}
		});

		listView.getLoadingLayoutProxy(true, true).setPullLabel("");
		listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
		listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");

		listView.getRefreshableView().setOnScrollListener(this);

		// Hook for subclasses, called once all views and listeners are wired up.
		onViewsReady();

		// 未开启硬件加速时使用硬件图层
	
		try {
			// Uses a hardware layer when the list is not hardware accelerated; any exception from
			// this is caught and printed.
			if (!listView.isHardwareAccelerated()) {
				listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onViewsReady() {
	}

	public void onMessagesShown() {
	}

	/**
	 * 软键盘监听
	 */
	private void onStart3() {
		// Measures the height of the visible window frame, which shrinks when the soft keyboard
		// opens.
		Rect r = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(r);
		int nowWindowHeight = r.height();

		// The first call only records the height. A later call with a different height, such as
		// after the keyboard opens, jumps the list to the last row.
		if (lastWindowHeight == 0) {
			lastWindowHeight = nowWindowHeight;
		} else if (lastWindowHeight != nowWindowHeight) {
			handler.sendEmptyMessage(MSG_LIST_VIEW_SELECTION_TO_END);
		}
	}

	private void initListAdapter() {

		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);

		// The adapter starts empty and is filled by the handler when messages arrive.
		adapter = new MessageAdapter(activity);
		listView.getRefreshableView().setAdapter(adapter);

		// Adds an invisible empty footer row, which also counts toward totalItemCount in onScroll.
		TextView tv1 = new TextView(activity2);
		tv1.setText("");
		tv1.setVisibility(View.INVISIBLE);
		listView.getRefreshableView().addFooterView(tv1);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Mode 3 is left untouched until the handler consumes it. Otherwise the mode is 1 when the
		// last visible row reaches totalItemCount - 1 (for example first 22 + visible 7 = 29 ≥ 30
		// - 1), 2 when the first row is visible, and 0 in between.
		if (loadMode != 3) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				loadMode = 1;
			} else if (firstVisibleItem == 0) {
				loadMode = 2;
			} else {
				loadMode = 0;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// Dragging or flinging the list hides the keyboard.
			CommonUtils.hideKeyboard(activity2);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
			break;

		default:
			break;
		}
	}

	public void scrollToBottomDelayed(final View child) {
		// Posts the jump to the last row 100 ms later instead of right away; the child argument is
		// not read.
		handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END, 100);
	}

	/**
	 * 照相机
	 */
	public void openCamera() {

		// Closes the attachment popup before leaving the screen for the camera.
		if (popupMenu != null) {
			popupMenu.dismiss();
			popupMenu = null;
		}

		// Without external storage there is nowhere to write the photo, so a toast is shown and
		// nothing else happens.
		if (!CommonUtils.isExternalStorageMounted()) {
			String errorStatus = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(activity, errorStatus, Toast.LENGTH_SHORT).show();
			return;
		}

		// The capture directory is keyed by the current user's id and created if it is missing.
		String outFilePath = StorageUtils
				.getExternalImageDir((String
						.valueOf(LoginManager.getInstance().getCurrentUser()
								.getId())));
		new File(outFilePath).mkdirs();

		// The path is kept in a field because the photo arrives later in onActivityResult, where
		// it is sent and added to the media scanner.
		imagePath = StorageUtils.getCaptureFilePath(((String
				.valueOf(LoginManager.getInstance().getCurrentUser().getId()))));
		File finalFile = new File(imagePath);
		try {
			StorageUtils.ensureDirectory(finalFile.getParentFile());
		} catch (Exception e1) {
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size image to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(finalFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public void pickImages() {
		if (popupMenu != null) {
			popupMenu.dismiss();
			popupMenu = null;
		}
		// Opens the multi-image picker with a camera tile, at most 6 selections and mode 1; the
		// result comes back under "select_result".
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
    	// whether show camera
        intent.putExtra("show_camera", true);

 
            // max select image amount
           intent.putExtra("max_select_count", 6);
            // select mode
            intent.putExtra("select_count_mode", 1);

        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:// 发送照相
				if (adapter != null) {
					// The last adapter item decides the route: a topic message goes through
					// checkAndSend, anything else is sent directly. After either, the photo file
					// is broadcast to the media scanner.
					UiMessage uimessage = (UiMessage) adapter.getItem(adapter
							.getCount() - 1);
					if (uimessage != null
							&& MSG_TYPE_TOPIC == uimessage
									.getMessageinfo().getMsgtype()) {
						checkAndSend(uimessage.getMessageinfo(),
								MSG_TAG_IMAGE_SEND);
					} else {
						sendMessage(imagePath, MESSAGE_TYPE_IMAGE);
					}
					// 向相册中添加一张图片
					activity.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(imagePath))));
				}
				break;
			case REQUEST_CODE_PICK_IMAGE:// 选择picture
				// Kept in a field so checkAndSend can send these images after its network call
				// returns.
				selectedImages = data.getStringArrayListExtra("select_result");
				if (adapter != null) {
					UiMessage uimessage = (UiMessage) adapter.getItem(adapter
							.getCount() - 1);
					if (uimessage != null
							&& MSG_TYPE_TOPIC == uimessage
									.getMessageinfo().getMsgtype()) {
						checkAndSend(uimessage.getMessageinfo(),
								MSG_TAG_IMAGES_SEND);
					} else {
						// Each picked image is sent as its own image message.
						for (String selectedImage : selectedImages) {
							sendMessage(selectedImage, MESSAGE_TYPE_IMAGE);
						}
					}
				}
				break;
			case REQUEST_CODE_MESSAGE_TOPIC_CHECK:
				// A non-empty "extras" string is sent as an image message.
				String check = data.getStringExtra("extras");
				if (!TextUtils.isEmpty(check)) {
					sendMessage(check, MESSAGE_TYPE_IMAGE);
				}
				break;
			case REQUEST_CODE_MESSAGE_RECEIVER_CHECK:
				// Closes the host activity.
				activity.finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 异步重新加载消息列表.
	 */
	public void reloadMessages() {
		// Resets to page 1, then destroys and restarts the loader so a fresh load runs.
		pager.setPage(1);
		getLoaderManager().destroyLoader(LOADER_MESSAGES);
		getLoaderManager().restartLoader(LOADER_MESSAGES, null, this);

	}

	@Override
	public Loader<List<UiMessage>> onCreateLoader(int id, Bundle args) {
		// The loader instance is reused across restarts and is handed the fragment's pager and
		// peer id.
		if (messageLoader == null) {
			messageLoader = new MessageLoader(activity, getPager(), userId);
		}

		return messageLoader;
	}

	public void handleMessagesLoaded(Loader<List<UiMessage>> loader,
			List<UiMessage> data) {
		// data must not be null here, since size() is called on it first.
		LogUtils.logInfo("AbstractChatFragment .onLoadFinished ==== " + data.size());
		messages = data;
		if (getActivity() != null) {
			handler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW_TO_REFRESH);
			// Hook for subclasses, called after the refresh has been queued.
			onMessagesShown();

			// The key joins the current user id and the peer id; for example, ids 12 and 345 give
			// "12345".
			String key = "" + LoginManager.getInstance().getCurrentUser().getId() + userId;
			boolean  isloadmore = (Boolean) PreferenceHelper.getValue(JHDApp.getAppContext(), key, false);
			// When the flag is set and the page came back shorter than the limit, loadMore(false)
			// is called; it is empty here unless a subclass overrides it.
			if (isloadmore && data.size() < pager.getLimit() ) {
				loadMore(false);
			}
			
			// With a limit of 20 or less, a jump to the last row is queued one second later.
			if(pager.getLimit() <= 20){
				handler.sendEmptyMessageDelayed(MSG_LIST_VIEW_SELECTION_TO_END,
						1000);
				LogUtils.logInfo("");
			}else{
				LogUtils.logInfo("不是 第一次加载");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Hides the keyboard and closes the screen.
		case R.id.ly_left:
			CommonUtils.hideKeyboard(activity);
			activity.finish();
			break;

		case R.id.btn_more:
			CommonUtils.hideKeyboard(activity);
			// Any popup already showing is dismissed before a new one is built.
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			// This fragment is passed to the dialog as its listener. The dialog is shown at the
			// bottom centre of the root layout, and then the list jumps to the end.
			popupMenu = new LoadingDialog(activity2, this);
			popupMenu.showAtLocation((View) contentView.findViewById(R.id.root_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			scrollToBottomDelayed(v);
			break;
		case R.id.btn_send:
			// Empty input sends nothing. A null adapter also sends nothing.
			if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
				if (adapter != null) {
					UiMessage uimessage = (UiMessage) adapter.getItem(adapter
							.getCount() - 1);
					if (uimessage != null
							&& MSG_TYPE_TOPIC == uimessage
									.getMessageinfo().getMsgtype()) {
						checkAndSend(uimessage.getMessageinfo(),
								MSG_TAG_TEXT_SEND);
					} else {
						if (!TextUtils.isEmpty(inputEdit.getText().toString()))
							sendMessage(inputEdit.getText().toString(),
									MESSAGE_TYPE_TEXT);
					}

				}
			}

			break;
		case R.id.btn_picture:
			// Handled here alongside the input-bar buttons.
			pickImages();
			break;
		case R.id.btn_take_picture:
			openCamera();
			break;
		}

	}

	/**
	 * 为话题消息创建会话, 成功后按 tag 发送待发内容.
	 */
	public void checkAndSend(final MessageInfo msgInfo, final int tag) {
		// Needs a non-empty attachment JSON array; its first object's "bang_id" is sent with the
		// peer id. An empty array throws at getJSONObject(0), and that exception is only printed.
		if (!TextUtils.isEmpty(msgInfo.getAtt().toString())) {
				JSONArray att;
				try {
					att = new JSONArray(msgInfo.getAtt().toString());
					JSONObject jsonObject = att.getJSONObject(0);
					String bangId = jsonObject.optString("bang_id");
					new CreateConversationRequest(new HttpCallback() {

						@Override
						public void onStart3() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> resInfo) {
							if (resInfo != null
									&& resInfo.statusCode == 200) {
								// 返回信息
								if (!TextUtils.isEmpty(resInfo.result)) {
									try {
										JSONObject resJo = new JSONObject(
												resInfo.result);
										// Only HTTP 200 with a non-empty body counts, and response
										// codes 0 and 1020 are both treated as success; any other
										// code shows its "msg" as an error toast.
										if (resJo.optInt("code") == 0
												|| resJo.optInt("code") == 1020) {
											// Writes 0 to the preference entry that saveDraft
											// reads, so saveDraft then deletes no stored message.
											PreferenceHelper.putValue(JHDApp.getAppContext(),"",0l);
											switch (tag) {
											case MSG_TAG_TEXT_SEND:
												// The text is read from the input when the response
												// arrives, not when send was tapped.
												sendMessage(inputEdit.getText()
														.toString(),
														MESSAGE_TYPE_TEXT);
												break;
											case MSG_TAG_IMAGE_SEND:
												sendMessage(imagePath,
														MESSAGE_TYPE_IMAGE);
												break;
											case MSG_TAG_IMAGES_SEND:
												if (selectedImages != null)
													for (String selectedImage : selectedImages) {
														sendMessage(
																selectedImage,
																MESSAGE_TYPE_IMAGE);
													}

												break;

											default:
												break;
											}

										} else {
											ToastUtils.showCenterToast(activity,
													resJo.optString("msg"),
													false,
													ToastUtils.ToastStatus.ERROR);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}

						}

						// Network failures are ignored, so nothing is sent and no message is
						// shown.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					}, userId, bangId).send(HttpConstants.HttpRequestType.post);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Runs first so the input text is captured while inputEdit still exists.
		saveDraft();
		if (messageLoader != null) {
			messageLoader.cancelLoad();
			messageLoader.clearData();
			messageLoader = null;
		}
		if (userLoader != null) {
			userLoader.cancelLoad();
			userLoader = null;
		}
		
		// Both loaders are destroyed after being cancelled and dropped, so the next view starts
		// with fresh ones.
		getLoaderManager().destroyLoader(LOADER_MESSAGES);
		getLoaderManager().destroyLoader(LOADER_USER);

		// Detaches the listeners and the adapter before the fields holding them are set to null.
		listView.getRefreshableView().setOnScrollListener(null);
		listView.getRefreshableView().setOnTouchListener(null);
		listView.getRefreshableView().setAdapter(null);
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		if (messages != null) {
			messages.clear();
			messages = null;
		}
		selectedImages = null;
		listView = null;
		activity2 = null;
		// Stops every recorded task, including the draft task saveDraft has just added.
		for (BackgroundTask task : tasks2) {
			task.stopTask();
		}
		tasks2.clear();
		tasks2 = null;
		// Drops queued jumps, such as the one-second delayed scroll, which would otherwise run
		// after listView has been set to null.
		handler.removeCallbacksAndMessages(null);
		contentView = null;
		
		super.onDestroyView();
	}

	/**
	 * 用户信息加载器
	 */
	private UserInfoLoader userLoader;

	protected void initUserLoader() {
		// Uses its own callbacks so that the messages callback's cast in onLoadFinished is never
		// given user data.
		getLoaderManager().initLoader(LOADER_USER, null,
				new LoaderManager.LoaderCallbacks() {
					@Override
					public void onLoadFinished(Loader loader, Object result) {
						handleUserLoaded(loader, (BaseUserInfo) result);
					}

					@Override
					public Loader onCreateLoader(int id, Bundle args) {
						// The loader is created once with the peer id and then reused.
						if (userLoader == null) {
							userLoader = new UserInfoLoader(activity, userId);
						}

						return userLoader;
					}

					@Override
					public void onLoaderReset(Loader loader) {

					}

					public void handleUserLoaded(Loader<BaseUserInfo> loader,
							BaseUserInfo user) {

						// Skips all work once the fragment is detached.
						if (getActivity() != null) {
							if (user != null) {
								userName = user.getNick();
							} else {
								// With no user record, id "10000" gets a fixed name from
								// resources; any other id shows the raw id and triggers a fetch of
								// the user info.
								if ("10000".equals(userId))
									userName = JHDApp.getAppContext()
											.getResources()
											.getString(R.string.bang_xiao_bang);
								else {
									userName = userId;
									// 获取用户信息
									ChatListLoader.fetchUserInfo(userId);
								}

							}
							progressUsername.setText(userName);
							// A missing user gives an empty avatar URL, which is still passed to
							// the image loader.
							userHead = user == null ? "" : user.getHead();
							JHDApp.getInstance().imageLoader.displayImage(userHead,
									progressUserHead, BitmapUtils.avatar120DisplayOptions());

							// Passes the resolved name to the host as the title when a listener is
							// set.
							if (listener != null)
								listener.setTitleText(userName);
						}
					}
				});
	}

	/**
	 * Load draft
	 */
	protected void loadDraft() {
		// Reads the saved draft off the main thread and puts it into the input in onPostExecute;
		// an empty draft leaves the input as it is.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return queryDraft(params);
			}

			@Override
			protected void onPostExecute(String result) {
				applyDraft(result);
			}

			protected String queryDraft(Void... params) {
				return MessageSender.getInstance().getChatListDb()
						.selectDraft(userId);
			}

			protected void applyDraft(String draft) {
				if (!TextUtils.isEmpty(draft)) {
					inputEdit.setText(draft);
				}
			}
		};
		// API 11 and later run the task on a newly created cached thread pool; older versions use
		// execute().
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(Executors.newCachedThreadPool());
		else
			task.execute();
	}

	/**
	 * Save draft
	 */
	protected void saveDraft() {
		// The text is read on the calling thread, before the view goes away; the background work
		// only uses this copy.
		final String draft = inputEdit.getText().toString();
		final BackgroundTask task = new BackgroundTask() {
			@Override
			public void runResult() {
				// A non-empty draft is stored with the current time.
				long now = System.currentTimeMillis();
				long timestamp = now;
				MessageDB mdb = new MessageDB(userId);
				MessageInfo minfo = mdb.getLastMesssage();
				if (TextUtils.isEmpty(draft) && minfo != null) {
					timestamp = minfo.getTime();
				}

				// A non-zero id stored under this preference entry deletes that message from this
				// peer's message table.
				long messageId = (Long) PreferenceHelper.getValue(
						JHDApp.getAppContext(), "", 0l);
				if (messageId != 0) {
					MessageDB messageDB = new MessageDB(userId);
					messageDB.deleteMessageById(String.valueOf(messageId));
				}

				// Only a non-empty draft is inserted.
				if (!TextUtils.isEmpty(draft)) {
					MessageSender.getInstance().getChatListDb()
							.insertDraft(draft, timestamp, userId);
				}
			}
		};
		// The task is recorded so onDestroyView can stop it.
		task.startTask();
		tasks2.add(task);
	}

	protected void sendMessage(String content, int type, String level) {
		// The input is cleared on every send, including image sends.
		inputEdit.getText().clear();

		// Sends from the current user to the peer, using this fragment's chat type, the message
		// type and level.
		SendMessageTask task = new SendMessageTask(activity2,
				getCurrentUserId(), getUserId(), content, chatType, type, level);
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(Executors.newCachedThreadPool());
		else
			task.execute();
	}
	
	
	protected void sendMessage(String content, int type) {
		// Sends with an empty level.
		sendMessage(content, type, "");
	}

	/**
	 * @return the userId
	 */
	protected String getUserId() {
		return userId;
	}

	/**
	 * @return user id
	 */
	protected String getCurrentUserId() {
		// The current user's id as a string, read from LoginManager on each call.
		return String.valueOf(LoginManager.getInstance().getCurrentUser().getId());
	}

	public ChatArgs getPager() {
		return pager;
	}

	/**
	 * Called with the peer id parsed as a long, the loaded nickname and the avatar URL.
	 */
	public abstract void openUserProfile(long uid, String nickName,
			String attached);

	@Override
	public boolean isOn() {
		// Only delegates to the base class.
		return super.isOn();
	}
}
