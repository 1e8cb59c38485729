/*
 * Java handle for a native run of characters within a page line. charactersLength gives the count,
 * characterAt returns each DotBookEnginePageCharacterElement, and href reads a link string from
 * native code. The static block loads the native library before the package-private constructor
 * runs nativeInitialize.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageCharacterRunElement
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePageCharacterRunElement()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    public String href() {
        return this.nativeHref();
    }

    public int charactersLength()
    {
	return this.nativeCharactersLength();
    }

    /**
     * Passes the DotBookEngineRect class as well, since each DotBookEnginePageCharacterElement is
     * built with a rect. Java does not range-check the index, so handling of a bad index is left
     * to native code.
     */
    public DotBookEnginePageCharacterElement characterAt(final int at)
    {
	return this.nativeCharacterAt(at, DotBookEnginePageCharacterElement.class,
		DotBookEngineRect.class);
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native String nativeHref();

    private final native int nativeCharactersLength();

    private final native DotBookEnginePageCharacterElement nativeCharacterAt(
	    final int at,
	    final Class<DotBookEnginePageCharacterElement> element,
	    final Class<DotBookEngineRect> rect);

}
