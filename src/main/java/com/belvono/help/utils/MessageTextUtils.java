/*
 * Chooses the preview text for a chat message. Types -1, 0 and 1 return the message body. Types 2
 * to 5 map to localized labels that are loaded once, when the class loads, through the application
 * context. Any other type yields null.
 */
package com.belvono.help.utils;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.MessageInfo;

import java.util.HashMap;
import java.util.Map;

public class MessageTextUtils {

	private static final Map<Integer, String> typeLabels = new HashMap<Integer, String>();

	static {
		typeLabels.put(2, JHDApp.getAppContext().getString(R.string.image_message));
		typeLabels.put(3, JHDApp.getAppContext().getString(R.string.task_message));
		typeLabels.put(4, JHDApp.getAppContext().getString(R.string.system_message));
		typeLabels.put(5, JHDApp.getAppContext().getString(R.string.task_message));
	}

	public static String getMessageText(MessageInfo msg) {
		if (msg.getMsgtype() == 1 || msg.getMsgtype() == -1 || msg.getMsgtype() == 0) {
			return msg.getMessage();
		} else {
			return typeLabels.get(msg.getMsgtype());
		}
	}

}
