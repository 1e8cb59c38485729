/*
 * Java handle for a native line of text on a page, read as a list of
 * DotBookEnginePageCharacterRunElement objects through characterRunsLength and characterRunAt. The
 * static block loads the library before the package-private constructor runs nativeInitialize.
 * finalize calls nativeFinalize before super.finalize.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageLineElement
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePageLineElement()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    public int characterRunsLength()
    {
	return this.nativeCharacterRunsLength();
    }

    /**
     * Only the element class is passed, unlike characterAt in the run class, because a run exposes
     * no rect of its own in this Java API. The index is not checked here.
     */
    public DotBookEnginePageCharacterRunElement characterRunAt(final int at)
    {
	return this.nativeCharacterRunAt(at,
		DotBookEnginePageCharacterRunElement.class);
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native int nativeCharacterRunsLength();

    private final native DotBookEnginePageCharacterRunElement nativeCharacterRunAt(
	    final int at,
	    final Class<DotBookEnginePageCharacterRunElement> element);

}
