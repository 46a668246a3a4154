/*
 * Shows a paged list of the user's favorites and lets them open or remove each one. The
 * requestData, nextCursor and parseItems overrides fetch a page through ArticleApi by cursor and
 * page size, use the last loaded item's id as the next cursor, and turn the JSON response into
 * MyCollectionInfo items in the inherited items list. CollectionAdapter renders rows straight from
 * that same items list. A tap opens a detail screen chosen by the item's info type. A long press
 * confirms through DeleteDialog, then a background task calls favoriteInfo and, on success,
 * removes the row and refreshes the adapter.
 */
package com.belvono.help.module.my.collection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MyCollectionInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.DeleteDialog;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListActivity extends BaseListActivity2<MyCollectionInfo, CollectionListActivity.CollectionAdapter> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@Override
	public CollectionAdapter createAdapter(Context context, List<MyCollectionInfo> data) {
		// Delegates to newAdapter so the adapter is built in one place.
		return newAdapter(context, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.collect);
		
		// Both handlers receive the row position and index the shared items list with it.
		this.listView.setOnItemLongClickListener(this);
		this.listView.setOnItemClickListener(this);
	}

	/**
	 * 分割线
	 */
	@Override
	protected int dividerResId() {
		return R.drawable.line_padding_left_12dp_horizental;
	}

	/**
	 * 请求数据
	 */
	@Override
	public String requestData(String cursor, int pageSize) {
		// When no ArticleApi instance is available, the request yields a null response text.
		ArticleApi articleApi = ArticleApi.getInstance(context);
		if (articleApi != null) {
			return articleApi.queryFavoritePage(cursor, pageSize);
		} else {
			return null;
		}

	}

	/**
	 * 请求下一页的请求参数， 一般都是最后一项的id或者最后一项的是排序中的索引
	 */
	@Override
	public String nextCursor() {
		// Requires at least one loaded item; the next page is asked for starting after the id of
		// the current last item.
		return items.get(items.size() - 1).getId();
	}

	/**
	 * 创建adapter
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public CollectionAdapter newAdapter(Context context, List data) {
		return new CollectionAdapter(context, data);
	}
	
	@Override
	public ArrayList<MyCollectionInfo> parseItems(String responseText) {
		try {
			// The response is read twice. Gson maps it to Result_Http_Entity for the success flag,
			// and JSONObject pulls the "data" field out as a string for Gson to parse as a
			// MyCollectionInfo list. A non-success result or a JSONException yields null.
			JSONObject reader = new JSONObject(responseText);
			Gson gson = new Gson();
			Result_Http_Entity resultEntity = gson.fromJson(responseText, Result_Http_Entity.class);
			if(resultEntity.isSuccess()){
				ArrayList<MyCollectionInfo> invites = gson.fromJson(reader.optString("data"), new TypeToken<List<MyCollectionInfo>>() {
				}.getType());
				return invites;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The position is captured as final so the confirm button cancels exactly the pressed row.
		// Returning true consumes the long press so the item click does not also fire.
		DeleteDialog.showDeleteDialogWithText(this, "取消收藏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelCollection(position);
			}
		});
		return true;
	}

	/**
	 * 取消收藏
	 * @param position
	 */
	private void cancelCollection(final int position) {
		// The item is read up front because the background thread needs its info id and type,
		// while the position is kept for removing the row afterwards.
		final MyCollectionInfo info = items.get(position);
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return ArticleApi.getInstance(context).favoriteInfo(info.getInfoBean().getInfoId(), info.getInfoBean().getInfoType());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 显示进度对话框
				if (loadingDialog == null) {
					loadingDialog = new WaitDialog(context);
				}
				loadingDialog.show();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					// The cast and parsing sit in a catch-all block so the dialog below is still
					// closed when the result is missing or malformed.
					String responseText = (String) result;
					JSONObject reader = new JSONObject(responseText);
					Gson gson = new Gson();
					Result_Http_Entity resultEntity = gson.fromJson(responseText, Result_Http_Entity.class);
					if(resultEntity.isSuccess()){
						showOkToast("取消收藏成功");
						//删除元素
						items.remove(position);
						((CollectionAdapter)adapter).notifyDataSetChanged();
					}else{
						// On failure the server's message is shown instead of the success text.
						showOkToast(resultEntity.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both success and failure, closing the progress dialog opened in
				// onPreExecute.
				if(loadingDialog.isShowing()){
					loadingDialog.cancel();
				}
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		openCollectionItem(position);
	}
	
	public void onLookUser(View view) {
		// The tag is the row position stored by bindItemView on the avatar and name views.
		int position = (Integer) view.getTag();
		MyCollectionInfo info = items.get(position);
		if (info != null) {
			UserDetailActivity.startWithBaseUser(context, info.getAccount());
		}
	}

	public void onLookPics(View view) {
	}

	/**
	 * 打开收藏项
	 * 
	 * @param position
	 */
	public void openCollectionItem(int position) {
		MyCollectionInfo info = items.get(position);
		if (info != null && info.getInfoBean() != null) {
			// Info type 52 opens BangProfileActivity with request code 10011, and type 55 opens
			// ArticleDetailActivity with 10012. Both pass the info id under the same extra key,
			// and any other type does nothing. The context must be an Activity for the cast.
			if(info.getInfoBean().getInfoType() == 52){
				Intent intent = new Intent(context, BangProfileActivity.class);
				intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", info.getInfoBean().getInfoId());
				((Activity) context).startActivityForResult(intent, 10011);
			} else if(info.getInfoBean().getInfoType() == 55){
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", info.getInfoBean().getInfoId());
				((Activity) context).startActivityForResult(intent, 10012);
			}
		}
	}

	/**
	 * Caches the row's child views so bindItemView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		CircleImageView avatar;
		HandyTextView nameText;
		HandyTextView timeText;
		EmoticonsTextView contentText;
		ImageView picView;
		ImageView picCoverView;
		View picLayout;
		View contentView;
	}

	public class CollectionAdapter extends GenericItemAdapter<MyCollectionInfo> {
		public CollectionAdapter(Context context, List<MyCollectionInfo> data) {
			super(context, data);
		}

		@Override
		public MyCollectionInfo getItem(int position) {
			return getCollection(position);
		}

		@Override
		public int getCount() {
			// Counts the activity's items list, not the data list given to the constructor, so
			// removals from items show up after notifyDataSetChanged.
			return (items != null && items.size() > 0) ? items.size() : 0;
		}

		public MyCollectionInfo getCollection(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		protected void bindItemView(int position, View view) {
			MyCollectionInfo collectionInfo = items.get(position);
			// The holder is the tag set in createItemView; rows are recycled, so every visible
			// field is set again here.
			ViewHolder holder = (ViewHolder) view.getTag();

			if (collectionInfo.getAccount() != null) {
				BaseUserInfo user = collectionInfo.getAccount();
				imageLoader.displayImage(user.getHead(),
						holder.avatar, BitmapUtils.avatar120DisplayOptions());

				holder.nameText.setText(user.getNick());
			}

			// Visibility is set in both branches because a recycled row may still show the
			// previous item's picture.
			if (TextUtils.isEmpty(collectionInfo.getInfoBean().getImage())) {
				holder.picLayout.setVisibility(View.GONE);
			} else {
				holder.picLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(collectionInfo.getInfoBean().getImage(),
						holder.picView, BitmapUtils.itemIconDisplayOptions());
			}
			holder.timeText.setText(TimeUtils.formatTime(collectionInfo.getCreatedAt()));
			holder.contentText.setText(collectionInfo.getInfoBean().getTitle());

			// bind click lisener
			holder.avatar.setOnClickListener(null);

			// Position tags let onLookUser find the item for whichever view was clicked.
			holder.contentView.setTag(position);
			holder.avatar.setTag(position);
			holder.avatar
					.setOnClickListener(new ThrottledClickListener() {
						@Override
						public void onItemClick(View v) {
							onLookUser(v);
						}
					});
			holder.nameText.setTag(position);
			holder.nameText
					.setOnClickListener(new ThrottledClickListener() {
						@Override
						public void onItemClick(View v) {
							onLookUser(v);
						}
					});
		}

		@Override
		protected View createItemView(ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			// Inflated with attachToRoot false because the list attaches the returned row itself.
			View view = inflater.inflate(R.layout.listitem_my_collection, parent,
					false);
			holder.contentView = view.findViewById(R.id.feed_item_content);
			holder.avatar = (CircleImageView) view
					.findViewById(R.id.feed_item_iv_avatar);
			holder.nameText = (HandyTextView) view
					.findViewById(R.id.feed_item_htv_name);
			holder.timeText = (HandyTextView) view
					.findViewById(R.id.feed_item_htv_time);
			holder.contentText = (EmoticonsTextView) view
					.findViewById(R.id.feed_item_etv_content);
			holder.picView = (ImageView) view.findViewById(R.id.feed_item_iv_pic);
			holder.picCoverView = (ImageView) view
					.findViewById(R.id.feed_item_iv_pic_cover);
			holder.picLayout = view.findViewById(R.id.feed_item_picture);

			// Stores the holder so bindItemView can fetch it from the recycled view.
			view.setTag(holder);

			return view;
		}
	}
}
