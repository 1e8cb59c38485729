/*
 * Stand-in for "skialocal", the Skia graphics runtime that the app and the native renderers load.
 * The renderer stand-ins draw plain pages without Skia, so this library only has to exist for
 * System.loadLibrary("skialocal") to succeed.
 */
int skialocal_present(void)
{
	return 1;
}
