/*
 * Shows a picture decoded from a file path and keeps both the decoded bitmap and the path, so the
 * bitmap can be freed when the view is detached and decoded again when it is reattached.
 */
package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.log.DownloadLogger;

import com.caldetec.android.sportshappy.utils.StringUtils;

/**
 * 显示图片的类，其中添加了recycle函数，在不需要图片的时候可以回收内存。
 *
 */
public class BitmapImageView extends ImageView {

	/**
	 * Bitmap owned by this view: it is decoded here and recycled in recycle(), so nothing else
	 * should hold it after recycle() runs.
	 */
	private Bitmap bitmap;

	/**
	 * Set only after a successful decode, and recycle() does not clear it, so onAttachedToWindow
	 * can decode the same file again.
	 */
	private String imagePath;

	public BitmapImageView(Context context) {
		super(context);
	}

	public BitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String path) {
		// Frees the previous bitmap before decoding. If the path is empty or decoding fails, the
		// view is left with no image.
		recycle();
		if (StringUtils.isNotEmpty(path)) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && !bitmap.isRecycled()) {
					this.imagePath = path;
					setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError o) {
				DownloadLogger.debugException(o);
			} catch (Exception e) {
				DownloadLogger.debugException(e);
			}
		}
	}

	public void setImageUrl(String url){
			recycle();
			if(StringUtils.isNotEmpty(url)){
				try{
					// The argument is passed to BitmapFactory.decodeFile, exactly as in
					// setImagePath, so it is read as a local file path.
					bitmap = BitmapFactory.decodeFile(url);
					if (bitmap != null && !bitmap.isRecycled()) {
						this.imagePath = url;
						setImageBitmap(bitmap);
					}
				}catch (OutOfMemoryError o) {
					DownloadLogger.debugException( o);
				}catch (Exception e) {
					DownloadLogger.debugException( e);
				}
			}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (StringUtils.isNotEmpty(imagePath)) {
			// Decodes again the file whose bitmap was recycled in onDetachedFromWindow.
			setImagePath(imagePath);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycle();
	}

	/**
	 * 调用此方法可以清空此ImageView中使用的图片内存。
	 */
	public void recycle() {
		if (bitmap != null) {
			// Detaches the bitmap from the view before recycling it, so the view never draws a
			// recycled bitmap.
			setImageBitmap(null);
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap=null;
		}
	}
}
