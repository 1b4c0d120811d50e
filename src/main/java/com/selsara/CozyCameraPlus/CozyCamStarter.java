/*
 * Runs the start screen. It shows saved photos in a horizontal gallery with a large preview, and
 * has buttons for the two cameras, the gallery, sharing and the startup choice. onCreate prepares
 * settings, window, views and listeners, then creates the CameraHandler. On the first resume,
 * onResume can hand off straight to a camera through a handler message. Otherwise it rebuilds the
 * photo list, installs a crash handler and starts a ReviewThread, and onPause undoes these.
 * loadCurrentPhoto decodes the requested photo, scaled to the viewer and turned upright by EXIF,
 * moves it through the static bitmaps and posts to cameraHandler.
 */
package com.selsara.CozyCameraPlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selsara.Common.BitmapLoader;
import com.selsara.Common.CozyCommon;
import com.selsara.Common.FolderUtils;
import com.selsara.Common.HGallery;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.ImagePreviewer;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "DefaultLocale", "ClickableViewAccessibility" })
public class CozyCamStarter extends Activity {
	
	// Created last in onCreate, so it is null until views and listeners exist; onResume,
	// startLoader and loadCurrentPhoto all post messages to it.
	public CameraHandler cameraHandler;
	Context context = this;
	Activity activity = this;
	public AppSettings appSettings;
	// Static, so these outlive any one activity instance. Each decode in loadCurrentPhoto shifts
	// main to prev and prev to older, and the bitmap dropped off the end is recycled.
	static Bitmap mainBitmap=null;
	static Bitmap prevBitmap=null;				
	static Bitmap olderBitmap=null;
	static Bitmap loadedBitmap=null;
	Object lock1 = new Object();
	Object lock2 = new Object();
	boolean isBusy = false;
	Thread.UncaughtExceptionHandler previousHandler;	
	// photoPath is the file asked for; lastPath is the file last handled, and a request matching
	// it is skipped. onResume clears lastPath so the selected photo loads again after a resume.
	String photoPath = "";
	String lastPath = "";
	String currentPath = "";
	// Counts resumes for the whole process, because it is static; only the very first resume may
	// jump straight into a camera.
	static int resumeCount = 0;
	int mode = 1;
	boolean enabled = true;
	boolean paused = false;
	int counter = 0;
	com.google.android.gms.a.d gmsHelperD;
	com.google.android.gms.a.c gmsHelper;
	ArrayList<String> fileNames;
	HGallery gallery;
	SpinnerAdapter adapter;
	int thumbSize;
	int listSize;
	ImageView imgViewer;
	PopupWindow popup;
	Dialog progressDialog;
	ImagePreviewer imageDisplay;
	TextView textPosition;
	FrameLayout layoutMain;
	Button btnStartup, btnHSCamera, btnGIFCamera;
	ImageButton btnGallery, btnShare;
	ReviewThread reviewThread;
	BitmapLoader loaderThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A finishing activity skips all setup, so views, listeners and cameraHandler stay null
		// for it.
		if(isFinishing())
			return;
		context = this;
		// Settings must be initialized before initViews, which reads startupMode and isTablet from
		// AppSettings.
		appSettings = AppSettings.getInstance(context);
		appSettings.setActivity(this);
		appSettings.initialize();
		appSettings.setOption(AppSettings.defaultOption);
		initWindow();
		initViews();
		setListeners();
		
		cameraHandler = new CameraHandler(this);
	}//onCreate()
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("selsara", "*************** Starter : onResume() **************");
		// The finishNow flag, set by the back key in onKeyUp, closes this screen at once; it is
		// cleared first so it acts only once.
		if(AppSettings.finishNow) {
			AppSettings.finishNow = false;
			Log.d("selsara", "STARTER : FinishNow");
			finish();
			return;
		}
		resumeCount++;
		// On the first resume with startupMode 1 or 2, this sends message 1 or 2 and returns
		// before the gallery, crash handler and review thread are set up; mode 3 or any other
		// value falls through to the review screen.
		if(resumeCount == 1){
			if(AppSettings.startupMode == 1) {
				cameraHandler.sendEmptyMessage(1);
				return;
			}
			else if(AppSettings.startupMode == 2) {
				cameraHandler.sendEmptyMessage(2);
				return;
			}
		}
		FolderUtils.createFolders(AppSettings.photoFolder, AppSettings.thumbnailFolder);
		// A null list means no images, which shows the imgNoPhoto view and hides the viewer and
		// gallery further down.
		fileNames = HImageUtils.getImageList(AppSettings.photoFolder);
		if(fileNames == null)
			findViewById(R.id.imgNoPhoto).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.imgNoPhoto).setVisibility(View.INVISIBLE);
		// Both sizes are 60 dp converted to pixels.
		thumbSize = listSize = AppSettings.dpToPx(context,60.0F);
		if(imageDisplay == null)
			imageDisplay = new ImagePreviewer(this,imgViewer);
		gallery = findViewById(R.id.gallery);
		textPosition.setText("");
		// The old adapter is removed first, so an empty folder leaves no stale thumbnails.
		gallery.setAdapter(null);
		if(fileNames != null){
			imgViewer.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
			adapter = new GalleryAdapter(CozyCamStarter.this,this);
			gallery.setAdapter(adapter);
			gallery.setOnItemSelectedListener(itemSelectedListener);
			// Reselects the last file if it is still in the list; findFileIndex returns -1 when it
			// is gone, and the selection is then left as it is.
			if(appSettings.lastFileName.length() > 0){
				int selectedIndex = findFileIndex(appSettings.lastFileName);
				if(selectedIndex >=0){
					gallery.setSelection(selectedIndex);
					gallery.invalidate();
				}
			}
		}
		else{
			imgViewer.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
		}
		//Crash Handler
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// register handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		if(popup != null && popup.isShowing())
			popup.dismiss();
		// Each resume starts a fresh ReviewThread; onPause stops it and drops the reference.
		reviewThread = new ReviewThread(this);
		reviewThread.start();
		lastPath = "";
		AppSettings.applyScreenSetting(this,AppSettings.screenSetting);
		if(gmsHelper != null)
			gmsHelper.c();
	}


	@Override
	protected void onPause() {
		Log.d("selsara", "*************** Starter : onPause() **************");
		if(gmsHelper != null){
			gmsHelper.b();
		}
		if(previousHandler != null)
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		AppSettings.onAppPause();
		// Loaders are stopped by setting their stopped flag, not by interrupting them.
		if(loaderThread != null) {
			loaderThread.stopped = true;
			loaderThread = null;
		}
		if(reviewThread != null){
			reviewThread.stopThread();
			reviewThread = null;
		}
		super.onPause();
	}
	//********************** Inicializa la Ventana*****************************************
	void initWindow(){
		// The attributes are read and written back unchanged around the added flags; both flags
		// are set before setContentView.
		WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setAttributes(attrs);
		setContentView(R.layout.activity_starter);
	}
	//********************** Inicializa las Vistas*****************************************
	void initViews(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		float textSize;
		// Tablets get 11 dp text and other devices 6 dp.
		if(AppSettings.isTablet(context))
			textSize = AppSettings.dpToPx(this, 11.0F);
		else
			textSize = AppSettings.dpToPx(this, 6.0F);
		layoutMain = findViewById(R.id.layoutMain);
		imgViewer = findViewById(R.id.imgViewer);
		textPosition = findViewById(R.id.textPostion);
		textPosition.setTypeface(tf);
		btnHSCamera = findViewById(R.id.BtnGoHSCamera);
		btnHSCamera.setTextSize(textSize);
		btnHSCamera.setTypeface(tf);
		btnGIFCamera = findViewById(R.id.BtnGoGIFCamera);
		btnGIFCamera.setTextSize(textSize);
		btnGIFCamera.setTypeface(tf);
		btnGallery = findViewById(R.id.BtnGoGallery);
		btnShare = findViewById(R.id.BtnShare);
		btnStartup = findViewById(R.id.BtnStartup);
		// The startup button label follows startupMode 1, 2 or 3; any other value keeps the
		// layout's text.
		if(AppSettings.startupMode == 1)
			btnStartup.setText(R.string.strHSCamera);
		else if(AppSettings.startupMode == 2)
			btnStartup.setText(R.string.strGIFCamera);
		else if(AppSettings.startupMode == 3)
			btnStartup.setText(R.string.strStartupReview);
		// The wait dialog is a full-size large spinner, and the user cannot cancel it.
		progressDialog = new WaitDialog(activity, context, R.style.NewDialog);
		progressDialog.addContentView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		progressDialog.setCancelable(false);
	}//initViews()
	
	void setListeners(){
		btnHSCamera.setOnClickListener(clickListener);
		btnGIFCamera.setOnClickListener(clickListener);
		btnGallery.setOnClickListener(clickListener);
		btnShare.setOnClickListener(clickListener);
		btnStartup.setOnClickListener(clickListener);
		btnHSCamera.setOnTouchListener(touchListener);
		btnGIFCamera.setOnTouchListener(touchListener);
		btnGallery.setOnTouchListener(touchListener);
		btnShare.setOnTouchListener(touchListener);
		btnStartup.setOnTouchListener(touchListener);
		
	}

// ******************************** OnKeyUp *******************************	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back and both volume keys are reported as handled; the volume keys do nothing here, and
        // every other key goes to the default handling.
        boolean handled = true;
        
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:

    		// every fifth back press asks once for a rating instead of closing
    		AppSettings.backKeyCount++;
    		// Presses 5, 10, 15 and so on show the dialog instead of closing, until ratingShown is
    		// set; presses 1 to 4 finish the activity.
    		if((AppSettings.backKeyCount % 5 == 0) && !AppSettings.ratingShown)
    			showRatingDialog();
    		else{
    			// Setting finishNow before finish makes onDestroy call exitProcess.
    			AppSettings.finishNow = true;
    			finish();
    		}
            break;
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

	@Override
	public void onDestroy(){
		Log.d("selsara", "*************** Starter : onDestroy() **************");		
		if(appSettings != null){
			appSettings.release();
			appSettings = null;
		}
		if(imageDisplay != null){
			imageDisplay.release();
			imageDisplay = null;
		}
		if(gmsHelper != null)
			gmsHelper.a();
		if(mainBitmap != null){
			mainBitmap.recycle();
			mainBitmap = null;
		}
		if(BitmapLoader.bitmap != null){
			BitmapLoader.bitmap.recycle();
			BitmapLoader.bitmap = null;
		}
		super.onDestroy();
		// Runs after super.onDestroy and ends the process when the activity is finishing or
		// finishNow is set.
		if(isFinishing() || AppSettings.finishNow){
			Log.d("selsara", "*************** exitProcess() **************");		
			AppSettings.exitProcess();
		}
	}

// ******************************** Rating Dialog *******************************	
	void showRatingDialog() {
		// Set before the dialog shows, so even a cancelled prompt is not offered again by the
		// back-key count.
		AppSettings.ratingShown = true;
		new AlertDialog.Builder(this)
		.setCancelable(true)
		.setTitle(getString(R.string.strGiveRating))
		.setMessage(getString(R.string.strGiveRatingQuestion))
		.setIcon(R.drawable.icon)
		.setOnCancelListener(new CancelListener(this))
		.setPositiveButton(getString(R.string.strGO), new PositiveListener(this))
		.setNegativeButton(getString(R.string.strNO), new CancelListener(this))
		.show();
	}//showRatingDialog()

	
// ******************************** OnItemSelected *******************************	
	AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);
	
//***************************** onTouchListener **********************************
	View.OnTouchListener touchListener = new ButtonTouchListener(this);
//***************************** onClickListener **********************************
	View.OnClickListener clickListener = new ClickListener(this);
	
	int findFileIndex(String fileName){
		// A linear, case-insensitive search that returns the first match. It needs a non-null
		// fileNames list, which onResume ensures before calling.
		for(int i = 0 ; i < fileNames.size() ; i++){
			String name = fileNames.get(i);
			if(name.equalsIgnoreCase(fileName)){
				return i;
			}
		}
		return -1;
	}
	
	void refreshMainImage(){
		if(imageDisplay != null){
			imageDisplay.showBitmap(mainBitmap, -2, 100, 50, 1600);
		}
	}
	
	public void startLoader(){
		// Only one loader runs at a time; the old one is flagged to stop before the new one
		// starts.
		if(loaderThread != null){
			loaderThread.stopped = true;
			loaderThread = null;
		}
		// The loader reads lastPath and reports back to cameraHandler with message code 13.
		loaderThread = new BitmapLoader(context,lastPath,cameraHandler,13);
		loaderThread.start();
	}

	void updateMainBitmap(){
		// The loader's bitmap is copied, so mainBitmap can be recycled apart from
		// BitmapLoader.bitmap. The old main bitmap is recycled only after the new one is shown.
		if((imageDisplay != null)&&(BitmapLoader.bitmap != null)){
			Bitmap toRecycle = mainBitmap;
			mainBitmap = BitmapLoader.bitmap.copy(Bitmap.Config.ARGB_8888, true);
			imageDisplay.showBitmap(mainBitmap, -2, 90, 50, 1600);
			if(toRecycle != null)
				toRecycle.recycle();
		}
	}
	
	synchronized void loadCurrentPhoto(){
		// Copying photoPath means a change to it during the decode does not affect this load.
		currentPath = new String(photoPath);
		boolean loadPath = true;
		// An empty path or the same path as lastPath (ignoring case) is skipped, so selecting the
		// same item twice decodes it once.
		if(currentPath.equalsIgnoreCase(""))
			loadPath = false;
		else if (currentPath.equalsIgnoreCase(lastPath))
			loadPath = false;
		if(loadPath){
			// Any pending message 12 and any running loader are cancelled, so an older request
			// cannot finish after this one.
			cameraHandler.removeMessages(12);
			if(loaderThread != null){
				loaderThread.stopped = true;
				loaderThread = null;
			}
			// GIF paths are not decoded here; the path is recorded and message 12 is posted after
			// 200 ms.
			if(currentPath.contains(".gif")){
				lastPath = currentPath;
				cameraHandler.sendEmptyMessageDelayed(12, 200);
			}
			else{
				try{
					BitmapFactory.Options bmOptions = new  BitmapFactory.Options();
					File aFile = new File(currentPath);
					if(aFile.length() == 0){
						lastPath = currentPath;
					}
					// The first decode reads only the image size. calculateInSampleSize then picks
					// a factor for the viewer's size, and the second decode uses it; for example,
					// a factor of 4 turns a 4000×3000 file into about 1000×750.
					bmOptions.inJustDecodeBounds = true;
					bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					try{
						BitmapFactory.decodeFile(currentPath, bmOptions);
						int scaleTarget = HImageUtils.calculateInSampleSize(bmOptions,imgViewer.getWidth(),imgViewer.getHeight());
						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inJustDecodeBounds = false;
						o2.inSampleSize = scaleTarget;
						loadedBitmap = BitmapFactory.decodeFile(currentPath, o2);
						ExifInterface ei = new ExifInterface(currentPath);
						int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
						// EXIF rotations of 90, 180 and 270 are undone, and other orientation
						// values leave the bitmap as decoded.
						if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							loadedBitmap = HImageUtils.BmpRotateRight(loadedBitmap);
						} else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							loadedBitmap = CozyCommon.rotateAndRecycle(loadedBitmap, 180);
						} else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							loadedBitmap = CozyCommon.rotateAndRecycle(loadedBitmap, 270);
						}
						if(loadedBitmap != null){
							if((olderBitmap != null)&&(!loadedBitmap.equals(prevBitmap))){
								olderBitmap.recycle();
								olderBitmap = null;
							}
							olderBitmap = prevBitmap;
							prevBitmap = mainBitmap;
							mainBitmap = AppSettings.fitBitmap(loadedBitmap, 0);
							// If fitBitmap returned a different bitmap, the decoded one is
							// recycled; otherwise the decoded bitmap becomes main. Both branches
							// post message 11.
							if((mainBitmap != null)&&(!loadedBitmap.equals(mainBitmap))&&(!loadedBitmap.equals(prevBitmap))){
							   	loadedBitmap.recycle();
							   	loadedBitmap = null;
							   	cameraHandler.sendEmptyMessage(11);
							}
							else {
								mainBitmap = loadedBitmap;
								cameraHandler.sendEmptyMessage(11);
							}
						}
					}
					catch (Throwable th) {
						System.gc();
						System.gc();
						try {Thread.sleep(400);}catch (InterruptedException e1) {}
						return;
					}
		        }
		        catch(Exception e) {
		        	System.gc();
		        	System.gc();
					try {Thread.sleep(400);}catch (InterruptedException e1) {}
					return;
		        }
			}
			// Recorded only after a GIF is posted or a decode finishes without error, which is
			// what lets the next call skip a repeat.
			lastPath = currentPath;
		}
	}

	
}//class
