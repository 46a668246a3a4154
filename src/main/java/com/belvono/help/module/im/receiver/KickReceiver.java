/*
 * Opens KickActivity when the custom kick broadcast arrives. FLAG_ACTIVITY_NEW_TASK is required
 * because a receiver's context is not an Activity.
 */
package com.belvono.help.module.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvono.help.module.im.activity.KickActivity;

public class KickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.belvono.help.kick_cation".equals(intent.getAction())){
            Intent intentKick = new Intent();
            intentKick.setClass(context,KickActivity.class);
            intentKick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentKick);
		}
	}
}
