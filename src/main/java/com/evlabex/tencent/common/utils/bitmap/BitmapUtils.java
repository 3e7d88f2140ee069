/*
 * Decodes image bytes into bitmaps fitted to a target box, and scales, crops and wraps bitmaps for
 * display. decodeByteArray passes decodeSampled a StreamOpener, so the same bytes can be opened
 * twice: once to read only the bounds, then again for the real decode. Between the two passes it
 * picks a power-of-two sample size and a crop surplus from the two aspect ratios. It then trims
 * the decoded bitmap and, if both sides are still too large, shrinks it with scaleBitmap. Decode
 * failures and out-of-memory errors come back as null rather than as exceptions.
 */
package com.evlabex.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class BitmapUtils {
	public static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public static BitmapFactory.Options defaultDecodeOptions = new BitmapFactory.Options();

	static {
		defaultDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		defaultDecodeOptions.inDither = true;
		defaultDecodeOptions.inSampleSize = 1;
	}

	/**
	 * Returns the largest power of two not above n, or 1 when n is 1 or less; for n = 6 the loop
	 * runs v through 2, 4 and 8, then returns 4. BitmapFactory treats inSampleSize as a power of
	 * two, so the crop estimates in decodeSampled use the same factor the decoder will.
	 */
	private static int floorPowerOfTwo(int n) {
		int v = 1;
		while (v <= n) {
			v *= 2;
		}
		return v > 1 ? v / 2 : v;
	}

	private static Constructor bitmapConstructor = null;
	private static Constructor drawableConstructor = null;

	public static int defaultScaleMode = 0;

	public static Bitmap scaleBitmap(Bitmap src, int w, int h, int mode) {
		return scaleBitmap(src, w, h, mode, true);
	}

	/**
	 * Both scale factors are read back from the matrix, so mode 0 applies one uniform factor and
	 * mode 1 two separate ones: a 400x200 source into 100x100 gives 100x50 in mode 0 and 100x100
	 * in mode 1. Any other mode leaves the identity matrix and yields a same-size copy; on failure
	 * it returns null and src is left alone.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int w, int h, int mode, boolean autoRecycle) {
		Bitmap dest = null;
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		RectF rectSource = new RectF(0, 0, width, height);
		RectF rectTarget = new RectF(0, 0, w, h);
		if (mode == 0) {
			matrix.setRectToRect(rectSource, rectTarget, Matrix.ScaleToFit.START);
		} else if (mode == 1) {
			matrix.setRectToRect(rectSource, rectTarget, Matrix.ScaleToFit.FILL);
		}

		float[] values = new float[9];
		matrix.getValues(values);

		try {
			dest = Bitmap.createScaledBitmap(src, (int) (width * values[0]), (int) (height * values[4]), true);
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {

		}

		// createScaledBitmap can return src itself when the size is unchanged, so src is recycled
		// only when a separate bitmap came back.
		if (autoRecycle && dest != null && dest != src)
			src.recycle();
		return dest;
	}

	/**
	 * Opens a fresh stream on every call and always closes it; returns null on IOException or
	 * OutOfMemoryError, and after a bounds-only decode, which fills the size fields of opts
	 * instead.
	 */
	private static Bitmap decodeStream(StreamOpener opener, BitmapFactory.Options opts) {
		Bitmap bitmap = null;

		InputStream inputStream = null;
		try {
			inputStream = opener.open();
			bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {

		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}

			}

		}
		return bitmap;
	}


	private static Bitmap decodeSampled(StreamOpener opener, ScaleConfig scaleConfig) {

		Bitmap res = null;

		BitmapFactory.Options opts = createDefaultOptions();

		if (scaleConfig == null || scaleConfig.targetWidth <= 0 || scaleConfig.targetHeight <= 0) {
			res = decodeStream(opener, opts);
			return res;
		}

		int w = scaleConfig.targetWidth;
		int h = scaleConfig.targetHeight;

		boolean crop = scaleConfig.cropToFit;
		int s = 1;
		int crop_edge = 0;

		// first pass only reads the image bounds
		opts.inJustDecodeBounds = true;
		decodeStream(opener, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;

		// When both sides exceed the target, mode 1 is replaced by defaultScaleMode, and the
		// caller's ScaleConfig keeps that change.
		if (srcWidth > w && srcHeight > h) {
			if (scaleConfig.scaleMode == 1) {
				scaleConfig.scaleMode = defaultScaleMode;
			}
		}

		float wr = 0;
		float vr = 0;
		if (srcWidth > w || srcHeight > h) {
			wr = (srcWidth * 1.0f) / (srcHeight * 1.0f);
			vr = (w * 1.0f) / (h * 1.0f);

			// A wider-than-target ratio means height sets the sample size and the surplus lies in
			// width; for a 1000x400 source and a 200x200 target, s = 400 / 200 = 2, the sampled
			// size is 500x200 and the default mode keeps a 200-wide slice, so crop_edge = 300.
			if (wr > vr) {
				if (srcHeight <= h) {
					s = 1;
					if (crop) {
						if (scaleConfig.scaleMode == defaultScaleMode) {
							int h1 = srcHeight;
							int w1 = (h1 * w) / h;
							int lw = srcWidth - w1;
							crop_edge = lw;
						} else if (scaleConfig.scaleMode == 1) {
							crop_edge = srcWidth - w;
						}
					}
				} else {
					// Integer division and rounding down keep the sampled height at or above h:
					// 900 rows with h = 200 give s = 4 and 225 rows.
					s = (srcHeight / h);
					s = BitmapUtils.floorPowerOfTwo(s);

					if (crop) {
						int craw_srcullWidth = srcWidth / s;
						int craw_srcullHeight = srcHeight / s;
						if (scaleConfig.scaleMode == defaultScaleMode) {
							int h1 = craw_srcullHeight;
							int w1 = (h1 * w) / h;
							int lw = craw_srcullWidth - w1;
							crop_edge = lw;
						} else if (scaleConfig.scaleMode == 1) {
							crop_edge = craw_srcullWidth - w;
						}
					}
				}
			} else if (wr <= vr) {
				if (srcWidth <= w) {
					s = 1;
					if (crop) {
						if (scaleConfig.scaleMode == defaultScaleMode) {
							int w1 = srcWidth;
							int h1 = (w1 * h) / w;
							int lh = srcHeight - h1;
							crop_edge = lh;
						} else if (scaleConfig.scaleMode == 1) {
							crop_edge = srcHeight - h;
						}
					}
				} else {
					s = (srcWidth / w);
					s = BitmapUtils.floorPowerOfTwo(s);

					if (crop) {
						int craw_srcullWidth = srcWidth / s;
						int craw_srcullHeight = srcHeight / s;
						if (scaleConfig.scaleMode == defaultScaleMode) {
							int w1 = craw_srcullWidth;
							int h1 = (w1 * h) / w;
							int lh = craw_srcullHeight - h1;
							crop_edge = lh;
						} else if (scaleConfig.scaleMode == 1) {
							crop_edge = craw_srcullHeight - h;
						}
					}
				}
			}
		}

		opts.inSampleSize = (s > 1 ? s : 1);
		opts.inJustDecodeBounds = false;
		Bitmap raw = decodeStream(opener, opts);

		// cut the surplus evenly from both sides of the longer edge
		if (crop_edge > 0) {
			int x1 = 0;
			int y1 = 0;
			int craw_srcullW = 0;
			int craw_srcullH = 0;

			if (wr > vr) {
				// An odd surplus leaves one extra pixel: crop_edge = 301 gives x1 = 150 and
				// removes 300 columns.
				x1 = crop_edge / 2;
				craw_srcullW = 2 * x1;
			} else {
				y1 = crop_edge / 2;
				craw_srcullH = 2 * y1;
			}

			if (raw != null)
				res = Bitmap.createBitmap(raw, x1, y1, raw.getWidth() - craw_srcullW, raw.getHeight() - craw_srcullH);
			// createBitmap can return raw itself, and in that case raw is the result and must stay
			// unrecycled.
			if (res != null && res != raw) {
				raw.recycle();
				raw = null;
			}
		} else {
			res = raw;
		}

		if (res != null) {
			int rw = res.getWidth();
			int rh = res.getHeight();
			if (rw > w && rh > h) {
				int scaleMode = 0;
				res = scaleBitmap(res, w, h, scaleMode);
			}
		}
		return res;
	}

	public static Bitmap decodeByteArray(final byte[] data, ScaleConfig scaleConfig) {
		if (data == null) {
			return null;
		}
		// Each open wraps data in a new ByteArrayInputStream, so both decode passes start at the
		// first byte.
		return decodeSampled(new StreamOpener() {

			@Override
			public InputStream open() throws IOException {
				return new ByteArrayInputStream(data);
			}
		}, scaleConfig);
	}

	public static BitmapFactory.Options createDefaultOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = true;
		opts.inSampleSize = 1;
		return opts;
	}

	/**
	 * Uses the (Resources, Bitmap) constructor through reflection and caches it; if the lookup or
	 * the call throws, it falls back to the constructor that takes only the bitmap.
	 */
	public static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap) {
		BitmapDrawable drawable;
		try {

			if (drawableConstructor == null) {
				drawableConstructor = BitmapDrawable.class.getConstructor(Resources.class, Bitmap.class);
			}
			Object[] args = new Object[]{res, bitmap};
			drawable = (BitmapDrawable) (drawableConstructor.newInstance(args));
		} catch (Exception e) {
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	public static boolean isValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	private static interface StreamOpener {
		public InputStream open() throws IOException;
	}

}
