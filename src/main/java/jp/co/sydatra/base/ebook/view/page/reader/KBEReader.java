/*
 * Opens an encrypted archive for reading. The constructor first makes sure a 16-byte license key
 * exists for the archive's TSCID, fetching and saving one through LicenseManager when the local
 * lookup misses. It then builds an ArchiveCipherFileReader from that key and the shared
 * initialization vector. Entries are served either as an HBBookFile from the cipher reader or read
 * whole into a ByteBuffer. close disposes the cipher reader, after which getBookFile returns null.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import android.util.AndroidException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;

import jp.co.sydatra.base.ebook.io.ArchiveCipherFileReader;
import jp.co.sydatra.base.ebook.license.LicenseManager;
import jp.co.sydatra.base.ebook.util.KeyProvider;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class KBEReader extends RawZipReader {

    private ArchiveCipherFileReader mKcfr = null;
    
    protected KBEReader(final String path, final String tempPath) throws HBReaderException {
        // Raw Formatのzipファイルに対する処理
        super(path, tempPath);
        
        byte[]  license= KeyProvider.getLicenseKey(KeyProvider.getTSCID(mPath));

        // A missing key, or one of any length other than 16 bytes, triggers a fetch from the
        // license service.
        if( license == null || license.length != 16) {
            LicenseManager licenseChecker = new LicenseManager();
            int err = licenseChecker.saveLicenseKeyFromPath(path);
	        // Negative codes are failures: -4 means over the license limit, -3 a network error, -2
	        // a failed fetch, -1 that login is needed, and any other negative is UNKNOWN. Zero or
	        // above goes on to re-read the saved key.
	        if(err < 0) {
	        	// error
	        	if(err == -4) {
	                throw new HBReaderException(
	                		HBReaderException.ErrorCode.LICENSE_GET_LICENSE_OVER_ERROR, "path =" + path);
	            } else if(err == -3) {
	                throw new HBReaderException(
	                		HBReaderException.ErrorCode.LICENSE_NETWORK_ERROR, "path =" + path);
	            } else if(err == -2) {
	                throw new HBReaderException(
	                		HBReaderException.ErrorCode.LICENSE_GET_LICENSE_FAILED_ERROR, "path =" + path);
	            } else if(err == -1){
	                throw new HBReaderException(
	                		HBReaderException.ErrorCode.LICENSE_NEED_LOGIN_ERROR, "path =" + path);
	            } else {
	            	throw new HBReaderException(
	                        HBReaderException.ErrorCode.UNKNOWN, "path =" + path);
	            }
	        }
            
	        // The lookup is repeated after a successful save. If the key is still absent or the
	        // wrong length, the check below fails.
	        license = KeyProvider.getLicenseKey(KeyProvider.getTSCID(mPath));
        }
        if( license == null || license.length != 16 ) {
            throw new HBReaderException(
                    HBReaderException.ErrorCode.LICENSE_GET_LICENSE_FAILED_ERROR,
                    "LICENSE_UNKNOWN key = " + license);
        }

        // 適当にQuick
        int q = 0;
        // q becomes 1 << 20 (1048576) if any entry name ends in .zbf, .book or .pdf, ignoring
        // case, and stays 0 otherwise. The scan stops at the first match.
        for(int i = 0 ; i < mEntries.size() ; i++) {
            String lowCaseName = mEntries.get(i).toLowerCase(Locale.ROOT);
            if(lowCaseName.endsWith(".zbf") ||
                lowCaseName.endsWith(".book") ||
                lowCaseName.endsWith(".pdf") ) {
                q = 1 << 20;
                break;
            }
        }

        // 暗号化ファイル読み込み可能クラスのコンストラクタ
        try {
            mKcfr = new ArchiveCipherFileReader(
                mPath, license, KeyProvider.getInitializationVector(), q);
        } catch (FileNotFoundException e) {
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_NOT_FOUND, e.getMessage());
        } catch (IOException e) {
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_BROKEN_ERROR, e.getMessage());
        } catch (OutOfMemoryError e) {
            throw new HBReaderException(HBReaderException.ErrorCode.UNKNOWN, e.getMessage());
        } catch (AndroidException e) {
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_BROKEN_ERROR, e.getMessage());
        }
    }

    @Override
    public void close() {
        if(mKcfr != null) {
            mKcfr.dispose();
            mKcfr = null;
        }
    }

    @Override
    public ByteBuffer getByteBuffer(String name) {
        // バッファ読み込みのため全部読み込み
        try {
            // Reads the whole entry into an array sized from getFileSize. The loop stops when a
            // read returns 0 or less, leaving any unread remainder as zeros.
            HBBookFile rbf = mKcfr.getBookFile(name);
            Log.d("Renderer", name + " : " + rbf.getFileSize());
            int size = rbf.getFileSize();
            byte[] b = new byte[size];

            for (int p = 0, r; p < rbf.getFileSize(); p += r) {
                int rem = size - p;
                if ((r = rbf.get(b, p, rem)) <= 0) {
                    break;
                }
            }
            // Moves the entry's position back to offset 0 after the copy.
            rbf.seek(0, 0);
            return ByteBuffer.wrap(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (AndroidException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HBBookFile getBookFile(String name) {
        if(mKcfr == null) return null;
        try {
            // "dummy" is matched ignoring case. The first entry with at least one character before
            // a .zbf, .book or .pdf extension is returned. If there is none, the lookup falls
            // through to an entry literally named "dummy".
            if( name.equalsIgnoreCase("dummy")){
                // Get "no" dummy file from the archive.
                // 一応ダミーファイルで呼び出されたらZBで返す。
                Iterator<String> it = mEntries.iterator();
            
                while(it.hasNext()) {
                    String fn = it.next();
                    if(fn.matches("(?i).+\\.(ZBF|BOOK|PDF)$")) return mKcfr.getBookFile(fn);
                }
            } 
            return mKcfr.getBookFile(name);
        } catch ( FileNotFoundException e) {
            e.printStackTrace();
        } catch ( AndroidException e) {
            e.printStackTrace();
        }
        return null;
    }

}
