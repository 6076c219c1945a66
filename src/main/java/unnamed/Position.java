/*
 * x and y are read and written directly, while width and height also have accessors; all four
 * start at 0 on construction.
 */
package unnamed;

/**
 * Position and size holder.
 */
public final class Position {
    public int x;
    public int y;
    public int width;
    public int height;

    public Position(Sprite sprite) {
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int w) {
        this.width = w;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int h) {
        this.height = h;
    }
}
