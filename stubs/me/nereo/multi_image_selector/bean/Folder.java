// Stand-in for multi-image-selector (me.nereo.multi_image_selector): a picture directory; folders are
// equal when their paths are.
package me.nereo.multi_image_selector.bean;

import android.text.TextUtils;

import java.util.List;

public class Folder {
	public String name;
	public String path;
	public Image cover;
	public List<Image> images;

	@Override
	public boolean equals(Object o) {
		return o instanceof Folder && TextUtils.equals(path, ((Folder) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
