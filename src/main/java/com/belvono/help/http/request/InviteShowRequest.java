/*
 * Fetches invite display data. getBizParam returns a query fragment built from the installed app's
 * version name and the device type, and getApiName gives the path. All four lifecycle hooks
 * forward to the callback when it is non-null; onStart2 maps to onStart3.
 */
package com.belvono.help.http.request;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.DeviceInfo;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class InviteShowRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType method=HttpConstants.HttpRequestType.get;
	HttpCallback callback;
	
	public InviteShowRequest(HttpCallback callback) {
		super(callback);
		this.callback=callback;
	}
	
	@Override
	public String getBizParam() {

	    	PackageInfo info = null;
	    	  try {
	    	   info = JHDApp.getAppContext().getPackageManager().getPackageInfo(JHDApp.getAppContext().getPackageName(), 0);
	    	  } catch (PackageManager.NameNotFoundException e) {
	    	   e.printStackTrace();
	    	  }
	    	  // Concatenating with an empty string turns a null versionName into the text "null"
	    	  // instead of throwing.
	    	  String version = "" + info.versionName;
	    	
			// The result starts with "&": for example, version name 2.1 gives
			// "&version=2.1&device_type=" followed by the device type.
			return "&version="+version+"&device_type="+DeviceInfo.mDeviceType;
		
	}

	@Override
	public String getApiName() {
		return "/redpacket/get_show_invite";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> arg0) {
		if(callback!=null)
			callback.onSuccess(arg0);
	}

	@Override
	public void onFailure2(HttpException arg0, String arg1) {
		if(callback!=null)
			callback.onFailure(arg0, arg1);
	}

	@Override
	public void onStart2() {
		if(callback!=null)
			callback.onStart3();
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if(callback!=null)
			callback.onLoading(total, current, isUploading);
	}

}
