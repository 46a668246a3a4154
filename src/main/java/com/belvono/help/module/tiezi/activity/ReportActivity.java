/*
 * Reports a reward post, a comment or an article, chosen by an int extra. initHandler fills a
 * Report from the target object and picks a dictionary name. onStart3 loads the report reasons
 * from that dictionary into reportTypes and shows them in a grid. A grid click records
 * selectedHolder and enables the button. onClick copies the chosen reason into the Report, and
 * showUpdateDialog sends it and closes the screen on success.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseComment;
import com.belvono.help.beans.Report;
import com.belvono.help.beans.ReportType;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description：举报
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private Button submitButton;
	protected BangInfo bangInfo = null;
	protected ArticleInfo articleInfo = null;
	public ArrayList<ReportType> reportTypes = null;

	private NoScrollGridView reportGrid;
	/**
	 * The cell clicked last; its text and typeId fill the report when it is sent.
	 */
	private GridItemHolder selectedHolder = null;
	private int reportTarget = -1; // 被举报的类型，如0为悬赏 1为评论等
	protected BaseComment comment = null;
	/**
	 * initHandler sets the target fields; onClick adds content and reportType.
	 */
	private Report report = new Report();
	/**
	 * Position to mark as checked while building cells; -1 means none.
	 */
	private int selectedIndex = -1;
	/**
	 * Dictionary that lists the reasons; null for an unknown target, which skips the request.
	 */
	private String reportApiName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// initHandler must run before onStart3, which needs reportApiName.
		initHandler();
		bindViews();
		bindListeners();
		onStart3();
	}

	private void initHandler() {
		Bundle ex = getIntent().getExtras();
		if (ex != null) {
			// Bundle.getInt returns 0 for a missing key, which selects the reward-post case.
			reportTarget = ex.getInt("com.way.jihuiduo.EXTRA_INFO1");
			switch (reportTarget) {
			case 0:
				bangInfo = (BangInfo) ex.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
				report.infoId = bangInfo.getBang_id();
				report.fromAid = bangInfo.getCreate_user().getId();
				// Each target sends its own infoType code; reward posts and articles share the
				// "report_article" dictionary.
				report.infoType = "52";
				report.toAid = bangInfo.getCreatedAccount();
				reportApiName = "report_article";
				break;
			case 1:
				comment = (BaseComment) ex.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
				report.infoId = comment.getId();
				report.fromAid = comment.getCreate_user().getId();
				report.infoType = "53";
				// The comment case sets no toAid.
				reportApiName = "report_comment";
				break;
			case 2:
				articleInfo = (ArticleInfo) ex.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
				report.infoId = articleInfo.getArticleId();
				report.fromAid = articleInfo.getCreate_user().getId();
				report.infoType = "55";
				report.toAid = articleInfo.getCreatedAccountId();
				reportApiName = "report_article";
				break;
			}
		}
		setHeaderTitle("我要举报");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_btn_apply:
			if (selectedHolder == null) {
				showStatusToast("请选择举报类型", ToastUtils.ToastStatus.ERROR);
			}
			// The selected cell's text and type id become the report's content and reportType.
			report.content = selectedHolder.contentText.getText().toString();
			report.reportType = String.valueOf(selectedHolder.typeId);
			// showUpdateDialog is the step that sends the report.
			showUpdateDialog();
			break;
		case R.id.feed_item_iv_avatar_cover:
			new User();
			break;
		}
	}

	protected void onStart3() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				ServerApi api = ServerApi.getInstance(context);
				String r = null;
				// A null r makes the JSONObject constructor throw below; the catch swallows it and
				// the grid gets zero cells.
				if (api != null && reportApiName != null) {
					r = api.queryDictionary(reportApiName);
				}
				return r;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.loading_more);

			}

			@Override
			protected void onPostExecute(Object obj) {
				super.onPostExecute(obj);
				try {
					String resultJson = (String) obj;
					new JSONObject(resultJson);
					Gson gson = new Gson();
					Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
					if (rhe.isSuccess()) {
						Type commentInfoListType = new TypeToken<List<ReportType>>() {
						}.getType();
						// reportTypes stays null on any failure, and getCount then returns 0.
						reportTypes = gson.fromJson(new JSONObject(resultJson).optString("data"), 
									commentInfoListType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				// The adapter is set in every case, after the loading dialog is closed.
				reportGrid.setAdapter(new ReportTypeAdapter());
			}
		});
	}

	protected void showUpdateDialog() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				ServerApi api = ServerApi.getInstance(context);
				String r = null;
				if (api != null) {
					r = api.sendReport(report);
				}
				return r;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.Submitting);
			}

			@Override
			protected void onPostExecute(Object obj) {
				try {
					String resultJson = (String) obj;
					new JSONObject(resultJson);
					Gson gson = new Gson();
					Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
					if(rhe.isSuccess()){
						// Not cancellable; pressing the button closes the screen.
						showOneButtonDialog(null, "举报成功", "好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false);
					}else{
						showStatusToast(rhe.getMsg(), ToastUtils.ToastStatus.ERROR);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed shows no message and only logs the exception.
					e.printStackTrace();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		});
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	private void bindViews() {
		submitButton = (Button) findViewById(R.id.id_btn_apply);
		reportGrid = (NoScrollGridView) findViewById(R.id.id_report_gridview);
		// Stays disabled until a grid cell is clicked.
		submitButton.setEnabled(false);
		reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridItemHolder holder = (GridItemHolder) view.getTag();
				// Toggles the clicked cell and clears any other selected cell; the clicked one
				// becomes selectedHolder whether it ends up checked or not.
				if (holder.checked) {
					holder.checked = false;
				} else {
					holder.checked = true;
				}
				if (selectedHolder != null && selectedHolder != holder) {
					selectedHolder.checked = false;
				}
				selectedHolder = holder;
				view.setSelected(true);
				submitButton.setEnabled(true);
			}
		});
	}

	public class ReportTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// No cells while the reasons are not loaded.
			return reportTypes != null ? reportTypes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			// A holder is made once per inflated view and reused through the view tag.
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_grid_reword, parent, false);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.id_payback_check);
				holder.contentText = (TextView) convertView.findViewById(R.id.id_payback_content);
				holder.divider = convertView.findViewById(R.id.id_line);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			if (selectedIndex != -1 && selectedIndex == position) {
				holder.checked = true;
				selectedHolder = holder;
			}
			// The divider is hidden only under the last cell.
			if (position == reportTypes.size() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			holder.contentText.setText(reportTypes.get(position).name);
			// Set on every bind, so a reused view always carries the type id of its current
			// position.
			holder.typeId = reportTypes.get(position).id;

			return convertView;
		}
	}

	// Views and state of one report-type cell in the grid
	private class GridItemHolder {
		ImageView checkIcon;
		/**
		 * Flipped by grid clicks; only one holder stays checked at a time.
		 */
		boolean checked = false;
		TextView contentText;
		View divider;
		/**
		 * Copied into report.reportType when the report is sent.
		 */
		long typeId;
	}
}
