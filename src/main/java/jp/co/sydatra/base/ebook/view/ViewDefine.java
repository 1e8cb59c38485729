/*
 * Groups integer constants for reader view settings, one nested holder class per setting.
 * PageSideSections values are distinct powers of two, so they can be combined into a bit mask. The
 * other groups are plain codes compared by equality.
 */
package jp.co.sydatra.base.ebook.view;

/**
 * ビューにまつわる定数クラス.
 */
public class ViewDefine {

	/**
	 * 共通のサイドメニュー表示セクション.
	 */
	public static class PageSideSections {
		/**
		 * Math.pow returns a double that is exact for these small exponents, so the int cast loses
		 * nothing. For example, BRIGHTNESS | FONT gives 1 | 64 = 65, and (mask & FONT) != 0 tests
		 * one section.
		 */
		public static final int BRIGHTNESS = (int)Math.pow(2, 0);
		public static final int PAGECOLOR = (int)Math.pow(2, 1);
		public static final int PAGESTYLE = (int)Math.pow(2, 2);
		public static final int TEXTSIZE = (int)Math.pow(2, 3);
		public static final int BLANK = (int)Math.pow(2, 4);
		public static final int BINDING = (int)Math.pow(2, 5);
		public static final int FONT = (int)Math.pow(2, 6);
		public static final int DISPLAY = (int)Math.pow(2, 7);
		public static final int SIDEMENU = (int)Math.pow(2, 8);
		public static final int CONTROL = (int)Math.pow(2, 9);
	};

	/**
	 * サイドレンジの値
	 */
	public static class CommonSideRange {
		/**
		 * NONE is -1, outside the 0 and 1 used for SMALL and LARGE.
		 */
		public static final int NONE	 = -1;
		public static final int SMALL	 = 0;
		public static final int LARGE	 = 1;
	};

	/**
	 * EPUBの上下余白の定義.
	 */
	public static class PageTopMargin {
		public static final int NORMAL = 0;
		/**
		 * SMALL is -1 so that NORMAL sits between the two sizes; PageBlankLevel uses 1 for SMALL
		 * instead.
		 */
		public static final int SMALL = -1;
		public static final int LARGE = 1;
	}

	/**
	 * EPUBのスタイルの定義.
	 */
	public static class PageStyle {
		public static final int BOOK	 = 0;
		public static final int SLIDE	 = 1;
		public static final int SCROLL	 = 2;
		public static final int SIMPLE	 = 3;
		public static final int SCROLL_H	 = 4;
		public static final int SCROLL_V	 = 5;
		public static final int SCROLL_V2	= 6;//上下縦モード
	}

	/**
	 * EPUBのページタップ動作の定義.
	 */
	public static class PageTapNavigation {
		public static final int NORMAL	 = 0;
		public static final int RIGHT	 = 1;
		public static final int LEFT	 = 2;
		public static final int BOTH	 = 3;
	}


	/**
	 * EPUBのボリュームキーの動作拡張機能の定義.
	 */
	public static class PageVolumeKeyMode {
		public static final int OFF	 = 0;
		public static final int NORMAL	 = 1;
		public static final int REVERSE	 = 2;
	}

	/**
	 * EPUBの空白レベルの定義.
	 */
	public static class PageBlankLevel {
		public static final int NORMAL	 = 0;
		public static final int SMALL	 = 1;
		public static final int LARGE	 = 2;
	}


}
