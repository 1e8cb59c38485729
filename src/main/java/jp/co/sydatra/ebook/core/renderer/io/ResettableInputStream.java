/*
 * Declares a stream that can be reset, report its length, fill a ByteBuffer and skip by an int
 * count.
 */
package jp.co.sydatra.ebook.core.renderer.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ResettableInputStream {

	void close() throws IOException;

	void reset() throws IOException;

    int length() throws IOException;

	int read(ByteBuffer buffer) throws IOException;

	int skip(int len) throws IOException;

}
