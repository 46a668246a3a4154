package com.belvono.help.message;

/**
 * App message carried by MessageCenter: type is the code, obj1 the payload and obj2 a Boolean
 * flag.
 */
public class Msg {
	public int type;
	public Object obj1;
	public Object obj2;

	public Msg() {
	}
}
