/*
 * Stand-in for "uuid", the UUID runtime that the app loads with hbdatabase. hbdatabase makes its
 * UUIDs itself (NativeMethod4Viewer.getUUID), so this library only has to exist for
 * System.loadLibrary("uuid") to succeed.
 */
int uuid_present(void)
{
	return 1;
}
