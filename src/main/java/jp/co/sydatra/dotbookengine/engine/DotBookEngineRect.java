/*
 * Holds four edges set once by the constructor and read through accessors. Values are stored as
 * given: nothing checks that left is at most right, or that top is at most bottom.
 */
package jp.co.sydatra.dotbookengine.engine;

/**
 * Immutable rectangle given by its four edges, as floats.
 */
public class DotBookEngineRect
{

    public DotBookEngineRect(final float left, final float top, final float right, final float bottom)
    {
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
    }

    public float left()
    {
	return this.left;
    }

    public float top()
    {
	return this.top;
    }

    public float right()
    {
	return this.right;
    }

    public float bottom()
    {
	return this.bottom;
    }

    /*
     * private members
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

}
