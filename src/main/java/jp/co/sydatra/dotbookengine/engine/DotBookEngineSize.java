/*
 * Width and height floats, fixed by the constructor and returned by
 * DotBookEngine.contentIdealSize. Values are stored as given, including zero or negative ones.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEngineSize
{

    public DotBookEngineSize(final float width, final float height)
    {
	this.width = width;
	this.height = height;
    }

    public float height()
    {
	return this.height;
    }

    public float width()
    {
	return this.width;
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private float width;
    @SuppressWarnings("unused")
    private float height;

}
