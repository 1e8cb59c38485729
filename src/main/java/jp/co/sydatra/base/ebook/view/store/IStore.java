/*
 * Declares the single cache-clearing operation that store components expose.
 */
package jp.co.sydatra.base.ebook.view.store;

public interface IStore {
	void cashClear();
}
