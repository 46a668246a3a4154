/*
 * Runs as a started Android service that takes numbered commands from intent extras and does
 * background work: uploading picture files and submitting them, re-uploading cached picture
 * directories, publishing an article after uploading its images, and downloading and checking an
 * update package. Workers run on the TaskExecutor or on plain threads and report back by posting
 * numbered messages to a handler on the main looper. That handler shows result alerts, moves the
 * download progress bar and starts installation. The fields publishingArticle and
 * republishingArticle each hold one article at a time; they are shared by onStart, the workers and
 * publishArticle, which empties the slot it is told to. Notices to the UI go out as typed Msg
 * objects through the app's MessageCenter, and a Msg of type 1 received as a listener shuts the
 * service down.
 */
package com.belvono.help.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.User;
import com.belvono.help.beans.VersionUpdate;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageListener;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.ArticleManager;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.TaskExecutor;
import com.belvono.help.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommonService
 * @Description:通用后台服务,负责检查更新, 多媒体文件上传等
 */
public class CommonService extends Service implements MessageListener {

	/**
	 * Filled lazily by getInstance and stays null until that method is first called.
	 */
	private static CommonService instance;

	/**
	 * Shared state: downloadUpdate creates and shows it, the download thread reads its progress,
	 * handler branch 10003 advances it, and dismissProgress and installUpdate dismiss it and set
	 * it back to null.
	 */
	private ProgressDialog progressDialog = null;
	private CommonDialog pendingDialog;
	private CommonDialog updateDialog;
	private CommonDialog alertDialog;
	/**
	 * Set in onCreate; every upload, publish and submit goes through it, so the workers depend on
	 * onCreate having run first.
	 */
	private ServerApi postUploader;
	private TaskExecutor taskExecutor;
	private Handler handler;
	private VersionUpdate versionUpdate;
	private BangInfo bangInfo;
	private User user;
	/**
	 * Set by command 1. The upload worker overwrites each uploaded entry in place with its
	 * returned URL and removes entries whose file is missing, and the same list object is then
	 * handed to submitPictures.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Non-null while the article from command 8 is being uploaded or published. Command 8 refuses
	 * a second article until publishArticle (with cleanPublishQueue true) or showPublishResult
	 * clears it.
	 */
	private ArticleInfo publishingArticle;
	/**
	 * Set by command 9 and published by the cache-upload worker once all cached directories have
	 * been processed.
	 */
	private ArticleInfo republishingArticle;

	private Runnable checkUpdateTask = new Runnable() {
		public void run() {
			PackageInfo localpkg = null;
			try {
				localpkg = getPackageManager().getPackageInfo(getPackageName(),
						0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Continues only when onCreate has set postUploader and this package's own PackageInfo
			// could be read.
			if (postUploader != null && localpkg != null) {
				versionUpdate = null;
				if (versionUpdate != null) {
					if (versionUpdate.getIs_update() == 1) {
						if (progressDialog == null || !progressDialog.isShowing())
							JHDApp.getInstance().getHandler()
									.postDelayed(new Runnable() {
										@Override
										public void run() {
											// 界面显示消息
											MessageCenter messgeCenter = JHDApp
													.getInstance().getMessageManager();
											Msg msg = messgeCenter.obtainMsg();
											msg.type = 19;
											msg.obj1 = versionUpdate;
											Message message = new Message();
											message.obj = msg;
											messgeCenter.handleMessage(message);
										}
									}, 100);
					}
				}
			}
		}
	};

	private Runnable noopTask1 = new Runnable() {
		@Override
		public void run() {
		}
	};

	private Runnable noopTask2 = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Walks the cached upload directory, uploads the pictures found in each numbered subdirectory,
	 * submits them, and then publishes any article waiting for republish.
	 */
	private Thread uploadCacheThread = new Thread() {
		public void run() {
			// With no mounted external storage there is no cache to read, so the pending republish
			// is dropped as well, which frees command 9 for a new article.
			if (!StorageUtils.isSdCardMounted()) {
				republishingArticle = null;
				return;
			}
			File publishedFile = new File(ImageUtils2.uploadDir);
			if (publishedFile.exists()) {
				File[] publishedArthic = publishedFile.listFiles();
				for (File file : publishedArthic) {
					if (file.isAbsolute()) {
						String tid = ImageUtils2.getFileName(file
								.getAbsolutePath());
						// Only subdirectories whose name is all digits count as cached
						// submissions. The name is later passed as tid so that the directory can
						// be deleted after a successful submit.
						if (CommonUtils.isDigitsOnly(tid)) {
							// Counted per directory and never reset. The first failed upload
							// retries the same index; a second failure anywhere in that directory
							// ends the whole run. Example with pictures A, B, C: A fails (count
							// 1), the retry of A succeeds, then B fails, so 10001 is posted, the
							// republish slot is cleared and the thread returns.
							int failedCount = 0;
							ArrayList<String> picList = new ArrayList<String>();
							File[] pics = new File(file.getAbsolutePath())
									.listFiles();
							for (File picpath : pics) {
								if (picpath.exists() && picpath.isFile()) {
									picList.add(picpath.getAbsolutePath());
								}
							}
							if (pics.length > 0) {// 如果发现图片文件，则提交图片
								if (tid == null) {
									StorageUtils.deleteDir(ImageUtils2.uploadDir
											+ tid);
									continue;
								}
								// A successful upload replaces the path with its URL and advances
								// index. A missing file is removed instead, so the same index then
								// holds the next path. The loop stops at the end of the list or
								// once six entries have been replaced.
								int index = 0;
								do {
									File picFile = new File(picList.get(index));
									if (picFile != null && picFile.exists()) {
										String url = postUploader.uploadPic(
												picFile, 12001);
										if (!TextUtils.isEmpty(url)) {
											picList.set(index, url);
											index++;
										} else {
											if (failedCount != 0) {
												Message message = handler
														.obtainMessage(10001);
												handler.sendMessageDelayed(message,
														100);
												republishingArticle = null;
												return;
											}
											failedCount++;
										}
									} else {
										picList.remove(index);
									}
								} while (index < picList.size()
										&& index < 6);

								// While a republish is pending, a directory's pictures are
								// uploaded but not submitted, so the directory stays on disk for a
								// later run.
								if (picList != null && picList.size() > 0) {
									if (republishingArticle != null)
										continue;
									else
										submitPictures(picList, tid, true);
								}
							} else {
								StorageUtils
										.deleteDir(ImageUtils2.uploadDir + tid);
							}
						}
					}
				}
			}
			// Runs after every directory has been handled; passing cleanPublishQueue false makes
			// publishArticle clear the republish slot rather than the publish slot.
			if (republishingArticle != null) {
				publishArticle(republishingArticle, true, false);
			}
		}
	};

	/**
	 * Uploads each picture item of publishingArticle, swaps its local path for the returned URL,
	 * and then publishes the article.
	 */
	private Thread publishArticleThread = new Thread() {
		public void run() {
			boolean isNetFailed = false;
			boolean isContentComplete = true;
			// 如果文章中含有图片，则提交图片
			boolean posted = false;
			try {
				for (RichEditItemData itemData : publishingArticle
						.getContentList()) {
					if (itemData.type == 1) {
						// Held true only around uploadPic, so if that call throws, the finally
						// block sees true and posts the failure message before the exception
						// leaves the thread.
						isNetFailed = true;
						File picFile = new File(itemData.content);
						String façoureUrl = postUploader
								.uploadPic(picFile, 12001);
						isNetFailed = false;
						if (!TextUtils.isEmpty(façoureUrl)) {
							itemData.content = façoureUrl;
						} else {
							// A second empty URL marks the content incomplete and posts 10001,
							// which clears publishingArticle through showPublishResult, so the
							// article is not published.
							if (posted) {
								isContentComplete = false;
								Message message = handler
										.obtainMessage(10001);
								handler.sendMessageDelayed(message, 100);
								break;
							} else
								posted = true;
						}
					}
				}

			} finally {
				// The article is published only if no upload threw and no second failure happened.
				if (isNetFailed) {
					Message message = handler
							.obtainMessage(10001);
					handler.sendMessageDelayed(message, 100);
				} else if (!isNetFailed && isContentComplete) {
					publishArticle(publishingArticle, true, true);
				}
			}
		}
	};

	/**
	 * Uploads the paths from command 1 and then submits them against bangInfo.
	 */
	private Thread uploadImagesThread = new Thread() {
		public void run() {
			if (imagePaths != null && imagePaths.size() > 0) {
				int index = 0;
				// Uses the same scheme as the cache upload: the first failure retries the same
				// index, and the second failure posts 10001 and returns without submitting
				// anything.
				int failedCount = 0;
				do {
					File file = new File(imagePaths.get(index));
					if (file != null && file.exists()) {// 如果发现图片文件，则提交图片
						String url = postUploader.uploadPic(file, 12001);
						if (!TextUtils.isEmpty(url)) {
							imagePaths.set(index, url);
							index++;
						} else {
							if (failedCount != 0) {
								Message message = handler
										.obtainMessage(10001);
								handler.sendMessageDelayed(message, 100);
								return;
							}
							failedCount++;
						}
					} else {
						imagePaths.remove(index);
					}
				} while (index < imagePaths.size()
						&& index < 6);
			}
			// Also reached when imagePaths is null or empty. The bang id serves as the tid, which
			// names the subdirectory of ImageUtils2.uploadDir that is deleted on success.
			submitPictures(imagePaths, bangInfo.getBang_id(),
					true);
		}
	};

	private Runnable checkTopicTask = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Creates the instance lazily while holding a lock on SocketManager's class object, and
	 * returns that same object on every later call.
	 */
	public static CommonService getInstance() {
		synchronized (SocketManager.class) {
			if (instance == null)
				instance = new CommonService();
		}
		return instance;
	}

	/**
	 * Returning null means no client can bind; the service is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The system calls onCreate before onStart, so the handler and uploader exist before any
	 * command posts to them. The MessageCenter registration made here is undone in onDestroy.
	 */
	@Override
	public void onCreate() {
		LogUtils.logVerbose("Common service oncreate----------");
		postUploader = ServerApi.getInstance(getApplicationContext());
		taskExecutor = TaskExecutor.getInstance();// 任务序列线程池管理
		user = LoginManager.getInstance().getCurrentUser();
		MessageCenter.getInstance().register(this);
		initHandler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing extra yields -1, which falls through to the default branch and does
				// nothing.
				int id = bundle.getInt("com.way.jihuiduo.EXTRA_INFO1", -1);
				LogUtils.logVerbose("Common service id -> " + id);
				switch (id) {
				case 1:
					// The workers read their inputs from fields, so both fields are stored before
					// the upload worker is scheduled.
					bangInfo = (BangInfo) bundle
							.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
					imagePaths = (ArrayList<String>) bundle
							.getSerializable("com.way.jihuiduo.EXTRA_INFO3");
					taskExecutor.runOnThreadPool(uploadImagesThread);
					break;
				case 2:
					handleCommand(intent);
					break;
				case 3:
				case 4:
					LogUtils.logVerbose("启动后台任务----------");
					break;

				case 5:
					// Shows the kick alert on the main thread after 100 ms.
					Message message = handler
							.obtainMessage(10006);
					handler.sendMessageDelayed(message, 100);
					break;
				case 6:// 检查权限
					// A missing or negative code is ignored. A valid one reaches scheduleTask
					// through message 10007 after ten seconds (10 * 1000 ms).
					int error_code = bundle.getInt("com.way.jihuiduo.EXTRA_INFO2", -1);
					if (error_code >= 0) {
						message = handler
								.obtainMessage(10007);
						message.arg1 = error_code;
						handler.sendMessageDelayed(message, 10 * 1000);
					}
					break;
				case 7:
					downloadUpdate();
					break;
				case 8:
					// Only one command-8 article is handled at a time; a second request gets a
					// notice and is dropped.
					if (publishingArticle != null) {
						showMessage("已经有一篇文章正在发布了，请稍后重试!");
						break;
					}
					publishingArticle = (ArticleInfo) bundle
							.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
					taskExecutor.runOnThreadPool(publishArticleThread);
					break;
				case 9:
					// The republish slot is separate from the publish slot and is cleared by
					// publishArticle with cleanPublishQueue false, or when the cache upload stops early.
					if (republishingArticle != null)
						showMessage("已经有一篇文章正在重新发布了，请稍后重试!");
					else {
						republishingArticle = (ArticleInfo) bundle
								.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
						taskExecutor.enqueue(uploadCacheThread);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Built on the main looper, so background workers post here and all dialog and progress work
	 * runs on the main thread.
	 */
	public void initHandler() {
		/** 初始化界面设置 */
		handler = new Handler(getApplicationContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10001:
					showPublishResult(msg.obj);
					break;
				case 10002:
					showUpdateDialog();
					break;
				case 10003:
					// A progress value of 0 is skipped, so it never changes the dialog.
					if (progressDialog != null && msg.arg1 != 0)
						progressDialog.setProgress(msg.arg1);
					break;
				case 10005:
					installUpdate();
					break;
				case 10006:
					KickAlertDialog.startWithType(JHDApp.getInstance(), 1);
					break;
				case 10007:
					scheduleTask(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}

	private void scheduleTask(int errorCode) {
		taskExecutor.enqueue(new Runnable() {

			@Override
			public void run() {
				if (postUploader != null) {
				}
			}
		});

	}

	/**
	 * When publishArticle fails it passes the article, and the alert is opened with it; other
	 * failures open a type-only alert. In every case publishingArticle is cleared, so any 10001
	 * failure from any worker also frees command 8's slot.
	 */
	private void showPublishResult(Object obj) {
		if (obj != null && obj instanceof ArticleInfo) {
			KickAlertDialog
					.startWithArticle(JHDApp.getInstance(), 2,
							(ArticleInfo) obj);
		} else
			KickAlertDialog
					.startWithType(JHDApp.getInstance(), 2);
		publishingArticle = null;
	}

	/**
	 * Reads versionUpdate, so that field must be set before message 10002 arrives.
	 */
	private void showUpdateDialog() {
		if (updateDialog == null || !updateDialog.isShowing()) {
			// A forced update gets one button and cannot be cancelled, so the only way out is to
			// install or download.
			if (versionUpdate.getForce_update() == 1) {
				updateDialog = new CommonDialog(this,
						R.layout.common_dialog_customized);
				updateDialog.setupOneButtonDialog(versionUpdate.getTitle(),
						versionUpdate.getDescription(),
						versionUpdate.getBtn_description(),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// If the apk named after the version already exists, it is handed
								// on as a type 6 message instead of being downloaded again.
								File apkFile = StorageUtils.getUpdateFile(user
										.getNick(), versionUpdate
										.getVersion_name() + ".apk");
								if (apkFile != null && apkFile.exists()) {
									MessageCenter messgeCenter = JHDApp.getInstance()
											.getMessageManager();
									Msg msg = messgeCenter.obtainMsg();
									msg.type = 6;
									msg.obj1 = apkFile;
									Message message = new Message();
									message.obj = msg;
									messgeCenter.handleMessage(message);
								} else
									downloadUpdate();
							}
						});
				updateDialog.setCancelable(false);
			} else {
				updateDialog = new CommonDialog(this);
				updateDialog.setupTwoButtonDialog(versionUpdate.getTitle(),
						versionUpdate.getDescription(),
						getResources().getString(R.string.cancel),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, getResources().getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								File apkFile = StorageUtils.getUpdateFile(user
										.getNick(), versionUpdate
										.getVersion_name() + ".apk");
								if (apkFile != null && apkFile.exists()) {
									MessageCenter messgeCenter = JHDApp.getInstance()
											.getMessageManager();
									Msg msg = messgeCenter.obtainMsg();
									msg.type = 6;
									msg.obj1 = apkFile;
									Message message = new Message();
									message.obj = msg;
									messgeCenter.handleMessage(message);
								} else
									downloadUpdate();
							}
						});
			}
			// The system-alert window type lets the dialog show from the service's context, which
			// has no activity window.
			updateDialog.getWindow().setType(
					(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
			updateDialog.setContentGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			updateDialog.show();
		}
	}

	/**
	 * Does nothing when versionUpdate is null. Otherwise it shows a 0–100 progress dialog and
	 * streams the package into a temp file on a new thread, and only a checked file is renamed and
	 * installed.
	 */
	public void downloadUpdate() {
		if (versionUpdate == null) {
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("等待...");
			progressDialog.setMessage("正在下载新版本...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
			progressDialog.getWindow().setType(
					(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
			if (progressDialog != null) {
				progressDialog.show();
			}
			File temp = StorageUtils.getUpdateFile(user.getNick(),
					versionUpdate.getVersion_name() + "_temp.apk");
			File app = StorageUtils.getUpdateFile(user.getNick(),
					versionUpdate.getVersion_name() + ".apk");
			// Removes the partial and the finished files of earlier attempts, so that
			// installUpdate cannot pick up an old package.
			if (temp != null && temp.exists()) {
				temp.delete();
			}
			if (app != null && app.exists()) {
				app.delete();
			}
			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					// Connect and read timeouts are 15 seconds each; when they expire they arrive
					// as the timeout exceptions below and show bad_network.
					params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							15 * 1000);
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
							15 * 1000);
					HttpGet get = new HttpGet(versionUpdate.getDownload_url());
					try {
						FileOutputStream outputStream = null;
						File temp = StorageUtils.getUpdateFile(user.getNick(),
								versionUpdate.getVersion_name() + "_temp.apk");
						File app = StorageUtils.getUpdateFile(user.getNick(),
								versionUpdate.getVersion_name() + ".apk");
						if (temp != null && app != null) {
							HttpEntity entity = client.execute(get)
									.getEntity();
							long length = entity.getContentLength();
							InputStream is = entity.getContent();
							if (is != null) {
								outputStream = new FileOutputStream(temp);
								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;
								long progressPer = 0;
								long downloadLength = 0;
								while ((ch = is.read(buf)) != -1) {
									outputStream.write(buf, 0, ch);
									count += ch;
									downloadLength += ch;
									progressPer += ch;
									// 每20K更新一次
									if (progressPer >= 1024 * 20) {
										progressPer = 0;
										Message message = handler
												.obtainMessage(10003);
										message.arg1 = (int) (100 * downloadLength / length);
										if (message.arg1 > progressDialog
												.getProgress()) {
											LogUtils.logDebug(message.arg1 + "");
											LogUtils.logDebug(progressDialog
													.getProgress() + "");
											handler.sendMessage(message);
										}
									}
								}
								// Bytes left over since the last report send 100, so the bar
								// always ends full.
								if (progressPer != 0) {
									Message message = handler
											.obtainMessage(10003);
									message.arg1 = 100;
									handler.sendMessage(message);
								}
							}
							outputStream.flush();
							if (outputStream != null) {
								outputStream.close();
							}
							// The file is renamed and installed through 10005 only when its size
							// equals the declared content length and its signatures match the
							// installed app. A signature mismatch deletes it; a length mismatch
							// leaves the temp file for the next downloadUpdate to delete.
							if (length == temp.length()) {
								if (isSignedLikeThisApp(temp)) {
									// 重命名文件
									temp.renameTo(app);
									Message message = handler
											.obtainMessage(10005);
									handler.sendMessage(message);
								} else {
									temp.delete();
								}
							}
						}
					} catch (SocketTimeoutException e) {
						// Timeout errors show bad_network, while protocol and other I/O errors
						// show net_error. The finally block dismisses the progress dialog on every
						// path.
						if (e != null) {
							LogUtils.logDebug(e.getMessage());
							showErrorToast(R.string.bad_network);
						}
						return;
					} catch (ConnectTimeoutException e) {
						if (e != null) {
							LogUtils.logDebug(e.getMessage());
							showErrorToast(R.string.bad_network);
						}
						return;
					} catch (ClientProtocolException e) {
						if (e != null) {
							LogUtils.logDebug(e.getMessage());
							showErrorToast(R.string.net_error);
						}
						return;
					} catch (IOException e) {
						if (e != null) {
							LogUtils.logDebug(e.getMessage());
							showErrorToast(R.string.net_error);
						}
						return;
					} catch (Exception e) {
						showErrorToast(R.string.net_error);
					} finally {
						dismissProgress();
					}
				}
			}.start();
		}
	}

	/**
	 * Returns true only if the archive parses, has this app's package name, carries at least one
	 * signature, and its signature array equals the installed app's.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both arrays must match in
			// length and in order.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Dismisses the progress dialog first, then sends a type 20 Msg carrying the resolved string,
	 * with obj2 set to true.
	 */
	public void showErrorToast(int error) {
		dismissProgress();
		MessageCenter messgeCenter = JHDApp.getInstance().getMessageManager();
		Msg msg = messgeCenter.obtainMsg();
		msg.type = 20;
		msg.obj1 = getResources().getString(error);
		msg.obj2 = true;
		Message message = new Message();
		message.obj = msg;
		messgeCenter.handleMessage(message);
	}

	/**
	 * @Title: dismissProgress
	 * @Description: 关闭进度条
	 * @return void
	 */
	public void dismissProgress() {
		// Setting the field to null makes repeated calls harmless and lets the 10003 branch ignore
		// late progress messages.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The default implementation forwards to onStart, which is where commands are dispatched.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reached through 10005 after the rename. It finds the package by the same name rule and sends
	 * the type 6 Msg only if the file exists.
	 */
	public void installUpdate() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		File app = StorageUtils.getUpdateFile(user.getNick(),
				versionUpdate.getVersion_name() + ".apk");
		if (app != null && app.exists()) {
			// 界面显示消息
			MessageCenter messgeCenter = JHDApp.getInstance().getMessageManager();
			Msg msg = messgeCenter.obtainMsg();
			msg.type = 6;
			msg.obj1 = app;
			Message message = new Message();
			message.obj = msg;
			messgeCenter.handleMessage(message);
		}
	}

	private void handleCommand(Intent intent) {
	}

	/**
	 * Runs on the calling worker's thread. On success it deletes the saved draft whose id is
	 * stored in AppSettings and sends a type 23 notice. On failure, and only if showResult is set,
	 * it posts 10001 with the article. Exceptions are only printed, and finally clears the slot
	 * chosen by cleanPublishQueue.
	 */
	protected void publishArticle(ArticleInfo article, boolean showResult,
			boolean cleanPublishQueue) {
		LogUtils.logVerbose("releaseArticle~~~~");
		try {
			String result = postUploader.insertArticle(article);

			Result_Http_Entity2<ArticleInfo> res = GsonUtils
					.fromJson2(
							result,
							new TypeToken<Result_Http_Entity2<ArticleInfo>>() {
							});
			if (res != null && res.isSuccess()) {
				ArticleInfo bInfo = res.getData();
				// A success that returns no data sends no notice.
				if (bInfo != null && article != null) {
					String articleUUID = AppSettings.getReleaseArticleId();
					if (articleUUID != null)
						ArticleManager.getInstance().deleteArticle(articleUUID);
					// 通知文章已经成功提交
					notifyArticleReleased();
				}
			} else if (showResult) {// 显示错误信息
				Message message = handler
						.obtainMessage(10001);
				message.obj = article;
				handler.sendMessageDelayed(message, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cleanPublishQueue)
				publishingArticle = null;
			else
				republishingArticle = null;
		}
	}

	/**
	 * Sends the text as a type 26 Msg through the app's MessageCenter.
	 */
	private void showMessage(String msg) {
		MessageCenter sharedInstance = JHDApp.getInstance().getMessageManager();
		Msg msg2 = sharedInstance.obtainMsg();
		msg2.obj1 = msg;
		msg2.type = 26;
		Message message = new Message();
		message.obj = msg2;
		sharedInstance.handleMessage(message);
	}

	private void notifyUploadFinished() {
		MessageCenter sharedInstance = JHDApp.getInstance().getMessageManager();
		Msg msg = sharedInstance.obtainMsg();
		msg.type = 25;
		Message message = new Message();
		message.obj = msg;
		sharedInstance.handleMessage(message);
	}
	private void notifyArticleReleased() {
		MessageCenter sharedInstance = JHDApp.getInstance().getMessageManager();
		Msg msg = sharedInstance.obtainMsg();
		msg.type = 23;
		Message message = new Message();
		message.obj = msg;
		sharedInstance.handleMessage(message);
	}
	/**
	 * The request uses bangInfo's id, not tid, so bangInfo must already be set; tid only names the
	 * upload subdirectory to delete on success. An empty response does nothing and shows no
	 * failure.
	 */
	protected void submitPictures(List<String> picList, String tid,
			boolean isShow) {
		String pubEventId;
		try {
			pubEventId = ServerApi.getInstance(getApplicationContext())
					.releaseReward(picList, bangInfo.getBang_id());
			if (!TextUtils.isEmpty(pubEventId)) {
				// Parsing as a JSONObject first makes a response that is not a JSON object throw
				// JSONException, which is caught below, so Gson never sees it.
				new JSONObject(pubEventId);
				Result_Http_Entity entity = new Gson().fromJson(pubEventId,
						Result_Http_Entity.class);
				if (entity != null && entity.isSuccess()) {
					StorageUtils.deleteDir(ImageUtils2.uploadDir + tid);
					// 提示上传成功
					if(isShow)
						notifyUploadFinished();
				} else if (isShow) {
					Message message = handler
							.obtainMessage(10001);
					handler.sendMessageDelayed(message, 100);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onDestroy() {
		LogUtils.logVerbose("CommonService service ondestroy----------");
		MessageCenter.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onMessage(Msg msg) {
		switch (msg.type) {
		case 1:
			shutdown();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts cmdId into the same extra that onStart reads; starting the service creates it first if
	 * it is not running.
	 */
	public void startCommand(Context context, int cmdId) {
		Intent intent = new Intent(context, CommonService.class);
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", cmdId);
		context.startService(intent);
	}

	public void shutdown() {
		dismissDialogsAndStop();
		stopSelf();
	}

	/**
	 * Dismisses only the dialogs that are currently showing, then stops the service.
	 */
	public void dismissDialogsAndStop() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		if (pendingDialog != null && pendingDialog.isShowing()) {
			pendingDialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		stopSelf();
	}
}
