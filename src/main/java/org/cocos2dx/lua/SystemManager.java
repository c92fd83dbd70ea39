/*
 * Bridges Android system state and device features to the game's Lua layer and native code. init
 * creates the single instance, registers a receiver for battery, Wi-Fi state and connectivity
 * broadcasts, and pushes a memory string to native code. The receiver caches each value in the
 * instance fields and forwards it to Lua on the GL thread. Request methods post Message codes to a
 * static Handler, which runs the SystemAPI work on its looper thread. Album and camera results
 * return through the callback methods, which scale the picture, save it to s_imagePath and send
 * the saved path to Lua.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.APPAplication;

/**
 * 获取系统信息的中间管理类
 *
 */
@SuppressLint("NewApi")
public class SystemManager {

    // 核心逻辑定义
    private static SystemManager s_instance = null;
	/**
	 * Message.what codes read only by s_handler. They are separate from the REQUEST_CODE constants
	 * below, so both sets using 9 does not clash here.
	 */
	private static final int OPEN_LOCATION = 1;
	private static final int CLOSE_LOCATION = 2;
	private static final int SET_BRIGHTNESS = 3;
	private static final int GET_BRIGHTNESS = 4;
	private static final int GET_IMAGE_ALBUM = 5;
	private static final int GET_IMAGE_CAMERA = 6;
	private static final int GET_MEMORY = 7;
	private static final int SAVE_IMG_TO_GALLERY = 8;
	private static final int TAKE_SCREEN_SHOT = 9;
	static final String SAVED_IMAGE_DIR_PATH = "/upLoadImages";
	/**
	 * Shared by the camera message, both image callbacks and compressImageAndPushToLua, so a new
	 * path must be set before each save.
	 */
	private static String s_imagePath;

	public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_RIGHT = 2;
    public static final int REQUEST_CODE_PICK_IMAGE = 9;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 10;			// 请求uri的返回
    
    /**
     * Starts as LEFT, so a first reading between 45 and 135 degrees does not request a rotation
     * again.
     */
    private int _curOrientation = ORIENTATION_LEFT;
    private IntentFilter _intentFilter = null;
    private SensorEventListener _sensorListener = null;
    private boolean _isRequestLocationUpdate = false;
    private boolean _isOpenLocation = false;
    // 定义默认值
    public int _batteryLevel = 0;
    public int _wifiSignalLevel = 0;
    public String _networkStatus = "";
    public String _macSerial = "";
	
	/**
	 * Uri returned when the camera is launched, read back by the camera callback when the result
	 * intent carries no data.
	 */
	private static Uri s_capturePath;

	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * so posted work runs there and not on the caller's thread.
	 */
	private static Handler s_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OPEN_LOCATION:
				break;
			case CLOSE_LOCATION:
				break;
			case SET_BRIGHTNESS:
				// The value arrives as text and must be a decimal integer such as "128", or
				// parseInt throws NumberFormatException.
				int value = Integer.parseInt((String) msg.obj);
				SystemAPI.setBrightness(AppActivity.s_instance, value);
				break;
			case GET_BRIGHTNESS:
				break;
			case GET_IMAGE_ALBUM:
				SystemAPI.getImageFromAlbum();
				break;
			case GET_IMAGE_CAMERA:
				// The target path is created before the camera starts, so the later callback can
				// write the scaled picture to the same file.
				s_imagePath = SystemAPI.newImagePath();
				s_capturePath = SystemAPI.getImageFromCamera(s_imagePath);
				break;
			case GET_MEMORY:
				SystemAPI.getMemroyStr();
				break;
			case SAVE_IMG_TO_GALLERY:
				SystemAPI.saveImageToGallery((String) msg.obj);
				break;
			case TAKE_SCREEN_SHOT:
				SystemAPI.takeScreenShot();
				break;
			}
		}
	};
	
    /**
     * Must run after AppActivity.s_instance exists and before any method that reads s_instance.
     */
    public static void init() {
		// s_instance is assigned before registering because _broadcastReceiver writes through
		// s_instance, not this.
		s_instance = new SystemManager();

	// 注册获取监听数据
		s_instance._intentFilter = new IntentFilter();
		s_instance._intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		s_instance._intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		s_instance._intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver usually gets the current
		// battery level soon after registering, not only on the next change.
		AppActivity.s_instance.registerReceiver(s_instance._broadcastReceiver, s_instance._intentFilter);

		String memoryStr = SystemAPI.getMemroyStr();
		pushMemValueToC(memoryStr);

    }
    
    /**
     * Needs init to have run, because the listener is stored on s_instance.
     */
    public static void initSensor() {
        SensorManager sensorManager = (SensorManager) AppActivity.s_instance.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        s_instance._sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
        };
		sensorManager.registerListener(s_instance._sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The null check and the reset below make repeated calls harmless; a second call finds no
     * listener and does nothing.
     */
    public static void destorySensor() {
    	// 解註監听
        if (s_instance._sensorListener != null) {
	        SensorManager sensorManager = (SensorManager) AppActivity.s_instance.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	        sensorManager.unregisterListener(s_instance._sensorListener, sensor);
	        s_instance._sensorListener = null;
        }
    }
    
    /**
     * Only the bands 46–134 and 226–314 degrees act; 90 gives reverse landscape and 270 gives
     * landscape. A value of 45, 180 or 0 changes nothing, and a repeat in the current band makes
     * no request.
     */
    public void changeOrientation(int orientation) {
    	if ((orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315)) {
    		if (orientation > 45 && orientation < 135 && _curOrientation != ORIENTATION_LEFT) {
    			_curOrientation = ORIENTATION_LEFT;
    			
                AppActivity.s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    		}
    		else if (orientation > 225 && orientation < 315 && _curOrientation != ORIENTATION_RIGHT) {
    			_curOrientation = ORIENTATION_RIGHT;

                AppActivity.s_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}
    	}
    }
	
    public static void onGetImageFromAlbumCallBack(Intent result) {
        if (result != null && result.getData() != null) {
			// A new file path is made for each pick, so earlier saved images are not overwritten.
			Uri originalUri = SystemAPI.getUri(result);			// 获得图片的uri
			
		    //取出系统时间当做照片的名字
		    s_imagePath = SystemAPI.newImagePath();

			Display display = AppActivity.s_instance.getWindowManager().getDefaultDisplay();
			int dm_width = display.getWidth();
			int dm_height = display.getHeight();
			// Both sides are capped together when either one is too large, so a 2400x1080 display
			// and a 1280x1200 display both get a 1920x1080 bound.
			if (dm_width > 1920 || dm_height > 1080) {
				dm_width = 1920;
				dm_height = 1080;		// 如果大于就使用1080p
			}

			compressImageAndPushToLua(originalUri, dm_width, dm_height);
        }
    }

	@SuppressLint("NewApi")
	public static void onGetImageFramCameraCallBack(Intent result){
        // With data, the extras "data" bitmap is saved straight to that Uri's file path. Without
        // data, the file written at launch through s_capturePath is scaled instead. A result with
        // data but no extras does nothing.
        if (result != null && result.getData() != null) {
			Uri data_uri = result.getData();
			Bundle bundle = result.getExtras();
			if (bundle != null) {
				Bitmap bMap = (Bitmap) bundle.get("data");
		
				String real_path = SystemAPI.getRealPathFromURI(data_uri);
				if (SystemAPI.saveImage(bMap, real_path)) {
					sendPhotoPathToLua(real_path);
				} else {
					Log.e("ERROR: ", "保存图片失败");		// 如果取图片失败，在控制台输出日志
				}

				if (bMap != null) {
					bMap.recycle();
				}
			}

        }else{
			// This path depends on the GET_IMAGE_CAMERA message having set s_capturePath and
			// s_imagePath earlier.
			Display display = AppActivity.s_instance.getWindowManager().getDefaultDisplay();
			int dm_width = display.getWidth();
			int dm_height = display.getHeight();
			if (dm_width > 1920 || dm_height > 1080) {
				dm_width = 1920;
				dm_height = 1080;		// 如果大于就使用1080p
			}

			// This uses the file path left in s_imagePath, then empties it so a later call starts
			// fresh.
			compressImageAndPushToLua(s_capturePath, dm_width, dm_height);
			s_imagePath = "";
        }
		
    }

	/**
	 * Writes to whatever s_imagePath holds, so callers set it first. Any exception is only printed
	 * and nothing is sent to Lua.
	 */
	private static void compressImageAndPushToLua(Uri originalUri, int dm_width, int dm_height) {
		try {
			Bitmap bMap = resizeImage(originalUri, dm_width, dm_height);

			if (SystemAPI.saveImage(bMap, s_imagePath)) {
				sendPhotoPathToLua(s_imagePath);
			} else {
				Log.e("ERROR: ", "保存图片失败");		// 如果取图片失败，在控制台输出日志
			}

			if (bMap != null) {
				bMap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	*缩放图片，本函数主要用来压缩已经保存到本地的图片
	*/
	public static Bitmap resizeImage(Uri uri, int viewWidth, int viewHeight) {
		try {
			// Default options decode the full image at its stored size before any scaling.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			InputStream in = AppActivity.s_instance.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			bitmap.setHasAlpha(true);

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// The float cast keeps the ratios from truncating, since integer 1080/2400 would be 0.
			// Only scaleW is applied to both axes, so the aspect ratio is kept.
			float scaleH = (float)viewHeight / h;
			float scaleW = (float)viewWidth / w;	

			// Example: a 4000x3000 image with a 1920x1080 bound gives scaleW 0.48 and scaleH 0.36,
			// so 0.36 is used and the result is 1440x1080. An 800x600 image gives scaleH 1.8,
			// above 1.0, so scaleW 2.4 stays and the result is 1920x1440.
			if (w < h) {
				if (scaleW > scaleH && scaleH <= 1.0f) {scaleW = scaleH;}
			} else {
				if (scaleW > scaleH && scaleH <= 1.0f) {scaleW = scaleH;}
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleW);

			// At a scale of exactly 1.0 the decoded bitmap is returned unchanged, with no copy.
			if (scaleW > 1.0f || scaleW < 1.0f) {
				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				// 缩放后释放原图
				bitmap.recycle();
				bitmap = scaled;
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;	// 非图片或者发生意外不能进行正确的处理回空
		}
	}
        
    public static String getMac() {

    	// The empty string means not yet read, so a failed read is retried on the next call.
    	if(s_instance._macSerial.length() <= 0)
		{
			String serial = "";
	        try {
	            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
	            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	            LineNumberReader input = new LineNumberReader(ir);
	            String line;  

	            // The loop stops after the first line that is read, so only that line, trimmed, is
	            // kept.
	            while (null != (line = input.readLine())) {  
		            serial = line.trim();
		            if (serial != null) {  
		              break;  
		            }  
	            }  
	            input.close();
	            pp.destroy();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        // The eth0 fallback returns early, so its result is not stored in _macSerial and the
	        // file is read again on each call.
	        if(serial == null || "".equals(serial))
	        {
	        	try {
	        	// A colon-separated address such as "AA:BB:CC:DD:EE:FF" is 17 characters, so
	        	// substring keeps just that part and drops a trailing newline. A shorter text
	        	// throws and falls through to return the empty serial.
	        	return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
				}
	        	catch (Exception e) {
					e.printStackTrace();
				}
			}
			s_instance._macSerial = serial;
	        return serial;
		}

		return s_instance._macSerial;
    }  
  
    /**
     * 读取文件
     */
    public static String loadFileAsString(String filePath) throws Exception{
        // The reader is closed only when reading succeeds; an exception propagates to the caller.
        FileReader reader = new FileReader(filePath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

	public static String loadReaderAsString(Reader reader) throws Exception{
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 at end of input. Each pass appends only the count actually read, so a
        // last partial 4096-char chunk is not padded.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    @SuppressLint("DefaultLocale")
	public static void refreshBatteryPercent(final int batteryLevel) {
    	// Updates before the game starts are dropped, but the receiver has already cached the
    	// value, so the get methods can resend it later.
    	if (AppActivity.isEnterGame()) {
	        // queueEvent runs the Runnable on the GL render thread, where the Lua state is used.
	        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gRefreshBatteryPercent",
					            String.format("%d", batteryLevel));
				}
	        });
    	}
    }
    
    public static void refreshNetworkStatus(final String networkStatus){
    	if (AppActivity.isEnterGame()) {
	        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gRefreshNetworkStatus",
							networkStatus);
				}
	        });
    	}
    }
	
	@SuppressLint("DefaultLocale")
	public static void refreshWifiSignalLevel(final int signalLevel){
    	if (AppActivity.isEnterGame()) {
	        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gRefreshWIFIStatus", 
							String.format("%d", signalLevel));
				}
	        });	
    	}
    }
	
	@SuppressLint("DefaultLocale")
	public static void refreshLocation(double longitude, 
							final double latitude, final String countryCode, final String addressStr) {
		// Fields are comma-separated. %f prints six decimals with a point in every locale, and
		// unlike the other refresh methods this one does not check isEnterGame.
		final String location = String.format(Locale.US, "%f,%f,%s,%s", longitude, latitude, countryCode, addressStr);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gCollectUpdateLocationAndroid", location);
			}
        });
    }
	
	public static void sendPhotoPathToLua(final String path){
		// A null path is logged and nothing reaches Lua.
		if(path != null){
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
							"gAlbumImagePath", path);
				}
			});
		}else{
			Log.e("ERROR: ", "图片路径是空的。");
		}
	}
    
    // 通知接口
    public static void openLocation() {
		Message msg = new Message();
		msg.what = OPEN_LOCATION;
		s_handler.sendMessage(msg);
    }
    
    public static void closeLocation() {
		Message msg = new Message();
		msg.what = CLOSE_LOCATION;
		s_handler.sendMessage(msg);
    }
    
    public static void setBrightness(String value) {
		Message msg = new Message();
		msg.what = SET_BRIGHTNESS;
		msg.obj = value;
		s_handler.sendMessage(msg);
    }
    
    public static void getBrightness() {
		Message msg = new Message();
		msg.what = GET_BRIGHTNESS;
		s_handler.sendMessage(msg);
    }
    
    /**
     * Returns nothing directly; the cached level reaches Lua through gRefreshBatteryPercent.
     */
    public static void getBatteryPercent() {
    	if (AppActivity.isEnterGame()) {
    		SystemManager.refreshBatteryPercent(s_instance._batteryLevel);
    	}
    }
    
    public static void getNetworkStatus() {
    	if (AppActivity.isEnterGame()) {
    		SystemManager.refreshNetworkStatus(s_instance._networkStatus);
    	}
    }
    
    public static void getWifiStatus() {
    	if (AppActivity.isEnterGame()) {
    		SystemManager.refreshWifiSignalLevel(s_instance._wifiSignalLevel);
    	}
    }
    
    public static float getMemroyToLua(){
    	ActivityManager am = (ActivityManager) AppActivity.s_instance.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(mi);

		// availMem is a long in bytes, so the division truncates before the float conversion:
		// 1,234,567,890 bytes gives 1234.0, in units of a million bytes, not MiB.
		return mi.availMem / 1000000;
    }
    
    public static void getImageFromAlbum(){
    	Message msg = new Message();
    	msg.what = GET_IMAGE_ALBUM;
    	s_handler.sendMessage(msg);
    }
    
    public static void getImageFromCamera(){
    	Message msg = new Message();
    	msg.what = GET_IMAGE_CAMERA;
    	s_handler.sendMessage(msg);
    }
    
    public static void getMemory(){
    	Message msg = new Message();
		msg.what = GET_MEMORY;
		s_handler.sendMessage(msg);
    }
    
    /**
     * Reads the status fresh from SystemAPI, unlike getNetworkStatus, which resends the cached
     * field.
     */
    public static String getNetworkStatuValue() {
    	return SystemAPI.getNetworkStatus(AppActivity.s_instance);
    }
	
	public static void saveImageToGallery(final String path){
		Message msg = new Message();
    	msg.what = SAVE_IMG_TO_GALLERY;
		msg.obj = path;
    	s_handler.sendMessage(msg);
	}

	public static void takeScreenShot(){
		Message msg = new Message();
		msg.what = TAKE_SCREEN_SHOT;
		s_handler.sendMessage(msg);
	}

	/**
	 * Forwards the parameter unchanged to the object held in APPAplication.gWebAppInterface.
	 */
	public static void callNativeProxyFunction(String param) {
		APPAplication.gWebAppInterface.callNativeProxyFunction(param);
	}

    /**
     * Implemented in the loaded native library. init passes it the memory string, whatever the
     * parameter name says.
     */
    private static native void pushMemValueToC(String cpuValue);

	/**
	 * Created with each SystemManager instance and registered once in init. Each branch stores the
	 * new value, then forwards it through the matching refresh method.
	 */
	private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions outside the three registered in init match no branch and are ignored.
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				s_instance._batteryLevel = SystemAPI.getBatteryLevel(context, intent);
				SystemManager.refreshBatteryPercent(s_instance._batteryLevel);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				s_instance._wifiSignalLevel = SystemAPI.getWifiSignalLevel(context, intent);
				SystemManager.refreshWifiSignalLevel(s_instance._wifiSignalLevel);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				s_instance._networkStatus = SystemAPI.getNetworkStatus(context);
				SystemManager.refreshNetworkStatus(s_instance._networkStatus);
			} 
		}
	};
    
}
