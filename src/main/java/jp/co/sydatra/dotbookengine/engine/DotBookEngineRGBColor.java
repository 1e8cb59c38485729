/*
 * Holds three colour components set once by the constructor. No setters exist, and the values are
 * stored as given, without clamping them to 0 to 1.
 */
package jp.co.sydatra.dotbookengine.engine;

/**
 * Immutable colour, each component a float from 0 to 1.
 */
public class DotBookEngineRGBColor
{

    public DotBookEngineRGBColor(final float red, final float green, final float blue)
    {
	this.red = red;
	this.green = green;
	this.blue = blue;
    }

    public float red()
    {
	return this.red;
    }

    public float green()
    {
	return this.green;
    }

    public float blue()
    {
	return this.blue;
    }

    /*
     * private members
     */
    private float red;
    private float green;
    private float blue;

}
