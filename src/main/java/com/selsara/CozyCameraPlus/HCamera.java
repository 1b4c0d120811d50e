/*
 * Wraps one android.hardware.Camera: openCamera stores the id and instance in mCamera. The other
 * methods then read and write that shared instance's Parameters until closeCamera releases it and
 * nulls the field, so openCamera must come first, and most methods return null or false while
 * mCamera is null. Preview size is chosen by how close its area is to the screen, filtered by
 * CozyCommon.computeMaxBufferCount, and the size the camera actually kept is read back into
 * mPreviewSize. Picture size is the largest supported area within a pixel budget, and color
 * effects are reordered from the supported list. The setters all go through doSetParameters and
 * report failure by return value and, for sizes, a Toast.
 */
package com.selsara.CozyCameraPlus;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.selsara.Common.CozyCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class HCamera {
	
	/**
	 * Used only to build the error Toasts and load their message strings.
	 */
	Context mContext;
	/**
	 * Shared CozyCommon singleton; its computeMaxBufferCount result decides which preview sizes
	 * are kept.
	 */
	CozyCommon mCommon;

	public Camera mCamera;

	public int mCameraId;

	/**
	 * Holds the preview size read back from the camera after a set, not the size that was
	 * requested.
	 */
	public Camera.Size mPreviewSize;
	public Camera.Size mPictureSize;
	
    /**
     * Screen size read by the size pickers; overwritten by setPreviewSize(DisplayMetrics) and
     * getOptimalPreviewSize.
     */
    DisplayMetrics mDisplay;

    public HCamera(Context context) {
        mContext = context;
        mCommon = CozyCommon.getInstance();
    }
	
	/**
	 * Camera.open throws a RuntimeException if the camera cannot be opened; it propagates to the
	 * caller, and by then mCameraId has already been updated.
	 */
	public Camera openCamera(int cameraId) {
		mCameraId = cameraId;
        mCamera = Camera.open(cameraId);
        return mCamera;
	}

	public void closeCamera() {
    	if (mCamera != null) {
            // The preview callback is detached before stopping and releasing; nulling mCamera
            // afterwards lets a second call return without touching the released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
	}
	
	/**
	 * Returns the supported preview sizes, largest area first, minus those for which
	 * computeMaxBufferCount gives fewer than 5.
	 */
	public List<Camera.Size> getPreviewSizes() {
		if (mCamera == null) return null;
		
		Camera.Parameters cp = mCamera.getParameters();
		
		List<Camera.Size> arSizes = cp.getSupportedPreviewSizes();
        Collections.sort(arSizes, new Comparator<Camera.Size>() {
        	public int compare(Camera.Size s1, Camera.Size s2){
        		return s2.width * s2.height - s1.width * s1.height;
        	}
        });
        
        if (arSizes == null) return null;
        if (arSizes.size() == 0) return null;
        
        // 5장 미만으로 저장되는 Size는 제외
		ListIterator<Camera.Size> li = arSizes.listIterator();
        while (li.hasNext()) {
        	Camera.Size s = li.next();

	        // Removal goes through the ListIterator, which allows the list to be edited while it
	        // is being walked.
	        int maxSize = mCommon.computeMaxBufferCount(s.width, s.height);
	        if (maxSize < 5) li.remove();
        }
        return arSizes;
	}
	
    /**
     * Requests NV21 preview frames. It returns false only if building the parameters throws,
     * because doSetParameters drops errors from setParameters.
     */
    public boolean setPreviewFormat() {
        if (mCamera == null) return false;

        boolean result = false;
        Camera.Parameters cp = mCamera.getParameters();  

        try {
        	cp.setPreviewFormat(ImageFormat.NV21);
        	doSetParameters(cp);
        	result = true;
        } catch (Exception ex) {
        	result = false;
        }
        return result;
    }

    /**
     * On failure it shows the picture-size error Toast and returns false. Otherwise mPreviewSize
     * is re-read from the camera, so it holds what the driver kept rather than the width and
     * height passed in.
     */
    public boolean setPreviewSize(int width, int height) {
        if (mCamera == null) return false;

        boolean result = false;
        Camera.Parameters cp = mCamera.getParameters();

        try {
        	cp.setPreviewSize(width, height);
        	doSetParameters(cp);
        } catch (Exception ex) {
    		Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
    		return result;
    	 }
 		
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		result = true;
     	return result;
    }

    /**
     * Picks a preview size near the screen area and applies it, keeping a runner-up as a fallback.
     * Sizes are scanned largest first. Those with computeMaxBufferCount under 10 are skipped, and
     * the first remaining size seeds both recSize and pSize. The scan stops at the first size
     * smaller than the screen, and sizes wider or taller than 1.5 times the screen are ignored.
     */
    public Camera.Size setPreviewSize(DisplayMetrics display) {
        if (mCamera == null) return null;

        mDisplay = display;

        Camera.Size pSize = null;
        Camera.Size recSize = null;
        Camera.Parameters cp = mCamera.getParameters();
        List<Camera.Size> arSize = cp.getSupportedPreviewSizes();
        
        if (arSize == null) return null;
        
        Collections.sort(arSize, new Comparator<Camera.Size>() {
        	public int compare(Camera.Size s1, Camera.Size s2){
        		return s2.width * s2.height - s1.width * s1.height;
        	}
        });

        // 점점 큰Size가 앞쪽이다.
        int minDif = 1000000;
        int minDif2 = 0;
        for (Camera.Size s: arSize) {
        	// 10장 미만은 skip
	        int maxSize = mCommon.computeMaxBufferCount(s.width, s.height);
	        if (maxSize < 10) continue;
	        // recSize, pSize 초기화
        	if (recSize == null) {
        		recSize = s;
        		pSize = s;
        	}

        	//화면보다 작으면 더 이상 비교하지 않고 루프빠져나간다.
        	if ((s.width*s.height) < (mDisplay.widthPixels*mDisplay.heightPixels)) 
        		break;

        	// width, height 가 둘다 화면 width, height의 1.5배 이하인 경우만 찾는다.
        	if (s.width > (mDisplay.widthPixels*1.5) || 
        		s.height > (mDisplay.heightPixels*1.5)) continue;
        	
        	// Example, screen 1280x720 (921600), all sizes passing the buffer check: 1920x1080
        	// differs by 1152000, not below 1000000, so it stays only as the seed. 1280x720
        	// differs by 0, becomes recSize and pushes 1920x1080 into pSize. 960x720 is smaller
        	// than the screen and ends the loop.
        	int dif = Math.abs((s.width*s.height) - (mDisplay.widthPixels*mDisplay.heightPixels));
        	if (dif < minDif) {
        		// A new best moves the old best into second place. minDif2 starts at 0, so the
        		// else branch can only pick a runner-up after a first best is found.
        		minDif2 = minDif;
        		pSize = recSize;
        		minDif = dif;
        		recSize = s;
        	} else {
        		if (dif < minDif2) {
        			minDif2= dif;
        			pSize = s;
        		}
        	}
        }

        try {
        	// With no candidate at all, the raw screen dimensions are requested instead.
        	cp = mCamera.getParameters();
            if (recSize == null) 
            	cp.setPreviewSize(mDisplay.widthPixels, mDisplay.heightPixels);
            else
            	cp.setPreviewSize(recSize.width, recSize.height);

            doSetParameters(cp);
        } catch (Exception ex) {
        	// 실패하면 두번째 후보 Size로 다시 시도
        	try {
        		cp = mCamera.getParameters();
	            // The retry uses pSize, the runner-up, or the screen size when no candidate was
	            // found.
	            if (recSize == null) 
	            	cp.setPreviewSize(mDisplay.widthPixels, mDisplay.heightPixels);
	            else
	            	cp.setPreviewSize(pSize.width, pSize.height);
	
	            doSetParameters(cp);
        	} catch (Exception ex2) {
        		Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
        		return null;
        	}
        }

		mPreviewSize = mCamera.getParameters().getPreviewSize();
    	Log.d("selsara", "Camera Preview Size = [" + mPreviewSize.width + ", " + mPreviewSize.height + "]");
        return mPreviewSize;
	}
	
    /**
     * Unlike setPreviewSize, it scans the whole given list with no buffer-count filter and no
     * early stop, and it only chooses a size without applying it. The first element is the
     * default. A later size within 1.5 times the screen replaces it when its area difference is
     * below 1000000 and below the best so far; on ties the earlier one stays. Example, screen
     * 1280x720 with [1920x1080, 1280x720, 960x720]: the differences are 1152000, 0 and 230400, so
     * 1280x720 is returned.
     */
    public Camera.Size getOptimalPreviewSize(DisplayMetrics display, List<Camera.Size> arPreviewSizes) {
        mDisplay = display;
        if (mCamera == null) return null;

    	Camera.Size pSize = null;
    	if (arPreviewSizes == null) return pSize;

        int minDif = 1000000;
        int minDif2 = 0;
        for (Camera.Size s: arPreviewSizes) {
        	if (pSize == null) pSize = s;

        	// width, height 가 둘다 화면 width, height의 1.5배 이하인 경우만 찾는다.
        	if (s.width > (mDisplay.widthPixels*1.5) || 
        		s.height > (mDisplay.heightPixels*1.5)) continue;
        	
        	int dif = Math.abs((s.width*s.height) - (mDisplay.widthPixels*mDisplay.heightPixels));
        	if (dif < minDif) {
        		minDif2 = minDif;
        		minDif = dif;
        		pSize = s;
        	} else {
        		if (dif < minDif2) {
        			minDif2= dif;
        		}
        	}
        }
        return pSize;
	}
    
    // The camera screen keeps its display size as a Point in landscape order (x the longer side).
    public Camera.Size getOptimalPreviewSize(Point display, List<Camera.Size> arPreviewSizes) {
        // Only width and height are copied into a fresh DisplayMetrics, since the picker reads
        // nothing else from it.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = display.x;
        metrics.heightPixels = display.y;
        return getOptimalPreviewSize(metrics, arPreviewSizes);
    }
    
    // "continuous-picture","continuous-video","auto","infinity","fixed" 순서로 지원되는 mode를 찾는다.
    public String getFocusMode() {
        if (mCamera == null) return null;

    	return CozyCommon.chooseSupportedValue(
    		mCamera.getParameters().getSupportedFocusModes(),
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_INFINITY,
            Camera.Parameters.FOCUS_MODE_FIXED
 		);
    }

    
    public List<String> getColorEffects() {
    	List<String> strColorEffects = new ArrayList<String>();
		Camera.Parameters cp = mCamera.getParameters();

    	List<String> sColorEffects = cp.getSupportedColorEffects();

		if (sColorEffects != null) {
	        		
			// NONE, NEGATIVE, SEPIA, MONO 를 먼저 추가한다.
			for (String cEffect : sColorEffects) {
				if(cEffect.equalsIgnoreCase("NONE"))
					strColorEffects.add(cEffect);
				else if(cEffect.equalsIgnoreCase("NEGATIVE"))
					strColorEffects.add(cEffect);
	        	else if(cEffect.equalsIgnoreCase("SEPIA"))
	        		strColorEffects.add(cEffect);
	        	else if(cEffect.equalsIgnoreCase("MONO"))
	            	strColorEffects.add(cEffect);
			}

			// 나머지 Effect 추가
			for (String cEffect : sColorEffects) {
				if (cEffect.equalsIgnoreCase("NONE")) continue;
				else if (cEffect.equalsIgnoreCase("NEGATIVE")) continue;
	        	else if (cEffect.equalsIgnoreCase("SEPIA")) continue;
	        	else if (cEffect.equalsIgnoreCase("MONO")) continue;
				else
					strColorEffects.add(cEffect);
			}
		
			return strColorEffects;
		}
		// Returns null, not an empty list, when the camera reports no color effects.
		return null;
    }

    /**
     * Chooses the supported picture size with the largest area not above maxSize pixels. mySize is
     * seeded with the first supported size, so if none fits, that first size is applied anyway.
     * Example, maxSize 5000000 with 2592x1944 (5038848), 2560x1920 (4915200) and 2048x1536
     * (3145728): the first is too big, and the second leaves 84800 and wins.
     */
    public boolean setPictureSize(int maxSize) {
        if (mCamera == null) return false;
        
        boolean result = false;
        Camera.Parameters cp = mCamera.getParameters();
        List<Camera.Size> arSize = cp.getSupportedPictureSizes();
        int myDiff = maxSize;
        Camera.Size mySize = null;
        
		// A null supported list makes the for-each throw; the empty catch then leaves mySize null,
		// which leads to the Toast and false below.
		try {
			for (Camera.Size s: arSize) {
				//maxsize처음값으로초기화
				if (mySize == null) mySize = s; 
			
				if ((s.height*s.width) <= maxSize) {
					int diff = maxSize - (s.height*s.width);
					
					if (myDiff > diff) {
						myDiff = diff;
						mySize = s;
					}
				}
			}
		} catch (Exception ex) {
			
		}

  		if (mySize == null) {
    		Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
    		return result;
    	}

  		try {
        	cp.setPictureSize(mySize.width, mySize.height);
        	doSetParameters(cp);
        } catch (Exception ex) {
    		Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
    		return result;
    	 }
  		
       	Log.d("selsara", "Camera Picture Size = [" + mySize.width + ", " + mySize.height + "]");
 		
    	 result = true;
    	 return result;
    }

    /**
     * Returns true unless Parameters.setColorEffect throws; no Toast is shown.
     */
    public boolean setColorEffect(String sColorEffect) {
        if (mCamera == null) return false;

        boolean result = false;
        Camera.Parameters cp = mCamera.getParameters();  

        try {
        	cp.setColorEffect(sColorEffect);
        	doSetParameters(cp);
        	result = true;
        } catch (Exception ex) {
        }
    	
    	return result;
    }


    
    /**
     * Exceptions from Camera.setParameters are dropped here, so the callers' catch blocks never
     * see them. The preview-size setters re-read getParameters to learn what actually took effect.
     */
    void doSetParameters(Camera.Parameters p) {
    	try {
    		mCamera.setParameters(p);
    	  } catch (Exception ex) {
    	  }
    } 
}
