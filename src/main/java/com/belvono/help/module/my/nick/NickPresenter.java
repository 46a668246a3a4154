package com.belvono.help.module.my.nick;

import android.widget.EditText;

import com.belvono.help.beans.User;
import com.belvono.help.module.my.helper.NicknameChecker;
import com.belvono.help.net.ProfileEditListener;

/**
 * Nick check of the profile screen: NicknameChecker under the names that screen calls; each
 * finished check is reported as a data change.
 */
public class NickPresenter extends NicknameChecker {

	public NickPresenter(final ProfileEditListener listener, User user) {
		super(new OnResultListener() {
			@Override
			public void onResult(boolean isChanged) {
				listener.onDataChanged();
			}
		}, user);
	}

	public void bindEdit(EditText nickEdit) {
		setNickEdit(nickEdit);
	}

	/** The newest input; only its check reports. */
	public void updateNick(String nick) {
		setKeyword(nick);
	}
}
