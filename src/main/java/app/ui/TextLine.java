/*
 * A run of text measured with the font that TextCase gives for its style. setFontStyle recomputes
 * ascent, descent, bottomMargin and width, and setText recomputes width, so every change of style
 * or text keeps the measurements in step. A "\n" element acts as a line-break marker: it is never
 * drawn and is not breakable. draw picks a focus box, a highlight fill, or the plain color.
 * getSpaceWidth drops the gap around certain punctuation. append and deleteLast switch focus on
 * before changing the text.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A run of text that is laid out and drawn in one font style.
 */
public final class TextLine extends BaseElement {
	
	public String text;
	
	public int fontStyle;
	/**
	 * With a baseline anchor, posY is the baseline and not the top of the text.
	 */
	private int anchor = Graphics.BASELINE | Graphics.LEFT;
	private boolean highlighted = false;
	private boolean focused = false;
	private int color = 0x00000000;

	private TextLine() {}

	public TextLine(String text, int fontStyle) {
		this.text = text;
		setFontStyle(fontStyle);
	}

	final public void draw(Graphics g) {
		// A focused run gets a box outline that starts 2 pixels left of and above the text. A
		// highlighted run gets a grey rounded fill with white text.
		if (focused) {
			g.setColor(0);
			g.drawLine(posX - 2, getTop() - 2, getRight(), getTop() - 2);
			g.drawLine(posX - 2, getTop() - 2, posX - 2, getBottom());
			g.drawLine(posX - 2, getBottom(), getRight(), getBottom());
			g.drawLine(getRight(), getTop() - 2, getRight(), getBottom());
		} else if (highlighted) {
			g.setColor(0x00777777);
			g.fillRoundRect(posX, posY - descent, width, ascent, 2, 2);
			g.setColor(0x00ffffff);
		} else {
			g.setColor(color);
		}
		g.setFont(getFont());
		// A "\n" still sets color and font but draws nothing.
		if (!text.equals("\n")) {
			g.drawString(text, posX, posY, anchor);
		}
	}

	private Font getFont() {
		return TextCase.fontFor(fontStyle);
	}

	private void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
		Font font = getFont();
		ascent = font.getHeight();
		descent = font.getBaselinePosition();
		// For example, font height 16 with baseline 13 gives ascent 16, descent 13 and
		// bottomMargin 3.
		bottomMargin = ascent - descent;
		width = font.stringWidth(text);
	}

	private void setText(String newText) {
		if (newText == null) {
			text = "";
		} else {
			text = newText;
		}
		
		width = getFont().stringWidth(newText);
	}
	
	/**
	 * The normal gap is used if this run or the next is focused, or if the next element is not a
	 * TextLine. Otherwise the gap is 0 after an opening or joining character, or before closing
	 * punctuation. For example, "(" then "a" gives 0, and "word" then "," gives 0.
	 */
	public final int getSpaceWidth(Element src) {
		if (focused || !(src instanceof TextLine)) {
			return super.getSpaceWidth(src);
		}
		
		final TextLine next = (TextLine)src;
		if (next.focused) {
			return super.getSpaceWidth(src);
		}
		
		// no space after these characters
		if (text != null && text.length() >= 1) {
			switch (text.charAt(text.length() - 1)) {
			case '\n': case '"': case '#': case '$': case '%':
			case '&': case '\'':
			case '(': case '*': case '+':
			case '-': case '/':
			case '=':
			case '@': case '[': case '\\': case '^': case '_':
			case '{': case '~':
				return 0;
			default:
				break; 
			}
		}
		
		// no space before these characters
		String nextText;
		if ((nextText = next.text) != null && nextText.length() >= 1) {
			switch (nextText.charAt(0)) {
			case '\n': case '!': case '"': case '#': case '$':
			case '%': case '&': case '\'':
			case ')': case '*': case '+': case ',':
			case '-': case '.': case '/': case ':': case ';':
			case '=': case '?': case '@':
			case '\\':
			case ']': case '^': case '_': case '}': case '~':
				return 0;
			default:
				break;
			}
		}
		
		// otherwise
		return super.getSpaceWidth(src);
	}

	/**
	 * A "\n" marker cannot be broken; any other text can.
	 */
	final public boolean isBreakable() {
		if ("\n".equals(text)) {
			return false;
		}
		return true;
	}

	final public void makeUnderline() {
		setFontStyle(TextCase.underline(fontStyle));
	}

	final public void makePlain() {
		setFontStyle(TextCase.plain(fontStyle));
	}

	final public void makeBold() {
		setFontStyle(TextCase.bold(fontStyle));
	}

	final public void makeItalic() {
		setFontStyle(TextCase.italic(fontStyle));
	}

	/**
	 * All-uppercase text becomes lowercase and anything else becomes uppercase, e.g. "Hello" gives
	 * "HELLO", and "HELLO" gives "hello".
	 */
	final public void toggleCase() {
		if (text == null) {
			return;
		}
		String nextText = text.toUpperCase();
		if (text.equals(nextText)) {
			setText(text.toLowerCase());
		} else {
			setText(nextText);
		}
	}

	/**
	 * If capitalizing changes nothing, the text is lowercased instead, so repeated calls
	 * alternate.
	 */
	final public void capitalizeWords() {
		if (text == null || text.length() == 0) {
			return;
		}
		String nextText = TextCase.capitalize(text);
		if (text.equals(nextText)) {
			setText(text.toLowerCase());
		} else {
			setText(nextText);
		}
	}

	final public void setSelected(boolean newSelected) {
		highlighted = newSelected;
	}

	/**
	 * Copies every measured field and the highlight, but not focus, so a copy is always unfocused.
	 */
	final public Element getCopy() {
		TextLine copy = new TextLine();
		copy.descent = descent;
		copy.bottomMargin = bottomMargin;
		copy.ascent = ascent;
		copy.width = width;
		copy.posX = posX;
		copy.posY = posY;
		copy.anchor = anchor;
		copy.color = color;
		copy.fontStyle = fontStyle;
		copy.highlighted = highlighted;
		copy.text = text;
		return copy;
	}

	/**
	 * The early return skips re-measuring when the state is unchanged. Otherwise the style passes
	 * through TextCase.withFlag with 16 on focus and 0 off.
	 */
	final public void setFocused(boolean newFocused) {
		if (focused == newFocused) {
			return;
		}

		focused = newFocused;

		if (newFocused) {
			setFontStyle(TextCase.withFlag(fontStyle, 16));
		} else {
			setFontStyle(TextCase.withFlag(fontStyle, 0));
		}
	}

	/**
	 * Focus is set before the text so that the new width is measured with the focused style's
	 * font.
	 */
	final public void append(String s) {
		if (s == null) {
			return;
		}
		setFocused(true);
		setText(text + s);
	}
	
	/**
	 * Empty text is left as it is; otherwise the last character is removed after focusing.
	 */
	final public void deleteLast() {
		if (text.length() < 1) {
			return;
		}
		setFocused(true);
		setText(text.substring(0, text.length() - 1));
	}
}
