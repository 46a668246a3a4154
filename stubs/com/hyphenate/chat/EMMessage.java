// Stand-in for the Hyphenate (Easemob) chat SDK: one chat message (text, image, or a CMD message that carries only its
// attributes) with string attributes.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat }

    private static final AtomicLong lastId = new AtomicLong();

    String msgId;
    String from;
    String to;
    long msgTime;
    Type type;
    EMMessageBody body;
    Direct direct;
    ChatType chatType = ChatType.Chat;
    volatile Status status = Status.CREATE;
    volatile int progress;
    volatile boolean acked;
    volatile boolean unread;
    volatile EMCallBack callback;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    private static EMMessage createSend(Type type, EMMessageBody body, String to) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        // Unique, increasing decimal ids from the clock (ms * 1000 + sequence).
        long id = System.currentTimeMillis() * 1000;
        long prev;
        do {
            prev = lastId.get();
            if (id <= prev) id = prev + 1;
        } while (!lastId.compareAndSet(prev, id));
        m.msgId = Long.toString(id);
        m.msgTime = System.currentTimeMillis();
        m.from = EMClient.getInstance().getCurrentUser();
        m.to = to;
        m.body = body;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSend(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** sendOriginal is kept for the caller's sake: the stand-in always sends the file as it is. */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginal, String to) {
        return createSend(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), to);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isUnread() {
        return unread;
    }

    public int progress() {
        return progress;
    }

    /** Read when the send (or download) finishes, so the last callback set gets the result. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    /**
     * Only string values are kept here, whereas the SDK's EMMessage also has setAttribute
     * overloads for int, boolean, long and JSONObject values, each with a matching typed getter.
     */
    public void setAttribute(String key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public String getStringAttribute(String key) throws HyphenateException {
        synchronized (attributes) {
            if (!attributes.containsKey(key)) throw new HyphenateException(500, "attribute " + key + " not found");
            return attributes.get(key);
        }
    }

    public String getStringAttribute(String key, String defaultValue) {
        synchronized (attributes) {
            return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
        }
    }

    /** Peer the message belongs to: the other user of a one-to-one chat, the group of a group chat. */
    public String conversationId() {
        return direct == Direct.RECEIVE && chatType == ChatType.Chat ? from : to;
    }

    /** Wire form sent to the stand-in server (image bytes are added by the sender). */
    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject().put("msgId", msgId).put("from", from).put("to", to)
                .put("type", type.name()).put("chatType", chatType.name());
        if (body instanceof EMTextMessageBody) o.put("text", ((EMTextMessageBody) body).getMessage());
        if (body instanceof EMFileMessageBody) o.put("name", ((EMFileMessageBody) body).fileName);
        JSONObject ext = new JSONObject();
        synchronized (attributes) {
            for (Map.Entry<String, String> e : attributes.entrySet()) ext.put(e.getKey(), e.getValue());
        }
        return o.put("attrs", ext);
    }

    /** A message fetched from the server; image files go to imageDir once downloaded. */
    static EMMessage fromJson(JSONObject o, File imageDir) {
        EMMessage m = new EMMessage(Type.valueOf(o.optString("type", "TXT")), Direct.RECEIVE);
        m.msgId = o.optString("msgId");
        m.from = o.optString("from");
        m.to = o.optString("to");
        m.msgTime = o.optLong("time", System.currentTimeMillis());
        m.chatType = ChatType.valueOf(o.optString("chatType", "Chat"));
        m.status = Status.SUCCESS;
        m.unread = true;
        if (m.type == Type.IMAGE) {
            String name = o.optString("name", "image");
            m.body = new EMImageMessageBody(name, o.optString("url"), o.optString("secret"),
                    new File(imageDir, m.msgId + "_" + name).getAbsolutePath());
        } else {
            // Every type other than IMAGE gets a plain text body here, CMD and VOICE included,
            // whereas the SDK gives each type its own body class, such as EMCmdMessageBody for
            // CMD.
            m.body = new EMTextMessageBody(o.optString("text"));
        }
        JSONObject ext = o.optJSONObject("attrs");
        if (ext != null) {
            for (Iterator<String> k = ext.keys(); k.hasNext(); ) {
                String key = k.next();
                // Each attribute value is read back as a string, so a number or boolean sent by
                // another client comes back only through getStringAttribute, while the SDK keeps
                // the value's own type.
                m.attributes.put(key, ext.optString(key));
            }
        }
        return m;
    }
}
