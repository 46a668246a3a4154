/*
 * Logs each message event and hands it to every registered MessageListener in registration order.
 * The same list or message object goes to each listener in turn. A listener that changes the list
 * or the message changes what later listeners see.
 */
package com.belvono.help.module.im.easemob.dispatch;

import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;
import com.belvono.help.module.im.easemob.dispatch.listener.MessageListener;
import com.belvono.help.utils.LogUtils;

import java.util.List;

public class MessageDispatcher extends EventDispatcher {
		/*message listener start*/
		
		@Override
		public void onMessagesReceived(List<EMMessage> list) {
			LogUtils.logInfo("收到消息");
			for (Listener l : listeners.listeners) {
				if (l instanceof MessageListener) {
					MessageListener ml = (MessageListener) l;
					ml.onMessagesReceived(list);
				}
			}
		}

		@Override
		public void onCmdMessagesReceived(List<EMMessage> list) {
			LogUtils.logInfo("收到透传消息");
			for (Listener l : listeners.listeners) {
				if (l instanceof MessageListener) {
					MessageListener ml = (MessageListener) l;
					ml.onCmdMessagesReceived(list);
				}
			}
		}

		@Override
		public void onMessagesRead(List<EMMessage> list) {
			LogUtils.logInfo("收到已读回执");
			for (Listener l : listeners.listeners) {
				if (l instanceof MessageListener) {
					MessageListener ml = (MessageListener) l;
					ml.onMessagesRead(list);
				}
			}
		}

		@Override
		public void onMessagesDelivered(List<EMMessage> list) {
			LogUtils.logInfo("收到已送达回执");
			for (Listener l : listeners.listeners) {
				if (l instanceof MessageListener) {
					MessageListener ml = (MessageListener) l;
					ml.onMessagesDelivered(list);
				}
			}
		}

		@Override
		public void onMessageStatusChanged(EMMessage list, Object s) {
			LogUtils.logInfo(" 消息状态变动");
			for (Listener l : listeners.listeners) {
				if (l instanceof MessageListener) {
					MessageListener ml = (MessageListener) l;
					ml.onMessageStatusChanged(list,s);
				}
			}
		}

		/*message listener end*/

}
