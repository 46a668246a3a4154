/*
 * The handler registered under key 1, and so the fallback for every msgtype; it adds nothing to
 * BaseMessageHandler's save.
 */
package com.belvono.help.module.im.handler;

import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.db.table.MessageDB;

public class DefaultMessageHandler extends BaseMessageHandler {
    @Override  
    public void save(MessageInfo messageInfo,MessageDB messageDB,boolean isOffLine) {  
        super.save(messageInfo,messageDB,isOffLine);  
    }  
}
