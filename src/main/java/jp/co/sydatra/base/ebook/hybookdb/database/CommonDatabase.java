/*
 * An empty class whose no-argument constructor does nothing and keeps no state.
 */
package jp.co.sydatra.base.ebook.hybookdb.database;

public class CommonDatabase {
	public CommonDatabase()
	{

	}
}
