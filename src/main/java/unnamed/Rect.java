/*
 * An axis-aligned rectangle with public fields and point and corner tests; a trap's hit area is
 * built from one.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	/**
	 * Edges count as inside, so a 64 by 16 rectangle at 0,0 contains both 0,0 and 64,16.
	 */
	public final boolean contains(int px, int py) {
		if (px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) {
			return true;
		}
		return false;
	}

	// true when the other rectangle's top-left corner lies inside this one
	public final boolean intersects(Rect rect) {
		// The edges are inclusive here as well, and only the corner is tested, so an overlap that
		// leaves out the other rectangle's top-left corner returns false.
		if (rect.x >= this.x && rect.x <= this.x + this.width && rect.y >= this.y && rect.y <= this.y + this.height) {
			return true;
		}
		return false;
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(int val) {
		this.x = val;
	}

	public final void setY(int val) {
		this.y = val;
	}
}
