/*
 * Holds one piece of text to be spoken, with the character positions where it starts, where it
 * ends, and where the next piece begins.
 */
package jp.co.sydatra.ebook.epub.tts;

public class TtsTextInfo {
	public String readableText;
	public long startCharIndex;
	public long endCharIndex;
	public long nextCharIndex;
	
	public TtsTextInfo(String readableText, long startCharIndex, long endCharIndex, long nextCharIndex) {
		this.readableText = readableText;
		this.startCharIndex = startCharIndex;
		this.endCharIndex = endCharIndex;
		this.nextCharIndex = nextCharIndex;
	}
}
