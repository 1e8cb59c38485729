/*
 * Reads a ZIP-format archive through java.util.zip.ZipFile, opened once in the constructor and
 * shared by every accessor until close. The constructor records the names of all non-directory
 * entries, and index-based calls check the index against that list before delegating to the
 * name-based ones. Whole-entry reads pass the entry's declared size as the hint to the base
 * class's buffer reader, and getBookFile gives a positioned view of one entry.
 */
package jp.co.sydatra.ebook.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip読み込みクラス
 * @hide
 */
public class ZipReader extends AbstractFileReader
{
    protected ZipReader(String path) throws ReaderException
    {
    	super(path);
    	
    	try
    	{
    		// Any IOException while opening or listing becomes a FILE_BROKEN_ERROR naming the
    		// path; names keep the order ZipFile.entries() yields.
    		mZipFile = new ZipFile(mPath);
    		
    		// エントリ取得
    		Enumeration enumEntry = mZipFile.entries();
    		while(enumEntry.hasMoreElements())
    		{
    			ZipEntry entry = (ZipEntry)enumEntry.nextElement();
    			if(entry.isDirectory())
    				continue;
    			
    			mEntries.add(entry.getName());
    		}
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    		throw new ReaderException(ReaderException.ErrorCode.FILE_BROKEN_ERROR
    			, "ZipFilePath = " + path);
    	}
    }
    
    @Override
    public void close()
    {
        try
        {
            mZipFile.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isProtected()
    {
        return true;
    }

    @Override
    public InputStream getInputStream(int entry) {
        // Negative or too-large indexes give null instead of an exception from the list.
        if (entry < 0 || mEntries.size() <= entry)
            return null;
        
        return getInputStream(mEntries.get(entry));
    }

    @Override
    public InputStream getInputStream(String entry)
    {
        InputStream in = null;
        try
        {
            ZipEntry zipEntry = mZipFile.getEntry(entry);
            in = mZipFile.getInputStream(zipEntry);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return in;
    }

    @Override
    public ByteBuffer getByteBuffer(int entry) {
        if (entry < 0 || mEntries.size() <= entry)
            return null;
        
        return getByteBuffer(mEntries.get(entry));
    }
    
    @Override
    public ByteBuffer getByteBuffer(String entry) {
    	try {
	    	ZipEntry zipEntry = mZipFile.getEntry(entry);
	        if (zipEntry == null)
	        	return null;
	        // getSize is -1 when the archive does not record the uncompressed size, and above
	        // Integer.MAX_VALUE no byte array could hold the data, so both give null.
	        long entrySize = zipEntry.getSize();
	        if (entrySize < 0 || entrySize > Integer.MAX_VALUE)
	        	return null;

    		InputStream in = getInputStream(entry);
    		if (in == null)
    			return null;
        	ByteBuffer buffer = getByteBuffer(in, (int)entrySize);
        	in.close();
	        return buffer;
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	return null;
    }

    @Override
    public BookFile getRandomAccessFile(int entry) {
    	// TODO implement it!
    	return null;
    }
    
    @Override
    public BookFile getRandomAccessFile(String entry) {
    	return null;
    }

    @Override
    public BookFile getBookFile(String entry) {
    	ZipEntry zipEntry = mZipFile.getEntry(entry);

    	// Holds only a read position; every read goes through the shared ZipFile, so the reader
    	// must still be open.
    	class ZippedBookFile implements BookFile {
    		private int mPos = 0;
    		private ZipEntry mEntry;
    		
    		public ZippedBookFile(ZipEntry entry) {
    			mEntry = entry;
    		}
    		
    		@Override
            public void close() {
    		}

    		@Override
            public byte get() throws IOException, EOFException {
    			return 0;
    		}

    		@Override
            public int get(byte[] bytes, int off, int len) throws IOException,
    				EOFException {
    			return 0;
    		}

    		@Override
            public float getFloat() throws IOException, EOFException {
    			return 0;
    		}

    		@Override
            public int getInt() throws IOException, EOFException {
    			return 0;
    		}

    		@Override
            public int getPosition() throws IOException {
    			return mPos;
    		}

    		@Override
            public short getShort() throws IOException, EOFException {
    			return 0;
    		}

    		@Override
            public int seek(int offset, int type) throws IOException {
    			return 0;
    		}

    		@Override
            public int setPosition(int pos) throws IOException {
    			// No range check: a position past the end makes the next read return 0 bytes.
    			return mPos = pos;
    		}
    		
    		@Override
            public int get(byte[] bytes) throws IOException, EOFException {
    			// ZIP streams cannot seek, so the entry is reopened and skipped forward to mPos on
    			// each call; at mPos 100 with a 50-byte array and a 120-byte entry, 100 bytes are
    			// skipped, 20 read, mPos becomes 120 and 20 is returned.
    			InputStream in = mZipFile.getInputStream(mEntry);
    			try {
	    			long skipped = 0;
	    			do {
	    				long n = in.skip(mPos - skipped);
	    				// skip may return 0 before the end, so one byte is read to make progress;
	    				// end of stream stops the skipping.
	    				if (n <= 0 && mPos > skipped) {
	    					if (in.read() < 0)
	    						break;
	    					n = 1;
	    				}
	    				skipped += n;
	    			} while(skipped < mPos);
	    			
	    			int restedSize = bytes.length;
	    			int readedSize = 0;
	    			while(restedSize > 0)
	    			{
	    				int result = in.read(bytes, readedSize, restedSize);
	    				if(result < 0)
	    					break;
	    				
	    				readedSize += result;
	    				restedSize -= result;
	    			}
	    			
	    			mPos += readedSize;
	        		return readedSize;
    			} finally {
    				in.close();
    			}
    		}

    		@Override
            public int getFileSize() throws IOException {
    			// A size the archive does not record comes back as -1.
    			return (int)mEntry.getSize();
    		}
    	}
    	
    	// An unknown entry name gives null.
    	return (zipEntry == null ? null : new ZippedBookFile(zipEntry));
    }
    
    
    private ZipFile mZipFile = null;
}
