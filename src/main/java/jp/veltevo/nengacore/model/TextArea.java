/*
 * Text element of a document: stores the string with its font, colour id, size, alignment,
 * direction and placement, and renders it to a bitmap through TextImageBuilder. The rendering is
 * cached as a PNG named after the id in the document directory. createBitmap reads that file when
 * it exists, createTextImageFile writes it, and notifyTextImageChanged deletes it so the next
 * render rebuilds. duplicate copies the fields and the cached PNG into an element made by the
 * target document.
 */
package jp.veltevo.nengacore.model;

import app.text.vertical.TextImageBuilder;
import files.FileUtils;
import font.FontLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import android.util.TypedValue;

public class TextArea implements DesignElement, Serializable {
	private static final long	serialVersionUID	= 1L;

	private long textPlaceholderId;
	private long mId;
	private int mDirection;
	private int mFontFace;
	/**
	 * This is used as a colour id, and the value matches none of ColorPalette's cases 0–8, so it
	 * renders as black.
	 */
	private int mTextColorId = 0xff000000;
	private String mTextValue;
	private int mCenterX, mCenterY;
	private float mScale = 1.0f;
	private float mRotation = 0;
	private float mTextSize;
	private int	mTextAlignment;
	private boolean mVisible = true;
	
	
	/**
	 * Zero means no base size; createBitmap then builds at natural size instead of scaling.
	 */
	private int mBaseWidth = 0;
	private int mBaseHeight = 0;
	
	/**
	 * Every cached-image path is built from this, so setDocumentDir must run before any of those
	 * methods.
	 */
	private File mDocumentDir;
	
	
	private File getDocumentDir() {
		return mDocumentDir;
	}
	
	
	/**
	 * Example: id 42 gives textimage42.png.
	 */
	private String getTextImageFileName() {
		return "textimage" + getId() + ".png";
	}

	public Bitmap createBitmap(Context context) {
		final File textImgFile = getTextImageFile();
		// A cached PNG takes priority over rendering, so edits show only after
		// notifyTextImageChanged removes it.
		if(textImgFile.exists()) {
			return BitmapFactory.decodeFile(textImgFile.getPath());
		}

		TextImageBuilder builder = TextImageBuilder.create(context, mDirection);
		builder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledTextSize());
		builder.setSpacing(0, 1.5f);
		
		FontLoader loader = new FontLoader(context);
		builder.setTypeface(loader.load(getFontFace()));

		builder.setText(getTextValue());
		
		builder.setColor(ColorPalette.getTextColor(getTextColorId()));
		
		int gravity;
		// Alignments 0, 1 and 2 map to start, center and end; any other value uses TOP.
		switch (getTextAlignment()) {
		case 0:
			gravity = Gravity.START;
			break;
		case 1:
			gravity = Gravity.CENTER;
			break;
		case 2:
			gravity = Gravity.END;
			break;
		default:
			gravity = Gravity.TOP;
			break;
		}
		
		builder.setGravity(gravity);

		// Example: a base of 200×80 at scale 1.5 is built scaled to 300×120.
		if(getBaseWidth() != 0) {
			return builder.buildScaled(
					(int)(getBaseWidth() * getScale()),
					(int)(getBaseHeight() * getScale())
			);
		}
		
		return builder.build();
	}

	public void createTextImageFile(Context context) throws IOException {
		// If a cached PNG already exists, this decodes it and writes the same image back.
		final Bitmap img = createBitmap(context);
		final File textImgFile = getTextImageFile();
		OutputStream stream = new FileOutputStream(textImgFile);
		try {
			img.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} finally {
			stream.close();
		}
		// The bitmap is recycled only after a successful write; if compress or close throws, it is
		// not recycled.
		img.recycle();
	}
	
	
	@Override
	public DesignElement duplicate(Document dstDocument)
			throws IOException {
		// The new element comes from the target document, so its id comes from there and is not
		// copied.
		TextArea newText = dstDocument.createTextArea();
		newText.setDirection(getDirection());
		newText.setFontFace(getFontFace());
		newText.setTextColorId(getTextColorId());
		newText.setTextSize(getTextSize());
		newText.setTextAlignment(getTextAlignment());
		newText.setTextValue(getTextValue());
		newText.setCenterX(getCenterX());
		newText.setCenterY(getCenterY());
		newText.setScale(getScale());
		newText.setRotation(getRotation());
		newText.setTextPlaceholderId(getTextPlaceholderId());
		newText.setBaseWidth(getBaseWidth());
		newText.setBaseHeight(getBaseHeight());
		newText.setVisible(isVisible());
		
		final File textImgFile = getTextImageFile();
		// Copying the cached PNG lets the duplicate skip re-rendering. Without a cache, the copy
		// renders on first use.
		if(textImgFile.exists()) {
			final File newTextImgFile = newText.getTextImageFile();
			
			
			FileUtils.copyFile(
				textImgFile,
				newTextImgFile
			);
		}
		
		return newText;
	}
	
	
	/**
	 * Uses the same builder setup as createBitmap but only measures, ignoring the base size and
	 * the cached PNG.
	 */
	public Point estimateBitmapSize(Context context) {
		TextImageBuilder builder = TextImageBuilder.create(context, mDirection);
		builder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledTextSize());
		builder.setSpacing(0, 1.5f);
		
		FontLoader loader = new FontLoader(context);
		builder.setTypeface(loader.load(getFontFace()));

		builder.setText(getTextValue());
		
		builder.setColor(ColorPalette.getTextColor(getTextColorId()));
		
		int gravity;
		switch (getTextAlignment()) {
		case 0:
			gravity = Gravity.START;
			break;
		case 1:
			gravity = Gravity.CENTER;
			break;
		case 2:
			gravity = Gravity.END;
			break;
		default:
			gravity = Gravity.TOP;
			break;
		}
		
		builder.setGravity(gravity);

		return builder.measure();
	}
	
	
	public int getBaseHeight() {
		return mBaseHeight;
	}
	
	public int getBaseWidth() {
		return mBaseWidth;
	}
	
	public int getCenterX() {
		return mCenterX;
	}

	public int getCenterY() {
		return mCenterY;
	}

	public int getDirection() {
		return mDirection;
	}

	public int getFontFace() {
		return mFontFace;
	}

	@Override
	public long getId() {
		return mId;
	}

	public float getMinScale() {
		// The scale at which the scaled size equals 25: a text size of 50 gives 0.5, and 50 × 0.5
		// = 25. A size of 0 gives infinity.
		return 25f / mTextSize;
	}

	public float getRotation() {
		return mRotation;
	}

	public float getScale() {
		return mScale;
	}

	public float getScaledTextSize() {
		// Example: size 40 at scale 1.5 renders at 60 px.
		return mTextSize * mScale;
	}

	public int getTextAlignment() {
		return mTextAlignment;
	}

	public int getTextColorId() {
		return mTextColorId;
	}
	
	
	public File getTextImageFile() {
		return new File(getDocumentDir(), getTextImageFileName());
	}

	/**
	 * Reads only the PNG header for its size, and returns null when no cached file exists.
	 */
	public Point getTextImageSize() {
		final File textImgFile = getTextImageFile();
		if(textImgFile.exists() == false) {
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(
				textImgFile.getPath(),
				opts
		);
		
		return new Point(
			opts.outWidth,
			opts.outHeight
		);
	}
	

	public long getTextPlaceholderId()
	{
		return textPlaceholderId;
	}
	
	public float getTextSize() {
		return mTextSize;
	}

	public String getTextValue() {
		return mTextValue;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	public void notifyTextImageChanged() {
		// Setters never touch the cache, so deleting it here is how a change reaches the next
		// createBitmap.
		final File imgFile = getTextImageFile();
		if(imgFile.exists()) {
			imgFile.delete();
		}
	}
	
	public void postScale(float deltaScale) {
		if(Float.isInfinite(deltaScale)) { return; }   //  無効状態の場合、無視する
		// Compounds with the current scale: 1.2 followed by 0.5 leaves 0.6.
		mScale *= deltaScale;
	}

	public void setBaseHeight(int mBaseHeight) {
		this.mBaseHeight = mBaseHeight;
	}
	
	public void setBaseWidth(int mBaseWidth) {
		this.mBaseWidth = mBaseWidth;
	}

	public void setCenterX(int centerX) {
		this.mCenterX = centerX;
	}
	
	public void setCenterY(int centerY) {
		this.mCenterY = centerY;
	}
	
	public void setDirection(int mDirection) {
		this.mDirection = mDirection;
	}
	public void setDocumentDir(File docDir) {
		mDocumentDir = docDir;
	}

	public void setFontFace(int mFontFace) {
		this.mFontFace = mFontFace;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public void setRotation(float rotation) {
		this.mRotation = rotation;
	}

	public void setScale(float scale) {
		this.mScale = scale;
	}
	
	public void setTextAlignment(int textAlignment) {
		this.mTextAlignment = textAlignment;
	}
	
	public void setTextColorId(int textColorId) {
		this.mTextColorId = textColorId;
	}
	
	public void setTextPlaceholderId(long id)
	{
		textPlaceholderId = id;
	}

	public void setTextSize(float textSize) {
		this.mTextSize = textSize;
	}
	
	public void setTextValue(String textValue) {
		this.mTextValue = textValue;
	}

	public void setVisible(boolean mVisible)
	{
		this.mVisible = mVisible;
	}
}
