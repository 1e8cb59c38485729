package jp.co.sydatra.dotbookengine;

public final class R
{

    private R()
    {
    }

}
