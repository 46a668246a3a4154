// Stand-in for the WeChat SDK (com.tencent.mm.sdk): base of a reply from the WeChat app (type 5 = pay).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public abstract int getType();
}
