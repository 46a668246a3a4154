/*
 * Holds one app-wide MessageNotifier, created on first request, initialized with the application
 * instance and given a default callback. The callback makes notification content read "nick: text"
 * and makes a tap open the app's launch activity; everything else falls back to the notifier's
 * defaults.
 */
package com.belvono.help.module.im.v2.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;
import com.belvono.help.JHDApp;
import com.belvono.help.module.im.v2.bean.ExtendMessage;
import com.belvono.help.utils.CommonUtils;

public class NotifierManager {

    private NotifierManager() {
    }
    public static NotifierManager instance;
    /**
     * Synchronized, so concurrent first calls do not race to create the manager.
     */
    public static synchronized NotifierManager getInstance() {
        if (instance == null) {
            instance = new NotifierManager();
        }
        return instance;
    }
    private MessageNotifier notifier;
    /**
     * Created once; init runs before the callback is set, and later calls return the same
     * notifier.
     */
    public synchronized MessageNotifier getNotifier() {
        if (notifier == null) {
            notifier = new MessageNotifier();
            notifier.init(JHDApp.getInstance());
            notifier.setCallback(new DefaultNotifyCallback());
        }
        return notifier;
    }

    /**
     * Only getContent and getIntent supply a value. Null titles, null summaries and a 0 icon make
     * MessageNotifier use its own title, summary and icon. The intent opens the app.
     */
    private class DefaultNotifyCallback implements MessageNotifier.NotifyCallback {

        private Context context;

        @Override
        public String getTitle(EMMessage message) {
            return null;
        }

        @Override
        public int getSmallIcon(EMMessage message) {
            return 0;
        }

        @Override
        public String getContent(EMMessage message) {
            context = JHDApp.getInstance();
            String content = MessageParser.getMessageText(message, context);
            if (message.getType() == EMMessage.Type.TXT) {
                // Bracketed tokens of two or three characters become the placeholder; for example
                // "hi[ab]" turns into "hi[表情]", while "[abcd]" is left alone.
                content = content.replaceAll("\\[.{2,3}\\]", "[表情]");
            }
            ExtendMessage extendMessage = MessageParser.parseExtendMessage(message);
            // The prefix is the nick attribute read by parseExtendMessage; a missing nick is
            // concatenated as the text null.
            content = extendMessage != null ? (extendMessage.nick + ": " + content) : (message.getFrom() + ": " + content);
            return content;
        }

        @Override
        public String getSummary(EMMessage message, int fromUsersNum, int messageNum) {
            return null;
        }

        @Override
        public Intent getIntent(EMMessage message) {
            context = JHDApp.getInstance();
            return new Intent(context, CommonUtils.getLaunchActivityClass(context));
        }
    }
}
