/*
 * Java handle for a native image placed on a page. imageRect gives its rectangle, mapAreasLength
 * and mapAreaAt walk its map areas as DotBookEnginePageImageMapArea values, and href reads a link
 * string. The package-private constructor calls nativeInitialize after the static block has loaded
 * the library.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageImageElement
{

    static
    {
	Library.ensureLibraryLoaded();
    }

    DotBookEnginePageImageElement()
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
     * dispose and finalize call different native methods, so calling dispose does not stop
     * finalize from later calling nativeFinalize.
     */
    public void dispose()
    {
	this.nativeDispose();
    }

    public DotBookEngineRect imageRect()
    {
	return this.nativeImageRect(DotBookEngineRect.class);
    }

    public int mapAreasLength()
    {
	return this.nativeMapAreasLength();
    }

    /**
     * Passes the rect class too, because each map area is built with a DotBookEngineRect. The
     * index is not checked in Java.
     */
    public DotBookEnginePageImageMapArea mapAreaAt(final int at)
    {
	return this.nativeMapAreaAt(at, DotBookEnginePageImageMapArea.class,
		DotBookEngineRect.class);
    }

    public String href() {
        return this.nativeHref();
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native void nativeDispose();

    private final native DotBookEngineRect nativeImageRect(
	    final Class<DotBookEngineRect> rect);

    private final native int nativeMapAreasLength();

    private final native DotBookEnginePageImageMapArea nativeMapAreaAt(
	    final int at,
	    final Class<DotBookEnginePageImageMapArea> mapArea,
	    final Class<DotBookEngineRect> rect);

    private final native String nativeHref();

}
