/*
 * Static bridge methods called from Unity that reach Android features through
 * UnityPlayer.currentActivity. The update check and APK download wrap CheckUpdateUtils and forward
 * results to a Unity object and method by UnitySendMessage, always as strings. Other methods cover
 * immersive system UI, reading system properties by reflection, device identifiers (model, wlan0
 * MAC, Android ID), checking whether a package is installed, sharing a file, and saving an image
 * into DCIM/Camera and the media store. getMac and getAndroidId are instance methods, while all
 * the others are static.
 */
package cn.eldano.unityutils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Util {

    /**
     * Written from the update worker thread, and only when a newer version is reported. Otherwise
     * it keeps the previous value.
     */
    static CheckUpdateUtils.UpdateResult updateResult;

    public static void checkUpdate(String url, String updateName, String gameObjectName, String methodName){
        checkUpdate(url, updateName, null, gameObjectName, methodName);
    }
    /**
     * Only onStart is forwarded, so Unity receives nothing when the check fails.
     */
    public static void checkUpdate(String url, String updateName, String token, final String gameObjectName, final String methodName){
        log("请求更新:" + gameObjectName);
        CheckUpdateUtils.checkUpdate(UnityPlayer.currentActivity, url, updateName, token, new CheckUpdateUtils.CheckUpdateCallback() {
            @Override
            public void onStart(CheckUpdateUtils.UpdateResult result) {
                if (result.isNeedUpdate()){
                    updateResult = result;
                }
                // Sent whether or not an update is needed. The Unity side must read needUpdate
                // from the JSON.
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, result.toJson());
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onFinish(String path) {

            }
        });
    }

    /**
     * Forwards only progress, as a decimal string such as "50". Failure and completion are not
     * reported to Unity.
     */
    public static void downApkInstall(String path, final String gameObjectName, final String methodName){
        CheckUpdateUtils.downloadAndInstall(UnityPlayer.currentActivity, path, new CheckUpdateUtils.CheckUpdateCallback() {
            @Override
            public void onStart(CheckUpdateUtils.UpdateResult result) {

            }

            @Override
            public void onProgress(int progress) {
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, progress + "");
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onFinish(String path) {

            }
        });
    }

    /**
     * Window flags must change on the UI thread, hence the post to the main looper.
     * IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide again.
     */
    public static void hideBottomButton() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }


    /**
     * 获取系统属性
     * @throws IllegalArgumentException
     */
    public static String get(Context context, String key) throws IllegalArgumentException {
        // Stays "" if the class or method lookup fails, because those exceptions are swallowed
        // below. Only IllegalArgumentException is rethrown.
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method method = SystemProperties.getMethod("get", typeArgs);
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = key;
            // get is static, so the Class object passed as the receiver is ignored by invoke.
            ret = (String) method.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ;
        }
        return ret;
    }

    public static String getDeviceModel(){
        String model = Build.MODEL;
        Log.e("UnityUtil", "设备型号：" + model);
        return model;
    }

    /**
     * Uses the current Unity activity as the context for get.
     */
    public static String getCustomValue(String key){
        return get(UnityPlayer.currentActivity, key);
    }

    /**
     * Opens the Wi-Fi settings screen specifically, not the general settings.
     */
    public static void openSetting(){
        UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Returns null when interface enumeration throws or no wlan0 interface has an address.
     */
    public static String getUniqueId() {
        String uniqueId = null;
        try {
            uniqueId = macAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    /**
     * Formats every interface's address but returns only wlan0's. Interfaces with a null or empty
     * hardware address are skipped.
     */
    public static String macAddress() throws SocketException {
        String address = null;
        // 把当前机器上的访问网络接口的存入 Enumeration集合中
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface netWork = interfaces.nextElement();
            // 如果存在硬件地址并可以使用给定的当前权限访问，则返回该硬件地址（通常是 MAC）。
            byte[] by = netWork.getHardwareAddress();
            if (by == null || by.length == 0) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : by) {
                // For a Byte, Formatter treats negatives as unsigned, so (byte) -1 prints "FF" and
                // bytes 0x0A, 0x1B build "0A:1B:".
                builder.append(String.format("%02X:", b));
            }
            // Removes the trailing colon left by the loop.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            String mac = builder.toString();
            // 只取 wlan0 接口的地址
            if (netWork.getName().equals("wlan0")) {
                address = mac;
                break;
            }
        }
        return address;
    }

    /**
     * Creates the directory if needed and returns the path with a trailing slash.
     */
    public static String getPhotoPath(){
        String picturePath =  Environment.getExternalStorageDirectory() + "/"+ Environment.DIRECTORY_DCIM+"/Camera/";
        File directory = new File(picturePath);
        if (!directory.exists()) {
            directory.mkdirs();
        } else if (directory.isFile()) {
            directory.mkdirs();
        }
        return picturePath;
    }

    /**
     * Sends "true" or "false" to Unity depending on whether packageName appears among the
     * installed packages.
     */
    public static void isAvilible(String messageObj, String messageFunc, String packageName){
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        //这里判断是否安装了指定包名的应用
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                pName.add(pI.packageName);
            }
        }
        System.out.println("调用微信检测插件.....");
        boolean installed = pName.contains(packageName);
        UnityPlayer.UnitySendMessage(messageObj, messageFunc,  installed + "");
    }

	//android系统分享
	public static void shareMessage(String uripath){
        System.out.println("分享---地址：" + uripath);
        File file = new File(uripath);
        if (!file.exists()) {
            System.out.println("分享文件不存在");
            return;
        }

        Uri uri = Uri.fromFile(file);
        Log.d("share", "uri:" + uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "分享"));
		
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Always logs at debug level, with no flag like CheckUpdateUtils.isDebug.
	 */
	static void log(String message){
        Log.d("UnityUtil", message);
    }

    /**
     * Runs on a new thread. It re-encodes the image as a quality-100 JPEG named by current
     * milliseconds in the DCIM/Camera folder, then registers it with the media store.
     */
    public static void saveAlbum(final String path){
        //创建一个子线程保存图片，避免阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    
                    log("保存开始");
                    // decodeFile returns null for a missing or undecodable file. compress then
                    // throws a NullPointerException, which reaches the outer catch and logs
                    // failure.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    File appDir = new File(getPhotoPath());
                    log(Environment.getExternalStorageDirectory().toString());
                    //如果指定文件夹不存在则创建
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }

                    //取出bitmap对象的图片并保存至指定的文件夹
                    String fileName = System.currentTimeMillis() + ".jpg";
                    log(appDir + "/" + fileName);
                    File file = new File(appDir, fileName);
                    FileOutputStream fos = null;
                    // Write errors are only printed, and execution goes on to insert the media row
                    // and log success.
                    try {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    log("转存图片成功");

                    //保存图片后发送广播通知更新数据库
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    UnityPlayer.currentActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // From KitKat on, a scan broadcast is sent. Older versions use
                    // MediaScannerConnection and are the only branch that recycles the bitmap.
                    if(hasKitkat()) {
                        UnityPlayer.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+ file.getPath())));
                    } else {
                        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                log("Scanned " + path + ":");
                                log("uri=" + uri);
                            }
                        });
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.gc();
                        }
                    }

                    log("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    log("保存失败");
                }
            }
        }).start();
    }

    /**
     * Reads the wlan0 address file through a shell cat and sends the first line, trimmed. If no
     * line is read, null is sent.
     */
    public void getMac(String gameobject, String method) {
        String macSerial = null;
        String str = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address " );
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Ends after the first non-null line or at end of stream.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(gameobject, method, macSerial);
    }


    /**
     * Sends the ANDROID_ID secure setting to Unity and prints it to standard output.
     */
    public void getAndroidId(String gameobject, String method){
        String androidId =  Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        UnityPlayer.UnitySendMessage(gameobject, method, androidId);

        System.out.println("取到Android ID ："+ androidId);
    }

}
