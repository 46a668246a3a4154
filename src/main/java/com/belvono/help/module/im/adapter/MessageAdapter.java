/*
 * Binds chat messages to list rows, choosing a row layout from each message's numeric type (1
 * text, 2 picture, 3 and 5 bang, 4 web page, -1 local notice) and from whether the message was
 * sent or received. getView inflates or reuses a row, caches its subviews in a ViewHolder, then
 * hands it to the loader for that type before setting the timestamp, the send-status views and the
 * click handlers. Picture and web rows load content asynchronously and use view tags to drop
 * results that arrive after the row was rebound to another message. Web rows fetch the linked page
 * once, then write the extracted title, description and image back into the message's attachment
 * JSON and the message database. setMessages must supply the list before the list view asks for
 * view types.
 */
package com.belvono.help.module.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.beans.WebMessage;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.dialog.UserCardDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.im.activity.ViewPagerImageActivity;
import com.belvono.help.module.im.listener.ResendClickListener;
import com.belvono.help.module.im.handler.MessageProcessor;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.set.guide.AppNetAddressActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.activity.BangTaskActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ImageOptions;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TextFormatter;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.ChatRoundImageView;
import com.belvono.help.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The list of messages is shared by reference with whoever calls setMessages, so the adapter and
 * its caller see the same edits.
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read string resources, start activities and host the user-card dialog.
	 */
	private Activity activity;
	private List<UiMessage> messages;
	/**
	 * Shows the default avatar for an empty URI, while loading and on failure, and caches avatars
	 * in memory and on disk.
	 */
	protected DisplayImageOptions displayOptions;
	public MessageAdapter(Activity activity) {
		this.activity = activity;
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar_120)
		.showImageOnLoading(R.drawable.default_avatar_120)
		.showImageOnFail(R.drawable.default_avatar_120)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	/**
	 * A null argument becomes an empty list, so getCount reports 0 rather than indexing a missing
	 * list.
	 */
	public void setMessages(List<UiMessage> messages) {
		this.messages = messages == null ? new ArrayList<UiMessage>() : messages;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the caller's list object itself, because the adapter holds the same reference, then
	 * drops it. It does not call notifyDataSetChanged, so the list view keeps its old rows until
	 * the next refresh.
	 */
	public void clear() {
		if (messages != null) {
			messages.clear();
			messages = null;
		}
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing or empty list. Otherwise the position indexes the list
		// directly.
		return messages == null || messages.isEmpty() ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are inserted above a row.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		// Matches the codes 0 to 8 that getItemViewType returns for the directional text, picture,
		// bang and web layouts.
		return 9;
	}
	
	/**
	 * Only a protocol of exactly "send" counts as outgoing. A null message or any other protocol
	 * is treated as received.
	 */
	public static boolean isSend(MessageInfo messageinfo) {
		return messageinfo == null ? false : "send".equals(messageinfo.getMsgProto());
	}
	
	/**
	 * Inflating with a null parent is why InflateParams is suppressed. The layout depends only on
	 * the message, and any unknown type falls through to the text layouts.
	 */
	@SuppressLint("InflateParams")
	private View createRowView(UiMessage uiMessage, int type) {
		View rowView = null;
		MessageInfo messageInfo = uiMessage.getMessageinfo();
		int ty = messageInfo.getMsgtype();
		if (2 == ty) {// image
			rowView = isSend(messageInfo) ? LayoutInflater.from(activity).inflate(R.layout.row_sent_picture, null) : LayoutInflater.from(activity).inflate(
					R.layout.row_received_picture, null);
		} else if (-1 == ty) {// local notice
			rowView = LayoutInflater.from(activity).inflate(R.layout.row_notice, null);
		} else if (3 == ty || 5 == ty) {// bang
			LogUtils.logInfo("messageInfo.att=" + messageInfo.getAtt().toString() + "   getMsgProto=" + messageInfo.getMsgProto() + "  status=" + isSend(messageInfo));
			rowView = isSend(messageInfo) ? LayoutInflater.from(activity).inflate(R.layout.row_sent_jiebang, null) : LayoutInflater.from(activity).inflate(R.layout.row_received_jiebang, null);
		} else if (4 == ty) {// web page
			// Web rows use the received layout whatever the direction, matching the single view
			// type 6 for them.
			rowView = LayoutInflater.from(activity).inflate(R.layout.row_received_web, null);
		} else {
			rowView = isSend(messageInfo) ? LayoutInflater.from(activity).inflate(R.layout.row_sent_message, null) : LayoutInflater.from(activity).inflate(R.layout.row_received_message,
					null);
		}
		return rowView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Text maps to 1 sent / 0 received, picture to 2 / 3, type 3 to 4 / 5, type 5 to 8 / 7,
		// and web to 6. For example, a received type-5 message gives 7. Notices and unknown types
		// give -1, which is AdapterView's ignore value, so those rows are never handed back for
		// reuse. A recycled view therefore always comes from the same layout.
		MessageInfo messageInfo = messages.get(position).getMessageinfo();
		return 1 == messageInfo.getMsgtype() ? (isSend(messageInfo) ? 1 : 0) : 2 == messageInfo.getMsgtype() ? (isSend(messageInfo) ? 2 : 3)
				: 3 == messageInfo.getMsgtype() ? (isSend(messageInfo) ? 4 : 5) : 5 == messageInfo.getMsgtype() ? (isSend(messageInfo) ? 8 : 7) : 4 == messageInfo.getMsgtype() ? 6 : -1;
	}

	/**
	 * Any exception thrown while binding is printed, and whatever view exists at that point is
	 * returned, so one bad message does not stop the list from drawing.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final UiMessage uiMessage;
		MessageInfo messageInfo;
		ViewHolder holder;
		try {
			uiMessage = (UiMessage) messages.get(position);
			messageInfo = uiMessage.getMessageinfo();
			if (view == null) {
				holder = new ViewHolder();
				// Because reuse is per view type, a holder built here is only reused for a message
				// with the same layout. Each branch looks up only the ids its layout has, and the
				// other fields stay null.
				view = createRowView(uiMessage, position);
				int t = messageInfo.getMsgtype();
				if (2 == t) {// image
					holder.picture = (ChatRoundImageView) view.findViewById(R.id.iv_sendPicture);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
					holder.content = (TextView) view.findViewById(R.id.percentage);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
				} else if (1 == messageInfo.getMsgtype()) {// text
					holder.progressBar =  (ProgressBar)view.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
					holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
				} else if (3 == messageInfo.getMsgtype()||5 == messageInfo.getMsgtype()) {// bang
					holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
					holder.description = (TextView) view.findViewById(R.id.tv_content);
					holder.container = (LinearLayout) view.findViewById(R.id.linearLayout);
					holder.statusText = (TextView) view.findViewById(R.id.status);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				} else if (-1 == messageInfo.getMsgtype()) {// local notice
					holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
				} else if (4 == messageInfo.getMsgtype()) {// web page
					// Kept as a plain View because it only needs a click listener.
					holder.container = view.findViewById(R.id.linearLayout);
					holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
					holder.description = (TextView) view.findViewById(R.id.tv_content);
					holder.picture = (ImageView) view.findViewById(R.id.iv_sendPicture);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				}
				// Stored so a recycled row skips the findViewById calls.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Runs on every bind. loadAvatar itself ignores a row without an avatar and skips
			// reloading when the row still shows the same message.
			loadAvatar(uiMessage, holder.avatar);
			int type = messageInfo.getMsgtype();
			if (1 == type) {// text
				loadText(uiMessage, holder, position);
			} else if (2 == messageInfo.getMsgtype()) {// picture
				loadPicture(uiMessage, holder, position, view);
			} else if (-1 == messageInfo.getMsgtype()) {// notice
				holder.content.setText(messageInfo.getMessage());
			} else if (3 == messageInfo.getMsgtype() || 5 == messageInfo.getMsgtype()) {// bang
				loadBangRow(uiMessage, holder, position, view);
			} else if (4 == messageInfo.getMsgtype()) {// web
				loadWebRow(uiMessage, holder, position, view);
			}
			// The first row always shows its time. Later rows show it only if at least 60,000 ms
			// have passed since the previous message. For example, a 45,000 ms gap hides it and a
			// 90,000 ms gap shows it. A negative gap from out-of-order times also hides it.
			TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
			if (position == 0) {
					timestamp.setText(TimeUtils.formatTime(messageInfo.getTime()));
					timestamp.setVisibility(View.VISIBLE);
			} else {
				long time = messageInfo.getTime();
 				if (time - ((UiMessage) messages.get(position - 1)).getMessageinfo().getTime() < 60 * 1000) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(TimeUtils.formatTime(messageInfo.getTime()));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
			// Runs after content binding so progress and status icons reflect the message's
			// current state on every rebind.
			updateStatusView(messageInfo, holder);
			if (null != holder.statusIcon) {
				// A fresh listener on every bind replaces the one from the row's previous message,
				// so tapping resends the message now shown.
				holder.statusIcon.setOnClickListener(new ResendClickListener(messageInfo, holder.progressBar));
			}
			// Opens a user card built from a copy of the sender's head, id and nick. Nothing
			// happens when the message carries no user info.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (uiMessage.getBaseUserInfo() == null) {
						return;
					}
					BaseUserInfo baseUserInfo = new BaseUserInfo();
					baseUserInfo.setHead(uiMessage.getBaseUserInfo().getHead());
					baseUserInfo.setId(uiMessage.getBaseUserInfo().getId());
					baseUserInfo.setNick(uiMessage.getBaseUserInfo().getNick());
					
					UserCardDialog dialog = new UserCardDialog(activity,baseUserInfo);
					dialog.show();
					dialog.setCancelable(true);
					dialog.setAnimationStyle(R.style.dialogWindowAnim);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * States 4 and -1 show the status icon, which carries the resend listener. States 0 and 8 show
	 * the progress spinner. Every other state hides both, and state 7 also shows the fail icon.
	 */
	private void updateStatusView(MessageInfo messageInfo, ViewHolder holder) {
		if (4 == messageInfo.getState() || -1 == messageInfo.getState()) {
			setViewVisibility(holder.progressBar, View.GONE);
			setViewVisibility(holder.statusIcon, View.VISIBLE);
		} else if (0 == messageInfo.getState() || 8 == messageInfo.getState()) {
			setViewVisibility(holder.progressBar, View.VISIBLE);
			setViewVisibility(holder.statusIcon, View.GONE);
		} else {
			setViewVisibility(holder.progressBar, View.GONE);
			setViewVisibility(holder.statusIcon, View.GONE);
			setViewVisibility(holder.failIcon, View.GONE);
			if (7 == messageInfo.getState()) {
				setViewVisibility(holder.failIcon, View.VISIBLE);
			}
		}
	}
	
	/**
	 * Tolerates views a layout lacks, such as the progress bar on bang rows.
	 */
	private void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * The avatar's tag remembers the msg_id it was last loaded for, so rebinding the same message
	 * does not restart the image load. Sent messages show the logged-in user's head. A received
	 * message whose sender id resolves to "10000" shows a bundled drawable. Other received
	 * messages show the sender's head, or an empty URI that falls back to the placeholder.
	 */
	private void loadAvatar(UiMessage uiMessage, CircleImageView avatar) {
		if (avatar != null) {
			String tag = (String) avatar.getTag();
			if (tag == null || !(tag.equals(uiMessage.getMessageinfo().getMsg_id()))) {
				avatar.setTag(uiMessage.getMessageinfo().getMsg_id());
				if (isSend(uiMessage.getMessageinfo())) {
					JHDApp.getInstance().imageLoader.displayImage(LoginManager.getInstance().getCurrentUser().getHead(), avatar, displayOptions);
				} else {
					if ("10000".equals(MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getUser_id()))) {
						avatar.setImageResource(R.drawable.bangxiaobang);
					} else {
						JHDApp.getInstance().imageLoader.displayImage(uiMessage.getBaseUserInfo() == null ? "" : uiMessage.getBaseUserInfo().getHead(), avatar, displayOptions);
					}
				}
			}
		}
	}
	
	private void loadText(UiMessage uiMessage, ViewHolder holder, int position) {
		// Converts the raw message text into a Spannable. The SPANNABLE buffer type keeps its
		// spans when set on the TextView.
		Spannable emopackage = TextFormatter.formatText(activity, uiMessage.getMessageinfo().getMessage());
		holder.content.setText(emopackage, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Tags the progress bar with the row position and hides the percentage text. It then works out
	 * a URL and target size and loads the bitmap through the shared image loader.
	 */
	private void loadPicture(UiMessage uiMessage, final ViewHolder holder, int position, View view1) {
		int width = 0;
		int height = 0;
		String url = "";
		int orientation = 0;
		holder.progressBar.setTag(position);
		holder.content.setVisibility(View.GONE);
		final MessageInfo messageinfo = uiMessage.getMessageinfo();
		// Sent pictures with a local file are read from disk. inJustDecodeBounds fills in only the
		// width and height, without allocating pixels, and the EXIF rotation is kept for display.
		if (MessageAdapter.isSend(uiMessage.getMessageinfo()) && messageinfo.getLocal_file_address() != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(messageinfo.getLocal_file_address(), opts);
            width = opts.outWidth;
            height = opts.outHeight;
            orientation = BitmapUtils.readRotationDegrees(messageinfo.getLocal_file_address());
			url = isSend(uiMessage.getMessageinfo()) ? "file:///" + messageinfo.getLocal_file_address() : messageinfo.getLocal_file_address();
		} else {
			try {
				// Other pictures come from the first attachment object. A suffix is inserted
				// before the last dot to request a thumbnail, so "p/a.jpg" becomes
				// "p/a_200x200.jpg". Missing width or height default to 0.
				JSONArray jsonArray = new JSONArray(uiMessage.getMessageinfo().getAtt().toString());
				JSONObject object = jsonArray.getJSONObject(0);
				url = object.optString("content");
				if (!TextUtils.isEmpty(url)) {
					url = url.substring(0, url.lastIndexOf(".")) + "_200x200" + url.substring(url.lastIndexOf("."));
				}
				width = object.optInt("width");
				height = object.optInt("height");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Scales the longer side down to about 200. For example, 1200x800 gives round(6.0) = 6,
		// which yields 200x133. A 250x100 image gives round(1.25) = 1 and is left as is, and 0x0
		// gives 0 and is also left as is.
		int scale = Math.round(Math.max(width, height) / 200f);
		if (scale > 1) {
			height = height / scale;
			width = width / scale;
		}
		// Empties the shared loader's whole memory cache, avatars included, every time a picture
		// row is bound.
		JHDApp.getInstance().imageLoader.clearMemoryCache();
		// The URL stored under this key lets the callback ignore a bitmap that finishes after the
		// row was rebound to a different picture.
		holder.picture.setTag(R.id.iv_sendPicture, url);
		JHDApp.getInstance().imageLoader.loadImage(url, new ImageSize(height, width), BitmapUtils.roundedDisplayOptions(orientation), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            	LogUtils.logInfo("loadImage  imageUri===" + imageUri);
            	if (bitmap != null && holder.picture.getTag(R.id.iv_sendPicture).equals(imageUri)) {
            		holder.picture.setImageBitmap(bitmap);
                	// The bitmap goes under the plain tag, separate from the keyed URL tag checked
                	// above.
                	holder.picture.setTag(bitmap);
            	}
            }
        });
		// Gathers every picture message in current list order and opens the pager positioned at
		// this message's id.
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<UiMessage> messages = new ArrayList<UiMessage>();
				for (UiMessage message : MessageAdapter.this.messages) {
					if (2 == message.getMessageinfo().getMsgtype()) {
						messages.add(message);
					}
				}
				ViewPagerImageActivity.start(activity, messages, messageinfo.getMsg_id());
			}
		});

	}
	
	/**
	 * Shows the title and message text, then labels the row from apply_status in the first
	 * attachment object. Statuses 0, 1, 3 and 7 each get their own string, and 2, 4, 5 and 6 share
	 * one. Any other value leaves the label from the row's previous bind.
	 */
	private void loadBangRow(final UiMessage uiMessage, final ViewHolder holder, int position, View view) {
		holder.content.setText(uiMessage.getMessageinfo().getTitle());
		holder.description.setText(uiMessage.getMessageinfo().getMessage());
		if (!TextUtils.isEmpty(uiMessage.getMessageinfo().getAtt().toString())) {
			try {
				JSONArray jsonArray = new JSONArray(uiMessage.getMessageinfo().getAtt().toString());
				JSONObject object = jsonArray.getJSONObject(0);
				int statusValue = object.optInt("apply_status");
				switch (statusValue) {
				case 0:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang));
					break;
				case 1:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_appoint));
					break;
				case 3:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_complete));
					break;
				case 7:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_conduct));
					break;
				case 2:
				case 4:
				case 5:
				case 6:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_sure));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The attachment is parsed again at click time, so navigation follows its latest status.
		// Status 2 opens the task screen, as does status 4 or 5 on a received message. Status 4 or
		// 5 on a sent message, and any other status, opens the profile screen. An empty attachment
		// does nothing, and any non-JSON exception is swallowed.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				boolean isEmpty = TextUtils.isEmpty(uiMessage.getMessageinfo().getAtt().toString());
				try {
					if (!isEmpty) {
						JSONArray jsonArray = new JSONArray(uiMessage.getMessageinfo().getAtt().toString());
						JSONObject object = jsonArray.getJSONObject(0);
						int statusValue = object.optInt("apply_status");
						switch (statusValue) {
						case 2:
							intent = new Intent(activity, BangTaskActivity.class);
							// The task screen receives the bang id, status, message id, operating
							// state, and in EXTRA_INFO5 the other party's id: the destination user
							// for sent messages, the sender otherwise.
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", object.optLong("bang_id"));
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", object.optInt("apply_status"));
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO3", uiMessage.getMessageinfo().getMsg_id());
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO4", uiMessage.getMessageinfo().getOperating_state());
							String userid = MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getUser_id().toString());
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO5", isSend(uiMessage.getMessageinfo()) ? MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getDst_user_id().toString()) : userid);
							break;
						case 4:
						case 5:
							if (isSend(uiMessage.getMessageinfo())) {
								intent = new Intent(activity, BangProfileActivity.class);
								// On the profile screen EXTRA_INFO2 carries the bang id as a
								// String, while on the task screen the same key carries the int
								// status.
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", String.valueOf(object.optLong("bang_id")));
							} else {
								intent = new Intent(activity, BangTaskActivity.class);
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", object.optLong("bang_id"));
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", object.optInt("apply_status"));
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO3", uiMessage.getMessageinfo().getMsg_id());
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO4", uiMessage.getMessageinfo().getOperating_state());
								String userid1 = MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getUser_id().toString());
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO5", isSend(uiMessage.getMessageinfo()) ? MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getDst_user_id().toString()) : userid1);
							}
							break;
						default:
							intent = new Intent(activity, BangProfileActivity.class);
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", String.valueOf(object.optLong("bang_id")));
							break;
						}
					if (null != intent) {
						activity.startActivity(intent);
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}

		});
	}
	
	/**
	 * The WebMessage created here is filled by the background task and read by the click handler
	 * for the page title.
	 */
	private void loadWebRow(final UiMessage uiMessage, final ViewHolder holder, int position, View view) {
		final WebMessage webMessage = new WebMessage();
		AsyncTask<Void, Void, WebMessage> task = new AsyncTask<Void, Void, WebMessage>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}
			@Override
			protected WebMessage doInBackground(Void... params) {
				try {
					// An attachment already holding a non-empty array is used directly, with no
					// network access. A missing img, title or content key throws, and the task
					// then yields null.
					LogUtils.logInfo("handleWebMessage==att===" + uiMessage.getMessageinfo().getAtt().toString());
					if (!uiMessage.getMessageinfo().getAtt().toString().equals("")) {
						JSONArray contentArray = new JSONArray((uiMessage.getMessageinfo().getAtt().toString()));
						if (contentArray.length() > 0) {
							JSONObject obj = (JSONObject) contentArray.get(0);	
							webMessage.setDesc(obj.getString("content"));
							webMessage.setTitle(obj.getString("title"));
							webMessage.setPic(obj.getString("img"));
							return webMessage;
						}
					}
					
					// Otherwise the message text is fetched as a URL with a 60,000 ms timeout. The
					// image is the first body img whose src passes containsUrl, or else a fixed
					// logo URL. The title is the head's title text. The description is the content
					// attribute of the last meta tag.
					Document doc = Jsoup.parse(new URL(uiMessage.getMessageinfo().getMessage()), 60000);
					if (null != doc) {
						if (doc.body() != null && doc.body().select("img") != null) {
							if (doc.body().select("img").size() > 0 && CommonUtils.containsUrl(doc.body().select("img").get(0).attr("src"))) {
								webMessage.setPic(doc.body().select("img").get(0).attr("src"));
							} else {
								webMessage.setPic("http://images.example/app/logo/logo.jpg");
							}
						}
						if (doc.head() != null) {
							if (doc.head().select("title") != null && doc.head().select("title").size() > 0) {
								webMessage.setTitle(doc.head().select("title").text());
							} else {
								webMessage.setTitle("");
							}
							Elements elements = doc.head().select("meta");
							String desc2 = elements.get(elements.size() - 1).attr("content");
							if (desc2 != null && desc2.length() > 0) {
								webMessage.setDesc(desc2);
							} else {
								webMessage.setDesc("");
							}
						}
						// The extracted values are written back as a one-element attachment array
						// and saved. Later binds, even after a restart, then take the attachment
						// path instead of refetching.
						JSONObject obj = new JSONObject();
						obj.put("img", webMessage.getPic());
						obj.put("title", webMessage.getTitle());
						obj.put("content", webMessage.getDesc());
						JSONArray array = new JSONArray();
						array.put(obj);
						uiMessage.getMessageinfo().setAtt(array);
						new MessageDB(uiMessage.getMessageinfo().getUser_id()).updateMessage(uiMessage.getMessageinfo());
						return webMessage;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(WebMessage result) {
				super.onPostExecute(result);
				// The keyed tag holds the MessageInfo this row currently shows, compared by
				// identity. A result for a message the row no longer shows is dropped. The stored
				// plain tag lets later binds of the same message reuse the result.
				if (result != null && holder.description.getTag(R.id.tv_content) == uiMessage.getMessageinfo()) {
					holder.content.setText(result.getTitle());
					holder.description.setText(result.getDesc());
					JHDApp.getInstance().imageLoader.displayImage(result.getPic(), holder.picture, ImageOptions.defaultOptions);
					holder.description.setTag(result);
				}
			}
			
		};
		
		// A fetch starts when no cached result exists or the row now shows a different message.
		// The old cached result is cleared first so it cannot be shown for the new message. On API
		// 11 and above each task gets its own cached thread pool, so fetches run in parallel
		// rather than on the serial default executor.
		if (holder.description.getTag() == null || holder.description.getTag(R.id.tv_content) != uiMessage.getMessageinfo()) {
			holder.description.setTag(null);
			holder.description.setTag(R.id.tv_content, uiMessage.getMessageinfo());
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				task.execute();
			}
		} else {
			// Reuses the cached result with no network access.
			WebMessage msg = (WebMessage) holder.description.getTag();
			holder.content.setText(msg.getTitle());
			holder.description.setText(msg.getDesc());
			JHDApp.getInstance().imageLoader.displayImage(msg.getPic(), holder.picture, ImageOptions.defaultOptions);
			holder.description.setTag(msg);
			
			LogUtils.logInfo("handleWebMessage===pic=" + msg.getPic() + " content=" + msg.getDesc() + " title=" + msg.getTitle());
		}
		
		// When the message text contains "red_packet=", the part after its first occurrence is
		// passed to the message center as a type-11 Msg. For example, "...?red_packet=abc" passes
		// "abc". handleMessage is called directly, so the handling runs synchronously on the UI
		// thread. Any other message opens its text as a URL in the in-app page, titled from the
		// fetched WebMessage.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String localRed = uiMessage.getMessageinfo().getMessage();
				String[] localRedContent = localRed.split("red_packet=");
				if (localRedContent.length > 1) {
					MessageCenter manager = JHDApp.getInstance().getMessageManager();
					Msg msg = manager.obtainMessage();
					Message message = new Message();
					message.obj = msg;
					msg.type = 11;
					msg.obj1 = localRedContent[1];
					msg.obj2 = true;
					manager.handleMessage(message);
					LogUtils.logInfo("红包消息处理。。。。");
				} else {
					AppNetAddressActivity.startWithUrl(uiMessage.getMessageinfo().getMessage(), activity, webMessage.getTitle());
				}
			}
			
		});
	}
	
	/**
	 * Holds the subviews found for one row. Fields a layout lacks stay null, which is why the
	 * status helpers check for null.
	 */
	public static class ViewHolder {
		TextView content;
		ImageView picture;
		ImageView statusIcon;
		/**
		 * Shown only for state 7 by updateStatusView.
		 */
		ImageView failIcon;
		ProgressBar progressBar;
		/**
		 * Besides showing text on web rows, its tags hold the bound MessageInfo under the
		 * tv_content key and the cached WebMessage as the plain tag.
		 */
		TextView description;
		TextView statusText;
		CircleImageView avatar;
		/**
		 * The clickable area of bang and web rows.
		 */
		View container;
	}
}
