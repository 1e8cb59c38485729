/*
 * Wraps a native book engine. The static block loads the native library, the constructor calls
 * nativeInitialize, and open hands the engine a seekable stream. The other public methods forward
 * queries to private native methods: binding, orientation, ideal size, comic flag, metadata, cover
 * and table-of-contents positions, text search and the end position. reflow returns a
 * DotBookEngineReflower built by native code from a DotBookEngineReflowParam. Integer codes from
 * native code become the nested enums through fromValue, which throws for any code it does not
 * list. Apart from the IllegalAbsoluteIndex constant, the only Java state is nativeInstance.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.dotbookengine.io.SeekableInputStream;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngine
{

    /**
     * Runs once when the class is initialized, so the library is loaded before any constructor or
     * instance native method of this class can run.
     */
    static
    {
	Library.ensureLibraryLoaded();
    }

    /**
     * Equals 4294967295, the largest unsigned 32-bit value; the L suffix keeps it a positive long
     * rather than the int -1.
     */
    public static final long IllegalAbsoluteIndex = 0xFFFFFFFFL;

    public static enum TextOrientation
    {
	/**
	 * Undefined takes -1, which is outside the 0 and 1 codes of
	 * DotBookEngineReflowParam.Orientation, so Horizontal and Vertical keep that enum's codes.
	 */
	Undefined(-1), Horizontal(DotBookEngineReflowParam.Orientation.Horizontal
		.getValue()), Vertical(DotBookEngineReflowParam.Orientation.Vertical
		.getValue());

	/**
	 * Scans values() in declaration order and returns the first constant with a matching code. For
	 * example, -1 gives Undefined and 1 gives Vertical, while 2 throws IllegalArgumentException
	 * with no message.
	 */
	public static TextOrientation fromValue(final int value)
	{
	    for (final TextOrientation v : TextOrientation.values())
	    {
		if (v.value == value)
		{
		    return v;
		}
	    }

	    throw new IllegalArgumentException();
	}

	private int value;

	private TextOrientation(final int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return this.value;
	}
    }

    public static enum PageBinding
    {
	/**
	 * Left and Right reuse the 0 and 1 codes of DotBookEngineReflowParam.Binding, and -1 is kept
	 * for Undefined.
	 */
	Undefined(-1), Left(DotBookEngineReflowParam.Binding.Left.getValue()), Right(
		DotBookEngineReflowParam.Binding.Right.getValue());

	/**
	 * Same linear lookup as TextOrientation.fromValue, so an unlisted code such as 5 throws.
	 */
	public static PageBinding fromValue(final int value)
	{
	    for (final PageBinding v : PageBinding.values())
	    {
		if (v.value == value)
		{
		    return v;
		}
	    }

	    throw new IllegalArgumentException();
	}

	private int value;

	private PageBinding(final int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return this.value;
	}
    }

    /**
     * No Java code in this class assigns this field, so any value it holds is set from outside
     * Java code here.
     */
    @SuppressWarnings("unused")
    private long nativeInstance;

    /**
     * Creating and opening are separate steps: the constructor takes no stream, and open supplies
     * one.
     */
    public DotBookEngine()
    {
	this.nativeInitialize();
    }

    /**
     * Calls nativeFinalize before the superclass finalizer; if nativeFinalize throws,
     * super.finalize is skipped.
     */
    @Override
    public void finalize() throws Throwable
    {
	this.nativeFinalize();

	super.finalize();
    }

    /**
     * dispose and finalize call different native methods, so calling dispose does not stop
     * finalize from later calling nativeFinalize on the same object.
     */
    public void dispose()
    {
	this.nativeDispose();
    }

    public void open(final SeekableInputStream stream)
    {
	// Passes the SeekableInputStream.Whence class object to the native side together with the
	// stream.
	this.nativeOpen(stream, SeekableInputStream.Whence.class);
    }

    /**
     * The DotBookEngineReflower class goes along with param, and the native result is returned
     * without being checked or kept on the Java side.
     */
    public DotBookEngineReflower reflow(final DotBookEngineReflowParam param)
    {
	return this.nativeReflow(param, DotBookEngineReflower.class);
    }

    /**
     * Converts the native code through PageBinding.fromValue, so a code other than -1, 0 or 1
     * surfaces here as IllegalArgumentException.
     */
    public PageBinding contentPageBinding()
    {
	return PageBinding.fromValue(this.nativeContentPageBinding());
    }

    /**
     * Same conversion through TextOrientation.fromValue: only -1, 0 and 1 are accepted.
     */
    public TextOrientation contentTextOrientation()
    {
	return TextOrientation.fromValue(this.nativeContentTextOrientation());
    }

    public DotBookEngineSize contentIdealSize()
    {
	return this.nativeContentIdealSize(DotBookEngineSize.class);
    }

    public boolean contentIsComic()
    {
	return this.nativeContentIsComic();
    }

    public DotBookEngineMetadata contentMetadata()
    {
	return this.nativeContentMetadata(DotBookEngineMetadata.class);
    }

    public long coverAbsoluteIndex()
    {
	return this.nativeCoverAbsoluteIndex();
    }

    public long tocAbsoluteIndex()
    {
	return this.nativeTocAbsoluteIndex();
    }

    public DotBookEngineToc toc()
    {
	return this.nativeToc(DotBookEngineToc.class);
    }

    /**
     * Forwards the text and starting absolute index unchanged and returns the native result as is;
     * searchBackward does the same through its own native method.
     */
    public long searchForward(final String text, final long absoluteIndex)
    {
	return this.nativeSearchForward(text, absoluteIndex);
    }

    public long searchBackward(final String text, final long absoluteIndex)
    {
	return this.nativeSearchBackward(text, absoluteIndex);
    }

    public long endAbsoluteIndex()
    {
	return this.nativeEndAbsoluteIndex();
    }

    /*
     * private members
     */
    private final native void nativeInitialize();

    private final native void nativeFinalize();

    private final native void nativeDispose();

    private final native void nativeOpen(final SeekableInputStream stream,
	    final Class<SeekableInputStream.Whence> seekableWhenceClass);

    private final native DotBookEngineReflower nativeReflow(
	    final DotBookEngineReflowParam reflowParam,
	    final Class<DotBookEngineReflower> reflowerClass);

    private final native int nativeContentPageBinding();

    private final native int nativeContentTextOrientation();

    private final native DotBookEngineSize nativeContentIdealSize(
	    final Class<DotBookEngineSize> sizeClass);

    private final native boolean nativeContentIsComic();

    private final native DotBookEngineMetadata nativeContentMetadata(
	    final Class<DotBookEngineMetadata> metadataClass);

    private final native long nativeCoverAbsoluteIndex();

    private final native long nativeTocAbsoluteIndex();

    private final native DotBookEngineToc nativeToc(
	    final Class<DotBookEngineToc> tocClass);

    private final native long nativeSearchForward(final String string,
	    final long absoluteIndex);

    private final native long nativeSearchBackward(final String string,
	    final long absoluteIndex);

    private final native long nativeEndAbsoluteIndex();
}
