package app.ui;

/**
 * Constants of the stroke recogniser. A template of symbols.txt scores on five criteria: start
 * and end direction (strong or weak), positive and negative curvature and kinks (bound). Any
 * stroke that meets all five outscores one that misses a criterion, and two misses rule a
 * template out.
 */
public final class Thresholds
{
    /** Points per direction step. */
    public static int getStep()
    {
        return 5;
    }

    /** Ring sector i is key group i, so the key bytes are not shifted. */
    public static int getOffset()
    {
        return 0;
    }

    public static int getStrongScore()
    {
        return 3;
    }

    public static int getWeakScore()
    {
        return 2;
    }

    public static int getBoundScore()
    {
        return 3;
    }

    public static int getMaxMisses()
    {
        return 2;
    }

    public static int getMinScore()
    {
        return 12;
    }
}
