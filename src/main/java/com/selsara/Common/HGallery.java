/*
 * Gallery widget used as the start screen's photo strip. It adds nothing beyond the constructors
 * that layout inflation needs.
 */
package com.selsara.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The start screen's photo strip, a Gallery declared in its layout.
 */
public class HGallery extends Gallery {
	/**
	 * Layout inflation calls the constructor that takes a Context and an AttributeSet.
	 */
	public HGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
