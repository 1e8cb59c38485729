/*
 * Loads the GLAnimation native library once, when this class initializes, and then passes the
 * native side a table that describes the Java classes it works with. Each record in the table
 * names a class, some of its declared fields, some Java methods, and native methods given as name
 * and JNI signature pairs built by getMethod and MethodUtil. The nested GL class and any caller of
 * ensureLibraryLoaded trigger this static initializer before they do anything else. A reflective
 * member that cannot be found turns into a linkage error during class initialization.
 */
package jp.co.sydatra.glanimation.library;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContextJni;
import jp.co.sydatra.animation.layer.generic.CurlingEffectLayer;
import jp.co.sydatra.animation.layer.generic.ShadowResource;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContextJni;
import jp.co.sydatra.opengl.resource.ShaderProgram;

public class Library {
    /**
     * Referencing this class runs its static block first, and that block runs Library's
     * initializer. So the library is loaded before either native method here can be called.
     */
    public static class GL {
        static {
            // Calling any static method of Library triggers Library's class initialization.
            // ensureLibraryLoaded has an empty body, so the call matters only through that
            // initialization.
            Library.ensureLibraryLoaded();
        }

        /**
         * Both methods resolve against the library loaded by Library's static block, which has
         * already run by the time this class is usable.
         */
        public static final native String getProgramInfoLog(int last_gl_shader);
        public static final native String getShaderInfoLog(int last_gl_shader);
    }

    static {
        // The library must be loaded before nativeClassSetup, because that method is itself native
        // and cannot be called until the library is loaded.
        System.loadLibrary("GLAnimation");

        Class<?> glRenderingContextJni = GLRenderingContextJni.class;

        // All reflective lookups run while the argument array is built, before nativeClassSetup is
        // entered. A renamed or removed member therefore fails here in Java rather than inside
        // native code.
        try {
            // Each record has four slots in a fixed order: the class, an array of its fields or
            // null, an array of Java Method objects or null, and an array of {name, signature}
            // pairs. Only the GL context record fills the third slot, with
            // ShaderProgram.getShaderProgramName and SharedResource.getGenericShaderProgram. The
            // curling and shadow records pass null for both fields and methods.
            // nativeRenderImageVertices is listed twice as an overload, and only the signature
            // strings tell the two apart: one starts (II[FZ and the other starts (III[F.
            nativeClassSetup(new Object[][] {
                { glRenderingContextJni
                , new Field[] { glRenderingContextJni.getDeclaredField("nativeInstance") }
                , new Method[] { ShaderProgram.class.getDeclaredMethod("getShaderProgramName")
                               , GLRenderingContext.SharedResource.class.getDeclaredMethod("getGenericShaderProgram", String.class)
                               }
                , new String[][] { getMethod(glRenderingContextJni.getDeclaredMethod("nativeInitialize", GLRenderingContext.SharedResource.class, int.class, int.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeFinalize"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRestore"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeGetModelViewMatrix"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetModelViewMatrix", float[].class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeTranslate", float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeScale", float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRotate", float.class, float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeConcat", float[].class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeGetAlpha"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetAlpha", float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeAndClipping", float.class, float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeOrClipping", float.class, float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetClipping", float.class, float.class, float.class, float.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeClearClipping"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeIsReverseClippingEnabled"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetReverseClipping", Boolean.TYPE))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeIsDepthCheckEnabled"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetDepthCheck", Boolean.TYPE))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeGetCullingType"))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeSetCullingType", int.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRenderColor", float[].class, float[].class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRenderColorVertices", int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRenderImage", int.class, int.class, float[].class, boolean.class, float[].class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRenderImageVertices", int.class, int.class, float[].class, boolean.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class))
                                 , getMethod(glRenderingContextJni.getDeclaredMethod("nativeRenderImageVertices", int.class, int.class, int.class, float[].class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class))
                                 }
                },
                { CanvasRenderingContextJni.class
                , new Field[] { CanvasRenderingContextJni.class.getDeclaredField("nativeInstance") }
                , null
                , new String[][] { getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeInitialize", CanvasRenderingContext.SharedResource.class, int.class, int.class))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeFinalize"))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeGetModelViewMatrix"))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeSetModelViewMatrix", float[].class))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeGetProjectionModelViewMatrix"))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeTranslate", float.class, float.class, float.class))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeScale", float.class, float.class, float.class))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeRotate", float.class, float.class, float.class, float.class))
                                 , getMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeConcat", float[].class))
                                 }
                },
                { CurlingEffectLayer.class
                , null
                , null
                , new String[][] { getMethod(CurlingEffectLayer.class.getDeclaredMethod("nativeRender", GLRenderingContext.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, float.class, float.class, float.class, float[].class, boolean.class, boolean.class, boolean.class))
                                 }
                },
                { ShadowResource.class
                , null
                , null
                , new String[][] { getMethod(ShadowResource.class.getDeclaredMethod("nativeGaussianBlur", Bitmap.class, int.class))
                                 }
                },
            });
        } catch (NoSuchFieldException e) {
            // Checked reflective exceptions cannot leave a static initializer, so they are
            // rethrown as the matching linkage errors. Because these are Errors, they propagate
            // unwrapped and class initialization fails. Later uses of Library then get
            // NoClassDefFoundError.
            throw new NoSuchFieldError(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    /**
     * Pairs a method's name with its JNI descriptor. For example, nativeScale(float, float, float)
     * gives {"nativeScale", "(FFF" followed by ")" and its return type's code}.
     */
    static String[] getMethod(Method method) {
        return new String[] { method.getName()
                            , MethodUtil.getSignature(method)
                            };
    }

    /**
     * The body is empty, so the call only forces the static initializer above to run, once, if it
     * has not run yet.
     */
    public static void ensureLibraryLoaded() {}

    /**
     * Receives the record table built in the static block. Being private, it can be reached only
     * from within Library.
     */
    private static final native void nativeClassSetup(Object[][] records);
    private static final native void nativeClassShutdown(Class<?>[] classes);
}
