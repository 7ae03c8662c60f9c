package jp.veltevo.nengacore.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

/**
 * A stamp from the catalogue: its size, its server URLs and the local copy of its image.
 */
public class Stamp implements Serializable {
	private static final long serialVersionUID = 1L;

	private long mId;
	private int mWidth;
	private int mHeight;
	private File mStampFile;
	private String mStampUrl;
	private String mStampThumbnailUrl;

	public Stamp(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public File getStampFile() {
		return mStampFile;
	}

	public void setStampFile(File stampFile) {
		mStampFile = stampFile;
	}

	public String getStampUrl() {
		return mStampUrl;
	}

	public void setStampUrl(String stampUrl) {
		mStampUrl = stampUrl;
	}

	public String getStampThumbnailUrl() {
		return mStampThumbnailUrl;
	}

	public void setStampThumbnailUrl(String stampThumbnailUrl) {
		mStampThumbnailUrl = stampThumbnailUrl;
	}

	/**
	 * Decodes the local image file; null when there is none or it can't be decoded.
	 */
	public Bitmap getStampBitmap(Resources resources) {
		if (mStampFile == null || !mStampFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(mStampFile.getPath());
	}
}
