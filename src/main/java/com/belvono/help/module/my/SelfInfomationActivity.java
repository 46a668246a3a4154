/*
 * Lets the user edit their own profile: nickname, gender, birthday with its derived age, current
 * domicile and head photo. onCreate fills the views from the app's stored user info and builds the
 * popups, which call back into this activity when a value is chosen. Each such callback refreshes
 * its view and calls notifyStateChanged, which recomputes hasChanges and posts the result to the
 * shared static handler. Submitting validates the nickname and starts NickSaveTask; a successful
 * update starts ProfileSaveTask, dispatches an event and closes the screen. Head photos come back
 * through onActivityResult, where large or camera images are sent to cropping first.
 */
package com.belvono.help.module.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.ConfirmDialog;
import com.belvono.help.net.ProfileEditListener;
import com.belvono.help.net.request.ProfileUpdateRequest;
import com.belvono.help.event.EventDispatcher;
import com.belvono.help.event.EventMessage;
import com.belvono.help.popup.AddressPopup;
import com.belvono.help.popup.AddressSelectListener;
import com.belvono.help.popup.BirthdayPickerPopup;
import com.belvono.help.popup.PhotoPickerPopup;
import com.belvono.help.popup.RequestCallback;
import com.belvono.help.popup.SexSelectListener;
import com.belvono.help.popup.SexSelectPopup;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.nick.InputFilterCallback;
import com.belvono.help.module.my.nick.NickPresenter;
import com.belvono.help.utils.FileUtil;
import com.belvono.help.utils.PhotoUtils;
import com.belvono.help.utils.PictureUtil;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.utils.Utils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.DateSelectListener;
import com.belvono.help.views.LoadingDialog;
import com.belvono.help.views.MaxLengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the callbacks of the popups, the nickname watcher and the profile update, so those
 * objects report straight back into this screen.
 */
public class SelfInfomationActivity extends BaseActivity
								 implements View.OnClickListener,
								 ProfileEditListener,
								 AddressSelectListener,
								 SexSelectListener,
								 RequestCallback,
								 InputFilterCallback,
								 DateSelectListener
{
	@ViewInject(R.id.self_head) 
	CircleImageView headImage ;
	
	@ViewInject(R.id.self_age_edit)
	TextView ageText ;
	
	@ViewInject(R.id.self_current_domicile_edit)
	TextView domicileText ;
	
	@ViewInject(R.id.self_info_submition)
	static Button submitButton ;
	
	@ViewInject(R.id.self_name_edit)
	EditText nickEdit ;
	
	@ViewInject(R.id.self_sex_edit)
	TextView sexText ;
	
	/**
	 * Static, so every instance shares it; this activity posts what 0 with a boolean "state"
	 * meaning unsaved changes exist, and what 1 with a "text" failure message.
	 */
	static Handler handler = new SelfInfoHandler() ;
	
	SexSelectPopup sexPopup ;
	
	BirthdayPickerPopup agePopup ;
	
	AddressPopup domicilePopup ;
	
	PhotoPickerPopup photoPopup ;
	
	
	ProfileUpdateRequest updateRequest ;
	
	Bitmap headBitmap ;
	
	/**
	 * Starts as the fixed my_figure.jpg path under the user icon directory and is replaced by
	 * whatever PhotoUtils.takePicture returns.
	 */
	String cameraPath = null ;
	
	/**
	 * Set equal to cameraPath in onCreate, so the head counts as changed only once an album pick
	 * or crop result stores a different path.
	 */
	String selectedPath = null ;
	
	NickPresenter presenter ;
	
	/**性别*/
	boolean isMale ;
	
	/**生日*/
	long birthday = 0 ;
	
	/**加载的Dialog**/
	LoadingDialog loadingDialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		setHeaderTitle(getString(R.string.self_title));
		
		setContentView(R.layout.activity_self_basic_info) ;
		
		sexPopup = new SexSelectPopup(this,this) ;
		
		/**
		 *初始化地址选择弹窗 
		 * */
		String domicile = JHDApp.getInstance().getUserInfo().getCurrentDomicile()==null?"":JHDApp.getInstance().getUserInfo().getCurrentDomicile();
		// Takes the last space-separated token as the city, so "Guangdong Shenzhen" gives
		// "Shenzhen"; a missing domicile was turned into an empty string first, so split never
		// sees null.
		String city = domicile.split(" ")[domicile.split(" ").length - 1].trim() ;
	
		domicilePopup = new AddressPopup(this,this,city) ;
		
		// Fills the @ViewInject fields and binds the @OnClick methods; every view access below
		// depends on it.
		ViewUtils.inject(this);
		
		/**
		 * 填充数据
		 * */
		nickEdit.setText(JHDApp.getInstance().getUserInfo().getNick()==null?"":JHDApp.getInstance().getUserInfo().getNick());
		
		sexText.setText(JHDApp.getInstance().getUserInfo().getGender(context));
		
		ageText.setText(JHDApp.getInstance().getUserInfo().getAge()+"");
		
		domicileText.setText(JHDApp.getInstance().getUserInfo().getCurrentDomicile()==null?"":JHDApp.getInstance().getUserInfo().getCurrentDomicile());
		
		String head = JHDApp.getInstance().getUserInfo().getHead()==null?"":JHDApp.getInstance().getUserInfo().getHead();
		
		imageLoader.displayImage(head, headImage, PictureUtil.buildDisplayOption120());
		
		/**
		 * 
		 * 初始化生日的日期选择
		 * */
		Calendar calendar = Calendar.getInstance() ;
		// Reads the year of the stored birthday, then reuses the same Calendar to read the current
		// year.
		calendar.setTimeInMillis(JHDApp.getInstance().getUserInfo().getBirthday()) ;
		int poorYear = calendar.get(Calendar.YEAR) ;
		calendar.setTimeInMillis(System.currentTimeMillis()) ;
		int currentYear = calendar.get(Calendar.YEAR) ;
		
		/**
		 * 初始化生日选择
		 * */
		agePopup = new BirthdayPickerPopup(this,JHDApp.getInstance().getUserInfo().getBirthday(),currentYear,currentYear-70,poorYear) ;
		// The picker was given the stored birthday, the current year, that year minus 70 and the
		// birthday's year.
		agePopup.setDateListener(this) ;
		agePopup.setOnDismissListener(new PopupDismissListener(this));
		
		/**
		 * 构造照片的拍摄路径
		 * */
		cameraPath = FileUtil.getUserIconFilePath() ;
		File camerFile = new File(cameraPath);
		// Makes sure the icon directory exists before the file name is appended below.
		if(!camerFile.exists()){
			camerFile.mkdirs() ;
		}else{
			camerFile.delete() ;
			camerFile.mkdirs() ;
		}
		// Up to here cameraPath named the directory; from now on it names the photo file inside
		// it.
		cameraPath = cameraPath + "/my_figure.jpg" ;
		selectedPath = cameraPath ;
		
		/**
		 * 设置对于昵称编辑的监听
		 * */
		MaxLengthWatcher watcher = new MaxLengthWatcher(18,nickEdit) ;
		// The watcher gets 18 as its limit, and this activity is its filter callback, answered by
		// filterNick.
		nickEdit.addTextChangedListener(watcher);
		watcher.setFilterCallback(this);
		
		/**
		 * 绑定昵称输入框
		 * */
		presenter = new NickPresenter(this,JHDApp.getInstance().getUserInfo()) ;
		presenter.bindEdit(nickEdit) ;
		
		loadingDialog = new LoadingDialog(this) ;
	}
	
	
	// ProfileEditListener also declares onStart(); Activity's is made public to serve as both.
	@Override
	public void onStart() {
		super.onStart();
	}

	@OnClick({R.id.self_age_edit})
	public void selectAge(View anchor){
		agePopup.showAtLocation((View) findViewById(anchor.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Utils.hideKeyboard(this) ;
	}
	

	@OnClick({R.id.self_sex_edit})
	public void selectSex(View anchor){
		sexPopup.showAtLocation((View) findViewById(R.id.self_sex_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Utils.hideKeyboard(this) ;
	}
	
	@OnClick({R.id.self_info_submition})
	public void submitBtnClick(View anchor){
		updateRequest = new ProfileUpdateRequest(this,LoginManager.getInstance().getAccessToken()) ;
		
		// Checks run in order and only the first failing one shows its toast: empty nickname,
		// Utils.checkTextLength(4, ...) returning false, Utils.isCheckText returning true, then
		// Utils.GetStringLenght below 4; only a nickname passing all four is saved.
		if(TextUtils.isEmpty(nickEdit.getText().toString())){
			ToastUtils.showToast(context, getString(R.string.nick_not_empty)+" ", false, ToastStatus.ERROR);
		}else if(!Utils.checkTextLength(4, nickEdit.getText().toString())){
			ToastUtils.showToast(context, getString(R.string.nick_cant_more_than_nine_chinese)+" ", false, ToastStatus.ERROR);
		}else if(Utils.isCheckText(nickEdit.getText().toString())){
			ToastUtils.showToast(context, getString(R.string.nick_connot_special_characters)+" ", false, ToastStatus.ERROR);
		}else if(Utils.GetStringLenght(nickEdit.getText().toString()) < 4){
			ToastUtils.showToast(context, getString(R.string.nick_cant_less_than_four)+" ", true, ToastStatus.ERROR);
		}else{
			new NickSaveTask(this).startTask() ;
			
			// Both update callbacks below dismiss this loading dialog.
			loadingDialog.showLoading() ;
			
		}
	}
	

	@OnClick({R.id.self_head})
	public void headImageClick(View anchor){
		photoPopup = PhotoPickerPopup.create(context, "拍照", new CameraClickListener(this), "从相册选取", new AlbumClickListener(this)) ;
		photoPopup.showAtLocation((View) findViewById(R.id.self_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Utils.hideKeyboard(this) ;
	}
	
	@OnClick({R.id.self_head_text})
	public void headImageTextClick(View anchor){
		// Same picker as headImageClick, but built with the Text listener variants for clicks on
		// the caption.
		photoPopup = PhotoPickerPopup.create(context, "拍照", new CameraTextClickListener(this), "从相册选取", new AlbumTextClickListener(this)) ;
		photoPopup.showAtLocation((View) findViewById(R.id.self_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Utils.hideKeyboard(this) ;
	}
	
	@OnClick({R.id.self_current_domicile_edit})
	public void currentPlaceClick(View anchor){
		domicilePopup.showAtLocation((View) findViewById(R.id.self_sex_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0) ;
		Utils.hideKeyboard(this) ;
	}
	
	@Override
	public void onSexSelected(int position) {
		
		// Positions 1 and 2 set the gender text and isMale, 3 only dismisses the popup; every
		// position, unknown ones included, still recomputes the change state.
		switch (position) {
		case 1:
			sexText.setText(getString(R.string.male));
			isMale = true ;
			break;
		case 2:
			sexText.setText(getString(R.string.female));
			isMale = false ;
			break ;
		case 3:
			sexPopup.dismiss();
			break;
		default:
			break;
		}
		
		notifyStateChanged() ;
	}

	
	@Override
	public void onClickLeft(View leftBtn) {
		// With unsaved edits a confirmation dialog decides whether to leave; otherwise the screen
		// closes at once.
		if(hasChanges()){
			ConfirmDialog.create(context, null, getString(R.string.self_error_back),
					getString(R.string.cancel), new PhotoCancelListener(this),
					getString(R.string.confirm), new PhotoAlbumListener(this)).show() ;
		}else{
			finish() ;
		}
	}

	@Override
	public void onEditCleared() {
		
	}

	@Override
	public void onNickChanged(Editable editable) {
		
		// The presenter receives the new text before checkNick runs on it.
		presenter.updateNick(nickEdit.getText().toString()) ;
		presenter.checkNick(nickEdit.getText().toString()) ;
	}

	@Override
	public void onUpdateSuccess(ResponseInfo<String> responseInfo) {

 		Gson gson = new Gson() ;
 		
 		Result_Http_Entity http_Entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class) ;
 		
 		// rcode 0 is the only outcome that saves locally, notifies and closes; any other code only
 		// drops the loading dialog and keeps the screen open.
 		if(http_Entity.rcode == 0){
 			new ProfileSaveTask(this).startTask() ; 
 			
 			EventDispatcher dispatcher = JHDApp.getInstance().getEventDispatcher() ;
 			
 			EventMessage message = dispatcher.createMessage() ;
 			
 			// Event type 3 is handed straight to the dispatcher's handleMessage, wrapped as the
 			// obj of a Message.
 			message.type = 3 ;
 			
 			Message msg = new Message() ;
 			msg.obj = message ;
 			
 			dispatcher.handleMessage(msg) ;

 			ToastUtils.showToast(JHDApp.getAppContext(), getString(R.string.self_info_update_completed)+" ", false, ToastStatus.OK) ;
 			finish() ;
 		}
 		
 		// Runs on success and on any non-zero rcode alike.
 		loadingDialog.dismiss() ;
	}

	@Override
	public void onUpdateFailed(HttpException e, String s) {
		// The failure text reaches the static handler as a what 1 message under the key "text".
		Message message = new Message() ;
		Bundle data = new Bundle() ;
		
		data.putString("text", s) ;
		
		message.setData(data) ;
		message.what = 1 ;
		
		handler.sendMessage(message) ;
		
		loadingDialog.dismiss() ;
	}

	@Override
	public void onDomicileSelected(String province, String city) {
		domicileText.setText(province+" "+city);
		
		notifyStateChanged() ;
	}	
	
	@Override
	public void onSelectCancelled() {
		
	}

	@Override
	public void filterNick(int selection) {
		String text = nickEdit.getText().toString() ;
		
		String filterText = Utils.expressionFilter(text) ;
		
		// Every plain space left after expressionFilter is removed too, so "a b" would become
		// "ab".
		Pattern p = Pattern.compile("[ ]") ;
		
		Matcher m = p.matcher(filterText) ;
		
		filterText = m.replaceAll("") ;
		
		// Writing back only when something was removed leaves normal typing untouched; setText
		// resets the caret, so the given selection is restored.
		if(!text.equals(filterText)){
			nickEdit.setText(filterText);
			nickEdit.setSelection(selection);
		}
	}

	private boolean hasChanges(){
		// Each field is compared with the stored user info; the birthday counts only once picked,
		// the domicile only when non-empty, and the head only when selectedPath no longer equals
		// cameraPath.
		return !nickEdit.getText().toString().equals(JHDApp.getInstance().getUserInfo().getNick())
				|| !sexText.getText().toString().equals(JHDApp.getInstance().getUserInfo().getGender(this))
				|| !ageText.getText().toString().equals(JHDApp.getInstance().getUserInfo().getAge()+"")
				|| ((birthday != 0 && birthday !=  JHDApp.getInstance().getUserInfo().getBirthday()))
				|| (!domicileText.getText().toString().equals(JHDApp.getInstance().getUserInfo().getCurrentDomicile())
						&& !domicileText.getText().toString().equals(""))
				|| (selectedPath != null && !selectedPath.equals(cameraPath)) ;
	}
	
	@Override
	public void onDataChanged() {
		
		notifyStateChanged() ;
	}
	
	private void notifyStateChanged(){
		Message message = new Message() ;
		Bundle bundle = new Bundle() ;
		// hasChanges is evaluated now, and only its boolean travels with the what 0 message.
		bundle.putBoolean("state", hasChanges()) ;
		
		message.setData(bundle) ;
		message.what = 0 ;
		
		handler.sendMessage(message) ;
	}
	
	public void takePhoto(){
		if(photoPopup != null){
			photoPopup.dismiss() ;
		}
		// The returned path replaces cameraPath, so the later camera result crops that file.
		cameraPath = PhotoUtils.takePicture(this); 
	}
	
	public void selectPhotoFromAlbum(){
		if(photoPopup != null){
			photoPopup.dismiss() ;
		}
		PhotoUtils.selectPhoto(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<String> selectList ;
		switch (requestCode) {
		case 7000:
			// -1 is Activity.RESULT_OK; cancelled results leave everything unchanged.
			if(resultCode == -1){
				selectList = data.getStringArrayListExtra("select_result") ;
				
				if(selectList != null){
					// Only the first selected path is used; a large image goes to cropping and
					// returns through a crop result, while a small one is shown and recorded at
					// once.
					if(PhotoUtils.bitmapIsLarge(selectList.get(0))){
						PhotoUtils.cropPhoto(this, this, selectList.get(0));
					}else{
						if(selectList != null){
							headBitmap = BitmapFactory.decodeFile(selectList.get(0)) ;
							headImage.setImageBitmap(headBitmap);
							
							selectedPath = selectList.get(0) ;
							
							notifyStateChanged() ;
						}
					}
				}
			}
			break;
		case 7001:
			if(resultCode == -1){
				// Crops the file at cameraPath as set by takePhoto; the head is not shown until
				// the crop comes back.
				if(cameraPath != null){
					PhotoUtils.cropPhoto(this, this, cameraPath);
				}
			}
			break ;
		// This crop result records selectedPath, so it marks the head as changed.
		case 7002:
			if(resultCode == -1 && data != null){
				String path = data.getStringExtra("path") ;
				if(path != null){
					headBitmap = BitmapFactory.decodeFile(path) ;
					headImage.setImageBitmap(headBitmap);
					
					selectedPath = path ;
					
					notifyStateChanged() ;
				}
			}
			break ;
		case 7003:
			// This crop result shows the image but leaves selectedPath and the change state as
			// they were.
			if(resultCode == -1){
				String path = data.getStringExtra("path") ;
				if(path != null){
					headBitmap = BitmapFactory.decodeFile(path) ;
					headImage.setImageBitmap(headBitmap);
				}
			}
			break ;
		}
	}

	@Override
	public void onClick(View v) {
		// txt_left opens the album and txt_right the camera.
		switch (v.getId()) {
		case R.id.txt_left:
			selectPhotoFromAlbum() ;
			break;
		case R.id.txt_right:
			takePhoto() ;
			break ;
		default:
			break;
		}
	}

	@Override
	public void onSetAstro(String astroText) {
		
	}

	@Override
	public void onSetDate(String birthday) {
		// Parsed with Utils.DATE_FORMAT; a future date is clamped to now and shown as age 0, and
		// any other date gets its age from Utils.calculateDatePoor on the same text.
		this.birthday = Utils.convert2long(birthday, Utils.DATE_FORMAT) ;
		long current = System.currentTimeMillis() ;
		
		if(current < this.birthday){
			this.birthday = current ;
			ageText.setText("0");
		}else{
			ageText.setText(""+Utils.calculateDatePoor(birthday));
		}	
		
		notifyStateChanged() ;
	}
}
