/*
 * Pairs an SDK message with the participant shown beside it: the user's own entry for sent
 * messages, otherwise the cached entry for the sender's account.
 */
package com.belvono.help.module.im.v2.bean;

import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.v2.chat.ChatManCache;

public class IMMessage {

    public EMMessage easeMessage;
    public ChatMan extendMessage;

    public static IMMessage parseIMMessage(EMMessage emMessage) {
        IMMessage imMessage = new IMMessage();
        imMessage.easeMessage = emMessage;

        if (emMessage.direct() == EMMessage.Direct.SEND) {
            ChatMan man = ChatManCache.getInstance().getSelfChatMan();
            imMessage.extendMessage = man;
        } else {
            // Any direction other than SEND is treated as received.
            ChatMan man = ChatManCache.getInstance().findChatMan(emMessage.getFrom());
            imMessage.extendMessage = man;
        }

        return imMessage;
    }
}
