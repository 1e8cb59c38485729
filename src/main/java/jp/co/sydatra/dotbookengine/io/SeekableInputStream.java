/*
 * Byte source with random access: seek moves the read position relative to a Whence origin, and
 * Library looks up each method, plus Whence.fromValue, reflectively.
 */
package jp.co.sydatra.dotbookengine.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 読み取り位置の移動ができるInputStream
 */
public interface SeekableInputStream {
	/**
	 * seekの基準位置
	 */
	public static enum Whence {
		FromBegin(0), // 先頭からの位置
		FromCurrent(1), // 現在位置からの位置
		FromEnd(2); // 終了位置からの位置
	
		private Whence(int value) {
			this.value = value;
		}
	
		public int getValue() {
			return value;
		}
	
		/**
		 * Linear scan of the constants, e.g. 2 returns FromEnd; any other value such as 3 throws
		 * IllegalArgumentException.
		 */
		public static Whence fromValue(int value) {
			for (Whence whence : values())
				if (whence.value == value)
					return whence;
			throw new IllegalArgumentException();
		}
	
		private int value;
	}

	public int read(ByteBuffer dst) throws IOException;

	public void close() throws IOException;

	// whenceとoffsetにより読み込み位置を指定
	public int seek(Whence whence, int offset) throws IOException;

	public int position() throws IOException;
}
