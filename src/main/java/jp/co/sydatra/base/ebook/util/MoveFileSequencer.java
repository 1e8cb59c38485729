/*
 * Moves the library's thumbnail, contents and optional annotation directories from one storage
 * root to another while showing a progress dialog. start sizes the data, may ask for confirmation,
 * then runs MoveFileTask. The task checks free space and copies each tree to the mirrored path
 * under the new root. It then rewrites the paths stored by the native database, deletes the old
 * trees and saves the new root. If a copy or the database update fails, the copies already made
 * under the new root are deleted, the originals stay in place, and the listener receives the
 * failing Result once the dialog is dismissed.
 */
package jp.co.sydatra.base.ebook.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;

/**
 * コンテンツの移動処理
 */
public class MoveFileSequencer {

	/**
	 * The current phase; onProgressUpdate reads it to choose the message and decide whether to
	 * count copied bytes.
	 */
	private enum Process {

		// スペースチェック
		CHECK_STORAGE,
		// サムネイル
		COPY_DIRECTORY_THUMBNAILS,
		// コンテンツ
		COPY_DIRECTORY_CONTENTS,
		// JSONファイル
		COPY_DIRECTORY_JSON,
		// データベースの更新
		UPDATE_DATABASE,
		// 不要ファイル削除
		DELETE_OLD_FILES
	}

	/**
	 * ファイルの移動処理のリスナ
	 */
	public interface MoveFileListener {

		/**
		 * 処理完了時のリスナ。
		 *
		 * @param result 処理結果
		 */
		void onFinished(Result result);
	}

	/**
	 * 処理結果
	 */
	public enum Result {

		/** 処理成功 */
		SUCCESS,

		/** 容量不足によるエラー */
		ERROR_STORAGE_SIZE,

		/** IO処理の失敗 */
		ERROR_IO,

		/** データベース処理の失敗 */
		ERROR_DATABASE,

		/** その他の失敗 */
		ERROR_OTHER,

		/** ユーザーキャンセル */
		USER_CANCEL
	}

	/**
	 * コンテンツの移動処理。
	 *
	 * @param context      コンテキスト
	 * @param fromRootPath 移動前のコンテンツのルートパス
	 * @param toRootPath   移動後のコンテンツのルートパス
	 * @param removable    コンテンツ格納領域が取り外し可能かどうか
	 * @param listener     処理完了時のリスナ
	 */
	public void start(Context context, String fromRootPath, String toRootPath, boolean removable, MoveFileListener listener) {
		// The size checked is the contents directory plus the thumbnail root. The annotation
		// directory copied later is not counted, so progress can pass the bar maximum.
		long totalSize = DirectoryUtil.getDirectorySize(DirectoryUtil.getContentsDir());
		totalSize += DirectoryUtil.getDirectorySize(DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ROOT));

		// 容量が多い場合（500,000,000バイト超）、警告出す
		if(totalSize > 500000000L){
			// Only a size strictly above 500,000,000 bytes asks first; the negative button has no
			// handler, so declining neither starts the task nor calls the listener.
			showWarningDialog(context, totalSize, removable, listener, fromRootPath,toRootPath);
		}else{
			moveFile(context, totalSize, removable, listener, fromRootPath,toRootPath);
		}

	}

	/**
	 * ファイルの移動処理。
	 *
	 * @param context      コンテキスト
	 * @param totalSize    対象合計容量
	 * @param removable    コンテンツ格納領域が取り外し可能かどうか
	 * @param listener     処理完了時のリスナ
	 * @param fromRootPath 移動前のコンテンツのルートパス
	 * @param toRootPath   移動後のコンテンツのルートパス
	 */
	private void moveFile(Context context, Long totalSize, boolean removable, MoveFileListener listener, String fromRootPath, String toRootPath){
		// The two roots are passed in this order and read back as params[0] and params[1] in
		// doInBackground.
		new MoveFileTask(context,totalSize,removable,listener).executeParallel(fromRootPath,toRootPath);
	}

	/**
	 * 警告ダイアログ表示
	 *
	 * @param context      コンテキスト
	 * @param totalSize    対象合計容量
	 * @param removable    コンテンツ格納領域が取り外し可能かどうか
	 * @param listener     処理完了時のリスナ
	 * @param fromRootPath 移動前のコンテンツのルートパス
	 * @param toRootPath   移動後のコンテンツのルートパス
	 */
	private void showWarningDialog(Context context,Long totalSize, boolean removable, MoveFileListener listener, String fromRootPath, String toRootPath){
		new AlertDialog
				.Builder(context)
				.setMessage(getString(R.string.storage_change_warning_text))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ファイルの移動
						moveFile(context,totalSize,removable,listener,fromRootPath,toRootPath);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	/**
	 * リソースから文字列を取得する
	 *
	 * @param resId 文字列リソースID
	 * @return 文字列
	 */
	private static String getString(int resId) {
		return Application.getApplication().getResources().getString(resId);
	}

	/**
	 * ファイルの移動処理のタスク
	 */
	private final class MoveFileTask extends AsyncTaskCompat<String, Long, Result> {

		private Context mContext;
		private final Long mTotalSize; // 対象合計容量
		private final boolean mRemovable; // 取り外し可否
		private final MoveFileListener mListener; // リスナ
		private Long mCurrentMovedSize = 0L; // 処理したファイルサイズの合計
		private ProgressBar progress; // 進捗バー
		private TextView textMessage; // 処理メッセージ
		/**
		 * Starts at CHECK_STORAGE, for which onProgressUpdate does nothing, until the first copy
		 * phase is published.
		 */
		private Process mProcess = Process.CHECK_STORAGE;
		private Dialog mDialog;

		/**
		 * コンストラクタ
		 *
		 * @param totalSize 対象合計容量
		 * @param removable 取り外し可否
		 * @param listener  リスナ
		 */
		public MoveFileTask(final Context context, final Long totalSize, final boolean removable, final MoveFileListener listener) {
			super(AsyncTaskCompat.ExecutorType.General);
			mContext = context;
			mTotalSize = totalSize;
			mRemovable = removable;
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View layout = View.inflate(mContext, R.layout.dialog_progress_horizontal, null);
			builder.setView(layout);
			builder.setTitle(R.string.preference_library_destination);

			textMessage = (TextView) layout.findViewById(R.id.dialog_text_massage);
			textMessage.setText(getString(R.string.storage_change_text_checking));

			progress = (ProgressBar) layout.findViewById(R.id.dialog_progress_bar);
			progress.setProgress(0);
			// 進捗はMB単位
			progress.setMax(new Integer(new Long(mTotalSize/1048576L).toString()));

			mDialog = builder.create();
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Result doInBackground(String... params) {

			final String fromRootPath = params[0];
			final String toRootPath = params[1];

			// 空き容量チェック
			if (!checkSpace(toRootPath)) {
				return Result.ERROR_STORAGE_SIZE;
			}

			File thumbnailRoot = DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ROOT);
			File contentsRoot = DirectoryUtil.getContentsDir();
			File attachmentRoot = new File(DirectoryUtil.getAppDir(), "annotation");

			Result result = null;

			// コンテンツディレクトリ内のシステムファイルをコピー
			publishProgress(Process.COPY_DIRECTORY_THUMBNAILS);

			// Thumbnails are copied first; on failure the partial thumbnail copy under the new
			// root is removed and that copy's Result is returned.
			result = copyDirectory(thumbnailRoot, fromRootPath, toRootPath);
			if (result != Result.SUCCESS) {
				deleteDir(thumbnailRoot, fromRootPath, toRootPath);

				return result;
			}

			// コンテンツディレクトリ内のコンテンツファイルをコピー
			publishProgress(Process.COPY_DIRECTORY_CONTENTS);

			result = copyDirectory(contentsRoot, fromRootPath, toRootPath);
			// Each later failure also removes the copies of every tree copied before it, so no
			// partial data is left at the destination.
			if (result != Result.SUCCESS) {
				deleteDir(thumbnailRoot, fromRootPath, toRootPath);
				deleteDir(contentsRoot, fromRootPath, toRootPath);

				return result;
			}

			// The annotation tree is optional; when it is absent its phase is skipped and result
			// still holds the SUCCESS of the contents copy.
			final boolean hasAttachment = attachmentRoot.exists();

			// コンテンツディレクトリ内のJSONファイルをコピー
			if (hasAttachment) {
				publishProgress(Process.COPY_DIRECTORY_JSON);

				result = copyDirectory(attachmentRoot, fromRootPath, toRootPath);
				if (result != Result.SUCCESS) {
					deleteDir(thumbnailRoot, fromRootPath, toRootPath);
					deleteDir(contentsRoot, fromRootPath, toRootPath);
					deleteDir(attachmentRoot, fromRootPath, toRootPath);

					return result;
				}
			}

			// コンテンツデータベースの保管先を変更
			publishProgress(Process.UPDATE_DATABASE);

			// データベースを一旦TERMINATEする
			NativeMethodBase.instance.nativeMethodTARMINATE(false);

			// The native database was terminated just before its stored paths are rewritten from
			// the old root to the new one. On failure it is reinitialised and all copies under the
			// new root are removed.
			if (!NativeMethodBase.instance.replaceAttributePathAll(false, fromRootPath, toRootPath)) {
				NativeMethodBase.instance.nativeMethodINIT(false);

				deleteDir(thumbnailRoot, fromRootPath, toRootPath);
				deleteDir(contentsRoot, fromRootPath, toRootPath);
				deleteDir(attachmentRoot, fromRootPath, toRootPath);

				return Result.ERROR_DATABASE;
			}

			// 不要ファイルの削除
			publishProgress(Process.DELETE_OLD_FILES);

			// The originals and the cache directory are deleted only after the database has been
			// repointed. The new root path and removable flag are then saved before the database
			// is reinitialised.
			DirectoryUtil.deleteDir(thumbnailRoot);
			DirectoryUtil.deleteDir(contentsRoot);
			DirectoryUtil.deleteDir(attachmentRoot);
			DirectoryUtil.deleteDir(DirectoryUtil.getCacheDir());

			// 設定の反映
			DirectoryUtil.setContentStorageRootPath(toRootPath);
			DirectoryUtil.setContentStorageRemovable(mRemovable);

			// データベースを再INITする
			NativeMethodBase.instance.nativeMethodINIT(false);

			// At this point result holds the SUCCESS of the last copy step, since each failure
			// returned earlier.
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The progress dialog is dismissed before the Result is handed to the listener, if one
			// was given.
			mDialog.dismiss();
			if (mListener != null) {
				mListener.onFinished(result);
			}
		}

		@Override
		protected void onProgressUpdate(Long... amountToAdd) {

			// amountToAdd[0] is a chunk's byte count from copyStream, or mCurrentMovedSize when a
			// phase change is published.
			long add = amountToAdd[0];
			switch (mProcess) {

				case CHECK_STORAGE:
					break;
				// The first copy phase also switches the message from checking to moving; later
				// copy phases only advance the bar.
				case COPY_DIRECTORY_THUMBNAILS:
					mCurrentMovedSize += add;

					progress.setProgress(new Integer(new Long(mCurrentMovedSize/1048576L).toString()));
					textMessage.setText(getString(R.string.storage_change_text_moving));
					break;
				case COPY_DIRECTORY_CONTENTS:
				case COPY_DIRECTORY_JSON:
					mCurrentMovedSize += add;

					progress.setProgress(new Integer(new Long(mCurrentMovedSize/1048576L).toString()));
					break;
				// The database phase fills the bar to its maximum regardless of the bytes counted.
				case UPDATE_DATABASE:
					textMessage.setText(getString(R.string.storage_change_text_updating));
					progress.setProgress(progress.getMax());
					break;
				case DELETE_OLD_FILES:
					textMessage.setText(getString(R.string.storage_change_text_finishing));
					break;

			}
		}

		/**
		 * 保管先に対象のファイルに対しての容量が充分か否かを返す。
		 *
		 * @param rootPath コンテンツのルートのパス
		 * @return 充分な容量がある場合 true
		 */
		private boolean checkSpace(final String rootPath) {
			if (rootPath == null) {
				return false;
			}

			// The comparison is strict, so free space exactly equal to the total size fails the
			// check.
			return new File(rootPath).getFreeSpace() > mTotalSize;
		}

		/**
		 * ファイルのコピー処理
		 *
		 * @param dir          対象のフォルダ
		 * @param fromRootPath 移動前のコンテンツのルートパス
		 * @param toRootPath   移動後のコンテンツのルートパス
		 * @return 処理結果
		 */
		private Result copyDirectory(final File dir, final String fromRootPath, final String toRootPath) {

			Result result = Result.ERROR_OTHER;

			// 引数が不正な場合はエラー
			if (dir == null || fromRootPath == null || toRootPath == null) {
				return result;
			}
			if (!dir.exists() || !dir.isDirectory()) {
				return result;
			}

			// A directory outside the old root is refused, because each destination path is
			// derived by replacing the old root's text in the file path.
			if (!dir.getPath().contains(fromRootPath)) {
				return result;
			}

			// Recurses depth first; an empty directory yields SUCCESS without creating anything at
			// the destination, and the first failing file or subdirectory stops the walk.
			for (File file : dir.listFiles()) {

				if (file.isDirectory()) {

					// 下の階層でエラーがあった場合は処理を中断する
					result = copyDirectory(file, fromRootPath, toRootPath);
					if (result != Result.SUCCESS) {
						return result;
					}
				} else {

					String absPath = file.getAbsolutePath();

					// String.replace swaps every occurrence of the old root: with roots /a/lib and
					// /b/lib, /a/lib/contents/1/x.dat becomes /b/lib/contents/1/x.dat.
					String toPath = absPath.replace(fromRootPath, toRootPath);

					File moveTo = new File(toPath);

					// Parent directories are created on demand, since only files are copied one by
					// one.
					if (!moveTo.getParentFile().exists()) {
						// 親まで作成
						moveTo.getParentFile().mkdirs();
					}

					result = copyFile(file, moveTo);
					if (result != Result.SUCCESS) {
						return result;
					}
				}
			}

			return Result.SUCCESS;
		}

		/**
		 * ファイルのコピー処理
		 *
		 * @param file 対象のファイル
		 * @param to   移動先のパス
		 * @return 処理結果
		 */
		private Result copyFile(final File file, final File to) {

			Result result = Result.ERROR_OTHER;

			if (file == null || !file.exists()) {
				// 入力ファイルがない場合はなにもしない
				return result;
			}

			if (to == null) {
				return result;
			}

			// A file left at the destination by an earlier attempt is removed before the new copy
			// is written.
			if (to.exists()) {
				// 既存のファイルは削除
				to.delete();
			}

			// ファイルをコピーする
			InputStream input = null;
			OutputStream output = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				output = new BufferedOutputStream(new FileOutputStream(to));
				copyStream(input, output);
				// Flushing inside the try means a failed final write still yields ERROR_IO, while
				// errors from close below are ignored.
				output.flush();

				result = Result.SUCCESS;
			} catch (IOException e) {

				result = Result.ERROR_IO;
			} finally {
				// Close failures are swallowed and never change the Result already set.
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}

				if (output != null) {
					try {
						output.close();
					} catch (IOException ignored) {
					}
				}
			}

			return result;
		}

		/**
		 * InputStreamからOutputStreamへのバイトデータのコピー。
		 *
		 * @param in  入力元のストリーム
		 * @param out 出力先のストリーム
		 * @throws java.io.IOException 入出力エラーが発生した場合
		 */
		private void copyStream(InputStream in, OutputStream out) throws IOException {

			final byte[] buffer = new byte[8192];

			int len = -1;
			// read returns -1 only at end of stream, and a zero-length read simply loops again.
			// Each chunk written is reported as its byte count for the progress bar.
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
				publishProgress(new Long[]{(long) len});
			}
		}

		/**
		 * 処理中を通知。
		 *
		 * @param process 現在の処理
		 */
		private void publishProgress(final Process process) {
			// Records the phase, then publishes the bytes moved so far so that onProgressUpdate
			// can switch the message for the new phase.
			mProcess = process;
			publishProgress(new Long[]{mCurrentMovedSize});
		}

		/**
		 * フォルダ及びその中にあるフォルダ、ファイルを削除する
		 *
		 * @param dir          削除するフォルダ
		 * @param fromRootPath 移動前のコンテンツのルートパス
		 * @param toRootPath   移動後のコンテンツのルートパス
		 * @return 削除したら true
		 */
		private boolean deleteDir(File dir, final String fromRootPath, final String toRootPath) {

			if (dir == null || fromRootPath == null || toRootPath == null) {
				return false;
			}

			if (!dir.exists() || !dir.isDirectory()) {
				return false;
			}

			if (!dir.getPath().contains(fromRootPath)) {
				return false;
			}

			// Deletes the mirror of dir under the new root, never dir itself, so rollback removes
			// partial copies while the source stays intact.
			String absPath = dir.getAbsolutePath();

			String toPath = absPath.replace(fromRootPath, toRootPath);

			return DirectoryUtil.deleteDir(new File(toPath));
		}
	}
}
