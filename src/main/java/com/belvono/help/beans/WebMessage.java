package com.belvono.help.beans;

/**
 * 网页分享消息; written to JSON by hand as title, content, img.
 */
public class WebMessage {

	private String title;
	private String desc;
	private String pic;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
