/*
 * Collects the reader's shared constants as static fields of nested annotation types with source
 * retention, so each group is both a namespace and an annotation for int parameters and returns,
 * as in @FilterType int. Most groups are sequential codes. SupportedFunction holds single-bit
 * flags meant to be OR-combined, and several code groups line up with its bit positions.
 * BookFormat alone holds Strings.
 */
package jp.co.sydatra.ebook.core.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Direction values are distinct bits, so combinations stay decodable, e.g. LEFT | TOP = 5.
 * TouchAction is written with shifts but forms the plain sequence -1 to 16 (SELECT_TEXT = 2 | 1 =
 * 3, ZOOM_FINISH = 8 | 4 | 2 | 1 = 15, SELECT_IMAGE = 16). Its values are single codes, and OR-ing
 * two of them gives another action, such as NEXT_PAGE | SELECT_LINK = NEXT_VIEWPORT. BlankLevel
 * starts at 1, so 0 is not a level.
 */
public interface HBCommonDefine {
	
	/**
	 * ブラウザを利用するテキストの種別<br>
	 * int値で設定する。<br>
	 * <table><tr><th>値</th><th>意味</th></tr>
	 * <tr><td>0</td><td>固定レイアウト</td></tr>
	 * <tr><td>1</td><td>リフローレイアウト</td></tr></table>
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface BookType {
		/** 固定レイアウト*/
		public final static int FIXED = 0;
		/** リフローレイアウト*/
		public final static int REFLOW = 1;
		/** 種別が不明*/
		public final static int UNKNOWN = -1;
	}
	
	/**
	 * 方向<br>
	 * int値で設定する。<br>
	 * <table><tr><th>値</th><th>意味</th></tr>
	 * <tr><td>0</td><td>なし</td></tr>
	 * <tr><td>1</td><td>左</td></tr>
	 * <tr><td>2</td><td>右</td></tr>
	 * <tr><td>4</td><td>上</td></tr>
	 * <tr><td>8</td><td>下</td></tr></table>
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Direction {
		/** なし*/
		public final static int CENTER = 0;
		/** 左*/
		public final static int LEFT = 1;
		/** 右*/
		public final static int RIGHT = 1 << 1;
		/** 上*/
		public final static int TOP = 1 << 2;
		/** 下*/
		public final static int BOTTOM = 1 << 3;
	}
	
	/**
	 * フィルター種別<br>
	 * int値で設定する。<br>
	 * <table><tr><th>値</th><th>意味</th></tr>
	 * <tr><td>0</td><td>フィルターなし</td></tr>
	 * <tr><td>1</td><td>セピア</td></tr>
	 * <tr><td>2</td><td>低コントラスト</td></tr>
	 * <tr><td>3</td><td>反転</td></tr></table>
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface FilterType {
		/** フィルターなし*/
		public final static int NONE = 0;
		/** セピア*/
		public final static int SEPIA = 1;
		/** 低コントラスト*/
		public final static int LOW_CONTRAST = 2;
		/** 反転*/
		public final static int INVERT = 3;
	}
	
	/**
	 * 空白レベル<br>
	 * int値で設定する。<br>
	 * <table><tr><th>値</th><th>意味</th></tr>
	 * <tr><td>1</td><td>小</td></tr>
	 * <tr><td>2</td><td>中</td></tr>
	 * <tr><td>3</td><td>大</td></tr></table>
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface BlankLevel {
		/** 小*/
		public final static int SMALL = 1;
		/** 中*/
		public final static int NORMAL = 2;
		/** 大*/
		public final static int LARGE = 3;
	}
	
	/**
	 * 指定されたタッチイベントに対応するアクション
	 * <br>
	 * int値で設定する。<br>
	 * <table><tr><th>値</th><th>意味</th></tr>
	 * <tr><td>-1</td><td>無効</td></tr>
	 * <tr><td>0</td><td>なにもしない</td></tr>
	 * <tr><td>1</td><td>リンクを選択する</td></tr>
	 * <tr><td>2</td><td>注釈を選択する</td></tr>
	 * <tr><td>3</td><td>テキストを選択する</td></tr>
	 * <tr><td>4</td><td>次ページ</td></tr>
	 * <tr><td>5</td><td>次ビューポート</td></tr>
	 * <tr><td>6</td><td>前ページ</td></tr>
	 * <tr><td>7</td><td>前ビューポート</td></tr>
	 * <tr><td>8</td><td>ビューポートズーム</td></tr>
	 * <tr><td>9</td><td>フリースクロールズーム</td></tr>
	 * <tr><td>10</td><td>ズームをキャンセル</td></tr>
	 * <tr><td>11</td><td>スクロール</td></tr>
	 * <tr><td>12</td><td>2ページ表示に変更</td></tr>
	 * <tr><td>13</td><td>1ページ表示に変更</td></tr>
	 * <tr><td>14</td><td>スクロールを速く移動</td></tr>
	 * <tr><td>15</td><td>ズーム終了</td></tr>
	 * <tr><td>16</td><td>画像を選択する</td></tr></table>
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TouchAction {
		/** 無効*/
		public final static int IGNORE = -1;
		/** なにもしない*/
		public final static int NONE = 0;
		/** リンクを選択する*/
		public final static int SELECT_LINK = 1;
		/** 注釈を選択する*/
		public final static int SELECT_ANNOTATION = 1 << 1;
		/** テキストを選択する*/
		public final static int SELECT_TEXT = 1 << 1 | 1;
		/** 次ページ*/
		public final static int NEXT_PAGE = 0x4;
		/** 次ビューポート*/
		public final static int NEXT_VIEWPORT = NEXT_PAGE | 1;
		/** 前ページ*/
		public final static int PREV_PAGE = NEXT_PAGE | 1 << 1;
		/** 前ビューポート*/
		public final static int PREV_VIEWPORT = NEXT_PAGE | 1 << 1 | 1;
		/** ビューポートをズーム状態にする*/
		public final static int ZOOM_VIEWPORT = 1 << 3;
		/** フリースクロールズーム*/
		public final static int ZOOM_FREESCROLL = 1 << 3 | 1;
		/** ズームをキャンセル*/
		public final static int ZOOM_CANCEL = 1 << 3 | 1 << 1;
		/** 2ページ表示に変更*/
		public final static int LAYOUT_DOUBLE = 1 << 3 | 1 << 2;
		/** スクロール*/
		public final static int SCROLL = 1 << 3 | 1 << 1 | 1;
		/** 1ページ表示に変更*/
		public final static int LAYOUT_SINGLE = 1 << 3 | 1 << 2 | 1;
		/** スクロールを速く移動*/
		public final static int SCROLL_FAST = 1 << 3 | 1 << 2 | 1 << 1;
		/** ズーム終了*/
		public final static int ZOOM_FINISH = 1 << 3 | 1 << 2 | 1 << 1 | 1;
		/** 画像を選択する*/
		public final static int SELECT_IMAGE = 1 << 4;
		}
	
	
	/**
	 * Each constant is a different single bit, and together they use bits 0 through 23 with none
	 * repeated, so a value from getSupportedFunction is tested with &, e.g. (flags & SEARCH) != 0.
	 * The twelve layout bits take their positions from the LayoutType values rather than from
	 * declaration order. The shadow bits sit at 12 to 14 and the page animation bits at 20 to 22.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedFunction {

		/*片面モード１ ページ送り = 横スワイプ*/
		public final static int LAYOUT_TYPE_SINGLEPAGE_PAPER = 0x01;
		
		/*片面モード１ フリースクロール*/
		public final static int LAYOUT_TYPE_SINGLEPAGE_FULLSCREEN = 0x01 << 1;
		
		/*片面モード１ ページ送り = ページ領域 * 2 + ボタン*/
		public final static int LAYOUT_TYPE_SINGLEPAGE_SIMPLE = 0x01 << 8;
		
		/*片面モード２*/
		public final static int LAYOUT_TYPE_SINGLEPAGE_BOOK = 0x01 << 10;
		
		/*見開きモード１ ページ送り = 横スワイプ*/
		public final static int LAYOUT_TYPE_DOUBLEPAGE_PAPER = 0x01 << 2;
		
		/*見開きモード２ フリースクロール*/
		public final static int LAYOUT_TYPE_DOUBLEPAGE_FULLSCREEN = 0x01 << 3;
		
		/*見開きモード２*/
		public final static int LAYOUT_TYPE_DOUBLEPAGE_BOOK = 0x01 << 11;
		
		/*見開きモード１ ページ送り = ページ領域 * 2 + ボタン*/
		public final static int LAYOUT_TYPE_DOUBLEPAGE_SIMPLE = 0x01 << 9;
		
		/*片面スクロールモード １ リフローのみのモード*/
		public final static int LAYOUT_TYPE_SINGLEPAGE_SCROLL = 0x01 << 4;
		
		/*見開きスクロールモード １ リフローのみのモード*/
		public final static int LAYOUT_TYPE_DOUBLEPAGE_SCROLL = 0x01 << 5;
		
		/*横スクロールモード １ リフローのみのモード*/
		public final static int LAYOUT_TYPE_HORIZONTAL_SCROLL = 0x01 << 6;
		
		/*縦スクロールモード　リフローのみのモード*/
		public final static int LAYOUT_TYPE_VERTICAL_SCROLL = 0x01 << 7;

		/** シャドウモード０　ノンシャドウ */
		public final static int SHADOW_MODE_NONE = 0x01 << 12;
		
		/** シャドウモード１ インナーシャドウ */
		public final static int SHADOW_MODE_INNER = 0x01 << 13;
		
		/** シャドウモード２ ドロップシャドウ */ 
		public final static int SHADOW_MODE_DROP = 0x01 << 14;
		
		/** ページ送りアニメーション無し */
		public final static int PAGE_ANIMATION_TYPE_NONE = 0x01 << 20;
		
		/** ページ送りアニメーション カール */
		public final static int PAGE_ANIMATION_TYPE_CURL = 0x01 << 21;
		
		/** ページ送りアニメーション スライド */
		public final static int PAGE_ANIMATION_TYPE_SLIDE = 0x01 << 22 ;
		
		/** 検索 有り */
		public final static int SEARCH = 0x01 << 15;
		
		/** リフロー */
		public final static int REFLOW = 0x01 << 17;
		
		/** 拡大時軌跡追従　トレースズーム */
		public final static int TRACEZOOM = 0x01 << 16;
		
		/** 綴じ対応 */
		public final static int BINDING = 0x01 << 18;
		
		/** 目次 */
		public final static int BOOKINDEX = 0x01 << 19 ;
		
		/** 強制横*/
		public final static int FORCEHORIZONTAL = 0x01 << 23;
	}
	
	/**
	 * Values 0 to 11 equal the bit positions of the matching LAYOUT_TYPE_ flags, so 1 << type
	 * yields the flag, e.g. DOUBLEPAGE_SIMPLE 9 gives 512, which is LAYOUT_TYPE_DOUBLEPAGE_SIMPLE.
	 * VERTICAL_SCROLL_NONSPACE, 12, has no flag of its own, and 1 << 12 is SHADOW_MODE_NONE.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LayoutType {
		
		/**0  ページ送り = 横スワイプ*/
		public final static int SINGLEPAGE_PAPER = 0;
		
		/**1  フリースクロール*/
		public final static int SINGLEPAGE_FULLSCREEN = 1;
		
		/**2 見開きモード１ ページ送り = 横スワイプ*/
		public final static int DOUBLEPAGE_PAPER = 2;
		
		/**3 見開きモード２ フリースクロール*/
		public final static int DOUBLEPAGE_FULLSCREEN = 3;
		
		/**4  リフローのみのモード*/
		public final static int SINGLEPAGE_SCROLL = 4;
		
		/**5 リフローのみのモード*/
		public final static int DOUBLEPAGE_SCROLL = 5;
		
		/**6 リフローのみのモード*/
		public final static int HORIZONTAL_SCROLL = 6;
		
		/**7 リフローのみのモード*/
		public final static int VERTICAL_SCROLL = 7;
		
		/**8  ページ送り = ページ領域 * 2 + ボタン*/
		public final static int SINGLEPAGE_SIMPLE = 8;
		
		/**9  ページ送り = ページ領域 * 2 + ボタン*/
		public final static int DOUBLEPAGE_SIMPLE = 9;
		
		/**10 片面モード２*/
		public final static int SINGLEPAGE_BOOK = 10;
		
		/**11 見開きモード２*/
		public final static int DOUBLEPAGE_BOOK = 11;
		
		/**12 リフローのみのモード*/
		public final static int VERTICAL_SCROLL_NONSPACE = 12 ;
		
	}
	
	/** 綴じ位置 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Binding {
		
		/** 自動*/
		public final static int AUTO = 0;
		
		/** 左綴じ*/
		public final static int LEFT = 1;
		
		/** 右綴じ*/
		public final static int RIGHT = 2;
		
	}
	
	/**
	 * Each mode maps to its SupportedFunction bit as 1 << (12 + mode), e.g. DROP 2 gives 1 << 14,
	 * which is SHADOW_MODE_DROP.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ShadowMode {
		public final static int NONE = 0;
		public final static int INNER = 1;
		public final static int DROP = 2;
	}
	
	/**
	 * Sequential codes returned by getViewMode, not flags to combine.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ViewMode {
		public final static int PAGEVIEW = 0;
		public final static int FREESCROLL = 1;
		public final static int VIEWPORT = 2;
	}
	
	/**
	 * Sequential codes with no matching SupportedFunction bit.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CoverAnimationType {
		public final static int NONE = 0;
		public final static int COVER = 1;
		public final static int COVER_FLIP = 2;
	}
	
	/**
	 * Maps to SupportedFunction as 1 << (20 + type), e.g. CURL 1 gives 1 << 21 = 2097152, which is
	 * PAGE_ANIMATION_TYPE_CURL.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PageAnimationType {
		public final static int NONE = 0;
		public final static int CURL= 1;
		public final static int SLIDE= 2;
	}
	
	/**
	 * ProgressType.REFLOW is 0, while BookType.REFLOW is 1 and SupportedFunction.REFLOW is bit 17,
	 * so the name must always be qualified by its enclosing annotation.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ProgressType {
		public final static int REFLOW = 0;
		public final static int PROGRESSIVE = 1;
	}

	/** BookFormat種別をString型で定義します<br>
	 * 
	 *
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface BookFormat {
		/**
		 * Format names are mixed case, so they must be compared with String.equals on the exact
		 * spelling; "Dotbook" would not match DOTBOOK.
		 */
		public final static String EPUB = "EPUB";
		public final static String DOTBOOK = "DotBook";
		public final static String HYC = "HyC";
	    public final static String UNKNOWN = "Unknown";
	    
		// PDF
	    public final static String PDF = "PDF";
	    
	    // Text
	    public final static String TEXT = "Text";
	    
	    // MDF/XMDF
	    public final static String XMDF = "XMDF";
	    
	    // OMF
	    public final static String OMF = "OMF";
	    
	    // AUDIO BOOK
	    public final static String AUDIO_BOOK = "AudioBook";
	    
	}
	
}
