/*
 * Serves as the Android application object. onCreate publishes static handles to itself and its
 * context, then sets up the request environment, image loading, theme, analytics, logging and the
 * X5 web core. Each logged-in person id gets its own greenDAO database, and one static session is
 * rebuilt whenever a different database is opened. The name lookups query that session's user
 * table and fall back to contact lists cached by saveObject and read back by readObject from the
 * app's private files. Activities registered through addActivity feed the finish helpers, and the
 * getters create the QQ, WeChat and video proxy-cache clients on first request.
 */
package net.cylalix.app.eyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.lanterel.analytics.TYAgent;
import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoMaster;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesUploadBean;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ThemeManager;

public class EyuApplication extends MultiDexApplication {
    /**
     * Application context, assigned in onCreate; it stays null until the application has been
     * created.
     */
    public static Context context;
    /**
     * Running application instance set in onCreate; getDM and the database helper constructor
     * depend on it being non-null.
     */
    public static EyuApplication I;
    /**
     * Shared list of upload entries, static so any screen can read it without a reference to the
     * application.
     */
    public static List<ResourcesUploadBean> ResourcesUploadList = new ArrayList<ResourcesUploadBean>();
    /**
     * Master of the database most recently opened by getDaoMaster, which overwrites this field on
     * every call, whether the lookup hits or misses.
     */
    private static DaoMaster daoMaster;
    /**
     * Single shared session; getDaoMaster clears and nulls it whenever it opens a database not yet
     * in daoMap, so the next getDaoSession builds a session on the new master.
     */
    private static DaoSession daoSession;
    /**
     * Opened masters keyed by database name (the person id), so each database is opened once and
     * reused afterwards; no shown code removes entries.
     */
    private static HashMap<String, DaoMaster> daoMap = new HashMap<String, DaoMaster>();
    private String chatingId;
    /**
     * Created lazily by addActivity; the other activity helpers dereference it and assume
     * addActivity has already run at least once.
     */
    private Stack<Activity> activityStack;
    private IWXAPI mWXApi;
    private Tencent mTencent;
    public static List<String> collectFidList = new ArrayList<String>();
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        // super.onCreate must come first so the framework finishes its own setup before the static
        // handles below are published.
        super.onCreate();
        context = this.getApplicationContext();
        I = this;

        GlobalApplication.mGlobalApplication = this;

        // Runs before TYAgent.setDebug because that call reads HttpActions.ENVIRONMENT, which this
        // initialisation sets.
        HttpActions.initEnvironment();
        initImageLoader(this);// 初始化imageLoader
        ThemeManager.init(this);// 初始化皮肤

        // Analytics debug mode is on for every environment value except 1, so only environment 1
        // reports without debug output.
        TYAgent.setDebug(HttpActions.ENVIRONMENT != 1);
        TYAgent.init(this);

        TeacherControlData.getData().release();

        // Logging through the project's Log wrapper is enabled only in debug builds; release
        // builds keep it silent.
        Log.setEnabled(BuildConfig.DEBUG);//输出Log

        initX5WebCore();

    }

    /**
     * Starts X5 web core initialisation with the first-use-and-preload mode; the callback only
     * logs when the view and the core finish loading and does not block startup.
     */
    private void initX5WebCore() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("0912", " onViewInitFinished is " + arg0);

            }

            @Override
            public void onCoreInitFinished() {
                Log.e("0912", " onCoreInitFinished  ");

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), QbSdk.WebviewInitType.FIRSTUSE_AND_PRELOAD, cb);

    }

    /**
     * 在SDCARD创建文件夹 ，不可媒体扫描
     */
    @SuppressWarnings("unused")
    private void initFileSys() {
        // The .nomedia marker tells the Android media scanner to skip this directory, so cached
        // files stay out of the gallery and music apps.
        File noMediaFile = new File(FileUtil.BASEPATH + File.separator + ".nomedia");
        // Parent directories are created first because createNewFile fails when the containing
        // directory is missing.
        if (!noMediaFile.getParentFile().exists()) {
            noMediaFile.getParentFile().mkdirs();
        }
        if (!noMediaFile.exists()) {
            try {
                // A failure here is only printed; the directory still exists, just without the
                // marker file.
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the current user's database only when the preferences record a login and a non-empty
     * person id; otherwise both static handles keep their previous values.
     */
    public void initDB() {
        boolean isLogin = EyuPreference.I().getBoolean("ifhaslogin", false);
        String personId = EyuPreference.I().getPersonId();
        if (isLogin && !TextUtils.isEmpty(personId)) {
            daoMaster = getDaoMaster(personId);
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Returns the cached master for dbName or opens it through DevOpenHelper and caches it. On a
     * miss the current session is cleared first, so callers never keep a session bound to another
     * user's database. If opening throws, the error is printed, nothing is cached and null is
     * returned, with the old session already dropped.
     */
    public DaoMaster getDaoMaster(String dbName) {
        daoMaster = daoMap.get(dbName);
        if (daoMaster == null) {
            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }
            try {
                DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(I, dbName, null);
                daoMaster = new DaoMaster(
                        helper.getWritableDatabase());
                daoMap.put(dbName, daoMaster);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return daoMaster;
    }


    /**
     * Builds a session on demand from the person id in the preferences. When getDaoMaster returns
     * null, newSession throws, the exception is caught, and this method returns null.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            try {
                String personId = EyuPreference.I().getPersonId();
                daoSession = getDaoMaster(personId).newSession();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return daoSession;
    }

    public String getChatingId() {
        return chatingId;
    }

    public void setChatingId(String chatingId) {
        this.chatingId = chatingId;
    }

    /**
     * Images load on 10 threads at one step below normal priority. A 2 MB LRU memory cache keeps a
     * single decoded size per URI, and the disk cache sits in the app cache directory with
     * MD5-hashed file names. LIFO order serves the newest requests first, such as rows that have
     * just scrolled into view.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1).threadPoolSize(10)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(1000).tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Turns off the image loader's own logging so it does not flood logcat.
        L.writeLogs(false);
    }

    /**
     * 返回默认的参数
     */
    public static DisplayImageOptions defaultOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
        // IN_SAMPLE_INT lets decoding shrink an image by any whole-number factor to fit its view.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * Same caching and colour settings as the plain variant, plus a fallback drawable for empty
     * URIs and failed loads; the scale type stays at the library default.
     */
    public static DisplayImageOptions defaultOptions(int defaultImg) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(defaultImg);
        builder.showImageOnFail(defaultImg);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * 返回指定缓存方式的参数
     */
    public static DisplayImageOptions displayOptions(boolean isCacheInMemory, boolean isCacheOnDisk) {
        // Caller picks both caches, for example false, true for images that should persist on disk
        // but not occupy memory.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(isCacheInMemory);
        builder.cacheOnDisk(isCacheOnDisk);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * 聊天图片的参数，加载中的背景按发送或接收区分
     */
    public static DisplayImageOptions displayOptionsForChatImg(boolean isCacheInMemory, boolean isCacheOnDisk,
                                                               boolean isSend) {
        // Like displayOptions, but it also shows a placeholder while loading: the outgoing bubble
        // background when isSend is true, the incoming one otherwise.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(isCacheInMemory);
        builder.cacheOnDisk(isCacheOnDisk);
        builder.considerExifParams(true);
        if (isSend) {
            builder.showImageOnLoading(R.drawable.chat_to_bg);
        } else {
            builder.showImageOnLoading(R.drawable.chat_from_new_bg);
        }
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so cleanup placed here would not run there.
        super.onTerminate();
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        // Lazy creation means the stack exists only after the first activity registers itself.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        // Returns the most recently added activity; on an empty stack lastElement throws
        // NoSuchElementException instead of returning null.
        return activityStack.lastElement();
    }

    /**
     * 结束 自己 Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        // Takes the top activity and delegates to finishActivity(Activity), which removes it from
        // the stack before finishing it.
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束Activity,堆栈中删除对应元素
     */
    public void finishActivity(Activity activity) {
        // A null argument is ignored, which lets finishActivity(Class) pass along a failed search
        // without checking for it.
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        Activity tmp = null;
        // Scans from the oldest entry and stops at the first whose runtime class equals cls
        // exactly; subclasses do not match.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                tmp = activity;
                break;
            }
        }
        finishActivity(tmp);
    }

    /**
     * 结束 已经存在的 所有Activity
     */
    public void finishAllActivity() {
        // Iterates by index and clears only after the loop, because removing entries inside the
        // loop would shift later ones and skip them.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            // Each finish is wrapped separately so one failing activity does not stop the rest
            // from finishing.
            try {
                if (activityStack.get(i) != null) {
                    activityStack.get(i).finish();
                }
            } catch (Exception e) {

            }
        }
        activityStack.clear();
    }


    // ---------------------------------------------------------------------------------
    // object-save
    // ---------------------------------------------------------------------------------

    /**
     * 序列化数据
     *
     * @return boolean
     */
    public boolean saveObject(Serializable obj, String file) {
        boolean saved = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE writes to the app's internal files directory and replaces any existing
            // file of that name.
            fos = openFileOutput(file, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            // Set only after flush succeeds, so a write failure leaves the result false.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening failed the stream is still null, and the resulting NullPointerException
            // is swallowed by the empty catch; closing the object stream also closes the file
            // stream, so the second close does nothing.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return saved;
    }

    /**
     * 反序列化数据
     *
     * @return object
     */
    public Serializable readObject(String file, long... cacheTime) {
        Serializable result = null;
        // When an expiry is passed, a stale file reads as absent and null is returned without
        // deleting the file.
        if (!isExistDataCache(file, cacheTime)) {
            return result;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            // Any read failure leaves result null, so callers must treat null both as no cache and
            // as a failed read.
            result = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // InvalidClassException means the stored class no longer matches the current one;
            // deleting the file stops every later read from failing the same way.
            if (e instanceof InvalidClassException) {
                File data = getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns true while the file's age in milliseconds is at most cacheTime. Example: cacheTime
     * 60000 with the file modified 30000 ms ago is valid; 90000 ms ago is stale.
     */
    private boolean isEffictiveData(long lasteModify, long cacheTime) {

        long time = System.currentTimeMillis() - lasteModify;
        if (time > cacheTime) {
            return false;
        }

        return true;
    }

    /**
     * 判断缓存是否存在
     *
     * @return boolean
     */
    public boolean isExistDataCache(String cacheFile, long... cacheTime) {
        boolean exist = false;
        File data = getFileStreamPath(cacheFile);
        if (data.exists())
            exist = true;
        boolean isPersistence = false;
        // With no cacheTime argument the cache never expires; with one, only cacheTime[0] is used
        // and any further values are ignored.
        if (null == cacheTime || cacheTime.length == 0)// 默认持久存储
            isPersistence = true;

        if (exist) {
            if (!isPersistence) {
                if (isEffictiveData(data.lastModified(), cacheTime[0])) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 删除缓存文件
     */
    public synchronized boolean delCache(String cachefile) {
        boolean isDel = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            isDel = data.delete();
        }
        return isDel;
    }


    @SuppressWarnings("unused")
    public String getDeviceId_2() {
        // getDeviceId needs the READ_PHONE_STATE permission at runtime.
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * 获取手机唯一标识码
     */
    public String getUniqueId() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so hashCode below never sees
        // null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The Android id hash forms the high 64 bits. The low 64 bits hold the device id hash
        // shifted into the upper half, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        // UUID text is 36 characters in 8-4-4-4-12 groups. This keeps characters 5–6 of the first
        // group, 9–10 of the second and the last six of the final group, giving 10 hex digits.
        return deviceId.substring(5, 7) + deviceId.substring(9, 11) + deviceId.substring(30, 36);
    }

    public void appExit() {
        try {
            // The relative time is reset and the exit flag set before leaving, so the next launch
            // can tell the app was exited deliberately.
            EyuPreference.I().putLong("Relative_time", 0L);
            EyuPreference.I().putBoolean("isExit", true);
            // The process is not killed and the activity stack is left as it is; the app only
            // moves behind the home screen, and any exception is ignored.
            simulationHomeKeyBack();
        } catch (Exception ignored) {
        }

    }

    // 模拟HOME键返回桌面
    private void simulationHomeKeyBack() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(i);
        // Stops the network manager service after the home screen has been requested.
        NewNetManagerService.stopService(this);
    }

    /**
     * 根据逗号分隔的多个personid查询姓名
     */
    public String getMoreRealName(String personid) {
        String realname = "";

        if (TextUtils.isEmpty(personid)) {

            realname = "";
        } else {
            // The lookup below runs only when the input contains a comma.
            if (personid.contains(",")) {
                String foo = ",";
                // split drops trailing empty pieces, so "a,b," yields two ids, while "a,,b" keeps
                // an empty id that is still queried and appended.
                String[] strArray = personid.split(foo);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < strArray.length; i++) {
                    String pid = strArray[i];
                    // Starts each entry at the raw id; a user row found below overwrites it with
                    // the stored name, even an empty one.
                    realname = pid;
                    DaoSession daoSession = getDaoSession();
                    UserDao userDao = daoSession.getUserDao();
                    QueryBuilder<User> uQb = userDao.queryBuilder();
                    uQb.where(UserDao.Properties.PersonId.eq(pid));
                    List<User> uList = uQb.list();
                    if (uList != null && uList.size() > 0) {
                        User user = uList.get(0);
                        realname = user.getName();
                        // The contact cache is consulted only when a user row exists but its name
                        // is empty.
                        if (TextUtils.isEmpty(realname)) {
                            String userType = EyuPreference.I().getUserType();

                            List<Contact> newContact = new ArrayList<Contact>();
                            // Parents search teacher and parent contacts of the class, teachers
                            // search those plus educator contacts, and educators search only
                            // educator contacts.
                            if (userType.equals(UserType.PARENT.toString())) {
                                Serializable serializable1 = readObject(ContactClass.key);
                                if (null != serializable1) {
                                    ContactClass cc = (ContactClass) serializable1;
                                    List<Contact> teacher;
                                    List<Contact> parent;
                                    teacher = cc.getmTeacherList();
                                    parent = cc.getmParentList();
                                    newContact.clear();
                                    newContact.addAll(teacher);
                                    newContact.addAll(parent);
                                }
                            } else if (userType.equals(UserType.TEACHER.toString())) {
                                newContact.clear();
                                Serializable serializable1 = readObject(ContactClass.key);
                                if (null != serializable1) {
                                    ContactClass cc = (ContactClass) serializable1;
                                    List<Contact> teacher;
                                    List<Contact> parent;
                                    teacher = cc.getmTeacherList();
                                    parent = cc.getmParentList();
                                    newContact.addAll(teacher);
                                    newContact.addAll(parent);
                                }

                                Serializable serializable = readObject(ContactEducator.key);
                                if (null != serializable) {
                                    ContactEducator ce = (ContactEducator) serializable;
                                    List<Contact> principalList = ce.getmPrincipalList();
                                    List<Contact> teacherList = ce.getmTeacherList();
                                    List<Contact> ohterList = ce.getmOtherList();
                                    newContact.addAll(teacherList);
                                    newContact.addAll(principalList);
                                    newContact.addAll(ohterList);
                                }
                            } else if (userType.equals(UserType.EDUCATOR.toString())) {
                                Serializable serializable = readObject(ContactEducator.key);
                                if (null != serializable) {
                                    ContactEducator ce = (ContactEducator) serializable;
                                    List<Contact> principalList = ce.getmPrincipalList();
                                    List<Contact> teacherList = ce.getmTeacherList();
                                    List<Contact> ohterList = ce.getmOtherList();
                                    newContact.clear();
                                    newContact.addAll(teacherList);
                                    newContact.addAll(principalList);
                                    newContact.addAll(ohterList);
                                }
                            }

                            for (Contact item : newContact) {
                                String pId = item.getPersonId();
                                if (!TextUtils.isEmpty(pId)) {
                                    if (pId.equals(pid)) {
                                        realname = item.getName();
                                        if (TextUtils.isEmpty(realname)) {
                                            realname = pid;
                                        }
                                        // A contact match ends the search with that one name.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Ids that have no user row keep the id itself as their name.
                    stringBuffer.append(realname);
                    // Commas are placed only between entries. Example: "p1,p2", where p1 has a
                    // user named Ann and p2 has no row, gives "Ann,p2".
                    if (i != strArray.length - 1) {
                        stringBuffer.append(",");
                    }

                }
                android.util.Log.d("T10", " name = " + stringBuffer.toString());
                realname = stringBuffer.toString();
            }


        }
        return realname;
    }

    /**
     * Returns the id itself when no user row exists. When a row has an empty name, the first
     * contact with the same person id supplies the name, or the id if that contact's name is empty
     * too. If no contact matches, the row's empty or null name is returned. Empty input gives "".
     */
    public String getRealName(String personid) {
        String realname = personid;

        if (TextUtils.isEmpty(personid)) {

            realname = "";
        } else {

            DaoSession daoSession = getDaoSession();
            UserDao userDao = daoSession.getUserDao();
            QueryBuilder<User> uQb = userDao.queryBuilder();
            uQb.where(UserDao.Properties.PersonId.eq(personid));
            List<User> uList = uQb.list();
            if (uList != null && uList.size() > 0) {
                User user = uList.get(0);
                realname = user.getName();
            }

            // Only a found user row with an empty name reaches this branch, because a missing row
            // leaves realname equal to the non-empty id.
            if (TextUtils.isEmpty(realname)) {
                String userType = EyuPreference.I().getUserType();

                List<Contact> newContact = new ArrayList<Contact>();
                if (userType.equals(UserType.PARENT.toString())) {
                    Serializable serializable1 = readObject(ContactClass.key);
                    if (null != serializable1) {
                        ContactClass cc = (ContactClass) serializable1;
                        List<Contact> teacher;
                        List<Contact> parent;
                        teacher = cc.getmTeacherList();
                        parent = cc.getmParentList();
                        newContact.clear();
                        newContact.addAll(teacher);
                        newContact.addAll(parent);
                    }
                } else if (userType.equals(UserType.TEACHER.toString())) {
                    newContact.clear();
                    Serializable serializable1 = readObject(ContactClass.key);
                    if (null != serializable1) {
                        ContactClass cc = (ContactClass) serializable1;
                        List<Contact> teacher;
                        List<Contact> parent;
                        teacher = cc.getmTeacherList();
                        parent = cc.getmParentList();
                        newContact.addAll(teacher);
                        newContact.addAll(parent);
                    }

                    Serializable serializable = readObject(ContactEducator.key);
                    if (null != serializable) {
                        ContactEducator ce = (ContactEducator) serializable;
                        List<Contact> principalList = ce.getmPrincipalList();
                        List<Contact> teacherList = ce.getmTeacherList();
                        List<Contact> ohterList = ce.getmOtherList();
                        newContact.addAll(teacherList);
                        newContact.addAll(principalList);
                        newContact.addAll(ohterList);
                    }
                } else if (userType.equals(UserType.EDUCATOR.toString())) {
                    Serializable serializable = readObject(ContactEducator.key);
                    if (null != serializable) {
                        ContactEducator ce = (ContactEducator) serializable;
                        List<Contact> principalList = ce.getmPrincipalList();
                        List<Contact> teacherList = ce.getmTeacherList();
                        List<Contact> ohterList = ce.getmOtherList();
                        newContact.clear();
                        newContact.addAll(teacherList);
                        newContact.addAll(principalList);
                        newContact.addAll(ohterList);
                    }
                }

                // Contacts without a person id are skipped; the first id match returns
                // immediately.
                for (Contact item : newContact) {
                    String pId = item.getPersonId();
                    if (!TextUtils.isEmpty(pId)) {
                        if (pId.equals(personid)) {
                            realname = item.getName();
                            if (TextUtils.isEmpty(realname)) {
                                realname = personid;
                            }
                            return realname;
                        }
                    }
                }
            }
        }
        return realname;
    }

    public static DisplayMetrics getDM() {
        // Static access through I, so it works only after onCreate has run.
        return I.getResources().getDisplayMetrics();
    }

    public void initQQApi() {
        // Each call creates a fresh Tencent instance; getTencent calls this only while none
        // exists.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    public Tencent getTencent() {
        if (mTencent == null) {
            initQQApi();
        }
        return mTencent;
    }

    /**
     * Creates the WeChat API once and registers the app only when WeChat is installed; calling
     * this again retries registration on the same instance.
     */
    public void initWXApi() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        }

        if (mWXApi.isWXAppInstalled()) {
            mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        }

    }

    public IWXAPI getWXApi() {
        // Initialises only when no instance exists, so a later installation of WeChat is
        // registered only by calling initWXApi directly.
        if (mWXApi == null) {
            initWXApi();
        }
        return mWXApi;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires the manifest to declare this class as the application; one proxy per
        // application is created on first use and returned on every later call.
        EyuApplication app = (EyuApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }


}
