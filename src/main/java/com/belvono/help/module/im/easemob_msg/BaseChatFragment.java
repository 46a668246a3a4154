/*
 * Base chat screen that shows a conversation with one user in a pull-to-refresh list, takes text
 * and image input, and hands the actual sending to subclasses through sendTextMessage,
 * sendFileMessage and sendMessageInfo. onCreate reads the user id, chat type and message id from
 * the arguments or saved state and registers for message events. onCreateView inflates the layout
 * and then runs initViews and bindListeners, and onActivityCreated starts the user-info loader (id
 * 2) before the subclass's initData. Subclasses fill messages and post MSG_DATA_READY to the
 * handler, which copies them into the adapter and positions the list using the scrollMode that
 * onScroll keeps updated. onDestroyView cancels loaders and background tasks and drops every view
 * reference.
 */
package com.belvono.help.module.im.easemob_msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.dialog.UserCardDialog;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.im.easemob.util.ConversationHelper;
import com.belvono.help.module.im.easemob.dispatch.listener.ListenerManager;
import com.belvono.help.module.im.easemob.dispatch.listener.MessageListener;
import com.belvono.help.module.im.easemob.message.MessageCallback;
import com.belvono.help.module.im.easemob.message.MessageFactory;
import com.belvono.help.module.im.easemob_msg.adapter.MessageAdapter;
import com.belvono.help.module.im.loader.ChatListLoader;
import com.belvono.help.module.im.loader.MessageLoader;
import com.belvono.help.module.im.loader.UserInfoLoader;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.ChatArgs;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsEditText;
import com.belvono.help.views.popup.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public abstract class BaseChatFragment extends BaseFragment implements OnClickListener, OnScrollListener,
		MessageListener, MessageCallback, MessageAdapter.OnResendClickListener {
	/**
	 * Where the list should end up after new data arrives: DYNAMIC leaves it alone, FORCE_BOTTOM
	 * jumps to the newest row, FORCE_TOP keeps the old first row in place after older rows are
	 * prepended, and NO jumps to the top once.
	 */
	private final static int SCROLL_MODE_DYNAMIC = 0;
	private final static int SCROLL_MODE_FORCE_BOTTOM = 1;
	private final static int SCROLL_MODE_FORCE_TOP = 2;
	private final static int SCROLL_MODE_NO = 3;

	protected final static int MSG_SCROLL_BOTTOM = 1;
	protected final static int MSG_DATA_READY = 2;
	private final static int IMAGE_CAPTURE = 1;
	private final static int PICK_IMAGES = 2;
	private final static int SHARE_EXTERNAL_DATA = 6;
	public final static int FINISH_ACTIVITY = 7;

	private EmoticonsEditText inputEditText;

	private Button moreButton;
	private View sendButton;
	protected RelativeLayout rootLayout;

	protected PullToRefreshListView listView;
	protected CircleImageView userHead;
	protected TextView userNameView;

	protected TextView statusView;

	private LoadingDialog morePopup;
	/**
	 * Starts at 1, which is SCROLL_MODE_FORCE_BOTTOM, so the first batch of messages opens at the
	 * newest one.
	 */
	private int scrollMode = 1;
	private Activity activity3;
	protected LinearLayout bottomBar;
	private MessageAdapter adapter;
	private MessageLoader messageLoader;
	private UserInfoLoader userLoader;
	protected List<BackgroundTask> tasks3;
	/**
	 * Visible window height from the last keyboard check, with 0 meaning no height has been
	 * recorded yet.
	 */
	private int lastDisplayHeight;
	protected String userId;
	private String userName = "";
	private String userHeadUrl;
	protected int chatType = 1;
	private List<String> selectedImages;
	protected View rootView;
	protected View progressLayout;

	protected String cameraImagePath;
	public ChatArgs dataLoader;
	ChatFragment.ChatViewCallback callback;
	public List<UiMessage> messages;
	MessageFactory emHelper;
	public boolean autoScroll = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity3 = activity;
	}
	
	protected String messageId;
	
	@Override
	public void onResume() {
		super.onResume();
		
		ConversationHelper.setCurrentChat(messageId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUserInfoLoader();
		initData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the values come from getArguments(), which must therefore be set;
		// after recreation they come from the bundle written in onSaveInstanceState under the same
		// keys.
		if (savedInstanceState == null) {
			userId = getArguments().getString("arg_user");
			chatType = getArguments().getInt("arg_type");
			messageId = getArguments().getString("message_id");
		} else {
			userId = savedInstanceState.getString("arg_user");
			chatType = savedInstanceState.getInt("arg_type");
			messageId = savedInstanceState.getString("message_id");
		}
		scrollMode = SCROLL_MODE_FORCE_BOTTOM;
		tasks3 = new ArrayList<>();
		initChatArgs();
		messages = new ArrayList<>();
		ListenerManager.getInstance().addListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("arg_user", userId);
		outState.putInt("arg_type", chatType);
		outState.putString("message_id", messageId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onDestroyView sets both lists to null, so a view recreated from the back stack without a
		// new onCreate needs fresh lists here.
		if (tasks3 == null) {
			tasks3 = new ArrayList<>();
		}
		if (messages == null) {
			messages = new ArrayList<>();
		}
		rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		initViews();
		bindListeners();
		return rootView;
	}

	protected void initChatArgs() {
		dataLoader = new ChatArgs();
		dataLoader.setEnabled(true);
	}

	public void showUserDialog(long userId, String userName, String headUrl) {
		BaseUserInfo baseUserInfo = new BaseUserInfo();
		baseUserInfo.setHead(headUrl);
		baseUserInfo.setId("" + userId);
		baseUserInfo.setNick(userName);

		UserCardDialog dialog = new UserCardDialog(activity, baseUserInfo);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setWindowAnimations(R.style.dialogWindowAnim);
	}

	public void setCallback(ChatFragment.ChatViewCallback callback) {
		this.callback = callback;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void initViews() {
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);

		bottomBar = (LinearLayout) rootView.findViewById(R.id.bar_bottom);

		inputEditText = (EmoticonsEditText) rootView.findViewById(R.id.et_sendmessage);

		sendButton = rootView.findViewById(R.id.btn_send);
		moreButton = (Button) rootView.findViewById(R.id.btn_more);

		progressLayout = rootView.findViewById(R.id.progress_layout);
		userHead = (CircleImageView) rootView.findViewById(R.id.progress_user_head);
		userNameView = (TextView) rootView.findViewById(R.id.progress_username);

		statusView = (TextView) rootView.findViewById(R.id.progressing_status);

		// userId is parsed as a long, so a non-numeric id throws NumberFormatException, which is
		// caught and printed, and no card is shown.
		userHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showUserDialog(Long.parseLong(userId), userName, userHeadUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		// Keeps the send button enabled only while the input holds at least one character.
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The listener removes itself after its first call, so for each view creation the keyboard
		// check runs once; because lastDisplayHeight is never reset, a later creation compares
		// against the height stored by an earlier one.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkKeyboardChange();
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}

		});
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				// The loading labels and drawable are reset on every pull event so the header
				// shows no "last updated" text and uses the app's own spinner.
				refreshView.getLoadingLayoutProxy(true, true).setLastUpdatedLabel("");
				refreshView.getLoadingLayoutProxy(true, true).setLoadingDrawable(
						getResources().getDrawable(R.drawable.default_loading));
			}
		});
		// Empty labels leave only the drawable visible while pulling, refreshing or releasing.
		listView.getLoadingLayoutProxy(true, true).setPullLabel("");
		listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
		listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
		// The scroll listener goes on the inner ListView so onScroll and onScrollStateChanged
		// below receive its events.
		listView.getRefreshableView().setOnScrollListener(this);
		onViewsInitialized();
	}

	public void onViewsInitialized() {
	}

	public void onLayoutReady() {

	}

	// A change of the visible height means the soft keyboard was shown or hidden
	private void checkKeyboardChange() {
		// Compares the window's visible frame height, which shrinks when the soft keyboard covers
		// part of the window.
		Rect rect = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(rect);
		int currentDisplayHeight = rect.height();
		// Zero is the unset marker, so the first measurement is only stored and triggers no
		// scroll.
		if (lastDisplayHeight == 0) {
			lastDisplayHeight = currentDisplayHeight;
		} else {
			if (lastDisplayHeight != currentDisplayHeight) {
				handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
			}
		}
	}

	private void bindListeners() {
		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		inputEditText.setOnClickListener(this);

		// The adapter is created here rather than in onCreate, so it exists only while the view
		// does; onDestroyView clears it and sets it to null.
		adapter = new MessageAdapter(activity);
		adapter.setClickListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		// An invisible footer row leaves empty space under the last message; its text only gives
		// the row a height.
		TextView view = new TextView(activity3);
		view.setText("增加底部空间");
		view.setVisibility(View.INVISIBLE);
		listView.getRefreshableView().addFooterView(view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// SCROLL_MODE_NO is kept until MSG_DATA_READY consumes it. With 20 rows, firstVisibleItem
		// 15 and visibleItemCount 5, 15+5 = 20 >= 19, so the mode becomes FORCE_BOTTOM; the
		// one-row slack means showing everything except the footer still counts as being at the
		// bottom.
		if (scrollMode != 3) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				scrollMode = SCROLL_MODE_FORCE_BOTTOM;
			} else if (firstVisibleItem == 0) {
				scrollMode = SCROLL_MODE_FORCE_TOP;
			} else
				scrollMode = SCROLL_MODE_DYNAMIC;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// A finger drag or fling hides the keyboard; an idle list leaves it as it is.
		case OnScrollListener.SCROLL_STATE_FLING:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			CommonUtils.hideKeyboard(activity3);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		}
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment. Its pending
	 * messages are removed in onDestroyView.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_BOTTOM:
				// A position equal to the adapter count lies past the last message, so
				// setSelection there shows the end of the list.
				if (adapter != null)
					listView.getRefreshableView().setSelection(adapter.getCount());
				break;
			case MSG_DATA_READY:
				listView.onRefreshComplete();
				// The count is read before the messages are replaced, so the difference is how
				// many rows were added. For example, 20 shown plus 10 older loaded gives 30, and
				// setSelectionFromTop(10, 20) keeps the message that was first at 20 px from the
				// top.
				int before = adapter.getCount();
				adapter.setMessages(messages);
				if (scrollMode == SCROLL_MODE_FORCE_BOTTOM) {
					listView.getRefreshableView().setSelection(adapter.getCount());
				} else if (scrollMode == SCROLL_MODE_FORCE_TOP) {
					listView.getRefreshableView().setSelectionFromTop(adapter.getCount() - before, 20);
				} else if (scrollMode == SCROLL_MODE_NO) {
					// NO is a one-shot request: it jumps to the top and then falls back to DYNAMIC
					// so later loads do not jump again.
					scrollMode = SCROLL_MODE_DYNAMIC;
					listView.getRefreshableView().setSelection(0);
				}
				break;
			}
		}
	};

	public void scrollToBottomDelayed(View view) {
		// The 100 ms delay lets a pending layout change, such as the popup opening, finish before
		// scrolling to the bottom.
		handler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 100);
	}

	public void takePhoto() {

		// The chooser popup is closed first so it does not stay over the camera result.
		if (morePopup != null) {
			morePopup.dismiss();
			morePopup = null;
		}
		// Without mounted external storage the camera has nowhere to write the file, so the user
		// only gets a toast.
		if (!CommonUtils.isExternalStorageMounted()) {
			String stringToast = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(activity, stringToast, Toast.LENGTH_SHORT).show();
		} else {
			File imgPath = new File(StorageUtils.getExternalImageDir(String.valueOf(LoginManager.getInstance()
					.getCurrentUser().getId())));
			imgPath.mkdirs();
			// The path is kept in a field because the camera writes the picture there via
			// EXTRA_OUTPUT and onActivityResult reads the same field to send the file.
			cameraImagePath = StorageUtils.getCaptureFilePath(String.valueOf(LoginManager.getInstance().getCurrentUser()
					.getId()));
			File file = new File(cameraImagePath);
			try {
				StorageUtils.ensureDirectory(file.getParentFile());
			} catch (Exception e) {
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			startActivityForResult(intent, IMAGE_CAPTURE);

		}
	}

	public void pickImages() {

		if (morePopup != null) {
			morePopup.dismiss();
			morePopup = null;
		}
		// The selector lets the user take a photo inside it and caps the selection at 6 images.
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		// max select image amount
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 6);
		// select mode (MultiImageSelectorActivity.MODE_SINGLE OR
		// MultiImageSelectorActivity.MODE_MULTI)
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 1);

		startActivityForResult(intent, PICK_IMAGES);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {

			case IMAGE_CAPTURE:

				// When the newest message has type 5, the result goes to sendMessageInfo with
				// input code 2 (camera) instead of being sent as a file.
				if (adapter != null) {
					UiMessage uiMessage = (UiMessage) adapter.getItem(adapter.getCount() - 1);
					if (uiMessage != null && 5 == uiMessage.getMessageinfo().getMsgtype()) {
						sendMessageInfo(uiMessage.getMessageinfo(), 2);
					} else {
						sendFileMessage(cameraImagePath, null);
					}
					// The media scanner broadcast makes the new photo appear in the device
					// gallery.
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(cameraImagePath))));

				}
				break;
			case PICK_IMAGES:
				// The selected paths are sent one file message each, in the order the selector
				// returned them.
				selectedImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

				if (adapter != null) {
					UiMessage uiMessage = (UiMessage) adapter.getItem(adapter.getCount() - 1);
					if (uiMessage != null && 5 == uiMessage.getMessageinfo().getMsgtype()) {
						sendMessageInfo(uiMessage.getMessageinfo(), 3);
						// The return skips the per-image sends, so a type 5 last message gets one
						// sendMessageInfo call with code 3 for the whole selection.
						return;
					}

					for (String cameraimagepath : selectedImages) {
						sendFileMessage(cameraimagepath, null);
					}
				}

				break;
			case SHARE_EXTERNAL_DATA:
				// The shared file path arrives in the "extras" string; an empty or missing path
				// sends nothing.
				String path = data.getStringExtra("extras");
				if (!TextUtils.isEmpty(path)) {
					sendFileMessage(path, null);
				}
				break;
			case FINISH_ACTIVITY:
				activity.finish();
				break;
			}
		}
	}

	public void onRefreshData() {
		// Resets paging to the first page; subclasses extend this to reload the list when the user
		// pulls to refresh.
		dataLoader.setPage(1);
	}

	public abstract void sendFileMessage(String imagePath, EMMessage mMessage);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_left: // 返回
			CommonUtils.hideKeyboard(activity);
			activity.finish();
			break;
		case R.id.btn_more:
			CommonUtils.hideKeyboard(activity);
			// Any open popup is dismissed before a new one replaces the field, so only one is
			// showing.
			if (morePopup != null) {
				if (morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
				}
			}
			// The popup gets this fragment as its click listener, so its picture and take-picture
			// buttons come back to the btn_picture and btn_take_picture cases below.
			morePopup = new LoadingDialog(activity3, this);
			morePopup.showAtLocation((View) rootView.findViewById(R.id.root_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			scrollToBottomDelayed(v);
			break;
		case R.id.btn_send:
			// If the newest message has type 5, the text goes to sendMessageInfo with code 1 and
			// the input is not cleared; otherwise it is sent as a new text message and the box is
			// emptied.
			if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
				if (adapter != null) {
					UiMessage message = (UiMessage) adapter.getItem(adapter.getCount() - 1);
					if (message != null && 5 == message.getMessageinfo().getMsgtype()) {
						sendMessageInfo(message.getMessageinfo(), 1);
						return;
					}
					if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
						
						sendTextMessage(inputEditText.getText().toString(),null);
						inputEditText.setText("");
					}
				}
			}

			break;

		case R.id.btn_picture:
			pickImages();
			break;
		case R.id.btn_take_picture:
			takePhoto();
			break;
		default:
			break;
		}
	}
	
	public abstract void sendTextMessage(String content, EMMessage emsg);
	
	/**
	 * Hook for replying to a type 5 message. The input code is 1 for text, 2 for a camera photo
	 * and 3 for picked images.
	 */
	public void sendMessageInfo(MessageInfo message, int type) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {

		// Loaders are cancelled before their LoaderManager entries are destroyed; id 2 is the
		// user-info loader started in initUserInfoLoader.
		if (messageLoader != null) {
			messageLoader.cancelLoad();
			messageLoader.clearData();
			messageLoader = null;
		}
		if (userLoader != null) {
			userLoader.cancelLoad();
			userLoader = null;
		}
		getLoaderManager().destroyLoader(1);
		getLoaderManager().destroyLoader(2);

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
		activity3 = null;
		// Subclasses add background work to tasks3, and each task is stopped before the list is
		// dropped.
		for (BackgroundTask task : tasks3)
			task.stopTask();
		tasks3.clear();
		tasks3 = null;
		// Removing pending messages stops a queued scroll or MSG_DATA_READY from reaching listView
		// and adapter, which are null from this point.
		handler.removeCallbacksAndMessages(null);
		rootView = null;
		super.onDestroyView();
	}

	protected abstract void initData();

	protected void initUserInfoLoader() {
		LoaderManager.LoaderCallbacks<BaseUserInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<BaseUserInfo>() {

			@Override
			public void onLoadFinished(Loader<BaseUserInfo> loader, BaseUserInfo data) {
				bindUserInfo(loader, data);
			}

			@Override
			public Loader<BaseUserInfo> onCreateLoader(int id, Bundle args) {
				// The loader is reused if it already exists, so a second onCreateLoader does not
				// start another fetch for the same user.
				if (userLoader == null) {
					userLoader = new UserInfoLoader(activity, userId);
				}
				return userLoader;
			}

			@Override
			public void onLoaderReset(Loader<BaseUserInfo> loader) {
			}

			public void bindUserInfo(Loader<BaseUserInfo> loader, BaseUserInfo data) {
				// Results that arrive after the fragment has left its activity are dropped,
				// because the views may no longer be valid.
				if (getActivity() != null) {
					if (data != null) {
						userName = data.getNick();
					} else {
						// With no profile data, user "10000" shows a fixed string resource, and
						// any other user shows the raw id while a fetch of the profile is started.
						if ("10000".equals(userId)) {

							userName = JHDApp.getAppContext().getResources().getString(R.string.bang_xiao_bang);
						} else {
							userName = userId;
							ChatListLoader.fetchUserInfo(userId);
						}

					}
					userNameView.setText(userName);
					// A missing profile gives an empty head URL, which is still passed to the
					// image loader for the avatar view.
					userHeadUrl = data == null ? "" : data.getHead();
					JHDApp.getInstance().imageLoader.displayImage(userHeadUrl, userHead,
							BitmapUtils.avatar120DisplayOptions());
					if (callback != null)
						callback.setChatTitle(userName);
				}
			}
		};
		getLoaderManager().initLoader(2, null, loaderCallbacks);
	}

	@Override
	public boolean isOn() {
		return super.isOn();
	}
}
