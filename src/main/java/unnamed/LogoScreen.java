/*
 * Shows a centred logo for two seconds, then plays a fixed intro script one step at a time, then
 * starts the game canvas and makes it the current display. A thread created in start() drives the
 * sequence: run() moves the static flags and stepIndex forward, and paint() reads them to choose
 * between logo, script step and a black screen. Because those statics are never reset, a second
 * instance goes straight to the hand-over. The input callbacks are empty, so the sequence cannot
 * be skipped.
 */
package unnamed;

import com.velvalia.gardenwar.GWMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LogoScreen extends Canvas implements Runnable {
	private MIDlet midlet;
	private GameCanvas nextScreen;
	private int screenWidth;
	private int screenHeight;
	private static boolean initialized = false;
	private Image logoImage;
	private Image background;
	private Image labelImageA = null;
	private Image labelImageB = null;
	private Image[] frameImages;
	private static int stepIndex = 0;
	private static boolean showingLogo = true;
	private static boolean introPlaying = true;
	private long lastFrameTime = 0;
	private static int frameDelayMs = 40;
	/**
	 * Horizontal slot positions in background coordinates; script image 3 always uses the first
	 * and image 4 the last, whatever slot it sits in.
	 */
	private int[] columnX = {35, 88, 140};
	private int[] offsets = {16, 14, 5, 1, -3, -2, 2};
	private int[] kinds = {18, 15, -2, 0};
	// each step: three (image, value) pairs, then the delay in ms
	private int[][] script;
	private volatile Thread introThread;

	public final void hideNotify() {
	}

	public final void showNotify() {
	}

	public LogoScreen(GWMidlet midlet) {
		// Step 0 shows images 2, 0 and 1 at offset 2 (y 102) for 500 ms. Steps 1 to 3 move them
		// through offsets 5, 14 and 16 at 40 ms each, and the last step holds for 1000 ms.
		this.script = new int[][]{{2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500}, {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameDelayMs}, {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameDelayMs}, {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameDelayMs, 2}, {-1, this.kinds[0], -1, this.kinds[0], -1, this.kinds[0], frameDelayMs}, {-1, this.kinds[0], 5, this.kinds[0], -1, this.kinds[0], frameDelayMs}, {-1, this.kinds[0], 5, this.kinds[1], -1, this.kinds[0], frameDelayMs}, {-1, this.kinds[0], 5, this.kinds[2], -1, this.kinds[0], frameDelayMs}, {-1, this.kinds[0], 5, this.kinds[3], -1, this.kinds[0], frameDelayMs}, {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], frameDelayMs}, {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], frameDelayMs}, {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], frameDelayMs}, {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}};
		setFullScreenMode(true);
		this.midlet = midlet;
		this.nextScreen = midlet.canvas;
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		// Drawing always covers a fixed 240 by 320 area, replacing the measured canvas size.
		this.screenWidth = 240;
		this.screenHeight = 320;
		loadImages();
	}

	public final void start() {
		Display.getDisplay(this.midlet).setCurrent(this);
		this.introThread = new Thread(this);
		this.introThread.start();
	}

	public final void keyPressed(int keyCode) {
	}

	protected final void pointerPressed(int x, int y) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (showingLogo) {
			g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
			return;
		}
		if (introPlaying) {
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			// Script coordinates are relative to the background's top-left corner; the translation
			// is undone at the end of this branch.
			g.translate(32, 56);
			g.drawImage(this.background, 0, 0, 0);
			for (int i = 0; i < 3; i++) {
				if (this.script[stepIndex][i << 1] != -1) {
					int x = this.columnX[i];
					if (this.script[stepIndex][i << 1] == 3) {
						x = this.columnX[0];
					} else if (this.script[stepIndex][i << 1] == 4) {
						x = this.columnX[2];
					}
					// Image 5 draws by kind: 18 gives labelImageA top-centred at y 73, 15 gives
					// frameImages[5] centred at y 100, -2 gives labelImageB at y 72, and 0 draws
					// nothing. The shift moves slots 1 and 2 one pixel left.
					if (this.script[stepIndex][i << 1] == 5) {
						int[] shift = {0, -1, -1};
						if (this.script[stepIndex][(i << 1) + 1] == this.kinds[0]) {
							g.drawImage(this.labelImageA, x + shift[i], 73, 17);
						} else if (this.script[stepIndex][(i << 1) + 1] == this.kinds[1]) {
							g.drawImage(this.frameImages[this.script[stepIndex][i << 1]], x, 100, 3);
						} else if (this.script[stepIndex][(i << 1) + 1] == this.kinds[2]) {
							g.drawImage(this.labelImageB, x + shift[i], 72, 17);
						}
					} else {
						// Anchor 3 centres the image on the slot column and on y 100 plus the
						// step's offset; an index of -1 skipped the slot above.
						g.drawImage(this.frameImages[this.script[stepIndex][i << 1]], x, this.script[stepIndex][(i << 1) + 1] + 100, 3);
					}
				}
			}
			g.translate(-32, -56);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	}

	private synchronized void stopThread() {
		if (this.introThread != null) {
			this.introThread = null;
		}
	}

	public final void run() {
		try {
			if (showingLogo) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000L);
				showingLogo = false;
			}
			while (introPlaying) {
				repaint();
				serviceRepaints();
				// Element 6 is the step's own delay; the check below then keeps at least 40 ms
				// between successive frame timestamps.
				Thread.sleep(this.script[stepIndex][6]);
				stepIndex++;
				if (this.lastFrameTime != 0) {
					long elapsed = System.currentTimeMillis() - this.lastFrameTime;
					if (elapsed < frameDelayMs) {
						Thread.sleep(frameDelayMs - elapsed);
					}
				}
				this.lastFrameTime = System.currentTimeMillis();
				if (stepIndex >= this.script.length) {
					introPlaying = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the game canvas is started and shown whenever this
			// thread ends.
			stopThread();
			releaseImages();
			this.nextScreen.start();
			Display.getDisplay(this.midlet).setCurrent(this.nextScreen);
		}
	}

	private void loadImages() {
		try {
			this.logoImage = Image.createImage("/logo/gameLogo.png");
			this.background = Image.createImage("/logo/bg.png");
			this.frameImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				// Loads logo0.png to logo5.png; script image indices 0 to 5 refer to these.
				this.frameImages[i] = Image.createImage("/logo/logo" + i + ".png");
			}
			this.labelImageA = Image.createImage("/logo/logo51.png");
			this.labelImageB = Image.createImage("/logo/logo52.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseImages() {
		this.logoImage = null;
		this.background = null;
		this.frameImages = null;
		this.labelImageA = null;
		this.labelImageB = null;
	}
}
