/*
 * Wraps a native file parser: the constructor registers a weak reference to itself with the native
 * side, open starts parsing, and native code reports each entry and then completion through the
 * static callbacks. Reported entries are stored in a map under this object's lock, so getEntries,
 * getEntry and isParseCompleted can be called while parsing goes on. getEntry hands an entry
 * together with the caller's media id and user key to native code, which fills a direct buffer of
 * the entry's size.
 */
package jp.co.sydatra.ebook.io.nkr;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class NativeKBEReader
{
    static
    {
        nkrLibrary.NativeKBEReaderLibrary.ensureLibraryLoaded();
    }

    /**
     * Immutable description of one entry as reported by native code (name, offset, size, encrypted
     * flag); nativeInstance is written only from native code.
     */
    protected static class Entry
    {
        static
        {
            nkrLibrary.EntryLibrary.ensureLibraryLoaded();
        }

    	public Entry(String name, int offset, int size, boolean encrypted)
    	{
    		this.name = name;
    		this.offset = offset;
    		this.size = size;
    		this.encrypted = encrypted;
    	}
    	
    	@Override
    	public void finalize()
    	{
    		nativeFinalize();
    	}

        private final native void nativeFinalize();

	    public String getName()
	    {
	    	return name;
	    }
	    
	    public int getOffset()
	    {
	    	return offset;
	    }
	
	    public int getSize()
	    {
	    	return size;
	    }
	    
	    public boolean isEncrypted()
	    {
	    	return encrypted;
	    }
	    
	    private long nativeInstance; // used from native
	    private final String name;
	    private final int offset;
	    private final int size;
	    private final boolean encrypted;
    }

    public NativeKBEReader()
    {
    	// The weak reference lets native code call back without keeping this object alive; the
    	// static block has already run the class setup before this call.
    	nativeInitialize(new WeakReference<NativeKBEReader>(this), Entry.class);
    }
    
    @Override
    public void finalize()
    {
    	nativeFinalize();
    }

    public void open(String filePath)
    {
    	nativeOpen(filePath);
    }
    
    public void close()
    {
        nativeClose();
    }
    
    public void notifyCompletion()
    {
        nativeNotifyCompletion();
    }
    
    public List<String> getEntries()
    {
        synchronized (this) {
        	// Returns a copy taken under the lock, in the order entries were first reported; a
        	// name reported twice keeps its first position.
        	ArrayList<String> names = new ArrayList<String>(entries.size());
        	Iterator<String> it = entries.keySet().iterator();
        	while (it.hasNext())
        		names.add(it.next());
        	
        	return names;
        }
    }
    
    public ByteBuffer getEntry(String path, byte[] mediaId, byte[] userKey)
    {
        synchronized (this) {
	        // Only entries already reported are found, so a path gives null until its callback has
	        // arrived; the three arguments reach native code packed in one Object array.
	        Entry entry = entries.get(path);
	        if (entry != null) {
	        	ByteBuffer data = ByteBuffer.allocateDirect(entry.getSize());
	        	nativeGetEntry(new Object[]{entry, mediaId, userKey}, data);
	        	return data;
	        }
	
	        return null;
        }
    }
    
    public boolean isParseCompleted()
    {
        synchronized (this) {
        	return parseCompleted;
        }
    }

    private final native void    nativeInitialize(WeakReference<NativeKBEReader> instBox, Class<Entry> entryClass);
    private final native void    nativeFinalize();
    private final native void    nativeOpen(String filePath);
    private final native void    nativeClose();
    private final native void    nativeNotifyCompletion();
    private final native void    nativeGetEntry(Object[] contentInst, ByteBuffer buffer);

    private void entryCallbackFromNativeInBackground(Entry entry)
    {
        synchronized (this) {
        	entries.put(entry.getName(), entry);
        }
    }

    private void completionCallbackFromNativeInBackground()
    {
        synchronized (this) {
        	parseCompleted = true;
        }
    }

    private static void entryCallbackFromNative(WeakReference<NativeKBEReader> reader_ref, Entry entry)
    {
    	NativeKBEReader reader = reader_ref.get();
        // Once this reader has been garbage-collected, callbacks for it are dropped.
        if (reader == null)
            return;

        reader.entryCallbackFromNativeInBackground(entry);
    }

    private static void completionCallbackFromNative(WeakReference<NativeKBEReader> reader_ref)
    {
    	NativeKBEReader reader = reader_ref.get();
        if (reader == null)
            return;

        reader.completionCallbackFromNativeInBackground();
    }

    private long nativeInstance; // used from native
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private boolean parseCompleted = false;
}
