package app.ui;

/**
 * A word store that suggests its words for a key sequence.
 */
public abstract class Dictionary implements SymbolLookup
{
    public abstract void add(String word);

    /**
     * A null array adds nothing.
     */
    public abstract void addAll(String[] words);
}
