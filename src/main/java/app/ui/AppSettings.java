package app.ui;

/**
 * Holder with public mutable fields, defaulting to start 0 and step 1.
 */
public final class AppSettings {

    public int start = 0;

    public int step = 1;

}
