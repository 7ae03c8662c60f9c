/*
 * Serializable description of a card layout: size, orientation, print margins, image and text
 * placeholders, default stamps, default text styling and the background image file. Setters fill
 * it in, list getters return the live lists, and the lookups scan those lists by id.
 * getTemplateImageForMask cuts a region of the background image, keeps only its alpha, fills that
 * shape with a given colour and scales it to a target rectangle.
 */
package jp.veltevo.nengacore.model;

import app.util.Logger;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Template implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Orientation values; a new template starts as PORTRAIT.
	 */
	public static final int		PORTRAIT			= 1;
	public static final int		LANDSCAPE			= 2;

	private static final String	TAG					= "Template";

	private long				mId;
	private int					mWidth, mHeight;

	private File				mTemplateImageFile		= null;
	private String				mAssetTemplateImagePath	= null;
	
	/**
	 * Margins use the same units as width and height, and getPrintableRect subtracts them.
	 */
	private int					mPrintMarginLeft = 0, mPrintMarginTop = 0, mPrintMarginRight = 0, mPrintMarginBottom = 0;
	

	private int					mOrientation			= PORTRAIT;

	private List<ImagePlaceholder>	mImagePlaceholders	= new ArrayList<ImagePlaceholder>();
	private List<TextPlaceholder>	mTextPlaceholders	= new ArrayList<TextPlaceholder>();
	private List<DefaultStamp>	mDefaultStamps			= new ArrayList<DefaultStamp>();

	private float				mDefaultTextSize;
	private int					mDefaultTextColorId;
	private int					mDefaultFontFace;
	private int					mDefaultTextAlignment;
	
	/**
	 * Stays null until setColorIdOptions is called.
	 */
	private List<Integer>		mColorIdOptions;

	public Template()
	{
	}
	
	public void addDefaultStamp(DefaultStamp stamp)
	{
		mDefaultStamps.add(stamp);
	}

	public void addImagePlaceholder(ImagePlaceholder placeholder)
	{
		mImagePlaceholders.add(placeholder);
	}

	public void addTextPlaceholder(TextPlaceholder placeholder)
	{
		mTextPlaceholders.add(placeholder);
	}

	public List<Integer> getColorIdOptions()
	{
		return mColorIdOptions;
	}

	public int getDefaultFontFace()
	{
		return mDefaultFontFace;
	}

	public List<DefaultStamp> getDefaultStamps()
	{
		return mDefaultStamps;
	}

	public int getDefaultTextAlignment()
	{
		return mDefaultTextAlignment;
	}

	public int getDefaultTextColorId()
	{
		return mDefaultTextColorId;
	}

	public float getDefaultTextSize()
	{
		return mDefaultTextSize;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public long getId()
	{
		return mId;
	}

	/**
	 * Linear scan that returns the first match, or null when no placeholder has the id.
	 */
	public ImagePlaceholder getImagePlaceholder(long id)
	{
		for (ImagePlaceholder holder : mImagePlaceholders)
		{
			if (holder.getId() == id)
			{
				return holder;
			}
		}
		return null;
	}
	
	public List<ImagePlaceholder> getImagePlaceholders()
	{
		return mImagePlaceholders;
	}

	
	public int getOrientation()
	{
		return mOrientation;
	}

	public int getPrintMarginBottom()
	{
		return mPrintMarginBottom;
	}

	public int getPrintMarginLeft()
	{
		return mPrintMarginLeft;
	}

	public int getPrintMarginRight()
	{
		return mPrintMarginRight;
	}

	public int getPrintMarginTop()
	{
		return mPrintMarginTop;
	}

	/**
	 * Example: a 1000×1480 template with margins 10, 20, 30, 40 gives Rect(10, 20, 970, 1440).
	 */
	public Rect getPrintableRect()
	{
		return new Rect(mPrintMarginLeft, mPrintMarginTop, mWidth - mPrintMarginRight, mHeight
				- mPrintMarginBottom);
	}


	/**
	 * Decodes the file up to three times and returns the first non-null bitmap. Returns null if no
	 * file is set or every attempt fails.
	 */
	public Bitmap getTemplateImage(Resources res)
	{
		if (mTemplateImageFile != null)
		{
			for (int tryCount = 0; tryCount < 3; ++tryCount)
			{
				Bitmap bmp = BitmapFactory.decodeFile(mTemplateImageFile.getPath());
				if (bmp != null)
				{
					return bmp;
				}
			}
		}
		return null;
	}

	public File getTemplateImageFile()
	{
		return mTemplateImageFile;
	}

	/**
	 * Returns null when no image file is set or when reading fails with an IOException, which is
	 * logged.
	 */
	public Bitmap getTemplateImageForMask(Resources res, Rect fullLandscapeRect, Rect dstRect, int textColor)
	{
		if(mTemplateImageFile != null) {
			Bitmap dstBmp = null;
			
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
						mTemplateImageFile.getPath(), false);
				
				// 切り取り矩形を一応丸めておく
				if(fullLandscapeRect.left < 0) fullLandscapeRect.left = 0;
				if(fullLandscapeRect.top < 0) fullLandscapeRect.top = 0;
				if(fullLandscapeRect.right > decoder.getWidth()) fullLandscapeRect.right = decoder.getWidth();
				if(fullLandscapeRect.bottom > decoder.getHeight()) fullLandscapeRect.bottom = decoder.getHeight();

				// fullLandscapeRect is now clipped in place, so the caller's Rect keeps these
				// bounds afterwards.
				final Bitmap cutBmp;
				Bitmap maskBmp;
				try {
					maskBmp = decoder.decodeRegion(fullLandscapeRect, opts);
				} finally {
					// The decoder is released even when decodeRegion throws.
					decoder.recycle();
				}
				if(maskBmp != null) {
					cutBmp = maskBmp;
				} else {
					// RegionDecoderが対応してない場合のフォールバック
					Bitmap fullBmp = BitmapFactory.decodeFile(
							mTemplateImageFile.getPath(),
							opts
					);
					// The fallback crops the clamped rectangle out of the fully decoded image.
					cutBmp = Bitmap.createBitmap(
							fullBmp,
							fullLandscapeRect.left,
							fullLandscapeRect.top,
							fullLandscapeRect.width(),
							fullLandscapeRect.height()
					);
					
					// createBitmap can return its source when the crop covers the whole image, so
					// the full image is recycled only if a new bitmap was made.
					if(cutBmp != fullBmp)
						fullBmp.recycle();
				}
				// ALPHA_8 keeps only transparency, turning the template region into a shape mask.
				maskBmp = cutBmp.copy(Bitmap.Config.ALPHA_8, false);
				cutBmp.recycle();
	
				dstBmp = Bitmap.createBitmap(maskBmp.getWidth(), maskBmp.getHeight(), opts.inPreferredConfig);
				
				final Canvas canvas = new Canvas(dstBmp);
				canvas.drawBitmap(maskBmp, 0, 0, null);
				// SRC_ATOP paints textColor only where the mask is opaque and keeps the mask's
				// alpha, so the result is the shape in the text colour.
				canvas.drawColor(textColor, PorterDuff.Mode.SRC_ATOP);
				
				maskBmp.recycle();
				
				// A source wider than the target is returned unscaled. Example: a 600-wide cut for
				// a 300-wide dstRect comes back at 600.
				if(fullLandscapeRect.width() > dstRect.width())
					return dstBmp;
	
				Bitmap scaledBmp = Bitmap.createScaledBitmap(dstBmp, dstRect.width(), dstRect.height(),
						true);
				// createScaledBitmap may return the same bitmap when the sizes already match, and
				// recycling it then would destroy the result.
				if(dstBmp != scaledBmp)
					dstBmp.recycle();
	
				return scaledBmp;				
			} catch(IOException e) {
				Logger.error(TAG, e.getMessage(), e);
			}
		}
		return null;
	}
	
	
	public TextPlaceholder getTextPlaceholder(long id)
	{
		for (TextPlaceholder holder : mTextPlaceholders)
		{
			if (holder.getId() == id)
			{
				return holder;
			}
		}
		return null;
	}
	
	public List<TextPlaceholder> getTextPlaceholders()
	{
		return mTextPlaceholders;
	}
	
	
	public int getWidth()
	{
		return mWidth;
	}

	public boolean hasDefaultStamps()
	{
		return (mDefaultStamps.size() > 0);
	}


	public boolean hasImagePlaceholders()
	{
		return (mImagePlaceholders.size() > 0);
	}

	
	public void setColorIdOptions(List<Integer> mColorIdOptions)
	{
		this.mColorIdOptions = mColorIdOptions;
	}

	public void setDefaultFontFace(int mDefaultFontFace)
	{
		this.mDefaultFontFace = mDefaultFontFace;
	}

	
	public void setDefaultTextAlignment(int mDefaultTextAlignment)
	{
		this.mDefaultTextAlignment = mDefaultTextAlignment;
	}

	public void setDefaultTextColorId(int mDefaultTextColorId)
	{
		this.mDefaultTextColorId = mDefaultTextColorId;
	}

	public void setDefaultTextSize(float mDefaultTextSize)
	{
		this.mDefaultTextSize = mDefaultTextSize;
	}
	
	public void setHeight(int height)
	{
		this.mHeight = height;
	}

	public void setId(long id)
	{
		this.mId = id;
	}
	
	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
	}

	/**
	 * Sets all four margins at once; there is no setter for a single side.
	 */
	public void setPrintMargin(int mPrintMarginLeft, int mPrintMarginTop, int mPrintMarginRight,
			int mPrintMarginBottom)
	{
		this.mPrintMarginLeft = mPrintMarginLeft;
		this.mPrintMarginTop = mPrintMarginTop;
		this.mPrintMarginRight = mPrintMarginRight;
		this.mPrintMarginBottom = mPrintMarginBottom;
	}
	
	/**
	 * Both getTemplateImage and getTemplateImageForMask read this path and return null while it is
	 * unset.
	 */
	public void setTemplateImageFile(File file)
	{
		mTemplateImageFile = file;
	}

	public void setWidth(int width)
	{
		this.mWidth = width;
	}
}
