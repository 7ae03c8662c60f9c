package jp.veltevo.nengacore.model;

import android.content.Context;

import java.io.Serializable;

/**
 * A stamp that a template places by default: which stamp, where, how large and how turned.
 * A new design gets one EmbedStamp from each, once.
 */
public class DefaultStamp implements Serializable {
	private static final long serialVersionUID = 1L;

	private long mId;
	private int mCenterX;
	private int mCenterY;
	private float mScale = 1.0f;
	private float mRotation = 0.0f;
	private Stamp mStamp;
	private boolean mEmbedStampCreated = false;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public int getCenterX() {
		return mCenterX;
	}

	public void setCenterX(int centerX) {
		mCenterX = centerX;
	}

	public int getCenterY() {
		return mCenterY;
	}

	public void setCenterY(int centerY) {
		mCenterY = centerY;
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public Stamp getStamp() {
		return mStamp;
	}

	public void setStamp(Stamp stamp) {
		mStamp = stamp;
	}

	public boolean isEmbedStampCreated() {
		return mEmbedStampCreated;
	}

	/**
	 * Makes the document's element for this default stamp at the template's position and marks
	 * this default as used. The caller adds it to the document.
	 */
	public EmbedStamp createEmbedStamp(Context context, Document document) {
		EmbedStamp embedStamp = document.createEmbedStamp(mStamp);
		embedStamp.setCenterX(mCenterX);
		embedStamp.setCenterY(mCenterY);
		embedStamp.setScale(mScale);
		embedStamp.setRotation(mRotation);
		mEmbedStampCreated = true;
		return embedStamp;
	}
}
