package unnamed;

/**
 * Plain holder for one arm: its type, shot damage, interval, range and speed, its base position,
 * animation and state; release() in the battle screen frees the image of each body's sprite.
 */
public final class Body {
	public int armType;
	public int damage;
	public int interval;
	public int range;
	public int speed;
	public int priority;
	public Animation sprite;
	public boolean active;
	public int baseX;
	public int baseY;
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

	public final int getBaseX() {
		return baseX;
	}

	public final int getBaseY() {
		return baseY;
	}

	public final int getDamage() {
		return damage;
	}

	public final int getRange() {
		return range;
	}

	public final int getInterval() {
		return interval;
	}

	public final int getSpeed() {
		return speed;
	}
}
