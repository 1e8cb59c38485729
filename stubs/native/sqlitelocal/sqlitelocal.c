/*
 * Stand-in for "sqlitelocal", the SQLite build that the app loads for hbdatabase. It hands on to
 * Debian's SQLite: it links libsqlite3, which hbdatabase uses directly as well.
 */
#include <sqlite3.h>

const char *sqlitelocal_version(void)
{
	return sqlite3_libversion();
}
