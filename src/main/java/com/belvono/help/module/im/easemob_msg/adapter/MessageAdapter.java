/*
 * Backs a chat list: it holds a list of UiMessage items, picks a row layout from each message's
 * type (text 1, picture 2, bang 3 and 5, web link 4, notice -1) and its sent or received
 * direction, and fills the row through a ViewHolder cached in the row view's tag. getView creates
 * or reuses the row, loads the avatar, hands off to a type-specific bind method, then sets the
 * timestamp from the gap to the previous message and the status indicators from the message state.
 * Web rows fetch link metadata on a background thread and write it back to the message and
 * MessageDB. Taps open the image viewer, bang screens or a web page, or post a red-packet Msg to
 * the MessageCenter; resend taps go to an OnResendClickListener registered with setClickListener.
 */
package com.belvono.help.module.im.easemob_msg.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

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
import com.belvono.help.module.im.easemob.util.EasemobImageLoader;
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

import java.io.File;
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

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Backing list, kept by reference; it is null before setMessages and after clear, and getCount
	 * then reports 0.
	 */
	private List<UiMessage> messages;
	
	private Activity activity;
	
	/**
	 * Avatar options show the default avatar for an empty URI, while loading and on failure, and
	 * cache results in memory and on disk.
	 */
	protected DisplayImageOptions imageOptions;
	
	public MessageAdapter (Activity act) {
		this.activity = act;
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar_120).showImageOnLoading(R.drawable.default_avatar_120).showImageOnFail(
				R.drawable.default_avatar_120).cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	public void setMessages(List<UiMessage> messages) {
		// A null argument becomes an empty list so later calls never see null here; the caller's
		// own list is stored, so its later changes show on the next refresh.
		this.messages = messages == null ? new ArrayList<UiMessage>() : messages;
		notifyDataSetChanged();
	}
	
	public void clear() {
		// Because the caller's list is held directly, this also empties that list; no
		// notifyDataSetChanged is issued here.
		if(messages != null) {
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
		// Returns null for a missing or empty list; otherwise it indexes directly with no range
		// check.
		return messages == null || messages.isEmpty() ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Rows are recycled per view type, and getItemViewType hands out the non-negative values 0
		// through 8.
		return 9;
	}
	
	/**
	 * 判断是否显示内容为发出消息的view
	 */
	public static boolean isSentMessage(MessageInfo message) {
		// Direction depends only on msgProto equalling "send"; a null message or any other proto
		// counts as received.
		return message == null ? false : "send".equals(message.getMsgProto());
	}
	
	/**
	 * 根据是否显示内容为发出消息的view来创建item view
	 */
	@SuppressLint("InflateParams")
	private View createItemView(UiMessage message, int index) {
		// Type 2 gets picture layouts, -1 a notice layout with no direction, 3 and 5 share the
		// jiebang layouts, 4 always uses the received web layout even when sent, and any other
		// type the plain text layouts; each is inflated with no parent.
		MessageInfo messageInfo = message.getMessageinfo();
		int msgType = messageInfo.getMsgtype();
		View view = null;
		if (2 == msgType) {
			view = isSentMessage(messageInfo) ? 
					LayoutInflater.from(activity).inflate(R.layout.row_sent_picture, null): LayoutInflater.from(activity).inflate(R.layout.row_received_picture, null);
		}else if(-1 == msgType){
			view = LayoutInflater.from(activity).inflate(R.layout.row_notice, null);
		}else if (3==msgType || 5==msgType) {
			// getAtt() is dereferenced for logging, so bang messages are expected to carry an att
			// value.
			LogUtils.logInfo("messageInfo.att="+messageInfo.getAtt().toString()+ "   getMsgProto="+messageInfo.getMsgProto()+"  status="+isSentMessage(messageInfo));
			view = isSentMessage(messageInfo)?
					LayoutInflater.from(activity).inflate(R.layout.row_sent_jiebang, null): LayoutInflater.from(activity).inflate(R.layout.row_received_jiebang, null);
		}else if(4==msgType){
			view = LayoutInflater.from(activity).inflate(R.layout.row_received_web, null);
		}else{
			view = isSentMessage(messageInfo) ? 
					LayoutInflater.from(activity).inflate(R.layout.row_sent_message, null): LayoutInflater.from(activity).inflate(R.layout.row_received_message, null);
		}	
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each type and direction pair gets its own slot so a recycled row keeps the layout
		// inflated for it: text 1 or 0, picture 2 or 3, type 3 4 or 5, type 5 8 or 7, web 6,
		// anything else -1; a received picture, for example, yields 3.
		UiMessage uiMessage = messages.get(position);
		MessageInfo messageInfo = uiMessage.getMessageinfo();
		 if(1==messageInfo.getMsgtype()){
				return isSentMessage(messageInfo) ? 1 : 0;
			}else if(2==messageInfo.getMsgtype()){
				return isSentMessage(messageInfo) ? 2 : 3;
			}else if(3==messageInfo.getMsgtype()){
				return isSentMessage(messageInfo) ? 4 : 5;
			}else if(5==messageInfo.getMsgtype()){
				return isSentMessage(messageInfo) ? 8 : 7;
			}else if(4 == messageInfo.getMsgtype()){
				return 6;
			}
			else {
			return -1;
		}		
	}
	
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// All binding runs inside this try; on an exception the trace is printed and the view
			// as it stands is returned, either convertView or a freshly inflated, possibly partly
			// bound row.
			final UiMessage uiMessage = messages.get(index);
			final	MessageInfo messageInfo = uiMessage.getMessageinfo();
			final ViewHolder holder;
			if (convertView != null) {
				// Reuse assumes the list hands back a row of the same view type, so the tagged
				// holder has the fields this message type needs.
				holder = (ViewHolder)convertView.getTag();
			} else {
				holder = new ViewHolder();
				view = createItemView(uiMessage, index);
				
				int msgType = messageInfo.getMsgtype();
				// Only views present in the chosen layout are looked up; the other holder fields
				// stay null, which is why optional ones are null-checked later.
				if (2 == msgType) {
					holder.pictureView = (ChatRoundImageView) view.findViewById(R.id.iv_sendPicture);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
					holder.contentText = (TextView) view.findViewById(R.id.percentage);
					holder.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView)view.findViewById(R.id.msg_status);
				
				}else if(1==messageInfo.getMsgtype()){	
					// Text rows take their progress bar from pb_sending, not the progressBar id
					// used by picture rows.
					holder.progressBar = (ProgressBar)view.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView)view.findViewById(R.id.msg_status);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
					holder.contentText = (TextView)view.findViewById(R.id.tv_chatcontent);
				}else if(3==messageInfo.getMsgtype() || 5==messageInfo.getMsgtype()){
					//帮个人信息或者帮点击详情发送的消息，附带接帮点击状态信息
					holder.contentText = (TextView)view.findViewById(R.id.tv_chatcontent);
					holder.descText = (TextView)view.findViewById(R.id.tv_content);
					holder.container = (LinearLayout)view.findViewById(R.id.linearLayout);
					holder.statusText = (TextView)view.findViewById(R.id.status);
					holder.avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				}else if(-1==messageInfo.getMsgtype()){
					holder.contentText = (TextView)view.findViewById(R.id.tv_chatcontent);
				}else if(4==messageInfo.getMsgtype()){
					// Web rows keep the clickable container as a plain View.
					holder.container = view.findViewById(R.id.linearLayout);
					holder.contentText = (TextView) view.findViewById(R.id.tv_chatcontent);
					holder.descText = (TextView) view.findViewById(R.id.tv_content);
					holder.pictureView = (ImageView) view.findViewById(R.id.iv_sendPicture);
					holder.avatar =(CircleImageView) view.findViewById(R.id.iv_userhead);
				}
				view.setTag(holder);
			}
			
			//开始初始化view
			loadAvatar(uiMessage, holder.avatar);
			int msgType = messageInfo.getMsgtype();
			if (1 == msgType) {
				bindTextMessage(uiMessage, holder, index);
			}else if(2==messageInfo.getMsgtype()){
				bindPictureMessage(uiMessage, holder, index, view);
			}else if(-1 == messageInfo.getMsgtype()){
				holder.contentText.setText(messageInfo.getMessage());
			}else if(3==messageInfo.getMsgtype() || 5==messageInfo.getMsgtype()){
				//帮个人信息或者帮点击详情发送的消息，附带接帮点击状态信息
				bindBangMessage(uiMessage, holder, index, view);
			}else if(4==messageInfo.getMsgtype()){
				bindWebMessage(uiMessage, holder, index, view);
			}
			
			//初始化时间戳
			TextView timestamp = (TextView)view.findViewById(R.id.timestamp);
			// The first row always shows its time; a later row shows it only when its time is at
			// least 60 * 1000 after the previous message's, e.g. 1,000,000 then 1,059,999 hides
			// it, 1,060,000 shows it.
			if(index == 0) {
				timestamp.setText(TimeUtils.formatChatTime(messageInfo.getTime()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				UiMessage pre = messages.get(index - 1);
				MessageInfo preMessageInfo = pre.getMessageinfo();
				if((messageInfo.getTime() - preMessageInfo.getTime()) < (60 * 1000)) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(TimeUtils.formatChatTime(messageInfo.getTime()));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
			
			//初始化消息状态显示
			updateStatusViews(messageInfo, holder);
			// A new listener is attached on every bind so it captures this row's messageInfo
			// rather than a recycled one; it forwards only when a resend listener is registered.
			if(holder.statusIcon != null) 
				holder.statusIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(clickListener != null) {
							clickListener.onResendClick(messageInfo, holder.progressBar, v);
						}
					}
				});
			
			// Copies head, id and nick into a fresh BaseUserInfo for the card dialog; a message
			// with no attached user info ignores the tap.
			holder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (uiMessage.getBaseUserInfo() == null) return;
					BaseUserInfo baseUserInfo = new BaseUserInfo();
					baseUserInfo.setHead(uiMessage.getBaseUserInfo().getHead());
					baseUserInfo.setId(uiMessage.getBaseUserInfo().getId());
					baseUserInfo.setNick(uiMessage.getBaseUserInfo().getNick());
					UserCardDialog mUserCardDialog = new UserCardDialog(activity,baseUserInfo);
					mUserCardDialog.show();
					mUserCardDialog.setCancelable(true);
					mUserCardDialog.setAnimationStyle(R.style.dialogWindowAnim);
				}
			});
			
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	private void updateStatusViews(MessageInfo message, ViewHolder holder) {
		// States 4 and -1 show the status icon and hide progress, states 0 and 8 show progress and
		// hide the icon, and any other state hides both, with state 7 also showing failIcon.
		if(4 == message.getState()|| -1== message.getState())
		{
			setVisibilityOf(holder.progressBar, View.GONE);
			setVisibilityOf(holder.statusIcon, View.VISIBLE);
		}
		else if(message.getState() == 0 || 8==message.getState())
		{
			setVisibilityOf(holder.progressBar, View.VISIBLE);
			setVisibilityOf(holder.statusIcon, View.GONE);
		}
		else
		{
			setVisibilityOf(holder.progressBar, View.GONE);
			setVisibilityOf(holder.statusIcon, View.GONE);
			setVisibilityOf(holder.failIcon, View.GONE);
			
			if(7==message.getState()) 
				setVisibilityOf(holder.failIcon, View.VISIBLE);
		}
	}
	
	private void setVisibilityOf(View view, int visibility) {
		// Null-tolerant because holders built from different layouts lack some of these views.
		if(view != null) view.setVisibility(visibility);
	}
	
	private void loadAvatar(UiMessage uiMessage, CircleImageView imageView) {
		if(imageView == null) return;
		// The avatar's tag holds the msg_id it was last loaded for; a matching id skips a repeated
		// load when the same row is rebound.
		String tag = (String)imageView.getTag();
		
		if(tag != null && tag.equals(uiMessage.getMessageinfo().getMsg_id())) return;
		imageView.setTag(uiMessage.getMessageinfo().getMsg_id());
		//设置头像
		if(isSentMessage(uiMessage.getMessageinfo())) {
			//获取发送人，发送人为登录人
			JHDApp.getInstance().imageLoader.displayImage(LoginManager.getInstance().getCurrentUser().getHead(), imageView, imageOptions);
		} else {
			// The raw user_id is mapped through MessageProcessor before the 10000 check, which
			// gets a bundled drawable instead of a network image.
			String userId = MessageProcessor.getInstance().getUserId(uiMessage.getMessageinfo().getUser_id());
			//如果是邦帮,使用默认头像
			if("10000".equals(userId)) {
				imageView.setImageResource(R.drawable.bangxiaobang);
			}else{
				// With no user info an empty URI is passed, which the options turn into the
				// default avatar.
				JHDApp.getInstance().imageLoader.displayImage(
						uiMessage.getBaseUserInfo()==null?"":uiMessage.getBaseUserInfo().getHead(), imageView, imageOptions);
			}
		}
	}
	
	private void bindTextMessage(UiMessage uiMessage, ViewHolder holder, int index) {
		//将文本中的自定义表情进行转换
		Spannable span = TextFormatter.toSpannable(activity, uiMessage.getMessageinfo().getMessage());
		holder.contentText.setText(span, BufferType.SPANNABLE);
	}
	
	private void bindPictureMessage(UiMessage uiMessage, final ViewHolder holder, int index, View v) {
		// Tags the progress bar with the row index.
		holder.progressBar.setTag(index);
		holder.contentText.setVisibility(View.GONE);
		final MessageInfo messageinfo = uiMessage.getMessageinfo();
		
		// If the local file is absent, the first att entry's "content" is taken as infor for
		// EasemobImageLoader; a parse failure leaves it empty.
		final String thumbPath = messageinfo.getLocal_file_address();
		String infor = "";
		boolean fileExists = new File(thumbPath).exists();
		if(!fileExists) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(uiMessage.getMessageinfo().getAtt().toString());
				JSONObject jObject = jsonArray.getJSONObject(0);
				infor = jObject.optString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//计算缩放比例
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(thumbPath, options);
		
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		int max = 0;
		
		max =  Math.round(Math.max(w, h) / (float)200);
		if(max > 1) sampleSize = max;
		h = h / sampleSize;
		w = w / sampleSize;

		JHDApp.getInstance().imageLoader.clearMemoryCache();
		JHDApp.getInstance().imageLoader.loadImage("", new ImageSize(h, w), BitmapUtils.roundedDisplayOptions(0), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage != null) {
					holder.pictureView.setImageBitmap(loadedImage);
					holder.pictureView.setTag(loadedImage);
				}
			}
		});
		
		//检查此图片的下载情况，如果是本地图片直接设置；如果是网络图片另外启动下载
		EasemobImageLoader.loadImage(thumbPath, holder.pictureView, infor, messageinfo.geteMMessage());
		
		// The click collects every type-2 message in the whole list, in list order, and opens the
		// viewer positioned on this message's id.
		holder.pictureView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<UiMessage> picMessage = new ArrayList<UiMessage>();
				for (UiMessage uiMessage : messages) {
					if (2==uiMessage.getMessageinfo().getMsgtype()) {
						picMessage.add(uiMessage);
					}
				}
				ViewPagerImageActivity.start(activity, picMessage, messageinfo.getMsg_id());
			}
		});
	}
	
	private void bindBangMessage(final UiMessage message, final ViewHolder holder, int i, View v) {
		 // Title goes to the main text and the message body to the description.
		 holder.contentText.setText(message.getMessageinfo().getTitle());
		 holder.descText.setText(message.getMessageinfo().getMessage());
		 
		 // apply_status of the first att entry picks the label: 0 jiebang, 1 appoint, 2, 4, 5 and
		 // 6 sure, 3 complete, 7 conduct; any other value leaves the text as it was.
		 if(!TextUtils.isEmpty(message.getMessageinfo().getAtt().toString())){
			 JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(message.getMessageinfo().getAtt().toString());
				JSONObject jObject = jsonArray.getJSONObject(0);
				int state = jObject.optInt("apply_status");
				switch (state) {
				case 0:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang));
					break;
				case 1:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_appoint));
					break;
				case 2:
				case 4:
				case 5:
				case 6:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_sure));
					break;
				case 3:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_complete));
					break;
				case 7:
					holder.statusText.setText(activity.getResources().getString(R.string.jiebang_conduct));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		 
		 
		 // The click re-parses att instead of reusing the status read during binding, so it
		 // reflects att at tap time.
		 holder.container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				int state;
				try {
					if(!TextUtils.isEmpty(message.getMessageinfo().getAtt().toString())){
						JSONArray jsonArray = new JSONArray(message.getMessageinfo().getAtt().toString());
						JSONObject jObject = jsonArray.getJSONObject(0);
						state = jObject.optInt("apply_status");
						// Status 2 opens BangTaskActivity with bang id, status, msg id and
						// operating state, plus EXTRA_INFO5 set to the destination user for sent
						// messages and the sender otherwise; 4 and 5 do the same only for received
						// messages, else BangProfileActivity with the bang id as a string, which
						// is also the default.
						switch (state) {
						case 2:
							intent = new Intent(activity,BangTaskActivity.class);
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO1",jObject.optLong("bang_id"));
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",jObject.optInt("apply_status"));
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO3",message.getMessageinfo().getMsg_id());
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO4",message.getMessageinfo().getOperating_state());
							String userId = MessageProcessor.getInstance().getUserId(message.getMessageinfo().getUser_id().toString());
							//发布此帮的用户的id
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO5", isSentMessage(message.getMessageinfo())? MessageProcessor.getInstance().getUserId(message.getMessageinfo().getDst_user_id().toString()) : userId );
							break;
						case 4:
						case 5:
							if(!isSentMessage(message.getMessageinfo())){
								intent = new Intent(activity,BangTaskActivity.class);
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO1",jObject.optLong("bang_id"));
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",jObject.optInt("apply_status"));
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO3",message.getMessageinfo().getMsg_id());
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO4",message.getMessageinfo().getOperating_state());
								String userId1 = MessageProcessor.getInstance().getUserId(message.getMessageinfo().getUser_id().toString());
								//发布此帮的用户的id
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO5", isSentMessage(message.getMessageinfo())? MessageProcessor.getInstance().getUserId(message.getMessageinfo().getDst_user_id().toString()) : userId1 );
								
							}else{
								intent= new Intent(activity,BangProfileActivity.class);
								intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",String.valueOf(jObject.optLong("bang_id")));
							}
							break;
						default:
							intent= new Intent(activity,BangProfileActivity.class);
							intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",String.valueOf(jObject.optLong("bang_id")));
							break;
						}
						
					}
					
					// intent stays null when att is empty, so the tap does nothing.
					if (intent!=null) {
						activity.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {}
				
			}
		});
	}
	
	private void bindWebMessage(final UiMessage message, final ViewHolder holder, int i, View v) {
		// contentText's tag records which message the row shows; when it changes, the cached
		// WebMessage in descText's tag is dropped so fresh metadata is loaded for the new message.
		if (holder.contentText.getTag() != message) {
			holder.descText.setTag(null);
			holder.contentText.setTag(message);
		}
		// Shared by the background task and the click listener, which reads its title.
		final WebMessage  webMessage = new WebMessage();
		AsyncTask<Void, Void, WebMessage> task = new AsyncTask<Void, Void, WebMessage>() {
			@Override
			protected WebMessage doInBackground(Void... arg0) {
				WebMessage messageInfo = null;
				try {
					LogUtils.logInfo("handleWebMessage==att==="+ message.getMessageinfo().getAtt().toString());
					// When att already holds at least one entry its content, title and img are
					// used with no network access; getString throws on a missing key, which the
					// catch turns into a null result.
					if(!message.getMessageinfo().getAtt().toString().equals("")){
						JSONArray jsonArray = new JSONArray(message.getMessageinfo().getAtt().toString());
						if(jsonArray.length()>0){
							JSONObject object = (JSONObject) jsonArray.get(0);
							webMessage.setDesc(object.getString("content"));
							webMessage.setTitle(object.getString("title"));
							webMessage.setPic(object.getString("img"));
							messageInfo = webMessage;
							return messageInfo;
						}
					}
					// Otherwise the message text is treated as a URL and fetched with a 60,000 ms
					// timeout.
					URL url = new URL(message.getMessageinfo().getMessage());
					Document doc = Jsoup.parse(url, 60000);
					if(doc!=null){
						// Uses the first img's src when it is a valid URL, otherwise a fixed
						// fallback image.
						if (doc.body()!=null&&doc.body().select("img")!=null ) {
							if(doc.body().select("img").size()>0
									&&CommonUtils.isValidUrl(doc.body().select("img").get(0).attr("src"))) {
									webMessage.setPic(doc.body().select("img").get(0).attr("src"));
							}else{
								webMessage.setPic("http://images.example/app/logo/logo.jpg");;
								
							}
						}
						
						if(doc.head()!=null){
							if (doc.head().select("title")!=null&&doc.head().select("title").size()>0) {
								webMessage.setTitle(doc.head().select("title").text());
							}else{
								webMessage.setTitle("");
							}
							// The description is the content attribute of the last meta tag in the
							// head, whichever meta that is.
							Elements Desc_metas = doc.head().select("meta");
							String description = Desc_metas.size() > 0 ? Desc_metas.get(Desc_metas.size()-1).attr("content") : "";
							if(description!=null&&description.length()>0){
								webMessage.setDesc(description);
							}else{
								webMessage.setDesc("");
							}
						}
						messageInfo = webMessage;
						// The fetched metadata is stored back into att as a one-element array and
						// saved through MessageDB keyed by user_id, so later binds take the att
						// branch above.
						JSONObject object = new JSONObject();
						object.put("img", webMessage.getPic());
						object.put("title", webMessage.getTitle());
						object.put("content", webMessage.getDesc());
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(object);
						message.getMessageinfo().setAtt(jsonArray);
						MessageDB messageDB = new MessageDB(message.getMessageinfo().getUser_id());
						messageDB.updateMessage(message.getMessageinfo());
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				return messageInfo;
			}
			
			@Override
			protected void onPostExecute(WebMessage messageInfo) {
				super.onPostExecute(messageInfo);
				// The result is applied only if the row is still bound to this message, since a
				// recycled row may show another message by now; it is then cached in descText's
				// tag.
				if(messageInfo!=null && holder.contentText.getTag() == message){
					holder.contentText.setText(messageInfo.getTitle());
					holder.descText.setText(messageInfo.getDesc());
					JHDApp.getInstance().imageLoader.displayImage(messageInfo.getPic(), holder.pictureView, ImageOptions.defaultOptions);
	    			holder.descText.setTag(messageInfo);
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		 // The task runs only when nothing is cached; on Honeycomb and later it runs on a new
		 // cached thread pool created per call instead of the default executor.
		 if (holder.descText.getTag()==null) {
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
			    } else {
			        task.execute(new Void[0]);
			    }
		}else{
			// Cached branch: rebinding reuses the WebMessage stored on the row without another
			// fetch.
			WebMessage messageInfo = (WebMessage) holder.descText.getTag();
			holder.contentText.setText(messageInfo.getTitle());
			holder.descText.setText(messageInfo.getDesc());
			JHDApp.getInstance().imageLoader.displayImage(messageInfo.getPic(), holder.pictureView, ImageOptions.defaultOptions);
			holder.descText.setTag(messageInfo);
			LogUtils.logInfo("handleWebMessage===pic="+messageInfo.getPic()+" content="+messageInfo.getDesc()+" title="+messageInfo.getTitle());
		}
		
		holder.container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) { 
				
				// If the text contains "red_packet=", the part after the first occurrence goes out
				// as a type 11 Msg with obj2 true; otherwise the text opens as a page titled from
				// webMessage, empty if the fetch has not finished.
				String strings[] = message.getMessageinfo().getMessage().split("red_packet=");
				 if(strings.length > 1){
					 MessageCenter msgCenter = JHDApp.getInstance().getMessageManager();
					 // This android Message shadows the outer UiMessage only within this block;
					 // the else branch still uses the UiMessage.
					 Message message = new Message();
					 Msg msg = msgCenter.obtainMsg();
					 message.obj = msg;
					 msg.type = 11;
					 msg.obj1 = strings[1];
					 msg.obj2 = true;
					 // The MessageCenter handles it directly, on the UI thread that received the
					 // tap.
					 msgCenter.handleMessage(message);
					 LogUtils.logInfo("红包消息处理。。。。");
				 }else{
					AppNetAddressActivity.startWithUrl(message.getMessageinfo().getMessage(),activity, webMessage.getTitle());
				 }
				 
			}
		});
	}
	
	/**
	 * The registered listener is read by status-icon taps and may stay null, in which case taps
	 * are ignored.
	 */
	public void setClickListener(OnResendClickListener listener) {
		this.clickListener = listener;
	}
	
	/**
	 * Gets the message, the row's progress bar and the tapped icon so the caller can show progress
	 * for that row while resending.
	 */
	public static interface OnResendClickListener {
		public void onResendClick(MessageInfo message, ProgressBar pb, View resendBtn);
	}
	
	private OnResendClickListener clickListener;
	/**
	 * One instance lives in each row view's tag; fields the row's layout lacks stay null.
	 */
	public static class ViewHolder {
		CircleImageView avatar;
		TextView contentText;
		TextView descText;
		ImageView statusIcon;
		ProgressBar progressBar;
		ImageView  failIcon;
		ImageView pictureView;
		TextView statusText;
		View container;
	}
}
