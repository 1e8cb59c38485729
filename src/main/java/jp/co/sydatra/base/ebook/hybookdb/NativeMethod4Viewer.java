/*
 * Passes reading-data requests and updates straight through to private native functions, using one
 * shared instance of this class. Each public method takes the arguments of its native counterpart
 * plus a callback. With a null callback, it calls the native function on the calling thread and
 * returns that value. With a callback, it starts a new AsyncTaskCompat of the DB executor type and
 * returns a fixed placeholder at once. The task makes the native call in its background step and
 * hands the result to the callback in its completion step. Every native call except ErrCode is
 * made while holding NativeMethodBase.lock, so no two of them run on the native side at once.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * viewer関連DB処理
 */
public class NativeMethod4Viewer {

	/**
	 * The single shared instance through which every caller reaches the native functions. The
	 * natives are instance methods, so some object is needed to call them, and the private
	 * constructor below makes this the only one.
	 */
	public static final NativeMethod4Viewer instance = new NativeMethod4Viewer();

	/**
	 * Private so that no other class can create a second instance. All work goes through the
	 * static instance field instead.
	 */
	private NativeMethod4Viewer() {
	}

	/**
	 * 本文ファイルのファイルパス情報を取り出す
	 *
	 * @param bookId
	 *            ユーザーが操作している作品ID
	 */
	public Object getFilePath(final int bookId,
			final DatabaseMethodCallback<Object> callback) {
		// Convenience overload that always reads from the non-sample data by passing false for
		// isSample. It otherwise behaves exactly like the three-argument version below, including
		// the null placeholder when a callback is given.
		return getFilePath(bookId, false, callback);
	}

	/**
	 * Sets the pattern every public method here follows. A null callback means a blocking call
	 * that returns the real value. A non-null callback means an asynchronous call whose return
	 * value is only a placeholder.
	 */
	public Object getFilePath(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		if (callback == null) {
			// Holding NativeMethodBase.lock here means a direct call waits until any native call
			// already running in a background task, or elsewhere under the same lock, has
			// finished.
			synchronized (NativeMethodBase.lock) {
				// Because isSample is a boolean and not a callback, Java resolves this
				// two-argument call to the private native getFilePath. It does not recurse into
				// the public overload.
				return getFilePath(bookId, isSample);
			}
		} else {
			// Each call builds a fresh task object. Nothing is shared between two requests except
			// the lock and this singleton.
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					// The lock is taken inside the background step, not around the task's
					// creation. Queued tasks therefore still run their native calls one at a time,
					// whatever the executor does about parallelism.
					synchronized (NativeMethodBase.lock) {
						return getFilePath(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// The callback always gets null as its second argument. It is called before
					// the superclass's completion step, so the caller sees the result first.
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// With a callback, this null is only a placeholder, not a path. The real value arrives
		// later in onMethodDone.
		return null;
	}

	/**
	 * しおり情報を取り出す
	 *
	 * @param bookId
	 *            作品ID
	 * @param isSample
	 *            サンプルDBか否か
	 */
	public Object getReadingInfo(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// The same blocking-or-callback dispatch as getFilePath. isSample is only forwarded to the
		// native side; this class never branches on it.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getReadingInfo(bookId, isSample);
			}
		} else {
			// The anonymous task captures bookId and isSample, which are declared final so the
			// inner class can use them. Their values are fixed at the moment this method is
			// called.
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getReadingInfo(bookId, isSample);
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
	 * マーカー一覧をJSON形式で取り出す
	 *
	 * @param bookId
	 *            作品ID
	 * @param isSample
	 *            サンプルDBか否か
	 */
	public Object getAnnotationArray(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// Blocking path: the native result object is returned unchanged. This layer does not parse
		// or check the JSON it describes.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAnnotationArray(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAnnotationArray(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// An immediate null with a callback means "not yet known", not "no markers". Only the
		// value passed to onMethodDone holds the list.
		return null;
	}

	/**
	 * しおり一覧をJSON形式で取り出す
	 *
	 * @param bookId
	 *            作品ID
	 * @param isSample
	 *            サンプルDBか否か
	 */
	public Object getBookmarkArray(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// Mirrors getAnnotationArray, but calls the bookmark native. The task setup and
		// placeholder are identical.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookmarkArray(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookmarkArray(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// A placeholder, just as in the other Object-returning readers.
		return null;
	}

	/**
	 * 作品のマーカー数を取得する
	 *
	 * @param bookId
	 *            作品のID
	 * @param isSample
	 * @return マーカー数
	 */
	public long getAnnotationCount(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// The blocking path returns the native primitive long directly. The callback path below
		// delivers it boxed as a Long.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAnnotationCount(bookId, isSample);
			}
		} else {
			// The task's result type is Long, so the native long is autoboxed in the background
			// step. The callback, typed for Object, receives that Long.
			new AsyncTaskCompat<Void, Void, Long>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAnnotationCount(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// With a callback, the caller sees 0 even when the book has, say, 12 markers. The 12
		// arrives only in onMethodDone, so the immediate value must not be read as a count.
		return (long) 0;
	}

	/**
	 * 作品のマーカーを指定した数だけ取得する
	 *
	 * @param bookId
	 *            作品のID
	 * @param limit
	 *            取得するマーカー数の上限
	 * @param offset
	 *            limitによる取得開始位置
	 * @param isSample
	 * @return マーカー情報
	 */
	public Object getAnnotationArrayLimit(final int bookId, final int limit,
			final long offset, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// limit and offset are forwarded without change or checks. For example, a limit of 20 and
		// an offset of 40 arrive at the native side as 20 and 40. Zero or negative values are left
		// entirely to the native function.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAnnotationArrayLimit(bookId, limit, offset, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						// The task captures all four values at call time. Requests for several
						// pages can be issued back to back without one changing another's
						// arguments.
						return getAnnotationArrayLimit(bookId, limit, offset,
								isSample);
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
	 * しおり情報を登録する
	 *
	 * @param Reading
	 *            しおり情報
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean registReadingInfo(final Object Reading,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// The blocking path returns the native write's own boolean. That is the only form of this
		// call that reports success or failure to the caller directly.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				// Reading is passed as the same object reference, not a copy. If the caller
				// changes that object before a queued task runs, the native side receives the
				// changed contents.
				return registReadingInfo(Reading, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registReadingInfo(Reading, isSample);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// True comes back before the write has even started, so it does not mean the reading info
		// was saved. Check the Boolean passed to the callback instead.
		return true;
	}

	/**
	 * 文字サイズ設定を更新する
	 *
	 * @param bookId
	 *            作品ID
	 * @param fontSize
	 *            文字サイズ
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateFontSize(final int bookId, final double fontSize,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// fontSize travels as a double all the way to the native call, so fractional sizes are not
		// rounded here.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateFontSize(bookId, fontSize, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateFontSize(bookId, fontSize, isSample);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// Like every boolean updater here that takes a callback, this reports true before any
		// update has run.
		return true;
	}

	/**
	 * LastIndexを更新する
	 *
	 * @param bookId
	 *            作品ID
	 * @param lastIndex
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateLastIndex(final int bookId, final long lastIndex,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// Several updates issued with callbacks, such as a last index followed by a last
		// date-time, each get their own task. The lock stops their native calls from overlapping,
		// but their order depends on how AsyncTaskCompat schedules tasks.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateLastIndex(bookId, lastIndex, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateLastIndex(bookId, lastIndex, isSample);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// A placeholder only; the outcome comes through the callback.
		return true;
	}

	/**
	 * LastDateTimeを更新する
	 *
	 * @param bookId
	 *            作品ID
	 * @param lastDateTime
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateLastDateTime(final int bookId,
			final long lastDateTime, final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// lastDateTime is a long passed through untouched. Any unit or epoch meaning is decided on
		// the native side.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateLastDateTime(bookId, lastDateTime, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateLastDateTime(bookId, lastDateTime,
								isSample);
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// A placeholder only, as in the other updaters.
		return true;
	}

	/**
	 * Turningを更新する
	 *
	 * @param bookId
	 *            作品ID
	 * @param lastTurning
	 *            めくり方向
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateLastTurning(final int bookId,
			final int lastTurning, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {

		// lastTurning is forwarded as an int. This layer does not validate it or map it to a
		// direction.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateLastTurning(bookId, lastTurning, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateLastTurning(bookId, lastTurning, isSample);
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
	 * LineSpaceを更新する
	 *
	 * @param bookId
	 *            作品ID
	 * @param lineSpace
	 *            行間
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateLineSpace(final int bookId,
			final int lineSpace, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {

		// lineSpace is forwarded as an int with no range check.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateLineSpace(bookId, lineSpace, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateLineSpace(bookId, lineSpace, isSample);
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
	 * Themeを更新する
	 *
	 * @param bookId
	 *            　作品ID
	 * @param theme
	 *            テーマ
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateTheme(final int bookId, final int theme,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// theme is forwarded as an int with no range check. Which values are accepted is up to the
		// native function.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateTheme(bookId, theme, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateTheme(bookId, theme, isSample);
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
	 * マーカー情報を登録する JSON
	 *
	 * @param Annotation
	 *            マーカーオブジェクト JSON形式
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean registAnnotation(final Object Annotation,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// Blocking path: returns the native boolean for the insert. Async path: reports it through
		// the callback.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return registAnnotation(Annotation, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registAnnotation(Annotation, isSample);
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
	 * マーカーを登録し、登録したオブジェクトのIDを取得する
	 *
	 * @param Annotation
	 *            　マーカーオブジェクト　JSON形式
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時は-1を即時に返し、登録したＩＤはコールバックで通知する
	 */
	public int registAnnotationBase(final Object Annotation,
			final boolean isSample, final DatabaseMethodCallback<Integer> callback) {
		// Unlike registAnnotation, this returns the int the native side produces for the new
		// record. That lets the caller keep the id for later updates or deletion.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return registAnnotationBase(Annotation, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registAnnotationBase(Annotation, isSample);
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// -1 here means the registration is only queued. A caller that needs the id must use the
		// Integer passed to onMethodDone, or call with a null callback to get it directly.
		return -1;
	}

	/**
	 * 指定したIDのマーカーを削除する
	 *
	 * @param annotationId
	 *            削除したいマーカーのID
	 * @param isSample
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean deleteAnnotation(final int annotationId,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// The id is forwarded as is. Whether deleting a missing id returns false is decided by the
		// native function.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return deleteAnnotation(annotationId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteAnnotation(annotationId, isSample);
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
	 * ブックマーク情報を登録する JSON
	 *
	 * @param Annotation
	 *            ブックマークオブジェクト JSON形式
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean registBookmark(final Object Annotation,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// The object reference is handed to the native call unchanged, like registAnnotation, so
		// it must not be changed while a queued task is waiting.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return registBookmark(Annotation, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookmark(Annotation, isSample);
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
	 * ブックマークを登録し、登録したオブジェクトのIDを取得する
	 *
	 * @param Annotation
	 *            　ブックマークオブジェクト　JSON形式
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時は-1を即時に返し、登録したＩＤはコールバックで通知する
	 */
	public int registBookmarkBase(final Object Annotation,
			final boolean isSample, final DatabaseMethodCallback<Integer> callback) {
		// The bookmark counterpart of registAnnotationBase, with the same -1 placeholder when a
		// callback is given.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return registBookmarkBase(Annotation, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Integer doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return registBookmarkBase(Annotation, isSample);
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

	/**
	 * 指定したIDのブックマークを削除する
	 *
	 * @param annotationId
	 *            削除したいブックマークのID
	 * @param isSample
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean deleteBookmark(final int annotationId,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// Same dispatch and true placeholder as deleteAnnotation, but calls the bookmark native.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return deleteBookmark(annotationId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return deleteBookmark(annotationId, isSample);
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
	 * ホーム画面および左メニューに表示するサムネイル情報を出す
	 *
	 * @param Limit
	 *            取得件数
	 * @param isLibraryLocked
	 * @param isSample
	 * @return サムネイルオブジェクト JSON形式
	 */
	public Object getLeftMenuThumbnailArray(final int Limit,
			final boolean isLibraryLocked, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// All three inputs go to the native call in their original order. Limit is not checked
		// here, so a value of 0 or less reaches the native side unchanged.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getLeftMenuThumbnailArray(Limit, isLibraryLocked,
						isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getLeftMenuThumbnailArray(Limit,
								isLibraryLocked, isSample);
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
	 * ファイルが存在するか確認する
	 *
	 * @param Path
	 *            ファイルパス
	 * @return コールバック指定時はfalseを即時に返し、結果はコールバックで通知する
	 */
	public boolean isFileExist(final String Path, final DatabaseMethodCallback<Boolean> callback) {
		// Fixes isSample to false, so this overload always checks against the non-sample data.
		return isFileExist(Path, false, callback);
	}

	public boolean isFileExist(final String Path, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {

		// The placeholder here is false, not true. A caller that wrongly reads the immediate value
		// with a callback would conclude the file is missing.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				// The argument types are String and boolean, which match the private native
				// isFileExist, so this does not call back into the public overload.
				return isFileExist(Path, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isFileExist(Path, isSample);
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

	/**
	 * マーカーのコメント、タイプ、色のみ更新する
	 *
	 * @param annotationID
	 *            マーカーID
	 * @param Comment
	 *            コメント
	 * @param MarkType
	 *            マーカーのタイプ
	 * @param MarkColor
	 *            マーカーの色
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateAnnotation(final int annotationID,
			final String Comment, final int MarkType, final String MarkColor,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// Only the three fields named in the existing comment are sent. Comment and MarkColor are
		// Strings, so the task holds values the caller cannot change after this call.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateAnnotation(annotationID, Comment, MarkType,
						MarkColor, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateAnnotation(annotationID, Comment, MarkType,
								MarkColor, isSample);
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
	 * 渡されてきたデータを元にAnnotation内容を更新する
	 *
	 * @param annotation
	 *            マーカーオブジェクト JSON形式
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateAnnotationAll(final Object annotation,
			final boolean isSample, final DatabaseMethodCallback<Boolean> callback) {

		// Sends the whole annotation object in one native call. It is captured by reference, so
		// its contents are read when the background step runs, not when this method is called.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateAnnotationAll(annotation, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateAnnotationAll(annotation, isSample);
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
	 * 落書きの線幅を更新する
	 *
	 * @param annotationId
	 *            マーカーID
	 * @param lineWidth
	 *            線幅
	 * @param isSample
	 *            サンプルDBか否か
	 * @return コールバック指定時はtrueを即時に返し、結果はコールバックで通知する
	 */
	public boolean updateGraffitiLineWidth(final int annotationId,
			final int lineWidth, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {

		// lineWidth is forwarded as an int with no range check.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return updateGraffitiLineWidth(annotationId, lineWidth,
						isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return updateGraffitiLineWidth(annotationId, lineWidth,
								isSample);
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
	 * 著者情報を含むBookInformationの配列を作品IDに基づいて取り出す
	 *
	 * @param bookId
	 *            作品ID
	 * @param isSample
	 *            サンプルDBか否か
	 * @return BookInformationの配列 JSON形式
	 */
	public Object getAuthorArray(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// The native returns an Object, which this method passes back unchanged. Callers must cast
		// or parse it themselves.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAuthorArray(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAuthorArray(bookId, isSample);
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
	 * BookInformationの配列を作品IDに基づいて取り出す
	 *
	 * @param bookId
	 *            作品ID
	 * @param isSample
	 *            サンプルDBか否か
	 * @return BookInformationの配列 JSON形式
	 */
	public Object getBookInformation(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// The same shape as getAuthorArray, but calls the native getBookInformation.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookInformation(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookInformation(bookId, isSample);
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
	 * 指定したIDのアノテーションのSyncIDを取得する
	 * 
	 * @param annotationId
	 *            取得したいマーカーのID
	 * @param isSample
	 *            サンプルデータか否か
	 * @return 取得したSync ID
	 */
	public String getAnnotationSyncId(final int annotationId,
			final boolean isSample, final DatabaseMethodCallback<String> callback) {

		// The blocking path may return whatever String the native side produces. The empty string
		// below is only the callback-mode placeholder.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAnnotationSyncId(annotationId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAnnotationSyncId(annotationId, isSample);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// With a callback, an empty string means "pending", so it should not be stored as the sync
		// id.
		return "";
	}

	/**
	 * BookInformationに保存されている、BookSyncIDを取得する
	 * 
	 * @param bookId
	 *            　ユーザーが操作している作品ID
	 * @param isSample
	 *            　サンプルデータか否か
	 * @return 取得したBookSyncID
	 */
	public String getBookSyncId(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<String> callback) {

		// Same dispatch as getAnnotationSyncId, but keyed by book id instead of annotation id.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getBookSyncId(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getBookSyncId(bookId, isSample);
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

	/**
	 * 次の巻が存在するか、確認する
	 * 
	 * @param bookId　巻のID
	 * @return 次巻のID
	 */
	public Object isExistsNextTitle(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// Returns an Object rather than a boolean. The native side decides what that object holds,
		// and this layer neither inspects nor converts it.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isExistsNextTitle(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isExistsNextTitle(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// With a callback the caller gets null at once. Only the callback's value should be used
		// to decide whether a next volume exists.
		return null;
	}

	/**
	 * 前の巻が存在するか、確認する
	 * 
	 * @param bookId　巻のID
	 * @return 前巻のID
	 */
	public Object isExistsBeforeTitle(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Object> callback) {

		// Mirrors isExistsNextTitle, calling the native for the preceding volume.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isExistsBeforeTitle(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Object doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isExistsBeforeTitle(bookId, isSample);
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
	 * 購入した本か判定する
	 *
	 * @param bookId
	 * @param isSample
	 * @return 購入した作品か否か
	 */
	public boolean isPurchaseBook(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {
		// In callback mode this method reports true immediately. Any access decision must wait for
		// the Boolean in onMethodDone.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return isPurchaseBook(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return isPurchaseBook(bookId, isSample);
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
	 * 指定したマーカーの更新日を取得する
	 *
	 * @param annotationId
	 *            取得したいマーカーのID
	 * @param isSample
	 *            サンプルDBか否か
	 * @return 取得した更新日
	 */
	public long getAnnotationUpdateDate(final int annotationId,
			final boolean isSample, final DatabaseMethodCallback<Long> callback) {

		// The native long is returned directly on the blocking path and boxed to Long for the
		// callback.
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getAnnotationUpdateDate(annotationId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Long>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Long doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getAnnotationUpdateDate(annotationId, isSample);
					}
				}

				@Override
				protected void onPostExecute(Long result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// -1 is the callback-mode placeholder. A caller comparing update dates must not treat it
		// as a real timestamp.
		return -1;
	}

	/**
	 * Follows the shared pattern, with the per-book native check and a true placeholder.
	 */
	public boolean checkJsonFile(final int bookId, final boolean isSample,
			final DatabaseMethodCallback<Boolean> callback) {

		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return checkJsonFile(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return checkJsonFile(bookId, isSample);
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
	 * The native call takes no arguments, yet it still runs under NativeMethodBase.lock like every
	 * other native call made here.
	 */
	public String getUUID(final DatabaseMethodCallback<String> callback) {
		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
				return getUUID();
			}
		} else {
			new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected String doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
						return getUUID();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// An empty string is returned while the real value is fetched in the background.
		return "";
	}

	/**
	 * The only method here with a concrete result type. The native returns a plain Object, which
	 * is cast to DisplayBookDetailData on both paths.
	 */
	public DisplayBookDetailData getDisplatBookDetailData(final int bookId,
			final boolean isSample, final DatabaseMethodCallback<DisplayBookDetailData> callback) {

		if (callback == null) {
			synchronized (NativeMethodBase.lock) {
			    // A null native result passes the cast and is returned as null. A non-null object
			    // of another type throws ClassCastException while the lock is held, and the lock
			    // is released as the exception leaves the synchronized block.
			    return (DisplayBookDetailData) getDisplayBookDetailData(bookId, isSample);
			}
		} else {
			new AsyncTaskCompat<Void, Void, DisplayBookDetailData>(AsyncTaskCompat.ExecutorType.DB) {
				@Override
				protected DisplayBookDetailData doInBackground(Void... params) {
					synchronized (NativeMethodBase.lock) {
					    // The same cast runs inside the background step, so the callback receives
					    // an already typed DisplayBookDetailData.
					    return (DisplayBookDetailData) getDisplayBookDetailData(bookId, isSample);
					}
				}

				@Override
				protected void onPostExecute(DisplayBookDetailData result) {
					callback.onMethodDone(result, null);
					super.onPostExecute(result);
				}
			}.executeParallel();
		}

		// The callback-mode placeholder, as in the other object readers.
		return null;

	}

    /**
     * The hashtag methods take no isSample flag, so their native calls have no sample/non-sample
     * choice. Otherwise they follow the shared pattern.
     */
    public boolean registHashtag(final String hashtag,
            final DatabaseMethodCallback<Boolean> callback) {

        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                // A single String argument resolves to the private native registHashtag, not to
                // this two-argument public method.
                return registHashtag(hashtag);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return registHashtag(hashtag);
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
     * With a callback, the immediate true does not mean the hashtag exists. The answer comes only
     * through onMethodDone.
     */
    public boolean isExistsHashtag(final String hashtag,
            final DatabaseMethodCallback<Boolean> callback) {

        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return isExistsHashtag(hashtag);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return isExistsHashtag(hashtag);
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
     * Forwards the hashtag string unchanged. What gets updated for it is decided on the native
     * side.
     */
    public boolean updateHashtag(final String hashtag,
            final DatabaseMethodCallback<Boolean> callback) {

        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return updateHashtag(hashtag);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return updateHashtag(hashtag);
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
     * Returns true at once in callback mode. The actual outcome is delivered in onMethodDone.
     */
    public boolean deleteHashtag(final String hashtag,
            final DatabaseMethodCallback<Boolean> callback) {

        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return deleteHashtag(hashtag);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return deleteHashtag(hashtag);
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
     * Like isExistsHashtag, the callback-mode true is a placeholder, not an answer.
     */
    public boolean hasHashtagDeleted(final String hashtag,
            final DatabaseMethodCallback<Boolean> callback) {

        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return hasHashtagDeleted(hashtag);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return hasHashtagDeleted(hashtag);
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
     * No inputs; the native result object is passed back as is.
     */
    public Object getLastUsedHashtags(final DatabaseMethodCallback<Object> callback) {
        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return getLastUsedHashtags();
            }
        } else {
            new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Object doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return getLastUsedHashtags();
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
     * The words prefix is sent as given. An empty or null prefix reaches the native side
     * unchanged.
     */
    public Object getHashtagsStartingWith(final String words,
            final DatabaseMethodCallback<Object> callback) {
        if (callback == null) {
            synchronized (NativeMethodBase.lock) {
                return getHashtagsStartingWith(words);
            }
        } else {
            new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB) {
                @Override
                protected Object doInBackground(Void... params) {
                    synchronized (NativeMethodBase.lock) {
                        return getHashtagsStartingWith(words);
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


	// JNI関数
	private native Object getFilePath(int BookId, boolean isSample);

	/**
	 * Private, so within Java only this class's wrappers can call these functions, and each of
	 * those wrappers takes NativeMethodBase.lock first.
	 */
	private native Object getReadingInfo(int BookId, boolean isSample);

	private native Object getAnnotationArray(int BookId, boolean isSample);
	private native Object getBookmarkArray(int BookId, boolean isSample);
	/**
	 * Returns a primitive long, which is why the public wrapper uses a Long task and a 0
	 * placeholder.
	 */
	private native long getAnnotationCount(int BookId, boolean isSample);
	private native Object getAnnotationArrayLimit(int BookId, int Limit,
			long Offset, boolean isSample);

	private native boolean registReadingInfo(Object Reading, boolean isSample);

	private native boolean updateFontSize(int BookId, double FontSize,
			boolean isSample);

	private native boolean updateLastIndex(int BookId, long LastIndex,
			boolean isSample);

	private native boolean updateLastDateTime(int BookId, long LastDateTime,
			boolean isSample);

	private native boolean updateLastTurning(int BookId, int Turning,
			boolean isSample);

	private native boolean updateLineSpace(int BookId, int lineSpace,
			boolean isSample);

	private native boolean updateTheme(int BookId, int Theme, boolean isSample);

	private native boolean registAnnotation(Object Annotation, boolean isSample);
	/**
	 * The int returned here is the value the Base registration wrappers hand to their callers as
	 * the new record's id.
	 */
	private native int registAnnotationBase(Object Annotation, boolean isSample);

	private native boolean deleteAnnotation(int AnnotationId, boolean isSample);
	private native boolean registBookmark(Object Annotation, boolean isSample);
	private native int registBookmarkBase(Object Annotation, boolean isSample);

	private native boolean deleteBookmark(int AnnotationId, boolean isSample);



	private native Object getLeftMenuThumbnailArray(int Limit,
			boolean isLibraryLocked, boolean isSample);

	private native boolean isFileExist(String Path, boolean isSample);

	private native boolean updateAnnotation(int annotationID, String Comment,
			int MarkType, String MarkColor, boolean isSample);

	private native boolean updateAnnotationAll(Object annotation,
			boolean isSample);

	private native boolean updateGraffitiLineWidth(int annotationId,
			int lineWidth, boolean isSample);

	private native Object getAuthorArray(int BookId, boolean isSample);

	private native Object getBookInformation(int BookId, boolean isSample);

	private native String getBookSyncId(int BookId, boolean isSample);

	private native String getAnnotationSyncId(int AnnotationId, boolean isSample);
	
	private native Object isExistsNextTitle(int BookId, boolean isSample);
	private native Object isExistsBeforeTitle(int BookId, boolean isSample);

	private native boolean isPurchaseBook(int BookId, boolean isSample);

    private native long getAnnotationUpdateDate(int annotationId,
            boolean isSample);

    private native boolean checkJsonFile(int BookId, boolean isSample);

    /**
     * The only native here besides ErrCode that takes no parameters.
     */
    private native String getUUID();
    /**
     * Declared to return Object. Its public wrapper casts the result to DisplayBookDetailData.
     */
    private native Object getDisplayBookDetailData(int bookId, boolean isSample);

    private native boolean registHashtag(String hashtag);

    private native boolean isExistsHashtag(String hashtag);

    private native boolean updateHashtag(String hashtag);

    private native boolean deleteHashtag(String hashtag);

    private native boolean hasHashtagDeleted(String hashtag);

    private native Object getLastUsedHashtags();

    private native Object getHashtagsStartingWith(String words);

    /**
     * Unlike every other native here, this is public and has no wrapper. Callers call it directly,
     * and this class does not take NativeMethodBase.lock around it.
     */
    public native int ErrCode();
}
