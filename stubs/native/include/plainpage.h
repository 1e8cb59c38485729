/*
 * Helpers shared by the plain renderer stand-ins (epub, xmdf_skia, ipv3, NativeDotBookEngine): an exception, an int
 * pair and a plain page drawn into the Bitmap the Java side hands over. Included by each library's C file.
 */
#ifndef PLAINPAGE_H
#define PLAINPAGE_H

#include <jni.h>
#include <stdlib.h>

static void throw_runtime(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static jintArray new_int_pair(JNIEnv *env, int a, int b)
{
	jint v[2];
	jintArray arr = (*env)->NewIntArray(env, 2);
	v[0] = a;
	v[1] = b;
	if (arr != NULL) (*env)->SetIntArrayRegion(env, arr, 0, 2, v);
	return arr;
}

/* Fills the bitmap white and draws a grey bar showing the page's place in the book. */
static void draw_page(JNIEnv *env, jobject bitmap, int page, int count)
{
	jclass cls;
	int w, h, bar, y, i;
	jintArray row;
	jint *px;

	if (bitmap == NULL) return;
	cls = (*env)->GetObjectClass(env, bitmap);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "eraseColor", "(I)V"), (jint)0xFFFFFFFF);
	w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) return;
	bar = h / 64 > 0 ? h / 64 : 1;
	px = malloc(sizeof(jint) * w * bar);
	row = (*env)->NewIntArray(env, w * bar);
	if (px == NULL || row == NULL) { free(px); return; }
	for (y = 0; y < bar; y++) {
		for (i = 0; i < w; i++) {
			int filled = count > 0 && i * count < w * (page + 1);
			px[y * w + i] = filled ? (jint)0xFF808080 : (jint)0xFFE0E0E0;
		}
	}
	(*env)->SetIntArrayRegion(env, row, 0, w * bar, px);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
			row, 0, w, 0, h - bar, w, bar);
	free(px);
	(*env)->DeleteLocalRef(env, row);
}

#endif
