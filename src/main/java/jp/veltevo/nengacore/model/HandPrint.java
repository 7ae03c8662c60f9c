package jp.veltevo.nengacore.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

/**
 * A user's hand print: its size, its server URLs and the local copy of its image.
 */
public class HandPrint implements Serializable {
	private static final long serialVersionUID = 1L;

	private long mId;
	private int mWidth;
	private int mHeight;
	private File mHandPrintFile;
	private String mHandPrintUrl;
	private String mHandPrintThumbnailUrl;

	public HandPrint(long id) {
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

	public File getHandPrintFile() {
		return mHandPrintFile;
	}

	public void setHandPrintFile(File handPrintFile) {
		mHandPrintFile = handPrintFile;
	}

	public String getHandPrintUrl() {
		return mHandPrintUrl;
	}

	public void setHandPrintUrl(String handPrintUrl) {
		mHandPrintUrl = handPrintUrl;
	}

	public String getHandPrintThumbnailUrl() {
		return mHandPrintThumbnailUrl;
	}

	public void setHandPrintThumbnailUrl(String handPrintThumbnailUrl) {
		mHandPrintThumbnailUrl = handPrintThumbnailUrl;
	}

	/**
	 * Decodes the local image file; null when there is none or it can't be decoded.
	 */
	public Bitmap getHandPrintBitmap(Resources resources) {
		if (mHandPrintFile == null || !mHandPrintFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(mHandPrintFile.getPath());
	}
}
