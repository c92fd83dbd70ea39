/*
 * Does the Android work behind SystemManager's calls: window brightness, memory, battery, network
 * and Wi-Fi readings, album and camera picks, JPEG saving and screenshots. Most methods reach the
 * system through AppActivity.s_instance, so they assume the game activity has already been
 * created. The album and camera methods start activities with SystemManager's request codes, and
 * AppActivity.onActivityResult routes the answers back. A new image goes through newImagePath,
 * then saveImage, then SystemManager.sendPhotoPathToLua.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 系统功能的实现，由 SystemManager 调用
 */
public class SystemAPI {
	private static final String TAG = "SystemAPI";
	private static final int WIFI_SIGNAL_LEVELS = 5;

	/**
	 * value is 0..255, as the system brightness setting.
	 */
	public static void setBrightness(Activity activity, int value) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Maps 0..255 onto the 0..1 float the window expects; for example, 128 gives about 0.502.
		// Values outside that range are passed on unchecked.
		params.screenBrightness = value / 255.0f;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Total memory in decimal megabytes, as getMemroyToLua counts the available memory.
	 */
	public static String getMemroyStr() {
		ActivityManager am = (ActivityManager) AppActivity.s_instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Integer division by 1000000 truncates; for example, 3999999999 bytes gives "3999".
		return String.valueOf(mi.totalMem / 1000000);
	}

	public static int getBatteryLevel(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scales level against the broadcast's own scale; for example, level 21 of scale 50 gives
		// 21*100/50 = 42. Integer division drops any fraction, and the scale of 100 is used only
		// when the extra is absent.
		return level * 100 / scale;
	}

	/**
	 * The type name of the active network, such as WIFI or MOBILE, or NONE when not connected.
	 */
	public static String getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network and one that exists but isn't connected both read as NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}

	/**
	 * Signal level 0..4 of the current connection, or 0 when the broadcast says Wi-Fi is not
	 * enabled.
	 */
	public static int getWifiSignalLevel(Context context, Intent intent) {
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		// Only the state carried by the broadcast is checked here; the RSSI itself is read live
		// from WifiManager's current connection.
		if (state != WifiManager.WIFI_STATE_ENABLED) {
			return 0;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), WIFI_SIGNAL_LEVELS);
	}

	public static void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		AppActivity.s_instance.startActivityForResult(intent, SystemManager.REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Opens the camera to write its photo to path, and returns the Uri that the camera was given.
	 */
	public static Uri getImageFromCamera(String path) {
		AppActivity activity = AppActivity.s_instance;
		// FileProvider requires this authority to match a provider declared for the package. A
		// path outside that provider's configured roots makes getUriForFile throw.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write through the content Uri it was handed.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, SystemManager.REQUEST_CODE_CAPTURE_CAMEIA);
		// Returned so the photo can be located later, because a camera given EXTRA_OUTPUT may
		// answer with no data intent.
		return uri;
	}

	/**
	 * A new file name, from the time, in the app's image folder, which is made if missing.
	 */
	public static String newImagePath() {
		String path = AppActivity.s_instance.getFilesDir().getAbsolutePath() + SystemManager.SAVED_IMAGE_DIR_PATH;
		// The result of mkdirs is ignored: it is false both when the folder already exists and
		// when it can't be made.
		new File(path).mkdirs();
		// The name comes from the millisecond clock, so two calls within the same millisecond
		// produce the same path.
		return path + "/IMG_" + System.currentTimeMillis() + ".jpg";
	}

	public static Uri getUri(Intent intent) {
		return intent.getData();
	}

	/**
	 * The file path that the media store gives for uri, or the uri's own path where it gives none.
	 */
	public static String getRealPathFromURI(Uri uri) {
		String path = uri.getPath();
		// Asks the resolver for the DATA column. A null cursor, an empty cursor or a null value
		// all leave the uri's own path as the answer.
		Cursor cursor = AppActivity.s_instance.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Writes bitmap to path as a JPEG; false when there is no bitmap or the file can't be written.
	 */
	public static boolean saveImage(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Saves at quality 90 and passes through compress's own false result. The
			// try-with-resources closes the stream on every path.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void saveImageToGallery(String path) {
		try {
			// Decodes the file again into a Bitmap for insertImage and uses the file name as the
			// title. Failures are only logged, so the caller gets no signal.
			MediaStore.Images.Media.insertImage(AppActivity.s_instance.getContentResolver(),
					BitmapFactory.decodeFile(path), new File(path).getName(), null);
		} catch (Exception e) {
			Log.e(TAG, "saveImageToGallery: " + path, e);
		}
	}

	/**
	 * Draws the activity's window into a new JPEG and sends its path to Lua.
	 */
	public static void takeScreenShot() {
		View view = AppActivity.s_instance.getWindow().getDecorView();
		// Sized from the decor view, so a window that hasn't been laid out yet has zero width, and
		// createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String path = newImagePath();
		if (saveImage(bitmap, path)) {
			SystemManager.sendPhotoPathToLua(path);
		} else {
			Log.e(TAG, "takeScreenShot: 保存图片失败");
		}
		// Recycled whether or not the save worked; the bitmap must not be touched after this.
		bitmap.recycle();
	}
}
