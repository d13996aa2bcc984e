package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A laid-out item with a position, vertical metrics and a link to the element that follows it.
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
    * Takes the preceding element, so the gap before this element may depend on its neighbour.
    */
   int getSpaceWidth(Element pre);

    boolean isBreakable();

   void draw(Graphics g);

   void setSelected(boolean value);

   int getIndent();

   Element getNext();
}
