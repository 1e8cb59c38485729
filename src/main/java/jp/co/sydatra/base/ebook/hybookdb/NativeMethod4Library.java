/*
 * Exposes the library database's native routines to Java through one shared object, wrapping each
 * private native method in a public method that also takes a DatabaseMethodCallback. With a null
 * callback, the wrapper takes NativeMethodBase.lock, runs the native call on the calling thread
 * and returns its result. With a callback, it queues an AsyncTaskCompat of ExecutorType.DB that
 * takes the same lock in doInBackground and hands the result to onMethodDone, while the wrapper
 * itself returns a fixed placeholder at once. Many wrappers call cancelSync inside the lock before
 * the native call, and several listing wrappers call reopen beforehand so a closed native database
 * is reinitialised. Because every wrapper holds NativeMethodBase.lock around its native call,
 * native calls made from those synchronized blocks never run at the same time.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchCondition;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat.ExecutorType;

/**
 * Keeps no fields beyond the singleton, so all mutable state lives in native code, in
 * NativeMethodBase.lock and in the sync service. Every public wrapper has the same shape. A new
 * native routine is added by declaring it private native at the bottom and copying a neighbouring
 * wrapper of the same kind, keeping the synchronized block and, where that neighbour has them, the
 * cancelSync or reopen steps.
 */
public class NativeMethod4Library {

	/**
	 * The one object callers use. The native methods here are instance methods, so the native side
	 * receives this object as the receiver of each call, and the private constructor keeps it the
	 * only one.
	 */
	public static final NativeMethod4Library instance =
			new NativeMethod4Library();

	/**
	 * Private, so instance stays the sole object. No setup is done here; reopen is the only place
	 * in this class that triggers native initialisation.
	 */
	private NativeMethod4Library() {

	}

	private void sendDBUpdateBroadcast() {
		Intent intent = new Intent("dbupdated");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(Application.getContext());
		manager.sendBroadcastSync(intent);
	}

	/**
	 * Stops the application's sync service through Application.getSyncService().cancel(). Wrappers
	 * call it inside the NativeMethodBase.lock block, right before the native call. The
	 * cancellation is therefore issued by the same thread that then runs the native routine, which
	 * in the callback path is the background task rather than the caller.
	 */
	private void cancelSync() {
		Application.getSyncService().cancel();
	}
	
	// Re-initializes the native database when it has been closed
	private void reopen() {
		// isClosed is a native query. When it reports false nothing else happens, so calling
		// reopen on an open database costs only that check.
		if (isClosed()) {
			// Passes false to nativeMethodINIT. reopen runs on the calling thread, before the
			// wrapper takes NativeMethodBase.lock and before any background task is queued, so
			// even the callback path performs this step synchronously.
			NativeMethodBase.instance.nativeMethodINIT(false);
		}
	}
	
	/**
	 * Template for every wrapper below: the callback argument chooses between a blocking call and
	 * a queued one. The int array is captured by reference, so in the callback path the native
	 * routine sees what the array holds when doInBackground runs, not when this method was called.
	 * Keep the array unchanged until onMethodDone fires.
	 */
	public boolean checkDeletedShelf(final int[] shelfIdArray,
			DatabaseMethodCallback<Boolean> callback) {
		// A null callback selects the blocking branch, and the primitive boolean from the native
		// routine is returned directly.
		if (callback == null) {
			// Holding NativeMethodBase.lock makes this call wait for any queued task that
			// currently holds it, and it keeps other wrappers out until the native routine
			// returns.
			synchronized (NativeMethodBase.lock) {
				return checkDeletedShelf(shelfIdArray);
			}
		} else {
			// With a callback, the work moves to an AsyncTaskCompat of ExecutorType.DB. Its result
			// type Boolean is the boxed form of the native boolean.
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					// The background thread takes the same lock, so a queued call and a blocking
					// call made on another thread are serialised against each other.
					synchronized (NativeMethodBase.lock) {
						return checkDeletedShelf(shelfIdArray);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Delivers the result with null as the second argument. callback is not
					// declared final but is never reassigned, so Java lets the anonymous class
					// capture it as effectively final.
					callback.onMethodDone(result, null);
					// The superclass hook runs after the callback, so whatever it does happens
					// once onMethodDone has returned.
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Placeholder only. The real answer arrives in onMethodDone, so a caller that passed a
			// callback must not treat this false as the check's outcome.
			return false;
		}
	}

	/**
	 * Same pattern as checkDeletedShelf, with destBookShelfId passed through unchanged. Neither
	 * check calls cancelSync or reopen, so both run against the database in whatever state it is
	 * in.
	 */
	public boolean checkMovedShelf(final int[] shelfIdArray, final int destBookShelfId,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return checkMovedShelf(shelfIdArray, destBookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return checkMovedShelf(shelfIdArray, destBookShelfId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Returned at once in the callback path. For example, a later native true still shows
			// up here as false, and only onMethodDone carries the true.
			return false;
		}
	}

	/**
	 * Calls reopen before choosing a branch, so even the callback path reinitialises a closed
	 * database on the calling thread. The native routine is then called with isLocked false.
	 */
	public Object getBookShelfArray(final DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				// The boolean literal selects the native flag. The locked variant below passes
				// true to the same private native method.
				return getBookShelfArray(false);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookShelfArray(false);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Placeholder null. The native Object, whatever its runtime type, reaches the caller
			// only through onMethodDone.
			return null;
		}
	}
	
	/**
	 * Identical to getBookShelfArray, including the reopen step, except that true is passed as the
	 * native isLocked argument. Both wrappers share one private native method.
	 */
	public Object getBookShelfArrayLocked(final DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookShelfArray(true);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookShelfArray(true);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// As in getBookShelfArray, null is returned at once in the callback path, and the
			// shelf list arrives later through onMethodDone.
			return null;
		}
	}

	/**
	 * Like getBookShelfArray, with reopen first, but routed to the separate native
	 * getBookShelfArrayForced, which takes no flag at all.
	 */
	public Object getBookShelfArrayForced(final DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookShelfArrayForced();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookShelfArrayForced();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Fetches by bookshelf_id. Unlike the array variants above, it does not call reopen first.
	 */
	public Object getBookShelf(final int bookshelf_id,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookShelf(bookshelf_id);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookShelf(bookshelf_id);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Null placeholder. The native Object for bookshelf_id is passed to onMethodDone once
			// the task has run under the lock.
			return null;
		}
	}

	/**
	 * Takes no arguments and skips reopen. The blocking branch returns the native Object; the
	 * callback branch returns null and delivers the Object later.
	 */
	public Object getSmartBookShelfArray(final DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSmartBookShelfArray();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSmartBookShelfArray();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Calls reopen, then forwards bookShelfId, startIndex, num and isGetCount unchanged. No range
	 * checking happens in Java, so a negative startIndex or num reaches the native routine exactly
	 * as given.
	 */
	public Object getShelfArray(final int bookShelfId, final int startIndex, final int num,
			final boolean isGetCount, DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getShelfArray(bookShelfId, startIndex, num, isGetCount);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						// All four values are final parameters captured by the task. Their values
						// are fixed at the moment of the wrapper call, even though the native call
						// may run later.
						return getShelfArray(bookShelfId, startIndex, num, isGetCount);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Same as getShelfArray without the two paging arguments. Only isGetCount is forwarded, after
	 * reopen.
	 */
	public Object getShelfArrayAll(final boolean isGetCount,
			DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getShelfArrayAll(isGetCount);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getShelfArrayAll(isGetCount);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Forwards bookShelfId, sectionType, startIndex and num unchanged. Unlike getShelfArray, it
	 * does not call reopen first.
	 */
	public Object getSectionArray(final int bookShelfId, final int sectionType, final int startIndex,
			final int num, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSectionArray(bookShelfId, sectionType, startIndex, num);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSectionArray(bookShelfId, sectionType, startIndex, num);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * The blocking branch returns the native int directly. In the callback path the int is boxed
	 * to Integer; for example, a native 3 arrives as Integer 3 in onMethodDone.
	 */
	public int getShelfIndex(final int shelfId, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getShelfIndex(shelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getShelfIndex(shelfId);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Placeholder 0 is returned whatever the native result turns out to be. Only
			// onMethodDone carries the real value.
			return 0;
		}
	}

	/**
	 * reopen runs first, then shelfId, startIndex and num are forwarded as given to the native
	 * getBookArray.
	 */
	public Object getBookArray(final int shelfId, final int startIndex, final int num,
			DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookArray(shelfId, startIndex, num);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookArray(shelfId, startIndex, num);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * The five int arguments are forwarded in the native signature's order: bookShelfId,
	 * sectionType, sectionIndex, startIndex, num. Swapping any two still compiles, because all are
	 * int, but the native routine then receives different values in each position. reopen runs
	 * first.
	 */
	public Object getSmartBookArray(final int bookShelfId, final int sectionType, final int sectionIndex,
			final int startIndex, final int num, DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSmartBookArray(bookShelfId, sectionType, sectionIndex, startIndex, num);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSmartBookArray(bookShelfId, sectionType, sectionIndex, startIndex, num);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Calls reopen and passes a bookshelf id. Its sibling below takes a shelf id instead, and both
	 * are plain int, so the compiler cannot catch a mix-up between them.
	 */
	public Object getReservationBookArrayForBookshelf(final int bookshelfId,
			DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getReservationBookArrayForBookshelf(bookshelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getReservationBookArrayForBookshelf(bookshelfId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Same flow as the bookshelf variant, reopen included, but routed to the native
	 * getReservationBookArrayForShelf.
	 */
	public Object getReservationBookArrayForShelf(final int shelfId,
			DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getReservationBookArrayForShelf(shelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getReservationBookArrayForShelf(shelfId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}
	
	/**
	 * Calls neither reopen nor cancelSync. The only per-call state is bookId, captured as a final
	 * parameter for the background task.
	 */
	public Object getBookPosition(final int bookId,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookPosition(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookPosition(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Argument order is bookId, bookShelfId, sectionType, the same as getSortBookPosition below.
	 * The two differ only in which native routine they reach.
	 */
	public Object getSmartBookPosition(final int bookId, final int bookShelfId, final int sectionType,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSmartBookPosition(bookId, bookShelfId, sectionType);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSmartBookPosition(bookId, bookShelfId, sectionType);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Mirror of getSmartBookPosition, bound to the native getSortBookPosition. It also returns
	 * null at once when a callback is given.
	 */
	public Object getSortBookPosition(final int bookId, final int bookShelfId, final int sectionType,
									  DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSortBookPosition(bookId, bookShelfId, sectionType);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSortBookPosition(bookId, bookShelfId, sectionType);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Returns the native Object as it is. The wrapper performs no cast, so the caller casts to
	 * whatever type the native side builds.
	 */
	public Object getBookInformation(final int bookId,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookInformation(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookInformation(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Parameterless query. With a callback, the wrapper returns null immediately, and onMethodDone
	 * later receives the native Object.
	 */
	public Object getGenreArray(DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getGenreArray();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getGenreArray();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Same parameterless form as getGenreArray, bound to the native getAuthorArray. It is not to
	 * be confused with getAuthorArrayWithBookId near the end, which takes a bookId.
	 */
	public Object getAuthorArray(DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAuthorArray();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAuthorArray();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Another parameterless query under the shared lock. It has the null placeholder and delayed
	 * delivery of getGenreArray.
	 */
	public Object getPublisherArray(
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getPublisherArray();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getPublisherArray();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Parameterless query held under the shared lock. Neither reopen nor cancelSync is involved.
	 */
	public Object getPreferenceLibraryInformation(
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getPreferenceLibraryInformation();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getPreferenceLibraryInformation();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * The native long is boxed to Long for the callback, so the callback type is Long rather than
	 * Object. The blocking branch returns the primitive directly.
	 */
	public long getBooksFileSizeAll(DatabaseMethodCallback<Long> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBooksFileSizeAll();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Long>(ExecutorType.DB) {
				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBooksFileSizeAll();
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Placeholder 0 in the callback path. A real total, say 1048576, arrives as Long
			// 1048576 through onMethodDone.
			return 0;
		}
	}

	/**
	 * First of the wrappers that cancel sync. Inside the lock, in both branches, cancelSync runs
	 * before the native deletion, so sync is stopped even if the deletion then reports false.
	 * fileOnly is forwarded unchanged.
	 */
	public boolean deleteBook(final int bookId, final boolean fileOnly,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				// cancelSync sits inside the synchronized block, so it waits for the lock just as
				// the native call does, and the two steps run back to back on one thread.
				cancelSync();
				return deleteBook(bookId, fileOnly);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteBook(bookId, fileOnly);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			// Returns true at once in the callback path, before anything has been deleted. A
			// native false later reaches only onMethodDone.
			return true;
		}
	}

	/**
	 * height is passed before width, matching the native signature. Both are int, so reversing
	 * them at a call site compiles without warning. cancelSync runs first, as in deleteBook.
	 */
	public boolean updateThumbnailSize(final int bookId, final int height, final int width,
			final int type, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateThumbnailSize(bookId, height, width, type);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateThumbnailSize(bookId, height, width, type);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Forwards point, comment and simpleReviewId after cancelSync. comment is passed through
	 * without a null check, so a null String reaches the native routine as null.
	 */
	public boolean updateEvaluation(final int bookId, final int point, final String comment,
			final int simpleReviewId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateEvaluation(bookId, point, comment, simpleReviewId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateEvaluation(bookId, point, comment, simpleReviewId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * cancelSync runs, then the native update receives bookId and mode as given. The callback path
	 * returns true at once.
	 */
	public boolean updateDisplayMode(final int bookId, final int mode,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateDisplayMode(bookId, mode);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateDisplayMode(bookId,mode);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * bookIdArray is shared with the background task by reference, so changing it before
	 * onMethodDone can change what the native move receives. The destination arguments follow the
	 * native order: destBookShelfId, destShelfId, destPosition.
	 */
	public boolean updateBookPosition(final int[] bookIdArray, final int destBookShelfId,
			final int destShelfId, final int destPosition,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookPosition(bookIdArray, destBookShelfId, destShelfId, destPosition);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookPosition(bookIdArray, destBookShelfId, destShelfId, destPosition);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}
	
	/**
	 * Forwards isDeleteBookShelf unchanged after cancelSync. As with updateBookPosition, the
	 * native call reads the id array only when the task runs.
	 */
	public boolean updateShelfPosition(final int[] shelfIdArray, final int destBookShelfId,
			final int destIndex, final boolean isDeleteBookShelf,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateShelfPosition(shelfIdArray, destBookShelfId, destIndex, isDeleteBookShelf);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateShelfPosition(shelfIdArray, destBookShelfId, destIndex, isDeleteBookShelf);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Calls neither cancelSync nor reopen, and bookId is the only argument. Null is returned at
	 * once when a callback is supplied.
	 */
	public Object getRelatedShelfOfSeries(final int bookId,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getRelatedShelfOfSeries(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getRelatedShelfOfSeries(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Same shape as getRelatedShelfOfSeries, bound to the native getRelatedShelfOfAuthor.
	 */
	public Object getRelatedShelfOfAuthor(final int bookId,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getRelatedShelfOfAuthor(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getRelatedShelfOfAuthor(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Single-shelf counterpart of moveShelfs. It takes one shelfId instead of an array, with the
	 * same destBookShelfId and destIndex, and calls cancelSync first.
	 */
	public boolean moveShelfbyLongTap(final int shelfId, final int destBookShelfId, final int destIndex,
									  DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return moveShelfbyLongTap(shelfId, destBookShelfId, destIndex);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return moveShelfbyLongTap(shelfId, destBookShelfId, destIndex);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * cancelSync runs, then the native call receives the array. The placeholder true in the
	 * callback path says nothing about whether any shelf actually moved.
	 */
	public boolean moveShelfs(final int[] shelfIdArray, final int destBookShelfId, final int destIndex,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return moveShelfs(shelfIdArray, destBookShelfId, destIndex);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return moveShelfs(shelfIdArray, destBookShelfId, destIndex);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * name is forwarded as given after cancelSync, including null or empty values, since Java does
	 * no checking here.
	 */
	public boolean updateShelfName(final int shelfId, final String name,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateShelfName(shelfId, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateShelfName(shelfId, name);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * cancelSync runs, then the native deletion. Compare checkDeletedShelf, which runs without
	 * cancelSync.
	 */
	public boolean deleteShelf(final int shelfId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return deleteShelf(shelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteShelf(shelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Returns the native int. In the callback path the wrapper returns -1, and the Integer result
	 * comes through onMethodDone. Argument order is index, bookShelfId, name.
	 */
	public int registShelfBase(final int index, final int bookShelfId, final String name,
			DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registShelfBase(index, bookShelfId, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registShelfBase(index, bookShelfId, name);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * Same arguments as registShelfBase, but the native routine returns boolean. The callback type
	 * is therefore Boolean, and the placeholder is true rather than -1.
	 */
	public boolean registShelf(final int index, final int bookShelfId, final String name,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registShelf(index, bookShelfId, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registShelf(index, bookShelfId, name);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * position and name go to the native registBookShelf after cancelSync. -1 is the callback-path
	 * placeholder; for example, a native 12 arrives as Integer 12 in onMethodDone.
	 */
	public int registBookShelf(final int position, final String name,
			DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registBookShelf(position, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registBookShelf(position, name);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * Rename for a regular bookshelf. updateSmartBookShelfName further down has the same parameter
	 * types but its own native routine, so the choice of wrapper decides which one runs.
	 */
	public boolean updateBookShelfName(final int bookShelfId, final String name,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfName(bookShelfId, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfName(bookShelfId, name);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * backgroundData is passed by reference, so in the callback path the native routine reads its
	 * fields when the task runs, not when this method is called. urlResetFlag is forwarded
	 * unchanged after cancelSync.
	 */
	public boolean updateBookShelfBackGround(final int bookShelfId,
			final BookShelfBackgroundData backgroundData, final boolean urlResetFlag,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfBackGround(bookShelfId, backgroundData, urlResetFlag);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfBackGround(bookShelfId, backgroundData, urlResetFlag);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Same parameters and flow as updateBookShelfBackGround, cancelSync included, routed to the
	 * native updateSmartBookShelfBackGround.
	 */
	public boolean updateSmartBookShelfBackGround(final int bookShelfId,
			final BookShelfBackgroundData backgroundData, final boolean urlResetFlag,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfBackGround(bookShelfId, backgroundData, urlResetFlag);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfBackGround(bookShelfId, backgroundData, urlResetFlag);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * cancelSync runs, then the native reposition receives destPosition exactly as given. No
	 * bounds check happens in Java.
	 */
	public boolean updateBookShelfPosition(final int bookShelfId, final int destPosition,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfPosition(bookShelfId, destPosition);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfPosition(bookShelfId, destPosition);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Counterpart of updateBookShelfPosition, bound to the smart-bookshelf native routine, with
	 * the same cancelSync step and placeholder true.
	 */
	public boolean updateSmartBookShelfPosition(final int bookShelfId, final int destPosition,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfPosition(bookShelfId, destPosition);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfPosition(bookShelfId, destPosition);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Returns the native String. With a callback, the wrapper returns an empty string at once, so
	 * an empty return in that path carries no information.
	 */
	public String getSecretPassword(
			DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSecretPassword();
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSecretPassword();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return "";
		}
	}

	/**
	 * Takes the condition object SSC, plus name, background data and urlResetFlag. cancelSync runs
	 * first. The native int comes back directly, or in the callback path as an Integer through
	 * onMethodDone while -1 is returned.
	 */
	public int registSmartBookShelfBase(final SmartSearchCondition SSC, final String name,
			final BookShelfBackgroundData backgroundData, final boolean urlResetFlag,
			DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registSmartBookShelfBase(SSC, name, backgroundData, urlResetFlag);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registSmartBookShelfBase(SSC, name, backgroundData, urlResetFlag);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * Shorter form without background data. Its callback-path placeholder is false, while
	 * registSmartBookShelfwithBackground below returns true.
	 */
	public boolean registSmartBookShelf(final SmartSearchCondition SSC, final String name,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registSmartBookShelf(SSC, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registSmartBookShelf(SSC, name);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Takes the same four inputs as registSmartBookShelfBase but is bound to a boolean native
	 * routine. Its placeholder is true.
	 */
	public boolean registSmartBookShelfwithBackground(final SmartSearchCondition SSC, final String name,
			final BookShelfBackgroundData backgroundData, final boolean urlResetFlag,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registSmartBookShelfwithBackground(SSC, name, backgroundData, urlResetFlag);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registSmartBookShelfwithBackground(SSC, name, backgroundData, urlResetFlag);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Renames a smart bookshelf after cancelSync. Its parameters have the same types as
	 * updateBookShelfName, but it reaches a different native routine.
	 */
	public boolean updateSmartBookShelfName(final int bookShelfId, final String name,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfName(bookShelfId, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfName(bookShelfId, name);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Argument order is bookshelfId, SSC, name, matching the native signature. The native call
	 * reads SSC when it runs, so in the callback path the object should not change until
	 * onMethodDone.
	 */
	public boolean updateSmartBookShelf(final int bookshelfId, final SmartSearchCondition SSC,
			final String name, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelf(bookshelfId, SSC, name);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelf(bookshelfId, SSC, name);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * cancelSync runs, then the native delete of the smart bookshelf. The placeholder is true.
	 */
	public boolean deleteSmartBookShelf(final int bookshelfId,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return deleteSmartBookShelf(bookshelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteSmartBookShelf(bookshelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Unlike the other regist wrappers, it issues no cancelSync. commit is forwarded unchanged.
	 */
	public boolean registDefaultBookShelf(final boolean commit,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return registDefaultBookShelf(commit);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registDefaultBookShelf(commit);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * Returns the native String for bookshelfId. The callback path returns an empty string as a
	 * placeholder.
	 */
	public String getSearchConditionJson(final int bookshelfId,
			DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSearchConditionJson(bookshelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSearchConditionJson(bookshelfId);
					}
				}
				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return "";
		}
	}

	/**
	 * Counterpart that takes a JSON string. jsonCondition is forwarded without any parsing or
	 * validation in Java.
	 */
	public Object getSearchConditionClass(final String jsonCondition,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSearchConditionClass(jsonCondition);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSearchConditionClass(jsonCondition);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * cancelSync runs, then the native delete. Compare deleteAndMoveBookshelf, which also takes a
	 * destination id.
	 */
	public boolean deleteBookShelf(final int bookShelfId,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return deleteBookShelf(bookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteBookShelf(bookShelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * bookshelfId and destBookshelfId are both int and forwarded in that order. Passing them
	 * reversed compiles, but the native routine then receives the two ids swapped.
	 */
	public boolean deleteAndMoveBookshelf(final int bookshelfId, final int destBookshelfId,
			DatabaseMethodCallback<Boolean> callback){
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return deleteAndMoveBookshelf(bookshelfId, destBookshelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteAndMoveBookshelf(bookshelfId, destBookshelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return true;
		}
	}

	/**
	 * searchWord goes to the native routine as given, with no trimming or null handling in Java.
	 */
	public Object getSearchResult(final String searchWord,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSearchResult(searchWord);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSearchResult(searchWord);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Same input as getSearchResult, routed to a different native routine that returns its own
	 * Object.
	 */
	public Object getSearchResultBookArray(final String searchWord,
			DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSearchResultBookArray(searchWord);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSearchResultBookArray(searchWord);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * cancelSync runs first. The callback path returns false at once, unlike most of the update
	 * wrappers above, which return true.
	 */
	public boolean updateSmartBookShelfSpecify(final int bookShelfId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfSpecify(bookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfSpecify(bookShelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless variant of updateSmartBookShelfSpecify, with the same cancelSync step and the
	 * same placeholder false.
	 */
	public boolean updateSmartBookShelfAll(DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfAll();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfAll();
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * The native int is returned directly. In the callback path -1 is returned at once, and the
	 * real status arrives as an Integer.
	 */
	public int getFileStatus(final int bookId,
			DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getFileStatus(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getFileStatus(bookId);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * Declared to return Object, yet the callback path returns the literal -1, which Java
	 * autoboxes to Integer. A caller that casts the return value in that path gets that Integer,
	 * not the native result.
	 */
	public Object getNoLinkBooks(DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getNoLinkBooks();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getNoLinkBooks();
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * Same shape as getNoLinkBooks, including the boxed Integer -1 returned in the callback path.
	 */
	public Object getNotBuyingBooks(DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getNotBuyingBooks();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getNotBuyingBooks();
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * The native int is returned directly, with -1 as the callback-path placeholder.
	 */
	public int getDefaultBookShelfID(
			DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getDefaultBookShelfID();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getDefaultBookShelfID();
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * filePath is forwarded as given. The callback path returns false at once, so an immediate
	 * false does not mean the native check found nothing.
	 */
	public boolean hasSameFile(final String filePath,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return hasSameFile(filePath);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return hasSameFile(filePath);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * isGetDescription is forwarded unchanged together with bookId. The native Object comes back
	 * directly or through onMethodDone.
	 */
	public Object getListBookDetail(final int bookId, final boolean isGetDescription, DatabaseMethodCallback<Object> callback) {
        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return getListBookDetail(bookId, isGetDescription);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
                @Override
                protected Object doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return getListBookDetail(bookId, isGetDescription);
                    }
                }
                @Override
                protected void onPostExecute(Object result) {
                    callback.onMethodDone(result, null);
                    super.onPostExecute(result);
                }
            }.executeParallel();
            return null;
        }
    }

	/**
	 * No cancelSync here, unlike most update wrappers. The arguments bookShelfId, lastShelfIndex,
	 * lastBookPosition and lastBookId go to the native routine in that order.
	 */
	public boolean updateBookShelfLastReadingData(final int bookShelfId, final int lastShelfIndex,
	                                              final int lastBookPosition, final int lastBookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateBookShelfLastReadingData(bookShelfId, lastShelfIndex, lastBookPosition, lastBookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookShelfLastReadingData(bookShelfId, lastShelfIndex, lastBookPosition, lastBookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Shelf-level variant with three ints. It also skips cancelSync and returns false as its
	 * placeholder.
	 */
	public boolean updateShelfLastReadingData(final int shelfId, final int lastBookPosition,
			final int lastBookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateShelfLastReadingData(shelfId, lastBookPosition, lastBookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateShelfLastReadingData(shelfId, lastBookPosition, lastBookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * The parameters are not declared final but are never reassigned, so the anonymous task can
	 * capture them as effectively final. The five ints are forwarded in native order, and no
	 * cancelSync is issued.
	 */
	public boolean updateSmartBookShelfLastReadingData(int bookShelfId, int lastSectionType, int lastSectionIndex, int lastSectionOrder,
	                                                   int lastBookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateSmartBookShelfLastReadingData(bookShelfId, lastSectionType, lastSectionIndex, lastSectionOrder, lastBookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateSmartBookShelfLastReadingData(
								bookShelfId, lastSectionType, lastSectionIndex, lastSectionOrder, lastBookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * bookId is effectively final and captured by the task. The native int returns directly, with
	 * -1 as the callback-path placeholder.
	 */
	public int getPurchaseDeviceType(int bookId, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getPurchaseDeviceType(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getPurchaseDeviceType(bookId);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return -1;
		}
	}

	/**
	 * The native String is returned directly. The callback path returns an empty string
	 * placeholder before the lookup has run.
	 */
	public String getProgramId(int bookId, DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getProgramId(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getProgramId(bookId);
					}
				}
				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return "";
		}
	}

	/**
	 * Same flow as getProgramId, bound to the native getSyncId.
	 */
	public String getSyncId(int bookId, DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSyncId(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSyncId(bookId);
					}
				}
				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return "";
		}
	}

	/**
	 * cancelSync runs, then downloadUrl and commit are forwarded unchanged. The placeholder is
	 * false.
	 */
	public boolean updateDownloadUrl(final int bookId, final String downloadUrl, final boolean commit, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateDownloadUrl(bookId, downloadUrl, commit);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateDownloadUrl(bookId, downloadUrl, commit);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * SSC and limit are forwarded as given. Neither reopen nor cancelSync runs, so the sync
	 * service is left alone.
	 */
	public Object getSmartBookShelfPreviewData(final SmartSearchCondition SSC, final int limit, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSmartBookShelfPreviewData(SSC, limit);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSmartBookShelfPreviewData(SSC, limit);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Count counterpart of the preview data call. SSC is not declared final but is effectively
	 * final. The callback path returns 0, and a native count of 5 arrives as Integer 5.
	 */
	public int getSmartBookShelfPreviewCount(SmartSearchCondition SSC, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSmartBookShelfPreviewCount(SSC);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSmartBookShelfPreviewCount(SSC);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return 0;
		}
	}

	/**
	 * Parameterless. cancelSync runs before the native call, and false is returned at once when a
	 * callback is given.
	 */
	public boolean registPresetSmartBookShelf(DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registPresetSmartBookShelf();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registPresetSmartBookShelf();
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * type.getValue() converts the MetaDef enum to the int the native routine takes, and it is
	 * evaluated inside the lock after cancelSync. A null type therefore throws
	 * NullPointerException only after sync has already been cancelled.
	 */
	public boolean updateBookShelfDisplayType(int bookshelfId, final MetaDef.BOOKSHELF_DISPLAY_TYPE type,
	                                          DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfDisplayType(bookshelfId, type.getValue());
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfDisplayType(bookshelfId, type.getValue());
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Same enum conversion and step order as updateBookShelfDisplayType, routed to the
	 * smart-bookshelf native routine.
	 */
	public boolean updateSmartBookShelfDisplayType(int bookshelfId, final MetaDef.BOOKSHELF_DISPLAY_TYPE type,
	                                               DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSmartBookShelfDisplayType(bookshelfId, type.getValue());
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSmartBookShelfDisplayType(bookshelfId, type.getValue());
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Returns the native boolean. The callback path returns false immediately, which is not the
	 * result of the limit check.
	 */
	public boolean isReadingLimitOver(int bookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isReadingLimitOver(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isReadingLimitOver(bookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}
	
	/**
	 * Same shape as isReadingLimitOver, bound to the redownload variant, with placeholder false.
	 */
	public boolean isRedownloadLimitOver(final int bookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isRedownloadLimitOver(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isRedownloadLimitOver(bookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless query returning an int. 0 is the callback-path placeholder, and the real value
	 * comes as an Integer.
	 */
	public int existLimitedContent(DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return existLimitedContent();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existLimitedContent();
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return 0;
		}
	}
	
	/**
	 * limit and notify are long values passed through without conversion after cancelSync. The
	 * placeholder is false.
	 */
	public boolean updateRedownloadLimit(final int bookId, final long limit, final long notify,
			DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateRedownloadLimit(bookId, limit, notify);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateRedownloadLimit(bookId, limit, notify);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * cancelSync runs, then bookShelfId and commit are forwarded. The placeholder is false.
	 */
	public boolean registBookShelfSortBase(final int bookShelfId, final boolean commit, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registBookShelfSortBase(bookShelfId, commit);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registBookShelfSortBase(bookShelfId, commit);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Follows registBookShelfSortBase without the commit flag: cancelSync first, then the native
	 * call.
	 */
	public boolean registBookShelfSort(final int bookShelfId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registBookShelfSort(bookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registBookShelfSort(bookShelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * cancelSync, then the native sort update for bookShelfId. False is returned at once when a
	 * callback is given.
	 */
	public boolean updateBookShelfSort(final int bookShelfId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfSort(bookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfSort(bookShelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * cancelSync, then the native delete of the sort data for bookShelfId, with placeholder false.
	 */
	public boolean deleteBookShelfSort(final int bookShelfId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return deleteBookShelfSort(bookShelfId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return deleteBookShelfSort(bookShelfId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Unlike its sort-related neighbours, it skips cancelSync. sortFlag is forwarded as given.
	 */
	public boolean updateBookShelfSortFlag(final int bookShelfId, final int sortFlag, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateBookShelfSortFlag(bookShelfId, sortFlag);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookShelfSortFlag(bookShelfId, sortFlag);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless sort update. cancelSync runs inside the lock first.
	 */
	public boolean updateBookShelfSortAll(DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateBookShelfSortAll();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateBookShelfSortAll();
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Same arguments as getSectionArray, but bound to the sort variant. Neither wrapper calls
	 * reopen.
	 */
	public Object getSortSectionArray(final int bookShelfId, final int sectionType, final int startIndex,
			final int num, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSortSectionArray(bookShelfId, sectionType, startIndex, num);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSortSectionArray(bookShelfId, sectionType, startIndex, num);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result,null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Takes the same argument list as getSmartBookArray, for the sort variant, but without the
	 * reopen step that getSmartBookArray performs.
	 */
	public Object getSortBookArray(final int bookShelfId, final int sectionType, final int sectionIndex,
			final int startIndex, final int num, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getSortBookArray(bookShelfId, sectionType, sectionIndex, startIndex, num);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSortBookArray(bookShelfId, sectionType, sectionIndex, startIndex, num);
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result,null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * No cancelSync. The five ints are forwarded in the native signature's order.
	 */
	public boolean updateBookShelfSortLastReadingData(final int bookShelfId, final int sortLastSectionType, final int sortLastSectionIndex,
	                                                  final int sortLastSectionOrder, final int sortLastBookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateBookShelfSortLastReadingData(bookShelfId, sortLastSectionType, sortLastSectionIndex, sortLastSectionOrder, sortLastBookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookShelfSortLastReadingData(bookShelfId, sortLastSectionType, sortLastSectionIndex,
								sortLastSectionOrder, sortLastBookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Same long arguments and cancelSync ordering as updateRedownloadLimit, bound to the native
	 * updateReadingLimit.
	 */
	public boolean updateReadingLimit(final int bookId, final long limit, final long notify,
										 DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateReadingLimit(bookId, limit, notify);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateReadingLimit(bookId, limit, notify);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless query. Null is returned at once in the callback path.
	 */
	public Object getErrorThumbnailBooks(DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getErrorThumbnailBooks();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getErrorThumbnailBooks();
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Returns the native boolean for bookId. The callback path returns false as a placeholder.
	 */
	public boolean isRegetThumbnail(final int bookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isRegetThumbnail(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isRegetThumbnail(bookId);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * pwd is forwarded as given after cancelSync. The String is held by the background task until
	 * it runs.
	 */
	public boolean registSecretPassword(final String pwd, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return registSecretPassword(pwd);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return registSecretPassword(pwd);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless boolean query with no cancelSync. Its immediate false in the callback path is
	 * not the answer.
	 */
	public boolean isExistsSecretPassword(DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isExistsSecretPassword();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isExistsSecretPassword();
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * No cancelSync. The placeholder false in the callback path is not the outcome of the
	 * comparison; only onMethodDone gives that.
	 */
	public boolean checkSecretPassword(final String pwd, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return checkSecretPassword(pwd);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return checkSecretPassword(pwd);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * cancelSync runs, then the secret flag for bookShelfId is forwarded unchanged.
	 */
	public boolean updateSecretStatus(final int bookShelfId, final boolean secret, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return updateSecretStatus(bookShelfId, secret);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return updateSecretStatus(bookShelfId, secret);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Parameterless. cancelSync runs before the native reset, and false is returned at once with a
	 * callback.
	 */
	public boolean resetSecretPasswordAndFlags(DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				cancelSync();
				return resetSecretPasswordAndFlags();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						cancelSync();
						return resetSecretPasswordAndFlags();
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Boolean query for bookId with no cancelSync. The placeholder is false.
	 */
	public boolean isBookInSecret(final int bookId, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isBookInSecret(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isBookInSecret(bookId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result,null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * The blocking branch forwards syncId as given, while the background task substitutes an empty
	 * string when syncId is null. For example, a null passed with a callback reaches the native
	 * routine as an empty string.
	 */
	public int getBookShelfIdFromSyncId(final String syncId, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookShelfIdFromSyncId(syncId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						// The substitution happens inside the lock on the background thread, just
						// before the native call.
						String nonNullSyncId = syncId != null ? syncId : "";
						return getBookShelfIdFromSyncId(nonNullSyncId);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result,null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return 0;
		}
	}

	/**
	 * Returns the native int rather than a boolean, despite the name. 0 is the callback-path
	 * placeholder.
	 */
	public int hasBookWithUrl(final String url, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return hasBookWithUrl(url);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return hasBookWithUrl(url);
					}
				}
				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return 0;
		}
	}

	/**
	 * sortOrder.getValue() converts the MetaDef enum to an int inside the lock. No cancelSync is
	 * issued, unlike moveShelfs.
	 */
	public boolean sortShelfs(final int[] shelfIdArray, final MetaDef.SORT_ORDER sortOrder, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return sortShelfs(shelfIdArray, sortOrder.getValue());
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return sortShelfs(shelfIdArray, sortOrder.getValue());
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Single-shelf form that returns the native Object rather than a boolean. It uses the same
	 * sortOrder conversion and the placeholder null.
	 */
	public Object sortShelf(final int shelfId, final MetaDef.SORT_ORDER sortOrder, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return sortShelf(shelfId, sortOrder.getValue());
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return sortShelf(shelfId, sortOrder.getValue());
					}
				}
				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * The native String is returned directly. The callback-path placeholder is an empty string.
	 */
	public String createSeriesShelfName(final int bookId, DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return createSeriesShelfName(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return createSeriesShelfName(bookId);
					}
				}
				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return "";
		}
	}

	/**
	 * No cancelSync. bookId, shelfId, shelfIndex and seriesShelfName are forwarded in native
	 * order.
	 */
	public boolean createSeriesShelf(final int bookId, final int shelfId, final int shelfIndex,
			final String seriesShelfName, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return createSeriesShelf(bookId, shelfId, shelfIndex, seriesShelfName);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return createSeriesShelf(bookId, shelfId, shelfIndex, seriesShelfName);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Returns the native Object for bookId, or null at once with the Object delivered later.
	 */
	public Object getBookArrayOfSeries(final int bookId, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookArrayOfSeries(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookArrayOfSeries(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Like getBookArrayOfSeries, with asc forwarded unchanged to the native routine.
	 */
	public Object getBookArrayOfSeriesOrder(final int bookId, final boolean asc, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookArrayOfSeriesOrder(bookId, asc);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookArrayOfSeriesOrder(bookId, asc);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * author is a String forwarded as given, with no null handling in Java.
	 */
	public Object getBookArrayOfAuthor(final String author, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookArrayOfAuthor(author);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookArrayOfAuthor(author);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Returns the native Object for bookId. With a callback, null is returned immediately.
	 */
	public Object getRelatedBookOfTitle(final int bookId, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getRelatedBookOfTitle(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getRelatedBookOfTitle(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Returns the native getBmsBookshelfArray result for bookId, directly or through onMethodDone.
	 */
	public Object getBmsBookshelfArray(final int bookId, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBmsBookshelfArray(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBmsBookshelfArray(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Forwards bookshelfId before bookId, matching the native signature. Both are int.
	 */
	public Object getBmsShelfArray(final int bookshelfId, final int bookId, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBmsShelfArray(bookshelfId, bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBmsShelfArray(bookshelfId, bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * The native int count is returned directly. 0 is the callback-path placeholder.
	 */
	public int getBookCountFromGenreCode(final String genreCode, DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookCountFromGenreCode(genreCode);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookCountFromGenreCode(genreCode);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return 0;
		}
	}

	/**
	 * Calls reopen first, like the shelf and book listing wrappers, then forwards words unchanged.
	 */
	public Object getBookArrayFromComment(final String words, DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookArrayFromComment(words);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookArrayFromComment(words);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Also calls reopen first, then forwards bookId and words in that order.
	 */
	public Object getBookCommentsFromSearchWord(final int bookId, final String words, DatabaseMethodCallback<Object> callback) {
		reopen();
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookCommentsFromSearchWord(bookId, words);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookCommentsFromSearchWord(bookId, words);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * No cancelSync. authorName, bookshelfId, shelfIndex and authorShelfName are forwarded in
	 * native order.
	 */
	public boolean createAuthorShelf(final String authorName, final int bookshelfId, final int shelfIndex,
			final String authorShelfName, DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return createAuthorShelf(authorName, bookshelfId, shelfIndex, authorShelfName);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return createAuthorShelf(authorName, bookshelfId, shelfIndex, authorShelfName);
					}
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * No cancelSync. bookId, displayOrder and bookShelfName are forwarded unchanged.
	 */
	public boolean createSeriesBookShelf(final int bookId, final int displayOrder, final String bookShelfName,
								  DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return createSeriesBookShelf(bookId, displayOrder, bookShelfName);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return createSeriesBookShelf(bookId, displayOrder, bookShelfName);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Author counterpart of createSeriesBookShelf. It takes authorName in place of bookId and has
	 * the same placeholder false.
	 */
	public boolean createAuthorBookShelf(final String authorName, final int displayOrder, final String bookShelfName,
										 DatabaseMethodCallback<Boolean> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return createAuthorBookShelf(authorName, displayOrder, bookShelfName);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return createAuthorBookShelf(authorName, displayOrder, bookShelfName);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return false;
		}
	}

	/**
	 * Returns the native Object for bookId, with null as the callback-path placeholder.
	 */
	public Object getAuthorArrayWithBookId(final int bookId, DatabaseMethodCallback<Object> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAuthorArrayWithBookId(bookId);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAuthorArrayWithBookId(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
			return null;
		}
	}

	/**
	 * Native check called only from reopen, which invokes it on the calling thread outside
	 * NativeMethodBase.lock.
	 */
	private native boolean isClosed();
	/**
	 * Public native methods with no wrapper. Callers invoke them directly on their own thread,
	 * without NativeMethodBase.lock.
	 */
	public native int ErrCode();
	public native boolean runAtTestMethod();

	public String RunAtTestMethod() {

		deleteBook(1, false);
		return "0";
	}

	/**
	 * Private natives backing the wrappers above. Each is called from a public method of the same
	 * name, which supplies the lock and, where that wrapper has them, cancelSync or reopen.
	 */
	private native boolean checkDeletedShelf(int[] shelfIdArray);
	private native boolean checkMovedShelf(int[] shelfIdArray, int destBookShelfId);
	/**
	 * isLocked is the flag that getBookShelfArray passes as false and getBookShelfArrayLocked
	 * passes as true.
	 */
	private native Object getBookShelfArray(boolean isLocked);
	private native Object getBookShelfArrayForced();
	private native Object getBookShelf(int bookshelf_id);
	private native Object getSmartBookShelfArray();
	/**
	 * Receives startIndex and num exactly as the caller gave them. No Java-side clamping takes
	 * place.
	 */
	private native Object getShelfArray(int bookShelfId, int startIndex, int num, boolean isGetCount);
	private native Object getShelfArrayAll(boolean isGetCount);
	private native Object getSectionArray(int bookShelfId, int sectionType, int startIndex, int num);
	private native int getShelfIndex(int shelfId);
	private native Object getBookArray(int shelfId, int startIndex, int num);
	private native Object getSmartBookArray(int bookShelfId, int sectionType, int sectionIndex, int startIndex, int num);
	private native Object getReservationBookArrayForBookshelf(int bookshelfId);
	private native Object getReservationBookArrayForShelf(int shelfId);
	private native Object getBookPosition(int bookId);
	private native Object getSmartBookPosition(int bookId, int bookShelfId, int sectionType);
	private native Object getSortBookPosition(int bookId, int bookShelfId, int sectionType);
	private native Object getBookInformation(int bookId);
	private native Object getGenreArray();
	private native Object getAuthorArray();
	private native Object getPublisherArray();
	private native Object getPreferenceLibraryInformation();
	/**
	 * Returns a long, which the callback path of getBooksFileSizeAll boxes to Long.
	 */
	private native long getBooksFileSizeAll();
	private native boolean deleteBook(int bookId, boolean fileOnly);
	private native boolean updateThumbnailSize(int bookId, int height, int width, int type);
	private native boolean updateEvaluation(int bookId, int point, String comment, int simpleReviewId);
	private native boolean updateDisplayMode(int bookId, int mode);
	/**
	 * The array argument arrives by reference from the wrapper's captured parameter.
	 */
	private native boolean updateBookPosition(int[] bookIdArray, int destBookShelfId,
			int destShelfId, int destPosition);
	private native boolean updateShelfPosition(int[] shelfIdArray, int destBookShelfId, int destIndex,
			boolean isDeleteBookShelf);
	private native Object getRelatedShelfOfSeries(int bookId);
	private native Object getRelatedShelfOfAuthor(int bookId);
	private native boolean moveShelfbyLongTap(int shelfId, int destBookShelfId, int destIndex);
	private native boolean moveShelfs(int[] shelfIdArray, int destBookShelfId, int destIndex);

	private native boolean updateShelfName(int shelfId, String name);
	private native boolean deleteShelf(int shelfId);
	/**
	 * The int result surfaces directly, or as an Integer in onMethodDone while the wrapper returns
	 * -1.
	 */
	private native int registShelfBase(int index, int bookShelfId, String name);
	private native boolean registShelf(int index, int bookShelfId, String name);
	private native int registBookShelf(int position, String name);
	private native boolean updateBookShelfName(int bookShelfId, String name);
	private native boolean updateBookShelfBackGround(int bookShelfId, BookShelfBackgroundData backgroundData, boolean urlResetFlag);
	private native boolean updateSmartBookShelfBackGround(int bookShelfId, BookShelfBackgroundData backgroundData,
	                                                      boolean urlResetFlag);
	private native boolean updateBookShelfPosition(int bookShelfId, int destPosition);
	private native boolean updateSmartBookShelfPosition(int bookShelfId, int destPosition);

	private native String getSecretPassword();
	/**
	 * SSC and backgroundData are the same objects the caller passed to registSmartBookShelfBase,
	 * read at call time.
	 */
	private native int registSmartBookShelfBase(SmartSearchCondition SSC, String name,
			BookShelfBackgroundData backgroundData, boolean urlResetFlag);
	private native boolean registSmartBookShelf(SmartSearchCondition SSC, String name);
	private native boolean registSmartBookShelfwithBackground(SmartSearchCondition SSC, String name,
	                                                          BookShelfBackgroundData backgroundData, boolean urlResetFlag);
	private native boolean updateSmartBookShelfName(int bookShelfId, String name);
	private native boolean updateSmartBookShelf(int bookshelfId, SmartSearchCondition SSC, String name);
	private native boolean deleteSmartBookShelf(int bookshelfId);
	private native boolean registDefaultBookShelf(boolean commit);
	private native String getSearchConditionJson(int bookshelfId);
	/**
	 * Receives jsonCondition unparsed from getSearchConditionClass.
	 */
	private native Object getSearchConditionClass(String jsonCondition);

	private native boolean deleteBookShelf(int bookShelfId);
	private native boolean deleteAndMoveBookshelf(int bookshelfId, int destBookshelfId);
	private native Object getSearchResult(String searchWord);
	private native Object getSearchResultBookArray(String searchWord);
	private native boolean updateSmartBookShelfSpecify(int bookShelfId);
	private native boolean updateSmartBookShelfAll();

	private native int getFileStatus(int bookId);
	private native Object getNoLinkBooks();
	private native Object getNotBuyingBooks();
	/**
	 * Its int result is replaced by -1 in the callback path of getDefaultBookShelfID until
	 * onMethodDone delivers it.
	 */
	private native int getDefaultBookShelfID();

	private native boolean hasSameFile(String filePath);
	private native Object getListBookDetail(int bookId, boolean isGetDescription);

	private native boolean updateBookShelfLastReadingData(int bookShelfId, int lastShelfIndex, int lastBookPosition,
	                                                      int lastBookId);
	private native boolean updateShelfLastReadingData(int shelfId, int lastBookPosition, int lastBookId);
	private native boolean updateSmartBookShelfLastReadingData(int bookShelfId, int lastSectionType, int lastSectionIndex, int lastSectionOrder,
	                                                           int lastBookId);

	private native int getPurchaseDeviceType(int bookId);
	private native String getProgramId(int bookId);
	private native String getSyncId(int bookId);

	private native boolean updateDownloadUrl(int bookId, String downloadUrl, boolean commit);

	private native Object getSmartBookShelfPreviewData(SmartSearchCondition SSC, int limit);
	private native int getSmartBookShelfPreviewCount(SmartSearchCondition SSC);
	private native boolean registPresetSmartBookShelf();

	/**
	 * displayType receives the int from MetaDef.BOOKSHELF_DISPLAY_TYPE.getValue(); the wrappers
	 * never pass a raw int.
	 */
	private native boolean updateBookShelfDisplayType(int bookshelfId, int displayType);
	private native boolean updateSmartBookShelfDisplayType(int bookshelfId, int displayType);
	private native boolean isReadingLimitOver(int bookId);
	private native boolean isRedownloadLimitOver(int bookId);
	private native int existLimitedContent();
	/**
	 * limit and notify arrive as the long values given to updateRedownloadLimit.
	 */
	private native boolean updateRedownloadLimit(int bookId, long limit, long notify);

	private native boolean registBookShelfSortBase(int bookShelfId, boolean commit);
	private native boolean registBookShelfSort(int bookShelfId);
	private native boolean updateBookShelfSort(int bookShelfId);
	private native boolean deleteBookShelfSort(int bookShelfId);
	/**
	 * Reached from updateBookShelfSortFlag, which does not call cancelSync.
	 */
	private native boolean updateBookShelfSortFlag(int bookShelfId, int sortFlag);
	private native boolean updateBookShelfSortAll();

	private native Object getSortSectionArray(int bookShelfId, int sectionType, int startIndex, int num);
	private native Object getSortBookArray(int bookShelfId, int sectionType, int sectionIndex, int startIndex, int num);

	private native boolean updateBookShelfSortLastReadingData(int bookShelfId, int sortLastSectionType, int sortLastSectionIndex, int sortLastSectionOrder,
	                                                          int sortLastBookId);

	/**
	 * limit and notify arrive as the long values given to updateReadingLimit, after cancelSync.
	 */
	private native boolean updateReadingLimit(int bookId, long limit, long notify);
	
	private native Object getErrorThumbnailBooks();
	private native boolean isRegetThumbnail(int bookId);

	private native boolean registSecretPassword(String pwd);
	private native boolean isExistsSecretPassword();
	private native boolean checkSecretPassword(String pwd);
	private native boolean updateSecretStatus(int bookShelfId, boolean secret);
	private native boolean resetSecretPasswordAndFlags();
	private native boolean isBookInSecret(int bookId);
	/**
	 * Can receive an empty string in place of null from the background path of
	 * getBookShelfIdFromSyncId.
	 */
	private native int getBookShelfIdFromSyncId(String syncId);
	private native int hasBookWithUrl(String url);

	/**
	 * sortOrder receives MetaDef.SORT_ORDER.getValue() from sortShelfs; sortShelf below gets the
	 * same conversion.
	 */
	private native boolean sortShelfs(int[] shelfIdArray, int sortOrder);

	private native Object sortShelf(int shelfId, int sortOrder);

	private native String createSeriesShelfName(int bookId);
	private native boolean createSeriesShelf(int bookId, int shelfId, int shelfIndex, String seriesShelfName);

	private native Object getBookArrayOfSeries(int bookId);
	private native Object getBookArrayOfSeriesOrder(int bookId, boolean asc);
	private native Object getBookArrayOfAuthor(String author);
	private native Object getRelatedBookOfTitle(int bookId);
	private native Object getBmsBookshelfArray(int bookId);
	private native Object getBmsShelfArray(int bookshelfId, int bookId);

	private native int getBookCountFromGenreCode(String genreCode);

	/**
	 * Reached after reopen in getBookArrayFromComment, as is getBookCommentsFromSearchWord below.
	 */
	private native Object getBookArrayFromComment(String words);
	private native Object getBookCommentsFromSearchWord(int bookId, String words);

	private native boolean createAuthorShelf(String authorName, int bookshelfId, int shelfIndex, String authorShelfName);
	private native boolean createSeriesBookShelf(int bookId, int displayOrder, String bookShelfName);
	private native boolean createAuthorBookShelf(String authorName, int displayOrder, String bookShelfName);
	private native Object getAuthorArrayWithBookId(int bookId);
}
