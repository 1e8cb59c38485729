/*
 * Java handle for a native reflower, the type DotBookEngine.reflow returns. fragmentAbsoluteIndex
 * turns a fragment string into an absolute index. next produces the following page as an entity, a
 * page or both, taking a reflow context and a previous DotBookEnginePage named pre.
 */
package jp.co.sydatra.dotbookengine.engine;

import android.util.Pair;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineReflower
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEngineReflower()
    {
	this.nativeInitialize();
    }

    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    /**
     * dispose and finalize call different native methods, so disposing does not stop finalize from
     * later calling nativeFinalize.
     */
    public void dispose()
    {
	this.nativeDispose();
    }

    public long fragmentAbsoluteIndex(final String fragment)
    {
	return this.nativeFragmentAbsoluteIndex(fragment);
    }

    /**
     * When makesEntity is false, null goes in place of DotBookEnginePageEntity.class, and likewise
     * for makesPage. The native result must have at least two slots, with slot 0 castable to an
     * entity and slot 1 to a page, or the indexing or casts throw. A null slot becomes a null half
     * of the Pair.
     */
    public Pair<DotBookEnginePageEntity, DotBookEnginePage> next(
	    final DotBookEngineReflow reflow, final DotBookEnginePage pre,
	    final boolean makesEntity, final boolean makesPage)
    {
	final Object[] ret = this
		.nativeNext(reflow, pre, makesEntity ? DotBookEnginePageEntity.class
			: null, makesPage ? DotBookEnginePage.class : null,
			Object.class);

	return new Pair<DotBookEnginePageEntity, DotBookEnginePage>(
		(DotBookEnginePageEntity) ret[0], (DotBookEnginePage) ret[1]);
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native void nativeDispose();

    private native long nativeFragmentAbsoluteIndex(final String fragment);

    private native Object[] nativeNext(final DotBookEngineReflow reflow,
	    final DotBookEnginePage pre,
	    final Class<DotBookEnginePageEntity> entity,
	    final Class<DotBookEnginePage> page,
	    final Class<Object> status);

}
