/*
 * Checks, with a delay, whether the nickname typed into an EditText differs from the user's stored
 * nick. checkNick schedules a BackgroundTask carrying the keyword, and when it runs it reports
 * only if that keyword still equals the latest setKeyword value, so earlier checks are dropped.
 * setKeyword and setNickEdit must be called before a task runs.
 */
package com.belvono.help.module.my.helper;

import android.widget.EditText;

import com.belvono.help.beans.User;
import com.belvono.help.utils.task.BackgroundTask;

public class NicknameChecker {
	OnResultListener listener;
	User user;
	String keyword;
	EditText nickEdit;

	public NicknameChecker(OnResultListener listener, User user) {
		this.listener = listener;
		this.user = user;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setNickEdit(EditText nickEdit) {
		this.nickEdit = nickEdit;
	}

	public void checkNick(String kw) {
		BackgroundTask task = new BackgroundTask() {
			@Override
			public void runResult() {
				if (runParameter == null) {
					return;
				}
				// E.g. checking "ab" then "abc" with setKeyword("abc"): the "ab" task finds a
				// mismatch and returns silently.
				if (!keyword.equals(runParameter)) {
					return;
				}

				if (listener == null) {
					return;
				}

				if (isNickChanged()) {
					listener.onResult(true);
				} else {
					listener.onResult(false);
				}
			}
		};
		task.setExecutorTime(500);
		task.setExecutorParameter(kw);
		task.startTask();
	}

	private boolean isNickChanged() {
		String nick = nickEdit.getText().toString();
		// Compares the edit's current text, not the keyword.
		return !nick.equals(user.getNick());
	}

	public interface OnResultListener {
		void onResult(boolean isChanged);
	}
}
