/*
 * Helpers that allocate direct NIO buffers in native byte order for passing data to OpenGL, plus a
 * debug dump of an EGL config's attributes to the Android log. Each typed allocator sizes its byte
 * buffer as the element count times the width from SizeOf and returns a typed view of it. Each
 * array overload allocates exactly array.length elements and copies the array in.
 */
package jp.co.sydatra.opengl;

import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class OpenGLUtil {

	/**
	 * Capacity counts elements, not bytes, so 10 doubles need 80 bytes. Native order matters
	 * because GL reads the memory directly. A capacity large enough to overflow the int product
	 * makes allocateDirect throw.
	 */
	public static DoubleBuffer makeDirectDoubleBuffer(int capacity) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * SizeOf.Double);
		return buffer.order(ByteOrder.nativeOrder()).asDoubleBuffer();
	}

	public static FloatBuffer makeDirectFloatBuffer(int capacity) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * SizeOf.Float);
		return buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public static IntBuffer makeDirectIntBuffer(int capacity) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * SizeOf.Int);
		return buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	public static ShortBuffer makeDirectShortBuffer(int capacity) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * SizeOf.Short);
		return buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	public static ByteBuffer makeDirectByteBuffer(int capacity) {
		return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
	}

	/**
	 * After put, the buffer's position is array.length, so callers must rewind or flip it before
	 * GL or any other reader uses it from the start.
	 */
	public static DoubleBuffer makeDirectBuffer(double[] array) {
		return makeDirectDoubleBuffer(array.length).put(array);
	}

	public static FloatBuffer makeDirectBuffer(float[] array) {
		return makeDirectFloatBuffer(array.length).put(array);
	}

	public static IntBuffer makeDirectBuffer(int[] array) {
		return makeDirectIntBuffer(array.length).put(array);
	}

	public static ShortBuffer makeDirectBuffer(short[] array) {
		return makeDirectShortBuffer(array.length).put(array);
	}

	/**
	 * As with the typed overloads, the returned buffer's position is left at array.length rather
	 * than 0.
	 */
	public static ByteBuffer makeDirectBuffer(byte[] array) {
		return makeDirectByteBuffer(array.length).put(array);
	}

	/**
	 * Queries each listed attribute into one reused one-element array and logs one line per
	 * attribute under the tag dumpConfig, between opening and closing lines that name the config.
	 */
	public static void dumpConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
		Pair<Integer, String>[] config_attrs = (Pair<Integer, String>[]) new Pair[] {
			Pair.create(EGL10.EGL_BUFFER_SIZE, "EGL10.EGL_BUFFER_SIZE"),
			Pair.create(EGL10.EGL_CONFIG_CAVEAT, "EGL10.EGL_CONFIG_CAVEAT"),
			Pair.create(EGL10.EGL_CONFIG_ID, "EGL10.EGL_CONFIG_ID"),
			Pair.create(EGL10.EGL_LEVEL, "EGL10.EGL_LEVEL"),
			Pair.create(EGL10.EGL_MAX_PBUFFER_HEIGHT, "EGL10.EGL_MAX_PBUFFER_HEIGHT"),
			Pair.create(EGL10.EGL_MAX_PBUFFER_PIXELS, "EGL10.EGL_MAX_PBUFFER_PIXELS"),
			Pair.create(EGL10.EGL_MAX_PBUFFER_WIDTH, "EGL10.EGL_MAX_PBUFFER_WIDTH"),
			Pair.create(EGL10.EGL_NATIVE_RENDERABLE, "EGL10.EGL_NATIVE_RENDERABLE"),
			Pair.create(EGL10.EGL_NATIVE_VISUAL_ID, "EGL10.EGL_NATIVE_VISUAL_ID"),
			Pair.create(EGL10.EGL_NATIVE_VISUAL_TYPE, "EGL10.EGL_NATIVE_VISUAL_TYPE"),
			Pair.create(EGL10.EGL_SAMPLES, "EGL10.EGL_SAMPLES"),
			Pair.create(EGL10.EGL_SAMPLE_BUFFERS, "EGL10.EGL_SAMPLE_BUFFERS"),
			Pair.create(EGL10.EGL_SURFACE_TYPE, "EGL10.EGL_SURFACE_TYPE"),
			Pair.create(EGL10.EGL_TRANSPARENT_TYPE, "EGL10.EGL_TRANSPARENT_TYPE"),
			Pair.create(EGL10.EGL_TRANSPARENT_BLUE_VALUE, "EGL10.EGL_TRANSPARENT_BLUE_VALUE"),
			Pair.create(EGL10.EGL_TRANSPARENT_GREEN_VALUE, "EGL10.EGL_TRANSPARENT_GREEN_VALUE"),
			Pair.create(EGL10.EGL_TRANSPARENT_RED_VALUE, "EGL10.EGL_TRANSPARENT_RED_VALUE"),
			Pair.create(EGL10.EGL_ALPHA_MASK_SIZE, "EGL10.EGL_ALPHA_MASK_SIZE"),
			Pair.create(EGL10.EGL_COLOR_BUFFER_TYPE, "EGL10.EGL_COLOR_BUFFER_TYPE"),
			Pair.create(EGL10.EGL_RENDERABLE_TYPE, "EGL10.EGL_RENDERABLE_TYPE"),
			Pair.create(EGL10.EGL_RED_SIZE, "EGL10.EGL_RED_SIZE"),
			Pair.create(EGL10.EGL_GREEN_SIZE, "EGL10.EGL_GREEN_SIZE"),
			Pair.create(EGL10.EGL_BLUE_SIZE, "EGL10.EGL_BLUE_SIZE"),
			Pair.create(EGL10.EGL_ALPHA_SIZE, "EGL10.EGL_ALPHA_SIZE"),
			Pair.create(EGL10.EGL_DEPTH_SIZE, "EGL10.EGL_DEPTH_SIZE"),
			Pair.create(EGL10.EGL_STENCIL_SIZE, "EGL10.EGL_STENCIL_SIZE"),
		};
		Log.d("dumpConfig", "(" + config.toString() + ") {");
		int[] value = new int[1];
		for (Pair<Integer, String> p : config_attrs) {
			egl.eglGetConfigAttrib(display, config, p.first, value);
			Log.d("dumpConfig", "  " + p.second + " = " + value[0]);
		}
		Log.d("dumpConfig", "}");
	}

	/**
	 * Byte widths of Java primitives, used to turn element counts into byte counts for
	 * allocateDirect; interface fields are implicitly public, static and final.
	 */
	public interface SizeOf {
		static final int Int = 4;
		static final int Float = 4;
		static final int Byte = 1;
		static final int Double = 8;
		static final int Short = 2;
	}
	
}
