/*
 * Java handle for a native table of contents, the type DotBookEngine.toc returns. Entries are read
 * by index as DotBookEngineTocElement values through elementsLength and elementAt, each call going
 * to native code. The static block loads the library before the package-private constructor calls
 * nativeInitialize.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineToc
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEngineToc()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    public int elementsLength()
    {
	return this.nativeElementsLength();
    }

    /**
     * Each call asks native code for the element again and nothing is cached in Java, so repeated
     * calls for one index may return distinct objects.
     */
    public DotBookEngineTocElement elementAt(final int at)
    {
	return this.nativeElementAt(at, DotBookEngineTocElement.class);
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native int nativeElementsLength();

    private final native DotBookEngineTocElement nativeElementAt(final int at,
	    final Class<DotBookEngineTocElement> element);
}
