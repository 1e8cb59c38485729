/*
 * Reflow context that also takes a target Bitmap and a nine-float paper transform; it is the type
 * DotBookEnginePageEntity.render accepts. The superclass constructor runs first with the same
 * FontManager and calls its own nativeInitialize, and then this class's nativeInitialize runs with
 * all three arguments.
 */
package jp.co.sydatra.dotbookengine.engine;

import android.graphics.Bitmap;

import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineRendering extends DotBookEngineReflow
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    public DotBookEngineRendering(final Bitmap bitmap,
	    final FontManager fontManager)
    {
	// The nine floats 1,0,0,0,1,0,0,0,1 form the 3x3 identity matrix, so the default paper
	// transform is the identity.
	this(bitmap, new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }, fontManager);
    }

    public DotBookEngineRendering(final Bitmap bitmap, final float[] paperTransform,
	    final FontManager fontManager)
    {
	super(fontManager);

	this.nativeInitialize(bitmap, paperTransform, fontManager);
    }

    @Override
    public void finalize() throws Throwable
    {
	// Runs this class's nativeFinalize first, and then DotBookEngineReflow.finalize calls the
	// superclass's own private nativeFinalize, so both run, in subclass-first order.
	this.nativeFinalize();

	super.finalize();
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    /**
     * A separate private native method from DotBookEngineReflow.nativeInitialize; this class also
     * keeps its own nativeInstance field next to the superclass's.
     */
    private final native void nativeInitialize(final Bitmap bitmap,
	    final float[] paperTransform, final FontManager fontManager);

    private final native void nativeFinalize();

}
