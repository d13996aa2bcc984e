package app.ui;

import javax.microedition.lcdui.Font;

/**
 * Text styles are ints made of MIDP Font bits: STYLE_BOLD 1, STYLE_ITALIC 2, STYLE_UNDERLINED 4
 * and the size, SIZE_SMALL 8, SIZE_LARGE 16 or 0 for medium.
 */
public final class TextCase
{
	private static final int STYLE_BITS = Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED;
	private static final int SIZE_BITS = Font.SIZE_SMALL | Font.SIZE_LARGE;

	public static Font fontFor(int style)
	{
		return Font.getFont(Font.FACE_SYSTEM, fontStyle(style), style & SIZE_BITS);
	}

	public static int fontStyle(int style)
	{
		return style & STYLE_BITS;
	}

	public static int bold(int style)
	{
		return style ^ Font.STYLE_BOLD;
	}

	public static int italic(int style)
	{
		return style ^ Font.STYLE_ITALIC;
	}

	public static int underline(int style)
	{
		return style ^ Font.STYLE_UNDERLINED;
	}

	public static int plain(int style)
	{
		return style & ~STYLE_BITS;
	}

	/**
	 * Replaces the size bits with flag.
	 */
	public static int withFlag(int style, int flag)
	{
		return (style & ~SIZE_BITS) | flag;
	}

	public static boolean isBold(int style)
	{
		return (style & Font.STYLE_BOLD) != 0;
	}

	public static boolean isItalic(int style)
	{
		return (style & Font.STYLE_ITALIC) != 0;
	}

	public static boolean isUnderline(int style)
	{
		return (style & Font.STYLE_UNDERLINED) != 0;
	}

	/**
	 * Upper-cases the first letter; null and empty text stay as they are.
	 */
	public static String capitalize(String text)
	{
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}
}
