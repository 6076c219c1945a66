package unnamed;

/**
 * Plain holder for a body's bounds, animation and state; release() in the battle screen frees the
 * image of each body's sprite.
 */
public final class Body {
	public int x;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int priority;
	public Animation sprite;
	public boolean active;
	public int width;
	public int height;
	public int cooldown;
	public int state;

	public final int getState() {
		return state;
	}

	public final void setState(int value) {
		this.state = value;
	}

	public final Animation getSprite() {
		return sprite;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getLeft() {
		return left;
	}

	public final int getRight() {
		return right;
	}

	public final int getTop() {
		return top;
	}

	public final int getBottom() {
		return bottom;
	}
}
