/*
 * Keeps the device description (ids, model, SDK level, screen size and density, app version) in a
 * SQLite table and converts it to and from DeviceInfo. update uses checkIsdevice to decide between
 * inserting a row and rewriting the table, getdevice returns the first stored row, and
 * deletedevicesForID clears the table. parseContenValues leaves out unset fields, so an update
 * keeps whatever those columns held. Unlike the chat tables, these methods take no
 * DatabaseHelper.dbLock and send no change notifications.
 */
package com.belvono.help.data.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.DeviceInfo;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.utils.LogUtils;

import java.io.Serializable;

public class DeviceInfoTable implements Serializable {
    public static final long serialVersionUID = -2082250262391516412L;
    public static Object mSynObject = new Object();

    protected static final String TABLE_NAME = "device_info";


    public final static String device_uid_flag = "device_uid"; //设备UID DeviceID





    public final static String device_model_flag = "device_model";//手机型号
    public final static String device_sdk_version_flag = "device_sdk_version";//android
    public final static String device_type_flag = "device_type"; //设备类型
    public final static String imei_flag = "imei";//imei(可不填)
    public final static String mac_flag="mac";//mac地址(可不填)
    public final static String device_sn_flag="device_sn";//设备sn号
    public final static String android_id_flag = "android_id";//android device ID
    public final static String display_dpi_flag = "display_dpi";//设备DPI display DPI



    public final static String display_screen_width_flag="display_screen_width";//屏幕宽度，像素单位
    public final static String display_screen_height_flag="display_screen_height";//屏幕高度，像素单位
    public final static String app_version_flag="app_version";// 软件版本号
    public final static String device_name_flag = "device_name";






    /**
     * Int fields are declared integer and the rest String; no primary key or unique constraint is
     * declared. "if not exists" makes the statement do nothing once the table is there.
     */
    public static final String createTableSQL = "create table if not exists "
            + TABLE_NAME
            + " ( "
            + device_uid_flag + " String, "
            + device_model_flag + " String ,"
            + device_sdk_version_flag + " String,"
            + device_type_flag + " integer,"
            + imei_flag + " String,"
            + mac_flag + " String,"
            + device_sn_flag + " String,"
            + android_id_flag + " String,"
            + display_dpi_flag + " integer,"
            + display_screen_width_flag+" integer,"
            + display_screen_height_flag + " integer,"
            + app_version_flag + " String,"
            + device_name_flag + " String"
            + ")";


    /**
     * Returns false only for null info. Otherwise it returns true whatever the insert or update
     * returned; that result is only written to the log.
     */
    public boolean update(DeviceInfo info) {
        boolean isOK = false;
        if (info == null) {
            isOK = false;
        } else {
            LogUtils.logDebug("deviceDB update..........");
            SQLiteDatabase db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getWritableDatabase();
            ContentValues values = parseContenValues(info);
            // When no row carries this device_uid, a new row is inserted; for example, an empty
            // table gets its first row here.
            if (!checkIsdevice(info.getDevice_uid())) {

                LogUtils.logDebug("deviceDB insert device-------number=="+db.insert(TABLE_NAME, null, values)+" data===");
            } else {
                // With null where arguments, the update applies to every row in the table, not
                // just the one whose device_uid matched.
                LogUtils.logDebug("deviceDB update device---------number=="+db.update(TABLE_NAME, values, null, null)+" data===");
            }
            isOK = true;
        }
        return isOK;
    }
    /**
     * Reports whether any row has device_uid equal to deviceID. The "" + concatenation turns a
     * null id into the text "null", so a null id only matches a row stored with that text. The
     * cursor is closed on both branches.
     */
    private boolean checkIsdevice(String deviceID) {
        boolean result = false;
        DatabaseHelper helper = DatabaseHelper.getInstance(JHDApp.getAppContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder selection = new StringBuilder();
        selection.append(device_uid_flag + "=?");
        String selectionArgs[] = {""+deviceID};
        Cursor cursor = db.query(TABLE_NAME, null, selection.toString(), selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            LogUtils.logDebug("deviceDB checkIsdevice deviceID--------=="+deviceID);
            cursor.close();
            result = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }
    /**
     * Queries all rows without ordering and maps only the first, returning null when the table is
     * empty.
     */
    public DeviceInfo getdevice(){
        DeviceInfo device=null;
        SQLiteDatabase db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getWritableDatabase();
        if (db != null) {
            Cursor cursor  = db.query(TABLE_NAME,null,null,null,null,null,null);
            if (cursor.moveToFirst()){
                device = getdevice(cursor);
                LogUtils.logDebug("getdevice ==");
            }
            cursor.close();
        }
        return device;
    }
    /**
     * Deletes every row. Returns true only when at least one row was removed, so an empty table
     * gives false.
     */
    public boolean deletedevicesForID() {
        SQLiteDatabase db = DatabaseHelper.getInstance(JHDApp.getAppContext()).getWritableDatabase();
        if (db != null) {
            long result = db.delete(TABLE_NAME, null, null);
            if (result > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Each column is located by name; the display_dpi column feeds setDisplay_ppi, int columns are
     * read with getInt and the rest as strings.
     */
    private DeviceInfo getdevice(Cursor cursor) {
        DeviceInfo f = new DeviceInfo();
        f.setDevice_uid(cursor.getString(cursor.getColumnIndex(device_uid_flag)));
        f.setDevice_model(cursor.getString(cursor.getColumnIndex(device_model_flag)));
        f.setDevice_sdk_version(cursor.getString(cursor.getColumnIndex(device_sdk_version_flag)));
        f.setDevice_type(cursor.getInt(cursor.getColumnIndex(device_type_flag)));
        f.setImei(cursor.getString(cursor.getColumnIndex(imei_flag)));
        f.setMac(cursor.getString(cursor.getColumnIndex(mac_flag)));
        f.setDevice_sn(cursor.getString(cursor.getColumnIndex(device_sn_flag)));
        f.setAndroid_id(cursor.getString(cursor.getColumnIndex(android_id_flag)));
        f.setDisplay_ppi(cursor.getInt(cursor.getColumnIndex(display_dpi_flag)));
        f.setDevice_name(cursor.getString(cursor.getColumnIndex(device_name_flag)));
        f.setDisplay_screen_width(cursor.getInt(cursor.getColumnIndex(display_screen_width_flag)));
        f.setDisplay_screen_height(cursor.getInt(cursor.getColumnIndex(display_screen_height_flag)));
        f.setApp_version(cursor.getString(cursor.getColumnIndex(app_version_flag)));
        return f;
    }
    /**
     * Null strings and ints equal to -1 are left out of the values. Example: a DeviceInfo whose
     * imei is null and device_type is -1 yields values without those two keys, so an update keeps
     * the stored imei and device type, while an insert leaves them NULL. Returns null for null
     * input.
     */
    private static ContentValues parseContenValues(DeviceInfo f) {
        if (f == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        putValueString(device_uid_flag, f.getDevice_uid(), values);
        putValueString(device_model_flag, f.getDevice_model(), values);
        putValueString(device_sdk_version_flag, f.getDevice_sdk_version(), values);
        putValueInt(device_type_flag, f.getDevice_type(), values);
        putValueString(imei_flag, f.getImei(), values);
        putValueString(mac_flag, f.getMac(), values);
        putValueString(device_sn_flag, f.getDevice_sn(), values);
        putValueString(android_id_flag, f.getAndroid_id(), values);
        putValueInt(display_dpi_flag, f.getDisplay_ppi(), values);
        putValueInt(display_screen_width_flag, f.getDisplay_screen_width(), values);
        putValueInt(display_screen_height_flag, f.getDisplay_screen_height(), values);
        putValueString(app_version_flag, f.getApp_version(), values);
        putValueString(device_name_flag, f.getDevice_name(), values);
        return values;
    }
    /**
     * A null value adds no key, so the column is skipped rather than set to NULL.
     */
    private static void putValueString(String flag, String value, ContentValues values) {
        if (value != null) {
            values.put(flag, value);
        }
    }
    // -1 marks an unset int value, which is left out
    private static void putValueInt(String flag, int value, ContentValues values) {
        if (value != -1) {
            values.put(flag, value);
        }
    }
}
