/*
 * Loads the native libraries in dependency order, then gives the native side, in one
 * nativeClassSetup call, the fields, constructors and methods of the engine, graphics and stream
 * classes it works with. Loading and setup live in static initializers, so they run once, on the
 * first call to ensureLibraryLoaded or any other first use of Library. The nested holder classes
 * chain the same way: StlLibrary, then SkiaLibrary, then the engine library. A renamed or re-typed
 * member makes its reflective lookup fail, and that failure becomes an Error that leaves Library
 * uninitialized.
 */
package jp.co.sydatra.dotbookengine.library;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import jp.co.sydatra.dotbookengine.engine.DotBookEngine;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineMetadata;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePage;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageCharacterElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageCharacterRunElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageEntity;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageImageElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageImageMapArea;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageLineElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePagePathElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRGBColor;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRect;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflow;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflowParam;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflower;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRendering;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineSize;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineToc;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineTocElement;
import jp.co.sydatra.dotbookengine.graphics.FontContext;
import jp.co.sydatra.dotbookengine.graphics.FontContextSet;
import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.dotbookengine.io.ResettableInputStream;
import jp.co.sydatra.dotbookengine.io.SeekableInputStream;

/**
 * Public so classes in other packages, such as FontContext and FontManager, can reach
 * ensureLibraryLoaded; nothing here creates an instance, since all work happens during class
 * initialization.
 */
public class Library {
	/**
	 * The empty body is enough: invoking a static method forces Library's class initialization,
	 * which the JVM performs once and makes concurrent first callers wait for. Each later call
	 * costs nothing, and every caller sees the libraries loaded and setup done.
	 */
	public static final void ensureLibraryLoaded() {
	}

	/**
	 * Receives the whole table as rows of Object arrays; being private, it is called only from the
	 * static initializer below.
	 */
	private static final native void nativeClassSetup(Object[][] setups);
	private static final native void nativeClassShutdown(Class<?>[] classes);

	/**
	 * Reduces a reflected Method to a two-element array of its name and the signature string
	 * MethodUtil.getSignature builds, e.g. the name nativeCreate plus a signature for
	 * FontContext.nativeCreate(String, Class).
	 */
	static String[] getMethod(Method m) {
		// The signature is what tells overloads apart: FontContext has two methods named
		// nativeCreate, one taking String and one taking ResettableInputStream, and only their
		// signature strings differ.
		return new String[] {m.getName(), MethodUtil.getSignature(m)};
	}

	static {
		// Runs SkiaLibrary's initializer, which in turn runs StlLibrary's first, so gnustl_shared
		// (when found) and skialocal are already loaded when the next line loads
		// NativeDotBookEngine.
		SkiaLibrary.ensureLibraryLoaded();
		// System.loadLibrary maps the bare name to the platform's file name; if the library cannot
		// be loaded, UnsatisfiedLinkError escapes the initializer and nativeClassSetup is never
		// reached.
		System.loadLibrary("NativeDotBookEngine");
		// Every getDeclaredField, getDeclaredMethod and getDeclaredConstructor call runs while the
		// argument array is being built, so a missing member throws here before nativeClassSetup
		// runs at all. These getDeclared lookups find private members but not inherited ones.
		// Neither class literals nor these lookups initialize the listed classes, so FontContext
		// triggering Library from its own static block does not loop back into FontContext's
		// initializer.
		try {
			// Each row is positional: the class, its Field array, a Constructor or Method array,
			// then name/signature pairs built by getMethod, with null for an empty slot. For
			// example the FontContext row holds its nativeInstance field, its no-argument
			// constructor and five pairs, while DotBookEngineRect holds only its four-float
			// constructor. The third slot carries Method objects for DotBookEngineReflowParam,
			// FontManager and the two stream interfaces. The FontContextSet row also lists its
			// nested Data class's fontContext and substitutionTable fields. Reordering entries
			// changes which member sits at each index nativeClassSetup receives.
			nativeClassSetup(new Object[][] {
				{
					DotBookEngine.class,
					new Field[] {
						DotBookEngine.class.getDeclaredField("nativeInstance")
					},
					null,
					new String[][] {
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeDispose")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeOpen", SeekableInputStream.class, Class.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeReflow", DotBookEngineReflowParam.class, Class.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeContentPageBinding")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeContentTextOrientation")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeContentIdealSize", Class.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeContentIsComic")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeContentMetadata", Class.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeCoverAbsoluteIndex")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeTocAbsoluteIndex")),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeToc", Class.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeSearchForward", String.class, long.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeSearchBackward", String.class, long.class)),
						getMethod(DotBookEngine.class.getDeclaredMethod("nativeEndAbsoluteIndex")),
					},
				},
				{
					DotBookEngineReflower.class,
					new Field[] {
						DotBookEngineReflower.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEngineReflower.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEngineReflower.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEngineReflower.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEngineReflower.class.getDeclaredMethod("nativeDispose")),
						getMethod(DotBookEngineReflower.class.getDeclaredMethod("nativeFragmentAbsoluteIndex", String.class)),
						getMethod(DotBookEngineReflower.class.getDeclaredMethod("nativeNext", DotBookEngineReflow.class, DotBookEnginePage.class, Class.class, Class.class, Class.class)),
					},
				},
				{
					DotBookEnginePage.class,
					new Field[] {
						DotBookEnginePage.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePage.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePage.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePage.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEnginePage.class.getDeclaredMethod("nativeCharacterIndex")),
						getMethod(DotBookEnginePage.class.getDeclaredMethod("nativeEntitize", DotBookEngineReflow.class, Class.class)),
					},
				},
				{
					DotBookEnginePageEntity.class,
					new Field[] {
						DotBookEnginePageEntity.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePageEntity.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeDispose")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeRender", DotBookEngineRendering.class)),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeBackgroundColor", Class.class)),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeLinesLength")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeLineAt", int.class, Class.class)),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeImagesLength")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativeImageAt", int.class, Class.class)),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativePathsLength")),
						getMethod(DotBookEnginePageEntity.class.getDeclaredMethod("nativePathAt", int.class, Class.class)),
					},
				},
				{
					DotBookEnginePageCharacterRunElement.class,
					new Field[] {
						DotBookEnginePageCharacterRunElement.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePageCharacterRunElement.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePageCharacterRunElement.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePageCharacterRunElement.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEnginePageCharacterRunElement.class.getDeclaredMethod("nativeHref")),
						getMethod(DotBookEnginePageCharacterRunElement.class.getDeclaredMethod("nativeCharactersLength")),
						getMethod(DotBookEnginePageCharacterRunElement.class.getDeclaredMethod("nativeCharacterAt", int.class, Class.class, Class.class)),
					},
				},
				{
					DotBookEnginePageImageElement.class,
					new Field[] {
						DotBookEnginePageImageElement.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePageImageElement.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeDispose")),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeImageRect", Class.class)),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeMapAreasLength")),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeMapAreaAt", int.class, Class.class, Class.class)),
						getMethod(DotBookEnginePageImageElement.class.getDeclaredMethod("nativeHref")),
					},
				},
				{
					DotBookEnginePageLineElement.class,
					new Field[] {
						DotBookEnginePageLineElement.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePageLineElement.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePageLineElement.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePageLineElement.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEnginePageLineElement.class.getDeclaredMethod("nativeCharacterRunsLength")),
						getMethod(DotBookEnginePageLineElement.class.getDeclaredMethod("nativeCharacterRunAt", int.class, Class.class)),
					},
				},
				{
					DotBookEnginePagePathElement.class,
					new Field[] {
						DotBookEnginePagePathElement.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEnginePagePathElement.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEnginePagePathElement.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEnginePagePathElement.class.getDeclaredMethod("nativeFinalize")),
					},
				},
				{
					DotBookEngineReflow.class,
					new Field[] {
						DotBookEngineReflow.class.getDeclaredField("nativeInstance")
					},
					null,
					new String[][] {
						getMethod(DotBookEngineReflow.class.getDeclaredMethod("nativeInitialize", FontManager.class)),
						getMethod(DotBookEngineReflow.class.getDeclaredMethod("nativeFinalize")),
					},
				},
				{
					DotBookEngineRendering.class,
					new Field[] {
						DotBookEngineRendering.class.getDeclaredField("nativeInstance")
					},
					null,
					new String[][] {
						getMethod(DotBookEngineRendering.class.getDeclaredMethod("nativeInitialize", Bitmap.class, float[].class, FontManager.class)),
						getMethod(DotBookEngineRendering.class.getDeclaredMethod("nativeFinalize")),
					},
				},
				{
					DotBookEngineReflowParam.class,
					new Field[] {
						DotBookEngineReflowParam.class.getDeclaredField("pageBinding"),
						DotBookEngineReflowParam.class.getDeclaredField("textOrientation"),
						DotBookEngineReflowParam.class.getDeclaredField("screenLayout"),
						DotBookEngineReflowParam.class.getDeclaredField("renderingWidth"),
						DotBookEngineReflowParam.class.getDeclaredField("renderingHeight"),
						DotBookEngineReflowParam.class.getDeclaredField("leftMargin"),
						DotBookEngineReflowParam.class.getDeclaredField("topMargin"),
						DotBookEngineReflowParam.class.getDeclaredField("rightMargin"),
						DotBookEngineReflowParam.class.getDeclaredField("bottomMargin"),
						DotBookEngineReflowParam.class.getDeclaredField("lineSpacing"),
						DotBookEngineReflowParam.class.getDeclaredField("fontScale"),
					},
					new Method[] {
						DotBookEngineReflowParam.Binding.class.getDeclaredMethod("getValue"),
						DotBookEngineReflowParam.Orientation.class.getDeclaredMethod("getValue"),
						DotBookEngineReflowParam.ScreenLayout.class.getDeclaredMethod("getValue"),
					},
					null,
				},
				{
					DotBookEngineMetadata.class,
					null,
					new Constructor[] {
						DotBookEngineMetadata.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class),
					},
					null,
				},
				{
					DotBookEngineTocElement.class,
					null,
					new Constructor[] {
						DotBookEngineTocElement.class.getDeclaredConstructor(String.class, String.class),
					},
					null,
				},
				{
					DotBookEngineToc.class,
					new Field[] {
						DotBookEngineToc.class.getDeclaredField("nativeInstance")
					},
					new Constructor[] {
						DotBookEngineToc.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(DotBookEngineToc.class.getDeclaredMethod("nativeInitialize")),
						getMethod(DotBookEngineToc.class.getDeclaredMethod("nativeFinalize")),
						getMethod(DotBookEngineToc.class.getDeclaredMethod("nativeElementsLength")),
						getMethod(DotBookEngineToc.class.getDeclaredMethod("nativeElementAt", int.class, Class.class)),
					},
				},
				{
					DotBookEnginePageCharacterElement.class,
					null,
					new Constructor[] {
						DotBookEnginePageCharacterElement.class.getDeclaredConstructor(DotBookEngineRect.class, int.class, long.class),
					},
					null,
				},
				{
					DotBookEnginePageImageMapArea.class,
					null,
					new Constructor[] {
						DotBookEnginePageImageMapArea.class.getDeclaredConstructor(DotBookEngineRect.class, String.class),
					},
					null,
				},
				{
					DotBookEngineSize.class,
					null,
					new Constructor[] {
						DotBookEngineSize.class.getDeclaredConstructor(float.class, float.class),
					},
					null,
				},
				{
					DotBookEngineRect.class,
					null,
					new Constructor[] {
						DotBookEngineRect.class.getDeclaredConstructor(float.class, float.class, float.class, float.class),
					},
					null,
				},
				{
					DotBookEngineRGBColor.class,
					null,
					new Constructor[] {
						DotBookEngineRGBColor.class.getDeclaredConstructor(float.class, float.class, float.class),
					},
					null,
				},
				{
					FontContext.class,
					new Field[] {
						FontContext.class.getDeclaredField("nativeInstance"),
					},
					new Constructor[] {
						FontContext.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(FontContext.class.getDeclaredMethod("nativeInitialize")),
						getMethod(FontContext.class.getDeclaredMethod("nativeFinalize")),
						getMethod(FontContext.class.getDeclaredMethod("nativeCreateDefault", Class.class)),
						getMethod(FontContext.class.getDeclaredMethod("nativeCreate", String.class, Class.class)),
						getMethod(FontContext.class.getDeclaredMethod("nativeCreate", ResettableInputStream.class, Class.class)),
					},
				},
				{
					FontContextSet.class,
					new Field[] {
						FontContextSet.class.getDeclaredField("nativeInstance"),
						FontContextSet.Data.class.getDeclaredField("fontContext"),
						FontContextSet.Data.class.getDeclaredField("substitutionTable"),
					},
					new Constructor[] {
						FontContextSet.class.getDeclaredConstructor(),
					},
					new String[][] {
						getMethod(FontContextSet.class.getDeclaredMethod("nativeInitialize")),
						getMethod(FontContextSet.class.getDeclaredMethod("nativeFinalize")),
						getMethod(FontContextSet.class.getDeclaredMethod("nativeCreate", FontContextSet.Data[].class, Class.class)),
					},
				},
				{
					FontManager.class,
					new Field[] {
						FontManager.class.getDeclaredField("nativeInstance"),
					},
					new Method[] {
						FontManager.class.getDeclaredMethod("createMinchoFromNative", WeakReference.class),
						FontManager.class.getDeclaredMethod("createGothicFromNative", WeakReference.class),
						FontManager.class.getDeclaredMethod("createGaijiFromNative", WeakReference.class),
						FontManager.class.getDeclaredMethod("createKigoFromNative", WeakReference.class),
					},
					new String[][] {
						getMethod(FontManager.class.getDeclaredMethod("nativeInitialize", Class.class, WeakReference.class)),
						getMethod(FontManager.class.getDeclaredMethod("nativeFinalize")),
					},
				},
				{
					ResettableInputStream.class,
					null,
					new Method[] {
						ResettableInputStream.class.getDeclaredMethod("close"),
						ResettableInputStream.class.getDeclaredMethod("reset"),
						ResettableInputStream.class.getDeclaredMethod("length"),
						ResettableInputStream.class.getDeclaredMethod("read", ByteBuffer.class),
						ResettableInputStream.class.getDeclaredMethod("skip", int.class),
					},
					null,
				},
				{
					SeekableInputStream.class,
					null,
					new Method[] {
						SeekableInputStream.class.getDeclaredMethod("close"),
						SeekableInputStream.class.getDeclaredMethod("read", ByteBuffer.class),
						SeekableInputStream.class.getDeclaredMethod("position"),
						SeekableInputStream.class.getDeclaredMethod("seek", SeekableInputStream.Whence.class, int.class),
						SeekableInputStream.Whence.class.getDeclaredMethod("fromValue", int.class),
					},
					null,
				},
			});
		} catch (NoSuchFieldException e) {
			// A static initializer cannot throw a checked exception, so the lookup failure is
			// rethrown as the matching linkage Error with the same message, which names the
			// missing member. The JVM wraps it in ExceptionInInitializerError. That fails
			// Library's initialization and that of the class whose static block triggered it.
			// Later uses of Library then get NoClassDefFoundError.
			throw new NoSuchFieldError(e.getMessage());
		} catch (NoSuchMethodException e) {
			// Same conversion for a missing method or constructor; getDeclaredConstructor also
			// reports failure as NoSuchMethodException, so a changed constructor parameter list
			// lands here too.
			throw new NoSuchMethodError(e.getMessage());
		}
	}

	/**
	 * Holder class whose only work is its static initializer; being private, it is triggered only
	 * from Library's static block through ensureLibraryLoaded.
	 */
	private static class SkiaLibrary {
		/**
		 * Empty body; the call exists to force SkiaLibrary's one-time initialization, exactly as
		 * with Library.ensureLibraryLoaded.
		 */
		public static final void ensureLibraryLoaded() {
		}

		static {
			// Loads the STL runtime step before skialocal, keeping the dependency order.
			StlLibrary.ensureLibraryLoaded();
			// An UnsatisfiedLinkError here is not caught, so it fails SkiaLibrary's initialization
			// and, through the call in Library's static block, Library's as well.
			System.loadLibrary("skialocal");
		}
	}

	/**
	 * First link in the chain, reached only through SkiaLibrary's static block.
	 */
	private static class StlLibrary {
		public static final void ensureLibraryLoaded() {
		}

		static {
			/*
			 * NOTE: gnustl_shared を読み込めなくても続行する
			 */
			try {
				// Any Throwable, including UnsatisfiedLinkError, is swallowed, so StlLibrary's
				// initialization still completes normally; the class then counts as initialized
				// and no later call retries the load.
				System.loadLibrary("gnustl_shared");
			} catch (Throwable e) {
			}
		}
	}
}
