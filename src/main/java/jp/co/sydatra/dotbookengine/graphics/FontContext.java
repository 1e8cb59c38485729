/*
 * Wraps a native font context. The three static factories pass their argument plus
 * FontContext.class to native methods that return the new FontContext. The no-argument constructor
 * and the finalizer call nativeInitialize and nativeFinalize around the native side's lifetime.
 * The static block runs Library's loading before any of these native methods can be reached.
 */
package jp.co.sydatra.dotbookengine.graphics;

import jp.co.sydatra.dotbookengine.io.ResettableInputStream;
import jp.co.sydatra.dotbookengine.library.Library;

/**
 * フォント要求のコンテキストを表すクラスです。
 * 
 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
 */
public class FontContext {
	/**
	 * 標準フォントのコンテキストを生成します。
	 * 
	 * @return 標準フォントのコンテキスト
	 */
	public static FontContext createDefault() {
		return nativeCreateDefault(FontContext.class);
	}

	/**
	 * ローカルフォントのコンテキストを生成します。
	 * 
	 * @param fileName ローカルフォントのファイル名
	 * @return ローカルフォントのコンテキスト
	 */
	public static FontContext create(String fileName) {
		return nativeCreate(fileName, FontContext.class);
	}

	/**
	 * ストリームからフォントのコンテキストを生成します。
	 * 
	 * @param stream フォントのストリーム
	 * @return フォントのコンテキスト
	 */
	public static FontContext create(ResettableInputStream stream) {
		// The Class argument is the same class whose no-argument constructor Library lists for
		// FontContext in its setup table.
		return nativeCreate(stream, FontContext.class);
	}

	/**
	 * コンストラクタです。
	 */
	public FontContext() {
		nativeInitialize();
	}

	/**
	 * ファイナライザです。
	 */
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}

	private final native void nativeInitialize();
	private final native void nativeFinalize();
	private static final native FontContext nativeCreateDefault(Class<FontContext> fontContextClass);
	private static final native FontContext nativeCreate(String fileName, Class<FontContext> fontContextClass);
	private static final native FontContext nativeCreate(ResettableInputStream stream, Class<FontContext> fontContextClass);

	private long nativeInstance;

	static {
		Library.ensureLibraryLoaded();
	}
}
