/*
 * Loads one cached contact from ContactDB and reloads it whenever ContactDB content changes while
 * the loader is started. The observer is registered in onStartLoading and removed in
 * onStopLoading, so a stopped loader ignores changes. The result is null when no contact with that
 * id is stored.
 */
package com.belvono.help.module.im.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.data.db.table.ContactDB;
import com.belvono.help.module.im.chat2.MessageSender;

public class UserInfoLoader extends AsyncTaskLoader<BaseUserInfo> {

	private String userId;
	private ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
	
	public UserInfoLoader(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public BaseUserInfo loadInBackground() {
		return loadUserInfo();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		getContext().getContentResolver().registerContentObserver(ContactDB.CONTENT_URI, true, contentObserver);
		forceLoad();
	}
	
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	public BaseUserInfo loadUserInfo() {
		return MessageSender.getInstance().getContactDb().getUserInfoByID(userId);
	}

}
