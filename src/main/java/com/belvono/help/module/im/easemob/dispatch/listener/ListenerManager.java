/*
 * Process-wide registry holding the one list that all dispatchers iterate. It offers adding but no
 * removal, and duplicates are ignored.
 */
package com.belvono.help.module.im.easemob.dispatch.listener;

import java.util.ArrayList;

/**
 * 监听管理器
 */
public class ListenerManager {
	public static ListenerManager instance;
	public ArrayList<Listener> listeners = new ArrayList<>();

	private ListenerManager() {
		
	}
	
	public static ListenerManager getInstance() {
		if(instance == null) {
			synchronized (ListenerManager.class) {
				instance = new ListenerManager();
			}
		}
		return instance;
	}
	
	/**
	 * 添加订阅者
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener) {
		// Duplicates are found with equals, so adding the same object twice keeps one entry.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
}
