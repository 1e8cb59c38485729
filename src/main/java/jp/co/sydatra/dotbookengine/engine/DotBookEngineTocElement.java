/*
 * Holds one table-of-contents entry, a title and an href string, stored by the constructor without
 * checks and read through accessors.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEngineTocElement
{

    public DotBookEngineTocElement(final String title, final String href)
    {
	this.title = title;
	this.href = href;
    }

    public String href()
    {
	return this.href;
    }

    public String title()
    {
	return this.title;
    }

    /*
     * private members
     */
    @SuppressWarnings("unused")
    private String title;
    @SuppressWarnings("unused")
    private String href;

}
