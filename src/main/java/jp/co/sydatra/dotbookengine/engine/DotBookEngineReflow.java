/*
 * Java handle for native reflow state, created from a FontManager. It has no public methods.
 * DotBookEngineRendering extends it, so either type can be passed where a DotBookEngineReflow is
 * expected, as in DotBookEnginePage.entitize and DotBookEngineReflower.next.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineReflow
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    public DotBookEngineReflow(final FontManager fontManager)
    {
	this.nativeInitialize(fontManager);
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

    private final native void nativeInitialize(final FontManager fontManager);

    private final native void nativeFinalize();

}
