/*
 * Describes a font file with four mutable properties, set one at a time after the no-argument
 * constructor. contentEquals compares two descriptions field by field rather than by object
 * identity.
 */
package jp.co.sydatra.ebook.core.common.config;

/**
 * A font file for the renderers: its path, family name, whether the path names an asset and
 * whether the file is encrypted.
 */
public class HBFont {

	private String mPath = null;
	private String mFamilyName = null;
	private boolean mAssets = false;
	private boolean mEncrypted = false;

	public HBFont() {
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getFamilyName() {
		return mFamilyName;
	}

	public void setFamilyName(String familyName) {
		mFamilyName = familyName;
	}

	public boolean isAssets() {
		return mAssets;
	}

	public void setAssets(boolean assets) {
		mAssets = assets;
	}

	public boolean isEncrypted() {
		return mEncrypted;
	}

	public void setEncrypted(boolean encrypted) {
		mEncrypted = encrypted;
	}

	/**
	 * True when font names the same file read the same way. null gives false.
	 */
	public boolean contentEquals(HBFont font) {
		if (font == null) {
			return false;
		}
		// All four fields must match. Path and family name go through equalsString, so two null
		// names count as equal.
		return equalsString(mPath, font.getPath())
				&& equalsString(mFamilyName, font.getFamilyName())
				&& mAssets == font.isAssets()
				&& mEncrypted == font.isEncrypted();
	}

	private static boolean equalsString(String a, String b) {
		// Two nulls are equal, while a null and a non-null string are not, so comparing null with
		// "x" gives false.
		return (a == null) ? (b == null) : a.equals(b);
	}
}
