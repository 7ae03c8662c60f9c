/*
 * Maps text colour ids to ARGB ints: ids 0–8 each have a fixed colour, and any other id gives
 * opaque black.
 */
package jp.veltevo.nengacore.model;

public abstract class ColorPalette {
	public static int getDisplayColor(int textColorId)
	{
		if(isDefaultColorId(textColorId)) {
			// Id 0 is white in getTextColor, but for display it is swapped for this grey.
			return 0xffc2bebe;
		}

		return getTextColor(textColorId);
	}
	
	public static int getTextColor(int textColorId) {
		switch (textColorId) {
		case 0:
			return 0xffffffff;

		case 1:
			return 0xffffa600;
			
		case 2:
			return 0xffff5669;
			
		case 3:
			return 0xfffa2f2f;
			
		case 4:
			return 0xff46a5e1;
			
		case 5:
			return 0xff09329b;
			
		case 6:
			return 0xff00994e;
			
		case 7:
			return 0xff6f4900;
			
		case 8:
			return 0xff686868;
			
		default:
			return 0xff000000;
		}
	}

	public static boolean isDefaultColorId(int textColorId) {
		return textColorId == 0;
	}
}
