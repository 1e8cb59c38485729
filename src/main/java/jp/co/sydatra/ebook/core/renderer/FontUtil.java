/*
 * Locates and opens font data for the renderer: a system font file, an app asset or a bundled raw
 * resource, with asset and file fonts optionally AES-CBC encrypted. getSystemFont or a
 * caller-supplied HBFont feeds getFontContext, which picks a FontContext implementation by the
 * font's assets flag, while the ICGaiji and Hanazono methods wrap raw resources. Each context
 * hands out either a whole InputStream or a seekable FontChannel. Channels over file descriptors
 * read the data in place, decrypting through the native AES channel when needed, while assets that
 * cannot be opened as descriptors are loaded fully into memory. Every decrypting path takes its
 * key and IV from the same two helpers.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.nativeaesengine.engine.InputChannel;
import jp.co.sydatra.nativeaesengine.engine.NativeAESCBCChannel;
import jp.co.sydatra.nativeaesengine.provider.NativeAESProvider;

/**
 * フォントに関するユーティリティ
 * 
 */
public class FontUtil {
	/**
	 * Only two categories exist: getFontTypeFromFamilyName maps family names starting with
	 * "yumin", in any case, to YUMINCHO, and every other name, including null, to OTHER.
	 */
	public enum FontType {
		OTHER,
		YUMINCHO,
	}

	/** システムフォントのパス */
	private static final String[] SYSTEM_FONT_PATHS = {
		"/system/fonts/DroidSansJapanese.ttf",
		"/system/fonts/DroidSansFallback.ttf",
		"/system/fonts/NotoSansJP-Regular.otf",
		"/system/fonts/NotoSansCJK-Regular.ttc",
	};

	/**
	 * システムフォントを取得する
	 * 
	 * @return システムフォント。取得できなければ、nullが返る。
	 */
	public static HBFont getSystemFont() {
		// 最初に見つかったシステムフォントを返す
		for (String path : SYSTEM_FONT_PATHS) {
			// Paths are probed in array order and the loop stops at the first regular file, so
			// earlier entries win when several exist; isFile is false for both missing paths and
			// directories.
			if (new File(path).isFile()) {
				HBFont font = new HBFont();
				// ファミリー名の判定は、ファイル名で代用
				font.setFamilyName(path);
				// Clearing the assets flag makes getFontContext build a FileFontContext over the
				// absolute path; the encrypted flag is not set here.
				font.setAssets(false);
				font.setPath(path);

				return font;
			}
		}
		// Reached when none of the listed paths is a file, so callers must handle a null result.
		return null;
	}

	/**
	 * フォントコンテクストを取得する
	 * 
	 * @param font
	 *            情報の元となるフォント
	 * @return フォントコンテクスト
	 */
	public static FontContext getFontContext(HBFont font) {
		FontContext context;
		// The assets flag alone picks the context type: the path is read as asset-relative in one
		// branch and as a file path in the other, and the encrypted flag is passed to either.
		if (font.isAssets()) {
			context = new AssetFontContext(HBCoreUtil.getContext(), font.getPath(), font.getFamilyName(),
					font.isEncrypted());
		} else {
			// ファイル
			context = new FileFontContext(font.getPath(), font.getFamilyName(), font.isEncrypted());
		}
		return context;
	}

	/**
	 * 種別外字フォントコンテクストを取得する
	 * 
	 * @return フォントコンテクスト
	 */
	public static FontContext getFontContextForICGaiji() {
		// Raw resource contexts are never decrypted, and both "ICGaiji" and "Hanazono" classify as
		// OTHER because neither starts with "yumin".
		return new ResourceFontContext(HBCoreUtil.getContext(), R.raw.hbcore_yumincho_external, "ICGaiji");
	}

	/**
	 * 種別外字フォントコンテクストを取得する
	 * 
	 * @return フォントコンテクスト
	 */
	public static FontContext getFontContextForHanazono() {
		return new ResourceFontContext(HBCoreUtil.getContext(), R.raw.hbcore_hanazono_external, "Hanazono");
	}

	/**
	 * ファミリー名からフォントの種別を判定する
	 * 
	 * @param aFamilyName
	 *            ファミリー名
	 * @return フォント種別
	 */
	private static FontType getFontTypeFromFamilyName(String aFamilyName) {
		// ファミリー名が「yumin」で始まるときはYUMINCHOとして扱う
		if ((aFamilyName != null) && (aFamilyName.toLowerCase().startsWith("yumin"))) {
			// Example: "YuMincho Pro" lowercases to "yumincho pro", which starts with "yumin" and
			// gives YUMINCHO; "Hanazono" falls through to OTHER.
			return FontType.YUMINCHO;
		}
		return FontType.OTHER;
	}

	/**
	 * フォントに用いる暗号化の初期ベクトル
	 * 
	 * @return 初期ベクトル
	 */
	private static final byte[] getFontInitializationVector() {
		// 実際の値に置き換えること
		byte[] iv = new byte[16];
		// Sixteen bytes is the AES block size, which CBC requires for the IV; a new array is built
		// on each call.
		return iv;
	}

	/**
	 * フォントに用いる暗号化の共通鍵
	 * 
	 * @return 暗号化鍵
	 */
	private static final byte[] getFontKey() {
		// 実際の値に置き換えること
		byte[] key = new byte[32];
		// A 32-byte key selects AES-256 both in SecretKeySpec and in the native channel's
		// setKeyAndIv.
		return key;
	}

	/**
	 * フォントのコンテクスト
	 */
	public interface FontContext {
		/**
		 * フォントチャンネルを取得
		 * 
		 * @return フォントチャンネル
		 * @throws IOException
		 */
		public FontChannel openChannel() throws IOException;

		/**
		 * フォントの入力ストリームを取得
		 * 
		 * @return 入力ストリーム
		 */
		public InputStream getInputStream();

		/**
		 * フォントのデータサイズを取得
		 * 
		 * @return データサイズ
		 */
		public int getSize();

		/**
		 * フォントの種別を取得する
		 * 
		 * @return 取得する種別
		 */
		public FontType getFontType();

		/**
		 * フォントファミリー名を取得する
		 * 
		 * @return ファミリー名
		 */
		public String getFamilyName();
	}

	/**
	 * フォントのチャンネル
	 * 
	 * フォントファイルへのアクセス機能を提供する ファイルから直接読み込みたい場合にはこのインタフェースを実装する
	 */
	public interface FontChannel extends ReadableByteChannel {
		/**
		 * チャンネルの現在位置を返す
		 * 
		 * @return チャンネルの現在位置を示す要素数．
		 * @throws IOException
		 */
		public long position() throws IOException;

		/**
		 * チャンネルの現在位置を設定する
		 * 
		 * @param newPosition
		 *            チャンネルに設定する新しい位置を示す要素数．
		 * @return このチャンネル
		 * @throws IOException
		 */
		public FontChannel position(long newPosition) throws IOException;

		/**
		 * このチャンネルのファイルサイズを返す
		 * 
		 * @return このチャンネルのファイルの現在サイズを表す要素数．
		 * @throws IOException
		 */
		public long size() throws IOException;
	}

	/**
	 * Holds only the path, flag and name, so each openChannel or getInputStream call opens a new
	 * FileInputStream that the caller must close.
	 */
	private static class FileFontContext implements FontContext {
		private File mFile;
		private boolean mEncrypted;
		private String mFamilyName;

		public FileFontContext(String aFilePath, String aFamilyName, boolean aIsEnc) {
			mFile = new File(aFilePath);
			mFamilyName = aFamilyName;
			mEncrypted = aIsEnc;
		}

		@Override
		public FontChannel openChannel() throws IOException {
			if (mEncrypted) {
				// The encrypted channel covers the whole file, starting at offset 0 and using the
				// file's length as its size.
				return new FileBasedEncryptedFontChannel(new FileInputStream(mFile));
			} else {
				return new FileBasedFontChannel(new FileInputStream(mFile));
			}
		}

		@Override
		public InputStream getInputStream() {
			try {
				if (mEncrypted) {
					SecretKeySpec spec = new SecretKeySpec(getFontKey(), "AES");
					// The stream path decrypts sequentially, and PKCS5 padding is stripped at the
					// end, so the plaintext can be shorter than getSize, which reports the
					// encrypted file length.
					Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding", new NativeAESProvider());
					decrypter.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(getFontInitializationVector()));
					return new CipherInputStream(new FileInputStream(mFile), decrypter);
				} else {
					return new FileInputStream(mFile);
				}
			} catch (Exception e) {
				// Any failure, whether the file is missing or the cipher cannot be set up, is
				// logged and turned into null; InputStreamBasedFontChannel converts that null into
				// an IOException.
				DebugUtil.printStackTrace(e);
			}
			return null;
		}

		@Override
		public int getSize() {
			// File.length returns 0 for a missing file, and lengths above Integer.MAX_VALUE wrap
			// when narrowed to int.
			return (int) mFile.length();
		}

		@Override
		public FontType getFontType() {
			return getFontTypeFromFamilyName(mFamilyName);
		}

		@Override
		public String getFamilyName() {
			return mFamilyName;
		}

	}

	private static class AssetFontContext implements FontContext {
		private AssetManager mAssetManager;
		private String mPath;
		private boolean mEncrypted;
		private String mFamilyName;

		public AssetFontContext(Context context, String aPath, String aFamilyName, boolean aIsEnc) {
			mAssetManager = context.getAssets();
			mPath = aPath;
			mFamilyName = aFamilyName;
			mEncrypted = aIsEnc;
		}

		@Override
		public FontChannel openChannel() throws IOException {
			if (mEncrypted) {
				try {
					// openFd works only for assets stored uncompressed in the package and throws
					// FileNotFoundException otherwise; the descriptor's start offset and declared
					// length locate the asset inside the package file.
					AssetFileDescriptor afdes = mAssetManager.openFd(mPath);
					return new FileBasedEncryptedFontChannel(afdes.createInputStream(), afdes.getStartOffset(),
							afdes.getDeclaredLength());
				} catch (FileNotFoundException e) {
					// The fallback decrypts the whole asset into memory through getInputStream; if
					// that returns null, the channel constructor throws IOException.
					return new InputStreamBasedFontChannel(getInputStream());
				}
			} else {
				try {
					AssetFileDescriptor afdes = mAssetManager.openFd(mPath);
					return new FileBasedFontChannel(afdes.createInputStream(), afdes.getStartOffset(),
							afdes.getDeclaredLength());
				} catch (FileNotFoundException e) {
					return new InputStreamBasedFontChannel(getInputStream());
				}
			}
		}

		@Override
		public InputStream getInputStream() {
			try {
				if (mEncrypted) {
					SecretKeySpec spec = new SecretKeySpec(getFontKey(), "AES");
					Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding", new NativeAESProvider());
					decrypter.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(getFontInitializationVector()));
					return new CipherInputStream(mAssetManager.open(mPath), decrypter);
				} else {
					return mAssetManager.open(mPath);
				}
			} catch (Exception e) {
				DebugUtil.printStackTrace(e);
			}
			return null;
		}

		@Override
		public int getSize() {
			int size = 0;
			try {
				// The size is whatever available() reports on a freshly opened stream, and stays 0
				// if opening throws; the stream is closed right after.
				InputStream inputStream = mAssetManager.open(mPath);
				size = inputStream.available();

				try {
					inputStream.close();
				} catch (IOException e) {
					DebugUtil.printStackTrace(e);
				}
			} catch (IOException e) {
				DebugUtil.printStackTrace(e);
			}

			return size;
		}

		@Override
		public FontType getFontType() {
			return FontUtil.getFontTypeFromFamilyName(mFamilyName);
		}

		@Override
		public String getFamilyName() {
			return mFamilyName;
		}
	}

	private static class ResourceFontContext implements FontContext {
		private Resources mResources;
		private int mRawResId = 0;
		private String mFamilyName;

		public ResourceFontContext(Context context, int resId, String aFamilyName) {
			mResources = context.getResources();
			mRawResId = resId;
			mFamilyName = aFamilyName;
		}

		@Override
		public FontChannel openChannel() throws IOException {
			// The descriptor's offset and declared length let the channel address the resource
			// inside the larger package file.
			AssetFileDescriptor afdes = mResources.openRawResourceFd(mRawResId);
			return new FileBasedFontChannel(afdes.createInputStream(), afdes.getStartOffset(),
					afdes.getDeclaredLength());
		}

		@Override
		public InputStream getInputStream() {
			return mResources.openRawResource(mRawResId);
		}

		@Override
		public int getSize() {
			int size = 0;
			// Only the descriptor's length is used, and the descriptor is closed immediately; a
			// null descriptor leaves the size at 0.
			AssetFileDescriptor afdes = mResources.openRawResourceFd(mRawResId);
			if (afdes != null) {
				size = (int) afdes.getLength();
				try {
					afdes.close();
				} catch (IOException e) {
					DebugUtil.printStackTrace(e);
				}
			}

			return size;
		}

		@Override
		public FontType getFontType() {
			return FontUtil.getFontTypeFromFamilyName(mFamilyName);
		}

		@Override
		public String getFamilyName() {
			return mFamilyName;
		}
	}

	/**
	 * Positions are relative to offset: with offset 1000, position(20) moves the file to 1020, and
	 * position() then returns 20.
	 */
	private static class FileBasedFontChannel implements FontChannel {
		private FileChannel file;
		private FileInputStream fs;
		private long offset;
		private long size;

		public FileBasedFontChannel(FileInputStream file) throws IOException {
			this.fs = file;
			this.file = file.getChannel();
			this.offset = 0;
			// The whole-file constructor takes its size from the channel, while the other
			// constructor trusts the size it is given.
			this.size = this.file.size();
		}

		public FileBasedFontChannel(FileInputStream file, long offset, long size) {
			this.fs = file;
			this.file = file.getChannel();
			this.offset = offset;
			this.size = size;
		}

		@Override
		public boolean isOpen() {
			return file.isOpen();
		}

		@Override
		public void close() throws IOException {
			// The finally block closes the channel even when closing the stream throws.
			try {
				fs.close();
			} finally {
				file.close();
			}
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			// Reads start at the underlying channel's current position and advance it, and
			// position() reports that position relative to offset.
			return file.read(dst);
		}

		@Override
		public long position() throws IOException {
			return file.position() - offset;
		}

		@Override
		public FontChannel position(long newPosition) throws IOException {
			file.position(offset + newPosition);
			return this;
		}

		@Override
		public long size() throws IOException {
			return size;
		}
	}

	/**
	 * Keeps its own logical position and asks the decrypting channel for data at that position, so
	 * the underlying file position is never used.
	 */
	private static class FileBasedEncryptedFontChannel implements FontChannel {
		private InputChannel channel;
		private long size;
		private long position;

		private static InputChannel newInputChannel(final FileChannel file, final long offset) throws InvalidKeyException,
				InvalidAlgorithmParameterException {
			// The adapter turns font-relative positions into absolute file positions by adding
			// offset, using FileChannel's positional read, which leaves the file's own position
			// untouched.
			NativeAESCBCChannel channel = new NativeAESCBCChannel(new InputChannel() {
				@Override
				public boolean isOpen() {
					return file.isOpen();
				}

				@Override
				public void close() throws IOException {
					file.close();
				}

				@Override
				public int read(ByteBuffer dst, long position) throws IOException {
					return file.read(dst, offset + position);
				}
			});
			// The key and IV come from the shared helpers, the same ones the stream-based
			// decryption uses.
			channel.setKeyAndIv(false, getFontKey(), getFontInitializationVector());
			return channel;
		}

		public FileBasedEncryptedFontChannel(FileInputStream file) throws IOException {
			this(file.getChannel());
		}

		public FileBasedEncryptedFontChannel(FileChannel file) throws IOException {
			this(file, 0, file.size());
		}

		public FileBasedEncryptedFontChannel(FileInputStream file, long offset, long size) throws IOException {
			this(file.getChannel(), offset, size);
		}

		/**
		 * Key and IV setup exceptions are wrapped in IOException so that every constructor keeps
		 * the channel's IOException contract.
		 */
		public FileBasedEncryptedFontChannel(FileChannel file, long offset, long size) throws IOException {
			try {
				this.channel = newInputChannel(file, offset);
			} catch (InvalidKeyException e) {
				throw new IOException(e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IOException(e);
			}
			this.size = size;
			this.position = 0;
		}

		@Override
		public boolean isOpen() {
			return channel.isOpen();
		}

		@Override
		public void close() throws IOException {
			channel.close();
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			// Example: at position 0, a read returning 512 moves the position to 512, and the next
			// read starts there; a negative result leaves the position unchanged.
			int read = channel.read(dst, this.position);
			if (read < 0) {
				return read;
			}
			position += read;
			return read;
		}

		@Override
		public long position() throws IOException {
			return position;
		}

		@Override
		public FontChannel position(long newPosition) throws IOException {
			// Only the stored value changes; it takes effect on the next read.
			this.position = newPosition;
			return this;
		}

		@Override
		public long size() throws IOException {
			return size;
		}

	}

	/**
	 * The whole stream is read in the constructor; the buffer position doubles as the channel
	 * position, close does nothing and isOpen is always true.
	 */
	private static class InputStreamBasedFontChannel implements FontChannel {
		private final ByteBuffer mByteBuffer;

		public InputStreamBasedFontChannel(InputStream stream) throws IOException {
			if (stream == null) {
				// A null stream comes from a getInputStream call whose open or decryption setup
				// failed.
				throw new IOException("font stream could not be opened");
			}
			this.mByteBuffer = readToByteBuffer(stream);
		}

		@Override
		public void close() throws IOException {
		}

		@Override
		public boolean isOpen() {
			return true;
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			if (!mByteBuffer.hasRemaining()) {
				return -1;
			}
			int readSize = 0;
			// Example: with 100 bytes free in dst and 30 left in the buffer, the bulk put copies
			// 30 and returns 30, and the next call returns -1; with only 10 free, the loop copies
			// 10 bytes one at a time.
			if (dst.remaining() >= mByteBuffer.remaining()) {
				readSize = mByteBuffer.remaining();
				dst.put(mByteBuffer);
			} else {
				while (dst.hasRemaining() && mByteBuffer.hasRemaining()) {
					dst.put(mByteBuffer.get());
					++readSize;
				}
			}
			return readSize;
		}

		@Override
		public long size() throws IOException {
			// Capacity equals the total byte count because the buffer wraps the full array, so the
			// size does not change as reading advances.
			return mByteBuffer.capacity();
		}

		@Override
		public long position() throws IOException {
			return mByteBuffer.position();
		}

		@Override
		public FontChannel position(long newPosition) throws IOException {
			// The value is narrowed to int, and ByteBuffer.position throws
			// IllegalArgumentException for a negative value or one beyond the limit.
			mByteBuffer.position((int) newPosition);
			return this;
		}

		static ByteBuffer readToByteBuffer(InputStream stream) throws IOException {
			// The stream is read in 1024-byte chunks until read returns -1, then the gathered
			// bytes are wrapped without another copy.
			final byte[] buffer = new byte[1024];
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
			while (true) {
				int read = stream.read(buffer);
				if (read == -1) {
					break;
				}
				bytes.write(buffer, 0, read);
			}
			return ByteBuffer.wrap(bytes.toByteArray());
		}
	}
}
