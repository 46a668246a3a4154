/*
 * Shows a paged list of the applications made on one bang, whose id arrives as an intent extra
 * from launch. The BaseListActivity hooks fit together: requestData fetches a page as raw JSON
 * from ServerApi, starting after the cursor that nextCursor takes from the last loaded item.
 * parseItems turns the response's "data" array into BangApply objects, and createAdapter supplies
 * the row adapter. Each row's praise area toggles its icon and count on screen and fires
 * sendPraise in the background. Leaving by the back key or the left header button hands RESULT_OK
 * to the caller that started this screen for a result.
 */
package com.belvono.help.module.tiezi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseListActivity;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BangApplyListActivity extends BaseListActivity<BangApply> {

	/**
	 * Filled from the launch extra by readBangId; stays null if the intent carried no extras.
	 */
	private String bangId = null;

	/**
	 * The context is cast to Activity, so it must be one; the request code comes back to that
	 * activity's onActivityResult when this screen finishes.
	 */
	public static void launch(Context context, String bangId, int request) {
		Intent i = new Intent();
		// The same key is read back in readBangId; changing one without the other leaves bangId
		// null.
		i.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangId);
		i.setClass(context, BangApplyListActivity.class);
		((Activity) context).startActivityForResult(i, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.jiebang_fangan);
		// Read here and again in requestData if still null, so a page request carries the id
		// whenever the extra exists.
		readBangId();
	}

	@Override
	public void onClickLeft(View v) {
		// The empty result intent carries no data; the caller only learns that this screen closed
		// with RESULT_OK.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing the back key through onClickLeft makes it set the same result; returning true
		// stops the default back handling, and other keys return false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickLeft(null);
			return true;
		}
		return false;
	}

	@Override
	public String requestData(String startCursor, int size) {
		if (bangId == null) {
			readBangId();
		}

		ServerApi apiEngine = ServerApi.getInstance(context);
		return apiEngine == null ? null : apiEngine.getApplyList(bangId,
				startCursor, size);
	}

	private void readBangId() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bangId = bundle.getString("com.way.jihuiduo.EXTRA_INFO1");
		}
	}

	@Override
	public String nextCursor() {
		// The cursor is the id of the last item loaded so far, so the list must hold at least one
		// item when this is called; after a page ending with id "a9", the next request starts at
		// "a9".
		return items.get(items.size() - 1).getId();
	}

	@Override
	public ItemAdapter<BangApply> createAdapter(Context context,
			List<BangApply> items) {
		return new ApplyListAdapter(context, items);
	}

	@Override
	public ArrayList<BangApply> parseItems(String result) {
		// Returns null when the envelope is not successful, when "data" is the empty object "{}",
		// or when the JSON cannot be parsed; otherwise the "data" string is read as a list of
		// BangApply.
		try {
			JSONObject jsonObject = new JSONObject(result);
			Gson gson = new Gson();
			Result_Http_Entity httpEntity = gson.fromJson(result,
					Result_Http_Entity.class);
			if (httpEntity.isSuccess()) {
				// getString throws JSONException when the key is absent, which falls to the catch
				// and the null result.
				String data = jsonObject.getString("data");
				if (data != null && !data.equals("{}")) {
					LogUtils.logVerbose("Constants.DATA:" + data);
					return gson.fromJson(jsonObject.optString("data"),
							new TypeToken<List<BangApply>>() {
							}.getType());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void openUser(BaseUserInfo baseUser) {
		if (baseUser != null) {
			UserDetailActivity.startWithBaseUser(context, baseUser);
		}
	}

	public class ApplyListAdapter extends ItemAdapter<BangApply> {
		public ApplyListAdapter(Context context, List<BangApply> items) {
			super(context, items);
		}

		@Override
		public int getCount() {
			if (items != null && items.size() > 0)
				return items.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		protected View createItemView() {
			return null;
		}

		@Override
		protected void bindItemView(int position, View view) {

		}

		@Override
		public void setItems(List<BangApply> items) {
			// Keeps the given list itself rather than a copy, then redraws.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their views cached in a ViewHolder stored as the tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(JHDApp.getAppContext())
						.inflate(R.layout.list_item_bang_program, null);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.item_image);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.item_accept_status);
				holder.goodIcon = (ImageView) convertView
						.findViewById(R.id.item_good_status);
				holder.goodCount = (TextView) convertView
						.findViewById(R.id.item_good_number);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.praiseView = convertView
						.findViewById(R.id.item_praise_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BangApply apply = items.get(position);
			holder.nameView
					.setText(apply.getApply_user().getNick() == null ? ""
							: apply.getApply_user().getNick());
			holder.goodCount.setText(apply.getPraise() + "");
			holder.goodIcon.setSelected(apply.getIs_praise() == 1);
			holder.contentView
					.setText(apply.getMessage() == null ? "" : apply
							.getMessage());
			holder.statusView.setText(apply.getApply_status_desc() == null ? ""
					: apply.getApply_status_desc());
			JHDApp.getInstance().imageLoader.displayImage(apply.getApply_user().getHead(),
					holder.avatar, BitmapUtils.itemIconDisplayOptions());

			// The apply id lives on the holder so the praise listener, which reads the holder back
			// from the view tag, acts on whichever apply the recycled row shows now.
			holder.applyId = apply.getId();
			holder.praiseView.setTag(holder);
			holder.praiseView.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onItemClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if (holder != null) {
						sendPraise(holder.applyId);
						// The count is parsed from the displayed text and changed at once, before
						// any server answer: a selected icon with "5" becomes unselected with "4",
						// an unselected one with "5" becomes selected with "6".
						int count = Integer.valueOf(holder.goodCount.getText()
								.toString());
						if (holder.goodIcon.isSelected()) {
							holder.goodIcon.setSelected(false);
							holder.goodCount.setText(--count + "");
						} else {
							holder.goodIcon.setSelected(true);
							holder.goodCount.setText(++count + "");
						}
					}
				}
			});
			// The row position is kept on the avatar so the click looks up the current item
			// through getItem.
			holder.avatar.setTag(position);
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int key = (Integer) v.getTag();
					BangApply bangApply = (BangApply) getItem(key);
					if (bangApply != null) {
						openUser(bangApply.getApply_user());
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			String applyId;
			View praiseView;
			CircleImageView avatar;
			TextView nameView;
			TextView statusView;
			ImageView goodIcon;
			TextView goodCount;
			TextView contentView;
		}
	}

	/**
	 * Posts the praise for one apply on a background task; the response is parsed but does not
	 * change the row, which the click handler already updated.
	 */
	protected void sendPraise(String applyId) {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!loadingDialog.isShowing()) {
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				ServerApi apiEngine = ServerApi.getInstance(context);
				return apiEngine == null ? null : apiEngine.praise(applyId);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						new JSONObject((String) result);
						Gson gson = new Gson();
						Result_Http_Entity httpEntity = gson.fromJson(
								(String) result, Result_Http_Entity.class);
						httpEntity.isSuccess();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Closes the shared loading dialog if it is open, whatever the response was.
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		});
	}
}
