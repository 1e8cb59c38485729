/*
 * Holds one map area of a page image, a rectangle and an href string, stored unchecked by the
 * constructor and exposed through accessors with no setters.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEnginePageImageMapArea
{

    public DotBookEnginePageImageMapArea(
	    final DotBookEngineRect mapAreaRect, final String href)
    {
	this.mapAreaRect = mapAreaRect;
	this.href = href;
    }

    public String href()
    {
	return this.href;
    }

    public DotBookEngineRect mapAreaRect()
    {
	return this.mapAreaRect;
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private DotBookEngineRect mapAreaRect;
    @SuppressWarnings("unused")
    private String href;

}
