package app.ui;

/**
 * Holder with public mutable fields, defaulting to language 0 and inputMode 1.
 */
public final class AppSettings {

    public int language = 0;

    public int inputMode = 1;

}
