package com.belvono.help.module.my;

import com.belvono.help.beans.User;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.task.BackgroundTask;

import java.io.File;

/**
 * Builds the edited profile off the main thread (uploading a new head first) and sends it with
 * the screen's update request; the answer goes to onUpdateSuccess/onUpdateFailed.
 */
class NickSaveTask extends BackgroundTask {
	SelfInfomationActivity activity;

	NickSaveTask(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void runResult() {
		try {
			User user = (User) LoginManager.getInstance().getCurrentUser().clone();
			// Only a cropped or picked head (selectedPath no longer the camera path) is new.
			if (activity.selectedPath != null && !activity.selectedPath.equals(activity.cameraPath)
					&& new File(activity.selectedPath).exists()) {
				user.setHead(ServerApi.getInstance(activity).uploadPic(new File(activity.selectedPath), 11001));
			}
			if (activity.birthday != 0) {
				user.setBirthday(activity.birthday);
			}
			user.setNick(activity.nickEdit.getText().toString());
			user.setGender(activity, activity.sexText.getText().toString());
			try {
				user.setAge(Integer.parseInt(activity.ageText.getText().toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			user.setCurrentDomicile(activity.domicileText.getText().toString());
			activity.updateRequest.setUser(user);
			activity.updateRequest.send(activity.updateRequest.requestType);
		} catch (Exception e) {
			e.printStackTrace();
			activity.onUpdateFailed(null, e.getMessage());
		}
	}
}
