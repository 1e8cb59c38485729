/*
 * Parameter bundle for reflowing content. It has public mutable fields for rendering size, four
 * margins, font scale, line spacing, orientation, binding and screen layout, plus three
 * code-mapped enums. No defaults are set, so the floats start at 0 and the enum fields at null
 * until the caller fills them.
 */
package jp.co.sydatra.dotbookengine.engine;

public class DotBookEngineReflowParam
{

    public static enum Orientation
    {
	/**
	 * Codes 0 and 1 are shared with DotBookEngine.TextOrientation, which adds -1 for Undefined.
	 */
	Horizontal(0), Vertical(1);

	/**
	 * Returns the first constant whose code matches. For example, 1 gives Vertical, and any other
	 * code besides 0 throws IllegalArgumentException.
	 */
	public static Orientation fromValue(final int value)
	{
	    for (final Orientation v : Orientation.values())
	    {
		if (v.value == value)
		{
		    return v;
		}
	    }

	    throw new IllegalArgumentException();
	}

	private int value;

	private Orientation(final int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return this.value;
	}
    }

    public static enum Binding
    {
	/**
	 * Codes 0 and 1 are shared with DotBookEngine.PageBinding, which adds -1 for Undefined.
	 */
	Left(0), Right(1);

	public static Binding fromValue(final int value)
	{
	    for (final Binding v : Binding.values())
	    {
		if (v.value == value)
		{
		    return v;
		}
	    }

	    throw new IllegalArgumentException();
	}

	private int value;

	private Binding(final int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return this.value;
	}
    }

    public static enum ScreenLayout
    {
	/**
	 * Auto uses -1 and the two fixed layouts use 0 and 1; fromValue turns an unlisted code such as
	 * 2 into IllegalArgumentException.
	 */
	Auto(-1), FixedLandscape(0), FixedPortrait(1);

	public static ScreenLayout fromValue(final int value)
	{
	    for (final ScreenLayout layout : ScreenLayout.values())
	    {
		if (layout.value == value)
		{
		    return layout;
		}
	    }

	    throw new IllegalArgumentException();
	}

	private int value;

	private ScreenLayout(final int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return this.value;
	}
    }

    public float bottomMargin;
    public float fontScale;
    public float leftMargin;
    public float lineSpacing;
    public Binding pageBinding;
    public float renderingHeight;
    public float renderingWidth;
    public float rightMargin;
    public ScreenLayout screenLayout;
    public Orientation textOrientation;
    public float topMargin;

}
