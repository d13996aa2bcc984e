/*
 * Holds the position and size fields shared by laid-out elements and answers Element's geometry
 * queries from them. Drawing, selection, breaking and copying are left to subclasses. Each edge is
 * worked out again on every call from posX, posY, width, descent and bottomMargin, so changing a
 * field moves every edge derived from it.
 */
package app.ui;

import javax.microedition.lcdui.Font;

public abstract class BaseElement implements Element
{

   public int posX = 0;
   public int posY = 0;
   public int ascent;
   public int descent;
   public int bottomMargin;
   public int width;
   public int indent = 0;

   @Override
   public int getAscent()
   {
      return this.ascent;
   }

   public final int getWidth()
   {
      return this.width;
   }

   public final int getX()
   {
      return posX;
   }

   @Override
   public void setX(int x)
   {
      this.posX = x;
   }

   public final int getY()
   {
      return posY;
   }

   @Override
   public void setY(int y)
   {
      this.posY = y;
   }

   @Override
   public int getDescent()
   {
      return this.descent;
   }

   public final int getBottomMargin()
   {
      return this.bottomMargin;
   }

   /**
    * Default gap is one space in the default font, whatever the following element is.
    */
   public int getSpaceWidth(Element next)
   {
      return Font.getDefaultFont().charWidth(' ');
   }

   public final int getTop()
   {
      // Top is posY less descent: posY 20 with descent 4 gives 16.
      return posY - descent;
   }

   public final int getLeft()
   {
      return posX;
   }

   public final int getRight()
   {
      return posX + width;
   }

   public final int getBottom()
   {
      // Bottom adds bottomMargin to posY: posY 20 with a margin of 3 gives 23.
      return posY + bottomMargin;
   }

   public final int getIndent()
   {
      return indent;
   }
}
