/*
 * Holds five strings describing a book, set once in the constructor and read through same-named
 * accessors. There are no setters, so Java code outside the class cannot change them after
 * construction.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEngineMetadata
{

    /**
     * Stores each argument as given, with no null check, so a null argument comes back as null
     * from its accessor.
     */
    public DotBookEngineMetadata(final String title, final String author,
	    final String publisher, final String comment, final String copyright)
    {
	this.title = title;
	this.author = author;
	this.publisher = publisher;
	this.comment = comment;
	this.copyright = copyright;
    }

    public String author()
    {
	return this.author;
    }

    public String comment()
    {
	return this.comment;
    }

    public String copyright()
    {
	return this.copyright;
    }

    public String publisher()
    {
	return this.publisher;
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
    private String author;
    @SuppressWarnings("unused")
    private String publisher;
    @SuppressWarnings("unused")
    private String comment;
    @SuppressWarnings("unused")
    private String copyright;

}
