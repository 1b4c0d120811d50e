/*
 * Keeps a thumbnail folder in step with an image folder by file name. Thumbnails whose name
 * matches no image are deleted, and each image without one gets a 200x200 JPEG written under the
 * same name. MakeThumbnails lists both folders and calls makeThumbnail for each missing entry,
 * then returns the names of the thumbnails now present.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HMakeThumbnails {

    /**
     * Returns null when iPath is missing or empty, or is not a directory (list() then gives null
     * and the length check throws). It also returns null when tPath cannot be listed, and in that
     * case nothing is deleted or created.
     */
    public static List<String> MakeThumbnails(String iPath, String tPath) {
    	List<String> imgList = new ArrayList<String>();
    	List<String> thumbList = new ArrayList<String>();
    	String[] iList = null;
    	String[] tList = null;
    	
        // 1. 원본파일을 Loading한다.
        try {
	        File file = new File(iPath);
	    	if (file == null) return null;
	    	if (!file.exists()) return null;
    
	    	iList = file.list();
	    	if (iList.length < 1) return null;
        } catch (Exception ex) {
        	return null;
        }
        
        for (String s : iList) {
        	imgList.add(s);
        }

    	File file = new File(tPath);
    	tList = file.list();
    	
    	// 2. 기존Thumbnail 정리
    	if (tList == null) {
    		thumbList=null;
    	} else {
        	for (String s : tList) {
        		// Matching is exact on the file name, so a thumbnail survives only while an image
        		// of the same name exists.
        		if (imgList.indexOf(s) > -1 ) {
        			thumbList.add(s);
        		} else {
        			// Thumbnail삭제
        			(new File(tPath + "/" + s)).delete();
        		}
        	}
        	
            // 3. 신규Thumbnail생성
            for (String fName : iList) {
            	// Failed thumbnails are not added to the list, so they are tried again on the next
            	// call.
            	if(thumbList.indexOf(fName) < 0) {
            		boolean result = makeThumbnail(fName, iPath, tPath);
                	if (result == true) {
                		thumbList.add(fName);
                	}
            	}
            }
    	}
        
    	return thumbList;
    }

    /**
     * inSampleSize is outWidth/200, for example 20 for a 4000-pixel-wide image; BitmapFactory
     * rounds this down to a power of two (16) and treats values under 1 as 1.
     * ThumbnailUtils.extractThumbnail then center-crops and scales the result to 200x200.
     */
    protected static boolean makeThumbnail(String fName, String iPath, String tPath) {
		Bitmap bm = null;
		try {
		    BitmapFactory.Options options = new BitmapFactory.Options();

		    File file = new File(iPath + "/" + fName);
		    if (file.length() == 0) return false;

		    // The first decode reads only the dimensions, without allocating pixels.
		    options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 일반
	        try {
	        	BitmapFactory.decodeFile(iPath + "/" + fName, options);
			    BitmapFactory.Options options2 = new BitmapFactory.Options();
			    options2.inJustDecodeBounds = false;
			    
				options2.inSampleSize = options.outWidth / 200;
				bm = BitmapFactory.decodeFile(iPath + "/" + fName, options2);
				if (bm == null) return false;
	        } catch(Throwable e) { 
	        	System.gc();
	            System.gc();
	            return false;    
	        } 
		} catch (Exception ex) {
			System.gc();
            System.gc();
            return false;

		}
        
		Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bm, 200, 200);
		if (bm != null) {
			bm.recycle();
		}
		
		File file = new File(tPath + "/" + fName);
		
		boolean returnResult = false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The thumbnail is always JPEG at quality 100, whatever the source format. It keeps
			// the image's file name so MakeThumbnails can match the two.
			thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			returnResult = true;
		} catch (Exception ex) {
		}
		
		return returnResult;
    }
}
