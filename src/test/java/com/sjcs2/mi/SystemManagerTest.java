/*
 * Calls SystemManager's static entry points the way Lua does, and checks both the system effect
 * and what reaches Lua, read from the bridge log as "global value" lines. Robolectric shadows
 * supply the battery, network, Wi-Fi, memory, sensor and content-resolver state. Activity results
 * are fed back with receiveResult, so AppActivity.onActivityResult routes them to the image
 * handlers. Saved images end up as new IMG_<millis>.jpg files in the files directory's
 * upLoadImages folder.
 */
package com.sjcs2.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.SystemAPI;
import org.cocos2dx.lua.SystemManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** SystemManager's statics as Lua calls them, with SystemAPI doing the system work. */
public class SystemManagerTest extends GameTestBase {

	private static List<String> lastLuaCall() {
		List<String> calls = luaCalls();
		// Keeps only the newest Lua line, or the empty list, so earlier pushes don't confuse a
		// check.
		return calls.isEmpty() ? calls : calls.subList(calls.size() - 1, calls.size());
	}

	private void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		// Receivers run on the main looper, so idling delivers the broadcast before the
		// assertions.
		idle();
	}

	private void setNetwork(int type, String typeName, NetworkInfo.State state) {
		// newInstance takes no type name, so the name is set by reflection; getNetworkStatus
		// reports exactly that name.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		ReflectionHelpers.setField(info, "mTypeName", typeName); // as a device names it
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	private static File writeJpeg(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap of the requested size, saved as JPEG, which is enough for decoders to
			// read its dimensions back.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The image that reached Lua's gAlbumImagePath, checked to be a new file in the image folder. */
	private File sentImage() {
		List<String> calls = lastLuaCall();
		assertEquals(1, calls.size());
		// The path must be a new IMG_<digits>.jpg in upLoadImages under the files directory, the
		// shape newImagePath produces with this folder.
		assertTrue(calls.get(0), calls.get(0).matches(
				"gAlbumImagePath " + activity.getFilesDir().getAbsolutePath() + "/upLoadImages/IMG_\\d+\\.jpg"));
		return new File(calls.get(0).substring("gAlbumImagePath ".length()));
	}

	@Test
	public void batteryNetworkAndWifiReachLuaOnceTheGameIsEntered() {
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		// Before enterGame, the battery value is held back from Lua even though a broadcast
		// arrived.
		SystemManager.getBatteryPercent();
		assertTrue(luaCalls().isEmpty());

		lua("enterGame@roleId=1&type=4");
		SystemManager.getBatteryPercent();
		// Level 21 of scale 50 gives 21*100/50 = 42.
		assertEquals(Collections.singletonList("gRefreshBatteryPercent 42"), lastLuaCall());

		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Collections.singletonList("gRefreshNetworkStatus WIFI"), lastLuaCall());
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
		// The getter reads the live network, which is now a disconnected mobile one, so it returns
		// NONE.
		assertEquals("NONE", SystemManager.getNetworkStatuValue());
		SystemManager.getNetworkStatus();
		// getNetworkStatus is expected to resend the value cached from the last connectivity
		// broadcast, so Lua still gets WIFI.
		assertEquals(Collections.singletonList("gRefreshNetworkStatus WIFI"), lastLuaCall());

		// Robolectric's calculateSignalLevel answers this share of the top level, whatever the RSSI.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// Half of the top level 4 gives 2.
		assertEquals(Collections.singletonList("gRefreshWIFIStatus 2"), lastLuaCall());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		SystemManager.getWifiStatus();
		// A disabled-state broadcast makes the level 0 without reading the RSSI, and getWifiStatus
		// resends that 0.
		assertEquals(Collections.singletonList("gRefreshWIFIStatus 0"), lastLuaCall());
	}

	@Test
	public void macAddressAndFileText() throws Exception {
		File file = new File(activity.getCacheDir(), "address");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("02:fc:00:00:00:01\n");
		}
		// The file's trailing newline is kept in the returned text.
		assertEquals("02:fc:00:00:00:01\n", SystemManager.loadFileAsString(file.getPath()));
		String mac = SystemManager.getMac();
		// An empty string is accepted as well as the six-pair colon form, since no interface may
		// answer under Robolectric.
		assertTrue(mac, mac.isEmpty() || mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
	}

	@Test
	public void memoryInDecimalMegabytes() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1234567890L;
		info.totalMem = 3999999999L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// 1234567890 available bytes divided by 1000000 gives 1234 as a float, so the fraction of
		// a megabyte is dropped.
		assertEquals(1234.0f, SystemManager.getMemroyToLua(), 0.0f);
		// 3999999999 total bytes truncates to 3999.
		assertEquals("3999", SystemAPI.getMemroyStr());
	}

	@Test
	public void brightnessSetsTheWindow() {
		SystemManager.setBrightness("128");
		// Idled because the window update is expected to run on the main thread after the call
		// returns.
		idle();
		// 128 / 255 is about 0.502, compared with a small tolerance for float rounding.
		assertEquals(128 / 255.0f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void albumPickIsScaledSavedAndSentToLua() throws IOException {
		SystemManager.getImageFromAlbum();
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(SystemManager.REQUEST_CODE_PICK_IMAGE, pick.requestCode);

		// A cancelled pick sends nothing to Lua.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(luaCalls().isEmpty());

		// A 3000x1000 photo on the 320x470 screen: the smaller scaleW 0.11 fits it in the box.
		File photo = writeJpeg(new File(activity.getCacheDir(), "photo.jpg"), 3000, 1000);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sentImage().getPath(), size);
		// The width fits the box exactly at 320.
		assertEquals(320, size.outWidth);
		// The height, 1000 × 320/3000, is about 106.7, and the expected 107 shows it is rounded
		// rather than truncated.
		assertEquals(107, size.outHeight);
	}

	@Test
	public void cameraPhotoIsSavedAndSentToLua() throws IOException {
		SystemManager.getImageFromCamera();
		idle();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(SystemManager.REQUEST_CODE_CAPTURE_CAMEIA, capture.requestCode);
		// The last segment of this Uri is the file name newImagePath chose.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// The camera writes its photo to the file behind the Uri it was given.
		File photo = new File(activity.getFilesDir(), "upLoadImages/" + output.getLastPathSegment());
		writeJpeg(photo, 200, 100);
		// With no data intent, the handler is expected to fall back to the file behind the Uri it
		// gave the camera.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(photo, sentImage());
		assertTrue(BitmapFactory.decodeFile(photo.getPath()) != null);

		// A camera that answers with a Uri and a thumbnail: the thumbnail is saved there and that
		// path reaches Lua.
		File thumb = new File(activity.getCacheDir(), "thumb.jpg");
		Intent answer = new Intent().setData(Uri.fromFile(thumb))
				.putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, answer);
		// When the answer carries both a Uri and a data bitmap, that bitmap is written to the
		// Uri's path, and that path is sent instead.
		assertEquals(Collections.singletonList("gAlbumImagePath " + thumb.getPath()), lastLuaCall());
		// A width of 20 confirms the thumbnail, not the 200-wide photo, was written.
		assertEquals(20, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
	}

	@Test
	public void galleryGetsTheImage() throws IOException {
		File image = writeJpeg(new File(activity.getCacheDir(), "shot.jpg"), 40, 30);
		SystemManager.saveImageToGallery(image.getPath());
		idle();
		// Filtered to the external images Uri, so other inserts don't affect the count.
		List<ContentValues> inserted = shadowOf(activity.getContentResolver()).getInsertStatements().stream()
				.filter(s -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri()))
				.map(s -> s.getContentValues()).collect(java.util.stream.Collectors.toList());
		assertEquals(1, inserted.size());
		// The display name comes from the file name that saveImageToGallery passes as the title.
		assertEquals("shot.jpg", inserted.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void screenShotIsSavedAndSentToLua() {
		SystemManager.takeScreenShot();
		idle();
		Bitmap shot = BitmapFactory.decodeFile(sentImage().getPath());
		// The shot is exactly as wide as the decor view it was drawn from.
		assertEquals(activity.getWindow().getDecorView().getWidth(), shot.getWidth());
	}

	@Test
	public void locationReachesLuaWithPointsInAnyLocale() {
		// A German default locale would write decimal commas, so the expected points show the
		// formatting ignores the default locale.
		Locale.setDefault(Locale.GERMANY);
		SystemManager.refreshLocation(120.5, 30.25, "CN", "Hangzhou");
		// Each coordinate has six decimals, followed by country and city, all joined by commas.
		assertEquals(Collections.singletonList("gCollectUpdateLocationAndroid 120.500000,30.250000,CN,Hangzhou"),
				luaCalls());
	}

	@Test
	public void orientationSensorAndAngles() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is registered first, so initSensor has one to attach its listener
		// to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		SystemManager.initSensor();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		SystemManager.destorySensor();
		// Called twice, which the test expects to be harmless once the listener is gone.
		SystemManager.destorySensor();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		SystemManager manager = new SystemManager();
		manager.changeOrientation(270);
		// 270 degrees is expected to request landscape, and 90 reverse landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		manager.changeOrientation(90);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		manager.changeOrientation(0);
		manager.changeOrientation(135);
		// 0 and 135 leave the earlier request, reverse landscape, in place.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
	}
}
