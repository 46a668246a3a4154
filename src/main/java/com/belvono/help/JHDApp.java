/*
 * Application subclass that publishes itself as a process-wide singleton. At start it sets up the
 * image loader, push, message center and IM service. It also holds shared state: the server time
 * offset, session key, a toast handler and the last WeChat callback result. onCreate stores
 * instance before anything else, because getInstance and getAppContext return null until then and
 * the image loader setup reaches the app through getInstance. sendMessage and sendDelayedMessage
 * both wrap a pooled Msg from the message center in an Android Message and hand it to the center's
 * handleMessage: the first at once on the caller's thread, the second later on the main looper.
 */
package com.belvono.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.belvono.help.beans.User;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.event.EventDispatcher;
import com.belvono.help.http.monitor.NetworkMonitorApp;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.push.PushHelper;
import com.belvono.help.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;

/**
 * The platform creates one instance per process; it is published in the static instance field when
 * onCreate runs, not at construction.
 */
public class JHDApp extends NetworkMonitorApp {

    /**
     * 单例实例
     */
    private static JHDApp instance = null;

    /**
     * 服务器时间差缓存
     */
    private static long timeOffset = -1;

    /**
     * 服务器时间
     */
    public static long getServerTime() {
        // Local clock corrected by the cached offset: local 1000000 ms with an offset of 2500
        // gives 1002500.
        return System.currentTimeMillis() + getTimeOffset();
    }

    /**
     * 服务器时间差
     */
    public static long getTimeOffset() {
        // -1 marks the offset as not yet loaded, so the first call reads it from AppSettings and
        // caches it in the static field; a stored offset of exactly -1 looks unloaded and is read
        // again on every call.
        if (timeOffset == -1) {
            timeOffset = AppSettings.getSystemTimestampDiff();
        }
        return timeOffset;
    }

    /**
     * Replaces the cached value only and writes nothing to AppSettings, so after a process restart
     * the stored value is read again.
     */
    public static void setTimeOffset(long timeOffset) {
        JHDApp.timeOffset = timeOffset;
    }

    /**
     * Returns null if called before onCreate has run, since it only reads the static instance.
     */
    public static Context getAppContext() {
        return JHDApp.getInstance();
    }

    public Context getContext() {
        return this;
    }

    /**
     * 微信SDK回调结果
     */
    private BaseResp baseResp = null;

    /**
     * 图片加载
     */
    public ImageLoader imageLoader;


    public ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Upload temp folder names; PhotoUtils.deleteUploadTempFolder removes them.
     */
    public ArrayList<String> uploadImagePrefixes = new ArrayList<String>();

    /**
     * 用户的唯一SessionKey
     */
    private String sessionKey;

    /**
     * 消息管理者
     */
    private MessageCenter messageManager;

    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the application, the main thread; what 1 shows msg.obj as a long toast and any other what is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    // The string concatenation turns a null obj into the text "null" instead of
                    // throwing.
                    Toast.makeText(instance, "" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Other code can send what 1 with text in obj to show a toast from any thread, because the
     * handler runs on its own looper.
     */
    public Handler getHandler() {
        return handler;
    }


    public BaseResp getBaseResp() {
        return baseResp;
    }

    /**
     * Each call replaces the previous WeChat response; only the latest is kept.
     */
    public void setBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the next lines: initImageLoader is reached through getInstance, which
        // returns null until this assignment.
        instance = this;

        imageLoader = ImageLoader.getInstance();
        // The imageLoader argument goes unused inside initImageLoader, which configures
        // ImageLoader.getInstance() directly, the same library singleton stored in the field
        // above.
        JHDApp.getInstance().initImageLoader(instance, imageLoader);

        // 初始化推送
        PushHelper.init(this);

        //初始化消息处理模块
        messageManager = MessageCenter.getInstance();

        //初始化Im管理
        initImManager();

        //初始化需要启动的任务模块
        initStartup();

        //初始化后台任务
        initBackground();
    }

    private void initStartup(){
    }

    private void initBackground() {


    }


    /**
     * Null until onCreate assigns the static field.
     */
    public static JHDApp getInstance() {

        return instance;
    }

    private void initImManager() {
        ImService.getInstance().init(this);
    }

    /**
     * 初始化图片加载
     */
    public void initImageLoader(Context context, ImageLoader imageLoader) {
        // An eighth of the heap: 256 MB gives 33554432 bytes. Divided before the cast, so a large
        // heap gives no negative or zero size (capped at the int range).
        int appCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        LogUtils.logDebug("System bitmap user cache size = " + appCacheSize);

        // Default options for every display call that passes none of its own: images are kept in
        // both the memory and the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.defaultDisplayImageOptions(options);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so loader threads yield to the UI thread.
        builder.threadPriority(3);
        // Only one decoded size per image URI stays in the memory cache; a new size replaces the
        // old entry.
        builder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 200 MiB: 200 × 1048576 = 209715200 bytes.
        builder.diskCacheSize(209715200);
        builder.memoryCacheSize(appCacheSize);
        // LIFO starts the most recently queued request first, so images just requested load before
        // older queued ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Held only in memory; nothing in this class persists it.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public MessageCenter getMessageManager() {
        return messageManager;
    }

    /**
     * Older name of the message center; its events reach the same listeners.
     */
    public EventDispatcher getEventDispatcher() {
        // Builds a new EventDispatcher on every call, so two calls never return the same object.
        return new EventDispatcher();
    }

    /**
     * The signed-in user (LoginManager; never null).
     */
    public User getUserInfo() {
        // Delegates to LoginManager on every call; nothing is cached here.
        return LoginManager.getInstance().getCurrentUser();
    }


    /**
     * Runs synchronously: handleMessage is called directly on the caller's thread, not queued
     * through a Handler.
     */
    public void sendMessage(int type) {
        Msg msg = messageManager.obtainMsg();
        msg.type = type;
        Message message = new Message();
        message.obj = msg;
        messageManager.handleMessage(message);
    }

    /**
     * Makes a new main-looper Handler per call, with the delay in milliseconds; the message center
     * is looked up when the runnable fires, not when it is scheduled.
     */
    public void sendDelayedMessage(final int type,long delayed){
        Handler h =  new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageCenter messageManager = JHDApp.getInstance()
                        .getMessageManager();
                Msg msg = messageManager.obtainMsg();
                msg.type = type;
                Message message = new Message();
                message.obj = msg;
                messageManager.handleMessage(message);
                LogUtils.logDebug("dev  delaySendMessage  " );
            }
        },delayed);
    }

    /**
     * The platform calls onTerminate only in emulated processes, not on production devices, so
     * this cleanup does not run on a normal shutdown.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        LoginManager.setImSuccess(false);
        ImService.getInstance().release();
        ImService.getInstance().logout2();
    }
}
