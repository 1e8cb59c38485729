/*
 * Java handle for a native page entity. It exposes three indexed collections (lines, images and
 * paths), each read through a length method paired with an at method, plus the background color.
 * render draws the entity through a DotBookEngineRendering. The constructor is package-private,
 * and both DotBookEnginePage.entitize and DotBookEngineReflower.next declare this type as their
 * result. dispose and finalize each make their own native call.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageEntity
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePageEntity()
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
     * dispose calls nativeDispose, while finalize calls nativeFinalize, so disposing does not stop
     * the later finalize call.
     */
    public void dispose()
    {
	this.nativeDispose();
    }

    /**
     * Takes a DotBookEngineRendering rather than its DotBookEngineReflow superclass, so the caller
     * must supply a context built with a Bitmap.
     */
    public void render(final DotBookEngineRendering rendering)
    {
	this.nativeRender(rendering);
    }

    public DotBookEngineRGBColor backgroundColor()
    {
	return this.nativeBackgroundColor(DotBookEngineRGBColor.class);
    }

    public int linesLength()
    {
	return this.nativeLinesLength();
    }

    /**
     * Pair each at method with its length method; the index goes to native code with no Java-side
     * bounds check.
     */
    public DotBookEnginePageLineElement lineAt(final int at)
    {
	return this.nativeLineAt(at, DotBookEnginePageLineElement.class);
    }

    public int imagesLength()
    {
	return this.nativeImagesLength();
    }

    public DotBookEnginePageImageElement imageAt(final int at)
    {
	return this.nativeImageAt(at, DotBookEnginePageImageElement.class);
    }

    public int pathsLength()
    {
	return this.nativePathsLength();
    }

    /**
     * Same pattern as lineAt and imageAt. The returned DotBookEnginePagePathElement has no public
     * methods of its own.
     */
    public DotBookEnginePagePathElement pathAt(final int at)
    {
	return this.nativePathAt(at, DotBookEnginePagePathElement.class);

    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native void nativeDispose();

    private final native void nativeRender(final DotBookEngineRendering rendering);

    private final native DotBookEngineRGBColor nativeBackgroundColor(
	    final Class<DotBookEngineRGBColor> rgbColor);

    private final native int nativeLinesLength();

    private final native DotBookEnginePageLineElement nativeLineAt(
	    final int at, final Class<DotBookEnginePageLineElement> element);

    private final native int nativeImagesLength();

    private final native DotBookEnginePageImageElement nativeImageAt(
	    final int at, final Class<DotBookEnginePageImageElement> element);

    private final native int nativePathsLength();

    private final native DotBookEnginePagePathElement nativePathAt(
	    final int at, final Class<DotBookEnginePagePathElement> element);

}
