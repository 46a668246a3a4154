// Stand-in for multi-image-selector (me.nereo.multi_image_selector): one picture on the device.
package me.nereo.multi_image_selector.bean;

public class Image {
	public String path;
	public String name;
	public long time;

	public Image(String path, String name, long time) {
		this.path = path;
		this.name = name;
		this.time = time;
	}
}
