/*
 * Lets the user report a user, post, article or comment. The static start helpers pack a numeric
 * info type, the target id, a category key, the reporter id and the reported id into Intent
 * extras, and initHandler reads them back in onCreate. The categories for that key are then loaded
 * from the server into a single-choice list. The header's commit button needs a chosen category
 * before submitReport sends a Report built from the choice, the extras and the description text.
 * While the soft keyboard is up, the root layout scrolls so the description field stays visible.
 */
package com.belvono.help.module.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.Dictionary;
import com.belvono.help.beans.Report;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.KeyboardWatcher;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.NestedListView;
import com.belvono.help.views.SmoothScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserReportActivity extends BaseActivity implements KeyboardWatcher.KeyboardListener {

	/**
	 * Backing list shared with the adapter; showUpdateDialog refills it in place, so the adapter
	 * needs no new list.
	 */
	private List<Dictionary> dictionaries;
	private ReportAdapter adapter;
	private NestedListView listView;
	/**
	 * Code set by the start helpers: 51 user, 52 post, 53 comment, 55 article.
	 */
	private int infoType;
	private String reportType;    //分类
	private String infoId;    //被举报人或被举报帖子/评论/文章的ID
	private String fromAid;    //举报发起人ID
	private String toAid;    //被举报人
	/**
	 * Built anew on every submit in onPreExecute and read by doInBackground.
	 */
	private Report report;
	private KeyboardWatcher keyboardHelper;
	private SmoothScrollLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_report);
		listView = (NestedListView) findViewById(R.id.listView);
		rootLayout = (SmoothScrollLayout) findViewById(R.id.root_layout);

		setTitle(R.string.report);
		setHeaderRightText(getString(R.string.commit), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A selected position of -1 means no category row has been tapped.
				if (adapter.getSelectedPos() == -1) {
					showErrorToast("请先选择举报的类型");
					return;
				}

				submitReport();
			}
		});

		// initHandler must come first because the category query uses reportType, and initAdapter
		// must precede showUpdateDialog because its result fills dictionaries and notifies the
		// adapter.
		initHandler();
		initAdapter();
		initListener();
		showUpdateDialog();
		// Unregistered again in onDestroy.
		keyboardHelper = new KeyboardWatcher(this);
		keyboardHelper.setListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (keyboardHelper != null) {
			keyboardHelper.unregister();
		}
	}
	private void submitReport() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show(R.string.Submitting);
				// Filled on the UI thread before the background send, so the adapter and the
				// EditText are read there.
				report = new Report();
				if (adapter.getSelectedPos() != -1) {
					// The category id comes from the dictionary entry at the selected row.
					report.reportType = ((Dictionary) adapter.getItem(adapter.getSelectedPos())).getId();
				}
				report.infoId = infoId;
				report.infoType = String.valueOf(infoType);
				report.content = getDescEdit().getText().toString();
				report.fromAid = fromAid;
				report.toAid = toAid;
				// The operator is the reporter.
				report.operator = fromAid;
			}

			@Override
			protected Object doInBackground(Void... params) {
				ServerApi serverApi = ServerApi.getInstance(UserReportActivity.this.context);
				if (serverApi != null) {
					return serverApi.sendReport(report);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					String r = (String) result;
					// A null or non-JSON reply throws here and goes to the catch, so neither
					// dialog nor toast appears.
					new JSONObject(r);
					Result_Http_Entity re = new Gson().fromJson(r, Result_Http_Entity.class);
					if (re.isSuccess()) {
						showOneButtonDialog(null, "举报成功", "好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								UserReportActivity.this.finish();
							}
						}).setCancelable(false);
					} else {
						showStatusToast(re.getMsg(), ToastUtils.ToastStatus.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the loading dialog closes on success, server error
				// or parse failure alike.
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		});
	}

	/**
	 * Loads the categories for reportType; the list stays unchanged when the reply is null,
	 * unsuccessful, empty or unparsable.
	 */
	private void showUpdateDialog() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return ServerApi.getInstance(UserReportActivity.this.context).queryDictionary(reportType);
			}

			@Override
			protected void onPostExecute(Object obj) {
				super .onPostExecute(obj);
				if (obj != null) {
					String result = (String) obj;
					try {
						Result_Http_Entity2<List<Dictionary>> response = GsonUtils.fromJson2(result, new TypeToken<Result_Http_Entity2<List<Dictionary>>>() {});
						if (response.isSuccess()) {
							List<Dictionary> dictionary = response.getData();
							if (dictionary != null && dictionary.size() > 0) {
								// Clearing and refilling keeps the same list instance the adapter
								// holds.
								dictionaries.clear();
								dictionaries.addAll(dictionary);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initHandler() {
		Bundle extra = getIntent().getExtras();
		// Missing extras throw, so the screen is meant to be opened through startReport or with
		// the same keys.
		if (extra == null) {
			throw new IllegalArgumentException("参数错误");
		}
		infoType = extra.getInt("infoType");
		infoId = extra.getString("infoId");
		reportType = extra.getString("reportType");
		fromAid = extra.getString("fromAid");
		toAid = extra.getString("toAid");
	}

	public static void startArticleReport(Context context, String articleId, String articlePosterId) {
		// Articles use info type 55 with the "report_article" categories and the current account
		// as reporter.
		startReport(context, 55, articleId, "report_article",
				LoginManager.getInstance().getCurrentUser().accountId, articlePosterId);
	}

	public static void startPostReport(Context context, String postId, String posterId) {
		// Posts share the article categories but use info type 52.
		startReport(context, 52, postId, "report_article",
				LoginManager.getInstance().getCurrentUser().accountId, posterId);
	}

	public static void startUserReport(Context context, String reportedId, String content) {
		// Users use info type 51 and the "report_user" categories; the third argument is stored as
		// toAid.
		startReport(context, 51, reportedId, "report_user",
				LoginManager.getInstance().getCurrentUser().accountId, content);
	}

	public static void startCommentReport(Context context, String commentId, String commentOwnerId) {
		// Comments use info type 53 and the "report_comment" categories.
		startReport(context, 53, commentId, "report_comment",
				LoginManager.getInstance().getCurrentUser().accountId, commentOwnerId);
	}

	private static void startReport(Context context, int infoType, String infoId, String reportType, String fromId, String toId) {
		// The extra keys written here must match those read in initHandler.
		Bundle args = new Bundle();
		args.putInt("infoType", infoType);
		args.putString("infoId", infoId);
		args.putString("reportType", reportType);
		args.putString("fromAid", fromId);
		args.putString("toAid", toId);

		Intent intent = new Intent(context, UserReportActivity.class);
		intent.putExtras(args);
		context.startActivity(intent);

	}

	private void initAdapter() {
		dictionaries = new ArrayList<>();
		adapter = new ReportAdapter(context, dictionaries);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Recording the tapped position and redrawing leaves the check icon on that row
				// alone.
				adapter.setSelectedPos(i);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Single-choice list of categories; selectedPos starts at -1 for no choice.
	 */
	class ReportAdapter extends GenericItemAdapter<Dictionary> {
		private int selectedPos = -1;
		private SparseBooleanArray checkedStates;

		public ReportAdapter(Context context, @Nullable List<Dictionary> items) {
			super(context, items);
			if (items != null) {
				checkedStates = new SparseBooleanArray(items.size());
			}
		}

		@Override
		protected View createItemView(ViewGroup parent) {
			View view = (View) inflater.inflate(R.layout.listitem_user_report, parent, false);
			// The holder is kept as the view's tag so bindItemView can reuse the child lookups on
			// recycled views.
			view.setTag(new ViewHolder(view));
			return view;
		}

		@Override
		protected void bindItemView(int position, View convertView) {
			Dictionary bean = (Dictionary) items.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.descText.setText(bean.getDescription());
			// Every other row hides the icon, which also clears it on recycled views.
			if (selectedPos != -1 && selectedPos == position) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}
		}

		public void setSelectedPos(int pos) {
			this.selectedPos = pos;
		}
		public int getSelectedPos() {
			return selectedPos;
		}
		class ViewHolder {
			TextView descText;
			ImageView checkIcon;

			public ViewHolder(View view) {
				descText = (TextView) view.findViewById(R.id.tv_report_item);
				checkIcon = (ImageView) view.findViewById(R.id.iv_report_item);
			}
		}
	}

	private EditText getDescEdit() {
		return (EditText) findViewById(R.id.et_report_desc);
	}

	@Override
	public void onKeyboardShown(int keyboardHeight) {
		// Scroll needed so the field's bottom clears the keyboard, plus 100 and the title bar
		// height; e.g. bottom 1500, screen 1920, keyboard 800 leaves 1120 visible, so 1500 - 1120
		// + 100 + a 120 title bar gives 600.
		int distance = (int)(getDescEdit().getBottom() - (NumberFormatter.getScreenHeight(context) - keyboardHeight) + 100 + getResources().getDimension(R.dimen.title_bar_height));
		rootLayout.smoothScrollTo(0, distance);
	}

	@Override
	public void onKeyboardHidden(int keyboardHeight) {
		// Scrolls back to the top once the keyboard hides.
		rootLayout.smoothScrollTo(0, 0);
	}
}
