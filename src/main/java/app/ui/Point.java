/*
 * A mutable pair of integer coordinates that compares by value.
 */
package app.ui;

public class Point
{
   public int posX;
   public int posY;

   public Point()
   {
   }

   public Point(final int posX, final int posY)
   {
      this.posX = posX;
      this.posY = posY;
   }

   public Point(final Point other)
   {
      this.posX = other.posX;
      this.posY = other.posY;
   }

   public final void setPosition(final int posX, final int posY)
   {
      this.posX = posX;
      this.posY = posY;
   }

   public final boolean equals(final Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (obj instanceof Point)
      {
         Point pos = (Point) obj;
         if (this.posX == pos.posX && this.posY == pos.posY)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Built from both coordinates, so Points that are equal have the same hash code.
    */
   public final int hashCode()
   {
      // For (2, 5) the hash is 31*2+5 = 67; (1, 36) also gives 67, which is allowed because only
      // equal points must share a hash.
      return 31 * this.posX + this.posY;
   }
}
