/*
 * Binds to the DataStore service and keeps the IDataStore interface it hands back. startService
 * must run before stopService, and mDataStore is set only once the asynchronous connection
 * callback fires.
 */
package jp.co.sydatra.base.ebook.hybookdb.datastore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DataStoreProxy {

	private IDataStore mDataStore;

	private ServiceConnection mServiceConnection = null;
	private Intent mIntent = null;

	public void startService(Context context) {

		mIntent = new Intent(context, DataStore.class);

		// An existing connection object is reused, so a repeated start binds again with the same
		// callback.
		if(mServiceConnection == null) {

			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mDataStore = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mDataStore = IDataStore.Stub.asInterface(service);
				}
			};
		}

		// BIND_AUTO_CREATE creates the service if it is not running; this call returns before
		// onServiceConnected runs.
		context.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void stopService(Context context) {

		if(mServiceConnection != null) {
			context.unbindService(mServiceConnection);
			mServiceConnection = null;
		}

		context.stopService(mIntent);
	}
}
