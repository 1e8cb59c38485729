/*
 * Abstract bridge through which native code obtains fonts. A subclass supplies the four
 * FontContextSet factories, and the constructor registers a weak reference to the new manager
 * through nativeInitialize. Native code later calls the static *FromNative bridges, which resolve
 * that reference and forward to the subclass. Finalization calls nativeFinalize, and the static
 * block loads the native library before either native method can run.
 */
package jp.co.sydatra.dotbookengine.graphics;

import java.lang.ref.WeakReference;

import jp.co.sydatra.dotbookengine.library.Library;

/**
 * フォントマネージャを表す抽象クラスです。
 * 
 * <p>フォントマネージャは以下のクラスに渡され、フォント要求の取得に使われます。</p>
 * 
 * <ul>
 * <li>jp.co.sydatra.dotbookengine.engine.DotBookEngineReflow
 * <li>jp.co.sydatra.dotbookengine.engine.DotBookEngineRendering
 * </ul>
 * 
 * <p>このクラスのインスタンス化にあたっては明朝・ゴシック・外字・記号系フォントを生成するメソッドを実装したクラスで
 * 継承してください。</p>
 * 
 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
 */
public abstract class FontManager {
	/**
	 * コンストラクタです。
	 */
	public FontManager() {
		// Wrapping this in a WeakReference means the reference handed to native code does not by
		// itself keep the manager reachable, so the manager can still be collected and finalized.
		nativeInitialize(FontManager.class, new WeakReference<FontManager>(this));
	}

	/**
	 * ファイナライザです。
	 */
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}

	/**
	 * 明朝系フォントの要求を生成します。
	 * 
	 * @return 明朝系フォントの要求
	 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
	 */
	public abstract FontContextSet createMincho();

	/**
	 * ゴシック系フォントの要求を生成します。
	 * 
	 * @return ゴシック系フォントの要求
	 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
	 */
	public abstract FontContextSet createGothic();

	/**
	 * 外字系フォントの要求を生成します。
	 * 
	 * @return 外字系フォントの要求
	 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
	 */
	public abstract FontContextSet createGaiji();

	/**
	 * 記号系フォントの要求を生成します。
	 * 
	 * @return 記号フォントの要求
	 * @see jp.co.sydatra.dotbookengine.graphics.FontContextSet
	 */
	public abstract FontContextSet createKigo();

	private final native void nativeInitialize(Class<FontManager> managerClass, WeakReference<FontManager> manager);
	private final native void nativeFinalize();

	// ネイティブ側から呼ばれ、マネージャが回収済みなら null を返す
	private static FontContextSet createMinchoFromNative(WeakReference<FontManager> manager) {
		// Reading get() once into a local keeps the manager strongly reachable for the whole call;
		// a second get() could already return null.
		final FontManager m = manager.get();
		return m != null ? m.createMincho() : null;
	}

	private static FontContextSet createGothicFromNative(WeakReference<FontManager> manager) {
		final FontManager m = manager.get();
		return m != null ? m.createGothic() : null;
	}

	private static FontContextSet createGaijiFromNative(WeakReference<FontManager> manager) {
		final FontManager m = manager.get();
		return m != null ? m.createGaiji() : null;
	}

	private static FontContextSet createKigoFromNative(WeakReference<FontManager> manager) {
		final FontManager m = manager.get();
		return m != null ? m.createKigo() : null;
	}

	private long nativeInstance;

	static {
		Library.ensureLibraryLoaded();
	}
}
