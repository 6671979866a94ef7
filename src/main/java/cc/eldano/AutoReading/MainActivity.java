/*
 * Bridges a Unity game to Android services. Unity scripts call the public methods on this
 * activity, and results come back asynchronously through UnityPlayer.UnitySendMessage to a named
 * game object and method. Portrait capture is a chain: getPortrait starts the camera or the
 * gallery, onActivityResult routes each result by request code into a crop step that uses a shared
 * temp file, and the crop result is decoded, clipped to a rounded square and saved as a PNG.
 * Transform data is gathered by saveTransfromData into two lists and later written out by
 * WriteResetTransfromFile.
 */
package cc.eldano.AutoReading;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * These request codes tell the activity results apart in onActivityResult; any successful
	 * result whose code is neither camera nor pick is treated as the crop result.
	 */
	private static final int CAMERA_REQUEST_CODE = 101;
	private static final int PICK_REQUEST_CODE = 100;
	private static final int CROP_REQUEST_CODE = 103;
	/**
	 * Distinct code that onRequestPermissionsResult matches, so answers to any other permission
	 * request are ignored there.
	 */
	private static final int REQUEST_CODE = 10100; // 权限
	private Context mContext;
	/**
	 * Report target set by getPermiss and read later by onRequestPermissionsResult; a second
	 * getPermiss call before the answers arrive redirects the reports to the newer target.
	 */
	public String mPermissionObjName;
	public String mPermissionMethodName;

	// 保存的内容
	public ArrayList<Hashtable<String, String>> mStaticHsArratlist = new ArrayList<Hashtable<String, String>>();
	/**
	 * Entries whose IsStatic flag is not "true"; neither list is ever cleared, so each file write
	 * includes every entry saved so far.
	 */
	public ArrayList<Hashtable<String, String>> mHsArratlist = new ArrayList<Hashtable<String, String>>();
	private TelephonyManager tm;
	/**
	 * Temp file shared by the portrait chain: the camera writes to it, the crop reads it or a
	 * picked URI, and the crop writes back over it. It is set in getPortrait, so that call must
	 * come first.
	 */
	private File mTemFile;
	private String mPortraitPath;
	/**
	 * Used both as the crop's output width and height and as the corner radius; it stays 200 until
	 * getPortrait passes a size.
	 */
	private int mPortraitSize = 200;
	private String mCallBackGameobjName = "GameManger";
	private String mCallbackMethodName = "potraitCallback";
	/**
	 * Computed once when the activity object is created.
	 */
	private String mDirectoryPath = Environment.getExternalStorageDirectory()
			+ "/YCHD/portrait";
	private String mTransfromDataPath = Environment.getExternalStorageDirectory()
			+ "/YCHD/transfromData";
	public static final String TYPE_CAMERA = "camera", TYPE_ALBUM = "album";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
	}
	// Requests the runtime permissions; each answer goes to Unity as "permission|true" or "permission|false"
	public void getPermiss(String gameObj,String method){

		// Runtime permissions exist only above LOLLIPOP_MR1 (API 22); on older versions nothing is
		// sent to Unity.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// Permissions requested at runtime
			String[] permissStringsArray = { android.Manifest.permission.CAMERA,// Camera
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,// 写存储卡
					android.Manifest.permission.READ_EXTERNAL_STORAGE,// 读存储卡
					android.Manifest.permission.READ_PHONE_STATE, // Device ID
					android.Manifest.permission.INTERNET
			};
			mPermissionObjName=gameObj;
			mPermissionMethodName=method;
			for (String per : permissStringsArray) {
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) { // Check whether the permission is already granted
					// Permission refused before: report it to Unity
					if (shouldShowRequestPermissionRationale(per)) {
						// Unity may therefore get a "false" report for such a permission both here
						// and again from onRequestPermissionsResult.
						UnityPlayer.UnitySendMessage(gameObj, method,
								per+"|false");
					}
				}
			}
			// Ask for the permissions
			requestPermissions(permissStringsArray, REQUEST_CODE);
		}
	}
	//permission callback
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Sends one message per entry, pairing permissions[i] with grantResults[i]; an empty
			// result array, as when the request is interrupted, sends nothing.
			for (int i = 0; i<grantResults.length;i++) {
				if (grantResults.length > 0
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// handle 当用户同意后 callback
					UnityPlayer.UnitySendMessage(mPermissionObjName,mPermissionMethodName, permissions[i]+"|true");
					// Negative callback when the user refuses consent
				} else {
					UnityPlayer.UnitySendMessage(mPermissionObjName,mPermissionMethodName, permissions[i]+"|false");
				}
			}

			break;
		default:
			break;
		}
	}
	// Runs the given command and sends its first output line to Unity
	public void getBrandName(String objName, String prop, String method){
		// Unity receives null if the command could not be started.
		UnityPlayer.UnitySendMessage(objName, method, getProp(prop));
	}
	// Runs the given command and returns the first line of its output
	public static String getProp(String name) {
		String line = null;
		Process process = null;
		try {
			// exec splits the string on whitespace into a program and its arguments, so a value
			// like "getprop some.key" runs getprop with one argument.
			process = Runtime.getRuntime().exec(name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		try {
			// Only the first output line is read, and it is null when the command prints nothing;
			// the process is not waited on.
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return line;
	}
	
	// Parses "key:value,key:value" data and keeps it in the static or dynamic list
	public void saveTransfromData(String data,String IsStatic){

		System.out.println("保存transfromdata String");
		// Example: "Name:Tree,px:1.5,py:0,pz:2,ry:90,scale:1" yields a table of six keys. An item
		// with no colon makes datas[1] throw, a value holding a colon is cut at it, and a repeated
		// key keeps its last value.
		String[] infos = data.split(",");
		Hashtable<String, String> hs = new Hashtable<String, String>();
		for (int i = 0; i < infos.length; i++) {
			String[] datas = infos[i].split(":");

			System.out.println(datas[0] + "--->" + datas[1]);
			hs.put(datas[0], datas[1]);
		}

		// Any flag other than "true", in any letter case, goes to the dynamic list.
		if (IsStatic.toLowerCase().equals("true")) {
			mStaticHsArratlist.add(hs);
		} else {
			mHsArratlist.add(hs);
		}

	}

	// Writes the collected transform data as C# case snippets to a file
	public void WriteResetTransfromFile(String IsStatic) {
		System.out.println("WriteResetTransfromFile......");

		StringBuilder sb = new StringBuilder();
		ArrayList<Hashtable<String, String>> list;
		String path;
		// Determine whether static objects, then take different data arrays
		if (IsStatic.toLowerCase().equals("true")) {
			list = mStaticHsArratlist;
			path = "/transfromStaticData.txt";
		} else {
			list = mHsArratlist;
			path = "/transfromData.txt";
		}
		// Each entry needs all of Name, px, py, pz, ry and scale. A missing number key makes
		// parseFloat throw, which aborts before anything is written. Example entry Tree with px
		// 1.5, py 0, pz 2, ry 90 and scale 1 gives: case "Tree": offPostion = new
		// Vector3(1.5f,0.0f,2.0f); offRotation = new Vector3(0,90.0f,0); offScale =
		// Vector3.one*1.0f; break;
		for (int i = 0; i < list.size(); i++) {
			sb.append("case " + "\"" + list.get(i).get("Name") + "\"" + ":"
					+ "\n"); // Landmark Name
			float px = Float.parseFloat(list.get(i).get("px"));
			float py = Float.parseFloat(list.get(i).get("py"));
			float pz = Float.parseFloat(list.get(i).get("pz"));
			float ry = Float.parseFloat(list.get(i).get("ry"));
			float scale = Float.parseFloat(list.get(i).get("scale"));
			sb.append("offPostion = new Vector3(" + px + "f," + py + "f,"
					+ pz + "f);" + "\n"); // Offset position
			sb.append("offRotation = new Vector3(0," + ry + "f" + "," + 0
					+ ");" + "\n"); // Euler angle
			sb.append("offScale = Vector3.one*" + scale + "f;" + "\n"); // SCALE
			sb.append("break;" + "\n");
		}

		// Write Data
		try {
			File dirs = new File(mTransfromDataPath);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			// The leading slash in path is joined under dirs, giving for example
			// YCHD/transfromData/transfromData.txt. Each call overwrites the file, and the bytes
			// use the platform default charset.
			File file = new File(dirs, path);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes());
			fos.close();
			System.out.println("WriteResetTransfromFile写入成功！！！！！");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("WriteResetTransfromFile写入出错！");
		}
	}

	// Get Device Model
	public void getDeviceModel(String objName, String method) {
		UnityPlayer.UnitySendMessage(objName, method, android.os.Build.MODEL);
	}

	// Get Device ID
	public void getDeviceId(String objName, String method) {
		// The TelephonyManager is fetched lazily once and reused.
		if (tm == null) {
			tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Needs the READ_PHONE_STATE permission that getPermiss requests.
		String deviceId = tm.getDeviceId();
		UnityPlayer.UnitySendMessage(objName, method, deviceId);
		System.out.println("取到设备ID ：" + deviceId);
	}

	// Get the MAC address of the phone
	public void getMac(String objName, String method) {
		InputStreamReader ir = null;
		LineNumberReader input = null;
		Process process;
		// Reads the wlan0 interface address through the shell; if the command fails or prints
		// nothing, Unity receives null.
		String command = "cat /sys/class/net/wlan0/address ";
		String macAddress = null;
		try {
			process = Runtime.getRuntime().exec(command);

			ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);
			macAddress = input.readLine();
			if (macAddress != null) {
				macAddress = macAddress.trim();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		UnityPlayer.UnitySendMessage(objName, method, macAddress);
	}

	// Get the phone's Android ID
	public void getAndroidId(String objName, String method) {
		String androidId = Settings.Secure.getString(
				this.getContentResolver(), Settings.Secure.ANDROID_ID);
		UnityPlayer.UnitySendMessage(objName, method, androidId);
		System.out.println("取到Android ID ：" + androidId);

	}

	// Sends the DCIM/Camera path to Unity, creating the folder if needed
	public void getPhotoPath(String objName, String method) {

		 String SDPATH = Environment.getExternalStorageDirectory()
		 + "/"+ Environment.DIRECTORY_DCIM +"/Camera/";
		File f = new File(SDPATH);
		// The path is sent to Unity whether or not mkdirs succeeds.
		if (!f.exists() || f.isFile()) {
			f.mkdirs();
		}
		UnityPlayer.UnitySendMessage(objName, method, SDPATH);
	}
	
	/*Registers an existing photo file with the photo album*/
	public void saveImage(String photo) {
		String url = "";
        // insertImage copies the file into the media store under its own file name as the title
        // and returns the new entry's URI string.
        File f = new File(photo);
        try {
//                 Insert into the media database and get the resulting URI string
            url = MediaStore.Images.Media.insertImage(mContext
				.getContentResolver(), f.getAbsolutePath(), photo.substring(photo.lastIndexOf("/")+1), "");  
                 } catch (FileNotFoundException e) {
                 e.printStackTrace();
                Log.e("stacktrace\t", "false");
                 }
        Log.e("photo",url);
        // Versions from KITKAT up get a scan broadcast; older ones use a MediaScannerConnection
        // whose callback only logs.
        if (this.hasKitkat()) {
//                Ask the media scanner to scan the new photo
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(url));
                intent.setData(uri);
                mContext.sendBroadcast(intent);
        } else {
//                 Older versions: scan through MediaScannerConnection

                 MediaScannerConnection.scanFile(mContext, new String[] { url },
                                 null, new MediaScannerConnection.OnScanCompletedListener() {

                                         @Override
                                         public void onScanCompleted(String path, Uri uri) {
                                                 Log.i("ExternalStorage", "Scanned " + path + ":");
                                                 Log.i("ExternalStorage", "uri=" + uri);
                                         }
                                 });
        }

        // A second scan request for the original path is sent in either branch.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photo)));
}

	
	// Saves JPEG image bytes to the MagicZoo folder and registers them with the photo album
	public void saveImage(String fileName, byte[] data) {

		Bitmap bm = null;
	    Log.v("photo ","0000");
	    Log.d("photo", data.length+"");
	    // An empty array skips decoding; a null bitmap, from empty or undecodable data, ends the
	    // method without saving anything.
	    if(data.length!=0)
	    {
	    	 bm= BitmapFactory.decodeByteArray(data,0,data.length);
	    	 Log.v("photo ","11111");
	    }
	    Log.v("photo ","22222");
	    if(bm==null)
	    {
	    	return;
	    }
	   
		File sdCardDir = new File(Environment.getExternalStorageDirectory(),"MagicZoo");
		Log.e("photo", Environment.getExternalStorageDirectory().toString());
		if(!sdCardDir.exists())
		{
			sdCardDir.mkdirs();
		}
		Log.e("photo", DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis()).toString());
        Log.e("photo", sdCardDir+"/"+fileName);
        
        File file =new File(sdCardDir, fileName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			// The image is re-encoded as JPEG at quality 100 whatever its source format, and
			// fileName is used as given.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("photo","file Create Ok");
		
		String url = "";
		try {
			// Registered to the system photo album
			url = MediaStore.Images.Media.insertImage(this.getContentResolver(),file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("stacktrace\t", "false");
		}
		
		Log.e("photo",url);
		
		if(hasKitkat())
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
			Uri uri = Uri.fromFile(new File(url));  
			intent.setData(uri);  
			this.sendBroadcast(intent);
		}
		else{
			// Older versions: scan through MediaScannerConnection
			MediaScannerConnection.scanFile(this, new String[] { url },
					null, new MediaScannerConnection.OnScanCompletedListener() {
			
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "uri=" + uri);
				}
			});
			// The bitmap is recycled only in the pre-KitKat branch; on newer versions it is left
			// to the garbage collector.
			if (!bm.isRecycled()) { 
					bm.recycle(); 
					System.gc(); // Notify GC recycling memory 
			}
		}
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));	
	}
    
    /**
	 * Determine whether the version of android is KITKAT
	 * @return true: is KITKAT or higher; false: not KITKAT
	 */
	public static boolean hasKitkat() {
		// KITKAT is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	// Reports to Unity whether the given package is installed
	public void isAvilible(String objName, String method, String packageName){
		final PackageManager packageManager = this.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		System.out.println("调用微信检测插件.....");
		

	   // An exact, case-sensitive match on the package name; Unity receives "true" or "false".
	   boolean isContains=pName.contains(packageName);
	   UnityPlayer.UnitySendMessage(objName, method, String.valueOf(isContains));
	}

	// Shares the image at the given path through the system chooser
	public void shareMessage(String path) {
		System.out.println("分享---地址："+path);
		File f = new File(path);
        if (!f.exists()) {
           System.out.println("分享文件不存在"); 
           return;
        } 
		Uri uri=Uri.fromFile(f);
        Log.d("share", "uri:" + uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * Starts the portrait chain. The type must be exactly "camera" or "album"; anything else only
	 * logs. If external storage is not mounted, the method shows a toast and returns before
	 * anything is stored.
	 */
	public void getPortrait(String type,String callBackGameobjName,String callbackMethodName,int size){
		System.out.println("获取照片 ==");
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		File directory = new File(mDirectoryPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// The child "/tem.png" is joined under the portrait directory.
		mTemFile = new File(directory, "/tem.png");
		if (TYPE_CAMERA.equals(type)) {
			takePhoto();
		} else if (TYPE_ALBUM.equals(type)) {
			pickPicture();
		} else {
			Log.e("TAG", "无效的挑选相册类型");
		}
		// These are stored after the picker starts, but the result only arrives later through
		// onActivityResult, so cropPicture and saveBitmap see the new values.
		this.mCallBackGameobjName=callBackGameobjName;
		this.mCallbackMethodName=callbackMethodName;
		this.mPortraitSize=size;
	}

	private void takePhoto() {
		Intent takePictureFromCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image into the temp file, so the returned intent's data is
		// not needed.
		takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mTemFile));
		startActivityForResult(takePictureFromCameraIntent, CAMERA_REQUEST_CODE);
	}

	private void pickPicture() {
		// From KITKAT up the gallery is queried through the media store images URI; older versions
		// use an openable GET_CONTENT picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PICK_REQUEST_CODE);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_REQUEST_CODE);
		}
	}

	/**
	 * The extras ask for a 1:1 crop scaled to mPortraitSize on each side, written back over
	 * mTemFile for saveBitmap to read.
	 */
	private void cropPicture(Uri uri) {
		Intent cropPictureIntent = new Intent("com.android.camera.action.CROP");
		cropPictureIntent.setDataAndType(uri, "image/*");
		cropPictureIntent
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTemFile));
		cropPictureIntent.putExtra("crop", "true");
		cropPictureIntent.putExtra("aspectX", 1);
		cropPictureIntent.putExtra("aspectY", 1);
		cropPictureIntent.putExtra("outputX", mPortraitSize);
		cropPictureIntent.putExtra("outputY", mPortraitSize);
		startActivityForResult(cropPictureIntent, CROP_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so Unity gets no portrait callback in that
		// case.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_REQUEST_CODE) {
				cropPicture(Uri.fromFile(mTemFile));
			} else if (requestCode == PICK_REQUEST_CODE) {
				// For a gallery pick, the chosen image's URI comes from the result intent.
				cropPicture(data.getData());
			} else {
				saveBitmap();
			}
		}
	}

	private void saveBitmap() {
		// A missing or undecodable temp file returns silently, with no callback to Unity.
		Bitmap bmp = BitmapFactory.decodeFile(mTemFile.getPath());
		if (bmp == null) {
			return;
		}
		bmp = toRoundCornerBitmap(bmp, mPortraitSize);
		// A timestamped name keeps every portrait as its own file; the callback is sent only after
		// the PNG is fully written.
		File portraitFile = new File(mDirectoryPath, String.valueOf(System.currentTimeMillis()) + ".png");
		mPortraitPath=portraitFile.getPath();
		try {
			FileOutputStream fos = new FileOutputStream(portraitFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			UnityPlayer.UnitySendMessage(mCallBackGameobjName, mCallbackMethodName, mPortraitPath );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把图片变成圆角
	 * 
	 * @param bitmap  需要修改的图片
	 * @param pixels  圆角的弧度
	 * @return 圆角图片
	 */
	public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int pixels) {
		// The output is pixels by pixels, and the rounded rectangle takes the source bitmap's size
		// with the radius equal to pixels. For a 200 by 200 crop with pixels 200, the corner
		// radius exceeds half the side, so the mask comes out as a circle.
		Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears to transparent so everything outside the mask stays see-through in the PNG.
		canvas.drawARGB(0, 0, 0, 0);
		final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final float roundPx = pixels;
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.reset();
		// SRC_IN keeps bitmap pixels only where the mask was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// The source bitmap is recycled, so callers must not use it after this returns.
		bitmap.recycle();
		return output;
	}
	
}
