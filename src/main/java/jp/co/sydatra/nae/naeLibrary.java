/*
 * Loads the native library nae when this class is initialized, then passes nativeClassSetup a
 * table describing naec and napc. The table has one row per class, holding the class, its
 * nativeInstance field, and a {name, descriptor} pair from MethodUtil for each listed native
 * method. Reflection failures while building the table are rethrown as the matching linkage
 * errors, NoSuchFieldError or NoSuchMethodError, which escape the static initializer.
 */
package jp.co.sydatra.nae;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import jp.co.sydatra.nativeaesengine.library.MethodUtil;

class naeLibrary
{
    static {
        System.loadLibrary("nae");
        try {
            // Descriptors come from MethodUtil, e.g. a(boolean, byte[], byte[]) gives (Z[B[B)V;
            // the overloads share the name a and differ only by descriptor.
            nativeClassSetup(new Object[][] {
                {
                    naec.class,
                    new Field[] {
                        naec.class.getDeclaredField("nativeInstance")
                    },
                    new String[][] {
                        getMethod(
                            naec.class.getDeclaredMethod("a")
                        ),
                        getMethod(
                            naec.class.getDeclaredMethod("b")
                        ),
                        getMethod(
                            naec.class.getDeclaredMethod("a", boolean.class, byte[].class, byte[].class)
                        ),
                        getMethod(
                            naec.class.getDeclaredMethod("a", byte[].class, int.class, int.class)
                        ),
                        getMethod(
                            naec.class.getDeclaredMethod("a", ByteBuffer.class, int.class, int.class)
                        )
                    }
                },
                {
                    napc.class,
                    new Field[] {
                        napc.class.getDeclaredField("nativeInstance")
                    },
                    new String[][] {
                        getMethod(
                            napc.class.getDeclaredMethod("a")
                        ),
                        getMethod(
                            napc.class.getDeclaredMethod("b")
                        ),
                        getMethod(
                            napc.class.getDeclaredMethod("a", boolean.class, byte[].class)
                        ),
                        getMethod(
                            napc.class.getDeclaredMethod("a", ByteBuffer.class, int.class, int.class, int.class, ByteBuffer.class, int.class, int.class)
                        )
                    }
                }
            });
        } catch (NoSuchFieldException e) {
            throw new NoSuchFieldError(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    /**
     * The body is empty; calling it forces this class's static initializer to run, so naec and
     * napc call it from their static blocks before any of their native methods can be used.
     */
    public static void ensureLibraryLoaded() {}
    private static final native void nativeClassSetup(Object[][] args);
    private static final native void nativeClassShutdown(Class<?>[] args);
    private static String[] getMethod(Method method)
    {
        return new String[] {
            method.getName(),
            MethodUtil.getSignature(method)
        };
    }
}
