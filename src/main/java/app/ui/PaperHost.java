/*
 * Interface for a surface that applies strokes, hit-tests points and exposes its drawable layers.
 */
package app.ui;

import javax.microedition.lcdui.game.Layer;

public interface PaperHost {

  public void applyStrokes(final Stroke[] strokes);

  public boolean containsPoint(final int x, final int y);

  public Layer[] getLayers();
}
