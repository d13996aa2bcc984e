/*
 * Declares one method that returns symbol strings for a text and a result limit.
 */
package app.ui;

public interface SymbolLookup {
    String[] findSymbols(String text, int maxResults);
}
