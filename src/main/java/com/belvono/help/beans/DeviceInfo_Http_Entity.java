/*
 * Collects the device's identifiers, screen metrics and app version into a Parcelable bean. It can
 * also be rebuilt from a Parcel or compared field by field with another instance. The Context
 * constructor reads the values from the system; the no-argument constructor and the setters let
 * callers fill one in by hand. checkChange reports whether a stored snapshot still matches a
 * freshly built one. It returns false on the first field that differs.
 */
package com.belvono.help.beans;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belvono.help.data.db.dao.DeviceUidHolder;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

public class DeviceInfo_Http_Entity implements Parcelable {
	public String device_uid;
	public String device_model;
	public String device_sdk_version;
	/**
	 * Starts at 11, the same value as mDeviceType; the Context constructor keeps it, and the
	 * Parcel constructor or setDevice_type overwrite it.
	 */
	public int device_type = 10 + 1;
	public String imei;
	public String mac;
	public String device_sn;
	public String android_id;
	public int display_dpi;
	public int display_screen_width;
	public int display_screen_height;
	public String app_version;
	public String device_name;
	public static int mDeviceType = 11;

	public DeviceInfo_Http_Entity(Context context) {
		// device_uid is assigned inside runResult of a task started here, not directly in the
		// constructor. Whether it is set when the constructor returns therefore depends on when
		// that task runs.
		new BackgroundTask() {

			@Override
			public void runResult() {
				new DeviceUidHolder();
				device_uid = DeviceUidHolder.load().device_uid;
			}
		}.startTask();
		device_sdk_version = android.os.Build.VERSION.RELEASE;
		device_model = android.os.Build.MODEL;
		device_name = android.os.Build.DEVICE;
		android_id = android.provider.Settings.Secure.getString(context
				.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stores the subscriber ID from TelephonyManager in device_sn, not a hardware serial
		// number.
		device_sn = tm.getSubscriberId();
		imei = tm.getDeviceId();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		// getMetrics fills dm in place, so the density and pixel size below come from the default
		// display at construction time.
		display.getMetrics(dm);
		display_dpi = dm.densityDpi;
		display_screen_width = dm.widthPixels;
		display_screen_height = dm.heightPixels;
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			// String.valueOf turns a null versionName into the text "null", so app_version is
			// non-null here. If the package lookup throws, app_version stays null.
			app_version = new StringBuilder(String.valueOf(info.versionName))
					.toString();

			LogUtils.i("versionName==" + app_version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		mac = info.getMacAddress();
	}
	public DeviceInfo_Http_Entity() {
		
		}
	public String getAndroid_id() {
		return android_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getDevice_model() {
		return device_model;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getDevice_sdk_version() {
		return device_sdk_version;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public int getDevice_type() {
		return device_type;
	}

	public String getDevice_uid() {
		return device_uid;
	}

	public int getDisplay_dpi() {
		return display_dpi;
	}

	public int getDisplay_screen_height() {
		return display_screen_height;
	}

	public int getDisplay_screen_width() {
		return display_screen_width;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: 13 values, strings and ints
	 * interleaved. Adding, removing or reordering a field in one method without the other shifts
	 * every later value.
	 */
	public DeviceInfo_Http_Entity(Parcel in) {
		device_uid = in.readString();
		device_model = in.readString();
		device_sdk_version = in.readString();
		device_type = in.readInt();
		imei = in.readString();
		mac = in.readString();
		device_sn = in.readString();
		android_id = in.readString();
		display_dpi = in.readInt();
		display_screen_width = in.readInt();
		display_screen_height = in.readInt();
		app_version = in.readString();
	    device_name = in.readString();
	}

	public void setAndroid_id(String androidId) {
		android_id = androidId;
	}

	public void setApp_version(String appVersion) {
		app_version = appVersion;
	}

	public void setDevice_model(String deviceModel) {
		device_model = deviceModel;
	}

	public void setDevice_name(String deviceName) {
		device_name = deviceName;
	}

	public void setDevice_sdk_version(String deviceSdkVersion) {
		device_sdk_version = deviceSdkVersion;
	}

	public void setDevice_sn(String deviceSn) {
		device_sn = deviceSn;
	}

	public void setDevice_type(int deviceType) {
		device_type = deviceType;
	}

	public void setDevice_uid(String deviceUid) {
		device_uid = deviceUid;
	}

	public void setDisplay_dpi(int displayDpi) {
		display_dpi = displayDpi;
	}

	public void setDisplay_screen_height(int displayScreenHeigh) {
		display_screen_height = displayScreenHeigh;
	}

	public void setDisplay_screen_width(int displayScreenWidth) {
		display_screen_width = displayScreenWidth;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(device_uid);
		dest.writeString(device_model);
		dest.writeString(device_sdk_version);
		dest.writeInt(device_type);
		dest.writeString(imei);
		dest.writeString(mac);
		dest.writeString(device_sn);
		dest.writeString(android_id);
		dest.writeInt(display_dpi);
		dest.writeInt(display_screen_width);
		dest.writeInt(display_screen_height);
		dest.writeString(app_version);
		dest.writeString(device_name);
	}

	public static final Parcelable.Creator<DeviceInfo_Http_Entity> CREATOR = new Parcelable.Creator<DeviceInfo_Http_Entity>() {

		@Override
		public DeviceInfo_Http_Entity createFromParcel(Parcel source) {
			return new DeviceInfo_Http_Entity(source);
		}

		@Override
		public DeviceInfo_Http_Entity[] newArray(int size) {
			return new DeviceInfo_Http_Entity[size];
		}

	};
	/**
	 * Alias for display_dpi; checkChange uses this getter to compare densities.
	 */
	public int getDisplay_ppi() {
		return display_dpi;
	}
	public void setDisplay_ppi(int displayPpi) {
		display_dpi = displayPpi;
	}
	/**
	 * Returns true only if every field of this instance matches the given entity. A String field
	 * that is null on this instance is skipped, so a null imei here with "x" in entity still
	 * passes. The int fields (sizes, dpi, device_type) are always compared. A null entity throws
	 * at the first dereference.
	 */
	public boolean checkChange(DeviceInfo_Http_Entity entity){
		if (app_version != null && !(app_version.equals(entity.getApp_version()))) {
			return false;
		}
		if (display_screen_width!=(entity.getDisplay_screen_width())) {
			return false;
		}
		if (display_screen_height!=(entity.getDisplay_screen_height())) {
			return false;
		}
		if (display_dpi!=(entity.getDisplay_ppi())) {
			return false;
		}
		if (android_id !=null && !android_id.equals((entity.getAndroid_id()))) {
			return false;
		}
		if (device_sn !=null && !device_sn.equals((entity.getDevice_sn()))) {
			return false;
		}
		if (mac !=null && !mac.equals((entity.getMac()))) {
			return false;
		}
		if (imei !=null && !imei.equals((entity.getImei()))) {
			return false;
		}
		if (device_type!=(entity.getDevice_type())) {
			return false;
		}
		if (device_sdk_version !=null && !device_sdk_version.equals((entity.getDevice_sdk_version()))) {
			return false;
		}
		if(device_uid !=null&& !device_uid.equals(entity.getDevice_uid())){
			return false;
		}
		if(device_model != null && !device_model.equals(entity.getDevice_model())){
			return false;
		}
		if (device_name != null && !device_name.equals(entity.getDevice_name())) {
			return false;
		}
		return true;
	}



}
