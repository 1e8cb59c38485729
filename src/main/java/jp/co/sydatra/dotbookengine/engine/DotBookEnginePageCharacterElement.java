/*
 * Plain holder for one page character: its rectangle, an int code named unicode, and its absolute
 * index. All three are fixed by the constructor and read back through accessors.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEnginePageCharacterElement
{

    /**
     * Stores the arguments without checks; characterRect keeps the caller's reference rather than
     * a copy.
     */
    public DotBookEnginePageCharacterElement(
	    final DotBookEngineRect characterRect, final int unicode,
	    final long absoluteIndex)
    {
	this.characterRect = characterRect;
	this.unicode = unicode;
	this.absoluteIndex = absoluteIndex;
    }

    public long absoluteIndex()
    {
	return this.absoluteIndex;
    }

    public DotBookEngineRect characterRect()
    {
	return this.characterRect;
    }

    public int unicode()
    {
	return this.unicode;
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private DotBookEngineRect characterRect;
    @SuppressWarnings("unused")
    private int unicode;
    @SuppressWarnings("unused")
    private long absoluteIndex;

}
