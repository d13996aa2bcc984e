/*
 * Adds a width and a height to the position fields inherited from Point.
 */
package app.ui;

public final class Extent extends Point
{
    public int width;
    public int height;
}
