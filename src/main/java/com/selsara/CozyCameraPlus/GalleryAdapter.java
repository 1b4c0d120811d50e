/*
 * One adapter class serves two screens: the constructor used decides whether starter or creator is
 * set, and every adapter method branches on starter being non-null. On the start screen the items
 * are file names from starter.fileNames, drawn as thumbnails from thumbnailFolder. In the GIF
 * creator the items are burst frame positions, drawn from common.bitmapCache once the converter
 * thread has stopped.
 */
package com.selsara.CozyCameraPlus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The gallery strips: the start screen's photo thumbnails and the GIF creator's burst frames.
 */
class GalleryAdapter extends BaseAdapter {
	final Context context;
	CozyCamStarter starter;
	AnimatedGIFCreater creator;

	GalleryAdapter(CozyCamStarter starter, Context context) {
		this.starter = starter;
		this.context = context;
		// Thumbnails are made here, before the strip asks for any view, since starterView only
		// decodes files that already exist.
		HMakeThumbnails.MakeThumbnails(AppSettings.photoFolder, AppSettings.thumbnailFolder);
	}

	GalleryAdapter(AnimatedGIFCreater creator, Context context) {
		this.creator = creator;
		this.context = context;
	}

	@Override
	public int getCount() {
		return starter != null ? starter.fileNames.size() : creatorCount();
	}

	@Override
	public Object getItem(int position) {
		// The creator's item is just its position, boxed.
		return starter != null ? starter.fileNames.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return starter != null ? starterView(position) : creatorView(position);
	}

	/** The start screen's item: the photo's thumbnail (made in the constructor) at thumbSize. */
	View starterView(int position) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(starter.thumbSize, starter.thumbSize));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The thumbnail file is decoded anew on every view request, on the UI thread that calls
		// getView.
		view.setImageBitmap(BitmapFactory.decodeFile(AppSettings.thumbnailFolder + "/" + starter.fileNames.get(position)));
		return view;
	}

	/** The GIF creator's items: the frames of the last burst. */
	int creatorCount() {
		return AnimatedGIFCreater.common.savedFrames.getCount();
	}

	View creatorView(int position) {
		float dp = context.getResources().getDisplayMetrics().density;
		ImageView view = new ImageView(context);
		// Width is 80 dp: at density 2.0 that is 160 px, with 6 px of padding on each side.
		view.setLayoutParams(new Gallery.LayoutParams((int) (80 * dp), ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setPadding((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));
		// The range's first and last frames get an orange frame.
		if (position == creator.currentFrame || position == creator.maxFrame) view.setBackgroundColor(0xFFFF8800);
		// The frames show once converted; message 4 refreshes the strip then.
		if (!AnimatedGIFCreater.common.burstConverter.isAlive())
			view.setImageBitmap(AnimatedGIFCreater.common.bitmapCache[AnimatedGIFCreater.common.savedFrames.getSlot(position)]);
		return view;
	}
}
