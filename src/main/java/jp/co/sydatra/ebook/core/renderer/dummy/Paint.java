/*
 * Thin subclass of the platform Paint that keeps both constructors. getDummyTypeface always
 * returns the same Typeface.DEFAULT, whatever typeface has been set on the paint.
 */
package jp.co.sydatra.ebook.core.renderer.dummy;

/**
 * The renderers' Paint. It also answers the {@link Typeface} stand-in that text attributes hash to
 * tell fonts apart.
 */
public class Paint extends android.graphics.Paint
{
	public Paint()
	{
		super();
	}

	public Paint(int flags)
	{
		super(flags);
	}

	public Typeface getDummyTypeface()
	{
		return Typeface.DEFAULT;
	}
}
