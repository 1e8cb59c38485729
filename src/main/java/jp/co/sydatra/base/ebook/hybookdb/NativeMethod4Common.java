/*
 * Exposes the e-book database's native routines for books, attributes, genres, authors,
 * publishers, shelves, thumbnails, programs and download state through one shared instance. Nearly
 * every native routine is private and paired with a public wrapper of the same name that adds a
 * DatabaseMethodCallback parameter. With a null callback the wrapper runs the native call on the
 * calling thread and returns its real result. With a callback it starts an AsyncTaskCompat on the
 * DB executor and returns a fixed placeholder at once; the real result reaches the callback later.
 * Each native call made through a wrapper holds NativeMethodBase.lock, so no two such calls run at
 * the same time.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookMeta;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Genre;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Thumbnail;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * ネイティブコード（共通処理）
 */
public class NativeMethod4Common {
	/**
	 * The one object callers use. The constructor is private, so no other instance can exist, and
	 * every wrapper is an instance method reached through this field. It is built during class
	 * initialisation, so it is ready before any caller can read it.
	 */
	public static final NativeMethod4Common instance = new NativeMethod4Common();

	/**
	 * Private so that instance stays the only object. The class declares no instance fields, so
	 * the wrappers carry no Java-side state from one call to the next.
	 */
	private NativeMethod4Common() {}
	/**
	 * JNI entry point. The public overload below differs only by its extra callback parameter, so
	 * a one-argument call resolves here and not to the wrapper. Renaming a native declaration or
	 * changing its parameter types breaks its link to the native library, and the compiler does
	 * not catch this. The wrappers reach this method only while holding NativeMethodBase.lock.
	 */
	private native boolean hasSameProduct(String itemId);
	
	/**
	 * With a null callback this returns the native answer for itemId. With a callback it returns
	 * true immediately, whatever the database holds, and the real value arrives later through
	 * onMethodDone, so in that form the return value carries no information. Example: a callback
	 * is given and no matching product exists; the call returns true now and the callback later
	 * receives false.
	 */
	public boolean hasSameProduct(final String itemId, final DatabaseMethodCallback<Boolean> callback) {
		// The null check alone picks the mode. Null runs the native call here and may block this
		// thread while another thread holds the lock. Non-null moves that wait into the background
		// task.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				// Holding the lock across the native call keeps it from overlapping any other
				// native call guarded by the same lock. Java monitors are reentrant, so a thread
				// that already holds this lock can call a wrapper again without deadlocking.
				return hasSameProduct(itemId);
			}
		} else {
			// The anonymous task captures itemId and callback, which is why both parameters are
			// final. ExecutorType.DB selects the executor and executeParallel starts the task. The
			// placeholder below is returned once that call comes back.
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					// The async branch takes no lock before it starts the task, so doInBackground
					// takes the lock itself. Without it this native call could overlap another
					// guarded native call.
					synchronized (NativeMethodBase.lock) {
						return hasSameProduct(itemId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// The native boolean arrives boxed, so result is never null here. Every
					// wrapper in this class passes null as the second argument.
					// super.onPostExecute runs after the callback, so the callback sees the result
					// before any base-class handling.
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
		// Placeholder for the async form only; the synchronous form has already returned from
		// inside the lock above.
		return true;
	}
	
	private native int getLatestBookId();
	
	/**
	 * With a null callback this returns the native int. With a callback it returns 0, and the real
	 * id arrives later as a boxed Integer through onMethodDone. A placeholder 0 looks the same as
	 * a real 0, so the mode, not the value, tells the caller which one to trust.
	 */
	public int getLatestBookId(final DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getLatestBookId();
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						// Because of the lock, this read waits until any other native call holding
						// the same lock has finished.
						return getLatestBookId();
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
		// 0 is the async placeholder for every int wrapper in this class except
		// getBookIdByProductId and registProgramAndGetBookId, which use -1.
		return 0;
	}
	
	private native int getAuthorId(String authorCode);
	
	/**
	 * authorCode goes to the native side unchanged. Java applies no null or empty check to it, so
	 * such input is handled however the native routine handles it. The async form returns 0 and
	 * reports the id through the callback.
	 */
	public int getAuthorId(final String authorCode, final DatabaseMethodCallback<Integer> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAuthorId(authorCode);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAuthorId(authorCode);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
		return 0;
	}
	
	/**
	 * A public native with no wrapper. Callers invoke it directly, without NativeMethodBase.lock
	 * and without a callback form, and get back the int the native side returns.
	 */
	public native int ErrCode();
	
	private native int getLatestAttributeId();	// 最新のATTRIBUTE INDEXの取得
	
    /**
     * Returns the index synchronously when callback is null. Otherwise it returns 0 now and
     * delivers the index later through the callback as a boxed Integer.
     */
    public int getLatestAttributeId(final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getLatestAttributeId();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getLatestAttributeId();
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    
    private native int getAttributeId(int bookId);			// bookidに紐づくATTRIBUTE INDEXの取得
	
    /**
     * In the async form the 0 returned here is not an attribute index. Code that needs the real
     * index to continue has to do that work inside onMethodDone.
     */
    public int getAttributeId(final int bookId, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getAttributeId(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAttributeId(bookId);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    
    private native int getGenreId(String genreCode);	// ジャンルコードからジャンルのIDを取得
	
    /**
     * With a callback, the 0 returned here is only a placeholder and not a genre id. The code
     * string goes through to the native side unchecked.
     */
    public int getGenreId(final String genreCode, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getGenreId(genreCode);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getGenreId(genreCode);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
	
    private native int getPublisherId(String publisherCode);	// 出版社コードから出版社のIDを取得
	
    /**
     * The publisher counterpart of getGenreId, with the same locking and the same placeholder 0 in
     * the async form.
     */
    public int getPublisherId(final String publisherCode, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getPublisherId(publisherCode);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getPublisherId(publisherCode);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    private native int getShelfId(int bookshelfType, int indexNum);		// 本棚タイプと表示位置からIDの取得
	
    /**
     * Both ints go to the native side in the same order, bookshelfType first and indexNum second.
     * Swapping them still compiles, so keep that order when editing either call site.
     */
    public int getShelfId(final int bookshelfType, final int indexNum, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getShelfId(bookshelfType, indexNum);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getShelfId(bookshelfType, indexNum);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    private native int getShelfIdFromSyncId(String syncId);		// 同期IDから本棚IDの取得
	
    /**
     * Resolves a shelf id from syncId under the lock. The async form returns 0 now and the id
     * later.
     */
    public int getShelfIdFromSyncId(final String syncId, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getShelfIdFromSyncId(syncId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getShelfIdFromSyncId(syncId);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    
    private native long getFileSize(int attributeId);			// 指定したattributeIdに紐づくファイルサイズを返す
	
    /**
     * One of three long wrappers, along with getBookShelfRevision and getCountByBoughtBook. Here
     * the int literal 0 is widened to 0L as the async placeholder, and the callback receives a
     * boxed Long.
     */
    public long getFileSize(final int attributeId, final DatabaseMethodCallback<Long> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getFileSize(attributeId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Long>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getFileSize(attributeId);
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    
    
    private native boolean existShelf();
	
    /**
     * Boolean existence checks such as this one return true as their async placeholder. A caller
     * that passes a callback therefore gets true even when nothing exists; the real answer comes
     * only through onMethodDone.
     */
    public boolean existShelf(final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return existShelf();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existShelf();
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    private native boolean existReviewId(String reviewId);
	
    /**
     * reviewId is forwarded as given. The async form answers true straight away, whatever the
     * database holds.
     */
    public boolean existReviewId(final String reviewId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return existReviewId(reviewId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existReviewId(reviewId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    private native boolean existBook(String programId, String itemId);
	
    /**
     * Two string keys, programId then itemId, are forwarded in that order, and the compiler would
     * not catch a swap. The async form returns true at once.
     */
    public boolean existBook(final String programId, final String itemId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return existBook(programId, itemId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existBook(programId, itemId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    private native boolean isBookExist(String syncId);
	
    /**
     * 指定したsyncIdの書籍があるか否かをチェックする。
     * 
     * @param syncId 同期ID
     * @param callback コールバック
     * @return 書籍があればtrue
     */
    public boolean isBookExist(final String syncId, final DatabaseMethodCallback<Boolean> callback) {
    	// Only the null-callback branch returns a value that reflects whether the book is present.
    	// With a callback the method answers true, and the Javadoc's return description holds only
    	// for the value passed to onMethodDone.
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return isBookExist(syncId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isBookExist(syncId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    private native String getProgramId(int bookId);
	
    /**
     * Returns the program id for bookId synchronously. The async placeholder is an empty String,
     * so an empty return can be read as a real result only when callback was null.
     */
    public String getProgramId(final int bookId, final DatabaseMethodCallback<String> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getProgramId(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {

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
		}
    	return "";
    }
    private native String getItemId(int bookId);
	
    /**
     * Same shape as getProgramId but for the item id. The callback receives exactly what the
     * native side returned, which would be null only if the native side returned null.
     */
    public String getItemId(final int bookId, final DatabaseMethodCallback<String> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getItemId(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getItemId(bookId);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return "";
    }
    
    private native boolean existThumbnail(int bookId);
    
    /**
     * Checks for a thumbnail by bookId alone. existThumbnailType adds a thumbnailDeviceType
     * argument. The async placeholder is true.
     */
    public boolean existThumbnail(final int bookId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
    		synchronized (NativeMethodBase.lock) {
    			return existThumbnail(bookId);
    		}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existThumbnail(bookId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    private native boolean existThumbnailType(int bookId, int thumbnailDeviceType);
	
    /**
     * thumbnailDeviceType goes to the native side as a plain int with no range check. This class
     * applies no mapping to its values.
     */
    public boolean existThumbnailType(final int bookId, final int thumbnailDeviceType, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return existThumbnailType(bookId, thumbnailDeviceType);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return existThumbnailType(bookId, thumbnailDeviceType);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
    private native int getRightPositionInShelf(int bookShelfType);
	/**
	 * Returns an int position for a shelf type, with 0 as the async placeholder. bookShelfType is
	 * passed through unchecked.
	 */
	public int getRightPositionInShelf(final int bookShelfType, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getRightPositionInShelf(bookShelfType);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getRightPositionInShelf(bookShelfType);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0;
    }
    
    
    private native boolean registBookGenre(int bookId, int genreId, boolean transaction);
	
	/**
	 * The first write wrapper that takes a transaction flag. The flag is forwarded untouched, and
	 * this class neither opens nor commits anything itself. Because the async placeholder is true,
	 * a failure shows up only in the value passed to the callback.
	 */
	public boolean registBookGenre(final int bookId, final int genreId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registBookGenre(bookId, genreId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookGenre(bookId, genreId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	
	private native boolean deleteBookGenre(int bookId, boolean transaction);
	
	/**
	 * Removes genre links for bookId. Like the other write wrappers, the async form returns true
	 * at once, which says nothing about whether any rows were deleted.
	 */
	public boolean deleteBookGenre(final int bookId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return deleteBookGenre(bookId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteBookGenre(bookId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registBookAuthor(int bookId, int authorId, boolean transaction);
	
	/**
	 * Links an author id to a book. authorId is forwarded as given, with no check that it exists;
	 * the async form returns true at once.
	 */
	public boolean registBookAuthor(final int bookId, final int authorId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registBookAuthor(bookId, authorId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookAuthor(bookId, authorId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateBookAuthor(int bookId, int authorId, boolean transaction);
	
	/**
	 * The update counterpart of registBookAuthor, with the same argument order: bookId, authorId,
	 * then the flag. Two int ids sit side by side, so a swapped call still compiles.
	 */
	public boolean updateBookAuthor(final int bookId, final int authorId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateBookAuthor(bookId, authorId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookAuthor(bookId, authorId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean deleteBookAuthor(int bookId, boolean transaction);
	
	/**
	 * Deletes author links by bookId alone. The async true placeholder does not mean that any link
	 * existed.
	 */
	public boolean deleteBookAuthor(final int bookId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return deleteBookAuthor(bookId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteBookAuthor(bookId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	
	private native boolean registBookPublisher(int bookId, int publisherId, boolean transaction);
	
	/**
	 * The publisher-link insert, mirroring registBookAuthor in its arguments and placeholder.
	 */
	public boolean registBookPublisher(final int bookId, final int publisherId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registBookPublisher(bookId, publisherId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookPublisher(bookId, publisherId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateBookPublisher(int bookId, int publisherId, boolean transaction);
	
	/**
	 * The publisher-link update, with the same shape and placeholder as updateBookAuthor.
	 */
	public boolean updateBookPublisher(final int bookId, final int publisherId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateBookPublisher(bookId, publisherId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookPublisher(bookId, publisherId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean deleteBookPublisher(int bookId, boolean transaction);
	
	/**
	 * The publisher-link delete by bookId. The async form returns true at once.
	 */
	public boolean deleteBookPublisher(final int bookId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return deleteBookPublisher(bookId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteBookPublisher(bookId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registBookShelf(int bookId, int tankouShelfindex, boolean transaction);
	
	/**
	 * Forwards tankouShelfindex unchanged after bookId. Both are ints, so nothing checks their
	 * order.
	 */
	public boolean registBookShelf(final int bookId, final int tankouShelfindex, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registBookShelf(bookId, tankouShelfindex, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookShelf(bookId, tankouShelfindex, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registSearch(int bookId, String search, boolean transaction);
	
	/**
	 * search is forwarded as given, with no null or length handling in Java. The async form
	 * reports the native result only through the callback.
	 */
	public boolean registSearch(final int bookId, final String search, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registSearch(bookId, search, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registSearch(bookId, search, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateSearch(int bookId, String search, boolean transaction);
	
	/**
	 * The update twin of registSearch, taking the same arguments in the same order.
	 */
	public boolean updateSearch(final int bookId, final String search, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateSearch(bookId, search, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateSearch(bookId, search, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean deleteBook(int bookId, boolean transaction);
	
	/**
	 * The synchronous form holds the lock for the whole native call, so no other call guarded by
	 * the same lock runs while the delete is in progress.
	 */
	public boolean deleteBook(final int bookId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return deleteBook(bookId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteBook(bookId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateDownloadStatus(String taskId, int status, boolean transaction);
	
	/**
	 * Keyed by the taskId string rather than a book id. Compare updateDownloadStatusByBookId,
	 * which takes a book id, has no transaction flag and uses false instead of true as its async
	 * placeholder.
	 */
	public boolean updateDownloadStatus(final String taskId, final int status, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateDownloadStatus(taskId, status, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateDownloadStatus(taskId, status, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateThumbnailPath(int bookId, String filePath, int type, boolean transaction);
	
	/**
	 * Forwards bookId, filePath, type and the flag in that order. type is a plain int with no
	 * meaning assigned in this class.
	 */
	public boolean updateThumbnailPath(final int bookId, final String filePath, final int type, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateThumbnailPath(bookId, filePath, type, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateThumbnailPath(bookId, filePath, type, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateThumbnail(int bookId, String path, int type, int height, int width, boolean transaction);
	
	/**
	 * Six values go to the native side. height comes before width in both the parameter list and
	 * the native call, so a caller that passes width first gets the two swapped with no compile
	 * error.
	 */
	public boolean updateThumbnail(final int bookId, final String path, final int type, final int height, final int width, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateThumbnail(bookId, path, type, height, width, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateThumbnail(bookId, path, type, height, width, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateThumbnailStatus(int bookId, int status, boolean transaction);
	
	/**
	 * status is an int passed straight through. The async placeholder true does not depend on it.
	 */
	public boolean updateThumbnailStatus(final int bookId, final int status, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateThumbnailStatus(bookId, status, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateThumbnailStatus(bookId, status, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateFilePath(int attributeId, String filePath, boolean transaction);
	
	/**
	 * Stores filePath against attributeId, not against a book id. Passing a book id here still
	 * compiles, since both are ints.
	 */
	public boolean updateFilePath(final int attributeId, final String filePath, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateFilePath(attributeId, filePath, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateFilePath(attributeId, filePath, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateTaskId(int attributeId, String taskId, boolean transaction);
	
	/**
	 * Ties taskId to an attribute id. Like updateFilePath, it is keyed by attributeId and not by
	 * book id.
	 */
	public boolean updateTaskId(final int attributeId, final String taskId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateTaskId(attributeId, taskId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateTaskId(attributeId, taskId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
    
	private native boolean updateFileSize(int attributeId, long filesize, boolean transaction);
	
	/**
	 * filesize is a long and reaches the native side without narrowing, matching the long that
	 * getFileSize returns.
	 */
	public boolean updateFileSize(final int attributeId, final long filesize, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateFileSize(attributeId, filesize, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateFileSize(attributeId, filesize, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	private native boolean updateDisplayAuthor(int bookId, String author, boolean transaction);
	
	/**
	 * Stores the display author text for bookId. The string is forwarded without trimming or null
	 * checks.
	 */
	public boolean updateDisplayAuthor(final int bookId, final String author, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateDisplayAuthor(bookId, author, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateDisplayAuthor(bookId, author, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateBookTitle(int bookId, String bookTitle, String bookKana, boolean transaction);
	
	/**
	 * bookTitle and bookKana are both Strings in adjacent positions, so the compiler would not
	 * catch them being swapped.
	 */
	public boolean updateBookTitle(final int bookId, final String bookTitle, final String bookKana, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateBookTitle(bookId, bookTitle, bookKana, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookTitle(bookId, bookTitle, bookKana, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean deleteThumbnail(int bookId);
	
	/**
	 * Unlike most write wrappers it has no transaction flag and passes only bookId to the native
	 * side. The async placeholder is true.
	 */
	public boolean deleteThumbnail(final int bookId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return deleteThumbnail(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteThumbnail(bookId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	private native boolean clearDownloadStatus();
	
	/**
	 * Takes no arguments besides the callback. The async form returns true at once, before the
	 * native routine has run.
	 */
	public boolean clearDownloadStatus(final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return clearDownloadStatus();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return clearDownloadStatus();
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean clearThumbnailPath(int bookId, boolean transaction);
	
	/**
	 * Clears the stored thumbnail path for bookId. updateThumbnailPath sets a path, and
	 * deleteThumbnail, which has no flag, removes the thumbnail.
	 */
	public boolean clearThumbnailPath(final int bookId, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return clearThumbnailPath(bookId, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return clearThumbnailPath(bookId, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	/**
	 * Any member of BookAttribute that the native side reaches through JNI is looked up by name at
	 * run time, so renaming such a member is not caught by the compiler.
	 */
	private native boolean registAttribute(BookAttribute bookAttribute, boolean transaction);
	
	/**
	 * The task holds a reference to the caller's bookAttribute, not a copy. Changes the caller
	 * makes before the background step runs are seen by the native call.
	 */
	public boolean registAttribute(final BookAttribute bookAttribute, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registAttribute(bookAttribute, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registAttribute(bookAttribute, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateAttribute(BookAttribute bookAttribute, boolean transaction);
	
	/**
	 * The update counterpart of registAttribute. The same rule applies: the caller's object is
	 * shared with the background task.
	 */
	public boolean updateAttribute(final BookAttribute bookAttribute, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateAttribute(bookAttribute, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateAttribute(bookAttribute, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
    
	private native boolean registGenre(Genre genre, boolean transaction);
	
	/**
	 * The Genre object is handed to the native side by reference. The async placeholder is true.
	 */
	public boolean registGenre(final Genre genre, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registGenre(genre, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registGenre(genre, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateGenre(Genre genre, boolean transaction);
	
	/**
	 * The genre update, with the same argument order and placeholder as registGenre.
	 */
	public boolean updateGenre(final Genre genre, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateGenre(genre, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateGenre(genre, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registAuthor(Author author, boolean transaction);
	
	/**
	 * Inserts an Author and returns only a boolean. The same reference-sharing and placeholder
	 * rules as registGenre apply.
	 */
	public boolean registAuthor(final Author author, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registAuthor(author, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registAuthor(author, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateAuthor(Author author, boolean transaction);
	
	/**
	 * The author update counterpart, taking the same arguments as registAuthor.
	 */
	public boolean updateAuthor(final Author author, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateAuthor(author, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateAuthor(author, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registPublisher(Publisher publisher, boolean transaction);
	
	/**
	 * The publisher insert. The async form returns true at once.
	 */
	public boolean registPublisher(final Publisher publisher, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registPublisher(publisher, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registPublisher(publisher, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updatePublisher(Publisher publisher, boolean transaction);
	
	/**
	 * The publisher update, mirroring updateGenre and updateAuthor.
	 */
	public boolean updatePublisher(final Publisher publisher, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updatePublisher(publisher, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updatePublisher(publisher, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registThumbnail(Thumbnail thumbnail, boolean transaction);
	
	/**
	 * Inserts a whole Thumbnail object. updateThumbnail takes the same kind of data as separate
	 * arguments.
	 */
	public boolean registThumbnail(final Thumbnail thumbnail, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registThumbnail(thumbnail, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registThumbnail(thumbnail, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registBook(BookMeta bookMeta, boolean transaction);
	
	/**
	 * Registers a book from BookMeta and reports only success. Unlike registProgramAndGetBookId,
	 * it returns no id.
	 */
	public boolean registBook(final BookMeta bookMeta, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registBook(bookMeta, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBook(bookMeta, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	private native boolean updateBook(BookMeta bookMeta, boolean transaction);
	
	/**
	 * Updates a book from BookMeta under the lock, with true as the async placeholder.
	 */
	public boolean updateBook(final BookMeta bookMeta, final boolean transaction, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateBook(bookMeta, transaction);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBook(bookMeta, transaction);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean registProgram(ProgramDetail programDetail);
	
	/**
	 * One of the few write wrappers without a transaction flag. The ProgramDetail object is passed
	 * by reference.
	 */
	public boolean registProgram(final ProgramDetail programDetail, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registProgram(programDetail);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registProgram(programDetail);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean updateProgram(ProgramDetail programDetail);
	
	/**
	 * The program update, again without a transaction flag.
	 */
	public boolean updateProgram(final ProgramDetail programDetail, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateProgram(programDetail);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateProgram(programDetail);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native int registProgramAndGetBookId(ProgramDetail programDetail);
	
	/**
	 * Returns an int book id instead of a boolean. The async placeholder is -1, so after passing a
	 * callback a caller must wait for onMethodDone; a -1 from the synchronous form comes from the
	 * native side itself.
	 */
	public int registProgramAndGetBookId(final ProgramDetail programDetail, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return registProgramAndGetBookId(programDetail);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registProgramAndGetBookId(programDetail);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return -1;
    }
    
	private native Object getBookAttribute(int bookId);
	
	/**
	 * Returns an untyped Object, and the callback is typed DatabaseMethodCallback<Object>, so
	 * callers cast the result themselves. The async form returns null, which cannot be told apart
	 * from a native null without knowing the mode.
	 */
	public Object getBookAttribute(final int bookId, final DatabaseMethodCallback<Object> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookAttribute(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookAttribute(bookId);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	// null here means only that the task was started.
    	return null;
    }
    
	private native Object getBookAttributeByFilePath(String filePath);
	
	/**
	 * The same lookup keyed by filePath, with the same Object result and null placeholder as
	 * getBookAttribute.
	 */
	public Object getBookAttributeByFilePath(final String filePath, final DatabaseMethodCallback<Object> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookAttributeByFilePath(filePath);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookAttributeByFilePath(filePath);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return null;
    }
    
	private native Object getBookAttributeByFileName(String fileName);
	
	/**
	 * Keyed by fileName rather than filePath; otherwise it behaves like
	 * getBookAttributeByFilePath.
	 */
	public Object getBookAttributeByFileName(final String fileName, final DatabaseMethodCallback<Object> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookAttributeByFileName(fileName);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookAttributeByFileName(fileName);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return null;
    }
    
	private native long getBookShelfRevision();
	
	/**
	 * Returns a long revision value. The async placeholder is -1L, written with a lowercase l
	 * suffix, which marks a long literal.
	 */
	public long getBookShelfRevision(final DatabaseMethodCallback<Long> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookShelfRevision();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Long>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookShelfRevision();
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return -1l;
    }
    
	private native int getBookIdByProductId(String productId);
	
	/**
	 * Maps productId to a book id. The async placeholder is -1, unlike the 0 the other id lookups
	 * use.
	 */
	public int getBookIdByProductId(final String productId, final DatabaseMethodCallback<Integer> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookIdByProductId(productId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookIdByProductId(productId);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return -1;
    }
    
	private native boolean updateBookPath(int bookId, String path);
	
	/**
	 * Has no transaction flag. RunAtTestMethod calls the two-argument native of the same name, not
	 * this wrapper.
	 */
	public boolean updateBookPath(final int bookId, final String path, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateBookPath(bookId, path);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateBookPath(bookId, path);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
    
	private native boolean checkPreinContents(int bookId);
	
	/**
	 * A boolean check on bookId, with true as the async placeholder.
	 */
	public boolean checkPreinContents(final int bookId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return checkPreinContents(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return checkPreinContents(bookId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return true;
    }
	
	private native String getTitleId(int bookId);
	
	/**
	 * Returns the title id string for bookId, with an empty String as the async placeholder.
	 */
	public String getTitleId(final int bookId, final DatabaseMethodCallback<String> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getTitleId(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getTitleId(bookId);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return "";
    }
	
	private native Object getSimpleReviewMasterArray();
	
	/**
	 * A query with no arguments that returns an Object, with null as the async placeholder.
	 */
	public Object getSimpleReviewMasterArray(final DatabaseMethodCallback<Object> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getSimpleReviewMasterArray();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getSimpleReviewMasterArray();
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return null;
    }
	
	/**
	 * Declared to return Object; the public wrapper narrows it to DisplayBookDetailData.
	 */
	private native Object getDisplayBookDetailData(int bookId);
	
	/**
	 * The only wrapper that casts the native Object to a concrete type. A native null passes the
	 * cast unchanged. Any other type throws ClassCastException, in the caller for the synchronous
	 * form and inside doInBackground for the async form.
	 */
	public DisplayBookDetailData getDisplayBookDetailData(final int bookId, final DatabaseMethodCallback<DisplayBookDetailData> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return (DisplayBookDetailData) getDisplayBookDetailData(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, DisplayBookDetailData>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected DisplayBookDetailData doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return (DisplayBookDetailData) getDisplayBookDetailData(bookId);
					}
				}

				@Override
				protected void onPostExecute(DisplayBookDetailData result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return null;
    }
	
	private native String getBookTitle(int bookId);
	
	/**
	 * Returns the book title for bookId, with an empty String as the async placeholder.
	 */
	public String getBookTitle(final int bookId, final DatabaseMethodCallback<String> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getBookTitle(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookTitle(bookId);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return "";
    }
	
	private native String getThumbnailPath(int bookId);
	
	/**
	 * Reads the thumbnail path for bookId. updateThumbnailPath writes one.
	 */
	public String getThumbnailPath(final int bookId, final DatabaseMethodCallback<String> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getThumbnailPath(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getThumbnailPath(bookId);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return "";
    }
	
	private native boolean updateThumbnailUPDflagAndBookRevision(int bookId);
	
	/**
	 * The three boolean wrappers from here on use false as their async placeholder. With a
	 * callback, a false return does not prove failure, just as true did not prove success in the
	 * wrappers above.
	 */
	public boolean updateThumbnailUPDflagAndBookRevision(final int bookId, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateThumbnailUPDflagAndBookRevision(bookId);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateThumbnailUPDflagAndBookRevision(bookId);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return false;
    }
	
	private native boolean updateDownloadStatusByBookId(int bookId, int status);
	
	/**
	 * A status update keyed by book id, with no transaction flag. The async placeholder is false.
	 */
	public boolean updateDownloadStatusByBookId(final int bookId, final int status, final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return updateDownloadStatusByBookId(bookId, status);
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateDownloadStatusByBookId(bookId, status);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return false;
    }
	
	private native boolean renumberShelfIndexAndBookPosition();
	
	/**
	 * Takes no arguments besides the callback and runs one native routine under the lock. The
	 * async form returns false.
	 */
	public boolean renumberShelfIndexAndBookPosition(final DatabaseMethodCallback<Boolean> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return renumberShelfIndexAndBookPosition();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return renumberShelfIndexAndBookPosition();
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return false;
    }
	
	private native long getCountByBoughtBook();
	
	/**
	 * Returns a count as a long, with 0L as the async placeholder, so a zero count means something
	 * only in the synchronous form.
	 */
	public long getCountByBoughtBook(final DatabaseMethodCallback<Long> callback) {
    	if (callback == null) {
	    	synchronized (NativeMethodBase.lock) {
	    		return getCountByBoughtBook();
	    	}
    	} else {
    		new AsyncTaskCompat<Void, Void, Long>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getCountByBoughtBook();
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
				
			}.executeParallel();
		}
    	return 0l;
    }
	
    /**
     * Calls the two-argument native updateBookPath with a fixed book id and path rather than the
     * three-argument wrapper, so it takes no lock and has no callback form. String concatenation
     * turns the boolean into the text "true" or "false".
     */
    public String RunAtTestMethod(){
		return "" + updateBookPath(12, "testes");
	}

}
