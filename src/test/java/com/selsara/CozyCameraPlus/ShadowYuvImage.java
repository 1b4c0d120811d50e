/*
 * Only NV21 data is converted, and any other format returns false without writing to the stream.
 * Only pixels inside rect are read, and the JPEG has the rect's size. Luma and chroma are offset
 * by 16 and 128 before the fixed BT.601 factors are applied.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric has no native YuvImage, so its compressToJpeg writes nothing. This shadow does the
 * device's part for tests and the start: NV21 to RGB (BT.601), then a real JPEG through Bitmap.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		if (real.getYuvFormat() != ImageFormat.NV21) return false;
		byte[] yuv = real.getYuvData();
		int w = real.getWidth(), h = real.getHeight();
		int[] argb = new int[rect.width() * rect.height()];
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int lum = (yuv[y * w + x] & 0xff) - 16;
				// NV21 is a w x h luma plane followed by interleaved V,U pairs, one pair per 2x2
				// block and w bytes per chroma row. For example, pixel (5, 3) reads its pair at
				// w*h + w + 4.
				int uv = w * h + (y / 2) * w + (x & ~1);
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				int r = clamp(1.164f * lum + 1.596f * v);
				int g = clamp(1.164f * lum - 0.813f * v - 0.391f * u);
				int b = clamp(1.164f * lum + 2.018f * u);
				argb[(y - rect.top) * rect.width() + (x - rect.left)] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float c) {
		// Truncates toward zero, then bounds the value to 0..255, so -20.5 gives 0 and 300.2 gives
		// 255.
		return Math.max(0, Math.min(255, (int) c));
	}
}
