/*
 * Groups request-related enums with static helpers for token generation and connectivity checks.
 * Each enum with codes maps constants to integers through value() and back through a static
 * valueOf(int) that returns null for unknown codes. getNetworkType2 classifies the active
 * connection as Wi-Fi, WAP (mobile with a proxy host), 3G or 2G, using isThreeGNetwork for the
 * radio type. AbstractHttpRequest.send refuses to send when it returns NETWORKTYPE_INVALID.
 * generateToken joins a random long with the persisted request sequence into one hex string.
 */
package com.belvono.help.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.utils.CommonUtils;

import java.security.SecureRandom;
import java.util.UUID;

public class HttpConstants {

	/**
	 * 注册号码类型
	 *
	 */
	public enum RegistNoType{
		telephone(0),email(2),qq(3),weixin(4),sina_weibo(5);
		private int code=0;
		private RegistNoType(int code){
			this.code=code;
		}
		public int value(){
			return this.code;
		}
		/**
		 * Overloads Enum.valueOf(String); codes 0 and 1 both give telephone, so valueOf(t.value())
		 * returns t for every constant, while anything outside 0–5 gives null.
		 */
		public static RegistNoType valueOf(int value) {
	        switch (value) {
	        case 0:
	        case 1:
	            return telephone;
	        case 2:
	            return email;
	        case 3:
	            return qq;
	        case 4:
	            return weixin;
	        case 5:
	            return sina_weibo;
	        default:
	            return null;
	        }
	    }
	}
	
	/**
	 * 验证码类型
	 *
	 */
	public enum VerifyCodeType{
		register_type(1),user_find_password_type(2),edit_bind_phone(3),account_find_password_type(4);
		private int code=0;
		private VerifyCodeType(int code){
			this.code=code;
		}
		public int value(){
			return this.code;
		}
		
		/**
		 * Any code outside 1–4 gives null, so callers must check the result.
		 */
		public static VerifyCodeType valueOf(int value) {
	        switch (value) {
	        case 1:
	            return register_type;
	        case 2:
	            return user_find_password_type;
	        case 3:
	            return edit_bind_phone;
	        case 4:
	            return account_find_password_type;
	        default:
	            return null;
	        }
	    }
	}
	
	/**
	 * HTTP请求分类
	 *
	 */
	public enum HttpRequestType{
		/**
		 * Passed to HttpUtil.send; get carries parameters in the URL, while put and delete also
		 * send them as body parameters.
		 */
		post,put,get,delete
	}
	
	/**
	 * 网络类型
	 *
	 */
	public enum NetWorkType{
		/**
		 * Codes differ from declaration order: NETWORKTYPE_WIFI has value 1 but ordinal 4, so
		 * compare constants or value(), not ordinal().
		 */
		NETWORKTYPE_INVALID(0),NETWORKTYPE_WAP(4),NETWORKTYPE_2G(2),NETWORKTYPE_3G(3),NETWORKTYPE_WIFI(1);
		private int code =0;
		private NetWorkType(int code){
			this.code=code;
		}
		public int value(){
			return this.code;
		}
		public static NetWorkType valueOf(int value) {
	        switch (value) {
	        case 0:
	            return NETWORKTYPE_INVALID;
	        case 2:
	        	return NETWORKTYPE_2G;
	        case 3:
	            return NETWORKTYPE_3G;
	        case 1:
	            return NETWORKTYPE_WIFI;
	        case 4:
	            return NETWORKTYPE_WAP;
	        default:
	            return null;
	        }
	    }
	}
	
	
	/**
	 * Replaced on every generateToken call before it is used.
	 */
	public static long seed=UUID.randomUUID().getMostSignificantBits();
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
	/**
	 * 生产随机数  token
	 */
	public static String generateToken(){
		// Math.abs makes the seed non-negative except for Long.MIN_VALUE, whose absolute value is
		// itself.
		seed= TOKEN_RANDOM.nextLong();
		seed=Math.abs(seed);
		
		// Seed bytes come first and sequence bytes second, so two tokens made at the same sequence
		// value share their trailing hex digits.
		byte[] seedByte=CommonUtils.longToBytes(seed);
		long seq = AppSettings.getHttpRequestSeq();
		byte[] seqByte=CommonUtils.longToBytes(seq);
		byte[] session=new byte[seedByte.length+seqByte.length];
		System.arraycopy(seedByte, 0, session, 0, seedByte.length);
		System.arraycopy(seqByte, 0, session, seedByte.length, seqByte.length);
		return CommonUtils.bytesToHex(session);
	}
	
	public static final String placeholder=null;
	
	/**
	 * 获取当前网络类型
	 * @param context
	 * @return
	 */
    public static NetWorkType getNetworkType2(Context context){
        // A connected network whose type name is neither WIFI nor MOBILE leaves this null, which
        // send does not treat as NETWORKTYPE_INVALID, so the request proceeds.
        NetWorkType netType = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info!=null&&info.isConnected()){
            String type =info.getTypeName();
            if(type.equalsIgnoreCase("WIFI")){
                netType = NetWorkType.NETWORKTYPE_WIFI;
            }else if(type.equalsIgnoreCase("MOBILE")){
                // A non-empty default proxy host marks the mobile link as WAP whatever the radio
                // type.
                String proxyHost = android.net.Proxy.getDefaultHost();
                netType = TextUtils.isEmpty(proxyHost)
                            ?(isThreeGNetwork(context)?NetWorkType.NETWORKTYPE_3G:NetWorkType.NETWORKTYPE_2G)
                            :NetWorkType.NETWORKTYPE_WAP;
            }
        }else{
            netType = NetWorkType.NETWORKTYPE_INVALID;
        }
        return netType;
    }
    
   /**
    * 判断是不是3G网络
    * @param context
    * @return
    */
    private static boolean isThreeGNetwork(Context context){
    	// Radio types not listed, including NETWORK_TYPE_UNKNOWN, count as not 3G and yield
    	// NETWORKTYPE_2G; LTE is grouped with the 3G types.
    	switch(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return false;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return false;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return false;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return true;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return false;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            return true;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            return true;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return false;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return true;
        // Unknown
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            return false;
        }
    }

}
