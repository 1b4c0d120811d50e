/*
 * Process-wide settings for the start screen. Most values are static, while the instance holds the
 * context used to load and save them. initialize loads the preferences and sets the storage choice
 * in CozyCommon, and save writes back only what the start screen changes.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.selsara.Common.CozyCommon;

/**
 * The start screen's settings, kept in the default shared preferences (startup mode, back-key
 * count, rating shown, last file shown; the screen brightness is the camera's "BRIGHT"), the photo
 * folders the camera saves into, and a few screen helpers.
 */
class AppSettings {
	/**
	 * Never read or written in this class.
	 */
	static boolean finishNow = false;
	/** 1 = HS camera, 2 = GIF camera, 3 = review (stay on the start screen) */
	static int startupMode = 3;
	static String photoFolder, thumbnailFolder;
	static int backKeyCount = 0;
	static boolean ratingShown = false;
	/** screen brightness level as CozyCommon.setScreenBrightness takes it */
	static int screenSetting = 0;
	static int defaultOption = 0;
	/**
	 * Created by the first getInstance call. onAppPause and fitBitmap need it to exist, and
	 * fitBitmap also needs setActivity to have been called.
	 */
	private static AppSettings instance;
	final Context context;
	Activity activity;
	String lastFileName = "";
	int option;

	private AppSettings(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an activity.
		this.context = context.getApplicationContext();
	}

	static synchronized AppSettings getInstance(Context context) {
		if (instance == null) instance = new AppSettings(context);
		return instance;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	void initialize() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The defaults apply when the preferences have never been saved: review mode, a back-key
		// count of 0, and the rating not yet shown.
		startupMode = preferences.getInt("STARTUP_MODE", 3);
		backKeyCount = preferences.getInt("BACK_KEY_COUNT", 0);
		ratingShown = preferences.getBoolean("RATING_SHOWN", false);
		lastFileName = preferences.getString("LAST_FILE_NAME", "");
		screenSetting = preferences.getInt("BRIGHT", 0);
		// The storage flag is set before updateStorageDir, and the folders are read after it, so
		// both folders follow the saved storage choice.
		CozyCommon.internalStorage = preferences.getBoolean("INTERNAL_STORAGE", true);
		CozyCommon.getInstance().updateStorageDir();
		photoFolder = CozyCommon.cameraDir;
		thumbnailFolder = CozyCommon.thumbnailDir;
	}

	void setOption(int option) {
		this.option = option;
	}

	/** Writes the values the start screen changes; the brightness belongs to the camera. */
	void save() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putInt("STARTUP_MODE", startupMode)
			.putInt("BACK_KEY_COUNT", backKeyCount)
			.putBoolean("RATING_SHOWN", ratingShown)
			.putString("LAST_FILE_NAME", lastFileName)
			.commit();
	}

	void release() {
		save();
	}

	static void onAppPause() {
		// Throws a NullPointerException if getInstance has never run, because instance stays null
		// until then.
		instance.save();
	}

	static void exitProcess() {
		// Ends the process at once, and save is not called here.
		System.exit(0);
	}

	static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at a density of 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static boolean isTablet(Context context) {
		// True for both LARGE and XLARGE, since the size bits are compared with >=.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	static void applyScreenSetting(Activity activity, int setting) {
		CozyCommon.getInstance().setScreenBrightness(activity, setting);
	}

	/** Scales b down to fit the screen less a margin of n pixels on each side; b itself when it fits. */
	static Bitmap fitBitmap(Bitmap b, int n) {
		DisplayMetrics dm = instance.activity.getResources().getDisplayMetrics();
		// The smaller ratio wins: on a 1080x1920 screen with n = 20, a 2000x1500 bitmap gets
		// min(1040/2000, 1880/1500) = 0.52.
		float scale = Math.min((float) (dm.widthPixels - 2 * n) / b.getWidth(), (float) (dm.heightPixels - 2 * n) / b.getHeight());
		if (scale >= 1) return b;
		// The cast truncates, so 2000x1500 at a scale of 0.52 becomes 1040x780.
		return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale), (int) (b.getHeight() * scale), true);
	}
}
