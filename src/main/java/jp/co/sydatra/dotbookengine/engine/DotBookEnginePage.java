/*
 * Java handle for a native page object. Its constructor is package-private, so code outside this
 * package cannot create one with new. characterIndex reads a position from native code, and
 * entitize produces a DotBookEnginePageEntity for a given DotBookEngineReflow.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePage
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePage()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    public long characterIndex()
    {
	return this.nativeCharacterIndex();
    }

    /**
     * Accepts any DotBookEngineReflow, including a DotBookEngineRendering, which extends it. The
     * entity class goes to native code with it, and the native result is returned unchanged.
     */
    public DotBookEnginePageEntity entitize(final DotBookEngineReflow reflow)
    {
	return this.nativeEntitize(reflow, DotBookEnginePageEntity.class);
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native long nativeCharacterIndex();

    private final native DotBookEnginePageEntity nativeEntitize(
	    final DotBookEngineReflow reflow,
	    final Class<DotBookEnginePageEntity> entityClass);
}
