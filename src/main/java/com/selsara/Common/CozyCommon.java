/*
 * Shared camera state and helpers, reached through a lazily created singleton and many static
 * fields. The helpers cover preview frame buffers with one FrameInfo per slot, photo and thumbnail
 * paths, preferences, a confirm popup and burst worker threads. A preview frame in dataBuffers
 * becomes JPEG bytes through frameToJpeg. saveJpegWithExif then writes those bytes with
 * writeFileBytes, tags EXIF, and has saveThumbnail write a 200x200 copy under the same name. init
 * must run first, because context is static and the media scan, preference, popup, dpToPx and
 * audio helpers read it. allocBuffer needs bufferSize set beforehand.
 */
package com.selsara.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsara.CozyCameraPlus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class CozyCommon {
	public static boolean enabled = true;
	public static Object lock = new Object();
	/** 프로그램 실행 횟수 */
	public static int runCount = 0;
	/** 별점 평가를 했는지의 여부 */
	public static boolean gaveStar = false;
	/** 화면의 밝기 단계 : 0=기본밝기, 1=어둡게, 2=더 어둡게, 3=아주 어둡게 */
	public static int brightness = 0;
	/** 버퍼 전체의 데이터 */
	public byte[][] dataBuffers = new byte[maxBufferCount + 1][];
	/** 각 버퍼의 프레임의 정보 */
	public FrameInfo[] frameInfos = new FrameInfo[maxBufferCount + 1];
	/**
	 * Live preview bitmap; finalize recycles it together with frameBitmap and popupBitmap.
	 */
	public Bitmap liveBitmap = null;
	public Bitmap frameBitmap;
	/** 팝업에 사용되는 비트맵. 회전된 레이아웃에서는 시계방향으로 90도 회전 */
	Bitmap popupBitmap;
	/**
	 * Instance arrays are built after all static initializers have run, so maxBufferCount is
	 * already 501 here and each per-slot array gets 502 entries, indexed by slot number.
	 */
	public Bitmap[] bitmapCache = new Bitmap[maxBufferCount + 1];
	/** 사진을 저장할 기본 디렉토리 */
	public static String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CozyCamera";
	/** 사진 썸네일을 저장할 디렉토리 */
	public static String thumbnailDir = cameraDir + "/.thumbnails";
	/**
	 * Same slot indexing as dataBuffers; recycleBuffers clears it along with the others.
	 */
	public byte[][] rawBuffers = new byte[maxBufferCount + 1][];
	public Object bufferLock = new Object();
	/** 버퍼의 최대 개수 */
	public static int maxBufferCount = 501;
	/** 버퍼의 전체 개수 */
	public static int bufferCount = 0;
	/** 버퍼 1개의 크기 */
	public static int bufferSize = 0;
	public Point displaySize = new Point();
	/**
	 * Must be set before frameToJpeg, which reads its width and height for every conversion.
	 */
	public Camera.Size previewSize = null;
	public static int zoomLevel = 0;
	public FrameInfo defaultFrameInfo = new FrameInfo();
	/** 타이머의 초 단위 지연 값 */
	public static int timerSeconds = 10;
	/** 연사 매수 */
	public static int burstNum = 5;
	public static int timerSecondsLeft = -1, timerShotsLeft = -1;
	public static int pendingCount = 0;
	/** 자동으로 파일에 저장할 것인지 여부 */
	public static boolean autoSave = true;
	
	public BurstConverterThread burstConverter = null;
	public BurstAutoSaveThread autoSaveThread = null;
	
	/**
	 * Burst frames waiting to be processed, and frames already saved; recycleBuffers sets both to
	 * null.
	 */
	public FrameQueue pendingFrames = new FrameQueue();
	public FrameQueue savedFrames = new FrameQueue();
	
	/**
	 * Stored by showConfirmPopup and read later by onConfirmed and the popup's click listeners,
	 * together with the three message codes below.
	 */
	Handler resultHandler;
	int okWhat, cancelWhat, confirmWhat;
	
	PopupWindow popupWindow;
	View popupView;
	ImageView logoView, okButton, cancelButton;
	Animation popupAnimation;
	
	/**
	 * Static, so the static audio helpers can reach it; init writes it through the instance, and
	 * each later init call replaces it for every user.
	 */
	static Context context;
	public Activity activity;
	
	public static int burstSlot = 0;
	public static int zoom = 0;
	
	public String caption;
	public String motto = "appdev want to make you happy!";
	/** The value verifyUser compares; it is never given one. */
	public String sceneName;
	
	public static boolean touchShutter = false;
	public static boolean flashOn = false;
	public static int sceneMode = 0;
	public static boolean controlsShown = true;
	public static boolean optionPanelShown = false;
	public static boolean previewRunning = false;
	public static boolean bufferedPreview = true;
	public static boolean burstActive = false;
	public static boolean focusLocked = false;
	public static boolean rotated = false;
	public static boolean converting = false;
	public static boolean saving = false;
	/** 1이면 회전하지 않은 팝업 레이아웃을 사용 */
	public static int popupLayoutMode = 0;
	/**
	 * Starts as the EXIF normal-orientation constant.
	 */
	public static int orientationMode = ExifInterface.ORIENTATION_NORMAL;

	public List<Camera.Size> previewSizes;
	
	public String focusMode = "";
	public String sceneMode2 = "";
	public String whiteBalance;
	public String preferredFocusMode;
	public String selectedSceneMode = "none";
	public String exposureMode;
	
	public static boolean frontCamera = false;
	public static boolean aeLocked = false;
	public static int burstDelay = 0;
	public static boolean zoomSupported = false;
	public static boolean soundPlaying = false;
	/** 노출 값 */
	public static int exposure = 50;
	public static boolean previewReady = false;
	public static boolean flashTorchSupported = false;
	/** 저장된 미리보기 해상도 */
	public static int previewWidth = 0;
	public static int previewHeight = 0;
	public static int zoomSetting = 0;
	public static boolean soundEnabled = false;
	public static boolean internalStorage = true;
	public static boolean hdVolumeUp = true;
	public static boolean hdVolume = false;
	public static boolean autoFocus = true;
	public static boolean sdCardAvailable = false;
	public static int lastError = -2;
	public static int frameCount = 0;
	
	/** 파일명 생성을 위한 카운터 */
	static int fileCounter = 0;
	
	@Override
	public void finalize() {
		if (liveBitmap != null) {
			liveBitmap.recycle();
			liveBitmap = null;
		}
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (popupBitmap != null) {
			popupBitmap.recycle();
			popupBitmap = null;
		}
	}
	
	public void recycleBuffers() {
		// Clears only slots below bufferCount before dropping the arrays. After this call all four
		// arrays and both queues are null, so any later buffer access on this instance throws
		// NullPointerException until they are reassigned.
		for (int i = 0; i < bufferCount; i++) {
			dataBuffers[i] = null;
			frameInfos[i] = null;
			rawBuffers[i] = null;
			if (bitmapCache[i] != null) {
				bitmapCache[i].recycle();
				bitmapCache[i] = null;
			}
		}
		dataBuffers = null;
		frameInfos = null;
		rawBuffers = null;
		bitmapCache = null;
		pendingFrames = null;
		savedFrames = null;
	}
	
	public void init(Context context, Activity activity) {
		// Also starts an orientation listener, so each call to init registers one more listener.
		this.context = context;
		this.activity = activity;
		startOrientationListener();
	}
	
	private static CozyCommon instance = null;
	/**
	 * Synchronized, so two threads calling at once cannot create two instances; every caller gets
	 * the same object.
	 */
	public synchronized static CozyCommon getInstance() {
		if (instance == null) instance = new CozyCommon();
		return instance;
	}
	
	public void updateStorageDir() {
		// Tries the secondary card only when internal storage is not selected. If
		// findExternalStorageMount finds no single card, the flag flips back to true, and
		// savePreferences will store that.
		if (!internalStorage) {
			String storageDir = CozyCommon.findExternalStorageMount();
			if (storageDir != null) {
				cameraDir = storageDir + "/CozyCamera";
				thumbnailDir = cameraDir + "/.thumbnails";
				return;
			} else {
				internalStorage = true;
			}
		}
		
		cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CozyCamera";
		thumbnailDir = cameraDir + "/.thumbnails";
	}
	
	public static void recycleImageView(ImageView view) {
		if (view == null) return;
		// The bitmap is recycled while the view may still hold its drawable, so the caller must
		// not draw the view again; clearing the callback detaches the drawable from the view.
		Drawable d = view.getDrawable();
		if (d != null) {
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable)view.getDrawable()).getBitmap();
				if (b != null) {
					b.recycle();
				}
			}
			d.setCallback(null);
		}
	}
	
	public static String createFileName() {
		// The counter wraps from 999 to (999+1)%1000 = 0 and is shared with createFileNameWithExt.
		// Names built within the same second differ only by this three-digit field.
		fileCounter = (fileCounter+1)%1000;

		Time now = new Time();
		now.setToNow();

		// Time.month counts from 0, hence the +1; the year is cut to its last two digits.
		return String.format(Locale.getDefault(), "CM%02d%02d%02d-%02d%02d%02d%03d.jpg", now.year % 100, now.month + 1, now.monthDay, now.hour, now.minute, now.second, fileCounter);
	}
	public static String createFileNameWithExt(String ext) {
		// Uses the same counter as createFileName, so names from both helpers never repeat within
		// one wrap of the counter.
		fileCounter = (fileCounter+1)%1000;

		Time now = new Time();
		now.setToNow();

		return String.format(Locale.getDefault(), "CM%02d%02d%02d-%02d%02d%02d%03d." + ext, now.year % 100, now.month + 1, now.monthDay, now.hour, now.minute, now.second, fileCounter);
	}
	
	/**
	 * byte 배열을 그대로 JPEG 파일로 저장하고 EXIF에 방향과 촬영 시간을 기록한 후, 썸네일을 생성하여 반환
	 */
	public Bitmap saveJpegWithExif(String filePath, String thumbnailDir, byte[] data, FrameInfo fi) {
		// Nothing is written for null data, and null comes back as if the write had failed.
		if (data == null) return null;

		// filePath is a directory; the file name is generated inside writeFileBytes and returned,
		// so it is needed below for the EXIF path and the thumbnail.
		String fileName = writeFileBytes(filePath, data);

		if (fileName == null) return null;

		// EXIF failures are only logged; the JPEG stays on disk and a thumbnail is still made.
		try {
			ExifInterface exif = new ExifInterface(filePath + "/" + fileName);

			exif.setAttribute("Orientation", fi.getOrientation() + "");
			exif.setAttribute("DateTime", fi.getDateTime());
			exif.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The thumbnail is decoded again from the file just written, not from data.
		return saveThumbnail(filePath, fileName, thumbnailDir);
	}
	
	/**
	 * The NV21 preview frame of a buffer slot as JPEG bytes, at previewSize.
	 */
	public byte[] frameToJpeg(int slot, int quality) {
		// dataBuffers[slot] must hold a full NV21 frame of width*height*3/2 bytes, for example
		// 640*480*3/2 = 460800, and the whole frame is compressed at the given quality.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(dataBuffers[slot], ImageFormat.NV21, previewSize.width, previewSize.height, null).compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), quality, out);
		return out.toByteArray();
	}
	
	/**
	 * byte[] 배열을 image/jpeg 파일로 저장하고 성공 시 생성된 파일의 이름을 반환
	 */
	public String writeFileBytes(String path, byte[] arr) {
		// Name and path are built before the write, so a failed write returns null and leaves any
		// partly written file without a media scan.
		String fileName = createFileName();
		
		String filePath = path + "/" + fileName;
		
		File outputFile = new File(filePath);
		
		// Any exception, including a missing directory, returns null; the explicit close followed
		// by the automatic close is harmless for a file stream.
		try (FileOutputStream stream = new FileOutputStream(outputFile)) {
			stream.write(arr);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			return null;
		}
		
		// The scan runs only after a successful write.
		scanMediaFile(filePath);
		
		return fileName;
	}
	
	/**
	 * 원본 파일의 썸네일을 만들어 destDir에 같은 이름의 image/jpeg 파일로 저장하고 성공 시 썸네일을 반환
	 */
	public Bitmap saveThumbnail(String filePath, String fileName, String destDir) {
		// The thumbnail keeps the original's file name, inside destDir.
		String destPath = destDir + "/" + fileName;
		
		Bitmap thumbnail = loadThumbnail(filePath + "/" + fileName);
		
		// A decode failure, including an empty or missing source, returns null before any file is
		// created.
		if (thumbnail == null) return null;
		
		File outputFile = new File(destPath);
		
		try (FileOutputStream stream = new FileOutputStream(outputFile)) {
			thumbnail.compress(CompressFormat.JPEG, 80, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			// The thumbnail was decoded, but null is returned because its file could not be
			// written.
			thumbnail = null;
		}
		
		return thumbnail;
		
	}
	
	
	/**
	 * Bitmap 객체를 지정된 디렉토리에 image/jpeg 형식으로 저장
	 * @param filePath 원본 이미지의 저장 디렉토리
	 * @param thumbnailDir 썸네일 이미지의 저장 디렉토리
	 * @param bitmap 저장할 대상
	 * @param rotation 저장 전 원본 이미지를 시계 방향으로 몇도 회전시킬 것인지
	 * @param fi EXIF에 기록할 촬영 방향 및 촬영 시간
	 * @return 생성된 썸네일. 썸네일 저장에 실패하면 null
	 */
	public Bitmap saveCapture(String filePath, String thumbnailDir, Bitmap bitmap, int rotation, FrameInfo fi) {
		// Stays null when bitmap is null, when the main write fails, or when the thumbnail write
		// fails.
		Bitmap thumbnail = null;
		
		String fileName = createFileName();
		String path = filePath + "/" + fileName;
		String thumbPath = thumbnailDir + "/" + fileName;
		
		if (bitmap != null) {
			if (rotation != 0) {
				// Only the local reference is replaced by the rotated copy; the caller's bitmap is
				// not recycled here.
				bitmap = rotateBitmap(bitmap, rotation);
			}
			
			File outputFile = new File(path);
			try (FileOutputStream stream = new FileOutputStream(outputFile)) {
				bitmap.compress(CompressFormat.JPEG, 100, stream);
				stream.flush();
				stream.close();
			} catch (Exception e) {
				return thumbnail;
			}
			
			try {
				ExifInterface exif = new ExifInterface(path);

				exif.setAttribute("Orientation", fi.getOrientation() + "");
				exif.setAttribute("DateTime", fi.getDateTime());
				exif.saveAttributes();
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanMediaFile(path);
			// Center-crops and scales the saved image to exactly 200x200.
			Bitmap scaled = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			outputFile = new File(thumbPath);
			try (FileOutputStream stream = new FileOutputStream(outputFile)) {
				scaled.compress(CompressFormat.JPEG, 80, stream);
				stream.flush();
				stream.close();
				// Set only after the thumbnail file is fully written, so a saved photo can still
				// come back with a null thumbnail.
				thumbnail = scaled;
			} catch (Exception e) {
				
			}
			
		}
		
		return thumbnail;
	}
	
	public void scanMediaFile(String path) {
		// Asks the media scanner to index the one file; when context has not been set the
		// broadcast is skipped without notice.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));

        Log.i("appdev", "Scanned uri  = " + contentUri);
        mediaScanIntent.setData(contentUri);
        if (context != null)
        context.sendBroadcast(mediaScanIntent);
	}
	
	public int dpToPx(float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncation rounds positive values to the nearest pixel; at density
	    // 2.0, 10.25dp gives 20.5 + 0.5 = 21.
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * 비트맵을 시계방향으로 angle만큼 회전
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		
		Bitmap rotated = null;
		
		try {
			// Angle 0 still returns a new, immutable ARGB_8888 copy, so the caller always owns the
			// result. The source is never recycled, and any Throwable, out-of-memory included,
			// yields null.
			if (angle == 0) {
				rotated = bitmap.copy(Config.ARGB_8888, false);
			} else {
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			}
		} catch (Throwable t) {
			System.gc();
			rotated = null;
			System.gc();
		}
		
		return rotated;
	}
	
	
	/**
	 * Implemented in the yuv2rgb library; calling any of these when nativeLoaded is false throws
	 * UnsatisfiedLinkError.
	 */
	public static native void YUV2RGB(Bitmap bitmap, byte[] pixels, boolean hflip);
	public static native void YUV2RGBR(Bitmap bitmap, byte[] pixels, boolean hflip);
	public static native void YUV2RGBF(Bitmap bitmap, byte[] pixels, boolean hflip);
	public static native void YUV2RGBRF(Bitmap bitmap, byte[] pixels, boolean hflip);
	public static native void ROTATERIGHT(Bitmap src, Bitmap dest);
	public static native void GRAY(Bitmap bitmap);
	public static native void SEPIA(Bitmap bitmap);
	public static native void INVERT(Bitmap bitmap);
	public static boolean nativeLoaded = false;
	static {
		// Catching Throwable keeps a missing library from failing class loading; callers check
		// nativeLoaded instead.
		try {
			System.loadLibrary("yuv2rgb");
			
			nativeLoaded = true;
		} catch (Throwable e) {
			nativeLoaded = false;
		}
	}
	
	/**
	 * Returns the first desired value, in the caller's order, that the collection contains.
	 * Supported [auto, macro] with desired (continuous-picture, auto) gives auto; a null
	 * collection or no match gives null.
	 */
	public static String chooseSupportedValue(Collection supportedValues, String... desiredValues) {
		Log.i("CozyMag", "Supported values: " + supportedValues);
		String settableValue = null;
		
		if (supportedValues != null) {
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					settableValue = desiredValue;
					break;
				}
			}
		}
		
		Log.i("CozyMag", "Settable value: " + settableValue);
		
		return settableValue;
	}
	
	public void loadPreferences() {
		// Each default applies when the key is absent. On first run burstNum becomes 10 here, even
		// though its field starts at 5.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		brightness = preferences.getInt("BRIGHT", 0);
		exposure = preferences.getInt("EXPOSURE", 50);
		runCount = preferences.getInt("RUN_COUNT", 0);
		gaveStar = preferences.getBoolean("GAVE_STAR", false);
		previewWidth = preferences.getInt("PREVIEW_WIDTH", 0);
		previewHeight = preferences.getInt("PREVIEW_HEIGHT", 0);
		autoSave = preferences.getBoolean("AUTO_SAVE", true);
		autoFocus = preferences.getBoolean("AUTO_FOCUS", true);
		burstDelay = preferences.getInt("BURST_DELAY", 0);
		frontCamera = preferences.getBoolean("FRONT_CAMERA", false);
		timerSeconds = preferences.getInt("TIMER_SEC", 10);
		burstNum = preferences.getInt("BURST_NUM", 10);
		soundEnabled = preferences.getBoolean("SOUND", false);
		internalStorage = preferences.getBoolean("INTERNAL_STORAGE", true);
		hdVolumeUp = preferences.getBoolean("HD_VOLUME_UP", true);
	}
	
	public void savePreferences() {
		// Key names must match loadPreferences exactly, or saved values will not come back.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt("BRIGHT", brightness);
		editor.putInt("ZOOM", zoomSetting);
		editor.putInt("EXPOSURE", exposure);
		editor.putInt("RUN_COUNT", runCount);
		editor.putBoolean("GAVE_STAR", gaveStar);
		editor.putInt("PREVIEW_WIDTH", previewWidth);
		editor.putInt("PREVIEW_HEIGHT", previewHeight);
		editor.putBoolean("AUTO_SAVE", autoSave);
		editor.putBoolean("AUTO_FOCUS", autoFocus);
		editor.putInt("BURST_DELAY", burstDelay);
		editor.putBoolean("FRONT_CAMERA", frontCamera);
		editor.putInt("TIMER_SEC", timerSeconds);
		editor.putInt("BURST_NUM", burstNum);
		editor.putBoolean("SOUND", soundEnabled);
		editor.putBoolean("INTERNAL_STORAGE", internalStorage);
		editor.putBoolean("HD_VOLUME_UP", hdVolumeUp);
		
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
		
	}
	
	/**
	 * 지정된 이미지 파일을 표시하기 적당한 크기(200x200)의 썸네일로 변환
	 */
	public static Bitmap loadThumbnail(String filePath) {
		Bitmap thumbnail = null;
		try {
			File file = new File(filePath);
			// File.length is 0 for a missing file too, so both cases return null.
			if (file.length() == 0) return null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();

			// First pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;

			Bitmap bitmap = null;
			
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);

				// A 3264-pixel-wide image gives 3264/200 = 16, so about 204 pixels are decoded.
				// Images under 200 wide give 0, which the decoder treats as 1.
				int scale = options.outWidth / 200;

				options = new BitmapFactory.Options();

				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				bitmap = BitmapFactory.decodeFile(filePath, options);
				
				if (bitmap == null) return null;
			} catch (Throwable t) {
				System.gc();
				bitmap = null;
				System.gc();
				
				return thumbnail;
			}

			try {
				// extractThumbnail center-crops the decoded image to 200x200.
				thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			System.gc();
			System.gc();
		}	
		return thumbnail;
	}

	public static Bitmap loadLatestThumbnail() {
		// Lists names only in cameraDir, and returns the thumbnail of whichever name
		// FileNameComparator sorts first.
		String[] files = new File(cameraDir).list();
		if (files == null || files.length < 1) return null;

		Arrays.sort(files, new FileNameComparator());

		return loadThumbnail(cameraDir + "/" + files[0]);
	}
	
	/**
	 * bitmap을 JPEG byte[] 형식으로 변환
	 */
	public byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
 		
 		// Quality 100, the same as saveCapture's full-size save.
 		bitmap.compress(CompressFormat.JPEG, 100, stream);
 		
 		return stream.toByteArray();
	}
	
	public void startOrientationListener() {
		// The listener is not stored; enabling it registers for sensor updates at the normal rate.
		OrientationListener ol = new OrientationListener(this, context, SensorManager.SENSOR_DELAY_NORMAL);
		ol.enable();
	}
	
	public int computeMaxBufferCount(int width, int height) {
		System.gc();
		System.gc();
		// Reserves 8000000 bytes plus five ARGB frames. With a 268435456-byte heap at 640x480:
		// 268435456 - 8000000 - 6144000 = 254291456.
		int maxAvailable = (int)Runtime.getRuntime().maxMemory() - 8000000 - (5 * width * height * 4);
		
		// Local bufferSize shadows the static field, which this method does not update. At
		// 640x480: frame 460800 + thumb 153600 + 256000 = 870400 per slot, so 254291456 / 870400 =
		// 292.
		int bufferSize = width * height * 3 / 2;
		int thumbSize = width * height / 2; 
		int result = maxAvailable / (bufferSize + thumbSize + 256000 );
		
		// Above 50 only 80% of the extra counts: 292 gives 50 + (int)(242 * 0.8) = 243. The cap
		// then limits the result to 501.
		if (result > 50) {
			result -= 50;
			result = 50 + (int)(result * 0.8);
		}
		
		if (result > maxBufferCount) result = maxBufferCount;
		
		return result;
	}
	
	public void showConfirmPopup(LinearLayout parentLayout, Bitmap b, String msg, Handler resultHandler, int okWhat, int cancelWhat, int confirmWhat, boolean logo) {
		// The handler and three codes are kept so the listeners and onConfirmed can report which
		// button was used.
		this.resultHandler = resultHandler;
		this.okWhat = okWhat;
		this.cancelWhat = cancelWhat;
		this.confirmWhat = confirmWhat;
		
		popupAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		popupAnimation.setDuration(200);
		
		// Mode 1 uses the upright layout with a mutable copy. Otherwise the rotated layout gets
		// the image turned 90 degrees clockwise. Either way b stays the caller's, and popupBitmap
		// is a separate bitmap that dismissPopup recycles.
		if (popupLayoutMode == 1) {
			popupView = View.inflate(context, R.layout.popup_ok_cancel, null);
			popupBitmap = b.copy(Config.ARGB_8888, true);
		} else {
			popupView = View.inflate(context, R.layout.popup_ok_cancel_r, null);
			Matrix mat = new Matrix();
			mat.postRotate(90);
			popupBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, false);
		}
		// The popup covers the parent layout's full size and is focusable, so the back key
		// listener below receives key events.
		popupWindow = new PopupWindow(popupView, parentLayout.getWidth(), parentLayout.getHeight(), true);
		popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
		
		View view = popupWindow.getContentView();
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new BackKeyListener(this));
		
		TextView questionText = popupView.findViewById(R.id.TextOXQuestion);
		questionText.setText(msg);
		
		logoView = popupView.findViewById(R.id.imgLogo);
		logoView.setImageBitmap(popupBitmap);
		logoView.setBackgroundColor(Color.TRANSPARENT);
		
		okButton = popupView.findViewById(R.id.BtnOk);
		okButton.setOnClickListener(new OkClickListener(this, logo));
		
		cancelButton = popupView.findViewById(R.id.BtnCancel);
		cancelButton.setOnClickListener(new CancelClickListener(this, logo));
		
	}
	
	public void onConfirmed() {
		// Needs showConfirmPopup to have run first, so that the handler and popup exist.
		resultHandler.sendEmptyMessage(confirmWhat);
		dismissPopup();
	}
	
	public void dismissPopup() {
		popupWindow.dismiss();
		// Recycles only the popup's own copy, never the bitmap passed to showConfirmPopup.
		if (popupBitmap != null) {
			popupBitmap.recycle();
			popupBitmap = null;
		}
	}
	
	/**
	 * Bitmap 객체를 반시계방향으로 90도 회전시킨 개체를 반환
	 */
	public static Bitmap rotateCounterClockwise(Bitmap src) {
		// On success src is recycled; on failure src comes back as it was.
		return rotateAndRecycle(src, -90);
	}
	
	/**
	 * Builds a new, turned bitmap and recycles src. Callers must use the return value and drop
	 * src. On any Throwable, including OutOfMemoryError, src comes back unrecycled
	 * and unrotated.
	 */
	public static Bitmap rotateAndRecycle(Bitmap src, int angle) {
		// A null src throws inside the try, is caught, and null comes back.
		Bitmap dest = src;
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		
		try {
			Bitmap temp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mat, true);
			
			if (src != null) {
				src.recycle();
			}
			
			dest = temp;
		} catch (Throwable t) {
		}
		
		return dest;
	}
	
	/**
	 * ARGB_8888 포맷이 아닌 비트맵을 ARGB_8888 포맷으로 복사하고 원본은 recycle 한 후 복사본을 반환한다.
	 */
	public static Bitmap ensureArgb8888(Bitmap src) {
		// A bitmap already in ARGB_8888 comes back as the same object, not a copy; a failed copy
		// returns src as it was.
		if (src == null) return null;
		
		Bitmap dest = src;
		
		if (src.getConfig() != Config.ARGB_8888) {
			try {
				Bitmap temp = src.copy(Config.ARGB_8888, true);
			
				if (src != null) {
					src.recycle();
				}
			
				dest = temp;
			} catch (Throwable t) {
			}
		}
		
		return dest;
	}
	
	public void returnResultImage(Activity activity, Bitmap bitmap) {
		// Nothing happens without outputUri: no result is set and the bitmap is not recycled.
		if (outputUri != null) {
			if (bitmap == null) {
		        activity.setResult(Activity.RESULT_CANCELED);
			} else {
				// Writes a quality-100 JPEG to the caller-supplied content URI; any IOException
				// reports RESULT_CANCELED.
				try (OutputStream stream = context.getContentResolver().openOutputStream(outputUri)) {
					stream.write(bitmapToJpegBytes(bitmap));
					stream.close();
					activity.setResult(Activity.RESULT_OK);
				} catch (IOException e) {
					activity.setResult(Activity.RESULT_CANCELED);
				}
				
				// Once outputUri is set, the bitmap is recycled after the write attempt, whether
				// it succeeded or failed.
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/** 결과물을 저장할 대상 객체의 Uri */
	public Uri outputUri;
	
	/**
	 * Replaces any previous converter; the new thread is not started here. As a daemon it
	 * never keeps the process alive.
	 */
	public void createBurstConverter() {
		// Stopping first means only one converter is referenced at a time.
		stopBurstConverter();
		
		burstConverter = new BurstConverterThread(this);
		burstConverter.setName("burstShotConverterThread");
		burstConverter.setDaemon(true);
	}
	
	public void stopBurstConverter() {
		if (burstConverter != null) {
			// quit is asked of the thread and the reference is dropped, without waiting for the
			// thread to end.
			burstConverter.quit();
			burstConverter = null;
		}
	}
	
	public void createAutoSaveThread() {
		// The new thread gets no target here; setAutoSaveTarget or resumeAutoSave must supply it.
		// Like the converter, it is not started.
		stopAutoSaveThread();
		
		autoSaveThread = new BurstAutoSaveThread(this);
		autoSaveThread.setName("burstShotAutoSaveThread");
		autoSaveThread.setDaemon(true);
	}
	
	public void setAutoSaveTarget(Handler target, int okWhat, int cancelWhat) {
		// Does nothing when no auto-save thread exists.
		if (autoSaveThread != null) {
			autoSaveThread.setTarget(target, okWhat, cancelWhat);
		}
	}
	
	/**
	 * Thread.start may be called only once per thread object. A thread that has already run, such
	 * as one that pauseAutoSave quit, is replaced by a new one with the same target.
	 */
	public void resumeAutoSave() {
		if (autoSaveThread != null && autoSaveThread.getState() == Thread.State.NEW) {
			autoSaveThread.start();
		} else {
			// When no thread exists, paused is null and the new thread starts without a target.
			BurstAutoSaveThread paused = autoSaveThread;
			createAutoSaveThread();
			if (paused != null) autoSaveThread.setTarget(paused.target, paused.okWhat, paused.cancelWhat);
			autoSaveThread.start();
		}
	}
	
	public void pauseAutoSave() {
		// The reference is kept so resumeAutoSave can copy its target into a replacement thread.
		if (autoSaveThread != null) {
			autoSaveThread.quit();
		}
	}
	
	public void stopAutoSaveThread() {
		if (autoSaveThread != null) {
			autoSaveThread.quit();
			autoSaveThread = null;
		}
	}
	
	public static void logMemoryUsage(Class cclass) {
		// Native heap sizes in MB, formatted with exactly two decimals.
		Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf((1048576));
		Double available = Double.valueOf(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		Log.d("appdev", "debug. =================================");
		Log.d("appdev", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + cclass.getName().replaceAll("com.myapp.android.", "") + "]");
		// Integer division truncates to whole MB before formatting, so 200.9 MB shows as 200.00.
		Log.d("appdev", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
		Log.d("appdev", "debug.memory: runtime Max: " + df.format((int)Runtime.getRuntime().maxMemory() - 13000000));
		
		System.gc();
		System.gc();
	}
	
	/**
	 * Levels outside 0 to 3 leave the attributes unchanged but still reapply them.
	 */
	public void setScreenBrightness(Activity activity, int brightLevel) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		switch (brightLevel) {
		case 0 : // 기본
			lp.screenBrightness = 1.0f;
			break;
		case 1 : // 어둡게
			lp.screenBrightness = 0.6f;
			break;
		case 2 : // 더 어둡게
			lp.screenBrightness = 0.2f;
			break;
		case 3 : // no override: the user's own brightness (img_btn_bright_user)
			// A negative window brightness tells Android to use the system setting.
			lp.screenBrightness = -0.5f;
			break;
		}
		
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * 지정된 번지에 해당하는 데이터 버퍼를 할당
	 * @param n 할당할 버퍼의 번지
	 * @return 성공 여부
	 */
	public boolean allocBuffer(int n) {
		// An already allocated slot returns true without resetting its FrameInfo. n must be
		// between 0 and maxBufferCount, and bufferSize must be set before this call.
		if (dataBuffers[n] == null) {
			try {
				dataBuffers[n] = new byte[bufferSize];
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the slot stays empty, garbage collection is requested and
				// false is returned, so the caller can stop growing the buffer count.
				dataBuffers[n] = null;
			}
			if (dataBuffers[n] == null) {
				System.gc();
				System.gc();
				return false;
			}
			frameInfos[n] = new FrameInfo();
			Log.d("appdev", "Alloc [" + n + "]");
		}
		
		return true;
	}

	/**
	 * 조건에 따라 시계방향 회전 또는 반시계방향 회전
	 * @param view
	 * @param direction : 0이면 시계방향 회전, 0이 아니면 반시계방향 회전
	 */
	public static void rotateView(View view, int direction) {
		Animation rotateAnimation;
		// Direction 0 turns from 0 to 90 degrees, any other value back from 90 to 0; fillAfter
		// keeps the final angle after the 400 ms run.
		if (direction == 0) {
			rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		} else {
			rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		}
		
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(400);
		view.startAnimation(rotateAnimation);
	}
	
	/**
	 * 조건에 따라 시계방향 회전 또는 반시계방향 회전
	 * @param view
	 * @param direction : 0이면 시계방향 회전, 0이 아니면 반시계방향 회전
	 * @param animated : false이면 애니메이션 없이 바로 최종 각도로 설정
	 */
	public static void rotateViewAnimated(View view, int direction, boolean animated) {
		Animation rotateAnimation;
		if (animated) {
			if (direction == 0) {
				rotateAnimation = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			} else {
				rotateAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
			rotateAnimation.setDuration(400);
		} else {
			if (direction == 0) {
				// Without animation, equal start and end angles and a zero duration snap the view
				// straight to its final angle.
				rotateAnimation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			} else {
				rotateAnimation = new RotateAnimation(-90, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
			rotateAnimation.setDuration(0);
		}
		
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	
	public static String findExternalStorageMount() {
		String path = null;
		
		// A candidate must be a vold block-device mount that also appears in vold.fstab, is an
		// existing directory, is not a system or primary-storage path, and holds at least
		// 1000000000 bytes.
		List<String> mounts = readMountPoints();
		List<String> vold = readVoldFstabMounts();
		
		//Delete from mount, if external storage not mount in vold
		for (int i=0; i<mounts.size(); i++) {
			String mount = mounts.get(i);
			if (!vold.contains(mount)) {
				mounts.remove(mount);
				// Stepping i back re-examines the entry that moved into the removed slot; the
				// three loops below do the same.
				i--;
			}
		}
		
		//Delete from mount, if folder not exist or folder is not a directory
		for (int i=0; i<mounts.size(); i++) {
			String mount = mounts.get(i);
			
			File root = new File(mount);
			if (!root.exists() || !root.isDirectory()) {
				mounts.remove(mount);
				i--;
			}
		}
		
		//Delete from mount, if not external storage
		for (int i=0; i<mounts.size(); i++) {
			String mount = mounts.get(i);
			if (!isExternalStorage(mount)) {
				mounts.remove(mount);
				i--;
			}
		}
		
		//Delete from mount, if storage size less than 1GB
		for (int i=0; i<mounts.size(); i++) {
			String mount = mounts.get(i);
			if (!hasEnoughStorage(mount)) {
				mounts.remove(mount);
				i--;
			}
		}
		
		// Only a single surviving candidate is returned; none or several give null.
		if (mounts.size() == 1) {
			path = mounts.get(0);
		}

		return path;
	}
	
	/**
	 * Both readers below reuse this one field.
	 */
	private static Scanner scanner;
	private static List<String> readMountPoints() {
		String line;
		List<String> list = new ArrayList<String>();
		
		try {
			scanner = new Scanner(new File("/proc/mounts"));
			
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				// Only vold block devices count; the second whitespace-separated field is the
				// mount point, so "/dev/block/vold/179:1 /mnt/sdcard vfat" yields "/mnt/sdcard".
				if(line.startsWith("/dev/block/vold/")){
					String[] lineElements = line.split("[ \t]+");
					
					String element = lineElements[1];
					list.add(element);
				}
			}
			scanner.close();
		}
		catch (Exception e) {
			// An unreadable file leaves the list empty or partial.
			e.printStackTrace();
		}
		
		return list;
	}
	
	private static List<String> readVoldFstabMounts() {
		String line;
		List<String> list = new ArrayList<String>();
		
		try {
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				if(line.startsWith("dev_mount")){
					String[] lineElements = line.split("[ \t]+");
					
					// The third field may carry a suffix after a colon, which is cut off:
					// "/mnt/sdcard:auto" becomes "/mnt/sdcard".
					String element = lineElements[2];
					if(element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}
	
					list.add(element);
				}
			}
			scanner.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private static boolean hasEnoughStorage(String path) {
		StatFs stats = new StatFs(path);
		// Checks total capacity, not free space. The long cast keeps the multiplication from
		// overflowing int: 4096 * 500000 = 2048000000 passes.
		if ((long) stats.getBlockSize() * stats.getBlockCount() < 1000000000L) {
			return false;
		}
		
		return true;
	}
	
	private static boolean isExternalStorage(String path) {
		String[] systemPaths = {"/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};
		
		for (String systemPath : systemPaths) {
			// A substring match anywhere in the path rejects it, so "/data" inside a longer path
			// also disqualifies that path.
			if (path.contains(systemPath)) {
				return false;
			}
		}
		// The primary storage path itself is rejected, so only a secondary volume counts.
		if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
			return true;
		}
		
		return false;
	}
	
	public static int getMusicVolume() {
		// Reads the static context, so init must have run first.
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static void setMusicVolume(int vol) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The flag drops the volume-change sound and vibration.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	public static void playShutterSound(int resid) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// Music volume is raised to its maximum before playback; ShutterCompletionListener
		// receives the AudioManager when playback ends.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		
		MediaPlayer mp = MediaPlayer.create(context, resid);
		mp.setOnCompletionListener(new ShutterCompletionListener(audioManager));
		mp.start();		
	}
	
	public static String md5Hex(String message) {
		StringBuffer hash = new StringBuffer();
        try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input may hash differently
			// across devices.
			byte[] digest = md.digest(message.getBytes());

	        for(int i = 0; i < digest.length; i++) {
	            // Each byte becomes two lowercase hex digits, high nibble first, and masking drops
	            // sign extension: byte 0x0A gives "0a".
	            hash.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
	            hash.append(Integer.toString(digest[i] & 0x0f, 16));
	        }  
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the empty builder is returned.
			e.printStackTrace();
		}
        
        return hash.toString();
    }
}
