/*
 * Every factory here ignores its arguments and returns a new, stateless Typeface, and the three
 * constants are separate instances, so typefaces compare equal only by reference.
 */
package jp.co.sydatra.ebook.core.renderer.dummy;

import android.content.res.AssetManager;

import java.io.File;

public class Typeface
{
	public static final Typeface SERIF = new Typeface();
	public static final Typeface DEFAULT = new Typeface();
	public static final Typeface DEFAULT_BOLD = new Typeface();

	public static Typeface createFromAsset(AssetManager mgr, String path)
	{
		return new Typeface();
	}

	public static Typeface createFromFile(File file)
	{
		return new Typeface();
	}

	public static Typeface createFromFile(String path)
	{
		return new Typeface();
	}
}
