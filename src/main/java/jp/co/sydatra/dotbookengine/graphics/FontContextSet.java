package jp.co.sydatra.dotbookengine.graphics;

import jp.co.sydatra.dotbookengine.library.Library;

/**
 * フォント要求を表すクラスです。
 * 
 * <p>フォント要求は、「フォントコンテキスト」とコード変換テーブルの組み合わせにより構成されます。</p>
 * 
 * <p>コード変換テーブルは、コードポイントを他のコードポイントへ置き換えるためのテーブルです。</p>
 * 
 * <p>フォントマネージャでは以下のフォントを実装する必要があります。</p>
 * 
 * <ul>
 * <li>明朝系フォント
 * <li>ゴシック系フォント
 * <li>外字フォント
 * <li>記号フォント
 * </ul>
 * 
 * @see jp.co.sydatra.dotbookengine.graphics.FontContext
 * @see jp.co.sydatra.dotbookengine.graphics.FontManager
 */
public class FontContextSet {
	/**
	 * フォントコンテキストとコード変換テーブルの組を表すデータです。
	 * 
	 * @see jp.co.sydatra.dotbookengine.graphics.FontContext
	 */
	public static class Data {
		/**
		 * Both fields are read by name through Library's class setup; rename them there too.
		 */
		public FontContext fontContext;
		public int[][] substitutionTable;

		/**
		 * コンストラクタです。
		 * 
		 * @param fontContext フォントコンテキスト
		 * @param substitutionTable フォントコンテキストに対応づくコードポイント変換テーブル
		 */
		public Data(FontContext fontContext, int[][] substitutionTable) {
			this.fontContext = fontContext;
			this.substitutionTable = substitutionTable;
		}
	}

	/**
	 * フォントのデータの入った配列を使用してフォント要求を生成します。
	 * 
	 * @param datas フォントのデータの入った配列
	 * @return フォント要求
	 */
	public static FontContextSet create(Data[] datas) {
		return nativeCreate(datas, FontContextSet.class);
	}

	/**
	 * Registered in Library's class setup so native code can construct instances; keep it without
	 * parameters.
	 */
	public FontContextSet() {
		nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}

	private final native void nativeInitialize();
	private final native void nativeFinalize();
	private static final native FontContextSet nativeCreate(Data[] datas, Class<FontContextSet> fontSetClass);

	private long nativeInstance;

	static {
		// Forces the native libraries to load before any native method of this class is called.
		Library.ensureLibraryLoaded();
	}
}
