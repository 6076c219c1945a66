/*
 * Draws wrapped text inside a clipped box. When the text is taller than the box, each draw call
 * moves it up by speed pixels. Once it has fully passed the top, it restarts at half the box
 * height and sets wrapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {
	private String[] lines;
	private int totalHeight;
	private int lineCount;
	private int scrollY = 0;
	private int width;
	private int height;
	private boolean enabled = false;
	private boolean scrolling = false;
	private int speed = 4;
	public boolean wrapped;

	public ScrollText(String text, int width, int height) {
		if (text == null) {
			this.enabled = false;
		} else {
			this.enabled = true;
			this.lines = GameUtil.wrapText(text, width);
			this.lineCount = this.lines.length;
			this.totalHeight = this.lineCount * Config.lineHeight;
			this.width = width;
			this.height = height;
			// If Config.lineHeight is 20, ten lines make 200 pixels, so a 150-pixel box scrolls,
			// starting at 75.
			if (this.totalHeight < this.height) {
				this.scrolling = false;
				this.scrollY = 0;
			} else {
				this.scrolling = true;
				this.scrollY = this.height >> 1;
			}

		}
	}

	// always drops to the slowest speed; the argument is ignored
	public final void resetSpeed(int value) {
		this.speed = 1;
	}

	public final void draw(Graphics g, int x, int y, int color) {
		if (!this.enabled) {
			return;
		}
		g.setClip(x, y, this.width, this.height);
		g.setColor(color);

		for (int i = 0; i < this.lineCount; ++i) {
			// Anchor 20 is TOP|LEFT.
			g.drawString(this.lines[i], x, y + this.scrollY + i * Config.lineHeight, 20);
		}

		g.setClip(0, 0, 240, 320);
		if (this.scrolling) {
			this.scrollY -= this.speed;
			if (this.scrollY < -this.totalHeight) {
				this.wrapped = true;
				this.scrollY = this.height >> 1;
			}

		}
	}
}
