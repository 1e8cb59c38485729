/*
 * Java handle for a native path element with no public methods of its own. Java code can create it
 * only inside this package, and finalize calls nativeFinalize; DotBookEnginePageEntity.pathAt
 * declares it as its result.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePagePathElement
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePagePathElement()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

}
