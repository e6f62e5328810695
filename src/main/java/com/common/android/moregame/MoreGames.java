/*
 * Fetches a JSON list of promoted apps from a server URL built from package, device and locale
 * data, keeps the last non-empty reply in SharedPreferences, saves every image it names into the
 * app's files directory, and tells listeners once all image paths are filled. getInstance creates
 * the shared object and its request URL; init() must run next, and its worker thread requests,
 * caches and parses the JSON, then starts one DownloadThread per image. Each download reports to
 * downloadCallback, which records the local path in moreGamesReultBean under the instance lock and
 * calls noticeUi when every expected path is present. The getters then hand out those paths only
 * if the files still exist, and show() opens the list screen and fires the appear callbacks.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.MkSDK;
import com.common.android.utils.UDID;
import com.common.android.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGames {
    private static final String TAG = "MoreGames";

    /**
     * Receives appear, disappear and icon-downloaded callbacks; when null those calls are skipped.
     */
    protected MoreGameListener listener = null;

    /**
     * Shared object, created lazily by the getInstance overloads and cleared by destroy().
     */
    protected static MoreGames instance;

    /**
     * Meta-data key whose value starts the request URL in iconsInfoUrlBuilder.
     */
    public static final String STR_DOMIN = "ServerBaseUrl";

    protected int downloadFlag;

    private String testUrl =
            "http://10.0.18.5:6789/more/android_amazon_magicalpony_paid/?platform=33&top=";

    private String testIosUrl =
            "https://services.studio.example/more/sampleapp/en-US/00000000-0000-0000-0000-000000000000/?model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.example.sampleapp&title=&v=2&top=&landscape=1";

    /**
     * Preferences file and key under which the last non-empty server JSON is stored, used as
     * fallback when a new request gives nothing.
     */
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    private final String JSON = "json";

    /**
     * Parsed list, set on init's worker thread; stays null until then or when parsing fails.
     * downloadCallback reads its apps count to know how many icons to wait for.
     */
    protected MoreGameBean moreGameBean = null;
    /**
     * Collects local file paths as downloads finish; written in downloadCallback under the
     * instance lock and read by the path getters.
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();
    private SharedPreferences sharedPreferences = null;


    /**
     * App's internal files directory; each image is saved here under the last path segment of its
     * URL.
     */
    private File dirFile = null;


    /**
     * Holds the application context when an Activity is passed, so the shared object keeps no
     * Activity alive.
     */
    protected Context mContext;
    /**
     * Static, so a value from setPlatform or the two-argument constructor is shared by all code
     * and goes into the URL's platform parameter; 32 unless changed.
     */
    protected static int mPlatform = 32;

    /**
     * Request URL, built once in the constructor, so later platform changes do not reach it.
     */
    private String mUrl = null;

    /**
     * Shared scratch buffer for iconsInfoUrlBuilder; cleanStringCache empties it before each use.
     */
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();

    //构造函数
    protected MoreGames(Context context) {
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        //获取该App文件夹，没有则创建(/data/data/包名/files)
        dirFile = MkSDK.getInstance().getApplication().getApplicationContext().getFilesDir();
        // Must come after mContext is set, because iconsInfoUrlBuilder reads package info and
        // resources through it; mPlatform is taken as it is at this moment.
        mUrl = iconsInfoUrlBuilder() + "&v=2&top";
    }

    protected MoreGames(Context context, int platform) {
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        dirFile = MkSDK.getInstance().getApplication().getApplicationContext().getFilesDir();
        // Set before the URL is built so the given platform lands in its platform parameter.
        MoreGames.mPlatform = platform;
        mUrl = iconsInfoUrlBuilder() + "&v=2&top";
    }

    /**
     * Double-checked lazy creation; once an instance exists the context argument is ignored.
     */
    public static MoreGames getInstance(Context context) {
        if (instance == null) {
            synchronized (MoreGames.class) {
                if (instance == null) {
                    instance = new MoreGames(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, with an error log, until a context-taking overload has created the instance.
     */
    public static MoreGames getInstance() {
        if (instance == null) {
            TLog.e(TAG, "MoreGames is not inited");
            return null;
        }
        return instance;
    }

    /**
     * Creates only when absent; with an existing instance the platform argument is ignored and
     * mPlatform keeps its value.
     */
    public static MoreGames getInstance(Context context, int platform) {
        if (instance == null) {
            instance = new MoreGames(context, platform);
        }
        return instance;
    }

    public static int getPlatform() {
        return mPlatform;
    }

    /**
     * Changes the shared value, but only URLs built afterwards, by instances created later, pick
     * it up.
     */
    public static void setPlatform(int mPlatform) {
        MoreGames.mPlatform = mPlatform;
    }


    /**
     * Must be called after getInstance and before the getters can return paths; it creates the
     * preferences and starts a single background thread.
     */
    public void init() {
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newJson = requestMoreGameData();
                String oldJson = sharedPreferences.getString(JSON, "");
                // Fresh JSON wins when non-empty and either different from or lacking a stored
                // copy; otherwise the stored copy is parsed. If the request fails and nothing is
                // stored, parseJson gets an empty string, returns null, and downLoadIcon returns
                // at once.
                if (!TextUtils.isEmpty(newJson) && (!newJson.equals(oldJson) || TextUtils.isEmpty(oldJson))) {
                    TLog.d(TAG, "new json:" + newJson);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the UI thread.
                    sharedPreferences.edit().putString(JSON, newJson).commit();
                    moreGameBean = parseJson(newJson);
                } else {
                    TLog.d(TAG, "old json:" + oldJson);
                    moreGameBean = parseJson(oldJson);
                }
                // Downloads run for cached and fresh lists alike; DownloadThread reuses images
                // already on disk.
                downLoadIcon(moreGameBean);
            }
        }).start();


    }


    /**
     * Locks the instance, the same lock downloadCallback uses. Returns null for an empty URL or a
     * non-200 status, the body lines joined without line breaks on success, and whatever was read
     * so far, possibly empty, after an exception.
     */
    synchronized private String requestMoreGameData() {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            TLog.d(TAG, "icon url:" + mUrl);
            URL url = new URL(mUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            int repCode = connection.getResponseCode();
            //如果返回的结果码为200，把该连接的输入流中的数据读出
            if (200 != repCode) {
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    //解析json数据到bean
    private MoreGameBean parseJson(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) {
            return null;
        }
        MoreGameBean moreGameBean = new MoreGameBean();
        try {
            JSONObject root = new JSONObject(jsonResponse);
            moreGameBean.btn_img = root.getString("btn_img");
            moreGameBean.default_app_icon = root.getString("default_app_icon");
            moreGameBean.secondary_btn_img = root.getString("secondary_btn_img");
            TLog.i("parseJson------>", "btn_img: " + moreGameBean.btn_img);
            TLog.i("parseJson------>", "default_app_icon: " + moreGameBean.default_app_icon);
            TLog.i("parseJson------>", "secondary_btn_img: " + moreGameBean.secondary_btn_img);
            moreGameBean.apps = parseJsonAppBean(root.getJSONArray("apps"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return moreGameBean;
    }

    //将bean解析成更多游戏返回给外部的bean
    private MoreGamesReultBean parseToReult(MoreGameBean moreGameBean) {
        MoreGamesReultBean reultBean = new MoreGamesReultBean();
        reultBean.defaultAppIconPath = parseUrlToFilePath(moreGameBean.default_app_icon);
        reultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        reultBean.smallButtonImagePath = parseUrlToFilePath(moreGameBean.secondary_btn_img);
        if (moreGameBean.apps != null) {
            int appsSize = moreGameBean.apps.size();
            for (int i = 0; i < appsSize; i++) {
                reultBean.IconsPath.put(i, parseUrlToFilePath(moreGameBean.apps.get(i).icon));
            }
        }
        return reultBean;
    }

    //把url转化成app文件夹图片路径
    private String parseUrlToFilePath(String url) {
        if (TextUtils.isEmpty(url) || dirFile == null) {
            return null;
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String fileName = url.substring(url.lastIndexOf('/'));
        String filePath = dirFile.getAbsolutePath() + fileName;
        return filePath;
    }

    //解析json数据中app列表部分
    private ArrayList<MoreGameBean.AppsBean> parseJsonAppBean(JSONArray array) {
        ArrayList<MoreGameBean.AppsBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                MoreGameBean.AppsBean bean = new MoreGameBean.AppsBean();
                bean.name = jsonObj.getString("name");
                bean.url = jsonObj.getString("url");
                bean.url_scheme = jsonObj.getString("url_scheme");
                bean.bundle_id = jsonObj.getString("bundle_id");
                bean.click_callback = jsonObj.getString("click_callback");
                bean.icon = jsonObj.getString("icon");
                bean.id = jsonObj.getInt("id");
                list.add(bean);
                TLog.i("parseJson-app----->", "name: " + bean.name);
                TLog.i("parseJson-app----->", "url: " + bean.url);
                TLog.i("parseJson-app----->", "url_scheme: " + bean.url_scheme);
                TLog.i("parseJson-app----->", "bundle_id: " + bean.bundle_id);
                TLog.i("parseJson-app----->", "appClickCallback: " + bean.click_callback);
                TLog.i("parseJson-app----->", "icon: " + bean.icon);
                TLog.i("parseJson-app----->", "id: " + bean.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //开启子线程，下载图片
    private void downLoadIcon(MoreGameBean moreGameBean) {
        if (moreGameBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(moreGameBean.btn_img)) {
            Thread th = new Thread(new DownloadThread(moreGameBean.btn_img, DownloadThread.TAG_BTN_IMG, -1));
            th.start();
        }

        if (!TextUtils.isEmpty(moreGameBean.default_app_icon)) {
            Thread th = new Thread(new DownloadThread(moreGameBean.default_app_icon, DownloadThread.TAG_DEFAULT_APP_ICON, -1));
            th.start();
        }

        if (!TextUtils.isEmpty(moreGameBean.secondary_btn_img)) {
            Thread th = new Thread(new DownloadThread(moreGameBean.secondary_btn_img, DownloadThread.TAG_SECONDARY_BTN_IMG, -1));
            th.start();
        }

        // apps is not null here, because parseJson returns a bean only after assigning the list
        // parseJsonAppBean returns.
        for (int i = 0; i < moreGameBean.apps.size(); i++) {
            MoreGameBean.AppsBean b = moreGameBean.apps.get(i);
            if (b != null && !TextUtils.isEmpty(b.icon)) {
                Thread th = new Thread(new DownloadThread(b.icon, DownloadThread.TAG_APP, i));
                th.start();
            }
        }
    }


    //下载图片完成后回调，此时检查是否可获取图片列表（包括主界面按钮，次级按钮，默认app图标等）
    // 若成功，则通知UI
    private void downloadCallback(boolean isSuccess, String localPath, String tag, int index) {
        // The lock serializes updates from the concurrent download threads.
        synchronized (this) {
            TLog.d(TAG, "isSuccess: " + isSuccess + " tag: " + tag + " localPath: " + localPath + " index:" + index);
            //保存下载路径
            if (isSuccess && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(localPath)) {
                if (tag.equals(DownloadThread.TAG_BTN_IMG) && index < 0) {
                    this.moreGamesReultBean.buttonImagePath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_DEFAULT_APP_ICON) && index < 0) {
                    this.moreGamesReultBean.defaultAppIconPath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_SECONDARY_BTN_IMG) && index < 0) {
                    this.moreGamesReultBean.smallButtonImagePath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_APP) && index >= 0) {
                    if (this.moreGamesReultBean.IconsPath == null) {
                        this.moreGamesReultBean.IconsPath = new HashMap<>();
                    }
                    this.moreGamesReultBean.IconsPath.put(index, localPath);
                }
            }
            // Not ready until all three fixed paths are set and one icon is stored per app: with
            // five apps and four icons saved, 4 differs from 5 and the method returns. An app
            // whose icon URL is empty gets no thread, so its index is never filled.
            if (TextUtils.isEmpty(this.moreGamesReultBean.buttonImagePath) ||
                    TextUtils.isEmpty(this.moreGamesReultBean.defaultAppIconPath) ||
                    TextUtils.isEmpty(this.moreGamesReultBean.smallButtonImagePath) ||
                    this.moreGamesReultBean.IconsPath == null ||
                    this.moreGamesReultBean.IconsPath.size() != moreGameBean.apps.size()) {
                return;
            }
            // canEnable ends true only if the map has entries and each value is non-empty; with
            // zero apps both sizes are 0, the loop never runs, and noticeUi is not called.
            Iterator<Map.Entry<Integer, String>> it = this.moreGamesReultBean.IconsPath.entrySet().iterator();
            boolean canEnable = false;
            while (it.hasNext()) {
                if (!TextUtils.isEmpty(it.next().getValue())) {
                    canEnable = true;
                    continue;
                } else {
                    canEnable = false;
                    break;
                }
            }
            if (canEnable) {
                noticeUi();
            }
        }
    }

    public void show(int maxNumberOfApps, HashMap<String, String> param) {
        // The new-task flag is needed because mContext is an application context, not an Activity.
        // Appear callbacks fire right after the start request, without waiting for the screen.
        Intent intent = new Intent(mContext, MoreGamesActivityForJNI.class);
        intent.putExtra("or", 0);
        intent.putExtra("an", maxNumberOfApps);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        moreGamesShowed();
    }

    public void show(int maxNumberOfApps) {
        show(maxNumberOfApps, null);
    }


    public void setListener(MoreGameListener l) {
        listener = l;
    }

    /**
     * Empties the shared buffer in place so it can be refilled.
     */
    protected static void cleanStringCache() {
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }


    /**
     * APPNAME is the last dot segment of the package name, so a package ending in .sampleapp gives
     * sampleapp; spaces in the model become underscores, so A B becomes A_B. The result has the
     * form base/more/APPNAME/language/udid/?model=...&platform=N, and the udid segment is left out
     * when UDID.getUDID returns null. Returns null when the package info cannot be read.
     */
    private String iconsInfoUrlBuilder() {
        PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        cleanStringCache();
        Cache_StringBuilder.append(packageInfo.packageName);
        int j = Cache_StringBuilder.lastIndexOf(".");
        String APPNAME = Cache_StringBuilder.substring(j + 1);
        String MODEL = Build.MODEL.replace(" ", "_");
        cleanStringCache();
        String udid = UDID.getUDID(mContext);
        if (udid != null) {
            Cache_StringBuilder.append(Utils.getMetaData(mContext, STR_DOMIN))
                    .append("/more/")
                    .append(APPNAME)
                    .append("/")
                    .append(mContext.getResources().getConfiguration().locale.getLanguage())
                    .append("/")
                    .append(udid)
                    .append("/?model=")
                    .append(MODEL)
                    .append("&sysVer=")
                    .append(Build.VERSION.RELEASE)
                    .append("&bundleVer=")
                    .append(packageInfo.versionName)
                    .append("&bundleID=")
                    .append(packageInfo.packageName)
                    .append("&platform=")
                    .append(mPlatform);
        } else {
            Cache_StringBuilder.append(Utils.getMetaData(mContext, STR_DOMIN))
                    .append("/more/")
                    .append(APPNAME)
                    .append("/")
                    .append(mContext.getResources().getConfiguration().locale.getLanguage())
                    .append("/?model=")
                    .append(MODEL)
                    .append("&sysVer=")
                    .append(Build.VERSION.RELEASE)
                    .append("&bundleVer=")
                    .append(packageInfo.versionName)
                    .append("&bundleID=")
                    .append(packageInfo.packageName)
                    .append("&platform=")
                    .append(mPlatform);
        }

        return Cache_StringBuilder.toString();

    }


    /**
     * Downloads one image to the file named by parseUrlToFilePath and reports the outcome to
     * downloadCallback; tag picks the result slot and index is the app position, or -1 for fixed
     * images.
     */
    class DownloadThread implements Runnable {
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
        public static final String TAG_APP = "app";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
        private String url = "";
        private String tag = "";
        private int index = -1;

        public DownloadThread(String url, String tag, int index) {
            this.url = url;
            this.tag = tag;
            this.index = index;
        }

        @Override
        public void run() {
            InputStream inputStream;
            BufferedOutputStream bufferedOutputStream;
            Bitmap bitmap;
            // Because the file name comes from the URL, an image saved by an earlier run is found
            // here and reused without network access.
            File f = new File(parseUrlToFilePath(url));
            if (f.exists()) {
                // The header type must match the file suffix; otherwise the file is deleted and
                // fetched again, so a .png file with a JPEG header is replaced.
                if (isPicFormatRight(f.getAbsolutePath())) {
                    TLog.i(TAG, "file : " + f.getName() + ", has been downloaded, return.");
                    downloadCallback(true, f.getAbsolutePath(), tag, index);
                    return;
                } else {
                    TLog.e(TAG, "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                    f.delete();
                }
            }

            try {
                if (url == null && url.length() <= 0) {
                    downloadCallback(false, null, tag, index);
                    TLog.w(TAG, "run: DownloadThread error url is null");
                    return;
                }
                URL url = new URL(this.url);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // Limits only the connect phase, to 5000 ms.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    downloadCallback(false, null, tag, index);
                    TLog.w(TAG, "run: DownloadThread exception errorCode : " + responseCode);
                    return;
                }
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                TLog.w(TAG, "run: DownloadThread Exception : " + e.getMessage());
                e.printStackTrace();
                return;
            }

            try {
                // The image is decoded and re-encoded, not copied byte for byte; a null bitmap
                // skips writing and leads to a failure report at the end.
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {

                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(f));
                    // The suffix picks the encoder. A name ending in neither, such as .jpeg,
                    // leaves the file empty after FileOutputStream creates it, and the length
                    // check below reports failure. Quality 80 matters for JPEG; PNG is lossless.
                    if (f.getName().endsWith("png")) {
                        TLog.d(TAG, f.getName() + ">>pic will be saved as png ");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, bufferedOutputStream);
                    } else if (f.getName().endsWith("jpg")) {
                        TLog.d(TAG, f.getName() + ">>pic will be saved as jpg ");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                TLog.w(TAG, "run: DownloadThread save file IOException : " + e.getMessage());
                e.printStackTrace();
                return;
            }
            // Success needs both a decoded bitmap and a non-empty file.
            downloadCallback(bitmap != null && f.length() > 0, f.getAbsolutePath(), tag, index);
        }
    }

    /**
     * Reads keys 0 to size-1 in order, so a missing key adds null. All or nothing: if any path is
     * empty or its file is gone, for example one of three icons deleted, an empty list is
     * returned.
     */
    public ArrayList<String> getIconsPath() {
        TLog.d(TAG, "getIconsPath is call ");
        ArrayList<String> list = new ArrayList<String>();
        if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            list = new ArrayList<String>();
            for (int i = 0; i < moreGamesReultBean.IconsPath.size(); i++) {
                list.add(moreGamesReultBean.IconsPath.get(i));
            }
        }

        if (list != null) {
            for (String s : list) {
                if (TextUtils.isEmpty(s) || !(new File(s).exists())) {
                    TLog.e(TAG, "IconsPath has illegal path so return an empty list");
                    list = new ArrayList<String>();
                    break;
                }
            }
            TLog.i(TAG, "IconsPath is ok,  value is " + list);
        }
        return list;
    }

    /**
     * Returns an empty string rather than null when the path is unset or its file no longer
     * exists.
     */
    public String getButtonImagePath() {
        String path = moreGamesReultBean.buttonImagePath;
        TLog.d(TAG, "getButtonImagePath is called , value: " + path);
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
            TLog.e(TAG, "ButtonImagePath is illegal,");
            path = "";
        } else {
            TLog.i(TAG, "ButtonImagePath is ok,  value is " + path);
        }
        return path;
    }

    /**
     * Same rule as getButtonImagePath: empty string when unset or the file is missing.
     */
    public String getDefaultAppIconPath() {
        String path = moreGamesReultBean.defaultAppIconPath;
        TLog.d(TAG, "getDefaultAppIconPath is called , value: " + path);
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
            TLog.e(TAG, "DefaultAppIconPath is illegal,");
            path = "";
        } else {
            TLog.i(TAG, "DefaultAppIconPath is ok,  value is " + path);
        }
        return path;
    }

    /**
     * Uses key 0, the first app in the server list, with the same empty-string rule as the other
     * getters.
     */
    public String getFirstAppIconPath() {
        String path;
        if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            path = moreGamesReultBean.IconsPath.get(0);
        } else {
            path = null;
        }
        TLog.d(TAG, "getFirstAppIconPath is called , value: " + path);
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
            TLog.e(TAG, "FirstAppIconPath is illegal,");
            path = "";
        } else {
            TLog.i(TAG, "FirstAppIconPath is ok,  value is " + path);
        }

        return path;
    }


    /**
     * Same rule as getButtonImagePath, applied to the secondary button image.
     */
    public String getSmallButtonImagePath() {
        String path = moreGamesReultBean.smallButtonImagePath;
        TLog.d(TAG, "getSmallButtonImagePath is called , value: " + path);
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
            TLog.e(TAG, "SmallButtonImagePath is illegal,");
            path = "";
        } else {
            TLog.i(TAG, "SmallButtonImagePath is ok,  value is " + path);
        }

        return path;
    }





    /**
     * unityMessageListener and gameObjName receive and address the string messages for appear,
     * disappear and download-finished events; they are used only when AppPlateform.isUnity3D() is
     * true.
     */
    private UnityMessageListener unityMessageListener;
    private String gameObjName;

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Joins the getIconsPath result with commas and strips the trailing one, so paths a and b give
     * a,b; an empty list gives an empty string.
     */
    public String getIconsPathForUntiy3D() {
        String path = "";
        ArrayList<String> PathList = getIconsPath();
        if (PathList != null && !PathList.isEmpty()) {
            for (String s : PathList) {
                path += s + ",";
            }
            if (path.endsWith(",")) {
                path = path.substring(0, path.lastIndexOf(","));
            }

        }
        return path;
    }

    public void refreshIcons(){

    }


    /**
     * Draws an opaque rounded rectangle with corner radius pixels, then draws the source with
     * SRC_IN so pixels survive only inside that shape and the corners become transparent. On any
     * exception, such as a null b, the input is returned unchanged.
     */
    public Bitmap getRoundRectBitmap(Bitmap b, int pixels) {
        try {
            int width = b.getWidth();
            int height = b.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建一个和原始图片一样大小位图

            Canvas canvas = new Canvas(bitmap); // 创建帆布
            Paint paint = new Paint(); // 创建画笔

            Rect rect = new Rect(0, 0, width, height); // 创建一个和原始图片一样大小的矩形
            RectF rectF = new RectF(new Rect(0, 0, width, height));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(b, new Rect(0, 0, width, height), rect, paint);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Two lowercase hex digits per byte, zero-padded: 0x0A gives 0a and -1 gives ff. Null or empty
     * input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static final String TYPE_GIF = "gif";
    public static final String TYPE_JPG = "jpg";
    public static final String TYPE_PNG = "png";
    public static final String TYPE_BMP = "bmp";
    public static final String TYPE_UNKNOWN = "unknown";

    // 根据文件头字节判断图片类型
    public static String getPicType(FileInputStream fis) {
        String filetype = TYPE_UNKNOWN;
        byte[] b = new byte[4];
        try {
            fis.read(b, 0, b.length);
            String type = bytesToHexString(b).toUpperCase();
            if (type.contains("FFD8FF")) {
                filetype = TYPE_JPG;
            } else if (type.contains("89504E47")) {
                filetype = TYPE_PNG;
            } else if (type.contains("47494638")) {
                filetype = TYPE_GIF;
            } else if (type.contains("424D")) {
                filetype = TYPE_BMP;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filetype;
    }

    /**
     * True only when the header type is known and the path ends with that type string, so icon.png
     * with a PNG header passes, while a .jpeg name never does because the type is jpg. A missing
     * file gives false.
     */
    public static boolean isPicFormatRight(String path) {
        try {
            String type = getPicType(new FileInputStream(new File(path)));
            if (type != null && !type.equals(TYPE_UNKNOWN)) {
                return path.endsWith(type);
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Deprecated
    private class MoreGameActionBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_MOREAPPS_DISMISS = "com.chartboost.MORE_APPS.DISMISS";
        public static final String ACTION_MOREAPPS_DISPLAY = "com.chartboost.MORE_APPS.DISPLAY";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MOREAPPS_DISMISS.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
                }
                if (listener != null) {
                    listener.onMoreGameDidDisappeared();
                }
            } else if (ACTION_MOREAPPS_DISPLAY.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
                }
                if (listener != null) {
                    listener.onMoreGameDidAppeared();
                }
                TLog.d(TAG, "show more game web page and send event by analytics");
                AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1);
            }


        }
    }

    @Deprecated
    private void registerMoreGamesActionReceiver() {
        MoreGameActionBroadcastReceiver receiver = new MoreGameActionBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISMISS);
        intentFilter.addAction(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISPLAY);
        if (mContext != null) {
            mContext.registerReceiver(receiver, intentFilter);
        }
    }


    /**
     * 当游戏内的更多游戏界面被激活时的回调函数
     */
    public void moreGamesShowed() {
        // Unlike the listener calls, the analytics event below is sent on every call.
        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
        }
        if (listener != null) {
            listener.onMoreGameDidAppeared();
        }
        TLog.d(TAG, "show more game web page and send event by analytics");
        AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1);
    }

    /**
     * 当游戏内的更多游戏界面被关闭时的回调函数
     */
    public void moreGamesClosed() {

        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
        }
        if (listener != null) {
            listener.onMoreGameDidDisappeared();
        }
    }

    private void noticeUi() {
        // downloadCallback runs on a download thread, so listeners are called on the UI thread;
        // the Java listener is called before the message is sent.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "MoreGameIconDowloaded 下载完成");
                if (listener != null) {
                    listener.onMoreGameIconDowloaded();
                }
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDownloadImagesFinished", "icons download finished");
                }
            }
        });

    }

    public void destroy() {
        // Clears only the static reference; the next getInstance(context) builds a new instance
        // and URL, while threads already started keep reporting to the old one.
        instance = null;
    }
}
