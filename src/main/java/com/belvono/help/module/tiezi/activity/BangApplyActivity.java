/*
 * Lets the user apply to take a bang item with a written reason. onCreate reads the item from the
 * extras, shows its creator and title, and focuses the reason field with the soft keyboard up. The
 * header confirm button and the apply button both check the text and then call onStart3. onStart3
 * posts the reason in the background and, on success, returns the item as the result and finishes.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.HandyTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单界面
 */
public class BangApplyActivity extends BaseActivity implements View.OnClickListener{

	protected BangInfo bangInfo=null;
	private String applyReason;
	
	private ImageView avatar,avatarCover;
	private HandyTextView nameView, titleView;
	private EditText contentEdit;
	private TextView sizeView;
	private Button applyButton;
	/**
	 * Set by the text watcher; true while the weighted length exceeds 2000.
	 */
	private boolean overLimit = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_apply);
		initHandler();
		findViews();
		bindData();
		setHeaderRightText("确定", new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				String reson = contentEdit.getText().toString();
				if(reson==null||reson.equals("")){
					showStatusToast("请描述你的申请理由", ToastUtils.ToastStatus.ERROR);
					return;
				} else if(CommonUtils.getDisplayWidth(reson)<12){
					showStatusToast("申请理由要求6个字以上", ToastUtils.ToastStatus.ERROR);
					return;
				}
				// This header path also enforces the display-width minimum of 12 before
				// submitting.
				applyReason = CommonUtils.truncateToWidth(reson, 2000);
				onStart3();
			}
		});
		setHeaderTitle("揭榜理由");
		showUpdateDialog();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back presses go to onClickLeft and return true, so the default back handling
                // does not run; other keys return false.
                onClickLeft(null);
                bRet = true;
                break;
        } 
         
        return bRet;
    }
	
	private void initHandler() {
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			bangInfo=(BangInfo)extras.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_btn_apply:
			String reson = contentEdit.getText().toString();
			if(reson==null||reson.equals("")){
				showStatusToast("请描述你的申请理由", ToastUtils.ToastStatus.ERROR);
				return;
			}
			// Unlike the header button, this path has no width minimum and cuts by character
			// count: a 2500-character reason keeps its first 2000 characters.
			if(reson.length() > 2000)
				applyReason = reson.substring(0,2000);
			else 
				applyReason = reson;
			onStart3();
			break;
		}
	}
	
	protected void onStart3() {
		executeTask(new AsyncTask<Void, Void, Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.Submitting);
			}
			@Override
			protected Object doInBackground(Void... params) {
				ServerApi api = ServerApi.getInstance(context);
				if(api!=null){
					// Sends the item id and the cut reason.
					return api.sendRewardMessage("rewardApply.applyReward", bangInfo.getBang_id(),applyReason);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				if(result!=null){
					try {
						JSONObject obj = new JSONObject((String)result);
						Result_Http_Entity entity=new Gson().fromJson((String)result, Result_Http_Entity.class);
						if(entity.isSuccess()){
							showStatusToast("揭榜成功", ToastUtils.ToastStatus.OK);
							// On success the caller receives the same bangInfo under the first
							// extra key.
							Intent data=new Intent();
							data.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
							setResult(RESULT_OK,data);
							finish();
						}else{
							showStatusToast(entity.getMsg(), ToastUtils.ToastStatus.ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The loading dialog closes after every reply, including a null one; only JSON
				// errors are caught above.
				if(loadingDialog.isShowing()) loadingDialog.cancel();
			}
		});
	}
	
	protected void showUpdateDialog() {
		// Focuses the reason field and asks the input method to show the keyboard for it; no
		// dialog is shown.
		contentEdit.setFocusable(true);
		contentEdit.requestFocus();
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEdit, 0);
	}
	
	private void bindData() {
		if(bangInfo!=null){	
			if(bangInfo.getCreate_user()!=null){
				BaseUserInfo userInfo=bangInfo.getCreate_user();
				// The avatar and nick are set only when present; the title is set whenever
				// bangInfo exists.
				if(userInfo.getHead()!=null){
					imageLoader.displayImage(userInfo.getHead(), avatar, BitmapUtils.itemIconDisplayOptions());
				}
				if(userInfo.getNick()!=null){
					nameView.setText(userInfo.getNick());
				}
			}
			titleView.setText(bangInfo.getTitle());
		}
		
		avatarCover.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				//拦截回车键
				if (keyEvent != null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
					// Returns true for Enter key events so the editor action counts as handled.
					return true;
				}else {
					return false;
				}
			} 
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Chinese characters weigh 2 and others 1 against a limit of 2000, and the
				// remaining weight is shown halved as characters. With 975 Chinese characters the
				// remaining 50 shows as 25 left in gray; with 1001 the remainder is -2 and shows
				// as -1 in red.
				int length = contentEdit.getText().length();
				int weight = 0;
				for (int i = 0; i < length; i++) {
					char testchar = text.charAt(i);
					if(CommonUtils.isChineseChar(testchar)){
						weight+=2;
					} else {
						weight+=1;
					}
					// The counter appears only within 50 of the limit, and the last iteration sets
					// its final state; for empty text the loop does not run, so the counter and
					// overLimit keep their previous state.
					if((2000-weight)<=50){
							sizeView.setVisibility(View.VISIBLE);
							if(2000-weight>=0){
								sizeView.setText("剩余" + (2000-weight)/2 + "字");
								sizeView.setTextColor(context.getResources().getColor(R.color.color_font_more_gray));
							}else {
								sizeView.setText((2000-weight)/2 + "");
								sizeView.setTextColor(context.getResources().getColor(R.color.color_font_red));
							}
					}else {
							sizeView.setVisibility(View.GONE);
					}
					if((2000-weight)>=0){
						
						overLimit = false;
					}else {
						overLimit = true;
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
		
	}
	
	private void findViews() {
		avatar=(ImageView)findViewById(R.id.feed_item_iv_avatar);
		avatarCover=(ImageView)findViewById(R.id.feed_item_iv_avatar_cover);
		nameView=(HandyTextView)findViewById(R.id.feed_item_htv_name);
		titleView=(HandyTextView)findViewById(R.id.feed_item_htv_title);
		contentEdit=(EditText)findViewById(R.id.id_apply_content_edit);
		sizeView = (TextView)findViewById(R.id.id_apply_content_size);
		applyButton=(Button)findViewById(R.id.id_btn_apply);
	}
}
