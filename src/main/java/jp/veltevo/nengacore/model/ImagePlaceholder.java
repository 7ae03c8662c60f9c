/*
 * Serializable frame rectangle with an id, top-left position and size; EmbedImage uses its width
 * and height as the area images are fitted into and rendered at.
 */
package jp.veltevo.nengacore.model;

import java.io.Serializable;

public class ImagePlaceholder implements Serializable {
	private static final long serialVersionUID = 1L;

	private long mId;
	private int mLeft;
	private int mTop;
	private int mWidth;
	private int mHeight;

	/**
	 * Position and size stay 0 until their setters are called.
	 */
	public ImagePlaceholder(long id) {
		mId = id;
	}

	public ImagePlaceholder(long id, int left, int top, int width, int height) {
		mId = id;
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}

	public long getId() {
		return mId;
	}

	public int getLeft() {
		return mLeft;
	}

	public int getTop() {
		return mTop;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setId(long id) {
		mId = id;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
