/*
 * Checks a remote endpoint for a newer build of the app, then downloads the APK and opens the
 * system installer, reporting each stage through a callback. checkUpdate sends a GET with the
 * update name, parses the JSON reply into an UpdateResult, compares the server version with the
 * installed versionCode, and hands the result to onStart. downloadAndInstall streams the file into
 * the cache directory, reports percent progress, launches an install intent and then calls
 * onFinish. Both run on a new thread each call and invoke the callback from that thread, and the
 * two share no state.
 */
package cn.eldano.unityutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckUpdateUtils {

    private static String TAG = "UPDATE";
    /**
     * Public and static so callers can turn off logging for the whole class. Only log reads it.
     */
    public static boolean isDebug = true;

    /**
     * checkUpdate reports through onStart and onFailed. downloadAndInstall reports through
     * onProgress, onFinish and onFailed.
     */
    public interface CheckUpdateCallback{
        void onStart(UpdateResult result);
        void onProgress(int progress);
        void onFailed(int code);
        void onFinish(String path);
    }

    /**
     * Logs at error level so messages show under default filters, and only while isDebug is true.
     */
    public static void log(String content){
        if (isDebug){
            Log.e(TAG, content);
        }
    }

    /**
     * Returns at once, and the request runs on its own thread. A null token means no token header
     * is sent.
     */
    public static void checkUpdate(final Context context, final String apiUrl, final String updateName, final String token, final CheckUpdateCallback callback){
        final UpdateResult updateResult = new UpdateResult();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Appends the query with "?", so apiUrl must not already carry a query string.
                    // updateName is URL-encoded as UTF-8, so "my game" becomes "my+game".
                    String url =  apiUrl + "?name=" + URLEncoder.encode(updateName, "UTF-8");
                    //创建HttpUrlConnction对象。
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (token != null){
                        conn.setRequestProperty("token", token);
                        // The connection's URL was fixed at openConnection, so this masked marker
                        // only changes what gets logged. The real token travels as the header set
                        // just above.
                        url += "&token=***";
                    }
                    log("请求url:" + url);
                    // getResponseCode sends the request. Only 200 is parsed, and any other status
                    // is passed unchanged to onFailed.
                    if (conn.getResponseCode() == 200){
                        byte[] data = new byte[1024];
                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                        // Buffers the whole body in memory in 1024-byte chunks until read returns
                        // -1.
                        while (true) {
                            int len = conn.getInputStream().read(data);
                            if (len == -1)
                                break;
                            arrayOutputStream.write(data, 0, len);
                        }
                        // Decodes the body with the platform default charset.
                        String response = arrayOutputStream.toString();
                        log("升级结果：" + response);
                        if (response != null){
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when "code" is missing, so only an explicit 1000
                            // fills in the result.
                            int resultCode = jsonObject.optInt("code");
                            if (resultCode == 1000){
                                // If "data" is absent, optJSONObject returns null, and the next
                                // line throws a NullPointerException. The catch below turns that
                                // into onFailed(10001).
                                jsonObject = jsonObject.optJSONObject("data");
                                String fileUrl = jsonObject.optString("fileUrl");
                                int version = jsonObject.optInt("version");
                                String description = jsonObject.optString("desc");
                                String updateTime = jsonObject.optString("updateTime");
                                updateResult.setName(updateName);
                                updateResult.setFileUrl(fileUrl);
                                updateResult.setDesc(description);
                                updateResult.setVersion(version);
                                updateResult.setUpdateTime(updateTime);

                                // Compares against the installed versionCode. For example,
                                // installed 5 and server 6 sets needUpdate, while 6 against 6
                                // leaves it false.
                                PackageManager manager = context.getPackageManager();
                                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                                int appVersion = info.versionCode; // 版本号
                                if (appVersion < version){
                                    updateResult.setNeedUpdate(true);
                                } else {
                                    log("版本一致：" + appVersion);
                                }

                            }else{
                                log("无结果：" + response);
                            }

                            // Reached for both code 1000 and any other code. In the second case
                            // the result keeps its defaults (needUpdate false, strings null), so
                            // callers must check isNeedUpdate.
                            callback.onStart(updateResult);

                        }else{
                            log("数据为空");
                            callback.onFailed(10000);
                        }

                    }else{
                        log("请求失败：" + conn.getResponseCode());
                        callback.onFailed(conn.getResponseCode());
                    }

                } catch (Exception e) {
                    log("网络异常：" + e.getMessage());
                    e.printStackTrace();
                    callback.onFailed(10001);
                }
            }
        }).start();
    }

    /**
     * path is the download URL of the APK. The work runs on a new thread.
     */
    public static void downloadAndInstall(final Context context, final String path, final CheckUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requires external storage to be mounted, even though the file is written to
                    // the internal cache directory. Otherwise it fails with 2000.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The file name is fixed to the package name, so each download overwrites
                        // the previous APK.
                        String fileName = context.getCacheDir()+"/"+context.getPackageName()+".apk";
                        HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(path).openConnection();
                        log("下载路径：" +path);
                        if(httpURLConnection.getResponseCode()==200){
                            InputStream inputStream = httpURLConnection.getInputStream();
                            int totalSize = httpURLConnection.getContentLength();
                            log("下载长度：" + totalSize);
                            File file = new File(fileName);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte []bytes = new byte[2048];
                            int len=0, currentSize = 0;
                            // Stops when read returns -1, or 0, and flushes after every chunk.
                            while((len=inputStream.read(bytes))>0){
                                fileOutputStream.write(bytes, 0, len);
                                fileOutputStream.flush();
                                currentSize += len;
                                // The float cast avoids integer division. For example, 5120 bytes
                                // of 10240 gives (int) 50.0 = 50.
                                int progress = (int) ((float) currentSize / totalSize * 100);
                                log("进度：" + progress);
                                callback.onProgress(progress);
                            }
                            fileOutputStream.close();
                            inputStream.close();

                            SystemClock.sleep(1000);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Required because the context may not be an Activity and the call
                            // comes from a worker thread.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //判断版本大于等于7.0
                                uri = FileProvider.getUriForFile(UnityPlayer.currentActivity,// 本应用程序上下文，注意不是类名
                                        UnityPlayer.currentActivity.getPackageName(), // 本应用程序包名，AndroidManifest中指定
                                        file); // 共享的文件
                                // 给目标应用一个临时授权
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                // 版本在7.0以下,不变
                                // 安装包在私有缓存目录，让安装程序能读到
                                file.setReadable(true, false);
                                 // Below 7.0 the installer reads the file directly, so it needs
                                 // world read access to the private cache file.
                                 uri = Uri.fromFile(file);
                            }
                            log("安装包Uri：" + uri);
                            // This MIME type routes the intent to the package installer.
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            context.startActivity( intent);
                            // Fires once the installer is launched, not once installation
                            // completes, and passes the download URL rather than the local file.
                            callback.onFinish(path);
                        }else{
                            callback.onFailed(httpURLConnection.getResponseCode());
                        }

                    }else{
                        log("内存卡不可用，或者解析错误");
                        callback.onFailed(2000);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed. Unlike checkUpdate, no onFailed is sent.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Token-less overload. It takes an Activity, though the worker accepts any Context.
     */
    public static void checkUpdate(Activity context, String apiUrl, String updateName, CheckUpdateCallback callback){
        checkUpdate(context, apiUrl, updateName, null, callback);
    }

    /**
     * Holder that checkUpdate fills from the server's data object plus the local version
     * comparison.
     */
    public static class UpdateResult{
        private String name;
        private String fileUrl;
        private String desc;
        private int version;
        private String updateTime;
        private boolean needUpdate;

        /**
         * org.json drops keys whose value is null. For a non-1000 reply, the JSON therefore holds
         * only needUpdate and version (0).
         */
        public String toJson(){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonObject.put("needUpdate", needUpdate);
                jsonObject.put("fileUrl", fileUrl);
                jsonObject.put("desc", desc);
                jsonObject.put("version", version);
                jsonObject.put("updateTime", updateTime);
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
