/*
 * Gives viewer code one object for reading and writing book, reading-state, annotation, bookmark
 * and hashtag data held by the IDataStore service, either by a direct call or by a background call
 * that reports through a callback. bindDatabaseStore binds to the DataStore service, and its
 * connection stores the IDataStore interface in mDataStore once the connection is made;
 * unbindDataStore unbinds and stops the service. Each data method checks mDataStore
 * (isPurchaseBook and getHashtagsStartingWith check their arguments first) and returns a fixed
 * default while it is null. Otherwise it calls the matching store method: synchronously when the
 * callback is null, or inside an AsyncTaskCompat on the DB executor when a callback is given. In
 * the callback case the method returns its default at once, and the real result arrives later
 * through onMethodDone.
 */
package jp.co.sydatra.base.ebook.hybookdb.database;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Hashtag;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;
import jp.co.sydatra.base.ebook.hybookdb.datastore.DataStore;
import jp.co.sydatra.base.ebook.hybookdb.datastore.IDataStore;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat.ExecutorType;

public class ViewerDatabaseProxy {

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. Every data
     * method reads it to choose between calling the store and returning its default. It stays null
     * from construction until the first connection completes, and that happens asynchronously
     * after bindService has already returned, so calls made right after bindDatabaseStore still
     * get defaults.
     */
    private IDataStore mDataStore;
    /**
     * Created on the first bindDatabaseStore call and reused by later calls until unbindDataStore
     * sets it back to null. The caller's callback is captured when the connection is created, so a
     * second bind without an unbind in between keeps reporting connect and disconnect events to
     * the first caller's callback.
     */
    private ServiceConnection mServiceConnection = null;
    /**
     * Rebuilt on each bind and never cleared, so unbindDataStore can pass it to stopService; once
     * any bind has happened it stays non-null for the life of this object.
     */
    private Intent mIntent = null;

    //サービスにバインドする
    public void bindDatabaseStore(Context context, final ServiceConnection callback) {

        // The intent names the DataStore service class within the caller's context, and this same
        // intent is later handed to stopService.
        mIntent = new Intent(context, DataStore.class);
        if(mServiceConnection == null) {
            // The connection updates mDataStore before forwarding the event to the caller's
            // callback, so code run inside onServiceConnected can already use the data methods,
            // and code in onServiceDisconnected already sees them returning defaults.
            mServiceConnection = new ServiceConnection() {
    
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the field makes every later data call return its default until a
                    // reconnect; background tasks already started keep the local copy of the
                    // interface they took when they were created.
                    mDataStore = null;
                    if(callback != null) { callback.onServiceDisconnected(name); }
                }
    
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface turns the raw binder into the IDataStore interface that all data
                    // methods call through, whether the service lives in this process or another.
                    mDataStore = IDataStore.Stub.asInterface(service);
                    if(callback != null) { callback.onServiceConnected(name, service); }
                }
            };
        }

        // BIND_AUTO_CREATE starts the service if it is not already running. The connection passed
        // here is the one kept in mServiceConnection, and unbindDataStore must pass that same
        // object to unbindService.
        context.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    //サービスのバインドを解除
    public void unbindDataStore(Context context) {

        // The null check and the reset after it mean a repeated unbind skips unbindService. The
        // reset also makes the next bindDatabaseStore build a fresh connection that carries its
        // new callback.
        if(mServiceConnection != null) {

            context.unbindService(mServiceConnection); 
            mServiceConnection = null;
        }
        // stopService runs whenever any earlier bind set the intent, even if the connection was
        // already released. mDataStore is not cleared here; only onServiceDisconnected clears it.
        if(mIntent != null) {

            context.stopService(mIntent);
        }
    }

    /**
     * Fetches the List<String> the store keeps for a book, with isSample selecting the sample
     * copy's data. With no callback it blocks on the store call and returns the list. With a
     * callback it returns null straight away and later passes the list, typed as Object, to
     * onMethodDone. It returns null when the store is not bound or the blocking binder call fails.
     */
    public List<String> getFilePath(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        // When the proxy is unbound, control falls through to the final null without touching the
        // callback, so an asynchronous caller gets no notification at all in this case.
        if(mDataStore != null) {

            try {

                // A null callback selects the blocking path, and the binder call then runs on the
                // caller's own thread.
                if(callback == null) {

                    return mDataStore.getFilePath(bookId, isSample);
                }
                else {

                    // Copied into a final local so the task keeps using this interface even if
                    // onServiceDisconnected nulls the field before the task runs.
                    final IDataStore dataStore = mDataStore;
                    // ExecutorType.DB picks which AsyncTaskCompat executor runs doInBackground.
                    // executeParallel starts the task, and this method then returns null
                    // immediately, before any result exists.
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getFilePath(bookId, isSample);
                            } catch (RemoteException e) {

                                // A binder failure in the background reaches the callback as a
                                // null result rather than as an exception. The second onMethodDone
                                // argument is null on success and on failure alike.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            // Runs after the background call has finished, so the callback sees
                            // either the store's list or the null from a RemoteException.
                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                // Reached only from the blocking path, because the asynchronous path makes its
                // binder call inside the task's own try block.
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the Reading record for a book, or for its sample copy when isSample is true, using
     * the same blocking-or-callback split as getFilePath. The callback receives the Reading as an
     * Object. A null result can come from the store itself, from an unbound proxy, or from a
     * binder failure, and the proxy does not tell these apart.
     */
    public Reading getReadingInfo(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getReadingInfo(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    // The task is typed Object to match the DatabaseMethodCallback<Object>
                    // parameter, so callers cast the delivered value back to Reading.
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getReadingInfo(bookId, isSample);
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                // The blocking path maps RemoteException to null, the same value as an unbound
                // proxy.
                return null;
            }
        }
        return null;
    }

    /**
     * Loads the List<Annotation> stored for one book, or for its sample copy when isSample is
     * true. The list is passed through as the store returns it, with no filtering or sorting here.
     * In callback mode the immediate return is always null, so the list can only be read inside
     * onMethodDone.
     */
    public List<Annotation> getAnnotationArray(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAnnotationArray(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getAnnotationArray(bookId, isSample);
                            } catch (RemoteException e) {

                                // A background binder failure delivers null, which the callback
                                // cannot tell apart from a store that returned null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Same shape as getAnnotationArray but calls the store's bookmark query. Bookmarks also come
     * back as List<Annotation>, and the bookmark register and delete methods further down take the
     * same Annotation type and annotationId key.
     */
    public List<Annotation> getBookmarkArray(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getBookmarkArray(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getBookmarkArray(bookId, isSample);
                            } catch (RemoteException e) {

                                // A failure in the background task is reported to the callback as
                                // null, just as for the other list getters.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Returns the store's annotation count for a book as a long. Unlike the list getters, failures
     * become zero rather than null. An unbound proxy or a blocking binder error returns 0, and a
     * background binder error delivers 0L to the callback, so a zero count and a failure look the
     * same to the caller. In callback mode the immediate 0 is not the count.
     */
    public long getAnnotationCount(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAnnotationCount(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    // The task is typed Long so the store's primitive result is boxed for
                    // onPostExecute. The callback is declared with Object and receives that Long.
                    new AsyncTaskCompat<Void, Void, Long>(ExecutorType.DB) {

                        @Override
                        protected Long doInBackground(Void... params) {

                            try {

                                return dataStore.getAnnotationCount(bookId, isSample);
                            } catch (RemoteException e) {

                                // A boxed zero keeps the callback's argument non-null on failure,
                                // which differs from every other getter in this class.
                                return (long)0;
                            }
                        }

                        @Override
                        protected void onPostExecute(Long result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return 0;
            }
        }
        return 0;
    }

    /**
     * Paged form of getAnnotationArray: limit (int) and offset (long) are forwarded unchanged
     * along with bookId and isSample. For example, limit 20 and offset 40 reach the store as
     * exactly those two numbers; how they select rows is decided by the store, and neither value
     * is range-checked here. Null is returned when unbound, on a blocking binder failure, and
     * always as the immediate return in callback mode.
     */
    public List<Annotation> getAnnotationArrayLimit(final int bookId, final int limit, final long offset, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAnnotationArrayLimit(bookId, limit, offset, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                // The same four arguments are captured as finals, so the
                                // background call uses the values given at call time.
                                return dataStore.getAnnotationArrayLimit(bookId, limit, offset, isSample);
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Looks up the Book record for a book id, or for its sample copy when isSample is true. The
     * blocking path returns it directly. The callback path returns null and later hands the Book
     * to onMethodDone as an Object, or null if the binder call failed.
     */
    public Book getBookInformation(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getBookInformation(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getBookInformation(bookId, isSample);
                            } catch (RemoteException e) {

                                // Null is delivered on a background RemoteException, matching the
                                // blocking path's null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Takes no book id. Limit, isLibraryLocked and isSample are forwarded exactly as given, and
     * the List<LeftMenuThumbnail> comes back directly or as an Object through the callback. Null
     * covers an unbound proxy, a binder failure and the immediate return in callback mode.
     */
    public List<LeftMenuThumbnail> getLeftMenuThumbnailArray(final int Limit, final boolean isLibraryLocked, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getLeftMenuThumbnailArray(Limit, isLibraryLocked, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                // The three captured arguments are passed to the store in the same
                                // order as in the blocking call above.
                                return dataStore.getLeftMenuThumbnailArray(Limit, isLibraryLocked, isSample);
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Fetches the List<Author> recorded for a book, or for its sample copy when isSample is true.
     * It follows the standard split: the list is returned directly when no callback is given, and
     * otherwise is delivered later as an Object while this call returns null.
     */
    public List<Author> getAuthorArray(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAuthorArray(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getAuthorArray(bookId, isSample);
                            } catch (RemoteException e) {

                                // The callback receives null after a background binder failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Keyed by bookId alone, with no isSample argument. The callback is typed String, so
     * onMethodDone gets the id without a cast. Null means an unbound proxy, a binder failure, a
     * null from the store, or, in callback mode, simply that the result has not arrived yet.
     */
    public String getTitleId(final int bookId, DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getTitleId(bookId);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getTitleId(bookId);
                            } catch (RemoteException e) {

                                // Null again on a background failure; a String result has no
                                // separate failure marker.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    
    /**
     * Writes a Reading record for the chosen copy and returns the store's boolean. The blocking
     * path returns false when unbound or on a binder failure. The callback path returns false
     * immediately whatever the outcome, and its callback can receive TRUE, FALSE or null, null
     * meaning the background binder call threw.
     */
    public boolean registReadingInfo(final Reading reading, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registReadingInfo(reading, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    // A Boolean task is used rather than a primitive so that a failure can be
                    // signalled by null instead of false.
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.registReadingInfo(reading, isSample);
                            } catch (RemoteException e) {

                                // Null, not false, is delivered when the binder call fails, so
                                // callback code must check for null before unboxing the result to
                                // a boolean.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }
    
    /**
     * Stores a font size for one book as a double. For example, 1.5 is forwarded as 1.5 with no
     * rounding or range check. The return and callback conventions match registReadingInfo: false
     * is the immediate or failure value, and the callback may receive null.
     */
    public boolean updateFontSize(final int bookId, final double fontSize, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateFontSize(bookId, fontSize, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateFontSize(bookId, fontSize, isSample);
                            } catch (RemoteException e) {

                                // Background failure reaches the callback as null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Saves a long position value for the book's chosen copy, passed through unchanged. The proxy
     * does not compare it with any earlier value, so a smaller index simply replaces a larger one
     * if the store accepts it.
     */
    public boolean updateLastIndex(final int bookId, final long lastIndex, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateLastIndex(bookId, lastIndex, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateLastIndex(bookId, lastIndex, isSample);
                            } catch (RemoteException e) {

                                // Null is delivered to the callback when the background call
                                // throws.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Saves a caller-supplied long under the book's last date-time. The proxy does not read a
     * clock itself, so the caller decides both the moment and the unit of the value.
     */
    public boolean updateLastDateTime(final int bookId, final long lastDateTime, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateLastDateTime(bookId, lastDateTime, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateLastDateTime(bookId, lastDateTime, isSample);
                            } catch (RemoteException e) {

                                // Background failure yields null for the callback, false on the
                                // blocking path.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Sends the turning type through its getValue() result, because the store method takes that
     * value rather than the enum. lastTurning must be non-null, since getValue is called on it: on
     * the caller's thread in the blocking path, and inside doInBackground in the callback path,
     * where a null would throw outside the RemoteException catch.
     */
    public boolean updateLastTurning(final int bookId, final MetaDef.VIEWER_TURNING_TYPE lastTurning, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateLastTurning(bookId, lastTurning.getValue(), isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                // getValue is evaluated when the task runs, not when this method
                                // is called; for an enum constant the value is the same either
                                // way.
                                return dataStore.updateLastTurning(bookId, lastTurning.getValue(), isSample);
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Forwards an int line-space setting for one book and its sample flag. The value is not
     * validated here, and the result follows the boolean convention: false when unbound or on
     * blocking failure, and a possible null in the callback.
     */
    public boolean updateLineSpace(final int bookId, final int lineSpace, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateLineSpace(bookId, lineSpace, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateLineSpace(bookId, lineSpace, isSample);
                            } catch (RemoteException e) {

                                // Null for the callback on a background binder error.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Stores an int theme for one book. The number is passed through as given, and what each value
     * selects is defined outside this class.
     */
    public boolean updateTheme(final int bookId, final int theme, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateTheme(bookId, theme, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateTheme(bookId, theme, isSample);
                            } catch (RemoteException e) {

                                // A background failure gives the callback null rather than false.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Updates chosen fields of one annotation addressed by its id: Comment, markType and markColor
     * are forwarded with isSample, without sending a whole Annotation object. markColor travels as
     * a String exactly as supplied.
     */
    public boolean updateAnnotation(final int annotationId, final String Comment, final int markType, final String markColor, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateAnnotation(annotationId, Comment, markType, markColor, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                // All five arguments are final captures, so later changes to the
                                // caller's variables do not affect the queued call.
                                return dataStore.updateAnnotation(annotationId, Comment, markType, markColor, isSample);
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Sends a whole Annotation object to the store. In the callback path the object is captured by
     * reference and only handed to the binder when doInBackground runs, so changes the caller
     * makes to it after this method returns can reach the store.
     */
    public boolean updateAnnotationAll(final Annotation annotation, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateAnnotationAll(annotation, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateAnnotationAll(annotation, isSample);
                            } catch (RemoteException e) {

                                // Null for the callback when the background binder call fails.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Adds an Annotation for the given copy and returns the store's boolean. This differs from
     * registAnnotationBase, which returns an int from the store instead of a success flag.
     */
    public boolean registAnnotation(final Annotation annotation, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registAnnotation(annotation, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.registAnnotation(annotation, isSample);
                            } catch (RemoteException e) {

                                // Background failure gives the callback null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Registers an Annotation and returns the int the store produces; what that number identifies
     * is decided by the store. The blocking path returns -1 when unbound or when the binder call
     * fails. In callback mode -1 is returned at once, and the callback gets the Integer, or null
     * on failure, so -1 never reaches the callback.
     */
    public int registAnnotationBase(final Annotation annotation, final boolean isSample, DatabaseMethodCallback<Integer> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registAnnotationBase(annotation, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {

                        @Override
                        protected Integer doInBackground(Void... params) {

                            try {

                                return dataStore.registAnnotationBase(annotation, isSample);
                            } catch (RemoteException e) {

                                // An Integer task allows null here, whereas the synchronous path
                                // uses -1 for the same failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                // The blocking path's -1 for a binder failure matches the unbound default below.
                return -1;
            }
        }
        return -1;
    }

    /**
     * Removes one annotation by its id for the chosen copy and returns the store's boolean. False
     * is returned for unbound, blocking failure and every callback-mode call, so only the
     * callback's value reflects the actual deletion.
     */
    public boolean deleteAnnotation(final int annotationId, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.deleteAnnotation(annotationId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.deleteAnnotation(annotationId, isSample);
                            } catch (RemoteException e) {

                                // The callback receives null if the background binder call throws.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Bookmark counterpart of registAnnotation: it takes an Annotation object and returns the
     * store's boolean, with false as the immediate and failure value.
     */
    public boolean registBookmark(final Annotation annotation, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registBookmark(annotation, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.registBookmark(annotation, isSample);
                            } catch (RemoteException e) {

                                // Null signals a background failure to the callback.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Bookmark counterpart of registAnnotationBase. It returns the store's int, -1 when unbound or
     * when the blocking binder call fails, and -1 immediately in callback mode, where the callback
     * later gets the Integer or null.
     */
    public int registBookmarkBase(final Annotation annotation, final boolean isSample, DatabaseMethodCallback<Integer> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registBookmarkBase(annotation, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {

                        @Override
                        protected Integer doInBackground(Void... params) {

                            try {

                                return dataStore.registBookmarkBase(annotation, isSample);
                            } catch (RemoteException e) {

                                // Null, not -1, goes to the callback on a background failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return -1;
            }
        }
        return -1;
    }

    /**
     * Deletes a bookmark for the chosen copy; bookmarks are addressed by the same annotationId
     * parameter as annotations. The return is the store's boolean, or false as the default.
     */
    public boolean deleteBookmark(final int annotationId, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.deleteBookmark(annotationId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.deleteBookmark(annotationId, isSample);
                            } catch (RemoteException e) {

                                // Background failure delivers null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Takes no data arguments and asks the store to run its all-shelves smart bookshelf update.
     * The boolean result follows the usual convention, with the callback possibly receiving null.
     */
    public boolean updateSmartBookShelfAll(DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateSmartBookShelfAll();
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateSmartBookShelfAll();
                            } catch (RemoteException e) {

                                // Null for the callback when the background call throws.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Argument-free call to the store's bookshelf sort update; the result is returned directly, or
     * reaches the callback while false is returned at once.
     */
    public boolean updateBookshelfSortAll(DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateBookshelfSortAll();
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateBookshelfSortAll();
                            } catch (RemoteException e) {

                                // The callback gets null if the binder call fails in the
                                // background.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Despite its is-prefix name, it returns a CheckNextTitleData object from the store rather
     * than a boolean. Null means unbound, binder failure, a null from the store, or the immediate
     * callback-mode return; the callback receives the object typed as Object.
     */
    public CheckNextTitleData isExistsNextTitle(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.isExistsNextTitle(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.isExistsNextTitle(bookId, isSample);
                            } catch (RemoteException e) {

                                // Background failure yields null for the callback.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Mirror of isExistsNextTitle that calls the store's before-title query. It returns the same
     * CheckNextTitleData type, and its null cases are the same.
     */
    public CheckNextTitleData isExistsBeforeTitle(final int bookId, final boolean isSample, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.isExistsBeforeTitle(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.isExistsBeforeTitle(bookId, isSample);
                            } catch (RemoteException e) {

                                // Null reaches the callback on a background binder error.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Has no isSample argument: bookId, point, comment and simpleReviewId are forwarded unchanged,
     * and point is not range-checked here. The boolean convention applies, with false returned at
     * once in callback mode.
     */
    public boolean updateEvaluation(final int bookId, final int point, final String comment, final int simpleReviewId, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateEvaluation(bookId, point, comment, simpleReviewId);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateEvaluation(bookId, point, comment, simpleReviewId);
                            } catch (RemoteException e) {

                                // Null for the callback on failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Keyed only by bookId and returns the store's String. The callback is typed String. Null
     * covers both a missing value and a failure, in both modes.
     */
    public String getProgramId(final int bookId, DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getProgramId(bookId);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getProgramId(bookId);
                            } catch (RemoteException e) {

                                // Background failure delivers null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Same pattern as getProgramId but calls the store's getItemId; the String comes back directly
     * or through the typed callback.
     */
    public String getItemId(final int bookId, DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getItemId(bookId);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getItemId(bookId);
                            } catch (RemoteException e) {

                                // Null reaches the callback if the binder call throws.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Fetches a BookAttribute by bookId, with no sample flag. The callback is declared with
     * Object, so callers cast the delivered value.
     */
    public BookAttribute getBookAttribute(final int bookId, DatabaseMethodCallback<Object> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getBookAttribute(bookId);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {

                        @Override
                        protected Object doInBackground(Void... params) {

                            try {

                                return dataStore.getBookAttribute(bookId);
                            } catch (RemoteException e) {

                                // Background failure delivers null to the callback.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Returns the store's sync id String for one annotation of the chosen copy; null in every
     * failure case and as the immediate callback-mode return.
     */
    public String getAnnotationSyncId(final int annotationId, final boolean isSample, DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAnnotationSyncId(annotationId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getAnnotationSyncId(annotationId, isSample);
                            } catch (RemoteException e) {

                                // Null for the callback on a background binder error.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Book-level counterpart of getAnnotationSyncId, keyed by bookId and isSample.
     */
    public String getBookSyncId(final int bookId, final boolean isSample, DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getBookSyncId(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getBookSyncId(bookId, isSample);
                            } catch (RemoteException e) {

                                // The callback gets null after a background failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Answers whether the store records a book as purchased. Sample requests are answered before
     * the binding is even checked.
     */
    public boolean isPurchaseBook(final int bookId, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        // A sample request returns false before any other work, so the store is never asked and a
        // supplied callback is never invoked. Past this line isSample is always false, so the
        // value forwarded below is false in both paths.
        if(isSample) return false;
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.isPurchaseBook(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.isPurchaseBook(bookId, isSample);
                            } catch (RemoteException e) {

                                // Null is delivered to the callback on a background binder
                                // failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Returns the store's update date for one annotation as a long, using -1 when unbound or on a
     * blocking binder failure. The store method it calls is getAnnotationUpdateDate. In callback
     * mode -1 is returned at once, and the callback gets the Long, or null on failure.
     */
    public long getAnnotationupdateDate(final int annotationId, final boolean isSample, DatabaseMethodCallback<Long> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getAnnotationUpdateDate(annotationId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Long>(ExecutorType.DB) {

                        @Override
                        protected Long doInBackground(Void... params) {

                            try {

                                return dataStore.getAnnotationUpdateDate(annotationId, isSample);
                            } catch (RemoteException e) {

                                // The Long task uses null, not -1, to report a background failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Long result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                // -1 on blocking failure, the same as the unbound default.
                return -1;
            }
        }
        return -1;
    }

    /**
     * Asks the store to check a book's JSON file for the chosen copy and returns its boolean.
     * False also stands for unbound, for blocking failure and for every callback-mode call.
     */
    public boolean checkJsonFile(final int bookId, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.checkJsonFile(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.checkJsonFile(bookId, isSample);
                            } catch (RemoteException e) {

                                // The callback receives null on a background failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Sets an int line width on one annotation by id. The width is not validated here, and the
     * result follows the boolean convention.
     */
    public boolean updateGraffitiLineWidth(final int annotationId, final int lineWidth, final boolean isSample, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateGraffitiLineWidth(annotationId, lineWidth, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateGraffitiLineWidth(annotationId, lineWidth, isSample);
                            } catch (RemoteException e) {

                                // Null reaches the callback when the binder call throws.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Takes no arguments and returns the store's UUID String. Null means unbound, failure, or, in
     * callback mode, that the value will arrive later through the callback.
     */
    public String getUUID(DatabaseMethodCallback<String> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getUUID();
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {

                        @Override
                        protected String doInBackground(Void... params) {

                            try {

                                return dataStore.getUUID();
                            } catch (RemoteException e) {

                                // Background failure delivers null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Fetches the DisplayBookDetailData for a book and copy. Unlike most object getters, the
     * callback and task are typed with DisplayBookDetailData, so no cast is needed in
     * onMethodDone.
     */
    public DisplayBookDetailData getDisplayBookDetailData(final int bookId, final boolean isSample, DatabaseMethodCallback<DisplayBookDetailData> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getDisplayBookDetailData(bookId, isSample);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, DisplayBookDetailData>(ExecutorType.DB) {

                        @Override
                        protected DisplayBookDetailData doInBackground(Void... params) {

                            try {

                                return dataStore.getDisplayBookDetailData(bookId, isSample);
                            } catch (RemoteException e) {

                                // Null for the callback on a background binder error.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(DisplayBookDetailData result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Adds a hashtag string to the store, with no book or sample scope. It returns the store's
     * boolean, and false when unbound, on failure, or immediately in callback mode.
     */
    public boolean registHashtag(final String hashtag, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.registHashtag(hashtag);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.registHashtag(hashtag);
                            } catch (RemoteException e) {

                                // A background failure gives the callback null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Existence check for one hashtag string. Because false is also the unbound and failure
     * default, a false from the blocking path does not prove the tag is absent; the callback's
     * null separates failure from a real false.
     */
    public boolean isExistsHashtag(final String hashtag, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.isExistsHashtag(hashtag);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.isExistsHashtag(hashtag);
                            } catch (RemoteException e) {

                                // Null marks a background binder failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Forwards a single hashtag string to the store's update. The boolean result follows the usual
     * rules.
     */
    public boolean updateHashtag(final String hashtag, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.updateHashtag(hashtag);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.updateHashtag(hashtag);
                            } catch (RemoteException e) {

                                // The callback receives null when the background call fails.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Removes a hashtag by its string. False is returned when unbound, on blocking failure and at
     * once in callback mode.
     */
    public boolean deleteHashtag(final String hashtag, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.deleteHashtag(hashtag);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.deleteHashtag(hashtag);
                            } catch (RemoteException e) {

                                // Null for the callback on failure.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Asks the store whether a hashtag is marked deleted. This differs from isExistsHashtag,
     * although both return false on failure and when unbound.
     */
    public boolean hasHashtagDeleted(final String hashtag, DatabaseMethodCallback<Boolean> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.hasHashtagDeleted(hashtag);
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            try {

                                return dataStore.hasHashtagDeleted(hashtag);
                            } catch (RemoteException e) {

                                // Background failure delivers null.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return false;
            }
        }
        return false;
    }

    /**
     * Returns the store's Hashtag array of recently used tags, in the store's order. The callback
     * is typed Hashtag[], and null covers unbound, failure and the immediate callback-mode return.
     */
    public Hashtag[] getLastUsedHashtags(DatabaseMethodCallback<Hashtag[]> callback) {
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    return mDataStore.getLastUsedHashtags();
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, Hashtag[]>(ExecutorType.DB) {

                        @Override
                        protected Hashtag[] doInBackground(Void... params) {

                            try {

                                return dataStore.getLastUsedHashtags();
                            } catch (RemoteException e) {

                                // Null reaches the callback on a background binder error.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Hashtag[] result) {

                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                return null;
            }
        }
        return null;
    }

    /**
     * Looks up hashtags whose text starts with words and returns just their names as an
     * ArrayList<String>, converting the store's Hashtag array in both the blocking and the
     * callback path.
     */
    public ArrayList<String> getHashtagsStartingWith(final String words, DatabaseMethodCallback<ArrayList<String>> callback) {
        
        // Only input beginning with '#' is looked up; anything else returns null with no store
        // call and no callback. words must be non-null, because startsWith is called on it before
        // any other check.
        if(!words.startsWith("#")) return null;
        
        if(mDataStore != null) {

            try {

                if(callback == null) {

                    // The store returns full Hashtag objects; only their names are kept.
                    Hashtag[] resultHashtags = mDataStore.getHashtagsStartingWith(words);
                    
                    // An empty or null match is reported as null rather than an empty list, so
                    // callers get null for no match, for unbound and for failure alike.
                    if(resultHashtags == null || resultHashtags.length == 0) return null;
                    
                    ArrayList<String> list = new ArrayList<String>();
                    
                    // Names are copied in array order; for example, a two-element result gives a
                    // two-entry list whose first entry is element 0's getName().
                    for(Hashtag hashtag : resultHashtags) {
                        list.add(hashtag.getName());
                    }
                    
                    return list;
                }
                else {

                    final IDataStore dataStore = mDataStore;
                    new AsyncTaskCompat<Void, Void, ArrayList<String>>(ExecutorType.DB) {

                        @Override
                        protected ArrayList<String> doInBackground(Void... params) {

                            try {

                                // The background path repeats the same conversion inside
                                // doInBackground, so the callback receives the finished name list
                                // rather than the raw array.
                                Hashtag[] resultHashtags = dataStore.getHashtagsStartingWith(words);
                                
                                // Again, no match becomes null instead of an empty list.
                                if(resultHashtags == null || resultHashtags.length == 0) return null;
                                
                                ArrayList<String> list = new ArrayList<String>();
                                
                                for(Hashtag hashtag : resultHashtags) {
                                    list.add(hashtag.getName());
                                }
                                
                                return list;
                            } catch (RemoteException e) {

                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(ArrayList<String> result) {

                            // The callback gets the name list, or null for no match or a
                            // background binder failure.
                            callback.onMethodDone(result, null);
                            super.onPostExecute(result);
                        }

                    }.executeParallel();
                }
            } catch (RemoteException e) {

                // Blocking-path binder failure returns null, the same as the not-bound default
                // below.
                return null;
            }
        }
        return null;
    }
}
