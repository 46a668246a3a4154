/*
 * Chat screen with a single partner, built on the Hyphenate EMClient chat manager. onViewCreated
 * reads the partner id from the arguments and closes the screen when it is missing or is the
 * current user; otherwise it loads the conversation, builds the list adapter and wires pull-down
 * loading of older history. Text and images go through sendMessage2, which wraps them with
 * ExtendMessage before sending and then refreshes the list. Between onResume and onStop the
 * fragment listens for SDK events: messages from the partner refresh the list, others go to the
 * notifier along with the host activity, and acks or changes trigger a refresh.
 */
package com.belvono.help.module.im.v2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.im.v2.adapter.ChatMessageAdapter;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.im.v2.bean.ExtendMessage;
import com.belvono.help.module.im.v2.bean.IMMessage;
import com.belvono.help.module.im.v2.chat.ChatManCache;
import com.belvono.help.module.im.v2.chat.NotifierManager;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.im.v2.view.JHDChatRow;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 聊天主页
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener,EMMessageListener {


    private ArrayList<IMMessage> messages;
    protected ClipboardManager clipboard;
    protected InputMethodManager inputMethod;
    private ListView messageListView;
    private ChatMessageAdapter chatAdapter;
    private EMConversation conversation;
    /**
     * Set at the end of initAdapter; the SDK callbacks and sendMessage2 check it so they never
     * touch a null adapter.
     */
    private boolean adapterReady;
    /**
     * Read from the USER_ID argument in onViewCreated and replaced from saved state in
     * onViewStateRestored.
     */
    private String toUserId;//对方的 ChatId；
    private EmoticonsEditText inputEditText;
    private Button sendButton;
    private ImageButton pictureButton;

    private PullToRefreshListView listView;
    private boolean loadingMore;
    /**
     * Cleared once a history page comes back with fewer than 20 messages; after that a pull-down
     * only shows the no-more-data toast.
     */
    private boolean hasMoreHistory = true;

    private PopupMenu popupMenu;
    /**
     * Path returned by ImageUtils2.startCameraCapture, read back when the result for request 7001
     * arrives.
     */
    private String cameraImagePath;

    private TextView nameView;
    private CircleImageView avatarView;//头像

    /**
     * Host activity when it is a JHDChatActivity, else null; passed to the notifier for messages
     * from other users.
     */
    private JHDChatActivity activity4;

    /**
     * Of the three arguments, onViewCreated reads back only USER_ID.
     */
    public static ChatFragment newInstance(String name,int chatType,String userId) {
        ChatFragment f = new ChatFragment();

        Bundle args = new Bundle();
        args.putString("userName", name);
        args.putInt("type", chatType);
        args.putString("USER_ID",userId);

        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_chat,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullToRefreshListView)view.findViewById(R.id.list_view_chat);
        messageListView = listView.getRefreshableView();
        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(activity);
                // Returning false leaves the touch to the list, so it still scrolls while the
                // keyboard is hidden.
                return false;
            }
        });

        ImageLoader.getInstance().clearMemoryCache();

        pictureButton = (ImageButton) view.findViewById(R.id.ib_picture);
        inputEditText = (EmoticonsEditText)view. findViewById(R.id.et_sendmessage);

        sendButton = (Button)view.findViewById(R.id.btn_send);
        avatarView = (CircleImageView)view.findViewById(R.id.civ_avatar);
        nameView = (TextView)view.findViewById(R.id.tv_user_name);

        sendButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The IME send or search action, or a hardware Enter key, takes the same path as
                // tapping Send; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }

        });

        //sender 获取 发送者的accountID ，reicver 接收者的 accountID
        Bundle args = getArguments();

        if(args != null){
            toUserId = args.getString("USER_ID");
        }

        // Returning here skips loadConversation, so conversation stays null and onResume stops
        // before filling in the header.
        if(toUserId == null || toUserId.equals(LoginManager.getInstance().getCurrentUser().getId())){//打开聊天界面 不存在 对话
            showToast("聊天对象不存在/或者是自己,不允许聊天");
            activity.finish();
            return;
        }
        inputMethod = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Order matters: the pull-refresh listener uses both conversation and chatAdapter.
        loadConversation();
        initAdapter();
        setupPullRefresh();
    }

    private void setupPullRefresh() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
               // new Handler() binds to the calling thread's looper, here the UI thread, and the
               // load runs 600 ms after the pull.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       // Loads only when the list is at its top, nothing is loading and history
                       // may remain; otherwise it only shows a toast.
                       if(messageListView.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreHistory) {
                           List<EMMessage> emMessages = null;
                           try{
                               // The page is anchored on the id of the adapter's first message; an
                               // empty adapter or an SDK error lands in the catch, which ends the
                               // pull indicator and stops.
                               emMessages = NotifyHandler.getInstance().loadMoreMessages(conversation, chatAdapter.getMessage(0).easeMessage.getMsgId());
                           }catch(Exception e){
                               e.printStackTrace();
                               listView.onRefreshComplete();
                               return;
                           }

                           // Pages hold 20 messages: a full page keeps hasMoreHistory true, while
                           // e.g. 13 messages or none mark history as exhausted. scrollTo gets
                           // position size-1, which is 19 for a full page.
                           if(emMessages.size() > 0){
                               chatAdapter.scrollTo(emMessages.size() - 1);
                               if(emMessages.size() != 20)//不足获取数量，则认为没有历史
                                   hasMoreHistory = false;
                           }else{
                               hasMoreHistory = false;
                           }

                           loadingMore = false;
                       }else{
                           showToast("没有更多数据");
                       }
                       // Reached on every branch except the catch, which completes on its own, so
                       // the pull indicator always resets.
                       listView.onRefreshComplete();
                   }
               },600);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }


    public void sendIMMessage(IMMessage msg){

        // Used to resend from a row's status icon: the status is reset to CREATE before the
        // message is wrapped by ExtendMessage and sent again.
        msg.easeMessage.setStatus(EMMessage.Status.CREATE);
        EMMessage eMsg = ExtendMessage.createExtendMessage(msg.easeMessage);


        EMClient.getInstance().chatManager().sendMessage(eMsg);
        resumeAdapter();
    }


    private void setupMessageRow(){

        // Only the status-icon action does anything; the other row actions are empty, and
        // interceptBubbleClick returns false for every message.
        chatAdapter.setRowListener(new JHDChatRow.RowActionListener() {
            @Override
            public boolean interceptBubbleClick(IMMessage message) {
                return false;
            }

            @Override
            public void onStatusIconClick(IMMessage message) {
                sendIMMessage(message);
            }

            @Override
            public void onBubbleLongClick(IMMessage message) {

            }

            @Override
            public void onAvatarClick(String fromUserId) {



            }

            @Override
            public void onAvatarLongClick(String fromUserId) {

            }
        });

    }




    public void pauseAdapter(){
        // Both wrappers do nothing before initAdapter has created the adapter; pauseAdapter asks
        // for refresh-and-scroll, resumeAdapter for a plain refresh.
        if(chatAdapter != null)
            chatAdapter.refreshAndScroll();
    }

    public void resumeAdapter(){
        if(chatAdapter != null)
            chatAdapter.requestRefresh();
    }

    private void loadConversation(){
        // Passing true asks the SDK to create the conversation when none exists for this partner.
        conversation = EMClient.getInstance().chatManager().getConversation(toUserId, EMConversation.EMConversationType.Chat, true);
        conversation.markAllMessagesAsRead();
        JHDApp.getInstance().sendDelayedMessage(17, 2000L);

        List<EMMessage> allMessages = conversation.getAllMessages();

        // Tops the in-memory list up to 20 from the local database: with 5 in memory and 50
        // stored, 15 messages are loaded from before the first one's id. With none in memory,
        // msgId stays null.
        int msgCount = allMessages != null ? allMessages.size() : 0;
        if(msgCount < conversation.getAllMsgCount() && msgCount < 20){

            String msgId = null;
            if(allMessages != null && allMessages.size() > 0){
                msgId = allMessages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, 20 - msgCount);
        }
    }

    private void initAdapter(){
        messages = new ArrayList<>();
        // The adapter is bound to the list view and the partner id; the messages list created
        // above is not passed to it.
        chatAdapter = new ChatMessageAdapter(activity, messageListView, toUserId);

        messageListView.setAdapter(chatAdapter);
        pauseAdapter();

        setupMessageRow();
        adapterReady = true;

    }


    @Override
    public void onResume() {
        super.onResume();

        // The listener is added on every resume and removed in onStop, so events that arrive
        // between onStop and the next onResume are not seen here.
        if(adapterReady){
            chatAdapter.requestRefresh();
        }
        //添加消息监听
        EMClient.getInstance().chatManager().addMessageListener(this);

        // 聊天对象无效时没有加载会话
        if(conversation == null)
            return;

        //显示头像，名字
        ChatMan chatMan = ChatManCache.getInstance().findChatMan(conversation.getUserName());
        // Name and avatar come from ChatManCache, keyed by the conversation's user name.
        imageLoader.displayImage(chatMan.avatar, avatarView, BitmapUtils.avatar90DisplayOptions());
        nameView.setText(chatMan.nick);

    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_sendmessage://点击 输入框
                // A tap on the input box scrolls the list to the bottom after a delay.
                chatAdapter.scrollToBottomDelayed();
                break;

            case R.id.btn_send: //发送
                String content = inputEditText.getText().toString();
                sendText(content);
                break;

            case R.id.ib_picture:
                CommonUtils.hideKeyboard(activity);
                if(popupMenu == null)
                    popupMenu = new PopupMenu(activity);
                // When CommonUtils.isEnabled is false the camera item gets a null label. The same
                // popup object is reused across taps and rebuilt with build() each time.
                popupMenu.addItems("图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImages();
                    }
                }, CommonUtils.isEnabled(activity) ? "拍照":null, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        pickCamera();
                    }
                });
                popupMenu.build();
                popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                break;
        }
    }

    protected void sendImage(String imagePath){
        try{
            // inJustDecodeBounds reads only the image's size and MIME type without loading pixels;
            // WebP files are refused with a toast, and other images are sent with their width and
            // height. Any failure is only printed.
            EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toUserId);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            String ww = options.outMimeType;
            if(!TextUtils.isEmpty(ww) && ww.toLowerCase().equals("image/webp")){
                showToast("无法发送Webp格式的图片！", ToastUtils.ToastStatus.OK);
            }else
                this.sendMessage2(ExtendMessage.createImageExtendMessage(message, options.outWidth, options.outHeight));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void sendText(String content){
        // Rejects null, empty and whitespace-only text: "   " trims to empty and shows a toast.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())){//不能发送 空行
            showToast("请输入聊天内容,再发送!");
            return;
        }
        sendMessage2(EMMessage.createTxtSendMessage(content, toUserId));
    }

    @Override
    public boolean isOn() {
        return super.isOn();
    }

    protected void sendMessage2(EMMessage message){
        // A null message is ignored. After sending, the keyboard is hidden and the input box
        // cleared, for images too, and the list is refreshed and scrolled once the adapter exists.
        if(message != null){
            EMMessage eMessage = ExtendMessage.createExtendMessage(message);
            //send message
            EMClient.getInstance().chatManager().sendMessage(eMessage);

            //refresh ui
            CommonUtils.hideKeyboard(activity);
            inputEditText.setText("");

            if(adapterReady){
               chatAdapter.refreshAndScroll();
            }
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Each message is routed by sender: the partner's messages refresh the list, while others
        // go to the notifier with activity4, which is null when the host is not a JHDChatActivity.
        for (EMMessage message : messages) {
            String userId =  message.getFrom();

            LogUtils.logDebug(String.format("%s      -----      %s",userId,toUserId));
            if(userId.equals(toUserId)){ //接收消息 不是本人 并且是 本家
                chatAdapter.refreshAndScroll();
            }else{//消息中心消息
                NotifierManager.getInstance().getNotifier().handleMessage(activity4,message);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof JHDChatActivity)
            activity4 = (JHDChatActivity)activity;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> list) {
        // Read acks, delivery acks and message changes all lead only to a refresh, guarded by
        // adapterReady.
        if(adapterReady){
            chatAdapter.requestRefresh();
        }
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> list) {
        if(adapterReady){
            chatAdapter.requestRefresh();
        }
    }

    @Override
    public void onMessageChanged(EMMessage eMessage, Object change) {
        if(adapterReady){
            chatAdapter.requestRefresh();
        }
    }


    /**
     * select from camera
     */
    public void pickCamera() {
        // Closes the popup first; the returned path is kept for onActivityResult.
        if(popupMenu != null)
            popupMenu.dismiss();
        cameraImagePath = ImageUtils2.startCameraCapture(ChatFragment.this);
    }

    /**
     * select from gallery
     */
    private List<String> selectedImages;

    public void pickImages() {
        // Opens the multi-image picker with request code 2, no camera tile and at most 6 images.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", 6);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 2);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if(Activity.RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case  2://相册
                selectedImages = data.getStringArrayListExtra("select_result");
                // Each selected path is sent in turn, one image message per file.
                for (String image : selectedImages) {
                    sendImage(image);
                }
                break;
            case  7001://拍照
                if (cameraImagePath != null) {
                    sendImage(cameraImagePath);
                    // After sending, the captured file is announced to the media scanner so it
                    // appears in the gallery.
                    activity.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(cameraImagePath))));
                } else{
                    showToast("图片获取失败");
                }
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // toUserId is saved under its own key so that onViewStateRestored can bring it back.
        outState.putString("mToChatUserId", toUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated, which has already read USER_ID and loaded the conversation, so
        // the restored id only affects later sends and message routing.
        if(savedInstanceState != null){
            toUserId = savedInstanceState.getString("mToChatUserId");
        }
    }
}
