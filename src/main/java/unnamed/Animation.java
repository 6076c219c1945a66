/*
 * Holds the state of one on-screen object: its position and size, and a drawing source that is a
 * Sprite, an Image or nothing (a bare rectangle). It also keeps layering values, flags, and
 * counters for score, lives, timing and frame choice. Every constructor sets visible to true. Each
 * method only reads or writes a single field, so setting a public field directly has the same
 * effect as its setter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Animation {
	public Sprite sprite;
	public int x;
	public int y;
	private Image image;
	public Rect shape;
	private boolean active;
	private boolean selected;
	public int width;
	public int height;
	public int depth;
	public boolean visible;
	public int index;
	public int layer;
	public int priority;
	public int tier;
	public boolean solid;
	public boolean frozen;
	public boolean blocked;
	public Rect collider;
	private int score;
	private int lives;
	public int speed;
	public int rate;
	public boolean dirty;

	public final Rect getShape() {
		return this.shape;
	}

	public final void setShape(Rect shape) {
		this.shape = shape;
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setTier(int tier) {
		this.tier = tier;
	}

	public final void setRate(int rate) {
		this.rate = rate;
	}

	public final boolean getActive() {
		return this.active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final int getLives() {
		return this.lives;
	}

	public final void setLives(int lives) {
		this.lives = lives;
	}

	public final int getScore() {
		return this.score;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final boolean getBlocked() {
		return this.blocked;
	}

	public final void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Sprite-backed object at the origin; image stays null, and width and height stay 0 until
	 * assigned.
	 */
	public Animation(Sprite sprite) {
		this.visible = true;
		this.sprite = sprite;
	}

	/**
	 * Image-backed object at the origin; sprite stays null, so getSprite returns null for it.
	 */
	public Animation(Image image) {
		this.visible = true;
		this.image = image;
	}

	public Animation(int x, int y, Sprite sprite) {
		this.visible = true;
		this.x = x;
		this.y = y;
		this.sprite = sprite;
	}

	public Animation(int x, int y, Image image) {
		this.visible = true;
		this.x = x;
		this.y = y;
		this.image = image;
	}

	/**
	 * Bare rectangle with no drawing source: getSprite and getImage both return null for it.
	 */
	public Animation(int x, int y, int width, int height) {
		this.visible = true;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean getVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return this.y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final boolean getSelected() {
		return this.selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Set only by the two Image constructors, so it is null for Sprite-backed and rectangle
	 * objects.
	 */
	public final Image getImage() {
		return this.image;
	}

	/**
	 * Set by the two Sprite constructors or by writing the public field; null after the other
	 * constructors.
	 */
	public final Sprite getSprite() {
		return this.sprite;
	}

	public int type;
	public int extraWidth;
	public int extraHeight;
	private int srcX;
	public boolean hit;
	public boolean explode;
	public boolean hitFlash;
	public boolean reusable;
	public boolean split;
	public int savedY;
	private int timer;
	/**
	 * Per-object frame number kept apart from the Sprite's own counter; nothing in this class
	 * advances it.
	 */
	private int frameIndex;

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setExtraWidth(int extraWidth) {
		this.extraWidth = extraWidth;
	}

	public final void setExtraHeight(int extraHeight) {
		this.extraHeight = extraHeight;
	}

	public final void setSrcX(int srcX) {
		this.srcX = srcX;
	}

	public final boolean isSplit() {
		return this.split;
	}

	public final int getTimer() {
		return this.timer;
	}

	public final void setTimer(int timer) {
		this.timer = timer;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	public final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}
}
