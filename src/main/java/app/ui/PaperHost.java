package app.ui;

import javax.microedition.lcdui.game.Layer;

/**
 * Contract a host implements to receive strokes and expose its layers.
 */
public interface PaperHost {

  public void setSprites(final Stroke[] array);

  public boolean isCellFree(final int posX, final int posY);

  public Layer[] getLayers();
}
