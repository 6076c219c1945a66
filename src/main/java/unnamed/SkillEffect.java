package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A hit effect drawn by ArmsPanel until finished: smoke (6), blast (4) or spark (1), shown as five
 * frames of a growing disc.
 */
final class SkillEffect {
	boolean finished;
	private int kind;
	private int x;
	private int y;
	private int frame;

	SkillEffect(int kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
	}

	final void draw(Graphics g) {
		// The radius grows each frame: blast 10 to 50, smoke 8 to 40, others 2 to 10. The fifth
		// frame is the last one drawn.
		int r = (kind == 4 ? 10 : kind == 6 ? 8 : 2) * ++frame;
		g.setColor(kind == 4 ? 0xFF6000 : kind == 6 ? 0xA0A0A0 : 0xFFFF00);
		g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
		if (frame >= 5) {
			finished = true;
		}
	}

	final void stop() {
		finished = true;
	}
}
