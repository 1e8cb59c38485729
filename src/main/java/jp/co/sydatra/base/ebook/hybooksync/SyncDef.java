/*
 * Integer codes shared by the sync code: status values carried in sync broadcasts, result flags,
 * progress phases, process-type flags, and per-entity update flags. Some groups are sequential
 * values compared with ==, while others are single bits meant to be combined with | and tested
 * with &.
 */
package jp.co.sydatra.base.ebook.hybooksync;

public class SyncDef {
	/**
	 * Status codes run from 1 to 11 in sequence rather than as bits, so a status holds exactly one
	 * of them; SyncService puts START, FINISHED, PROCESSING, BGUPDATED and the graffiti
	 * start/finish values in the "status" broadcast extra.
	 */
	public static final int SYNC_STATUS_START = 0x00000001;	
	public static final int SYNC_STATUS_FINISHED = 0x00000002;
	public static final int SYNC_STATUS_REQUEST = 0x00000003;	
	public static final int SYNC_STATUS_DLCONTENT = 0x00000004;
	public static final int SYNC_STATUS_DLTHUMBNAIL = 0x00000005;
	public static final int SYNC_STATUS_PROCESSING = 0x00000006;
	public static final int SYNC_STATUS_BGUPDATED = 0x00000007;
	public static final int SYNC_STATUS_START_DLGRAFFITI = 0x00000008;	
	public static final int SYNC_STATUS_FINISHED_DLGRAFFITI = 0x00000009;
	public static final int SYNC_STATUS_START_ULGRAFFITI = 0x0000000A;	
	public static final int SYNC_STATUS_FINISHED_ULGRAFFITI = 0x0000000B;

	
	/**
	 * Result values are separate bits (1, 2, 4, 8), so several outcomes can be ORed together and
	 * tested with &.
	 */
	public static final int SYNC_RESULT_SUCCEEDED = 0x00000001;		
	public static final int SYNC_RESULT_FAILED = 0x00000002;
	public static final int SYNC_RESULT_CANCELED = 0x00000004;
	public static final int SYNC_RESULT_NOUPDATE = 0x00000008;
	
	/**
	 * onSyncProcess treats any state other than CHECK as the update phase.
	 */
	public static final int SYNC_PROGRESS_TYPE_CHECK = 0;
	public static final int SYNC_PROGRESS_TYPE_UPDATE = 1;
	
	/**
	 * Each process type is a single bit, with READING at 4 and ANNOTATION at 8; onSyncProcess
	 * compares with ==, so a combined value such as 0x3 matches none of its branches.
	 */
	public static final int SYNC_PROCESS_TYPE_SHELF = 0x00000001;
	public static final int SYNC_PROCESS_TYPE_BOOK = 0x00000002;	
	public static final int SYNC_PROCESS_TYPE_ANNOTATION = 0x00000008;
	public static final int SYNC_PROCESS_TYPE_READING = 0x00000004;
	public static final int SYNC_PROCESS_TYPE_PROGRAMLIST = 0x00000010;
	public static final int SYNC_PROCESS_TYPE_INITIALSYNC = 0x00000020;
	
	/**
	 * Each per-entity flag from here down is a distinct bit, three per entity, running from 0x10
	 * to 0x400000, so flags for several entities fit in one int; 0x10 also equals
	 * SYNC_PROCESS_TYPE_PROGRAMLIST, so the group a value belongs to must come from context.
	 */
	public static final int SYNC_BOOKSHELF_NOUPDATE = 0x00000010;
	public static final int SYNC_BOOKSHELF_UPDATE_LOCAL = 0x00000020;
	public static final int SYNC_BOOKSHELF_UPDATE_SERVER = 0x00000040;	
	
	public static final int SYNC_SHELF_NOUPDATE = 0x00000080;
	public static final int SYNC_SHELF_UPDATE_LOCAL = 0x00000100;
	public static final int SYNC_SHELF_UPDATE_SERVER = 0x00000200;	
	
	public static final int SYNC_SMARTSHELF_NOUPDATE = 0x00000400;
	public static final int SYNC_SMARTSHELF_UPDATE_LOCAL = 0x00000800;
	public static final int SYNC_SMARTSHELF_UPDATE_SERVER = 0x00001000;	
	
	public static final int SYNC_BOOK_NOUPDATE = 0x00002000;
	public static final int SYNC_BOOK_UPDATE_LOCAL = 0x00004000;
	public static final int SYNC_BOOK_UPDATE_SERVER = 0x00008000;	

	public static final int SYNC_READING_NOUPDATE = 0x00010000;
	public static final int SYNC_READING_UPDATE_LOCAL = 0x00020000;
	public static final int SYNC_READING_UPDATE_SERVER = 0x00040000;	
	
	/**
	 * The extra leading zero does not change the value: 0x000080000 is 0x80000, the bit just above
	 * SYNC_READING_UPDATE_SERVER (0x40000).
	 */
	public static final int SYNC_ANNOTATION_NOUPDATE = 0x000080000;
	public static final int SYNC_ANNOTATION_UPDATE_LOCAL = 0x000100000;
	public static final int SYNC_ANNOTATION_UPDATE_SERVER = 0x000200000;	
	
	public static final int SYNC_RESERVATION_DELIVERYSTART = 0x000400000;	
	
}
