/*
 * Bundles a message and a user's info so the pair can pass through an Android Parcel, with both
 * objects written as Serializable values.
 */
package com.belvono.help.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UiMessage implements Parcelable {

	private MessageInfo messageinfo;
	private BaseUserInfo baseUserInfo;
	
	public MessageInfo getMessageinfo() {
		return messageinfo;
	}

	public void setMessageinfo(MessageInfo messageinfo) {
		this.messageinfo = messageinfo;
	}

	public BaseUserInfo getBaseUserInfo() {
		return baseUserInfo;
	}

	public void setBaseUserInfo(BaseUserInfo baseUserInfo) {
		this.baseUserInfo = baseUserInfo;
	}

	public UiMessage(){
		
	}
	/**
	 * Reads the two values in the same order writeToParcel writes them; swapping either side would
	 * cast the wrong object and throw ClassCastException.
	 */
	public UiMessage(Parcel in){
		this.messageinfo	= (MessageInfo) in.readSerializable();
		this.baseUserInfo	= (BaseUserInfo) in.readSerializable();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(messageinfo);
		dest.writeSerializable(baseUserInfo);
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<UiMessage> CREATOR = new Parcelable.Creator<UiMessage>() {

		@Override
		public UiMessage[] newArray(int size) {
			return new UiMessage[size];
		}

		@Override
		public UiMessage createFromParcel(Parcel source) {
			return new UiMessage(source);
		}
	};

}
