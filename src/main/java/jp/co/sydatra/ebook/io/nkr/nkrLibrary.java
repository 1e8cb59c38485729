/*
 * Loads the native library and registers the Java fields and methods of NativeKBEReader and its
 * Entry class with it. The empty ensureLibraryLoaded methods exist only to trigger class
 * initialization, whose static blocks do the work; initializing a nested class does not initialize
 * the outer one, so each nested block calls nkrLibrary.ensureLibraryLoaded first.
 * NativeKBEReaderLibrary also initializes EntryLibrary before its own setup, so Entry is
 * registered first.
 */
package jp.co.sydatra.ebook.io.nkr;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

class nkrLibrary
{
    /**
     * Calling it forces this class's static block to run once; later calls do nothing more.
     */
    public static void ensureLibraryLoaded()
    {
    }

    protected static class EntryLibrary
    {
        static
        {
            nkrLibrary.ensureLibraryLoaded();
            try
            {
                // Lookups go by exact name and parameter types, so renaming or retyping a listed
                // member of Entry makes this throw, failing class initialization with an
                // ExceptionInInitializerError.
                nativeClassSetup(NativeKBEReader.Entry.class,
                                 NativeKBEReader.Entry.class.getDeclaredField("nativeInstance"),
                                 NativeKBEReader.Entry.class.getDeclaredMethod("nativeFinalize") );
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
        }
    
        public static void ensureLibraryLoaded()
        {
        }

        private final native static void nativeClassSetup(Class<NativeKBEReader.Entry> cls,
								                          Field fldNativeInstance,
								                          Method methFinalize);
    }

    protected static class NativeKBEReaderLibrary
    {
        static
        {
            nkrLibrary.ensureLibraryLoaded();
            EntryLibrary.ensureLibraryLoaded();
            try
            {
                // Each name and parameter list here must match a declaration in NativeKBEReader,
                // private ones included, since getDeclaredMethod finds only members declared in
                // that class.
                nativeClassSetup(NativeKBEReader.class,
                                 NativeKBEReader.class.getDeclaredField("nativeInstance"),
                                 NativeKBEReader.class.getDeclaredMethod("nativeInitialize", WeakReference.class, Class.class),
                                 NativeKBEReader.class.getDeclaredMethod("nativeFinalize"),
                                 NativeKBEReader.class.getDeclaredMethod("nativeOpen", String.class),
                                 NativeKBEReader.class.getDeclaredMethod("nativeClose"),
                                 NativeKBEReader.class.getDeclaredMethod("nativeNotifyCompletion"),
                                 NativeKBEReader.class.getDeclaredMethod("nativeGetEntry", Object[].class, ByteBuffer.class),
                                 NativeKBEReader.class.getDeclaredMethod("entryCallbackFromNative",
                                         WeakReference.class, NativeKBEReader.Entry.class),
                                 NativeKBEReader.class.getDeclaredMethod("completionCallbackFromNative", WeakReference.class) );
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
        }

        public static void ensureLibraryLoaded()
        {
        }

        private final native static void nativeClassSetup(Class<NativeKBEReader> cls,
								                          Field fldNativeInstance,
								                          Method methNativeInitialize,
								                          Method methNativeFinalize,
								                          Method methOpen,
								                          Method methClose,
								                          Method methNotifyCompletion,
                                                          Method methGetEntry,
                                                          Method methEntryCallback,
                                                          Method methCompletionCallback);
    }

    static {
        // Runs once, when nkrLibrary is first initialized, before either nested class calls its
        // native setup.
        System.loadLibrary("nkr");
    }   
}
