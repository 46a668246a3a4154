/*
 * Shows the article items from the incoming RichEditData in a DragListView through a
 * DragListAdapter so they can be reordered. Pressing "完成" writes the adapter's current order back
 * into the same RichEditData and returns it as RESULT_OK under the key it arrived with. If no data
 * arrives, the activity finishes at once and builds no list.
 */
package com.belvono.help.module.article.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.view.DragList.adapter.DragListAdapter;
import com.belvono.help.module.article.view.DragList.list.DragListView;
import com.belvono.help.module.article.view.richeditview.model.RichEditData;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;

import java.util.ArrayList;

public class ArticleTypesettingActivity extends BaseActivity {
	private RichEditData editData;
	private DragListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draglist);
		onStart3();
		// onStart3 has already called finish here; returning keeps showUpdateDialog from reading a
		// null editData.
		if (editData == null) {
			return;
		}
		showUpdateDialog();
		setHeaderTitle("排版");
	}

	private void showUpdateDialog() {
		DragListView list = (DragListView) findViewById(R.id.other_drag_list);
		adapter = new DragListAdapter(this, editData.mData);
		list.setAdapter(adapter);
		setHeaderRightText("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickRight(v);
			}
		});
	}

	@Override
	public void onClickRight(View view) {
		Intent intent = new Intent();
		// The adapter's list reflects the user's drag order at the moment "完成" is pressed.
		editData.mData = (ArrayList<RichEditItemData>) adapter
				.getData();
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", editData);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onStart3() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			editData = (RichEditData) bundle.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
		}
		if (editData == null) {
			finish();
		}
	}
}
