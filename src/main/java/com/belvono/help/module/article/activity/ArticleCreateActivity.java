/*
 * Lets the user compose an article: a title field that drops emoji and whitespace input and is
 * capped at 100 weighted characters, and a RichEditView body that takes gallery or camera images
 * and can be reordered in ArticleTypesettingActivity. Publishing runs validateInput, then
 * showPublishDialog opens the TagSelectDialog, whose onTagsSelected callback calls submitArticle.
 * submitArticle fills articleInfo, saves it locally under articleKey, hands it to CommonService
 * and returns it as the result. onCreate's order matters: discoverType must be read before
 * onStart3 builds the dialog, and the dialog must exist before showUpdateDialog registers the
 * listener.
 */
package com.belvono.help.module.article.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.dialog.TagSelectDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.view.richeditview.RichEditView;
import com.belvono.help.module.article.view.richeditview.model.RichEditData;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.ArticleManager;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * 发表文章
 */
public class ArticleCreateActivity extends BaseActivity implements
		View.OnTouchListener, TextView.OnEditorActionListener,
		TagSelectDialog.OnTagsSelectedListener {

	/**
	 * Read from the "type" extra; when null, loadTags takes the top-level "tags" list, otherwise
	 * it takes the tags of the matching category under "children".
	 */
	private DiscoverType discoverType;
	/**
	 * Built in onStart3 and given this activity as listener in showUpdateDialog; the listener is
	 * cleared again in onDestroy.
	 */
	private TagSelectDialog categoryDialog;

	/**
	 * 选中的标签id
	 */
	private List<String> tagIds;

	/**
	 * 布局根视图
	 */
	protected RelativeLayout rootLayout;

	/**
	 * 问题加载的滚动视图
	 */
	private ScrollView scrollView;

	/**
	 * 标题编辑输入框
	 */
	private EditText titleEdit;

	/**
	 * The body editor; both validateInput and fillArticleInfo read its items through getData.
	 */
	private RichEditView richEditView;

	/**
	 * Gets the path of each image copy made for a gallery or camera result; entries are only
	 * added, never removed here.
	 */
	private ArrayList<String> pickedImagePaths = new ArrayList<String>();

	/**
	 * 临时拍照路径（拍照后返回时使用）
	 */
	private String tempImagePath = null;

	/**
	 * 标题
	 */
	private String title = null;

	private CommonDialog loadingDialog2 = null;

	/**
	 * 记录这个文章的id
	 */
	private String articleKey = System.currentTimeMillis() + "";

	/**
	 * 标志文章正在上传
	 */
	protected boolean uploading = false;

	/**
	 * 这次文章是否来自草稿箱
	 */
	private boolean fromDrafts;

	/**
	 * 草稿的id
	 */
	private String draftId;

	/**
	 * 软键盘是否打开
	 */
	private boolean keyboardShown = false;

	/**
	 * Replaced by loadTags only when a non-empty list arrives, so an empty or failed response
	 * keeps the previous contents.
	 */
	private List<LabelTag> labelTags = new ArrayList<LabelTag>();

	/**
	 * 待发布的文章信息
	 */
	private ArticleInfo articleInfo = new ArticleInfo();

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,
				R.anim.activity_no_anim);
		setContentView(R.layout.activity_help_create_new);
		ImageLoader.getInstance().clearMemoryCache();
		// Must run before onStart3, which passes discoverType into the TagSelectDialog
		// constructor.
		readTypeFromIntent();
		onStart3();
		// Depends on categoryDialog, which onStart3 creates.
		showUpdateDialog();
		// Loads tags, reads the draft flags and fills the title and body if the intent carries an
		// ArticleInfo.
		initHandler();
		setHeaderRightText("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A failed check shows its own toast; on success the tag dialog opens, and picking
				// tags is what actually submits.
				if (validateInput()) {
					showPublishDialog();
				}
			}
		});
		setHeaderTitle("发表文章");
		setHeaderLeftText("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLeft(v);
			};
		});
		hideHeaderLeftImage();
	}

	@Override
	public void onClickLeft(View view) {
		// Confirming finishes without saving anything; cancelling only closes the dialog.
		showTwoButtonDialog("确定退出吗", "退出后内容将不会被保存", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 按下返回键重写
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed and routed to the exit confirmation; other keys return
		// false without calling the superclass.
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickLeft(null);
			consume = true;
		}
		return consume;
	}

	private void readTypeFromIntent() {
		discoverType = (DiscoverType) getIntent().getSerializableExtra("type");
		LogUtils.logDebug("jsy type=" + discoverType);
	}

	/**
	 * 启动发表文章页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void launch(Activity context, DiscoverType type) {
		Intent intent = new Intent(context, ArticleCreateActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_right_left,
				R.anim.out_right_left);
	}

	/**
	 * 填充文章信息
	 */
	private void fillArticleInfo() {
		// Runs only from submitArticle; it removes the source draft first, then stamps the article
		// with articleKey and the current time.
		if (articleInfo != null) {
			deleteDraft();
			// A null or empty selection leaves any earlier tag ids on articleInfo untouched.
			if (tagIds != null && tagIds.size() > 0) {
				articleInfo.setTagIds(tagIds);
			}
			ArrayList<RichEditItemData> resultData = null;
			this.title = titleEdit.getText().toString();
			resultData = (ArrayList<RichEditItemData>) richEditView.getData();
			articleInfo.setTitle(title);
			articleInfo.setArticleId(articleKey);
			articleInfo.setContentList(resultData);
			articleInfo.setCreate_time(System.currentTimeMillis());
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_no_anim,
				R.anim.umeng_socialize_slide_out_from_bottom);
	}

	/**
	 * 删除草稿箱文章
	 */
	private void deleteDraft() {
		// Only an article opened from drafts with an id has a draft to remove; the deletion runs
		// on a BackgroundTask.
		if (fromDrafts && draftId != null) {
			BackgroundTask task = new BackgroundTask() {

				@Override
				public void runResult() {
					ArticleManager.getInstance().deleteArticle(draftId);
				}
			};
			task.startTask();
		}
	}

	/**
	 * On success it also stores the title and body on articleInfo as a side effect.
	 */
	private boolean validateInput() {
		boolean pass = false;
		this.title = titleEdit.getText().toString();
		if (title == null || title.equals("")) {
			showStatusToast("请输入标题", ToastUtils.ToastStatus.ERROR);
			pass = false;
		} else if (CommonUtils.getDisplayWidth(title) < 12) {
			showStatusToast("标题不少于6个字", ToastUtils.ToastStatus.ERROR);
			pass = false;
		} else {
			ArrayList<RichEditItemData> resultData = null;
			resultData = (ArrayList<RichEditItemData>) richEditView.getData();
			if (resultData != null && resultData.size() > 0) {
				articleInfo.setTitle(title);
				articleInfo.setContentList(resultData);
				pass = true;
			} else {
				showStatusToast("内容不能为空", ToastUtils.ToastStatus.ERROR);
				pass = false;
			}
		}
		return pass;
	}

	private void showPublishDialog() {
		// Does nothing while the loading dialog is up; otherwise it hides the system keyboard,
		// resets the icon state and shows the tag dialog unless it is already showing.
		if (!loadingDialog.isShowing()) {
			CommonUtils.hideKeyboard(this);
			hideKeyboard();
			if (categoryDialog != null && !categoryDialog.isShowing()) {
				categoryDialog.show();
			}
		}
	}

	protected void onStart3() {
		rootLayout = (RelativeLayout) findViewById(R.id.id_help_create_root);
		scrollView = (ScrollView) findViewById(R.id.id_sv_layout);
		scrollView.setOnTouchListener(this);
		titleEdit = (EditText) findViewById(R.id.id_et_help_title);
		// Every title insertion passes through emojiFilter before reaching the text.
		titleEdit.setFilters(new InputFilter[] { emojiFilter });
		titleEdit.setOnEditorActionListener(this);
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Chinese characters count 2 and others 1. With 51 Chinese characters the count
				// reaches 102 at index 50, so the text is cut to substring(0, 50), which weighs
				// 100. The setText re-enters this watcher, but the shorter text stays within 100
				// and nothing more is cut.
				int index;
				int totalCount = 0;
				Editable editable = titleEdit.getText();
				int len = editable.length();
				if (len == 0) {
					// remove any styling we might have done
					titleEdit.setTypeface(Typeface.DEFAULT);
				}
				// 中文字符计2，其他计1，超过100即截断
				for (index = 0; index < len; index++) {
					char c = s.charAt(index);
					boolean isChinese = CommonUtils.isChineseChar(c);
					if (isChinese) {
						totalCount = totalCount + 2;
					} else {
						totalCount++;
					}

					if (totalCount <= 100) {
						continue;
					}
					int selStartIndex = Selection.getSelectionEnd(editable);
					String longString = editable.toString();
					String modified = longString.substring(0, index);
					titleEdit.setText(modified);
					editable = titleEdit.getText();
					int newLen = editable.length();
					// 恢复光标位置，不超过新文本长度
					Selection.setSelection(editable, selStartIndex > newLen ? newLen : selStartIndex);
					break;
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
		// Only sets the icon state; returning false lets the EditText still handle the touch and
		// open its keyboard.
		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showKeyboard();
				return false;
			}
		});
		richEditView = (RichEditView) findViewById(R.id.id_help_content);
		// Any touch on the body toggles the keyboard state through onKeyBoard.
		richEditView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onKeyBoard(null);
				return false;
			}
		});
		categoryDialog = new TagSelectDialog(this, discoverType);
	}

	protected void showUpdateDialog() {
		categoryDialog.setOnTagsSelectedListener(this);
	}

	protected void initHandler() {
		tempImagePath = StorageUtils.getCameraImageDir(LoginManager.getInstance().getCurrentUser().getNick());
		loadTags();
		Intent intent = getIntent();
		if (intent != null) {
			fromDrafts = intent.getBooleanExtra("drafts", false);
			draftId = intent.getStringExtra("articleId");
		}
		// The same extra key carries content for the typesetting round trip, the service call and
		// the returned result.
		ArticleInfo info = (ArticleInfo) getIntent().getSerializableExtra(
				"com.way.jihuiduo.EXTRA_INFO1");
		if (info != null) {
			richEditView.populate(info.getContentList());
			titleEdit.setText(info.getTitle());
		}
	}

	protected void loadTags() {
		// Fetches the tag list in the background. onPostExecute parses the string both as a
		// JSONObject and with Gson; a null result or a parse failure lands in the catch block. The
		// loading dialog is cancelled either way.
		AsyncTask<Void, Void, Object> exceptionTask = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object resultData = null;
				ArticleApi service = ArticleApi.getInstance(context);
				if (service != null) {
					resultData = service.queryArticleTags();
				}
				return resultData;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					String rs = (String) result;
					JSONObject obj = new JSONObject(rs);
					
					Gson gson = new Gson();
					Result_Http_Entity entity = gson.fromJson(rs, Result_Http_Entity.class);
					// Tags are read only when the entity reports success and "data" is present and
					// not null.
					if (entity.isSuccess() && !obj.isNull("data")) {
						JSONObject data = obj.getJSONObject("data");
						if (discoverType == null) {
							if (data != null && !data.isNull("tags")) {
								List<LabelTag> labelTags2 = gson.fromJson(data.optString("tags"), new TypeToken<List<LabelTag>>() {
								}.getType());
								LogUtils.logDebug("jsy LabelTag =" + labelTags2);
								if (labelTags2 != null && labelTags2.size() > 0) {
									labelTags.clear();
									labelTags.addAll(labelTags2);
								}
							}
						} else {
							if (data != null && !data.isNull("children")) {
								List<DiscoverType> types = gson.fromJson(data.optString("children"), new TypeToken<List<DiscoverType>>() {
								}.getType());
								// Stops at the first child whose category id equals
								// discoverType's; a match with no tags leaves labelTags unchanged.
								for (DiscoverType type : types) {
									// 找到我们需要的
									if (type.getCategoryId().equals(discoverType.getCategoryId())) {
										List<LabelTag> labelTags2 = type.getTags();
										if (labelTags2 != null && labelTags2.size() > 0) {
											labelTags.clear();
											labelTags.addAll(labelTags2);
										}
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		};
		executeTask(exceptionTask);
	}

	/**
	 * Only records the flag and swaps the icon; the system keyboard itself is not opened here.
	 */
	public void showKeyboard() {
		keyboardShown = true;
		View imageView = findViewById(R.id.id_help_create_keyboard_icon);
		imageView.setBackgroundResource(R.drawable.ic_input_keyboraddown);
	}

	public void hideKeyboard() {
		keyboardShown = false;
		View imageView = findViewById(R.id.id_help_create_keyboard_icon);
		imageView.setBackgroundResource(R.drawable.ic_input_keyboradup);
	}

	/**
	 * When the flag says the keyboard is shown, it hides the system keyboard; otherwise it gives
	 * the editor focus and marks it shown.
	 */
	public void onKeyBoard(View view) {
		if (keyboardShown) {
			CommonUtils.hideKeyboard(this);
			hideKeyboard();
		} else {
			richEditView.requestEditFocus();
			showKeyboard();
		}
	}

	/**
	 * 编辑排版
	 * 
	 * @param view
	 */
	public void onTypesetting(View view) {
		// A null result from getDataForTypesetting means nothing is launched; otherwise the items
		// go out wrapped in RichEditData under request code 4000.
		List<RichEditItemData> resultData = null;
		resultData = richEditView.getDataForTypesetting();
		if (resultData != null) {
			RichEditData data = new RichEditData();
			data.mData = (ArrayList<RichEditItemData>) resultData;
			Intent intent = new Intent();
			intent.setClass(this, ArticleTypesettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.way.jihuiduo.EXTRA_INFO1", data);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 用相机拍摄图片
	 */
	public void onSelectPicFromCamera(View view) {
		// When CommonUtils.isEnabled is false, only a toast is shown and the camera is not
		// started.
		if (!CommonUtils.isEnabled(context)) {
			showOkToast("不支持的操作");
			return;
		}
		// The result handler for 7001 reads the path from the "CameraImagePath" preference, not
		// from this field.
		tempImagePath = ImageUtils2.startCameraCapture(this);
	}

	/**
	 * 选择本地图片
	 * 
	 * @param view
	 */
	public void onSelectPicFromLocal(View view) {
		// Opens the multi-image picker with a camera tile, a limit of 6 and select mode 1, under
		// request code 3.
		Intent i = new Intent(context,
				MultiImageSelectorActivity.class);
		i.putExtra("show_camera", true);
		if (pickedImagePaths != null && pickedImagePaths.size() == 0) {
		}
		i.putExtra("max_select_count", 6);
		i.putExtra("select_count_mode", 1);
		startActivityForResult(i, 3);
	}

	/**
	 * 接受图片地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			List<String> files = null;
			switch (requestCode) {
			case 3:
				files = data
						.getStringArrayListExtra("select_result");
				if (files != null) {
					if (pickedImagePaths == null) {
						pickedImagePaths = new ArrayList<String>();
					}
					ArrayList<String> imagesCopy = new ArrayList<String>();
					for (int i = 0; i < files.size(); i++) {
						String file = files.get(i);
						// Each pick is copied under articleKey; a null copy is skipped, so only
						// copies that succeeded are inserted.
						String path = ImageUtils2.copyImage(file, articleKey);
						if (path != null) {
							pickedImagePaths.add(path);
							imagesCopy.add(path);
						}
					}
					if (imagesCopy != null && imagesCopy.size() > 0) {
						richEditView.insertImages(imagesCopy);
					}
				}
				break;
			// 相机拍照成功
			case 7001:
				LogUtils.logDebug("11111111111111");
				// Overwrites tempImagePath with the stored capture path; a missing value skips the
				// insert.
				tempImagePath = (String) PreferenceHelper.getValue(this, "CameraImagePath", null);
				if (tempImagePath != null) {
					LogUtils.logDebug("2222222222");
					if (pickedImagePaths == null) {
						pickedImagePaths = new ArrayList<String>();
					}
					String path = ImageUtils2.copyImage(tempImagePath, articleKey);
					LogUtils.logDebug("333333333333");
					ArrayList<String> imagesCopy = new ArrayList<String>();
					if (path != null) {
						pickedImagePaths.add(path);
						imagesCopy.add(path);
					}
					if (imagesCopy != null && imagesCopy.size() > 0) {
						richEditView.insertImages(imagesCopy);
					}
				}
				break;
			// 排版结束
			case 4000:
				// The reordered list from ArticleTypesettingActivity replaces the editor's
				// contents.
				RichEditData radata = (RichEditData) data
						.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1");
				if (radata != null) {
					richEditView.populate(radata.mData);
				}
				break;
			// 裁剪结束
			case 4002:
				richEditView.applyCutResult();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves the article locally, records it as the article being released and starts CommonService
	 * with code 8. It then returns the article, with the current user set as creator, as RESULT_OK
	 * and finishes.
	 */
	private void submitArticle() {
		if (articleInfo != null) {
			fillArticleInfo();
			ArticleManager.getInstance().saveArticle(articleKey, articleInfo);
			// 设置当前发布文章的id
			AppSettings.setReleaseArticleId(articleKey);
			Intent intent = new Intent(this, CommonService.class);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 8);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", articleInfo);
			startService(intent);
			uploading = false;
			Intent intent3 = new Intent();
			articleInfo.setCreate_user(LoginManager.getInstance().getCurrentUser());
			intent3.putExtra("com.way.jihuiduo.EXTRA_INFO1", articleInfo);
			setResult(RESULT_OK, intent3);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this activity as the dialog's listener, so the dialog stops referring to it once
		// the activity is destroyed.
		if (categoryDialog != null) {
			categoryDialog.clearListener();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done hides the soft keyboard; every action is reported as handled.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			InputMethodManager mInputMethodManager = (InputMethodManager) v
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Returning "" drops the inserted chunk and null keeps it. A chunk is dropped when it contains
	 * a match for the pattern, or when it is exactly a space, newline, carriage return or tab.
	 * Typing "a b" loses the space, while pasting "a b" keeps it, because the whitespace checks
	 * compare the whole chunk.
	 */
	private InputFilter emojiFilter = new InputFilter() {
		Pattern pattern = Pattern
				.compile(
						"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher m = pattern.matcher(source);
			if (source.equals(" ") || m.find() || source.equals("\n")
					|| source.equals("\r") || source.equals("\t"))
				return "";
			return null;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the ScrollView still scrolls.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
		}
		return false;
	}

	/**
	 * 提交回调
	 */
	@Override
	public void onTagsSelected(List<String> mytagIds) {
		// The tags are kept and the dialog closed before the network check; with no network only a
		// toast is shown, and publishing must be pressed again.
		tagIds = mytagIds;
		if (categoryDialog != null && categoryDialog.isShowing()) {
			categoryDialog.dismiss();
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			showToastRes(R.string.net_error);
		} else {
			submitArticle();
		}
	}
	
}
