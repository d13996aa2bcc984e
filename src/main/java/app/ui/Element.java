package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A laid-out item with a position and vertical metrics, which getCopy duplicates.
 */
public interface Element
{

   int getAscent();

   int getWidth();

   int getX();

   void setX(int x);

   int getY();

   void setY(int y);

   int getDescent();

   int getBottomMargin();

   int getTop();

   int getLeft();

   int getRight();

   int getBottom();

   /**
    * Takes the following element, so the gap after this element may depend on its neighbour.
    */
   int getSpaceWidth(Element next);

    boolean isBreakable();

   void draw(Graphics g);

   void setSelected(boolean value);

   int getIndent();

   Element getCopy();
}
