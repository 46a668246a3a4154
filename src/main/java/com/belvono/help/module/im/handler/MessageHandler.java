/*
 * Declares the save step used by MessageProcessor.dispatch, plus a static registry that picks the
 * handler by a message's msgtype.
 */
package com.belvono.help.module.im.handler;

import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.db.table.MessageDB;

import java.util.HashMap;
import java.util.Map;

public interface MessageHandler {  
    public void save(MessageInfo messageInfo, MessageDB messageDB,boolean isOffline);  
  
    // 注册具体类型的handler  
    static class HandlerRegistry {  
        private static Map<Integer, MessageHandler> handlers = new HashMap<Integer, MessageHandler>();  
  
        public static void registerHandlers() {  
            handlers.put(1, new DefaultMessageHandler());
        }  
  
        /**
         * Unknown keys fall back to the handler under key 1; until registerHandlers has run the
         * map is empty and this returns null.
         */
        public static MessageHandler getHandler(int type) {  
            MessageHandler interfaceTemp = handlers.get(type);
            if(interfaceTemp == null){
            	interfaceTemp = handlers.get(1);
            }
            return interfaceTemp;  
        }  
    }  
  
}
