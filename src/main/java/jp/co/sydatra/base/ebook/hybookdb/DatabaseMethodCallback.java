package jp.co.sydatra.base.ebook.hybookdb;

import java.util.EventObject;

public interface DatabaseMethodCallback<T> {
	/**
	 * Raw-typed callback that does nothing, for callers that don't need the result. Both arguments
	 * are ignored.
	 */
	public static DatabaseMethodCallback emptyInstance = new DatabaseMethodCallback() {
		@Override
		public void onMethodDone(Object result, EventObject e) {}
	};
	
	/**
	 * @param result returned value by the method
	 * @param e EventObject for database method
	 */
	public void onMethodDone(T result, EventObject e);
}
