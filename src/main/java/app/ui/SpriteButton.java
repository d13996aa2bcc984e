/*
 * An image layer with a rectangular hit area given by two corner points relative to the layer's
 * position.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public class SpriteButton extends ImageLayer
{    
    private final Point topLeft;
    private final Point bottomRight;

    public SpriteButton(Image image, Point topLeft, Point bottomRight)
    {
        super(image);
        
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
    
    /**
     * Both bounds are inclusive: with corners (2,3) and (10,8) and the layer at (100,50), a point
     * hits when x is 102 to 110 and y is 53 to 58.
     */
    public final boolean containsPoint(int offX, int offY)
    {
        if (offX >= this.topLeft.posX + this.getX() && offX <= this.bottomRight.posX + this.getX() &&
                offY >= this.topLeft.posY + this.getY() && offY <= this.bottomRight.posY + this.getY())
        {
            return true;
        }
        
        return false;
    }
}
