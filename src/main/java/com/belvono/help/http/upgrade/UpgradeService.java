package com.belvono.help.http.upgrade;

import android.app.Activity;
import android.content.Context;

import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.Upgrade;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.google.gson.reflect.TypeToken;

/**
 * Asks the server for a newer app version (device.appVersion.queryUpdateVersion) and, when one is
 * offered (isUpdate 1 optional, 2 forced), shows the upgrade dialog.
 */
public class UpgradeService {

	public static void checkForUpgrade(Activity activity) {
		final Context context = activity.getApplicationContext();
		new BackgroundTask() {
			@Override
			public void runResult() {
				// sendRequest blocks, so this runs off the main thread.
				String ret = ServerApi.getInstance(context).getUpdateVersion();
				try {
					Result_Http_Entity2<Upgrade> result = GsonUtils.fromJson2(ret, new TypeToken<Result_Http_Entity2<Upgrade>>() {
					});
					if (result != null && result.isSuccess() && result.getData() != null) {
						Upgrade upgrade = result.getData();
						if (upgrade.getIsUpdate() == 1 || upgrade.getIsUpdate() == 2) {
							KickAlertDialog.startWithUpgrade(context, 3, upgrade);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}
}
