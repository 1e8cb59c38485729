/*
 * Base for book-archive readers: a static factory chooses a concrete reader by file extension,
 * subclasses fill the shared entry-name list and supply a stream per entry, and the base turns a
 * stream into a ByteBuffer. The name-based buffer lookup maps a name to its list index and reads
 * through the index-based stream accessor. Failures surface as ReaderException carrying an
 * ErrorCode.
 */
package jp.co.sydatra.ebook.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Reader
{
    // ================================================================================
    // 各種例外クラス
    // ================================================================================
    /**
     * Reader共通の例外
     */
    public static class ReaderException extends Exception
    {
        private static final long serialVersionUID = 1L;
        /**
         * エラーコード
         */
        public static enum ErrorCode
        {
            UNKNOWN, // 基底
            FILE_BROKEN_ERROR, // ファイル破損エラー
            LICENSE_NEED_LOGIN_ERROR, // ログインが必要 
            LICENSE_GET_LICENSE_FAILED_ERROR, // ライセンスが取得できない
            LICENSE_NETWORK_ERROR, // ネットワークエラー 
            LOAD_CONTENT_FILE_ERROR, /*!< コンテンツファイル読み込みエラー */
            LICENSE_GET_LICENSE_OVER_ERROR, /*!< 端末登録上限数エラー */
        }
        
        private ErrorCode mErrorCode;
        /**
         * The exception message is the code name, a colon and the text, e.g. FILE_BROKEN_ERROR:
         * ZipFilePath = a.zip.
         */
        public ReaderException(ErrorCode code, String message)
        {
            super(code.name() + ": " + message);
            mErrorCode = code;
        }
        public ErrorCode getErrorCode()
        {
            return mErrorCode;
        }
    }
    
    // ================================================================================
    // abstract
    // ================================================================================
    public void close()
    {
    }
    public abstract boolean isProtected();
    /**
     * プログレッシブ読み込みが実装されているかどうか
     * @return
     */
    public boolean isProgressive() {
    	return false;
    }
    @Deprecated
    public abstract InputStream getInputStream(int entry);
    @Deprecated
    public abstract InputStream getInputStream(String entry);
    public abstract BookFile getRandomAccessFile(int entry);
    public abstract BookFile getRandomAccessFile(String entry);
	public abstract BookFile getBookFile(String entry);
	
    // ================================================================================
    // public methods
    // ================================================================================
    
    /**
     * Readerを作る
     * @param path
     * @return
     * @throws ReaderException
     */
    public static Reader createReader(String path) throws ReaderException
    {
        // Matching ignores case and needs at least one character before the dot, so Book.Epub goes
        // to ZipReader and a.kbe to KBEReader, while a bare .zip or any other name falls through
        // to FileReader.
        if(path.matches("(?i).+\\.(ZIP|HBC|EPUB)$"))
        {
            return new ZipReader(path);
        }
        if(path.matches("(?i).+\\.(KBE|IBE)$"))
        {
            return new KBEReader(path);
        }
        else
        {
	        // 各ファイル
	        return new FileReader(path);
        }
    }
    
    public static Reader createReader(String path, int life) throws ReaderException {
    	return null;
    }
    
    public void setTempPath(File path)
    {
        mTempPath = path;
    }
    public File getTempPath()
    {
        return mTempPath;
    }
    public ByteBuffer getByteBuffer(int index)
    {
        // in.available() is taken as the size hint, so at most that many bytes are read; the
        // stream is closed in finally whatever happens, and an I/O failure yields null.
        InputStream in = getInputStream(index);
        if (in == null)
            return null;

        try {
			return getByteBuffer(in, in.available());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    public ByteBuffer getByteBuffer(String entry)
    {
        // indexOf gives -1 for a name not in the list, and that index is passed to
        // getInputStream(int) unchanged.
        return getByteBuffer(mEntries.indexOf(entry));
    }
    
    protected ByteBuffer getByteBuffer(InputStream in, int estimatedSize)
    {
    	// Reads at most estimatedSize bytes, starting with up to READ_CHUNK_SIZE and doubling,
    	// capped at the hint; for 20000 the array grows 8192, 16384, 20000. A negative hint gives
    	// null, zero an empty buffer.
    	if (estimatedSize < 0)
    		return null;
    	try {
	    	byte[] data = new byte[Math.min(estimatedSize, READ_CHUNK_SIZE)];
			int size = 0;
			while (size < estimatedSize) {
				if (size == data.length) {
					data = Arrays.copyOf(data, (int)Math.min((long)data.length * 2, (long)estimatedSize));
				}
				int readSize = in.read(data, size, data.length - size);
				// An early end of stream stops the loop and the array is trimmed, so a stream
				// ending at 15000 under a 20000 hint gives a 15000-byte buffer.
				if (readSize == -1)
					break;
				size += readSize;
			}
			
			if (size < data.length)
				data = Arrays.copyOf(data, size);
			return ByteBuffer.wrap(data);
    	} catch (IOException ex) {
    		ex.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * 内部関数
     */
    protected Reader()
    {
       mEntries = new ArrayList<String>(1); 
    }

    //
    // getters
    //
    public List<String> getEntries()
    {
        // Returns the list itself, not a copy, so changes made by callers are seen by the reader.
        return mEntries;
    }
    // ================================================================================
    // fields
    // ================================================================================
    
    private static final int READ_CHUNK_SIZE = 8192;
    protected File mTempPath = null;
    protected ArrayList<String> mEntries = null;
}
