/*
 * Fills its view with one SurfaceView that shows the camera preview and keeps the camera's
 * settings in line with the shared CozyCommon state. setCamera hands over a camera and runs
 * initCamera, which sets zoom, exposure, colour effects, flash support, scene mode, frame rate and
 * white balance, and then attaches the preview surface. Every parameter write goes through
 * doSetParameters under CozyCommon.lock. onLayout fits the preview into the view at the preview's
 * aspect ratio. The preview callbacks store frames in CozyCommon's buffers or in mBmpPreview and
 * tell the CozyCamera activity through numbered uiHandler messages.
 */
package com.selsara.CozyCameraPlus;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selsara.Common.CozyCommon;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CamSurface extends ViewGroup implements SurfaceHolder.Callback {
	SurfaceView mSurfaceView;
	SurfaceHolder mHolder;
	public Camera mCamera = null;
	Context mContext;
	CozyCamera mMain;
	
	public CozyCommon mCommon = CozyCommon.getInstance();
	
	public List<String> listColorEffects = new ArrayList<String>();
	public String[] strColorEffects;
	public List<String> supportedSceneModes = null;
	
	public int mColorEffect = 0;
	// Whether the camera offers auto flash; initCamera detects it for setFlashAuto.
	boolean mFlashAutoSupported = false;
	// Keeps front-camera frames unmirrored on the native path; no setting offers it, so it stays off.
	boolean mOriginalFrontImg = false;
	/**
	 * Static and so shared by every instance; the native path hands this existing bitmap to the
	 * converter, while the other paths recycle it and put a new bitmap in its place.
	 */
	public static Bitmap mBmpPreview = null;

	String manuName = Build.MANUFACTURER.toLowerCase();
	
	public static boolean mJniSupported = CozyCommon.nativeLoaded;

	/**
	 * The burst and capture callbacks hold this lock while they store a frame and post their
	 * message.
	 */
	public final Object syncPreviewDone = new Object();
	int count = 0;
	
	public CamSurface(Context context) {
		super(context);
		
		mContext = context;
		// The context must be the CozyCamera activity; any other context makes this cast throw
		// ClassCastException.
		mMain = (CozyCamera)context;

		mSurfaceView = new SurfaceView(mContext);
		addView(mSurfaceView);
		
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	}
	
	public boolean setCamera(Camera cam, boolean front) {
		mCamera = cam;
		// Returns false when cam is null or initCamera fails; initCamera may then have released
		// the camera and set mCamera to null.
		if (mCamera != null && initCamera(front)) {
			requestLayout();
			return true;
		}
		return false;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If setPreviewDisplay throws, the exception is swallowed and the forced relayout below is
		// skipped.
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
			// With changeForced set, the next onLayout places the preview even when the bounds are
			// unchanged; onLayout clears the flag again.
			changeForced = true;
			forceLayout();
		} catch(Exception e) {
		}
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	public void startPreview() {
		try {
			mCamera.startPreview();
		} catch (Exception e) {
			// A first failure is retried once by stopping and then starting the preview again; a
			// second failure is ignored. mCamera must not be null here.
			try {
				mCamera.stopPreview();
				mCamera.startPreview();
			} catch(Exception e2) {
			}
		}
	}
	
	public void stopPreview() {
		mCamera.stopPreview();
	}

	//サーフェスのサイズ変更時に呼ばれる
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// No relayout happens while there is no camera or no surface.
		if (mCamera == null || holder.getSurface() == null) return;

		requestLayout();
	}
	
	/**
	 * Width and height come from the preview size in ps. The data must match the preview format,
	 * and it is re-encoded at JPEG quality 90. YuvImage takes no NV16, so an NV16 frame is turned
	 * into NV21 first.
	 */
	static public Bitmap decodeNV21(Camera.Parameters ps, Camera.Size size, byte[] data) {
		int w, h, format = ps.getPreviewFormat();

		w = ps.getPreviewSize().width;
		h = ps.getPreviewSize().height;

		if (format == ImageFormat.NV16) {
			// NV16 has a CbCr row for every line; NV21 a CrCb row for every second line.
			byte[] nv21 = Arrays.copyOf(data, w * h * 3 / 2);
			// The luma plane keeps its copied bytes and only the chroma half is rewritten: NV21
			// chroma row r is taken from NV16 chroma row 2r, with the two bytes swapped. For
			// example w = 4 and i = 4 read NV16 chroma offset (4/4)*2*4 + 0 = 8.
			for (int i = 0; i < w * h / 2; i += 2) {
				int src = w * h + (i / w) * 2 * w + i % w;
				nv21[w * h + i] = data[src + 1];
				nv21[w * h + i + 1] = data[src];
			}
			data = nv21;
			format = ImageFormat.NV21;
		}
		YuvImage yuv_image = new YuvImage(data, format, w, h, null);
		
		Rect rect = new Rect(0, 0, w, h); 
		ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
		
		yuv_image.compressToJpeg(rect, 90, out_stream);
		
		return BitmapFactory.decodeByteArray(out_stream.toByteArray(), 0, out_stream.size());
	}
	
	
	
	boolean initCamera(boolean front) 
	{
		// Each section below reads the parameters from the camera again, so a set that an earlier
		// section failed to apply is not carried forward.
		if (mCamera != null) {
			Camera.Parameters params;
			int max = 0;
			// カメラゾーム機能設定
			params = mCamera.getParameters();
			
			// This reads the shared CozyCommon.frontCamera flag and not the front argument; a
			// front camera never gets hardware zoom here, whatever it reports.
			if (CozyCommon.frontCamera == true) {
				CozyCommon.zoomSupported = false;
			} else if (params.isZoomSupported() == true) {
				if (Build.MODEL.indexOf("YP-GB70") != -1) { // Galaxy Player 7
					if (BuildConfig.DEBUG) Log.d("selsara", "[Galaxy Player 7] H/W Zoom is not supported.");
					CozyCommon.zoomSupported = false;
				} else {
					if (BuildConfig.DEBUG) Log.d("selsara", "H/W Zoom is supported.");
					try {
						mMain.maxZoom = params.getMaxZoom();
						if (BuildConfig.DEBUG) Log.d("selsara", "Max Zoom = " + mMain.maxZoom);
						params.setZoom(0);
						// The percentage setting maps onto the zoom range in integer steps: max 30
						// with zoomSetting 50 gives 15.
						params.setZoom(params.getMaxZoom() * CozyCommon.zoomSetting / 100);
						// zoomSupported becomes true only if the camera accepts the new zoom
						// value.
						CozyCommon.zoomSupported = doSetParameters(params);
					} catch(Exception e) {
						CozyCommon.zoomSupported = false;
					}
				}
			} else {
				if (BuildConfig.DEBUG) Log.d("selsara", "H/W Zoom is not supported.");
				CozyCommon.zoomSupported = false;
			}
			
			// 露出補正
			params = mCamera.getParameters();
			// The percentage setting maps onto min..max: range -12..12 with exposure 50 gives
			// 0; 0 gives the minimum and 100 the maximum.
			int exp = (params.getMaxExposureCompensation() - params.getMinExposureCompensation()) * CozyCommon.exposure / 100 + params.getMinExposureCompensation();
			params.setExposureCompensation(exp);
			doSetParameters(params);

			// カラーエフェクト設定
			listColorEffects.clear();
			List<String> sColorEffects = mCamera.getParameters().getSupportedColorEffects();
			if (sColorEffects != null) {
				for (String sColorEffect: sColorEffects) {
					if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NONE)) {
						listColorEffects.add(sColorEffect);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NEGATIVE)) {
						listColorEffects.add(sColorEffect);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_SEPIA)) {
						listColorEffects.add(sColorEffect);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_MONO)) {
						listColorEffects.add(sColorEffect);
					}
				}

				if (front == false) {
					for (String sColorEffect: sColorEffects) {
						if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NONE) == true ||
							sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NEGATIVE) == true ||
							sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_SEPIA) == true ||
							sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_MONO) == true)
						{
							continue;
						}
						
						listColorEffects.add(sColorEffect);
					}
				}
				
				// strColorEffects keeps one label for each entry of listColorEffects, at the same
				// index: localized text for the four standard effects and the upper-cased camera
				// name for the rest. If the camera lists no effects, this array keeps its old
				// value.
				int i = 0;
				strColorEffects = new String[listColorEffects.size()];
				for(String sColorEffect: listColorEffects) {
					if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NONE)) {
						strColorEffects[i++] = getResources().getString(R.string.strEffectNone);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_NEGATIVE)) {
						strColorEffects[i++] = getResources().getString(R.string.strEffectNegative);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_SEPIA)) {
						strColorEffects[i++] = getResources().getString(R.string.strEffectSepia);
					} else if (sColorEffect.equalsIgnoreCase(Camera.Parameters.EFFECT_MONO)) {
						strColorEffects[i++] = getResources().getString(R.string.strEffectMono);
					} else {
						strColorEffects[i++] = sColorEffect.toUpperCase();
					}
				}
			}

			// Flashライトサポート状況取得
			CozyCommon.flashTorchSupported = false;
			mFlashAutoSupported = false;
			List<String> supFlash = mCamera.getParameters().getSupportedFlashModes();
			if (supFlash != null) {
				for(String sf : supFlash) {
					if (sf.compareTo(Camera.Parameters.FLASH_MODE_TORCH) == 0) {
						CozyCommon.flashTorchSupported = true;
						continue;
					}
					if (sf.compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
						mFlashAutoSupported = true;
						continue;
					}
				}
			}
			
			
			// シーンモード設定
			setSceneMode();
			
			// フレームレート設定
			params = mCamera.getParameters();
			List<int[]> SupportedFps = params.getSupportedPreviewFpsRange();
			if (SupportedFps != null) {
				// Picks the supported range with the highest maximum and, among those, the highest
				// minimum, so the preview is fixed at that single rate where the camera allows it.
				int min = 0;
				for(int i=0; i<SupportedFps.size(); i++) {
					int min_max[] = SupportedFps.get(i);
					// With the ranges {15000,30000}, {30000,30000} and {7500,24000}, the first
					// sets max 30000, the second raises min to 30000, and the third is skipped.
					if (min_max[1] > max || (min_max[1] == max && min_max[0] > min)) {
						max = min_max[1];
						min = min_max[0];
					}
				}
				params.setPreviewFpsRange(min, max);
			}

			doSetParameters(params);
		}
		
		// カメラ入力開始
		if (mCamera != null) {
			try {
				// If the holder cannot take the preview, the camera is released and initCamera
				// returns false, so the Camera passed to setCamera can no longer be used.
				mCamera.setPreviewDisplay(mHolder);
			} catch (Exception e) {
				mCamera.release();
				mCamera = null;
			} 
		}

		if (mCamera != null) {
			doSetWB();
			return true;
		} else {
			return false;
		}
	}
	
	public void setAutoFocus(boolean macro, Camera.AutoFocusCallback cb) {
		// フォーカスを合わせる
		Camera.Parameters param = mCamera.getParameters();
		if (macro == true) {
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		} else {
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		doSetParameters(param);
		
		mCamera.autoFocus(cb);
	}
	public void setContinuousFocus() {
		// Nothing changes unless the preferred mode is continuous-picture. In that case any
		// running autofocus is cancelled and, after a 100 ms pause, that mode is set.
		if (mMain.cozyCommon.preferredFocusMode != null && mMain.cozyCommon.preferredFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			mCamera.cancelAutoFocus();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			
			Camera.Parameters param = mCamera.getParameters();
			param.setFocusMode(mMain.cozyCommon.preferredFocusMode);
			doSetParameters(param);
		}
	}
	public boolean isContinuousFocusEnabled() {
		return mMain.cozyCommon.preferredFocusMode != null && mMain.cozyCommon.preferredFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	}

	public void setSceneMode() {
		Camera.Parameters params = mCamera.getParameters();
		// The mode list (showModeDialog) offers these names; selectedSceneMode holds the one chosen.
		supportedSceneModes = params.getSupportedSceneModes();
		
        try {
            // Any exception while choosing or setting the mode is swallowed and skips
            // doSetParameters, so the camera keeps its current scene mode.
            String sceneMode = CozyCommon.chooseSupportedValue(
                    supportedSceneModes, mCommon.selectedSceneMode, Camera.Parameters.SCENE_MODE_AUTO
            );
            params.setSceneMode(sceneMode);
            
    		doSetParameters(params);
            
        } catch (Exception e) {
        }
	}
	
	public void nextColorEffect() {
		if (listColorEffects == null) return;
		// 切り替え先が無い場合は何もしない
		if (listColorEffects.size() <= 1) return;
		
		Camera.Parameters ps = mCamera.getParameters();
		
		try {
			// Moves to the next effect and wraps around: with 4 effects, index 3 goes to 0. If the
			// camera rejects the effect, the index falls back to 0 and that effect is applied.
			mColorEffect = (mColorEffect + 1) % listColorEffects.size();
			ps.setColorEffect(listColorEffects.get(mColorEffect));
			if (!doSetParameters(ps)) throw new IllegalArgumentException(ps.getColorEffect());
		} catch(Exception e) {
			mColorEffect = 0;
			ps.setColorEffect(listColorEffects.get(mColorEffect));
			doSetParameters(ps);
		}
	}
	
	public void setFlashAuto() {
		// Acts only when Build.DEVICE contains "pyramid" and initCamera found auto flash.
		if (mCamera != null && Build.DEVICE.indexOf("pyramid") != -1) {
			try {
				Camera.Parameters params = mCamera.getParameters();

				if (mFlashAutoSupported == true) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					doSetParameters(params);
				}
			} catch(Exception e) {
			}
		}
	}
	
	public void setLightOn(boolean flash_on) {
		if (mCamera != null && CozyCommon.flashTorchSupported == true) {
			try {
				Camera.Parameters params = mCamera.getParameters();
			    List<String> flashModes = params.getSupportedFlashModes();
			    if (flash_on == true) {
			    	// フラッシュライトON
			    	if (manuName.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
		    			DroidLED led = new DroidLED();
			    		led.enable(true);
			    	} else {
			    		String flashMode = params.getFlashMode();
			    		// Torch mode is written only when it is not already on and the camera
			    		// lists it.
			    		if( !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ) {
			    			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			    			doSetParameters(params);
			    		}
			    	}
				
			    } else {
			    	// フラッシュライトOFF
			    	if (manuName.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			    		DroidLED led = new DroidLED();
			    		led.enable(false);
			    	} else {
			    		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		    			doSetParameters(params);
			    	}
			    	
			    }
			    
			} catch(Exception e) {
			}
			
		}
	}
	
	
	
	public void cancelAutofocus() {
		// オートフォーカスを中止する
		if (mCamera != null) {
			try {
				mCamera.cancelAutoFocus();
			} catch(Exception e) {
			}
		}
	}
	
	
	//ホワイトバランス設定
	public void doSetWB() {
		if (mCamera == null) return;
		
		Camera.Parameters params = mCamera.getParameters();

		if (params != null) {
			// Only a non-null choice is applied; the same value is also kept in
			// mCommon.whiteBalance for other code to read.
			mCommon.whiteBalance = CozyCommon.chooseSupportedValue(params.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
			if (mCommon.whiteBalance != null) {
				params.setWhiteBalance(mCommon.whiteBalance);
				doSetParameters(params);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Does nothing unless the bounds changed or surfaceCreated set changeForced.
		if (changed == false && changeForced == false) return;
		if (getChildCount() <= 0)  return;
		View localView = getChildAt(0);
		
		int width = r - l;
		int height = b - t;
		int w = width;
		int h = height;
		
		if (mCommon.previewSize != null) {
			w = mCommon.previewSize.width;
			h = mCommon.previewSize.height;
		}
		
		double view_rat = (double)width / height;
		double image_rat = (double)w / h; 
		
		// A preview wider than the view fills the width and is centred vertically: 1280x720 in a
		// 1000x800 view gives height 562 and top 119. A narrower preview fills the height and is
		// centred in the width less dpToPx(50), with its left edge clamped to 0.
		if (image_rat > view_rat) {
			int hh = (int)(width / image_rat);
			localView.layout(0, (height - hh) / 2, width, (height - hh) / 2 + hh);
		} else {
			int ww =(int)(height * image_rat);
			int gw = (width - mCommon.dpToPx(50));
		
			int ll = (gw - ww) / 2;
			if (ll < 0) ll = 0;
			
			localView.layout(ll, 0, ll + ww, height);
		}

		changeForced = false;
	}
	/**
	 * Set by surfaceCreated and cleared at the end of each full onLayout pass.
	 */
	boolean changeForced;
	
	/**
	 * Holds the hidden hardware service and its flashlight getter and setter, all found by
	 * reflection. The constructor throws if any lookup fails; enable ignores call errors, and
	 * isEnabled then returns false.
	 */
	class DroidLED {

		private Object svc;
		private Method getFlashlightEnabled;
		private Method setFlashlightEnabled;

		public DroidLED() throws Exception{
			// 旧端末向けにリフレクションでハードウェアサービスを取得する
			try{
				Class<?> sm = Class.forName("android.os.ServiceManager");
				Object hwBinder = sm.getMethod("getService", String.class).invoke(null, "hardware");

				Class<?> hwsstub = Class.forName("android.os.IHardwareService$Stub");
				Method asInterface = hwsstub.getMethod("asInterface", IBinder.class);

				svc = asInterface.invoke(null, hwBinder);

				Class<? extends Object> proxy = svc.getClass();

				getFlashlightEnabled = proxy.getMethod("getFlashlightEnabled");
				setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", boolean.class);

			}catch(Exception e){
				throw new Exception("LED could not be initialized");
			}
		}

		public boolean isEnabled(){
			boolean tf = false;
			
			try{
				tf = getFlashlightEnabled.invoke(svc).equals(true);
			}catch(Exception e){
			}
			
			return tf;
		}

		public void enable(boolean tf){
			try{
				setFlashlightEnabled.invoke(svc,tf);
			}catch(Exception e){
			}
		}
	}
	
	// カメラのパラメータを設定する処理を1箇所に集約する
	boolean doSetParameters(Camera.Parameters param) {
		// Every parameter change goes through here under CozyCommon.lock; a rejected set returns
		// false.
		synchronized(CozyCommon.lock) {
			try {
				mCamera.setParameters(param);
				return true;
			} catch(Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * Any frame that arrives through this callback sets CozyCommon.bufferedPreview to true.
	 */
	Camera.PreviewCallback testPreviewCallback = new Camera.PreviewCallback () {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (BuildConfig.DEBUG) Log.d("selsara", "*************** Buffered Preview is OK **************");
			CozyCommon.bufferedPreview = true;
		}
	};
	
	Camera.PreviewCallback burstShotCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// First removes any pending message 15. The frame is then stored in the current burst
			// slot, and message 5 is posted whatever the format.
			mMain.uiHandler.removeMessages(15);

			synchronized (syncPreviewDone) {
				Camera.Parameters params;
				params = camera.getParameters();
				int imgFmt = params.getPreviewFormat();
				switch (imgFmt) {
				case ImageFormat.RGB_565:
				// RGB_565 and JPEG frames end the burst by clearing burstActive.
				case ImageFormat.JPEG:
					// 選択モードに入ってもらう
					CozyCommon.burstActive = false;
					break;
				case ImageFormat.NV16:
				case ImageFormat.NV21:
				case ImageFormat.YUY2:
					try {
						mCommon.frameInfos[CozyCommon.burstSlot].setOrientation(CozyCommon.orientationMode);
						mCommon.frameInfos[CozyCommon.burstSlot].setToNow();
						// The orientation and time are always stamped, but the data is copied only
						// when bufferedPreview is false.
						if (CozyCommon.bufferedPreview == false) {
							mCommon.dataBuffers[CozyCommon.burstSlot] = Arrays.copyOf(data, data.length);
						}
					} catch(Throwable e) {
						synchronized(mCommon.bufferLock) {
							System.gc();
							System.gc();
							// 選択モードに入ってもらう
							CozyCommon.burstActive = false;
						}
					}
					break;
				default:
					break;
				}

				mMain.uiHandler.sendEmptyMessage(5);
			}
		}
	};

	Camera.PreviewCallback captureShotCallback = new Camera.PreviewCallback() {
		
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			synchronized (syncPreviewDone) {
				// Frames are ignored unless a photo was asked for (captureShotMode).
				if (mMain.captureShotMode == true) {
					Camera.Parameters params;
					params = camera.getParameters();
					int imgFmt = params.getPreviewFormat();
		    		switch (imgFmt) {
					case ImageFormat.NV21:
					case ImageFormat.NV16:
					case ImageFormat.YUY2:
						// With the native library, the existing bitmap is filled in place. Front
						// frames use YUV2RGBF while mOriginalFrontImg is off; with it on, YUV2RGB
						// is told true only for a portrait front frame.
						if (CamSurface.mJniSupported == true) {
						
							if (mOriginalFrontImg == true) { // ORIGINAL
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && CozyCommon.frontCamera == true) {
									mCommon.YUV2RGB(mBmpPreview, data, true);
								} else {
									mCommon.YUV2RGB(mBmpPreview, data, false);
								}
							} else {
								if (CozyCommon.frontCamera == true) {
									mCommon.YUV2RGBF(mBmpPreview, data, false);
								} else {
									mCommon.YUV2RGB(mBmpPreview, data, false);
								}
							}
							
						} else {
							// Without the native library, the old bitmap is recycled and a new one
							// is decoded through decodeNV21's JPEG round trip; YUY2 frames take
							// this route too.
							if (mBmpPreview != null) {
								mBmpPreview.recycle();
								mBmpPreview = null;
							}
							mBmpPreview = decodeNV21(camera.getParameters(), camera.getParameters().getPreviewSize(), data);
						}
						break;
					case ImageFormat.RGB_565:
					case ImageFormat.JPEG:
						if (mBmpPreview != null) {
							mBmpPreview.recycle();
							mBmpPreview = null;
						}
						if (imgFmt == ImageFormat.RGB_565) {
							// Raw pixels, not an encoded image: copied as they are.
							mBmpPreview = Bitmap.createBitmap(params.getPreviewSize().width, params.getPreviewSize().height, Bitmap.Config.RGB_565);
							mBmpPreview.copyPixelsFromBuffer(ByteBuffer.wrap(data));
						} else {
							// JPEG frames are decoded directly; a failed decode leaves mBmpPreview
							// null.
							mBmpPreview = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
						break;
					default:
						break;
					}

					// Every frame taken in capture mode stamps defaultFrameInfo and posts message
					// 4, even when an unknown format left the bitmap unchanged.
					mCommon.defaultFrameInfo.setOrientation(CozyCommon.orientationMode);
					mCommon.defaultFrameInfo.setToNow();
					
					mMain.uiHandler.sendEmptyMessage(4);
				}
			}
		}
	};
}
