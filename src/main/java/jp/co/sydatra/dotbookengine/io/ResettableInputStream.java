/*
 * Forward-only byte source that reads into a ByteBuffer, skips ahead or resets to the start;
 * Library looks up each method by name and parameters.
 */
package jp.co.sydatra.dotbookengine.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 読み取り位置を任意に移動できず、リセットのみができるInputStream
 */
public interface ResettableInputStream {
	public void close() throws IOException;

	// 読み込み位置をリセットする。
	public void reset() throws IOException;

	public int length() throws IOException;

	// 読み込み位置をseekだけ進める
	public int skip(int seek) throws IOException;

	public int read(ByteBuffer b) throws IOException;
}
