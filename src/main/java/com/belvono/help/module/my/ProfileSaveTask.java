package com.belvono.help.module.my;

import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.task.BackgroundTask;

/** After the server took the edit: the sent profile becomes the current user. */
class ProfileSaveTask extends BackgroundTask {
	SelfInfomationActivity activity;

	ProfileSaveTask(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void runResult() {
		if (activity.updateRequest.user != null) {
			LoginManager.getInstance().setCurrentUser(activity.updateRequest.user);
		}
	}
}
