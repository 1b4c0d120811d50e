/*
 * Runs a full-screen camera screen. It opens a camera through HCamera, shows its preview in a
 * CamSurface, and captures either single frames or bursts of preview frames into ring buffers held
 * by the shared CozyCommon instance. Lifecycle methods drive the camera: onResume opens and starts
 * it, onPause removes the preview and closes it, and openCamera resets every capture flag to idle.
 * Key events, button listeners and UiHandler messages share the public flags here and the static
 * CozyCommon fields to step bursts through burstShoot or burstSave and then resumeCapture. After a
 * burst ends, frames go either to an auto-save worker or to a burst converter, and popups change
 * the shared options.
 */
package com.selsara.CozyCameraPlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.a.a_2;
import com.selsara.Common.CozyCommon;
import com.selsara.Common.FrameInfo;
import com.selsara.Common.ImagePreviewer;
import com.selsara.Common.OrientationListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class CozyCamera extends Activity 
{								
	private static final byte[] licenseSalt = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	// Both are created in onCreate only when verifyUser returns false; otherwise they stay null
	// and checkLicense must not be called.
	private com.a.a.a.a.m licenseCallback;
	private com.a.a.a.a.i licenseChecker;
	
	// Aliases of this activity, passed wherever dialogs, views, popups and listeners need a
	// Context or Activity.
	Context context               = this;
	Activity activity				= this;
	
	CamSurface cameraPreview;
	FrameLayout layoutSurface;
	FrameLayout layoutPreview;
	LinearLayout layoutButton;
	LinearLayout layoutButtonBack;
	LinearLayout layoutTop;
	LinearLayout layoutBottom;
	LinearLayout layoutOption;
	LinearLayout layoutMenu;
	FrameLayout layoutGuage;
    PopupWindow popupWindow;
    PopupWindow menuPopup;
    
	ImageButton btnBright;
	ImageButton btnEffect;
	ImageButton btnTimer;
	ImageButton btnBurst;
	ImageButton btnFocus;		
	ImageButton btnFocusType;
	ImageButton btnLight;
	ImageButton btnSave;
	ImageButton btnUpload;
	ImageButton btnGallery;
	ImageButton btnSwitch;
	ImageButton btnHelp;
	TextView    btnPreviewSize; 
	ImageButton btnDelay;
	ImageButton btnAutoSave;
	ImageButton btnOption;
	ImageButton btnGifRewind;
	ImageButton btnSettings;
	
	TextView labelCount;
	TextView labelBuffer;
	ProgressBar bufferBar;
	
	ImageView imgBack;
	ImageView imgView;
	
	SeekBar exposureBar;
	SeekBar zoomBar;
	View overlayView;
	
	Dialog  waitDialog;
	
	ImagePreviewer imagePreviewer;
	
	int pendingCount;
	int pendingLimit;
	
	public UiHandler  uiHandler;
	public CozyCommon cozyCommon;
	
	// Created in bindListeners; onResume enables it and onPause disables it, so onPause relies on
	// bindListeners having run in onCreate.
	OrientationEventListener orientationListener = null;
	// Only onCreate changes this, raising it to 220 for one model prefix.
	public int topOffset = 100;
	public int bottomOffset = 150;
	// Set by a volume-key shot. While true, burstShoot and burstSave return at once and the camera
	// key is left unhandled; openCamera clears it.
	public boolean volumeShooting = false;
	public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	// True from startBurst or startBurstSave until the burst finishes. showSaveUi does nothing
	// while it is set, and resumeCapture only arms the next shot while it holds.
	public boolean capturing = false;
	// True while a taken photo is on screen. The volume shutter key then saves liveBitmap instead
	// of shooting, Back returns to the capture screen, and Menu is ignored.
	public boolean photoTaken = false;
	public boolean busy = false;
	public boolean storageUnavailable = false;
	// Set in onCreate for a fixed list of model prefixes; together with the front camera it hides
	// the effect button and skips its rotation.
	public boolean legacyDevice = false;	
	// Set by autoFocus after a focus request and cleared by cancelFocus and openCamera. While set,
	// volume shots are refused and autoFocus returns false.
	public boolean focusing = false;
	public boolean shutterLocked = false;
	public boolean previewBusy = false;
	// Held true for the duration of startCamera; Back is consumed but ignored while it is set.
	public boolean switching = false;
	public boolean flashOn = false;
	// Set by the first Back press on the live screen. A second Back while it is set finishes the
	// activity, and onDestroy then exits the process.
	public boolean exitRequested = false;
	// Set when a photo is asked for (showSaveUi, requestOneShotPreview); captureShotCallback takes
	// only such a frame, and message 4 clears it.
	public boolean captureShotMode = false;
	// The camera's largest zoom step, read by CamSurface.initCamera; ZoomSeekListener maps 0..100 onto it.
	public int maxZoom = 0;
	Thread workerThread = null;
	boolean cameraReady = false;
	boolean saving = false;
	// When positive, openCamera passes it to setPictureSize instead of deriving a picture area
	// from the display and heap.
	int forcedPictureArea = 0;
	String lastSavedPath   = "";
	
	// Static, so these bitmaps outlive a recreated activity; thumbnailBitmap holds the latest
	// thumbnail shown on the gallery button.
	static Bitmap previewBitmap = null;
	static Bitmap tempBitmap    = null;
	static Bitmap thumbnailBitmap = null;
	// Static, so it stays false for the rest of the process after the first successful openCamera;
	// only that call resets zoom and sends message 0.
	static boolean firstLaunch = true;
	// True from onCreate or restartCamera until allocateBuffers fills slot 1. While true,
	// openCamera rebuilds the buffers and showControls keeps the burst button hidden.
	boolean initialSetup;
	
	int unusedIntA;
	int unusedIntB;
	
	boolean detectingOrientation = true;
		
	// Icon resources chosen by updateIcons from flashOn and photoTaken.
	int saveIconRes;
	int lightIconRes;
	int rotateIconRes;
	
	Camera.Parameters cameraParams;
	
	public HCamera cameraHolder;
	
	// Each listener is created once with this activity and shared by every view or camera call it
	// is handed to.
	SeekBar.OnSeekBarChangeListener exposureListener = new ExposureSeekListener(this);
	
	SeekBar.OnSeekBarChangeListener zoomListener = new ZoomSeekListener(this);
	
	View.OnTouchListener buttonTouchListener = new ButtonTouchListener(this);
	
	View.OnLongClickListener buttonLongClickListener = new ButtonLongClickListener(this);
	
	View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	
	public View.OnTouchListener focusTouchListener = new FocusTouchListener(this);
	
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallback(this);
	
	Camera.PictureCallback jpegCallback = new JpegPictureCallback(this);
	
	Camera.PictureCallback rawCallback = new RawPictureCallback(this);
	
	Camera.ErrorCallback cameraErrorCallback = new CameraErrorListener(this);
    
    int timerCount = 0;
	
	int          effectIndex;
	
	View.OnTouchListener listTouchListener = new ListTouchListener(this);
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        Log.d("selsara", "*************** onCreate() **************");
        
        if (isFinishing()) {
            return;
        }
        
        // cozyCommon must be initialized and its storage folders set before setupWindow writes
        // displaySize and prepareStorage reads cameraDir.
        initialSetup = true;
        cozyCommon = CozyCommon.getInstance();
		cozyCommon.init(getApplicationContext(), this);
		cozyCommon.loadPreferences();
		cozyCommon.updateStorageDir();
		
		setupWindow();				
		findViews();
		
		// The handler is created after the views exist and before openCamera or allocateBuffers
		// post messages to it.
		uiHandler = new UiHandler(this);
		
		// Device checks on Build.DEVICE, MANUFACTURER and MODEL set shared flags before any camera
		// use; one model in the chain deliberately changes nothing.
		if (Build.DEVICE.equalsIgnoreCase("konawifiany")) {
			CozyCommon.previewReady = true;
		}
		
		if (Build.MANUFACTURER.toUpperCase().contains("PANTECH")) {
			CozyCommon.soundPlaying = true;
		}
				
		if (Build.MODEL.indexOf("LG-SU660") != -1) {
			// no adjustment for this model
		} else if (Build.MODEL.indexOf("IM-A7", 0) != -1) {
			topOffset = 220;
		} else if (Build.MODEL.indexOf("GT-I9228") != -1 ||
			       Build.MODEL.indexOf("GT-N700") != -1 ||
			       Build.MODEL.indexOf("SC-05D") != -1 || 
			       Build.MODEL.indexOf("SGH-I717") != -1 ||
			       Build.MODEL.indexOf("SHV-E160") != -1) {
			legacyDevice = true;
		}
		
		// Listeners need the views from findViews, and the previewer needs imgView.
		bindListeners();
		prepareStorage();
		imagePreviewer = new ImagePreviewer(this, imgView);
		
		// A caller that passed MediaStore.EXTRA_OUTPUT gets its URI stored, which later shows the
		// upload button on the save screen. Without any extras, outputUri keeps its earlier value.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(MediaStore.EXTRA_OUTPUT)) {
			    cozyCommon.outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			} else {
				cozyCommon.outputUri = null;
			}
		}
		
	    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
	    // verifyUser hashes the device's ANDROID_ID; when it does not match, licenseCallback and
	    // licenseChecker are created and checkLicense runs.
	    if (verifyUser(android_id)) {
	    	Log.d("selsara", "Valid User");
	    } else {
	    	licenseCallback = new LicenseCallback(this);
	    	licenseChecker = new com.a.a.a.a.i(this, new com.a.a.a.a.t(this, new a_2(licenseSalt, getPackageName(), android_id)), "YOUR_LICENSE_PUBLIC_KEY");
		    checkLicense();
	    }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
        Log.d("selsara", "*************** onStart() **************");
	}

	// Needs licenseChecker and licenseCallback from onCreate, which exist only after verifyUser
	// failed.
	private void checkLicense() {
	    licenseChecker.a(licenseCallback);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
        Log.d("selsara", "*************** onResume() **************");

		if (orientationListener != null) {
			orientationListener.enable();
		}
		
		// A set previewRunning flag is consumed here and the activity finishes instead of
		// reopening the camera.
		if (CozyCommon.previewRunning) {
			CozyCommon.previewRunning = false;
			this.finish();
		} else {
			// onPause nulls cameraHolder after closing it, so a fresh holder is built on each
			// resume that follows a released camera.
			if (cameraHolder == null) {
				cameraHolder = new HCamera(context);
			}
						
			// On failure the front-camera choice and saved preview size are cleared and stored, so
			// the next openCamera uses camera 0 and, with previewWidth 0, asks
			// getOptimalPreviewSize again.
			if (!openCamera()) {
				CozyCommon.frontCamera = false;
				CozyCommon.previewHeight = 0;
				CozyCommon.previewWidth = 0;
				cozyCommon.savePreferences();
			} else {
				startCamera();
				uiHandler.sendEmptyMessageDelayed(2, 2000);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		Log.d("selsara", "*************** onPause() **************");
		
		orientationListener.disable();
				
		cozyCommon.savePreferences();
		
		// The camera is only released when a preview exists; a pause before any preview keeps
		// cameraHolder as it is.
		if (cameraPreview != null) {
			layoutSurface.removeView(cameraPreview);
			cameraPreview = null;
			
			cameraHolder.closeCamera();
			cameraHolder = null;
			
			// When finishing, the worker threads stop and the shared buffers are recycled;
			// cozyCommon is nulled, so nothing may touch it after this point.
			if (isFinishing()) {
				orientationListener = null;
				stopWorkerThreads();
				cozyCommon.recycleBuffers();
				cozyCommon = null;
			}
		}
	}
			
	void setupWindow()
	{
		WindowManager.LayoutParams winParams = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		this.getWindow().setAttributes(winParams);
		
		// The layout must be set here, before findViews looks up any view.
		this.setContentView(R.layout.cozy_camera_main);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// displaySize always holds the landscape form: a 720 x 1280 portrait screen is stored as x
		// = 1280, y = 720.
		if (dm.widthPixels > dm.heightPixels) {
			cozyCommon.displaySize.x = dm.widthPixels;
			cozyCommon.displaySize.y = dm.heightPixels;
		} else {
			cozyCommon.displaySize.x = dm.heightPixels;
			cozyCommon.displaySize.y = dm.widthPixels;
		}
	}
		
	void findViews()
	{
		layoutSurface      = findViewById(R.id.layoutSurface);
		layoutPreview      = findViewById(R.id.layoutPreview);
		layoutButton       = findViewById(R.id.layoutButton);
		layoutButton.setVisibility(View.INVISIBLE);
		
		layoutButtonBack   = findViewById(R.id.layoutButtonBack);
		layoutTop          = findViewById(R.id.layoutTop);
		layoutBottom       = findViewById(R.id.layoutBottom);
		layoutGuage        = findViewById(R.id.layoutGuage);
		layoutOption       = findViewById(R.id.layoutOption);
		labelCount         = findViewById(R.id.labelCount);
		labelCount.setVisibility(View.GONE);
		
		labelBuffer        = findViewById(R.id.labelBuffer);
		
		bufferBar          = findViewById(R.id.pbarBuffer);
		imgBack            = findViewById(R.id.imgBack);
		imgView            = findViewById(R.id.imgView);
		
		exposureBar        = findViewById(R.id.sbarExposure);
		zoomBar            = findViewById(R.id.sbarZoom);
				
		btnEffect          = findViewById(R.id.BtnEffect);
		btnGifRewind       = findViewById(R.id.BtnGifRewind);
		btnTimer           = findViewById(R.id.BtnTimer);
		btnBurst           = findViewById(R.id.BtnBurst);
		btnFocus           = findViewById(R.id.BtnFocus);				
		btnFocusType       = findViewById(R.id.BtnFocusType);		
		btnLight           = findViewById(R.id.BtnLight);
		btnSave            = findViewById(R.id.BtnSave);
		btnSave.setVisibility(View.GONE);
		btnUpload          = findViewById(R.id.BtnUpload);
		btnUpload.setVisibility(View.GONE);
		btnGallery         = findViewById(R.id.BtnGallery);
		btnAutoSave        = findViewById(R.id.BtnAutoSave);
		btnDelay           = findViewById(R.id.BtnDelay);
		btnHelp            = findViewById(R.id.BtnHelp);
		btnPreviewSize     = findViewById(R.id.BtnPreviewSize);		
		btnBright          = findViewById(R.id.BtnBright);
		btnSwitch          = findViewById(R.id.BtnSwitch);
		btnOption          = findViewById(R.id.BtnOption);
		btnOption.setVisibility(View.GONE);
		
		btnSettings        = findViewById(R.id.BtnSettings);
		
		// The wait dialog holds only a spinner and cannot be cancelled with Back; it closes
		// through hideWaitDialog.
		waitDialog         = new WaitDialog(this, context, R.style.NewDialog);
		waitDialog.addContentView(new ProgressBar(context),
				             new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				                              ViewGroup.LayoutParams.WRAP_CONTENT));
		waitDialog.setCancelable(false);
		
		btnBurst.setVisibility(View.GONE);
	}
	
	void bindListeners()
	{
		orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
		exposureBar.setOnSeekBarChangeListener(exposureListener);
		zoomBar.setOnSeekBarChangeListener(zoomListener);
		btnBright.setOnClickListener(buttonClickListener);
		btnEffect.setOnClickListener(buttonClickListener);
		btnGifRewind.setOnClickListener(buttonClickListener);
		btnTimer.setOnClickListener(buttonClickListener);
		btnBurst.setOnClickListener(buttonClickListener);
		
		btnLight.setOnClickListener(buttonClickListener);
		btnSave.setOnClickListener(buttonClickListener);
		btnUpload.setOnClickListener(buttonClickListener);
		btnGallery.setOnClickListener(buttonClickListener);
		btnSwitch.setOnClickListener(buttonClickListener);
		btnHelp.setOnClickListener(buttonClickListener);
		btnDelay.setOnClickListener(buttonClickListener);
		btnFocusType.setOnClickListener(buttonClickListener);
		btnPreviewSize.setOnClickListener(buttonClickListener);
		btnAutoSave.setOnClickListener(buttonClickListener);
		btnOption.setOnClickListener(buttonClickListener);
		btnSettings.setOnClickListener(buttonClickListener);
		
		// Only these three buttons get long-click handling, and btnFocus gets the focus touch
		// listener but no click listener.
		btnTimer.setOnLongClickListener(buttonLongClickListener);
		btnGifRewind.setOnLongClickListener(buttonLongClickListener);
		btnEffect.setOnLongClickListener(buttonLongClickListener);
		
		btnFocus.setOnTouchListener(focusTouchListener);			
		btnBright.setOnTouchListener(buttonTouchListener);
		btnEffect.setOnTouchListener(buttonTouchListener);
		btnGifRewind.setOnTouchListener(buttonTouchListener);
		btnTimer.setOnTouchListener(buttonTouchListener);
		btnBurst.setOnTouchListener(buttonTouchListener);
		btnLight.setOnTouchListener(buttonTouchListener);
		btnSave.setOnTouchListener(buttonTouchListener);
		btnUpload.setOnTouchListener(buttonTouchListener);
		btnGallery.setOnTouchListener(buttonTouchListener);
		btnSwitch.setOnTouchListener(buttonTouchListener);
		btnHelp.setOnTouchListener(buttonTouchListener);
		btnDelay.setOnTouchListener(buttonTouchListener);
		btnFocusType.setOnTouchListener(buttonTouchListener);
		btnPreviewSize.setOnTouchListener(buttonTouchListener);
		btnAutoSave.setOnTouchListener(buttonTouchListener);
		btnOption.setOnTouchListener(buttonTouchListener);
		btnSettings.setOnTouchListener(buttonTouchListener);
	}
	
	// Sets storageUnavailable when external storage is not mounted or the camera folder cannot be
	// created. That hides the gallery button and skips control rotation. Failures for the
	// thumbnail folder and the .nomedia file are ignored.
	void prepareStorage()
	{
    	String state = Environment.getExternalStorageState();
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
            	File outDir = new File(CozyCommon.cameraDir);
            	// A failed mkdirs throws into the catch below, which marks storage unavailable and
            	// skips the thumbnail steps.
            	if (!outDir.exists() && !outDir.mkdirs()) {
            		throw new IOException("Cannot create " + CozyCommon.cameraDir);
            	}
            } catch (Exception e) {
            	this.storageUnavailable = true;
            	return;
            }
            
            try {
            	File outDir = new File(CozyCommon.thumbnailDir);
            	if (!outDir.exists()) {
            		outDir.mkdirs();
            	}
            } catch (Exception e) {
            	// continue
            }
      		         
            try {
            	// An empty .nomedia file keeps the media scanner from indexing the thumbnail
            	// folder.
            	File noMediaFile = new File(CozyCommon.thumbnailDir + "/.nomedia");
            	if (!noMediaFile.exists()) {
            		noMediaFile.createNewFile();
            	}
            } catch (Exception e) {
            	// continue
            }
    	} else {
    		this.storageUnavailable = true;
    	}
        
	}
	
    // Stops both background workers held by cozyCommon; onPause calls it only when the activity is
    // finishing.
    void stopWorkerThreads()
	{							
		cozyCommon.stopBurstConverter();	
		cozyCommon.stopAutoSaveThread();
	}
    
    void freeBitmaps()
	{
		// Clears slots from 0 up to the first slot with no data buffer, recycling each cached
		// bitmap, then rebuilds them through allocateBuffers.
		for (int i = 0; i < CozyCommon.maxBufferCount && cozyCommon.dataBuffers[i] != null; i++) {
			cozyCommon.dataBuffers[i] = null;
			cozyCommon.rawBuffers[i] = null;
			if (cozyCommon.bitmapCache[i] != null) {
				cozyCommon.bitmapCache[i].recycle();
				cozyCommon.bitmapCache[i] = null;
			}
			cozyCommon.frameInfos[i] = null;
			
		}
		
		System.gc();
		System.gc();
		
		// If rebuilding fails, an error toast names the device and, when known, the preview size,
		// and the activity finishes.
		if (allocateBuffers() == false) {
			System.gc();
			System.gc();
			if (cozyCommon.previewSize == null) {
				Toast.makeText(context, "[" + Build.DEVICE + ", Camera error]", Toast.LENGTH_LONG).show();
				Toast.makeText(context, "[" + Build.DEVICE + ", Camera error]", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "[" + Build.DEVICE + "," + cozyCommon.previewSize.width + "," + cozyCommon.previewSize.height + "] " + getString(R.string.strErrOutOfMemory), Toast.LENGTH_LONG).show();
				Toast.makeText(context, "[" + Build.DEVICE + "," + cozyCommon.previewSize.width + "," + cozyCommon.previewSize.height + "] " + getString(R.string.strErrOutOfMemory), Toast.LENGTH_LONG).show();
			}
			this.finish();
			return;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
        Log.d("selsara", "*************** onStop() **************");
	}
	
	CamSurface createPreview()
	{
		CamSurface surface = null;
		for (int i = 0; i < 6; i++) {
			surface = new CamSurface(this);
			if (surface != null) {
				break;
			}
		}
		return surface;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
        Log.d("selsara", "*************** onDestroy() **************");
           
        // System.exit ends the whole process, so a finish or confirmed Back exit also ends
        // cozyCommon's threads and all static state.
        if (isFinishing() || exitRequested) {
        	Log.d("selsara", "*************** exitProcess() **************");
        	exitProcess();
        }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returns true for the volume, camera, focus and zoom keys so the system does not also act
		// on them, unless a camera-key case sets it false; other keys use the default dispatch.
		boolean result = true;
		
		int action = event.getAction();
		int key = event.getKeyCode();
		
		Animation buttonAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        buttonAnim.setDuration(200);
		
        // 2880 degrees is eight full turns in 500 ms, played on the burst button when a camera-key
        // burst ends.
        Animation rotateAnim = new RotateAnimation(0, 2880,  Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(500);
		
		switch (key) {		
		case KeyEvent.KEYCODE_VOLUME_UP:
			// With hdVolumeUp set, volume up shoots and volume down toggles the light; when
			// cleared the roles swap, as showSettingsDialog labels them.
			if (action == KeyEvent.ACTION_DOWN) {				
				if (CozyCommon.hdVolumeUp) {
					// Shots are refused while focusing or previewBusy. With a photo on screen the
					// key saves liveBitmap instead; otherwise volumeShooting and rotated are set
					// and message 6 is posted.
					if (focusing || previewBusy) {
					} else {
						if (photoTaken) {
							if (cozyCommon.liveBitmap != null) {
								showThumbnailBitmap(cozyCommon.liveBitmap, cozyCommon.defaultFrameInfo);
							}
						} else {
							volumeShooting = true;
							CozyCommon.rotated = true;
							uiHandler.sendEmptyMessage(6);
						}
					}
				} else {
					toggleLight();
				}
			}			
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {				
				if (CozyCommon.hdVolumeUp) {
					toggleLight();					
				} else {
					if (focusing || previewBusy) {
					} else {
						if (photoTaken) {
							if (cozyCommon.liveBitmap != null) {
								showThumbnailBitmap(cozyCommon.liveBitmap, cozyCommon.defaultFrameInfo);
							}
						} else {
							volumeShooting = true;
							CozyCommon.rotated = true;
							uiHandler.sendEmptyMessage(6);
						}
					}
				}
			}
			break;
						
		case KeyEvent.KEYCODE_CAMERA:
			// touchShutter is cleared for every camera-key event, down or up.
			CozyCommon.touchShutter = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only the first down event (repeat count 0) starts a burst; a burst already
				// running or a volume shot leaves the key unhandled.
				if (event.getRepeatCount() == 0) {
					if (CozyCommon.burstActive) {
						result = false;
						break;
					}
					
					if (volumeShooting) {
						result = false;
						break;
					}
					
					btnBurst.startAnimation(buttonAnim);
					hideControls(false);
					enlargeLabel();
					// Auto-save mode refuses to start while pendingFrames is busy and only
					// restores the controls; otherwise it pauses the auto-save worker and fills
					// slots through burstSave. Manual mode resets the ring in startBurst.
					if (CozyCommon.autoSave) {
						if (cozyCommon.pendingFrames.isBusy()) {
							showControls(false);
							break;
						}
						
						cozyCommon.pauseAutoSave();						
						CozyCommon.burstActive = true;
						CozyCommon.burstSlot = 0;
						startBurstSave();
					} else {
						btnBurst.startAnimation(buttonAnim);
						CozyCommon.burstActive = true;
						CozyCommon.burstSlot = 0;
						startBurst();
					}
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == 10) {				
				if (CozyCommon.burstActive) {
					btnBurst.startAnimation(rotateAnim);
					CozyCommon.burstActive = false;
					
					if (CozyCommon.autoSave) {
						shrinkLabel();
						if (CozyCommon.controlsShown) {
							showControls(false);
						} else {
							hideControls(false);
						}
						btnAutoSave.setVisibility(View.GONE);
						capturing = false;
					}
				}
			}
			break;
							            
		case KeyEvent.KEYCODE_FOCUS:
			// Repeat count 1 is the first auto-repeat of a held focus key, so a short tap does not
			// focus.
			if (event.getRepeatCount() == 1) {
				autoFocus();
			}
			break;
			
		case KeyEvent.KEYCODE_ZOOM_IN:
			// Zoom steps by 20 on the 0..100 scale and clamps: 90 + 20 = 110 becomes 100. Setting
			// the bar's progress drives the zoom listener.
			if (CozyCommon.zoomSetting < 100) {
				CozyCommon.zoomSetting += 20;
				if (CozyCommon.zoomSetting > 100) {
					CozyCommon.zoomSetting = 100;
				}
				zoomBar.setProgress(CozyCommon.zoomSetting);
			}
			break;
			
		case KeyEvent.KEYCODE_ZOOM_OUT:
			if (CozyCommon.zoomSetting > 0) {
				CozyCommon.zoomSetting -= 20;
				if (CozyCommon.zoomSetting < 0) {
					CozyCommon.zoomSetting = 0;
				}
				zoomBar.setProgress(CozyCommon.zoomSetting);
			}
			break;
		
		default:
			result = super.dispatchKeyEvent(event);
			break;           
        }
		return result;
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		switch (keyCode) {					
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed but ignored during a camera switch, a shutter lock or a busy
			// preview.
			if (switching || shutterLocked || previewBusy) {
				break;
			}
			
			// A running countdown (timerSecondsLeft) is cancelled with its shots, and the press is
			// consumed. A timer burst still shooting (timerShotsLeft) is stopped and capture
			// resumed, then the press falls through to the steps below.
			if (CozyCommon.timerSecondsLeft > 0) {
				uiHandler.removeMessages(27);
				labelCount.setVisibility(View.GONE);
				CozyCommon.timerSecondsLeft = -1;
				CozyCommon.timerShotsLeft = -1;
				uiHandler.sendEmptyMessage(17);
				break;
			} else if (CozyCommon.timerShotsLeft > 0) {
				CozyCommon.timerShotsLeft = -1;						
				CozyCommon.burstActive = false;
				uiHandler.sendEmptyMessage(17);
				resumeCapture();
			}
			
			// Back first brings hidden controls back, then leaves the photo screen, and only after
			// both counts toward exit.
			if (CozyCommon.controlsShown == false) {
				CozyCommon.controlsShown = true;						
				showControls(CozyCommon.controlsShown);
			} else {
				boolean exit = false;
				if (photoTaken) {
					photoTaken = false;
					showCaptureUi();
					showControls(CozyCommon.controlsShown);
					exit = true;
				}
										
				if (exit == false) {						
					// Exit needs two presses: the first shows a toast, sets exitRequested and
					// posts message 3 in 2000 ms; the second finishes the activity.
					if (exitRequested) {
						CozyCommon.runCount++;
						
						// Every tenth counted exit (runCount 10, 20, ...) shows the rating dialog
						// instead of finishing while gaveStar is false; showRatingDialog sets
						// gaveStar, so this happens once.
						if (CozyCommon.runCount % 10 == 0) {						
							if (CozyCommon.gaveStar == false) {
								showRatingDialog();	
								break;
							}
						}
						this.finish();
					} else {
						Toast.makeText(this, getString(R.string.strWantFinish), Toast.LENGTH_SHORT).show();
						exitRequested = true;
						uiHandler.sendEmptyMessageDelayed(3, 2000);
					}
				}
			}
			break;
			
		// Volume key releases are consumed, so the down handling in dispatchKeyEvent is their only
		// effect.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_MENU:
			if (photoTaken == false) {
				CozyCommon.controlsShown = !CozyCommon.controlsShown;
				
				if (CozyCommon.controlsShown) {						
					showControls(true);
				} else {
					hideControls(true);
				}							
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
    }
	
	// Acts only when not capturing. Requests a single preview frame through captureShotCallback
	// and switches to the save screen.
	void showSaveUi() 
	{
		if (cameraPreview != null) {				
			if (capturing == false) {
				captureShotMode = true;
				cameraPreview.mCamera.setOneShotPreviewCallback(cameraPreview.captureShotCallback);
				cameraPreview.startPreview();
				imgView.setImageBitmap(null);
				imgView.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
				
				if (cozyCommon.outputUri != null) {
					btnUpload.setVisibility(View.VISIBLE);
				}
				
				btnFocus.setVisibility(View.GONE);				
				layoutTop.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.GONE);
				btnGallery.setVisibility(View.GONE);
				layoutButtonBack.setVisibility(View.GONE);
				btnBurst.setVisibility(View.GONE);
				layoutGuage.setVisibility(View.GONE);
				btnAutoSave.setVisibility(View.GONE);
			}
		}
	}
	
	void showCaptureUi() 
	{
		// rotateControls also refreshes icons through updateIcons, so that refresh is skipped as
		// well when storage is unavailable.
		if (storageUnavailable == false) {
			rotateControls(CozyCommon.popupLayoutMode);
		}
		
		btnFocus.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
		imgBack.setVisibility(View.GONE);
		btnSave.clearAnimation();
		btnSave.setVisibility(View.GONE);
		btnUpload.clearAnimation();
		btnUpload.setVisibility(View.GONE);
		showControls(CozyCommon.controlsShown);
		// Unlike showLiveUi, this path always reshows the auto-save button and clears save and
		// upload animations before hiding them.
		btnAutoSave.setVisibility(View.VISIBLE);
		if (CozyCommon.zoomSupported) {
			zoomBar.setVisibility(View.VISIBLE);
		} else {
			zoomBar.setVisibility(View.INVISIBLE);
		}
		exposureBar.setVisibility(View.VISIBLE);
		
		if (Camera.getNumberOfCameras() > 1) {			
			btnSwitch.setVisibility(View.VISIBLE);
		} else {			
			btnSwitch.setVisibility(View.GONE);
		}
	}
	
	void showLiveUi() 
	{
		if (storageUnavailable == false) {
			rotateControls(CozyCommon.popupLayoutMode);
		}
		
		btnFocus.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
		imgBack.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		
		if (CozyCommon.controlsShown == false) {
			layoutTop.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.VISIBLE);
			btnGallery.setVisibility(View.VISIBLE);
			layoutButtonBack.setVisibility(View.VISIBLE);
		}
		
		btnBurst.setVisibility(View.VISIBLE);
		if (CozyCommon.zoomSupported) {
			zoomBar.setVisibility(View.VISIBLE);
		} else {
			zoomBar.setVisibility(View.INVISIBLE);
		}
		exposureBar.setVisibility(View.VISIBLE);
		
		if (Camera.getNumberOfCameras() > 1) {			
			btnSwitch.setVisibility(View.VISIBLE);
		} else {
			btnSwitch.setVisibility(View.GONE);
		}
	}
	
	void startBurst()
	{		 
		try {
			capturing = true;
			if (cameraPreview != null) {
				// Pending message 7 is dropped before shooting, and the ring is reset to
				// bufferCount slots so a manual burst starts from a fresh buffer.
				uiHandler.removeMessages(7);
				btnAutoSave.setVisibility(View.GONE);
				cozyCommon.pendingFrames.reset(CozyCommon.bufferCount);			
				burstShoot();	
			} else {
				capturing = false;
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.strErrTitle), Toast.LENGTH_SHORT).show();
			return;
		}
		
		imgView.setVisibility(View.GONE);
	}
	
	void startBurstSave()
	{
		try {
			capturing = true;
			if (cameraPreview != null) {
				uiHandler.removeMessages(7);
				btnAutoSave.setVisibility(View.GONE);
				// Unlike startBurst, the ring is not reset, so an auto-save burst continues from
				// the buffer's existing state; the rewind button is made invisible too.
				btnGifRewind.setVisibility(View.INVISIBLE);
				burstSave();
			} else {
				capturing = false;
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.strErrTitle), Toast.LENGTH_SHORT).show();
			return;
		}
		
		imgView.setVisibility(View.GONE);
	}
	
	void burstShoot()
	{
		// Each call arms capture of a single frame; returning here stops the chain while a photo
		// is shown or a volume shot runs.
		if (photoTaken || volumeShooting) {			
			return;
		}
		
		// count stays -1 if getCount throws, so the comparison below then takes the label branch.
		int count = -1;
		try {
			count = cozyCommon.pendingFrames.getCount();
		} catch (Exception e) {		
		}
		
		// At count size − 1 with text showing, the label is blanked; the next call with the count
		// unchanged writes it again, so a full buffer's label blinks. Example: with size 21, count
		// 20 first clears, then shows 20/20.
		if (count == (cozyCommon.pendingFrames.getSize() - 1) && !labelBuffer.getText().toString().equalsIgnoreCase("")) {
			labelBuffer.setText("");
		} else {
			String label = cozyCommon.pendingFrames.getCount() + "/" + (cozyCommon.pendingFrames.getSize() - 1);
			labelBuffer.setText(label);
			bufferBar.setProgress(cozyCommon.pendingFrames.getCount());
		}
		
		try {
			// burstDelay of -1 or 0 skips the pause; 100 or 200 sleeps that many milliseconds on
			// the calling thread before arming the next frame.
			if (CozyCommon.burstDelay > 0) {
				Thread.sleep(CozyCommon.burstDelay);
			}
			
			// burstSlot holds the slot index that the next preview frame is written into.
			CozyCommon.burstSlot = cozyCommon.pendingFrames.nextIndex(true);
			if (cozyCommon.allocBuffer(CozyCommon.burstSlot)) {
				// Without buffered preview a one-shot callback is used and the method returns
				// early, skipping message 15 and startPreview.
				if (CozyCommon.bufferedPreview == false) {
					cameraPreview.mCamera.setOneShotPreviewCallback(cameraPreview.burstShotCallback);
					return;
				}
				
				cameraPreview.mCamera.addCallbackBuffer(cozyCommon.dataBuffers[CozyCommon.burstSlot]);				
				cameraPreview.mCamera.setPreviewCallbackWithBuffer(cameraPreview.burstShotCallback);
			} else {
				uiHandler.sendEmptyMessage(15);
			}
			
			uiHandler.sendEmptyMessageDelayed(15, 1000);
			cameraPreview.startPreview();
		} catch (Exception e) {
			Log.d("selsara", "Failed to start burst shot.");
		}			
	}
	
	void burstSave()
	{
		if (photoTaken || volumeShooting) {			
			return;
		}
		
		try {
			if (CozyCommon.burstDelay > 0) {
				Thread.sleep(CozyCommon.burstDelay);
			}
			
			CozyCommon.burstSlot = cozyCommon.pendingFrames.nextIndex(false);
			// On success one frame is armed in either preview mode, the label shows count/(size −
			// 1), and message 15 follows in 300 ms; on allocation failure only message 15 is sent
			// and preview is not restarted.
			if (cozyCommon.allocBuffer(CozyCommon.burstSlot) == true) {
				if (CozyCommon.bufferedPreview) {
					cameraPreview.mCamera.addCallbackBuffer(cozyCommon.dataBuffers[CozyCommon.burstSlot]);
					cameraPreview.mCamera.setPreviewCallbackWithBuffer(cameraPreview.burstShotCallback);
				} else {
					cameraPreview.mCamera.setOneShotPreviewCallback(cameraPreview.burstShotCallback);
				}
				labelBuffer.setText(cozyCommon.pendingFrames.getCount() + "/" + (cozyCommon.pendingFrames.getSize() - 1));
				bufferBar.setProgress(cozyCommon.pendingFrames.getCount());				
				uiHandler.sendEmptyMessageDelayed(15, 300);
				cameraPreview.startPreview();
			} else {
				uiHandler.sendEmptyMessage(15);
			}
		} catch (Exception e) {
			Log.d("selsara", "Failed to start burst shot save.");
		}			
	}
	
	// Does nothing when enable is false; otherwise makes the same single-frame request as
	// showSaveUi without changing any views.
	void requestOneShotPreview(boolean enable)
	{
		if (enable) {
			captureShotMode = true;
			cameraPreview.mCamera.setOneShotPreviewCallback(cameraPreview.captureShotCallback);
			cameraPreview.startPreview();
		}
	}
	
	void startCamera()
	{
		switching = true;
		
		// After a successful openCamera the preview already exists and this branch is skipped.
		if (cameraPreview == null) {
			cameraPreview = createPreview();
			if (cameraPreview == null) {				
				this.showCameraError();
				return;
			}
						
			if (!cameraPreview.setCamera(cameraHolder.mCamera, CozyCommon.frontCamera)) {
				this.showCameraError();
				return;
			}
			
			cameraPreview.startPreview();
		}
		
		// updateControls reads cozyCommon.previewSize, so openCamera must have run before this.
		updateControls();
		
		showLiveUi();
		if (CozyCommon.controlsShown) {
			showControls(false);
		} else {
			hideControls(false);
		}
		
		// The label starts at 0 over size − 1; a ring whose getSize is 21 shows 0/20.
		labelBuffer.setText("0/" + (cozyCommon.pendingFrames.getSize() - 1));
		
		// Remaining start-up work runs on a new thread through CameraStartRunnable, after the UI
		// is in place.
		new Thread(new CameraStartRunnable(this)).start();
		
		if (CozyCommon.controlsShown) {
			btnAutoSave.setVisibility(View.VISIBLE);
		}
		
		switching = false;
	}
	
	void showCameraError()
	{
		// Cancel and the positive button both close through ErrorCloseListener; the neutral button
		// goes to ErrorContactListener.
		new AlertDialog.Builder(this).setTitle(getString(R.string.strErrTitle))    
                .setMessage(getString(R.string.strErrOpenCamera))
                .setOnCancelListener(new ErrorCloseListener(this)) 
                .setNeutralButton(getString(R.string.strContact), new ErrorContactListener(this))
                .setPositiveButton(getString(R.string.strClose), new ErrorCloseListener(this))              
                .show(); 
	}
	
	void showLicenseError()
	{	
		// Same dialog layout as showCameraError, differing only in its message.
		new AlertDialog.Builder(this).setTitle(getString(R.string.strErrTitle))    
                .setMessage(getString(R.string.strLicenseFail))
                .setOnCancelListener(new ErrorCloseListener(this)) 
                .setNeutralButton(getString(R.string.strContact), new ErrorContactListener(this))
                .setPositiveButton(getString(R.string.strClose), new ErrorCloseListener(this))              
                .show(); 
	}
	
	void updateControls()
	{
		String model = Build.MODEL;
		Log.d("selsara", "DEVICE = [" + Build.DEVICE + "]");
		
		// The effect button shows only with at least two color effects, and never for the front
		// camera on a legacy device; updateIcons applies the same rule.
		if ((legacyDevice && CozyCommon.frontCamera) || cameraPreview.listColorEffects == null) {
			btnEffect.setVisibility(View.GONE);
		} else {
			if (cameraPreview.listColorEffects.size() < 2) {
				btnEffect.setVisibility(View.GONE);
			} else {
				btnEffect.setVisibility(View.VISIBLE);
			}
		}
		
		btnTimer.setVisibility(View.VISIBLE);		

		btnBurst.setVisibility(View.VISIBLE);
		
		if (storageUnavailable) {
			btnGallery.setVisibility(View.GONE);
		}
		
		if (CozyCommon.zoomSupported) {
			zoomBar.setVisibility(View.VISIBLE);
		} else {
			zoomBar.setVisibility(View.INVISIBLE);
		}
						
		// The light button follows CozyCommon.flashTorchSupported. toggleLight does nothing while the
		// button is hidden.
		if (CozyCommon.flashTorchSupported) {
			btnLight.setVisibility(View.VISIBLE);
		} else {
			btnLight.setVisibility(View.GONE);
		}
		
		if (model.compareTo("SK-S100") == 0) {
		}
		
		if (layoutButton.getVisibility() != View.VISIBLE) {
			layoutButton.setVisibility(View.VISIBLE);
		}
							
		// Two-line size label, for example 1280 on the first line and x720 on the second.
		btnPreviewSize.setText(cozyCommon.previewSize.width + "\nx" + cozyCommon.previewSize.height);
		
		updateDelayIcon();
	}
	
	boolean autoFocus()
	{			
		// Fixed and infinity modes report success without focusing. A null mode, a focus already
		// running or a failed request returns false; a started request sets focusing until
		// cancelFocus or openCamera clears it.
		if (cozyCommon.preferredFocusMode != null) {
			if (cozyCommon.preferredFocusMode.equalsIgnoreCase("fixed")) {
				return true;
			} else if (cozyCommon.preferredFocusMode.equalsIgnoreCase("infinity")) {
				return true;
			} else if (!focusing) {
				try {
					cameraPreview.setAutoFocus(false, autoFocusCallback);
				} catch (Exception e) {
					return false;
				}
				focusing = true;
				return true;
			}
		}
		
		return false;		
	}
	
	void toggleLight()
	{
		// The light only toggles while its button is visible, which updateControls ties to torch
		// support. rotateControls runs before setLightOn so updateIcons has already picked the new
		// icon.
		if (btnLight.getVisibility() == View.VISIBLE) {
			flashOn = !flashOn;
			rotateControls(CozyCommon.popupLayoutMode);
			cameraPreview.setLightOn(flashOn);
		}
	}
	
	public void showThumbnailBitmap(Bitmap bitmap, FrameInfo frameInfo)
	{			
		// Saves through saveCapture into the camera and thumbnail folders and shows the returned
		// thumbnail on the gallery button; focusMode is cleared after each save.
		thumbnailBitmap = cozyCommon.saveCapture(CozyCommon.cameraDir, CozyCommon.thumbnailDir, bitmap, 0, frameInfo);
		btnGallery.setImageBitmap(thumbnailBitmap);
		
		cozyCommon.focusMode = "";
	}
	
	public void showThumbnailData(byte[] jpegData)
	{					
		// Same flow for JPEG bytes, written with the default frame info through saveJpegWithExif.
		thumbnailBitmap = cozyCommon.saveJpegWithExif(CozyCommon.cameraDir, CozyCommon.thumbnailDir, jpegData, cozyCommon.defaultFrameInfo);
		btnGallery.setImageBitmap(thumbnailBitmap);
		
		cozyCommon.focusMode = "";
	}
	
	void cancelFocus()
	{
		try {
			if (cameraPreview != null && cameraPreview.mCamera != null) {
				cameraPreview.mCamera.cancelAutoFocus();
				focusing = false;
			}
		} catch (Exception e) {
		}
		
		// focusing is cleared even when there is no camera or cancelAutoFocus throws.
		focusing = false;
	}	
	
	void showRatingDialog()
	{
		// gaveStar is set before the dialog shows, so it appears at most once whichever way it is
		// closed.
		CozyCommon.gaveStar = true;
		
		new AlertDialog.Builder(this).setCancelable(true)    
                .setTitle(getString(R.string.strGiveRating))
                .setMessage(getString(R.string.strGiveRatingQuestion))
                .setIcon(R.drawable.icon)
                .setOnCancelListener(new CancelListener(this)) 
                .setPositiveButton(getString(R.string.strGO), new PositiveListener(this))
                .show(); 
	}
			
	public void showWaitDialog() 
	{
		waitDialog.show();
		// Message 8 is posted for 10 s later; hideWaitDialog removes it, so it only fires if the
		// dialog stays up that long.
		uiHandler.sendEmptyMessageDelayed(8, 10000);
	}
	
	public void hideWaitDialog()
	{
		if (waitDialog != null) {
			uiHandler.removeMessages(8);
			waitDialog.dismiss();
		}
	}
	
	public void updateIcons()
	{
		if (flashOn == false) {
			lightIconRes = R.drawable.img_btn_light_off;			
		} else {
			lightIconRes = R.drawable.img_btn_light_on;			
		}
		
		// On the photo screen the top bar is hidden; on the live screen it is shown only when
		// controlsShown is false.
		if (photoTaken) {
			saveIconRes = R.drawable.img_btn_save;
			layoutTop.setVisibility(View.GONE);
		} else {
			saveIconRes = R.drawable.button_camera;
			
			if (CozyCommon.controlsShown == false) {
				layoutTop.setVisibility(View.VISIBLE);
			}
		}
		
		rotateIconRes = R.drawable.img_btn_rotation;
		
		if (cameraPreview != null) {
			if ((legacyDevice && CozyCommon.frontCamera) || cameraPreview.listColorEffects == null) {
				btnEffect.setVisibility(View.GONE);
			} else {
				if (cameraPreview.listColorEffects.size() < 2) {
					btnEffect.setVisibility(View.GONE);
				} else {
					btnEffect.setVisibility(View.VISIBLE);
				}
			}
		} else {
			btnEffect.setVisibility(View.GONE);
		}
		
		btnLight.setImageResource(lightIconRes);
		btnLight.invalidate();
		
		// With a single camera the switch button is hidden here rather than given an icon.
		if (Camera.getNumberOfCameras() > 1) {
			btnSwitch.setImageResource(rotateIconRes);
			btnSwitch.invalidate();
		} else {
			btnSwitch.setVisibility(View.GONE);
		}
				
		if (CozyCommon.autoSave) {
			btnAutoSave.setImageResource(R.drawable.img_btn_auto_save);			
		} else {
			btnAutoSave.setImageResource(R.drawable.img_btn_select_save);
		}
		
		updateBrightIcon();
	}
	
	void rotateControls(int degree)
	{
		animateRotation(degree, false);
	}
	
	public void animateRotation(int degree, boolean hide)
	{						
		Log.d("selsara", "Start Rotation Animation.");
		
		// Icons are refreshed first so the rotated buttons carry their current images.
		updateIcons();
		
		// Buttons rotate only when a preview exists, and only those that can be visible: effect,
		// light, switch, save and upload follow the same tests that decide their visibility.
		if (cameraPreview != null) {
			if ((legacyDevice && CozyCommon.frontCamera) || cameraPreview.listColorEffects == null) {
				// do nothing
			} else {
				if (cameraPreview.listColorEffects.size() >= 2) {
					CozyCommon.rotateViewAnimated(btnEffect, degree, hide);
				}
			}
			
			CozyCommon.rotateViewAnimated(btnGifRewind, degree, hide);
			CozyCommon.rotateViewAnimated(btnTimer, degree, hide);
			
			if (cozyCommon != null && CozyCommon.flashTorchSupported) {
				CozyCommon.rotateViewAnimated(btnLight, degree, hide);
			}
			
			CozyCommon.rotateViewAnimated(btnBurst, degree, hide);
			if (Camera.getNumberOfCameras() > 1) {
				CozyCommon.rotateViewAnimated(btnSwitch, degree, hide);
			}
			CozyCommon.rotateViewAnimated(btnDelay, degree, hide);
			CozyCommon.rotateViewAnimated(btnFocusType, degree, hide);
			CozyCommon.rotateViewAnimated(btnHelp, degree, hide);
			CozyCommon.rotateViewAnimated(btnBright, degree, hide);
			CozyCommon.rotateViewAnimated(btnSettings, degree, hide);
			
			if (btnSave.getVisibility() == View.VISIBLE) {
				CozyCommon.rotateViewAnimated(btnSave, degree, hide);
			}
			
			if (btnUpload.getVisibility() == View.VISIBLE) {
				CozyCommon.rotateViewAnimated(btnUpload, degree, hide);
			}
			
			layoutSurface.invalidate();
		}
	}
		
	void resumePreviewBuffer()
	{
		// Clears bufferedPreview and streams preview frames into slot 0 through
		// testPreviewCallback.
		CozyCommon.bufferedPreview = false;				
		cameraPreview.mCamera.addCallbackBuffer(cozyCommon.dataBuffers[0]);
		cameraPreview.mCamera.setPreviewCallbackWithBuffer(cameraPreview.testPreviewCallback);
		cameraPreview.startPreview();
	}
		
	public boolean allocateBuffers()
	{
		if (cozyCommon.previewSize == null) {
			return false;
		}
		
		// liveBitmap is kept when its size matches the preview and recreated otherwise; a failed
		// allocation collects garbage and reports false.
		if (cozyCommon.liveBitmap != null) {
			if (cozyCommon.liveBitmap.getWidth() != cozyCommon.previewSize.width ||
				cozyCommon.liveBitmap.getHeight() != cozyCommon.previewSize.height) {
				cozyCommon.liveBitmap.recycle();
				cozyCommon.liveBitmap = null;
			}
		}
		
		try {
			if (cozyCommon.liveBitmap == null) {						
				cozyCommon.liveBitmap = Bitmap.createBitmap(cozyCommon.previewSize.width, cozyCommon.previewSize.height, Bitmap.Config.ARGB_8888);
			}
		} catch (Throwable e) {
			System.gc();
			System.gc();
			return false;
		}
		
		CozyCommon.burstSlot = -1;
		// Counted from cameraHolder.mPreviewSize while the sizes above use cozyCommon.previewSize.
		// openCamera copies one into the other, so both describe the same size.
		CozyCommon.bufferCount = cozyCommon.computeMaxBufferCount(cameraHolder.mPreviewSize.width, cameraHolder.mPreviewSize.height);
		
		// At least five slots must fit at this preview size, or the size is rejected.
		if (CozyCommon.bufferCount < 5) {
			return false;
		}
		
		// 1.5 bytes per pixel: a 1280 x 720 preview gives 1,382,400 bytes per slot.
		CozyCommon.bufferSize = cozyCommon.previewSize.width * cozyCommon.previewSize.height * 3/2;
		
		// Only the first five slots are allocated here; later slots come from allocBuffer during
		// bursts. Clearing initialSetup once slot 1 succeeds lets showControls show the burst
		// button.
		for (int i = 0; i < CozyCommon.bufferCount && i < 5; i++) {
			if (isFinishing()) {
				return false;
			}
			if (cozyCommon.allocBuffer(i) == false) {
				// A failed slot shrinks the usable count: failing at i = 3 leaves bufferCount at
				// 2, fewer than 5, so this fails.
				CozyCommon.bufferCount = i - 1;
				return false;
			} else if (i == 1) {
				initialSetup = false;
			}
		}
		
		// Message 21 is sent only after all five slots exist.
		uiHandler.sendEmptyMessage(21);
		return true;
	}
	
	public void exitProcess()
	{		
		System.exit(0);
	}
	
	// Hides the controls with animation, then the burst button, which the next showControls makes
	// visible again.
	public void hideBurstButton()
	{
		hideControlsAnimated();
		btnBurst.setVisibility(View.GONE);
	}
	
	public void showControlsAnimated()
	{
		showControls(true);
	}
	
	public void hideControlsAnimated()
	{
		hideControls(true);
	}
	
	public void showControls(boolean animated)
	{
		// Runs only when the bottom bar is not already visible, so repeated calls neither replay
		// animations nor reschedule message 26.
		if (layoutBottom.getVisibility() != View.VISIBLE) {
			if (animated) {
				TranslateAnimation topAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,            
		                TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		        topAnim.setDuration(200);
		        
		        TranslateAnimation rightAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,            
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);	        
		        rightAnim.setDuration(200);	        		        	        	        
		        
		        TranslateAnimation bottomAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,            
		                TranslateAnimation.RELATIVE_TO_SELF, -1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);	        
		        bottomAnim.setDuration(200);	        
		        
		        layoutTop.setAnimation(bottomAnim);
		        layoutBottom.setAnimation(topAnim);
		        btnGallery.setAnimation(topAnim);
		        layoutButtonBack.setAnimation(rightAnim);
		        btnAutoSave.setAnimation(topAnim);
		        
		        bottomAnim.startNow();
		        topAnim.startNow();
		        bottomAnim.startNow();
			}
					
			layoutTop.setVisibility(View.VISIBLE);
			btnOption.clearAnimation();
			btnOption.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.VISIBLE);
			btnGallery.setVisibility(View.VISIBLE);
			layoutButtonBack.setVisibility(View.VISIBLE);
			btnAutoSave.setVisibility(View.VISIBLE);
			btnBurst.setVisibility(View.VISIBLE);
			uiHandler.removeMessages(26);
			// Message 26 is rescheduled 5 s out on each show, replacing any pending one.
			uiHandler.sendEmptyMessageDelayed(26, 5000);
            shrinkLabel();						
			layoutGuage.setVisibility(View.VISIBLE);
			
			// optionPanelShown selects between the open option panel and its button.
			if (!CozyCommon.optionPanelShown) {				
				layoutOption.setVisibility(View.GONE);
				btnOption.setVisibility(View.VISIBLE);
			} else {				
				layoutOption.setVisibility(View.VISIBLE);
				btnOption.setVisibility(View.GONE);
			}
			
			// initialSetup keeps the burst button hidden until allocateBuffers has filled slot 1.
			if (initialSetup) {
				btnBurst.setVisibility(View.GONE);
			} else {
				btnBurst.setVisibility(View.VISIBLE);	
			}
			
			btnSave.clearAnimation();
			btnSave.setVisibility(View.GONE);
			btnUpload.clearAnimation();
			btnUpload.setVisibility(View.GONE);
		}
	}
	
	public void hideControls(boolean animated)
	{
		// No-op once the bottom bar is GONE. The option button is animated only when the option
		// panel is closed, since it is hidden otherwise.
		if (layoutBottom.getVisibility() != View.GONE) {
			if (animated) {
				TranslateAnimation topAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,            
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1.5f);
		        topAnim.setDuration(200);
		        
		        TranslateAnimation rightAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f,            
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);	        
		        rightAnim.setDuration(200);	        	        		        
		        
		        TranslateAnimation bottomAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
		                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,            
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f);	        
		        bottomAnim.setDuration(200);
		        		        		        		        		        	        
		        layoutTop.setAnimation(topAnim);
		        layoutBottom.setAnimation(bottomAnim);
		        btnGallery.setAnimation(bottomAnim);
		        layoutButtonBack.setAnimation(rightAnim);
		        btnAutoSave.setAnimation(bottomAnim);
		        
		        if (!CozyCommon.optionPanelShown) {
		        	btnOption.setAnimation(topAnim);
		        }
		        
		        topAnim.startNow();
		        bottomAnim.startNow();
		        rightAnim.startNow();
			}
			
			layoutTop.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnGallery.setVisibility(View.GONE);
			layoutButtonBack.setVisibility(View.GONE);
			btnAutoSave.setVisibility(View.GONE);
			btnOption.setVisibility(View.GONE);
		}	
	}
	
	public void updateDelayIcon()
	{
        // Maps the four burstDelay values to icons; any other value leaves the icon unchanged.
        // burstShoot and burstSave sleep only for the two positive values.
        switch (CozyCommon.burstDelay) {
        case -1:
        	btnDelay.setImageResource(R.drawable.img_btn_delay_one);
        	break;
        	
        case 0:
        	btnDelay.setImageResource(R.drawable.img_btn_delay_burst);
        	break;
        	
        case 100:
        	btnDelay.setImageResource(R.drawable.img_btn_delay_normal);
        	break;
        	
        case 200:
        	btnDelay.setImageResource(R.drawable.img_btn_delay_slow);
        	break;
        }	
	}
	
	public void updateBrightIcon()
	{
        // Brightness levels 0 to 3 map to icons; other values leave the icon as it is.
        switch (CozyCommon.brightness) {
        case 0:
        	btnBright.setImageResource(R.drawable.img_btn_bright_full);
        	break;
        	
        case 1:
        	btnBright.setImageResource(R.drawable.img_btn_bright_mid);
        	break;
        	
        case 2:
        	btnBright.setImageResource(R.drawable.img_btn_bright_low);
        	break;
        	
        case 3:
        	btnBright.setImageResource(R.drawable.img_btn_bright_user);
        	break;
        }
	}
	
	public void showAutoSaveDialog(View parentView)
	{		
		// Each popup covers layoutSurface at its current size, dismisses any earlier menuPopup so
		// only one is open, and takes focus so PopupKeyListener receives keys. Message 22 is
		// queued 5 s out, replacing any pending one.
		View popupView = View.inflate(context, R.layout.popup_auto_save, null);
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
      
		uiHandler.removeMessages(22);
		uiHandler.sendEmptyMessageDelayed(22, 5000);
        
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
        RadioButton radioAuto = popupView.findViewById(R.id.radioAutoSave);
        RadioButton radioSelect = popupView.findViewById(R.id.radioSelectSave);
        if (CozyCommon.autoSave) {
        	radioAuto.setChecked(true);
        } else {
        	radioSelect.setChecked(true);
        }
        radioAuto.setOnClickListener(new AutoSaveRadioListener(this));
        radioSelect.setOnClickListener(new AutoSaveRadioListener(this));        
	}			
		
	public void showPreviewSizeDialog(View parentView)
	{
		View popupView = View.inflate(context, R.layout.popup_preview_size, null);
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
        
		uiHandler.removeMessages(22);
		uiHandler.sendEmptyMessageDelayed(22, 5000);
        
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
        
        ListView listView = popupView.findViewById(R.id.listViewPreviewSizes);
        listView.setOnTouchListener(listTouchListener);
        ArrayList<String> sizeNameArray = new ArrayList<String>();
        
     	// Each row shows a size and, in brackets, one less than computeMaxBufferCount for it: a
     	// count of 21 shows [20].
     	for (int i = 0; i < cozyCommon.previewSizes.size(); i++) {
    		int w = cozyCommon.previewSizes.get(i).width;
    		int h = cozyCommon.previewSizes.get(i).height;
    		int c = cozyCommon.computeMaxBufferCount(w, h);
    		
    		String sizeName = w + " x " + h + "     [" + (c - 1) + "]"; 
    		sizeNameArray.add(sizeName);
    	}
    	
    	// The current size is handed to PreviewSizeItemListener as it stood when the list was
    	// opened.
    	int previewWidth = CozyCommon.previewWidth;
    	int previewHeight = CozyCommon.previewHeight;
    	
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.list_format, sizeNameArray);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new PreviewSizeItemListener(this, previewWidth, previewHeight));						
	}
	
	public void showModeDialog(View parentView)
	{
		View popupView = View.inflate(context, R.layout.popup_mode, null);
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
      
		uiHandler.removeMessages(22);
		uiHandler.sendEmptyMessageDelayed(22, 5000);
        
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
                    
        // Without scene modes the popup closes at once: "auto" is chosen, message 24 is sent and
        // the pending message 22 is dropped.
        if (cameraPreview.supportedSceneModes == null) {
        	cozyCommon.selectedSceneMode = "auto";
        	uiHandler.sendEmptyMessage(24);
        	uiHandler.removeMessages(22);
        	menuPopup.dismiss();
        } else {
    		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.list_format, cameraPreview.supportedSceneModes);
    		ListView listView = popupView.findViewById(R.id.listViewModes);
    		listView.setAdapter(listAdapter);
    		listView.setOnTouchListener(listTouchListener);
    		listView.setOnItemClickListener(new ModeItemListener(this));
        }
	}			
	
	public void showEffectDialog(View parentView)
	{		
		View popupView = View.inflate(context, R.layout.popup_effect, null);
		ListView listView = null;
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
      
		uiHandler.removeMessages(22);
		uiHandler.sendEmptyMessageDelayed(22, 5000);
        
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
                
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.list_format, cameraPreview.strColorEffects);
		listView = popupView.findViewById(R.id.listViewEffects);
		listView.setAdapter(listAdapter);
		listView.setOnTouchListener(listTouchListener);
		listView.setOnItemClickListener(new EffectItemListener(this));
	}
	
	public void showTimerDialog(View parentView)
	{		
		View popupView = View.inflate(context, R.layout.popup_timer, null);
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        // Unlike the list popups, the timer popup queues no message 22.
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
                
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
                
        ImageView soundImg = popupView.findViewById(R.id.iViewSound);
        ImageView timerImg = popupView.findViewById(R.id.iViewTimer);                
        
        Button soundBtn = popupView.findViewById(R.id.BtnSoundSwitch);
        Button timerBtn = popupView.findViewById(R.id.BtnTimerSec);
        SeekBar burstSeek = popupView.findViewById(R.id.seekBarBurst);
        TextView burstText = popupView.findViewById(R.id.textViewBurst);
        Button timerStartBtn = popupView.findViewById(R.id.BtnTimerStart);
        
        if (CozyCommon.soundEnabled) {
        	soundBtn.setText(context.getResources().getString(R.string.strSoundOn));
        	soundImg.setImageResource(R.drawable.img_sound_on);
        } else {
        	soundBtn.setText(context.getResources().getString(R.string.strSoundOff));  
        	soundImg.setImageResource(R.drawable.img_sound_off);
        }
        
        // Any value other than 5, 10 or 15 is stored back as 2, so 7 becomes 2 and the image and
        // button text follow.
        switch (CozyCommon.timerSeconds) {
		case 5:
			CozyCommon.timerSeconds = 5;
			timerImg.setImageResource(R.drawable.timer_count5);
			break;
		case 10:
			CozyCommon.timerSeconds = 10;
			timerImg.setImageResource(R.drawable.timer_count10);
			break;
		case 15:
			CozyCommon.timerSeconds = 15;
			timerImg.setImageResource(R.drawable.timer_count15);
			break;
		default:
			CozyCommon.timerSeconds = 2;
			timerImg.setImageResource(R.drawable.timer_count2);
			break;
		}
        timerBtn.setText(CozyCommon.timerSeconds + " " + context.getResources().getString(R.string.strTimerSec));   
        
        // The burst count slider tops out at bufferCount − 2: 21 slots give a range of 0 to 19.
        burstSeek.setMax(CozyCommon.bufferCount - 2);
        burstSeek.setProgress(CozyCommon.burstNum);
        burstText.setText("" + CozyCommon.burstNum);
        
        soundBtn.setOnClickListener(new TimerSoundListener(this, soundBtn, soundImg));
        timerBtn.setOnClickListener(new TimerSecListener(this, timerImg, timerBtn));        
        burstSeek.setOnSeekBarChangeListener(new BurstSeekListener(this, burstText));        
        timerStartBtn.setOnClickListener(new TimerStartListener(this));
	}	
	
	public void showSettingsDialog(View parentView)
	{
		View popupView = View.inflate(context, R.layout.popup_settings, null);
		int width = layoutSurface.getWidth();
		int height = layoutSurface.getHeight();
		
    	if (menuPopup != null) {
    		menuPopup.dismiss();
    		menuPopup = null;
    	}
    	
        menuPopup = new PopupWindow(popupView, width, height, true);
        menuPopup.showAtLocation(layoutSurface, Gravity.CENTER, 0, 0);
        
        View contentView = menuPopup.getContentView();
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
        Button storageBtn = popupView.findViewById(R.id.BtnStorage);
        Button volumeUpBtn = popupView.findViewById(R.id.BtnVolumeUp);
        Button volumeDownBtn = popupView.findViewById(R.id.BtnVolumeDown);
        if (CozyCommon.internalStorage) {
        	storageBtn.setText(R.string.strInternal);
        } else {
        	storageBtn.setText(R.string.strExternal);
        }
        
        // Labels mirror the volume key roles in dispatchKeyEvent: hdVolumeUp puts the HD picture
        // on volume up and the flashlight on volume down.
        if (CozyCommon.hdVolumeUp) {
        	volumeUpBtn.setText(R.string.strHDPicture);
        	volumeDownBtn.setText(R.string.strFlashlight);
        } else {
        	volumeUpBtn.setText(R.string.strFlashlight);
        	volumeDownBtn.setText(R.string.strHDPicture);
        }
        
        storageBtn.setOnClickListener(new StorageClickListener(this, storageBtn));
        
        // One listener serves both volume buttons and receives both, so it can relabel them
        // together.
        VolumeClickListener listener = new VolumeClickListener(this, volumeUpBtn, volumeDownBtn);
        volumeUpBtn.setOnClickListener(listener);
        volumeDownBtn.setOnClickListener(listener);
	}			
	
	public int dpToPx(float dp)
	{
		// Rounds to the nearest pixel: 65 dp at density 2.0 is 130 + 0.5 = 130.5, cast to 130.
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public void shrinkLabel()
	{
		// Compact gauge of 65 x 20 dp with 12 sp text, used when controls return; enlargeLabel
		// widens it to 120 x 30 dp with 15 sp text while a camera-key burst runs.
		ViewGroup.LayoutParams params = layoutGuage.getLayoutParams();
		params.width = dpToPx(65);
		params.height = dpToPx(20);
		layoutGuage.setLayoutParams(params);
		layoutGuage.recomputeViewAttributes(labelBuffer);
		labelBuffer.setTextSize(12);
	}
	
	public void enlargeLabel()
	{
		ViewGroup.LayoutParams params = layoutGuage.getLayoutParams();
		params.width = dpToPx(120);
		params.height = dpToPx(30);
		layoutGuage.setLayoutParams(params);				
		labelBuffer.setTextSize(15);
	}
	
	public boolean verifyUser(String uniqueId)
	{
		// True when the MD5 hex of uniqueId followed by cozyCommon.motto equals
		// cozyCommon.sceneName, ignoring case; onCreate then skips creating licenseChecker.
		String md5 = CozyCommon.md5Hex(uniqueId + cozyCommon.motto);
		if (md5.equalsIgnoreCase(cozyCommon.sceneName)) {
			return true;
		}
		return false;
	}
	
	public boolean restartCamera()
	{
		// Setting initialSetup makes openCamera free and rebuild the buffers for the reopened
		// camera; the 200 ms pause separates closeCamera from reopening.
		initialSetup = true;
		
		cameraHolder.closeCamera();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}		
		
		layoutSurface.removeView(this.cameraPreview);
		this.cameraPreview = null;
		
		return openCamera();
	}
	
	public boolean openCamera()
	{
		try {
			// Camera id 1 is opened for the front choice only when the device has more than one
			// camera; otherwise id 0.
			if (Camera.getNumberOfCameras() > 1) {
				if (CozyCommon.frontCamera) { // front camera
					if (cameraHolder.openCamera(1) == null) {
						showCameraError();
						return false;
					}
				} else { // back camera
					if (cameraHolder.openCamera(0) == null) {
						showCameraError();
						return false;
					}
				}
			} else {
				if (cameraHolder.openCamera(0) == null) {
					showCameraError();
					return false;
				}
			}
			
			// Any exception while opening clears mCamera and reports failure through the error
			// dialog.
			cameraHolder.mCamera.setErrorCallback(cameraErrorCallback);
		} catch (Exception e) {
			cameraHolder.mCamera = null;
			showCameraError();
			return false;
		}
		
		cozyCommon.previewSizes = cameraHolder.getPreviewSizes();
	    // A zero width or a disabled setting picks the size closest to the display through
	    // getOptimalPreviewSize, falling back to 1280 x 720.
	    if (CozyCommon.previewWidth == 0 || CozyCommon.enabled == false) {
		    Camera.Size size = cameraHolder.getOptimalPreviewSize(cozyCommon.displaySize, cozyCommon.previewSizes);
		    if (size != null) {
		    	CozyCommon.previewWidth = size.width;
		    	CozyCommon.previewHeight = size.height;
		    } else {
		    	CozyCommon.previewWidth = 1280;
		    	CozyCommon.previewHeight = 720;
		    }
	    }
	    
	    // The size must be set on the holder before setPreviewFormat and before
	    // cozyCommon.previewSize is copied. allocateBuffers and updateControls read that copy.
	    cameraHolder.setPreviewSize(CozyCommon.previewWidth, CozyCommon.previewHeight);
		this.cozyCommon.previewSize = cameraHolder.mPreviewSize;
	    cameraHolder.setPreviewFormat();
	    
	    // A positive forcedPictureArea overrides the computed value.
	    int displayArea = 0;
	    int maxPictureArea = 0;
	    if (forcedPictureArea > 0) {
	    	maxPictureArea = forcedPictureArea;
	    } else {
	    	displayArea = cozyCommon.displaySize.x * cozyCommon.displaySize.y;
	    	// Displays under 640 x 480 = 307,200 pixels get a fixed cap of 5,000,000 pixels;
	    	// larger ones derive the cap from heap size.
	    	if (displayArea < 640 * 480) {
	    		maxPictureArea = 5000000;
	    	} else {	    		
	    		maxPictureArea = computeMaxPictureArea();
	    	}
	    }

	    cameraHolder.setPictureSize(maxPictureArea);
	    // autoFocus compares the preferred focus mode against "fixed" and "infinity".
	    this.cozyCommon.preferredFocusMode = cameraHolder.getFocusMode();
	    
	    if (this.cameraPreview == null) {
			this.cameraPreview = this.createPreview();
			if (this.cameraPreview == null) {
				Log.e("selsara", "openCamera() : createPreview() fail.");						
				showCameraError();
				return false;
			}
	    }
	    
	    if (!this.cameraPreview.setCamera(cameraHolder.mCamera, CozyCommon.frontCamera)) {
			Log.e("selsara", "openCamera() : setCamera() fail.");
			showCameraError();
			return false;
	    }
	    
	    // start preview
	    for (int i = 0; i < 5; i++) {
	    	try {
	    		cameraHolder.mCamera.startPreview();
	    	} catch (Throwable e) {
	    		if (i == 4) {
	    			Log.e("selsara", "openCamera() : startPreview() fail.");
	    			showCameraError();
	    			return false;
	    		}
	    		
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
				
	    		continue;
	    	}
	    	
	    	break;
	    }
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL);
	    this.cameraPreview.setLayoutParams(layoutParams);
	    
	    // Index 0 places the preview behind any other children of layoutSurface.
	    layoutSurface.addView(this.cameraPreview, 0);
	    this.cameraPreview.requestLayout();
	    
	    // freeBitmaps reallocates and sets bufferCount, so the reset and copy must follow it; both
	    // rings are then sized from that count.
	    if (initialSetup) {					    	
			freeBitmaps();
			
			this.cozyCommon.pendingFrames.reset(CozyCommon.bufferCount);
			this.cozyCommon.savedFrames.copyFrom(this.cozyCommon.pendingFrames);
	    }
	    
	    // The bar's maximum is size − 1, matching the count/(size − 1) label.
	    bufferBar.setMax(this.cozyCommon.pendingFrames.getSize() - 1);
	    bufferBar.setProgress(0);
	    
	    if (firstLaunch) {
	    	firstLaunch = false;	    	
	    	CozyCommon.zoomSetting = 0;
			uiHandler.sendEmptyMessage(0);
	    }
	    	
	    // Every capture flag is reset, so a reopened camera starts idle with the light off.
	    this.focusing = false;
	    this.volumeShooting = false;
	    this.shutterLocked = false;
	    this.flashOn = false;
	    this.previewBusy = false;
	    this.capturing = false;
	    this.busy = false;
	    this.switching = false;	    
	    CozyCommon.burstActive = false;
	    this.photoTaken = false;
	    return true;
	}
	
	public void showOptionPanel()
	{
		CozyCommon.optionPanelShown = true;
		
		btnOption.clearAnimation();
		btnOption.setVisibility(View.GONE);
		layoutOption.clearAnimation();
		layoutOption.setVisibility(View.INVISIBLE);
		
		// Slides in from 1.2 widths to the right over 500 ms after a 100 ms offset; fillAfter
		// keeps the end position. Message 26 is queued 5 s later, as in showControls.
		Animation rightAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0f,            
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);	        
        rightAnim.setDuration(500);
        rightAnim.setFillAfter(true);
        rightAnim.setStartOffset(100);
        layoutOption.setAnimation(rightAnim);
        
        rightAnim.startNow();
        
		uiHandler.removeMessages(26);
		uiHandler.sendEmptyMessageDelayed(26, 5000);		
	}
	
	public void hideOptionPanel()
	{
		uiHandler.removeMessages(26);
		
		// Only an open panel is hidden; the slide-out reports to AnimationEndListener while the
		// layout is set GONE right away.
		if (layoutOption.getVisibility() != View.GONE) {
			CozyCommon.optionPanelShown = false;
			btnOption.clearAnimation();
			btnOption.setVisibility(View.INVISIBLE);
			
			Animation rightAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
	                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.2f,            
	                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);	        
	        rightAnim.setDuration(500);
	        rightAnim.setAnimationListener(new AnimationEndListener(this));
	        layoutOption.setAnimation(rightAnim);
			rightAnim.startNow();
			layoutOption.setVisibility(View.GONE);
		}	
	}
	
    void startBurstSaveThread() {
		// As a daemon thread, BurstSaveRunnable does not keep the process alive on its own.
		Thread daemon = new Thread(new BurstSaveRunnable(this));
		daemon.setDaemon(true);
		daemon.start();
    }
    
    public void resumeCapture()
    {
		// While a burst runs and capturing holds, each call arms the next frame in the current
		// mode, stepping the burst from one shot to the next.
		if (CozyCommon.burstActive) {
			if (capturing) {
				if (CozyCommon.autoSave) {
					burstSave();
				} else {
					burstShoot();
				}
			}
		} else {
			// Once the burst ends, savedFrames copies pendingFrames; in auto-save mode a wrapped
			// ring keeps pending's head and wrapped flag, while an unwrapped one starts at head 0.
			cozyCommon.savedFrames.copyFrom(cozyCommon.pendingFrames);
			
			if (CozyCommon.autoSave) {
				if (cozyCommon.pendingFrames.isWrapped()) {
					cozyCommon.savedFrames.setHead(cozyCommon.pendingFrames.getHead());
					cozyCommon.savedFrames.setWrapped(true);
				} else {
					cozyCommon.savedFrames.setHead(0);
				}
			}
			
			// Auto-save starts its worker only if frames are pending, reporting through messages
			// 18 and 19, then restores the label and controls and ends capturing.
			if (CozyCommon.autoSave) {
				if (!cozyCommon.pendingFrames.isEmpty()) {
					cozyCommon.createAutoSaveThread();										
					cozyCommon.setAutoSaveTarget(uiHandler, 18, 19);
					cozyCommon.resumeAutoSave();
				}
				
				shrinkLabel();
				if (CozyCommon.controlsShown) {
					showControls(false);
				} else {
					hideControls(false);
				}
				btnAutoSave.setVisibility(View.GONE);
				capturing = false;
			} else {
				// Manual mode hides the controls and burst button, and runs a burst converter over
				// any saved frames, reporting through messages 9 and 10.
				hideBurstButton();
				if (cozyCommon.savedFrames.getCount() > 0) {
					cozyCommon.createBurstConverter();						
					cozyCommon.burstConverter.setHandler(uiHandler, 9, 10);						
					CozyCommon.flashOn = false;							
					cozyCommon.burstConverter.start();
				}
			}
		}
    }

    public int computeMaxPictureArea()
	{
		// Collects garbage twice, then takes the heap maximum minus 10,000,000, divided by 16: a
		// 268,435,456-byte heap gives 16,152,216. The long is cast to int before subtracting.
		System.gc();
		System.gc();

		return ((int) Runtime.getRuntime().maxMemory() - 10000000)/16;
	}
}
