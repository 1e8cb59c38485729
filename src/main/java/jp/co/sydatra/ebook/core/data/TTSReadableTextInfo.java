/*
 * Holds a piece of text to be read aloud, with its start and end character indexes and the index
 * where reading continues next. All four values are set once in the constructor, and the class has
 * no setters.
 */
package jp.co.sydatra.ebook.core.data;

public class TTSReadableTextInfo {

    private String mCharacters;
    
    private long mStartCharIndex;
    private long mEndCharIndex;
    private long mNextCharIndex;
    
    public TTSReadableTextInfo(String characters,
                               long startIndex,
                               long endIndex,
                               long nextIndex) {
        mCharacters = characters;
        mStartCharIndex = startIndex;
        mEndCharIndex = endIndex;
        mNextCharIndex = nextIndex;
    }
    
    public String getCharacters() {
        return mCharacters;
    }
        
    public long getStartCharIndex() {
        return mStartCharIndex;
    }
    
    public long getEndCharIndex() {
        return mEndCharIndex;
    }
    
    public long getNextCharIndex() {
        return mNextCharIndex;
    }
}
