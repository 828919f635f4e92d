/*
 * Loads remote images into ImageViews through the shared Universal Image Loader with disk and
 * memory caching, and checks whether a URL is already cached. Each display method uses one of
 * three prebuilt option sets; the stretched path also crops the loaded bitmap to a circle. The
 * bitmap helpers draw an opaque rounded shape on a transparent ARGB_8888 canvas, then paint the
 * source with SRC_IN so only pixels inside the shape survive.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageDisplayHelper {

	private static final String TAG = "ImageHandler";
	/**
	 * The default and unscaled option sets are built the same way: both caches on and no scaling
	 * on decode.
	 */
	private static DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.NONE)
			.build();
	private static DisplayImageOptions noScaleDisplayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.NONE)
			.build();
	/**
	 * Same caching, but the decoded image is scaled to the target size, even upward, before the
	 * circle crop in displayStretchedImage.
	 */
	private static DisplayImageOptions stretchDisplayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();

	public static void displayImage(Activity activity, ImageView imageView, String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, defaultDisplayOptions);
	}

	public static void displayImageUnscaled(Activity activity, ImageView imageView, String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, noScaleDisplayOptions);
	}

	/**
	 * The URL is rewritten by ImageUrlUtils.thumbnailUrl before loading, so cache checks for this
	 * image must use the converted URL.
	 */
	public static void displayConvertedImage(Activity activity, ImageView imageView, String imgUrl) {
		displayImageUnscaled(activity, imageView, ImageUrlUtils.thumbnailUrl(imgUrl));
	}

	public static void displayStretchedImage(Activity activity, ImageView imageView, String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, stretchDisplayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Replaces what the view shows with a circular copy of the loaded bitmap; a null
				// bitmap is ignored.
				if (loadedImage != null) {
					((ImageView)view).setImageBitmap(cropToCircleBitmap(loadedImage));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * True when the disk cache holds an entry for this exact URL string.
	 */
	public static boolean isImageOnDisk(String url) {
		return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null;
	}

	/**
	 * True when any cached bitmap for this URL, at any size, is in memory.
	 */
	public static boolean isImageInMemory(String url) {
		return MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).size() > 0;
	}

	/**
	 * Disk is checked first and short-circuits, so memory is searched only on a disk miss.
	 */
	public static boolean isImageCached(String url) {
		return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null ||
				MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).size() != 0;
	}
	
	/**
	 * Keeps the full size and rounds the corners by half the shorter side, found with integer
	 * division: 200x100 gives radius 50, so a rectangle becomes a stadium shape and only a square
	 * becomes a circle.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    Bitmap output = Bitmap.createBitmap(width, height,
	            Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, width, height);
	    RectF rectF = new RectF(rect);

	    float roundPx = 0;
	    
	    if (width > height) {
	    	roundPx = height/2;
	    } else {
	    	roundPx = width/2;
	    }

	    paint.setAntiAlias(true);
	    // Clearing to transparent leaves pixels outside the shape with zero alpha.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    // SRC_IN keeps source pixels only where the mask is opaque, so the grey fill never shows
	    // in the result.
	    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}

	/**
	 * Cuts a square the size of the shorter side and masks it with a circle: 300x200 takes x 50 to
	 * 250 and gives a 200x200 output with radius 100. A tall image keeps its top square, not its
	 * center.
	 */
	public static Bitmap cropToCircleBitmap(Bitmap bitmap) {
		long startTime = System.currentTimeMillis();
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		float srcLeft, srcTop, srcRight, srcBottom;
		float desLeft, desTop, desRight, desBottom;
		float radius;
		if (srcWidth <= srcHeight) {
			radius = srcWidth/2;

			srcLeft = 0;
			srcTop = 0;
			srcRight = srcWidth;
			srcBottom = srcWidth;

			desLeft = 0;
			desTop = 0;
			desRight = srcWidth;
			desBottom = srcWidth;
		} else {
			radius = srcHeight/2;

			// Integer halving: for 301x200, srcLeft is 50 and srcRight 251, so a 201-wide strip is
			// drawn into 200 pixels.
			srcLeft = (srcWidth-srcHeight)/2;
			srcTop = 0;
			srcRight = srcWidth - srcLeft;
			srcBottom = srcHeight;

			desLeft = 0;
			desTop = 0;
			desRight = srcHeight;
			desBottom = srcHeight;
		}
		int outputWidth = (int)desRight;
		int outputHeight = (int)desBottom;
		float roundPx = radius;

		Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect srcRect = new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom);
		Rect desRect = new Rect((int)desLeft, (int)desTop, (int)desRight, (int)desBottom);
		RectF rectF = new RectF(desRect);



		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, desRect, paint);
		// Elapsed milliseconds are divided by 1000 in long arithmetic, so the log shows whole
		// seconds and 0 for any run under one second.
		Log.i(TAG, "getRoundedCornerBitmap: " + (System.currentTimeMillis() - startTime)/1000);
		return output;
	}

	/**
	 * Same square crop as cropToCircleBitmap but with a caller-chosen corner radius: half the side
	 * gives a circle, 0 a plain square.
	 */
	public static Bitmap cropToRoundedBitmap(Bitmap bitmap, float roundPx) {
		long startTime = System.currentTimeMillis();
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		float srcLeft, srcTop, srcRight, srcBottom;
		float desLeft, desTop, desRight, desBottom;
		if (srcWidth <= srcHeight) {
			srcLeft = 0;
			srcTop = 0;
			srcRight = srcWidth;
			srcBottom = srcWidth;

			desLeft = 0;
			desTop = 0;
			desRight = srcWidth;
			desBottom = srcWidth;
		} else {
			srcLeft = (srcWidth-srcHeight)/2;
			srcTop = 0;
			srcRight = srcWidth - srcLeft;
			srcBottom = srcHeight;

			desLeft = 0;
			desTop = 0;
			desRight = srcHeight;
			desBottom = srcHeight;
		}
		int outputWidth = (int)desRight;
		int outputHeight = (int)desBottom;

		Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect srcRect = new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom);
		Rect desRect = new Rect((int)desLeft, (int)desTop, (int)desRight, (int)desBottom);
		RectF rectF = new RectF(desRect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, desRect, paint);
		Log.i(TAG, "getRoundedCornerBitmap: " + (System.currentTimeMillis() - startTime)/1000);
		return output;
	}
}
