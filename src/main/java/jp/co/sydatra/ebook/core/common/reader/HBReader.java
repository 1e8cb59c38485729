/*
 * Declares access to a book's contents: a list of entry paths, each entry opened as an HBBookFile
 * or a ByteBuffer, a temporary directory, a progressive flag, and close. Failures are reported as
 * HBReaderException, which pairs a message with an ErrorCode.
 */
package jp.co.sydatra.ebook.core.common.reader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public interface HBReader {

    void close();

    HBBookFile getBookFile(String bookPath);

    List<String> getEntries();

    File getTempPath();

    boolean isProgressive();

    ByteBuffer getByteBuffer(String bookPath);

    /**
     * Each constructor puts the code's name before the detail message, so FILE_NOT_FOUND with
     * "cover" gives the message "FILE_NOT_FOUND: cover". The throwable-only form uses the bare
     * name as its message.
     */
    public static class HBReaderException extends Exception {
        
        public static enum ErrorCode {
            UNKNOWN,
            FILE_BROKEN_ERROR,
            LICENSE_NEED_LOGIN_ERROR,
            LICENSE_GET_LICENSE_FAILED_ERROR,
            LICENSE_NETWORK_ERROR,
            LOAD_CONTENT_FILE_ERROR,
            LICENSE_GET_LICENSE_OVER_ERROR,
            FILE_NOT_FOUND,
            ;
        }
        
        private static final long serialVersionUID = 1L;
        /**
         * The UNKNOWN default is replaced in every constructor, so getErrorCode returns the code
         * passed at construction.
         */
        private ErrorCode mErrorCode = ErrorCode.UNKNOWN;
        
        public HBReaderException(ErrorCode code, String detailMessage) {
            super(code.name() + ": " + detailMessage);
            mErrorCode = code;
        }
        
        public HBReaderException(ErrorCode code, String detailMessage, Throwable throwable) {
            super(code.name() + ": " + detailMessage, throwable);
            mErrorCode = code;
        }
        
        public HBReaderException(ErrorCode code, Throwable throwable) {
            super(code.name(), throwable);
            mErrorCode = code;
        }
        
        public ErrorCode getErrorCode() {
            return mErrorCode;
        }
    }
}
