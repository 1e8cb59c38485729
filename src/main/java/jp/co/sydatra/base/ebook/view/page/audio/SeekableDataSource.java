/*
 * Random-access byte source: reads into arrays or ByteBuffers, seeks relative to BEGIN, CURRENT or
 * END, reports position and size, and closes.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SeekableDataSource {

	int get(byte[] buffer) throws IOException;

	int get(ByteBuffer buffer) throws IOException;

	int seek(int offset, Whence whence) throws IOException;

	int position() throws IOException;

	void close() throws IOException;

	int getSize() throws IOException;

	enum Whence {
		BEGIN,
		CURRENT,
		END
	}
}
