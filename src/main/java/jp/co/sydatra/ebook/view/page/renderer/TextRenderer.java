/*
 * Declares static native text operations backed by the epub library, which the static block loads
 * when this class is first used. They set text attributes, draw them into a bitmap through a
 * matrix, give font metrics, measure text, and load or release fonts. Fonts are keyed by an int
 * hash, the same kind of value TextAttribute takes from its paint's hashCode.
 */
package jp.co.sydatra.ebook.view.page.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.sydatra.ebook.view.page.renderer.text.TextAttribute;

public class TextRenderer {

    static {
       System.loadLibrary("epub");
    }

	protected static native void nativeTextSetAttribtes(TextAttribute[] attributes);
	protected static native void nativeTextDraw(Bitmap bitmap, Matrix matrix);
	public  static native Paint.FontMetrics nativeTextGetFontMetrics(float textSize, int fontHash, boolean bold);
	protected static native void nativeTextLoadFont(byte[] font, String family, int fontHash);
	protected static native void nativeTextLoadFontFromPath(String path, String family, int fontHash);
	protected static native void nativeTextReleaseFont(int fontHash);
	protected static native void nativeTextReleaseAllFont();
	public  static native float nativeTextMeasureText(char text[], int index, int count, float fontSize, int fontHash, boolean fakeBold);
	public  static native void nativeTextGetTextBounds(char text[], int index, int count, float fontSize, int fontHash, boolean fakeBold, Rect r);
}
