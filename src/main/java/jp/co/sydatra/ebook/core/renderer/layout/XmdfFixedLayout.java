/*
 * Holds layout settings shared by all callers in static fields: a margin rectangle, four line
 * pitch rates and a text size, preset in the static block and changed through setters. The margin
 * is copied on the way in and out, so no caller shares the stored Rect.
 */
package jp.co.sydatra.ebook.core.renderer.layout;

import android.graphics.Rect;

public class XmdfFixedLayout {

	private static Rect sMarginRect;
	private static short sLinePitchBaseRate;
	private static short sLinePitchFontRate;
	private static short sLinePitchMinRate;
	private static short sLinePitchMaxRate;
	private static byte sTextSize;

	static {
		sMarginRect = new Rect(0, 0, 0, 0);
		sLinePitchBaseRate = (short) 130;
		sLinePitchFontRate = (short) 250;
		sLinePitchMinRate  = (short)  50;
		sLinePitchMaxRate  = (short) 100;
		sTextSize          = (byte)  25;
	}

	public static void setMarginRect(Rect rect) {
		sMarginRect.set(rect);
	}

	public static Rect getMarginRect() {
		return new Rect(sMarginRect);
	}

	public static short getLinePitchBaseRate() {
		return sLinePitchBaseRate;
	}

	public static short getLinePitchFontRate() {
		return sLinePitchFontRate;
	}

	public static short getLinePitchMaxRate() {
		return sLinePitchMaxRate;
	}

	public static short getLinePitchMinRate() {
		return sLinePitchMinRate;
	}

	public static byte getTextSize() {
		return sTextSize;
	}

	/**
	 * Arguments come in base, font, max, min order, unlike the getter and field order; e.g. the
	 * defaults would be passed as 130, 250, 100, 50.
	 */
	public static void setLinePitchRate(short base, short font, short max, short min) {
		sLinePitchBaseRate = base;
		sLinePitchFontRate = font;
		sLinePitchMaxRate  = max;
		sLinePitchMinRate  = min;
	}

	public static void setTextSize(byte size) {
		sTextSize = size;
	}
}
