/*
 * Lets the user file an appeal against a bang item, either by picking a type from a
 * server-provided list or by typing a free-text reason. onCreate reads the extras and binds the
 * views, then fetches the type list in the background; when the list arrives, bindListeners runs
 * again to attach a new adapter. Picking a row and typing text exclude each other: a row tap
 * clears the text, and touching or clicking the text field clears the row selection. The apply
 * button validates the chosen path, and onStart3 then posts the appeal and shows a dialog on
 * success.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.AppealType;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Report;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 申诉界面
 */
public class BangAppealActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Passed in the intent; onStart3 reads its id and creator, so it must be set before
	 * submitting.
	 */
	protected BangInfo bangInfo=null;
	/**
	 * Holder of the row last tapped; its selected flag toggles when the same row is tapped again.
	 */
	private AppealHolder selectedHolder=null;
	private EditText contentEdit;
	private ListView appealList;
	private Button applyButton;
	private View appealHead;
	private View placeholderView=null;
	
	private List<AppealType> appealTypes;
	/**
	 * Position of the chosen type in appealTypes, or -1 when none is chosen; onClick and getView
	 * both read it.
	 */
	private int selectedIndex = -1;
	private String appealReason = null;
	private int appealTypeId;
	/**
	 * Controls whether the header view is shown; findViews reads it, so initHandler must run
	 * first.
	 */
	private boolean showHead = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_appeal);
		// The order matters: findViews needs showHead from initHandler, and bindListeners needs
		// the views that findViews looks up.
		initHandler();
		initData();
		findViews();
		bindListeners();
		showUpdateDialog();
	}
	
	private void initHandler() {
		Bundle extras=getIntent().getExtras();
		if(extras!=null){	
			bangInfo=(BangInfo)extras.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
			showHead = extras.getBoolean("com.way.jihuiduo.EXTRA_INFO2",true);
		}
		setHeaderTitle("申诉");
	}
	
	private Report report=new Report();
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_btn_apply:
			// A row choice wins over typed text; the bounds check also covers a list that has not
			// loaded yet or an index outside it.
			if(selectedIndex>=0&&appealTypes!=null&&selectedIndex<appealTypes.size()){
				appealReason = appealTypes.get(selectedIndex).name;
				appealTypeId = appealTypes.get(selectedIndex).id;
			} else {
				// free text carries no listed type
				appealTypeId = 0;
				appealReason = contentEdit.getText().toString();
				if(appealReason==null||appealReason.equals("")){
					showStatusToast("请描述你的申诉理由", ToastUtils.ToastStatus.ERROR);
					return;
				} else if(CommonUtils.getDisplayWidth(appealReason)<12){
					showStatusToast("申诉理由要求6个字以上", ToastUtils.ToastStatus.ERROR);
					return;
				}
			}
			onStart3();
			break;
		}
	}
	
	/**
	 * Submits the appeal. The report fields are filled from bangInfo and from the reason and type
	 * id chosen in onClick.
	 */
	protected void onStart3() {
		executeTask(new AsyncTask<Void, Void, Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.Submitting);
				report.infoId=bangInfo.getBang_id();
				report.fromAid=LoginManager.getInstance().getCurrentUser().getId();
				report.infoType="52";
				report.toAid=bangInfo.getCreatedAccount();
				report.content=appealReason;
				report.reportType=String.valueOf(appealTypeId);
			}
			@Override
			protected Object doInBackground(Void... params) {				
				ServerApi api = ServerApi.getInstance(context);
				if(api!=null){
					// Sends the selected type id, which is 0 for a free-text reason, together with
					// the bang id, its creator and the current user id.
					return api.sendBlackAppeal(appealTypeId, 52, bangInfo.getBang_id(), 2, bangInfo.getCreatedAccount(), appealReason, LoginManager.getInstance().getUserId());
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				try {
					JSONObject object = new JSONObject((String)result);
					Result_Http_Entity entity=new Gson().fromJson((String)result, Result_Http_Entity.class);
					// On success a non-cancelable dialog appears. The screen finishes only after
					// the user taps its button; the caller then marks the apply as appealed.
					if(entity.isSuccess()){
						setResult(RESULT_OK);
						showOneButtonDialog(null,getResources().getString(R.string.black_appeal_ok), "好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false);
					}else{
						showStatusToast(entity.getMsg(), ToastUtils.ToastStatus.ERROR);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// The loading dialog is cancelled after the try, so it closes whether the reply
				// succeeded, failed or could not be parsed.
				if(loadingDialog.isShowing()) loadingDialog.cancel();
			}
		});
	}
	
	protected void showUpdateDialog() {
		executeTask(new AsyncTask<Void, Void, Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.loading_more);
			}
			@Override
			protected Object doInBackground(Void... params) {				
				ServerApi api = ServerApi.getInstance(context);
				if(api!=null){
					// Loads the list of appeal types under the dictionary key complain.
					return api.queryDictionary("complain");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result!=null){
					try {
						JSONObject obj=new JSONObject((String) result);
						Gson gson=new Gson();
						Result_Http_Entity result_Http_Entity=gson.fromJson((String) result, Result_Http_Entity.class);
						if(result_Http_Entity.isSuccess()){
							// The data field is parsed as a list of AppealType; a null result or
							// an unsuccessful reply leaves appealTypes null and the list empty.
							appealTypes = gson.fromJson(obj.optString("data"), new TypeToken<List<AppealType>>(){}.getType());
							if(loadingDialog.isShowing()) loadingDialog.cancel();
							// Running bindListeners again installs a new AppealAdapter, so the
							// list shows the loaded types.
							bindListeners();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(loadingDialog.isShowing()) loadingDialog.cancel();
			}
		});
	}
	
	private void initData() {		
	}
	
	private void bindListeners() {
		applyButton.setOnClickListener(this);
		// Touching the text field drops any row selection so the reason comes from the text;
		// returning false lets the field still handle the touch.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(selectedHolder!=null){
					selectedHolder.selected=false;
					selectedIndex = -1;
					((BaseAdapter) appealList.getAdapter()).notifyDataSetChanged();
				}
				String content = contentEdit.getText().toString();
				// Only disables the button; enabling is left to the text watcher.
				if(content==null||content.equals("")){
					applyButton.setEnabled(false);
				}
				return false;
			}
		});
		contentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedHolder!=null){
					selectedHolder.selected=false;
					selectedIndex = -1;
					((BaseAdapter) appealList.getAdapter()).notifyDataSetChanged();
				}
				String content = contentEdit.getText().toString();
				if(content==null||content.equals("")){
					applyButton.setEnabled(false);
				}
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				Editable editable = contentEdit.getText();
				int len = editable.length();
				// The button is enabled exactly when some text is present.
				if(len>0){
					applyButton.setEnabled(true);
				}
				if(len == 0){
					applyButton.setEnabled(false);
				}
				// Each Chinese character weighs 2 and any other character 1; once the total passes
				// 2000, the text is cut before the character that crossed the limit. For example,
				// 1000 Chinese characters weigh 2000 and nothing changes, but a 1001st at index
				// 1000 brings the weight to 2002 and the text becomes its first 1000 characters.
				int selEndIndex = 0;
				int weight = 0;
				for (int i = 0; i < len; i++) {
					if(CommonUtils.isChineseChar(text.charAt(i))){
						weight+=2;
					} else {
						weight+=1;
					}
					if(weight>2000){
						selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						String  newStr= str.substring(0,i);
						// setText fires this watcher again, but the shortened text stays within
						// the limit, so that pass ends without cutting.
						contentEdit.setText(newStr);
						editable = contentEdit.getText();
						int newLen = editable.length();
						// The old cursor position is clamped to the new length before it is
						// restored.
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
						break;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		appealList.setAdapter(new AppealAdapter());
		appealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppealHolder holder=(AppealHolder)view.getTag();
				// Clearing the text fires the watcher, which disables the button, so the button is
				// re-enabled below.
				contentEdit.setText(null);
				contentEdit.clearFocus();
				if(selectedHolder!=null&&selectedHolder!=holder){
					selectedHolder.selected=false;
				}
				selectedHolder=holder;
				// Tapping the selected row again unselects it: selectedIndex returns to -1 while
				// the button stays enabled, so onClick falls through to the empty free-text check.
				selectedHolder.selected=selectedHolder.selected?false:true;
				((BaseAdapter) appealList.getAdapter()).notifyDataSetChanged();
				//可以提交
				applyButton.setEnabled(true);
				selectedIndex = selectedHolder.selected ? position : -1;
				CommonUtils.hideKeyboard(BangAppealActivity.this);
			}
		});
	}
	
	private void findViews() {
		contentEdit=(EditText)findViewById(R.id.id_apply_content_edit);
		applyButton=(Button)findViewById(R.id.id_btn_apply);
		applyButton.setEnabled(false);
		appealList=(ListView)findViewById(R.id.id_appeal_gridview);
		appealHead=(View)findViewById(R.id.id_appeal_head);
		if(showHead){
			appealHead.setVisibility(View.VISIBLE);
		} else {
			appealHead.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Row state. The selected flag is rebound from selectedIndex on every getView.
	 */
	private class AppealHolder{
		ImageView icon;
		TextView label;
		View divider;
		int typeId;
		boolean selected=false;
	}
	
	public class AppealAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns zero until the type list has loaded.
			return appealTypes != null ? appealTypes.size() : 0;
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
			AppealHolder holder;
			if(convertView==null){
				holder=new AppealHolder();
				convertView=getLayoutInflater().inflate(R.layout.item_grid_reword, parent, false);
				holder.icon=(ImageView)convertView.findViewById(R.id.id_payback_check);
				holder.label=(TextView)convertView.findViewById(R.id.id_payback_content);
				holder.divider=(View)convertView.findViewById(R.id.id_line);
				convertView.setTag(holder);
			}else{
				holder=(AppealHolder)convertView.getTag();
			}
			holder.selected = (position == selectedIndex);
			if(holder.selected == true){
				holder.icon.setSelected(true);
			}else{
				holder.icon.setSelected(false);
			}
			
			// The last row hides its divider; with three types, the row at position 2 has none.
			if(position == (appealTypes.size()-1)){
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			holder.label.setText(appealTypes.get(position).name);
			holder.typeId = appealTypes.get(position).id;
			return convertView;
		}
	}
}
