/*
 * Reads Hyphenate EMMessage objects into display text and app beans. getMessageText gives the body
 * of a text message, a localized label for an image, or an empty string for other types. The parse
 * methods copy named string attributes into NotifyMessage, ExtendMessage or ChatMan through
 * getAttribute. No parse method returns null; an attribute that cannot be read leaves its field
 * null.
 */
package com.belvono.help.module.im.v2.chat;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.im.v2.bean.ExtendMessage;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.utils.LogUtils;

public class MessageParser {
    // 获取 Message 内容文本
    public static String getMessageText(EMMessage message, Context ctx) {
        String content = "";
        switch (message.getType()) {
            case TXT:
                // 文本
                content = ((EMTextMessageBody)message.getBody()).getMessage();
                break;
            case IMAGE:
                content = getString2(ctx, R.string.picture);;
                break;
            // Other types, such as voice or location, are logged and return the empty string set
            // above.
            default:
                LogUtils.e("错误的消息类型");
        }
        return content;
    }

    /**
     * Resolves the resource through the given context, so the label follows that context's locale.
     */
    static String getString2(Context ctx, int resID){
        String result = null;
        result = ctx.getResources().getString(resID);
        return result;
    }

    /**
     * Each field reads the attribute of the same name, except messageId, which is the message's
     * own ID; a key that cannot be read comes back null instead of failing the parse.
     */
    public static final NotifyMessage parseNotifyMessage(EMMessage message) {
        NotifyMessage man = new NotifyMessage();
        man.messageId = message.getMsgId();
        man.accountId = getAttribute(message, "accountId");
        man.push_messageId = getAttribute(message, "push_messageId");
        man.nick = getAttribute(message, "nick");
        man.avatar = getAttribute(message, "avatar");
        man.type = getAttribute(message, "type");
        man.notifyType = getAttribute(message, "notifyType");
        man.targetType = getAttribute(message, "targetType");
        man.actionType = getAttribute(message, "actionType");
        man.rewardId = getAttribute(message, "rewardId");
        man.rewardTitle = getAttribute(message, "rewardTitle");
        man.rewardStatus = getAttribute(message, "rewardStatus");
        man.articleId = getAttribute(message, "articleId");
        man.articleTitle = getAttribute(message, "articleTitle");
        man.content = getAttribute(message, "content");
        man.title = getAttribute(message, "title");
        man.activityType = getAttribute(message, "activityType");
        man.commentContent = getAttribute(message, "commentContent");
        man.messageType = getAttribute(message, "messageType");
        man.message = getAttribute(message, "message");
        man.createTime = getAttribute(message, "createTime");
        man.endAt = getAttribute(message, "endAt");
        man.adminName = getAttribute(message, "adminName");
        man.adminContent = getAttribute(message, "adminContent");
        man.userName = getAttribute(message, "userName");
        man.userContent = getAttribute(message, "userContent");
        man.contentType = getAttribute(message, "contentType"); // NoticeListAdapter opens a "4" (URL) content
        return man;
    }

    private static String getAttribute(EMMessage message, String key){
        String result = null;
        try {
            // A lookup that throws HyphenateException is logged with its key and leaves the field
            // null; other exceptions are not caught.
            result = message.getStringAttribute(key);
        } catch (HyphenateException e) {
            LogUtils.e(String.format("%s 解析值获取失败", key));
        }
        return result;
    }
    // 获取扩展消息 accountId， nick， avatar
    public static ExtendMessage parseExtendMessage(EMMessage message) {
        // Reads the same three keys as parseChatMan, but into an ExtendMessage, whose account
        // field is accountId rather than accountID.
        ExtendMessage man = new ExtendMessage();
        man.accountId = getAttribute(message, "accountId");
        man.nick = getAttribute(message, "nick");
        man.avatar = getAttribute(message, "avatar");
        return man;
    }

    // 解析出 accountId， nick， avatar
    public static ChatMan parseChatMan(EMMessage message) {
        ChatMan man = new ChatMan();
        man.accountID = getAttribute(message, "accountId");
        man.nick = getAttribute(message, "nick");
        man.avatar = getAttribute(message, "avatar");
        return man;
    }
}
