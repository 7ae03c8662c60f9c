package jp.veltevo.nengacore.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A text frame of a template: its server id, centre and size, and the text style a new text in
 * it starts with.
 */
public class TextPlaceholder implements Serializable {
	private static final long serialVersionUID = 1L;

	private long mId;
	private int mCenterX;
	private int mCenterY;
	private int mWidth;
	private int mHeight;
	private int mDefaultAlignment;
	private String mDefaultValue;
	private int mDefaultFontFace;
	private int mDefaultColorId;
	private float mDefaultSize;
	private int mDirection;
	private boolean mTextAreaCreated = false;

	public TextPlaceholder(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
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

	public int getDefaultAlignment() {
		return mDefaultAlignment;
	}

	public void setDefaultAlignment(int defaultAlignment) {
		mDefaultAlignment = defaultAlignment;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		mDefaultValue = defaultValue;
	}

	public boolean hasDefaultValue() {
		return !TextUtils.isEmpty(mDefaultValue);
	}

	public int getDefaultFontFace() {
		return mDefaultFontFace;
	}

	public void setDefaultFontFace(int defaultFontFace) {
		mDefaultFontFace = defaultFontFace;
	}

	public int getDefaultColorId() {
		return mDefaultColorId;
	}

	public void setDefaultColorId(int defaultColorId) {
		mDefaultColorId = defaultColorId;
	}

	public float getDefaultSize() {
		return mDefaultSize;
	}

	public void setDefaultSize(float defaultSize) {
		mDefaultSize = defaultSize;
	}

	public int getDirection() {
		return mDirection;
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public boolean isTextAreaCreated() {
		return mTextAreaCreated;
	}

	/**
	 * Makes the document's text area for this frame: bound to this placeholder, centred and sized
	 * like it, with its default text and style. Marks the frame as used; the caller adds the area.
	 */
	public TextArea createTextArea(Context context, Document document) {
		TextArea textArea = document.createTextArea();
		textArea.setTextPlaceholderId(mId);
		textArea.setCenterX(mCenterX);
		textArea.setCenterY(mCenterY);
		textArea.setBaseWidth(mWidth);
		textArea.setBaseHeight(mHeight);
		textArea.setTextValue(mDefaultValue);
		textArea.setFontFace(mDefaultFontFace);
		textArea.setTextColorId(mDefaultColorId);
		textArea.setTextSize(mDefaultSize);
		textArea.setTextAlignment(mDefaultAlignment);
		textArea.setDirection(mDirection);
		mTextAreaCreated = true;
		return textArea;
	}
}
