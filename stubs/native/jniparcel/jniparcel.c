/*
 * Stand-in for "jniparcel", a JNI helper runtime that the app loads with hbdatabase. hbdatabase
 * builds its Java objects itself, so this library only has to exist for
 * System.loadLibrary("jniparcel") to succeed.
 */
int jniparcel_present(void)
{
	return 1;
}
