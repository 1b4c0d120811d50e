/*
 * Screen that builds an animated GIF from the frames in the shared CozyCommon savedFrames.
 * onCreate wires the gallery, seek bars and buttons to separate listener objects and creates a
 * GifHandler. onResume resets playback state, starts a GifPlayerThread and the ImagePreviewer,
 * then either has the burst converter signal through handler messages 3 and 4 or sends message 4
 * itself. onPause stops the player thread, encoder and previewer and recycles the static bitmaps,
 * so each resume after a pause builds them again. A long press on a gallery item opens a popup
 * whose start and end buttons go to StartButtonListener and EndButtonListener.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selsara.Common.CozyCommon;
import com.selsara.Common.ImagePreviewer;

public class AnimatedGIFCreater extends Activity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {
	// Common object, must be set before use
	public static CozyCommon common;
	static boolean isFirstLaunch = true;

	/**
	 * Static, so every instance of this activity shares it; onResume and onPause recycle and null
	 * it, and beginPreview hands it to the previewer.
	 */
	static Bitmap currentBitmap;
	static Bitmap cachedBitmap;
	
	FrameLayout layoutGifMain;
	FrameLayout layoutGallery;
	TextView labelCount;
	SeekBar sbarSkipFrames;
	SeekBar sbarDelay;
	TextView txtSkipFrames;
	TextView txtDelay;
	ImageButton btnDirection;
	ImageButton btnStart;
	ImageButton btnEnd;
	Button btnPreview;
	Button btnSave;
	/**
	 * Gallery position of the last long press, put back to -1 on each full resume.
	 */
	int longClickPosition;

	int currentFrame;
	/**
	 * Index of the last saved frame, set in onResume as the frame count minus one, so an empty
	 * frame list gives -1.
	 */
	int maxFrame;

	public GifHandler handler;
	GifPlayerThread previewThread;
	FrameLoader loader = new FrameLoader(this);
	ImageView imageViewer;
	ImagePreviewer imagePreviewer;
	Gallery gallery;
	SpinnerAdapter galleryAdapter;
	int screenArea;

	GifEncoder encoder;
    Object frameLock = new Object();
    Object encodeLock = new Object();
    
    PopupWindow startEndPopup;

	int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Delay passed to the previewer; onCreate and onResume both reset it to 100.
	 */
	int frameDelay = 100;
	int skipFrames;
	int currentMode = 0;

	Context context = this;
	
	Dialog progressDialog;

	/**
	 * Stays -1 until the gallery reports a selection through onItemSelected.
	 */
	int selectedImage = -1;

	int currentImage = -1;
	int newImage = -1;

	/**
	 * Together with framesSent this gives the remaining count that sendFrameRequest puts in each
	 * request.
	 */
	int totalFrames = 0;
	int framesSent = 0;

	/**
	 * When true and a previewer still exists, onResume returns right after its basic resets.
	 */
	public boolean suspended = false;

	View.OnTouchListener touchListener = new ButtonTouchListener(this);
	View.OnClickListener clickListener = new ButtonClickListener(this);
	SeekBar.OnSeekBarChangeListener skipFramesListener = new SkipFramesSeekListener(this);
	SeekBar.OnSeekBarChangeListener delayListener = new DelaySeekListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide title & status bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);

		common = CozyCommon.getInstance();
		// Pixel count of the display, for example 1080 by 1920 gives 2073600.
		screenArea = getResources().getDisplayMetrics().heightPixels
				* getResources().getDisplayMetrics().widthPixels;

		// Orientation is fixed before the layout is inflated, so the views are laid out in
		// portrait.
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_gif_creator);
		
		handler = new GifHandler(this);

		System.gc();
		System.gc();

		layoutGifMain = findViewById(R.id.LayoutGIFMain);
		layoutGallery = findViewById(R.id.layoutGallery);
		imageViewer = findViewById(R.id.imgViewer);
		gallery = findViewById(R.id.gallery);
		galleryAdapter = new GalleryAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemLongClickListener(this);
		gallery.setLongClickable(true);
		
		sbarSkipFrames = findViewById(R.id.sbarGIFSkipFrames);
		sbarDelay = findViewById(R.id.sbarGIFDelay);
		sbarSkipFrames.setOnSeekBarChangeListener(skipFramesListener);
		sbarDelay.setOnSeekBarChangeListener(delayListener);
		txtSkipFrames = findViewById(R.id.txtGIFSkipFrames);
		txtDelay = findViewById(R.id.txtGIFDelay);
		btnDirection = findViewById(R.id.BtnDirection);
		btnPreview = findViewById(R.id.BtnPreview);
		btnSave = findViewById(R.id.BtnSave);
		labelCount = findViewById(R.id.labelCount);
		labelCount.setVisibility(View.GONE);
		
		btnDirection.setOnTouchListener(touchListener);
		btnPreview.setOnTouchListener(touchListener);
		btnSave.setOnTouchListener(touchListener);
		btnDirection.setOnClickListener(clickListener);
		btnPreview.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		
		if (imagePreviewer == null) {
			imagePreviewer = new ImagePreviewer(this, imageViewer);
			// The previewer reports back through the same handler, using code 2.
			imagePreviewer.setHandler(handler, 2);
		}
		
		frameDelay = 100;
		// Built once here and reused by showProgressDialog and dismissProgressDialog.
		progressDialog = new WaitDialog(this, context, R.style.NewDialog);
		progressDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressDialog.setCancelable(true);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	void beginPreview() {
		if (imagePreviewer != null) {
			imagePreviewer.startPreview(currentBitmap, -2,
					frameDelay, 50, 1600);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		frameDelay = 100;
		currentMode = 0;
		btnDirection.setImageResource(R.drawable.img_btn_forward);
		currentFrame = 0;
		// Another instance's onDestroy may have cleared the shared reference.
		common = CozyCommon.getInstance();
		maxFrame = common.savedFrames.getCount() - 1;
		// A suspended activity that still holds its previewer keeps it, with its thread and
		// bitmaps: only delay, mode, frame index and frame range are reset. onPause releases them,
		// so after a pause they are built again below.
		if (suspended && imagePreviewer != null)
			return;
		if (imagePreviewer == null) {
			imagePreviewer = new ImagePreviewer(this, imageViewer);
			imagePreviewer.setHandler(handler, 2);
		}
		// Setting the adapter again makes the gallery reload its items from the current frames.
		gallery.setAdapter(galleryAdapter);
		gallery.setSelection(0);
		newImage = 0;
		// currentImage is marked as none while newImage points at the first item, so the first
		// image counts as not yet shown.
		currentImage = -1;
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}

		if (common == null) {
			finish();
			return;
		}

		if (common.previewSize == null) {
			finish();
			return;
		}

		// The player thread is started before beginPreview asks the previewer to play.
		previewThread = new GifPlayerThread(this);
		previewThread.start();

		beginPreview();

		// 去掉动画
		getWindow().setWindowAnimations(0);

		// setProgress reaches skipFramesListener and delayListener when the value changes, so the
		// text labels follow these defaults.
		sbarSkipFrames.setProgress(3);

		sbarDelay.setProgress(9);

		common.setScreenBrightness(this, CozyCommon.brightness);

		longClickPosition = -1;
		btnPreview.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		// Start creating once the converter thread is done, or right away
		if (common.burstConverter.isAlive()) {
			// Codes 3 and 4 go to the converter, and the else branch sends 4 itself, so both paths
			// end in the same handler case.
			common.burstConverter.setCompletionHandler(handler, 3, 4);
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Set to NULL explicitly to save memory.
		if (previewThread != null) {
			// Threads are stopped before the previewer is released and the bitmaps recycled, so
			// nothing keeps drawing from a recycled bitmap.
			previewThread.quit();
			previewThread = null;
		}
		if (encoder != null) {
			encoder.quit();
			encoder = null;
		}
		if (imagePreviewer != null) {
			imagePreviewer.release();
			imagePreviewer = null;
		}
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the static field here is why onResume fetches the instance again.
		common = null;
		// The popup has its own window, so it is dismissed before the activity goes away.
		if (startEndPopup != null) startEndPopup.dismiss();
		CozyCommon.recycleImageView(imageViewer);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys other than back return false so the system keeps handling them.
		boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                break;
        }
        return result;
	}

	@Override
	public void onItemSelected(AdapterView parent,
			View view, int position, long id) {
		selectedImage = position;
		Log.d("gifcreator", "==============\nselectedImage = " + selectedImage);
		Log.d("gifcreator", "newImage = " + newImage);
		Log.d("gifcreator", "currentImage = " + currentImage);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onItemLongClick(AdapterView parent,
			View view, int position, long id) {
		longClickPosition = position;
		showStartEndDialog(layoutGifMain);

		((BaseAdapter) galleryAdapter).notifyDataSetChanged();
		return true;
	}

	void sendFrameRequest() {
		Message msg = new Message();
		// Remaining count is taken before framesSent grows: with 10 total and none sent, the first
		// request carries 10 and the next carries 9.
		msg.arg1 = totalFrames - framesSent;
		msg.what = 3;
		handler.sendMessage(msg);
		framesSent++;
	}

	public void showProgressDialog() {
		progressDialog.show();
		progressDialog.setCancelable(true);
		// A cancel listener is set on every show, so the newest one replaces the last.
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		// Timeout for the progress dialog
		handler.sendEmptyMessageDelayed(5, 60000L);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			// Removing the pending code 5 keeps the sixty second timeout from firing after an
			// ordinary dismiss.
			handler.removeMessages(5);
			progressDialog.dismiss();
		}
	}

    public void showStartEndDialog(View parent) {
    	Animation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
    			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
    			ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    	scaleAnim.setDuration(200);// 设置动画持续时间
    	
		View startEndView = View.inflate(context, R.layout.popup_start_end, null);

		// The popup takes the main layout's current size, so it covers it; before layout these
		// sizes can be zero.
		int w = layoutGifMain.getWidth();
		int h = layoutGifMain.getHeight();
		startEndPopup = new PopupWindow(startEndView, w, h, true);

		startEndPopup.showAtLocation(layoutGifMain, Gravity.CENTER, 0, 0);

		View v = startEndPopup.getContentView();
		// Focus in touch mode lets PopupKeyListener receive key presses while the popup is shown.
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new PopupKeyListener(this));
        
		btnStart = startEndView.findViewById(R.id.BtnStart);
		// Both buttons get the same animation instance, which lasts 200 ms and scales from 80 to
		// 100 percent about the centre.
		btnStart.setOnClickListener(new StartButtonListener(this, scaleAnim));
		btnEnd = startEndView.findViewById(R.id.BtnEnd);
		btnEnd.setOnClickListener(new EndButtonListener(this, scaleAnim));
    }

}
