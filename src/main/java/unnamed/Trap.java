/*
 * Holds a trap's sprite, type, level and area as public fields.
 */
package unnamed;

public final class Trap {
    public Sprite sprite;
    public int type;
    public int level;
    public Rect area;
}
