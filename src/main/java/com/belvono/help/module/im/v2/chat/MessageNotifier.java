/*
 * Turns incoming Hyphenate chat messages into system notifications, an in-chat tip, sound and
 * vibration. init must run first, because it sets the context, the system services, the package
 * name and the language of the texts. notifyMessage and notifyIfBackground go through
 * showNotification to buildNotification and then alertUser; handleMessage shows a tip in the open
 * chat and then alerts. An optional NotifyCallback overrides the title, content, summary, icon and
 * intent. Background notifications share one id and accumulate sender and message counts, and
 * alertUser keeps a one-second throttle shared by all callers.
 */
package com.belvono.help.module.im.v2.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.my.set.NotifySettings;
import com.belvono.help.utils.CommonUtils;

import java.util.HashSet;
import java.util.Locale;

public class MessageNotifier {

    protected Context context;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    protected NotifyCallback callback;
    
    public MessageNotifier() {
    }
    
    public MessageNotifier init(Context context){
        this.context = context;
        
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = this.context.getApplicationInfo().packageName;
        // The language is read once here; a later locale change keeps the earlier texts until init
        // runs again.
        if(Locale.getDefault().getLanguage().equals("zh")){
            texts = chineseTexts;
        }else{
            texts = englishTexts;
        }
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        
        return this;
    }
    
    /**
     * Index order matters: buildNotification picks entries 0 to 5 by message type, and entry 6 is
     * the summary template whose %1 and %2 are replaced by the sender and message counts.
     */
    protected static final String[] chineseTexts = new String[] {"发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息", "发来一个视频",
    "发来一个文件", "%1个联系人发来%2条消息"};

    protected static final String[] englishTexts = new String[] {"sent a message", "sent a picture", "sent a voice", "sent location message",
    "sent a video", "sent a file", "%1 contacts sent %2 messages"};
    protected String[] texts;
    
    /**
     * Background notifications always post under this id, so each one replaces the previous one;
     * the same value serves as the PendingIntent request code.
     */
    protected static int NOTIFY_ID = 0x155; //start notification id
    protected static int FOREGROUND_NOTIFY_ID = 0x16d; //start foreground notification id


    protected NotificationManager notificationManager = null;

    /**
     * Distinct senders and the message count behind the background notification; they grow with
     * each background message, and nothing in this class resets them.
     */
    protected HashSet<String> fromUsers = new HashSet<String>();
    protected int notificationNum = 0;

    protected String packageName;
    
    /**
     * Looked up on the first sound alert and reused afterwards.
     */
    Ringtone ringtone = null;
    
    // 自定义通知的 id，0 到 10 循环使用
    private static int pingIndex = 0;


    
    /**
     * Foreground state only picks the notification mode; the alert runs in both cases whenever
     * notifications are enabled.
     */
    public synchronized void notifyMessage(EMMessage message) {
        if(EMClient.getInstance().chatManager().isSlientMessage(message)){
            return;
        }

        if (NotifySettings.isNotificationEnabled()) {
            // 判断app是否在后台
            if (!EasyUtils.isAppRunningForeground(this.context)) {
                EMLog.d("notify", "app is running in backgroud");
                showNotification(message, false);
            } else {
                showNotification(message, true);

            }
            alertUser(message, true);
        }
    }
    
    

    
    protected void showNotification(EMMessage message, boolean foreground){
        buildNotification(message, foreground, true);
    }
    
    /**
     * 发出通知；前台时通知发出后立即取消。
     */
    protected void buildNotification(EMMessage message, boolean foreground, boolean numIncrease) {
        String title;

        // The default ticker is the sender ID plus a phrase for the message type; other types keep
        // just the ID and a space.
        String ticker = message.getFrom() + " ";

        Notification notification = null;
        Intent msgIntent = null;

        try {
            switch (message.getType()) {
            case TXT:
                ticker += texts[0];
                break;
            case IMAGE:
                ticker += texts[1];
                break;
            case VOICE:
                ticker += texts[2];
                break;
            case LOCATION:
                ticker += texts[3];
                break;
            case VIDEO:
                ticker += texts[4];
                break;
            case FILE:
                ticker += texts[5];
                break;
            default:
                break;
            }

            PackageManager pm = context.getPackageManager();
            String appName = (String) pm.getApplicationLabel(context.getApplicationInfo());
            // Callback values win only when non-null; otherwise the ticker above and the app label
            // are used.
            if (callback != null) {
                String contentResult = callback.getContent(message);
                String titleResult = callback.getTitle(message);
                
                ticker = contentResult != null ? contentResult : ticker;
                title = titleResult != null ? titleResult : appName;
                
            } else {
                title = appName;
            }
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            msgIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            // With a callback set, its intent replaces the launch intent, whatever it returns.
            if (callback != null) {
                msgIntent = callback.getIntent(message);
            }
            // FLAG_UPDATE_CURRENT makes the shared request code reuse one PendingIntent and
            // refresh its extras with the newest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Only background notifications are counted, so foreground ones leave the summary
            // numbers unchanged.
            if(numIncrease){
                if (!foreground) {
                    notificationNum++;
                    fromUsers.add(message.getFrom());
                }
            }
            
            int fromUsersNum = fromUsers.size();
            String summary = texts[6];
            // Example: three background messages from two senders make the English summary "2
            // contacts sent 3 messages".
            summary = summary.replaceFirst("%1", Integer.toString(fromUsersNum)).replaceFirst("%2", Integer.toString(notificationNum));

            if (callback != null) {
                String summarayResult = callback.getSummary(message, fromUsersNum, notificationNum);
                summary = summarayResult != null ? summarayResult : summary;
                // A 0 icon keeps the application icon already set on the builder.
                int smallIcon = callback.getSmallIcon(message);
                if (smallIcon != 0) {
                    builder.setSmallIcon(smallIcon);
                }
            }
            
            builder.setContentTitle(title);
            builder.setTicker(ticker);
            builder.setContentText(summary);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();

            if (foreground) {
                notificationManager.notify(FOREGROUND_NOTIFY_ID, notification);
                // 删除通知栏
                notificationManager.cancel(FOREGROUND_NOTIFY_ID);
            } else {
                notificationManager.notify(NOTIFY_ID, notification);
            }

        } catch (Exception e) {
            // Any failure while building or posting is only printed, so the message then gets no
            // notification.
            e.printStackTrace();
        }
    }


    /**
     * Posts a standalone notification with the given text that stays after it is tapped and opens
     * the launch activity. It then alerts without a message, so the silent-message check is
     * skipped.
     */
    public void showCustomNotification(String content) {
        try {
            Intent launchIntent = new Intent(JHDApp.getAppContext(), CommonUtils.getLaunchActivityClass(JHDApp.getAppContext()));
            PendingIntent pending = PendingIntent.getActivity(JHDApp.getAppContext(), 0, launchIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setAutoCancel(false);
            builder.setTicker(content);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(content);
            builder.setContentIntent(pending);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // Ids cycle through a counter: calls get 0, 1 and so on up to 9; at 10 the counter
            // resets and that call uses 0, the next call uses 0 again, and each notification
            // replaces any earlier one with the same id.
            int notifyId = 0;
            if(pingIndex>=10) {
                pingIndex=0;
            } else {
                notifyId = pingIndex++;
            }
            manager.notify(notifyId, notification);
            
            alertUser(null, true);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught; any other exception reaches the caller.
            e.printStackTrace();
        }
    }

    public void alertUser(EMMessage message, boolean isNewMessage) {
        if(message!=null&&EMClient.getInstance().chatManager().isSlientMessage(message)){
            return;
        }

        // At most one alert per second. lastRingTime starts at 0, so the first call always passes.
        // It is stamped before the ringer-mode check, so an alert dropped in silent mode still
        // starts the window.
        if (System.currentTimeMillis() - lastRingTime < 1000) {
            return;
        }
        try {
            lastRingTime = System.currentTimeMillis();

            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                EMLog.e("notify", "in slient mode now");
                return;
            }

            if (NotifySettings.isVibrateEnabled()) {
                // Wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; the repeat index -1
                // plays the pattern once.
                long pattern[] = { 0, 180, 80, 120 };
                vibrator.vibrate(pattern, -1);
            }

            if (NotifySettings.isSoundEnabled() && isNewMessage) {
                // A failed lookup leaves ringtone null, so the next alert tries again.
                if(ringtone == null){
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(context, notificationUri);
                    if (ringtone == null) {
                        EMLog.d("notify", "cant find ringtone at:" + notificationUri.getPath());
                        return;
                    }
                }
                // A tone that is still playing is not restarted.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;

                    ringtone.play();
                    // samsung 设备上 3 秒后停止铃声
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // On these devices a separate thread stops the tone after 3 seconds if it
                        // is still playing; interruptions and other errors there are ignored.
                        Thread ctlThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            };
                        };
                        ctlThread.start();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A message from someone else while a chat is open: a tip in the chat, then sound or vibration.
     */
    public void handleMessage(JHDChatActivity activity, EMMessage message) {
        if (EMClient.getInstance().chatManager().isSlientMessage(message)) {
            return;
        }
        showInChat(activity, message);
        alertUser(message, true);
    }

    /**
     * 设置推送消息在聊天页面显示的模式
     * @param activity
     * @param message
     */
    public void showInChat(JHDChatActivity activity, EMMessage message) {
        // The nick comes from ChatManCache.getChatMan, which reads the database on a cache miss
        // unless it is called on the main thread; the text comes from
        // MessageParser.getMessageText.
        if (activity != null) {
            activity.showMessageTip(String.format("%s:%s", ChatManCache.getInstance().getChatMan(message.getFrom()).nick,
                    MessageParser.getMessageText(message, activity)));
        }
    }


    
    protected long lastRingTime;

    public void setCallback(NotifyCallback callback){
        this.callback = callback;
    }

    /**
     * Each method may return null, or 0 for the icon, to keep the notifier's own value;
     * getIntent's result is used as returned.
     */
    public interface NotifyCallback{
        String getTitle(EMMessage message);
        int getSmallIcon(EMMessage message);
        String getContent(EMMessage message);
        String getSummary(EMMessage message, int fromUsersNum, int messageNum);
        Intent getIntent(EMMessage message);
    }

    /**
     * Unlike notifyMessage, this gives a foreground app neither a notification nor a sound or
     * vibration.
     */
    public void notifyIfBackground(EMMessage message) {
        if (!EasyUtils.isAppRunningForeground(this.context) && !EMClient.getInstance().chatManager().isSlientMessage(message)) {
            if (NotifySettings.isNotificationEnabled()) {
                showNotification(message, false);
                alertUser(message,true);
            }
        }
    }
}
