/*
 * Holds one archive entry's metadata as reported to Java: the raw name bytes, the name decoded
 * into a String, the size and the CRC. The constructor is package-private, so entries are built
 * inside this package, and the undecoded bytes are kept so later native lookups can use them
 * unchanged.
 */
package jp.co.sydatra.nativezipfile;

import java.io.UnsupportedEncodingException;

public class NativeZipEntry {

    private final String mName;
    private final byte[] mNameBytes;
    private final long mSize;
    private final long mCrc;

    /**
     * Decodes the name once, with the charset picked by the encode label; any label not listed
     * falls back to UTF-8, so "CP932" decodes as UTF-8. Throws if the runtime lacks the chosen
     * charset.
     */
    NativeZipEntry(final byte[] nameBytes, final String encode, final long size, final long crc) throws UnsupportedEncodingException {

        super();

        this.mNameBytes = nameBytes;
        this.mSize = size;
        this.mCrc = crc;

        switch (encode) {
        case "SJIS":
            this.mName = new String(nameBytes, "Shift_JIS");
            break;
        case "ISO-2022-JP":
            this.mName = new String(nameBytes, "ISO-2022-JP");
            break;
        case "EUC-JP":
            this.mName = new String(nameBytes, "EUC-JP");
            break;
        default:
        	this.mName = new String(nameBytes, "UTF-8");
            break;	
        }
    }

    /**
     * Relies on the ZIP convention that directory names end with a slash in the decoded name.
     */
    public boolean isDirectory() {
        return this.mName.endsWith("/");
    }

    public long getCrc() {
        return this.mCrc;
    }

    public String getName() {
        return this.mName;
    }
    
    /**
     * Lets package code pass the original bytes back to native lookups without re-encoding the
     * decoded String.
     */
    byte[] getNameBytes() {
    	return this.mNameBytes;
    }

    public long getSize() {
        return this.mSize;
    }
}
