/*
 * Holds a stamp placed on a design with its integer centre, a scale starting at 1, a rotation
 * starting at 0, an id and a visibility flag, all as plain fields.
 */
package jp.veltevo.nengacore.model;

import java.io.Serializable;

public class EmbedStamp implements DesignElement, Serializable {
	public static final String TAG = "EmbedStamp";
	private static final long serialVersionUID = 1L;

	private Stamp mStamp;
	private int mCenterX;
	private int mCenterY;
	private float mScale = 1.0f;
	private float mRotation = 0.0f;
	private long mId;
	private boolean mVisible = true;

	/**
	 * Lets the document create the new stamp, then copies centre, scale and rotation; id and
	 * visibility stay as createEmbedStamp set them.
	 */
	@Override
	public DesignElement duplicate(Document document) {
		EmbedStamp ret = document.createEmbedStamp(getStamp());
		ret.setCenterX(getCenterX());
		ret.setCenterY(getCenterY());
		ret.setScale(getScale());
		ret.setRotation(getRotation());
		return ret;
	}

	public int getCenterX() {
		return mCenterX;
	}

	public int getCenterY() {
		return mCenterY;
	}

	@Override
	public long getId() {
		return mId;
	}

	public float getRotation() {
		return mRotation;
	}

	public float getScale() {
		return mScale;
	}

	public Stamp getStamp() {
		return mStamp;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setCenterX(int x) {
		mCenterX = x;
	}

	public void setCenterY(int y) {
		mCenterY = y;
	}

	public void setId(long id) {
		mId = id;
	}

	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void setStamp(Stamp stamp) {
		mStamp = stamp;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}
