/*
 * Holds the data object of the row last pressed in DragListView.
 */
package com.belvono.help.module.article.view.DragList.model;

public class DragItemHolder {
	
	// 包含一条item所有数据的对象
	public Object item;

}
