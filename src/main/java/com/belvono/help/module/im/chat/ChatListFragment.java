/*
 * Shows the user's conversation sessions in a list, with an optional header supplied by
 * subclasses. Lists loaded by a LoaderManager loader reach showSessions through onLoadFinished and
 * are parked in the sessions field. A main-thread Handler message then hands them to the adapter
 * and refreshes the header. Taps open a screen chosen by session type, and long taps offer
 * deletion, which for some types first asks the server about the conversation. Every HTTP reply
 * arrives at one onSuccess, which picks its handling branch by matching the reply's seq against
 * each stored request's sign, and database writes run inside BackgroundTask instances.
 */
package com.belvono.help.module.im.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.beans.ImMessageHistory;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.BangMessageListRequest;
import com.belvono.help.http.request.DeleteBangMessagesRequest;
import com.belvono.help.http.request.DeleteConversationRequest;
import com.belvono.help.http.request.DeleteConversationRequest2;
import com.belvono.help.http.request.UnchangedMessageRequest;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.comment.CommentListActivity;
import com.belvono.help.module.im.activity.ChatActivity;
import com.belvono.help.module.im.adapter.SessionListAdapter;
import com.belvono.help.module.im.loader.ChatListLoader;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.handler.MessageProcessor;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.activity.BangApplyMeListActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MessageTextUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses decide only the header, through getHeaderView and updateHeader; loading, list events
 * and server replies are all handled here.
 */
public abstract class ChatListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, HttpCallback {

	/**
	 * The same id is passed to initLoader and destroyLoader, so onDestroy releases exactly the
	 * loader this fragment started.
	 */
	private final int loaderId = 121224;

	private ListView listView;

	/**
	 * Kept so onCreateLoader returns one instance on repeated calls and onDestroy can cancel a
	 * load still in flight.
	 */
	private ChatListLoader sessionLoader;

	private SessionListAdapter adapter;

	/**
	 * Hand-off slot between showSessions and handler message 2: it is filled just before the
	 * message is sent and cleared once the adapter has taken the list.
	 */
	List<ConversationSession> sessions;

	/**
	 * Each request field is kept so onSuccess can recognise its reply: a reply belongs to a
	 * request when the reply's seq equals that request's getSign(). A newer request stored in the
	 * same field replaces the older one, so a late reply to the older request matches nothing.
	 */
	private DeleteConversationRequest sessionDeleteRequest;

	private UnchangedMessageRequest bangApplyRequest;

	private BangMessageListRequest historyRequest;
	private DeleteBangMessagesRequest bangDeleteRequest;
	private DeleteConversationRequest2 queryRequest;
	/**
	 * Built in initViews from onCreateView, so it is bound to the main thread's Looper and its
	 * messages touch views safely; onDestroy sets it to null.
	 */
	Handler handler;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are declared raw, so data arrives as Object and is cast to the list type
		// that onCreateLoader declares.
		showSessions((Loader<List<ConversationSession>>) loader,
				(List<ConversationSession>) data);
	}

	/**
	 * initViews calls this twice, first to test for null and then to add the result as a list
	 * header; a null result leaves the list without a header.
	 */
	public abstract View getHeaderView();

	/**
	 * Called after the header is added and again each time a loaded list reaches the adapter, so
	 * the header can follow the current sessions.
	 */
	public abstract void updateHeader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogUtils.logInfo("onCreateView");
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_chatlist, container,
				false);
		// Must run before initAdapter, because initAdapter posts to the handler that initViews
		// creates.
		initViews(view);
		initAdapter();
		return view;

	}

	@Override
	public void onDestroy() {
		// Cancels any load still in progress before the loader is destroyed, so a late result is
		// not delivered to a fragment that is going away.
		if (sessionLoader != null) {
			sessionLoader.cancelLoad();
			sessionLoader = null;
		}
		getLoaderManager().destroyLoader(loaderId);
		handler = null;
		sessions = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the loader, or reconnects to an existing one after recreation; each result comes
		// back through onLoadFinished.
		getLoaderManager().initLoader(loaderId, null, this);
		LogUtils.logInfo("onActivityCreated");
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.chat_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		if (null != getHeaderView()) {
			listView.addHeaderView(getHeaderView());
			updateHeader();
		}

		// Message 1 builds a fresh adapter and attaches it to the list. Message 2 moves the parked
		// sessions into the adapter, creating an adapter first if none exists. Both run on the
		// main thread, in the order the messages were sent.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case 1:
						adapter = new SessionListAdapter(activity);
						listView.setAdapter(adapter);
						break;
					case 2:
						if (null == adapter) {
							adapter = new SessionListAdapter(activity);
						}

						adapter.setSessions(sessions);
						// Clearing the field drops the fragment's own reference once the adapter
						// holds the list.
						sessions = null;
						updateHeader();
						break;
				}
			}
		};
	}

	private void initAdapter() {
		handler.sendEmptyMessage(1);
	}

	public void deleteSession(final ConversationSession session) {
		// The flag defaults to false, so the confirmation dialog is shown until the user taps
		// either of its buttons; both buttons store true, and later deletes then send the request
		// directly.
		boolean not_show_delete = (Boolean) PreferenceHelper.getValue(
				JHDApp.getAppContext(),
				"DELETE_MESSAGE_STATE", false);
		// Built before the dialog so that the OK button sends this same instance, whose sign
		// onSuccess compares against the reply's seq.
		sessionDeleteRequest = new DeleteConversationRequest(this, session);
		if (!not_show_delete) {
			Dialog dialog = showDialog(
					null,
					getString(R.string.chat_delete_not_show),
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							sessionDeleteRequest.send(HttpConstants.HttpRequestType.post);
							PreferenceHelper
									.putValue(
											JHDApp.getAppContext(),
											"DELETE_MESSAGE_STATE",
											true);
						}
					}, getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							PreferenceHelper
									.putValue(
											JHDApp.getAppContext(),
											"DELETE_MESSAGE_STATE",
											true);
						}
					});
			dialog.show();
		} else {
			sessionDeleteRequest.send(HttpConstants.HttpRequestType.post);
		}
	}

	/**
	 * Only asks the server about the conversation; the queryRequest branch of onSuccess reads the
	 * answer and decides whether deleteSession runs.
	 */
	public void queryDeleteState(final ConversationSession session) {
		queryRequest = new DeleteConversationRequest2(this, session);
		queryRequest.send(HttpConstants.HttpRequestType.get);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// Header rows report id -1 and are ignored. Other rows use the id as the index into the
		// adapter's items.
		if (id != -1) {
			final ConversationSession session = (ConversationSession) adapter
					.getItem((int) id);

			if (session != null) {
				// Only types 1, 2 and 1001 can be offered for deletion, and a session whose
				// dst_user_id is "10000" never is. Returning true consumes the long press, so no
				// item click follows it.
				switch (session.getType()) {
					case 1:
					case 2:
					case 1001:
						if (!"10000".equals(session.getDst_user_id())) {
							showDeleteDialog(session);
						}
						break;
				}
			}
		}
		return true;
	}

	public void showDeleteDialog(final ConversationSession session) {

		// Styled dialog with cancel and delete buttons. Delete routes by type: types 1 and 2 go
		// through the server state query first, while 1001 sends the delete request at once. The
		// dialog closes in every case.
		final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.delete_chat_list, null);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.delete_chat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switch (session.getType()) {
							case 1:
							case 2:// 私聊
								queryDeleteState(session);
								break;
							case 1001:// 榜消息界面
								bangDeleteRequest = new DeleteBangMessagesRequest(
										ChatListFragment.this, session);
								// Sent with the request's own requestType field rather than a
								// fixed method.
								bangDeleteRequest.send(bangDeleteRequest.requestType);
								break;
						}
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();

	}

	@Override
	// 跳界面
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (id == -1) { // header

		} else {
			final ConversationSession session = (ConversationSession) adapter
					.getItem((int) id);

			switch (session.getType()) {
				case 1001: {// 榜消息会话
					// The unread mark is cleared in the database off the main thread, and only
					// when the badge is nonzero; navigation does not wait for that write to
					// finish.
					if (session.getBadge() != 0) {
						new BackgroundTask() {
							@Override
							public void runResult() {
								MessageSender
										.getInstance()
										.getChatListDb()
										.updateJieBang(
												session.getDst_user_id());
								stopTask();
							}
						}.startTask();
					}

					String uid = session.getDst_user_id();// 榜ID

					Intent intent = new Intent(activity,
							BangApplyMeListActivity.class);

					Bundle bundle = new Bundle();
					// dst_user_id must be numeric text; otherwise Long.parseLong throws
					// NumberFormatException and the screen is never opened.
					bundle.putLong("com.way.jihuiduo.EXTRA_INFO1", Long.parseLong(uid));
					intent.putExtras(bundle);

					startActivity(intent);
					break;
				}
				case 1:
				case 2:
				case 1000:// 普通私聊
					// Type 1000 opens the same chat screen as types 1 and 2, although the
					// long-press menu never offers it for deletion.
					ChatActivity.start3(activity,
							session.getDst_user_id(), 1, session.getMsg_id());
					break;
				case 701:// 评论消息
					// Sets the stored unread count for this dst_user_id and type to 0 in the
					// background, then opens the comment list at once.
					new BackgroundTask() {
						@Override
						public void runResult() {
							MessageSender
									.getInstance()
									.getChatListDb()
									.updeteUreadCount(session.getDst_user_id(), 0, session.getType());
							stopTask();
						}
					}.startTask();
					CommentListActivity.start2(activity);
					break;
			}// end switch

		}// end else

	}

	@Override
	public void onStart3() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Only HTTP 200 replies with a non-empty body are parsed. With code 0, the matching branch
		// is chosen by seq; any other code shows the server's msg, if present. A JSONException is
		// printed and the reply is dropped.
		if (null != responseInfo && responseInfo.statusCode == 200) {
			if (!TextUtils.isEmpty(responseInfo.result)) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String seq = object.optString("seq");
					int code = object.optInt("code");
					if (0 == code) {
						// Saves the reply data in the background as a history session with a fixed
						// title, type 1 and dst_user_id "10000". The field is cleared only when
						// data is non-empty, so a later reply carrying the same seq is not saved
						// again.
						if (null != bangApplyRequest
								&& bangApplyRequest.getSign().equals(seq)) {
							final String data = object.getString("data");
							if (null != data && !data.equals("")) {
								new BackgroundTask() {
									@Override
									public void runResult() {
										try {
											saveHistoryMessages(
													JHDApp.getAppContext()
															.getResources()
															.getString(
																	R.string.bang_xiao_bang),
													1,
													"10000",
													data);
										} catch (Resources.NotFoundException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										stopTask();
									}
								}.startTask();
								bangApplyRequest = null;
								LogUtils.logInfo("");
							}
						} else if (null != historyRequest
								&& historyRequest.getSign().equals(seq)) {// 先存储

							final String data = object.getString("data");
							if (null != data && !data.equals("")) {
								new BackgroundTask() {
									@Override
									public void runResult() {
										// Each array element becomes a session with badge 0 and
										// with the time and type of its parsed message. Title,
										// dst_user_id and id are filled only when the message
										// options carry bang_info.
										List<ConversationSession> list = new ArrayList<ConversationSession>();
										try {
											JSONArray array = new JSONArray(
													data);
											for (int i = 0; i < array.length(); i++) {
												JSONObject sessionObject = (JSONObject) array
														.get(i);
												String body = new MessageInfo()
														.parserBodyToString(sessionObject
																.getString("message"));

												MessageInfo messageInfo = MessageProcessor
														.getInstance()
														.parseMessage(
																new JSONObject(
																		body),
																true);

												ConversationSession session = new ConversationSession();
												session.setBadge(0);
												session.setTime(messageInfo
														.getTime());
												session.setType(messageInfo
														.getType());

												// 设置标题，dstUserId，id
												if (null != messageInfo.getOptions()) {
													if (null != messageInfo
															.getOptions()
															.getBang_info()) {
														session.setTitle(messageInfo
																.getOptions()
																.getBang_info()
																.getTitle());
														session.setDst_user_id(String.valueOf(messageInfo
																.getOptions()
																.getBang_info()
																.getBang_id()));
														session.setId(messageInfo
																.getOptions()
																.getBang_info()
																.getBang_id());
													}
												}
												ConversationSession mSession = MessageSender
														.getInstance()
														.getChatListDb()
														.getSessionListByTypeAndDstUserID(
																messageInfo.getType(),
																session.getDst_user_id());

												// When a session is already stored and its msg_id
												// differs, the new id is prepended with a semicolon:
												// stored "a" and new "b" give "b;a". Otherwise only
												// the new id is kept.
												if (null == mSession) {
													session.setMsg_id(messageInfo
															.getMsg_id());
												} else {
													if (mSession.getMsg_id() != null
															&& !mSession
															.getMsg_id()
															.equals(messageInfo
																	.getMsg_id())) {
														session.setMsg_id(messageInfo
																.getMsg_id()
																+ ";" + mSession.getMsg_id());
													} else {
														session.setMsg_id(messageInfo
																.getMsg_id());
													}
												}

												// The preview text follows the stored session's
												// badge: a positive badge gives the new-message
												// string, and zero or no stored session gives the
												// no-message string.
												if (mSession != null) {
													if (mSession.getBadge() > 0) {
														session.setContent(getString(R.string.new_bang_message));
													} else {
														session.setContent(getString(R.string.no_bang_message));
													}
												} else {
													session.setContent(getString(R.string.no_bang_message));
												}

												list.add(session);
											}

										} catch (Exception e) {
											// Any exception ends the loop early, but the sessions
											// already built are still sorted and saved below.
											e.printStackTrace();
										}

										// For example, times 300, 100 and 200 are written in the
										// order 100, 200, 300.
										Collections.sort(list,
												new Comparator<ConversationSession>() {
													@Override
													public int compare(
															ConversationSession leftP,
															ConversationSession rightP) {
														return compareSessions(
																leftP, rightP);
													}

													public int compareSessions(
															ConversationSession leftP,
															ConversationSession rightP) {
														// Sorts by ascending time; equal times return 0.
														if (leftP.getTime() > rightP
																.getTime()) {
															return 1;
														} else if (leftP.getTime() < rightP
																.getTime()) {
															return -1;
														} else {
															return 0;
														}
													}
												});

										// Removes stored type-1001 rows whose badge is 0, passing
										// the extra where clause with its argument, so rows still
										// carrying a badge survive; the fresh list is written
										// next.
										MessageSender
												.getInstance()
												.getChatListDb()
												.deleteSessionListByType(
														1001,
														" and badge=? ", "0",
														false);

										MessageSender
												.getInstance()
												.getChatListDb()
												.updateChatHistorys(list, false);

										LogUtils.logInfo("... 榜单....=="
												+ list.size());
										// Emptied after the write, since the list is not needed
										// afterwards.
										list.clear();

										stopTask();
									}
								}.startTask();

							}

						} else if (bangDeleteRequest != null && bangDeleteRequest.getSign().equals(seq)) {
							new BackgroundTask() {
								public void runResult() {
									// Removes the stored session only after the server has
									// confirmed the delete.
									MessageSender.getInstance().getChatListDb().deleteSessionListById(bangDeleteRequest.conversation);
									stopTask();
								}
							}.startTask();
						} else if (sessionDeleteRequest != null && sessionDeleteRequest.getSign().equals(seq)) {
							LogUtils.logInfo("删除会话-------success");
							new BackgroundTask() {
								public void runResult() {
									MessageSender.getInstance().getChatListDb().deleteSessionListById(sessionDeleteRequest.conversation);
									stopTask();
								}
							}.startTask();
						} else if (queryRequest != null && queryRequest.getSign().equals(seq)) {
							// The server's type decides the outcome: 1 shows an error toast and
							// deletes nothing; 2, 3 and 4 ask for confirmation and then delete;
							// any other value deletes at once. deleteSession may still show its
							// own one-time dialog.
							JSONObject data = object.getJSONObject("data");
							int type = data.getInt("type");
							switch (type) {
							case 1: {// 对话中
								ToastUtils.showCenterToast(activity, getString(R.string.sessioning_delete_show), false, ToastUtils.ToastStatus.ERROR);
								break;
							}
							case 2: {// 已发帮
								showDialog(null, getString(R.string.sessioning_delete_fabang_show), getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
												// The session is read from queryRequest when the
												// button is tapped, so it refers to whichever query
												// is stored at that moment.
												deleteSession(queryRequest.conversation);
											}
										}, getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
											}
										}).show();
								break;
							}
							case 3:
							case 4: {// 接帮
								showDialog(null, getString(R.string.sessioning_delete_jiebang_show), getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
												deleteSession(queryRequest.conversation);
											}
										}, getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
											}
										}).show();
								break;
							}
							default:
								deleteSession(queryRequest.conversation);
								break;
							}
						} else if (sessionDeleteRequest != null && sessionDeleteRequest.getSign().equals(seq)) {
							ToastUtils.showCenterToast(activity, object.optString("msg"), false, ToastUtils.ToastStatus.ERROR);
						} else if (bangDeleteRequest != null && bangDeleteRequest.getSign().equals(seq)) {
							ToastUtils.showCenterToast(activity, object.optString("msg"), false, ToastUtils.ToastStatus.ERROR);
						}
					} else {
						if (object.has("msg")) {
							ToastUtils.showCenterToast(activity, object.optString("msg"), false, ToastUtils.ToastStatus.ERROR);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}// end try
			}// end if
		}// end if
	}

	/**
	 * Only the first element of the JSON array is used, and an empty array does nothing. Malformed
	 * JSON throws a JSONException to the caller. For type 701, a first entry whose dst_user_id
	 * differs from the current user's id is only logged. Otherwise one session is built and
	 * written to the chat list database.
	 */
	public static void saveHistoryMessages(String title, int type,
										   String dst_user_id, String date) throws JSONException {
		JSONArray array = new JSONArray(date);
		if (array.length() > 0) {

			ImMessageHistory history = new ImMessageHistory();
			history.setMessage(array.getJSONObject(0).optString("message"));
			history.setDst_user_id(array.getJSONObject(0).optString(
					"dst_user_id"));
			// The user id is also taken from the entry's dst_user_id key.
			history.setUser_id(array.getJSONObject(0).optString("dst_user_id"));

			if (type == 701
					&& !String.valueOf(
					LoginManager.getInstance().getCurrentUser().getId()).equals(
					history.getDst_user_id())) {
				LogUtils.logInfo("Dst_user_id==" + history.getDst_user_id());
			} else {
				MessageInfo messageInfo = new MessageInfo()
						.parserBody(history.getMessage());
				messageInfo.setMsgtype(messageInfo.getAtt_type());

				ConversationSession session = new ConversationSession();

				session.setDst_user_id(dst_user_id);
				session.setType(type);

				// Text that contains a URL and splits on "red_packet=" into two or more pieces
				// gets the fixed ask_friend_title string. When the marker ends the text, split
				// drops the trailing empty piece, leaves one piece, and the text is rendered
				// normally.
				if (CommonUtils.containsUrl(messageInfo.getMessage())) {// 红包
					if (messageInfo.getMessage().split("red_packet=").length > 1) {
						session.setContent(JHDApp.getAppContext().getResources()
								.getString(R.string.ask_friend_title));
					} else {// 普通字符串
						session.setContent(MessageTextUtils.getMessageText(messageInfo));
					}
				} else { // 普通字符串
					session.setContent(MessageTextUtils.getMessageText(messageInfo));
				}

				// optLong gives 0 when create_time is missing, which sorts such a session before
				// every timed one.
				session.setTime(array.getJSONObject(0).optLong("create_time"));

				session.setTitle(title);
				// Every session saved here gets the id "0".
				session.setId("0");
				session.setMsg_id(messageInfo.getMsg_id());

				MessageSender.getInstance().getChatListDb()
						.updateChatHistory(session, false);
			}
		}
	}

	@Override
	public void onLoading(long count, long current, boolean isUploading) {

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Failures are only logged; the request field stays set, so a later reply with the same
		// seq would still match it.
		LogUtils.logInfo("requestResultFailure====" + msg);
	}

	@Override
	public Loader<List<ConversationSession>> onCreateLoader(int arg0,
															Bundle arg1) {
		// Reused, so the loader that onDestroy cancels is the same one the LoaderManager holds.
		if (sessionLoader == null) {
			sessionLoader = new ChatListLoader(activity);
		}
		return sessionLoader;
	}

	@Override
	public void onLoaderReset(Loader arg0) {

	}

	public void showSessions(
			Loader<List<ConversationSession>> arg0,
			List<ConversationSession> sessionList) {
		// Results that arrive while the fragment is not attached to an activity are dropped, and
		// the sessions field is left unchanged.
		if (getActivity() != null) {
			if (null == adapter) {
				adapter = new SessionListAdapter(activity);
			}
			this.sessions = sessionList;
			// The list is handed to the adapter on the main thread through message 2, not directly
			// in this method.
			handler.sendEmptyMessage(2);
			LogUtils.logInfo("mSessionList====" + sessions.size());
		}
	}

}
