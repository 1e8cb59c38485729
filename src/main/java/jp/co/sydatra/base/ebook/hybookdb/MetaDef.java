/*
 * Defines integer-backed enums for sorting, graffiti width, next-volume state, file formats,
 * smart-shelf conditions, downloads, purchases, item filters, sync, viewer marks, shelf display
 * and thumbnails. Every enum pairs each constant with a fixed int, returned by getValue
 * (getTYPEVALUE in SEARCH_CONDITION_TYPE). Each also has a static get(int) that scans values() in
 * declaration order and returns the first constant whose int matches. get never throws on unknown
 * input; it returns a per-enum fallback, so an unmatched int becomes an ordinary constant.
 * FILE_FORMAT_TYPE also maps each format to a display name.
 */
package jp.co.sydatra.base.ebook.hybookdb;

/**
 * 各種定数を定義
 */
public class MetaDef {
	/** ソートオーダー */
	public enum SORT_ORDER {
		ORDER_ASC(0),
		ORDER_DESC(1);
		/**
		 * Integer for this constant, set once by the constructor and compared by get; the same
		 * pattern repeats in every enum below.
		 */
		private int value;
		SORT_ORDER(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * Linear scan over the constants; any value other than 0 or 1, for example 2 or -1, falls
		 * through to ORDER_ASC instead of failing.
		 */
		public static SORT_ORDER get(int value) {
			for(int i=0; i<SORT_ORDER.values().length; i++){
				if(SORT_ORDER.values()[i].getValue() == value){
					return SORT_ORDER.values()[i];
				}
			}
			return SORT_ORDER.ORDER_ASC;
		}
	}
	
	/** 本棚ソートタイプ */
	public enum SHELF_SORT_TYPE {
		SHELFSORT_SERIES(0),
		SHELFSORT_TITLE(1),
		SHELFSORT_AUTHOR(2);
		private int value;
		SHELF_SORT_TYPE(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * An unmatched value such as 3 yields SHELFSORT_SERIES, the same result as 0, so after
		 * conversion the two cases cannot be told apart.
		 */
		public static SHELF_SORT_TYPE get(int value) {
			for(int i=0; i<SHELF_SORT_TYPE.values().length; i++){
				if(SHELF_SORT_TYPE.values()[i].getValue() == value){
					return SHELF_SORT_TYPE.values()[i];
				}
			}
			return SHELF_SORT_TYPE.SHELFSORT_SERIES;
		}
	}
	
	/** 落書き線幅指定 */
	public enum GRAFFITI_LINE_WIDTH {
		LINEWIDTH_THIN(0),
		LINEWIDTH_MIDDLE(1),
		LINEWIDTH_THICK(2);
		private int value;
		GRAFFITI_LINE_WIDTH(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * Out-of-range input like 3 or -1 comes back as LINEWIDTH_THIN, the same as 0.
		 */
		public static GRAFFITI_LINE_WIDTH get(int value) {
			for(int i=0; i<GRAFFITI_LINE_WIDTH.values().length; i++){
				if(GRAFFITI_LINE_WIDTH.values()[i].getValue() == value){
					return GRAFFITI_LINE_WIDTH.values()[i];
				}
			}
			return GRAFFITI_LINE_WIDTH.LINEWIDTH_THIN;
		}
	}

	/** 次巻の状態 */
	public enum CHECK_NEXT_TITLE {
		/**
		 * NEXT_UNKNOWN is the only negative value here and is also the fallback of get, so get(-1)
		 * and get(99) both return it.
		 */
		NEXT_UNKNOWN(-1),
		NEXT_DLCOMP(0),
		NEXT_NOTDL(1),
		NEXT_INCLOUD(2),
		NEXT_NOTPURCHASED(3),
		NEXT_UNRELEASED(4),
		NEXT_NETWORK_UNCONNECTED(5);
		
		private int value;
		CHECK_NEXT_TITLE(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * Unlike most get methods in this class, the fallback is a constant meant for the unknown
		 * case rather than a regular state.
		 */
		public static CHECK_NEXT_TITLE get(int value) {
			for (int i = 0; i < CHECK_NEXT_TITLE.values().length; i++) {
				if(CHECK_NEXT_TITLE.values()[i].getValue() == value)
					return CHECK_NEXT_TITLE.values()[i];
			}
			return CHECK_NEXT_TITLE.NEXT_UNKNOWN;
		}
	}
	
	/** 書籍形式識別値 */
	public enum FILE_FORMAT_TYPE {
		/**
		 * Values 0 to 7 follow declaration order; FILE_FORMAT_UNKNOWN is both a real constant for
		 * 0 and the fallback of get, e.g. get(8) returns it.
		 */
		FILE_FORMAT_UNKNOWN(0),
		FILE_FORMAT_DOTBOOK(1),
		FILE_FORMAT_XMDF(2),
		FILE_FORMAT_HYC(3),
		FILE_FORMAT_EPUB(4),
		FILE_FORMAT_PDF(5),
		FILE_FORMAT_OMF(6),
		FILE_FORMAT_DOTBOOK_COMIC(7);
		
		private int value;
		FILE_FORMAT_TYPE(int value) { this.value = value; }
		public int getValue() { return value; }
		public static FILE_FORMAT_TYPE get(int value) {
			for (int i = 0; i < FILE_FORMAT_TYPE.values().length; i++) {
				if(FILE_FORMAT_TYPE.values()[i].getValue() == value) {
					return FILE_FORMAT_TYPE.values()[i];
				}
			}
			return FILE_FORMAT_TYPE.FILE_FORMAT_UNKNOWN;
		}
		
		/**
		 * Several formats share one display name: EPUB and OMF both give "EPUB", and the two
		 * dotbook types give the same dotbook name, so a name cannot be mapped back to a single
		 * constant.
		 */
		public static String getFileTypeName(FILE_FORMAT_TYPE formatType)
		{
			switch (formatType) {
			case FILE_FORMAT_EPUB:
			case FILE_FORMAT_OMF:
				return "EPUB";
			case FILE_FORMAT_DOTBOOK:
			case FILE_FORMAT_DOTBOOK_COMIC:
				return "ドットブック";
			case FILE_FORMAT_HYC:
				return "HyC";
			case FILE_FORMAT_PDF:
				return "PDF";
			case FILE_FORMAT_XMDF:
				return "XMDF";
			// FILE_FORMAT_UNKNOWN, the only constant not listed above, lands here and gets an
			// empty string; a null argument instead throws NullPointerException at the switch.
			default:
				return "";
			}
		}
	}
	
	/** スマート本棚条件 */
	public enum SEARCH_CONDITION_TYPE {
		/**
		 * Values run 0 to 37 in declaration order, so here the value equals ordinal(), but get
		 * compares the explicit value, not the position.
		 */
		SMART_SEARCH_PURCHASE(0),
		SMART_SEARCH_PURCHASEA(1),
		SMART_SEARCH_PURCHASEY(2),
		SMART_SEARCH_PURCHASEM(3),
		SMART_SEARCH_PURCHASEW(4),
		SMART_SEARCH_PURCHASED(5),
		SMART_SEARCH_AUTHOR(6),
		SMART_SEARCH_TITLE(7),
		SMART_SEARCH_SHELF(8),
		SMART_SEARCH_TYPE(9),
		SMART_SEARCH_READING(10),
		SMART_SEARCH_READINGA(11),
		SMART_SEARCH_READINGY(12),
		SMART_SEARCH_READINGM(13),
		SMART_SEARCH_READINGW(14),
		SMART_SEARCH_READINGD(15),
		SMART_SEARCH_READINGN(16),
		SMART_SEARCH_DOWNLOADED(17),
		SMART_SEARCH_DOWNLOAD(18),
		SMART_SEARCH_DOWNLOADA(19),
		SMART_SEARCH_DOWNLOADY(20),
		SMART_SEARCH_DOWNLOADM(21),
		SMART_SEARCH_DOWNLOADW(22),
		SMART_SEARCH_DOWNLOADD(23),
		SMART_SEARCH_PREORDER(24),
		SMART_SEARCH_PREORDERA(25),
		SMART_SEARCH_PREORDERY(26),
		SMART_SEARCH_PREORDERM(27),
		SMART_SEARCH_PREORDERW(28),
		SMART_SEARCH_PREORDERD(29),
		SMART_SEARCH_PREORDERN(30),
		SMART_SEARCH_EVALUATION(31),
		SMART_SEARCH_EVAL_GT(32),
		SMART_SEARCH_EVAL_LT(33),
		SMART_SEARCH_TAG(34),
		SMART_SEARCH_GENRE(35),
		SMART_SEARCH_PUBLISHER(36),
		SMART_SEARCH_ALL(37);
		/**
		 * Final, unlike the value fields of the other enums, and read through getTYPEVALUE instead
		 * of getValue.
		 */
		private final int TYPEVALUE;
		SEARCH_CONDITION_TYPE(int typeValue) { TYPEVALUE = typeValue; }
		public int getTYPEVALUE() { return TYPEVALUE; }
		/**
		 * Unmatched input, for example 38 or -1, returns SMART_SEARCH_PURCHASE, the same as 0.
		 */
		public static SEARCH_CONDITION_TYPE get(int value) {
			for (int i = 0; i < SEARCH_CONDITION_TYPE.values().length; i++) {
				if(SEARCH_CONDITION_TYPE.values()[i].getTYPEVALUE() == value)
					return SEARCH_CONDITION_TYPE.values()[i];
			}
			return SEARCH_CONDITION_TYPE.SMART_SEARCH_PURCHASE;
		}
	}
	/** ダウンロード状態 */
	public enum DOWNLOAD_STATUS {
		/**
		 * Values 0 to 6; get maps anything else, such as 7, to DL_STATUS_STOP, the same as 0.
		 */
		DL_STATUS_STOP(0),	/** 未ダウンロード/購入*/
		DL_STATUS_RUNNING(1),	/** ダウンロード中*/
		DL_STATUS_ERROR(2),	/** ダウンロードエラー*/
		DL_STATUS_PAUSE(3),	/** 一時停止中*/
		DL_STATUS_WAIT(4),	/** キューイング中*/
		DL_STATUS_CANCEL(5),	/** ユーザーキャンセル*/
		DL_STATUS_COMPLETED(6);	/** ダウンロード完了*/
		private int value;
		DOWNLOAD_STATUS(int value) { this.value = value; }
		public int getValue() { return this.value; }
		public static DOWNLOAD_STATUS get(int value) {
			for (int i = 0; i < DOWNLOAD_STATUS.values().length; i++) {
				if(DOWNLOAD_STATUS.values()[i].getValue() == value)
					return DOWNLOAD_STATUS.values()[i];
			}
			return DOWNLOAD_STATUS.DL_STATUS_STOP;
		}
	}
	/** 購入種別 */
	public enum LOCAL_PURHCASE_TYPE {
		/**
		 * Values are not contiguous: 1 to 3 and 10 to 12, with no constant for 0 or for 4 to 9.
		 */
		PURCHASE_TYPE_IOS(1),	/** iPhone/iPad 購入*/
		PURCHASE_TYPE_ANDROID(2),	/** Android 購入*/
		PURCHASE_TYPE_PC(3),	/** PC購入*/
		PURCHASE_TYPE_PREIN(10),	/** PC・iPhone来店登録*/
		PURCHASE_TYPE_OWN(11),	/** PC自炊登録*/
		PURCHASE_TYPE_READON(12);	/** Reader登録*/
		private int value;
		LOCAL_PURHCASE_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * get(0) or get(5) returns PURCHASE_TYPE_IOS, so an unmatched value looks the same as a
		 * real 1.
		 */
		public static LOCAL_PURHCASE_TYPE get(int value) {
			for (int i = 0; i < LOCAL_PURHCASE_TYPE.values().length; i++) {
				if(LOCAL_PURHCASE_TYPE.values()[i].getValue() == value)
					return LOCAL_PURHCASE_TYPE.values()[i];
			}
			return LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_IOS;
		}
	}
	/** 書籍種別 */
	public enum BOOK_DATA_TYPE {
		/**
		 * get maps any value other than 1 to BOOK_TYPE_EBOOK.
		 */
		BOOK_TYPE_EBOOK(0),	/** 電子書籍*/
		BOOK_TYPE_PAPER(1);	/** 紙書籍*/
		private int value;
		BOOK_DATA_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		public static BOOK_DATA_TYPE get(int value) {
			for (int i = 0; i < BOOK_DATA_TYPE.values().length; i++) {
				if(BOOK_DATA_TYPE.values()[i].getValue() == value)
					return BOOK_DATA_TYPE.values()[i];
			}
			return BOOK_DATA_TYPE.BOOK_TYPE_EBOOK;
		}
	}
	/** 購入/所有端末のプログラムタイプ */
	public enum PURCHASE_DEVICE_TYPE {
		/**
		 * Apart from 0 the values are distinct powers of two (1, 2, 4, 8, 16, 32), so they can be
		 * OR-ed without overlap.
		 */
		PURCHASE_DEVICE_PAPER(0),	/** 紙*/
		PURCHASE_DEVICE_PC(1),	/** PC*/
		PURCHASE_DEVICE_IPHONE(2),	/** iPhone*/
		PURCHASE_DEVICE_IPHONE4(4),	/** iPhone4/4S*/
		PURCHASE_DEVICE_IPAD(8),	/** iPad*/
		PURCHASE_DEVICE_ANDROID(16),	/** Android*/
		PURCHASE_DEVICE_ANDROIDTAB(32);	/** AndroidTablet*/
		private int value;
		PURCHASE_DEVICE_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Matches single values only: a combined value such as 2 | 8 = 10 equals no constant and
		 * returns PURCHASE_DEVICE_PAPER.
		 */
		public static PURCHASE_DEVICE_TYPE get(int value) {
			for (int i = 0; i < PURCHASE_DEVICE_TYPE.values().length; i++) {
				if(PURCHASE_DEVICE_TYPE.values()[i].getValue() == value)
					return PURCHASE_DEVICE_TYPE.values()[i];
			}
			return PURCHASE_DEVICE_TYPE.PURCHASE_DEVICE_PAPER;
		}
	}
	/** 洋書/和書 */
	public enum PROGRAM_TYPE {
		/**
		 * get maps any value other than 1 to PROGRAM_TYPE_JAPANESE.
		 */
		PROGRAM_TYPE_JAPANESE(0),	/** 和書*/
		PROGRAM_TYPE_FOREIGN(1);	/** 洋書*/
		private int value;
		PROGRAM_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		public static PROGRAM_TYPE get(int value) {
			for (int i = 0; i < PROGRAM_TYPE.values().length; i++) {
				if(PROGRAM_TYPE.values()[i].getValue() == value)
					return PROGRAM_TYPE.values()[i];
			}
			return PROGRAM_TYPE.PROGRAM_TYPE_JAPANESE;
		}
	}
	
	/** ローカル一覧表示上の対応種別 */
	public enum LOCAL_ITEM_TYPE {
		LOCAL_ITEM_ALL(0),	/** 当該アプリで読めるもの(表示対象すべて)：電子書籍*/
		LOCAL_ITEM_PAPER(1),	/** iPhone/iPad/Android以外の電子書籍*/
		LOCAL_ITEM_IPHONEIPAD(2),	/** 当該アプリで読めるもののみ ： iPhone/iPad向けの本*/
		LOCAL_ITEM_ANDROID(3),	/** 当該アプリで読めるもののみ ： Android向けの本*/
		LOCAL_ITEM_IPHONE(4),	/** 当該アプリで読めるもののみ ： iPhone向けの本*/
		LOCAL_ITEM_IPAD(5);		/** 当該アプリで読めるもののみ ： iPad向けの本*/
		private int value;
		LOCAL_ITEM_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 5; anything else, e.g. 6, returns LOCAL_ITEM_ALL, the same as 0.
		 */
		public static LOCAL_ITEM_TYPE get(int value) {
			for (int i = 0; i < LOCAL_ITEM_TYPE.values().length; i++) {
				if(LOCAL_ITEM_TYPE.values()[i].getValue() == value)
					return LOCAL_ITEM_TYPE.values()[i];
			}
			return LOCAL_ITEM_TYPE.LOCAL_ITEM_ALL;
		}
	}
	/** サーバストア一覧表示上の対応種別 */
	public enum STORE_ITEM_TYPE {
		/**
		 * Values are spaced 0, 100, 110, 120, 200 rather than consecutive.
		 */
		STORE_ITEM_PAPER(0),	/** 電子書籍*/
		STORE_ITEM_IPHONEIPAD(100),	/** iPhone/iPad/Android以外の本*/
		STORE_ITEM_IPHONE(110),		/** iPhone向けの本*/
		STORE_ITEM_IPAD(120),		/** iPad向けの本*/
		STORE_ITEM_ANDROID(200);	/** Android向けの本*/
		private int value;
		STORE_ITEM_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Only the five exact values match; get(105) or get(1) returns STORE_ITEM_PAPER.
		 */
		public static STORE_ITEM_TYPE get(int value) {
			for (int i = 0; i < STORE_ITEM_TYPE.values().length; i++) {
				if(STORE_ITEM_TYPE.values()[i].getValue() == value)
					return STORE_ITEM_TYPE.values()[i];
			}
			return STORE_ITEM_TYPE.STORE_ITEM_PAPER;
		}
	}
	
	/** 同期タイプ */
	public enum SYNC_TYPE {
		SYNC_TYPE_BOOKSHELF(0),	/** 本棚*/
		SYNC_TYPE_SHELF(1),	/** 本棚*/
		SYNC_TYPE_BOOK(2),	/** 書籍*/
		SYNC_TYPE_READING(3),	/** 読書履歴*/
		SYNC_TYPE_ANNOTATION(4),	/** 注釈*/
		SYNC_TYPE_SMARTSHELF(5);	/** スマート本棚*/
		private int value;
		SYNC_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 5; anything else returns SYNC_TYPE_BOOKSHELF, the same as 0.
		 */
		public static SYNC_TYPE get(int value) {
			for (int i = 0; i < SYNC_TYPE.values().length; i++) {
				if(SYNC_TYPE.values()[i].getValue() == value)
					return SYNC_TYPE.values()[i];
			}
			return SYNC_TYPE.SYNC_TYPE_BOOKSHELF;
		}
	}
	
	/** 閲覧画面のマークタイプ */
	public enum VIEWER_MARK_TYPE {
		MARK_TYPE_HIGHLIGHT(0),	/** ハイライト*/
		MARK_TYPE_LINE(1),	/** 線*/
		MARK_TYPE_GRAFFITI(2);	/** 落書き*/
		private int value;
		VIEWER_MARK_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		public static VIEWER_MARK_TYPE get(int value) {
			// For-each over values() keeps declaration order, so it behaves like the indexed
			// loops; get(3) returns MARK_TYPE_HIGHLIGHT.
			for (VIEWER_MARK_TYPE type: VIEWER_MARK_TYPE.values()) {
				if(type.getValue() == value)
					return type;
			}
			return VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT;
		}
	}
	/** 閲覧画面のターニングタイプ */
	public enum VIEWER_TURNING_TYPE {
		VIEWER_TURNING_ORIGINAL(0),	/**  オリジナル*/
		VIEWER_TURNING_VERTICAL(1),	/**  縦*/
		VIEWER_TURNING_HORIZONTAL(2);	/**  横*/
		private int value;
		VIEWER_TURNING_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 2; anything else, e.g. 3, returns VIEWER_TURNING_ORIGINAL.
		 */
		public static VIEWER_TURNING_TYPE get(int value) {
			for (int i = 0; i < VIEWER_TURNING_TYPE.values().length; i++) {
				if(VIEWER_TURNING_TYPE.values()[i].getValue() == value)
					return VIEWER_TURNING_TYPE.values()[i];
			}
			return VIEWER_TURNING_TYPE.VIEWER_TURNING_ORIGINAL;
		}
	}
	
	
	/** 注釈マークカラー */
	public enum ANNOTATION_MARK_COLOR {
		/**
		 * Values start at 1; MARK_COLOR_DEFAULT (1) and MARK_COLOR_YELLOW (3) are separate
		 * constants with different values.
		 */
		MARK_COLOR_DEFAULT(1),	/** 黄色（規定色）*/
		MARK_COLOR_RED(2),		/** 赤*/
		MARK_COLOR_YELLOW(3),	/** 黄色*/
		MARK_COLOR_GREEN(4),	/** 緑*/
		MARK_COLOR_BLUE(5),		/** 青*/
		MARK_COLOR_ORANGE(6);	/** オレンジ*/
		private int value;
		ANNOTATION_MARK_COLOR(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * There is no constant for 0, so get(0) and get(7) both return MARK_COLOR_DEFAULT.
		 */
		public static ANNOTATION_MARK_COLOR get(int value) {
			for (int i = 0; i < ANNOTATION_MARK_COLOR.values().length; i++) {
				if(ANNOTATION_MARK_COLOR.values()[i].getValue() == value)
					return ANNOTATION_MARK_COLOR.values()[i];
			}
			return ANNOTATION_MARK_COLOR.MARK_COLOR_DEFAULT;
		}
	}
	
	/** 本棚表示タイプ*/
	public enum BOOKSHELF_DISPLAY_TYPE {
		BOOKSHELF_DISPLAY_BIAXIAL(0),	/** 二軸*/
		BOOKSHELF_DISPLAY_GRID(1),		/** グリッド*/
		BOOKSHELF_DISPLAY_LIST(2);		/** リスト*/
		private int value;
		BOOKSHELF_DISPLAY_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 2; anything else returns BOOKSHELF_DISPLAY_BIAXIAL, the same as 0.
		 */
		public static BOOKSHELF_DISPLAY_TYPE get(int value) {
			for (int i = 0; i < BOOKSHELF_DISPLAY_TYPE.values().length; i++) {
				if(BOOKSHELF_DISPLAY_TYPE.values()[i].getValue() == value)
					return BOOKSHELF_DISPLAY_TYPE.values()[i];
			}
			return BOOKSHELF_DISPLAY_TYPE.BOOKSHELF_DISPLAY_BIAXIAL;
		}
	}
	
	/** 本棚背景設定*/
	public enum BOOKSHELF_BACKGROUND_TYPE {
		BOOKSHELF_BACKGROUND_PATTERN(1),	/** 模様*/
		BOOKSHELF_BACKGROUND_WALLPAPER(2),	/** 壁紙*/
		BOOKSHELF_BACKGROUND_COLOR(3),		/** 色*/
		BOOKSHELF_BACKGROUND_SERVER(4),		/** サーバー*/
		BOOKSHELF_BACKGROUND_DROPBOX(5);	/** Dropbox*/
		private int value;
		BOOKSHELF_BACKGROUND_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values start at 1, so get(0) and get(6) return BOOKSHELF_BACKGROUND_PATTERN.
		 */
		public static BOOKSHELF_BACKGROUND_TYPE get(int value) {
			for (int i = 0; i < BOOKSHELF_BACKGROUND_TYPE.values().length; i++) {
				if(BOOKSHELF_BACKGROUND_TYPE.values()[i].getValue() == value)
					return BOOKSHELF_BACKGROUND_TYPE.values()[i];
			}
			return BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_PATTERN;
		}
	}

	/** サムネイルステータス*/
	public enum THUMBNAIL_STATUS {
		THUMBNAIL_STATUS_INIT(0),		/** 初期化/未DL*/
		THUMBNAIL_STATUS_DLWAIT(1),		/** DL待ち*/
		THUMBNAIL_STATUS_DLRUNNING(2),	/** DL中*/
		THUMBNAIL_STATUS_DLCOMPLETED(3),/** DL完了*/
		THUMBNAIL_STATUS_DLFAILED(4),	/** DL失敗*/
		THUMBNAIL_STATUS_NON(5),		/** サムネイル無し*/
		THUMBNAIL_STATUS_DBERROR(6),	/** サムネイルDBエラー*/
		THUMBNAIL_STATUS_RESIZEERROR(7);/** リサイズエラー*/

		private int value;
		THUMBNAIL_STATUS(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 7; anything else, e.g. 8, returns THUMBNAIL_STATUS_INIT, the same as 0.
		 */
		public static THUMBNAIL_STATUS get(int value) {
			for (int i = 0; i < THUMBNAIL_STATUS.values().length; i++) {
				if(THUMBNAIL_STATUS.values()[i].getValue() == value)
					return THUMBNAIL_STATUS.values()[i];
			}
			return THUMBNAIL_STATUS.THUMBNAIL_STATUS_INIT;
		}
	}
	
	/** サムネイルレイアウト */
	public enum THUMBNAIL_DEVICE_TYPE {
		THUMBNAIL_DEVICE_ORIGINAL(0),				/// オリジナルサイズ
		THUMBNAIL_DEVICE_IPHONE_COVER(1),			/// iPhone/iPad表紙DL対象レイアウト
		THUMBNAIL_DEVICE_IPHONE_BACKCOVER(2),		/// iPhone裏表紙DL対象レイアウト
		THUMBNAIL_DEVICE_IPAD_COVER(3),				/// iPad冊子表紙DL対象レイアウト
		THUMBNAIL_DEVICE_IPAD_BACKCOVER(4),			/// iPad冊子裏表紙DL対象レイアウト
		THUMBNAIL_DEVICE_ANDROID_COVER(5),			/// Android表紙DL対象レイアウト
		THUMBNAIL_DEVICE_ANDROID_BOOKCOVER(6),			/// Android冊子表紙DL対象レイアウト
		/**
		 * This and the next constant reuse 5 and 6 from the two Android constants above, so
		 * getValue is equal while == between the constants is false; compare by getValue when they
		 * should count as the same layout.
		 */
		THUMBNAIL_DEVICE_IPHONE4_COVER(5),	/// iPhone4表紙DL対象レイアウト（Android表紙と同値）
		THUMBNAIL_DEVICE_IPHONE4_BACKCOVER(6),	/// iPhone4裏表紙DL対象レイアウト（Android冊子表紙と同値）
		THUMBNAIL_DEVICE_IPAD3_COVER(7),		// iPad3表紙DL対象レイアウト
		THUMBNAIL_DEVICE_IPAD3_BACKCOVER(8)		// iPad3裏表紙DL対象レイアウト
		;
		
		private int value;
		THUMBNAIL_DEVICE_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Returns the first declared constant with the value, so get(5) always gives
		 * THUMBNAIL_DEVICE_ANDROID_COVER and get(6) THUMBNAIL_DEVICE_ANDROID_BOOKCOVER; the two
		 * IPHONE4 constants never come back from get, and reordering the declarations would change
		 * which constant is returned.
		 */
		public static THUMBNAIL_DEVICE_TYPE get(int value) {
			for (int i = 0; i < THUMBNAIL_DEVICE_TYPE.values().length; i++) {
				if(THUMBNAIL_DEVICE_TYPE.values()[i].getValue() == value)
					return THUMBNAIL_DEVICE_TYPE.values()[i];
			}
			return THUMBNAIL_DEVICE_TYPE.THUMBNAIL_DEVICE_ORIGINAL;
		}
	}
	/** サムネイル表示モード */
	public enum THUMBNAIL_DISPLAY_MODE {
		/**
		 * The trailing comma before the semicolon is legal Java and adds no constant.
		 */
		DISPLAY_MODE_COVER(0),		/// 表紙
		DISPLAY_MODE_BACKCOVER(1),	/// 裏表紙
		;
		private int value;
		THUMBNAIL_DISPLAY_MODE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 and 1; anything else returns DISPLAY_MODE_COVER.
		 */
		public static THUMBNAIL_DISPLAY_MODE get(int value) {
			for (int i = 0; i < THUMBNAIL_DISPLAY_MODE.values().length; i++) {
				if(THUMBNAIL_DISPLAY_MODE.values()[i].getValue() == value)
					return THUMBNAIL_DISPLAY_MODE.values()[i];
			}
			return THUMBNAIL_DISPLAY_MODE.DISPLAY_MODE_COVER;
		}
	}
	/** サムネイル使用種類 */
	public enum THUMBNAIL_USE_TYPE {
		/**
		 * Values are 0, 1 and 3, with no constant for 2.
		 */
		THUMBNAIL_USE_ORIGINAL(0),	/// オリジナルサイズ
		THUMBNAIL_USE_COVER(1),		/// 表紙
		THUMBNAIL_USE_BACKCOVER(3)	/// 裏表紙
		;
		private int value;
		THUMBNAIL_USE_TYPE(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * get(2) matches nothing and returns THUMBNAIL_USE_ORIGINAL, the same as 0.
		 */
		public static THUMBNAIL_USE_TYPE get(int value) {
			for (int i = 0; i < THUMBNAIL_USE_TYPE.values().length; i++) {
				if(THUMBNAIL_USE_TYPE.values()[i].getValue() == value)
					return THUMBNAIL_USE_TYPE.values()[i];
			}
			return THUMBNAIL_USE_TYPE.THUMBNAIL_USE_ORIGINAL;
		}
	}
	/** スマート本棚セクション*/
	public enum SMART_SECTION {
		SMART_TITLE_SECTION(0),
		SMART_REGIST_SECTION(1),
		SMART_READING_SECTION(2),
		SMART_AUTHOR_SECTION(3)
		;
		private int value;
		SMART_SECTION(int value) { this.value = value; }
		public int getValue() { return this.value; }
		/**
		 * Values 0 to 3; anything else, e.g. 4, returns SMART_TITLE_SECTION.
		 */
		public static SMART_SECTION get(int value) {
			for (int i = 0; i < SMART_SECTION.values().length; i++) {
				if(SMART_SECTION.values()[i].getValue() == value)
					return SMART_SECTION.values()[i];
			}
			return SMART_SECTION.SMART_TITLE_SECTION;
		}
	}
}
