/*
 * Stand-in for "gnustl_shared", the C++ standard library runtime that the app loads before its
 * native libraries. The libraries built here are plain C and need no C++ runtime, so this
 * library only has to exist for System.loadLibrary("gnustl_shared") to succeed.
 */
int gnustl_shared_present(void)
{
	return 1;
}
