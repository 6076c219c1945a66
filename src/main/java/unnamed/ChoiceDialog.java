package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class manages the game dialogues that ask a question (normally with 2
 * choices (YES or NO))
 */
public final class ChoiceDialog {


	/**
	 * The dialog's type (not important here)
	 */
	public int dialogType;

	/**
	 * If the dialog is active or not
	 */
	public boolean active;

	public boolean ready;

	/**
	 * The width of the text area, used to wrap the message
	 */
	private int textWidth = 135;

	/**
	 * The image drawn behind the two choice labels
	 */
	private Image choiceImage;

	/**
	 * The menu bar, whose left image is drawn under each choice
	 */
	private MenuBar menuBar;

	/**
	 * Graphics object passed by the canvas to allow drawing
	 */
	private Graphics graphics;
	private Image barTop;
	private Image barMiddle;
	private Image barBottom;

	/**
	 * The message that will be shown
	 */
	private String[] lines;

	/**
	 * Game objects
	 */
	private GameApp game;

	public Rect leftIconRect;

	public Rect rightIconRect;

	public ChoiceDialog(GameApp game) {
		this.game = game;
		menuBar = game.getMenuBar();
		leftIconRect = new Rect();
		rightIconRect = new Rect();
		active = false;
	}

	/**
	 * Load images and variables for showing the dialog
	 *
	 * @param dialogType
	 *            the type of dialog to show
	 * @param message
	 *            the message to print on the dialog
	 */
	public final void show(int dialogType, String message) {
		lines = GameUtil.wrapText(message, textWidth);
		this.dialogType = dialogType;
		GameCanvas canvas = game.getCanvas();
		canvas.graphics.setFont(Config.font);
		graphics = canvas.graphics;
		barTop = GameUtil.loadImage("/menu/msgbar1.png");
		barMiddle = GameUtil.loadImage("/menu/msgbar2.png");
		barBottom = GameUtil.loadImage("/menu/msgbar3.png");
		choiceImage = menuBar.leftImage;
		active = true;
		InputController.dialogFrames = 0;
	}

	/**
	 * Paint the dialog
	 */
	public final void paint() {
		switch (dialogType) {
		case 1:
			graphics.setColor(0);
			drawButtons(graphics, 0, 1);
			drawLines(graphics);
			break;
		case 11:
		case 7:
		case 8:
		case 6:
		case 3:
		case 5:
		case 9:
		case 4:
		case 12:
		case 16:
			graphics.setColor(0);
			drawButtons(graphics, 2, 4);
			drawLines(graphics);
			break;
		case 2:
		case 21:
		case 10:
		case 13:
		case 14:
		case 15:
			graphics.setColor(0);
			int startingY = 0;
			int rows;
			// Each middle bar holds two text lines, rounded up, with at least one bar. For
			// example, 5 lines need 3 bars.
			if (lines.length <= 2) {
				rows = 1;
			} else if (lines.length % 2 == 1) {
				rows = lines.length / 2 + 1;
			} else {
				rows = lines.length / 2;
			}
			startingY = barTop.getHeight()
					+ barMiddle.getHeight() * rows
					+ barBottom.getHeight() + choiceImage.getHeight();
			// The choice image height is included so the bars and the choice images below them are
			// centred on the 320 pixel screen together.
			startingY = 320 - startingY >> 1;
            int lineStart = 0;
			graphics.drawImage(barTop, 0, startingY,
					Graphics.TOP | Graphics.LEFT);
			lineStart += barTop.getHeight();
			for (int row = 0; row < rows; row++) {
				graphics
						.drawImage(barMiddle, 0, startingY + lineStart,
								Graphics.TOP | Graphics.LEFT);
				lineStart += barMiddle.getHeight();
			}
			graphics.drawImage(barBottom, 0, startingY + lineStart,
					Graphics.TOP | Graphics.LEFT);
			// With textWidth 135 the left margin is (240 - 135) >> 1 = 52.
			int margin = 240 - textWidth >> 1;
			int fullHeight = 320 - (Config.fontHeight + 2)
					* lines.length - 2;
			fullHeight = fullHeight - 30 >> 1;
			lineStart = fullHeight + 4;
			if (lines.length == 1) {
				graphics.drawString(lines[0], 120, lineStart, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
					graphics.drawString(lines[lineIdx], margin, lineStart
							+ (Config.fontHeight + 2) * lineIdx,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		}
	}

	/**
	 * Clear the dialog and free up used memory
	 */
	public final void hide() {
		active = false;
		barTop = null;
		barMiddle = null;
		barBottom = null;
		choiceImage = null;
	}

	private void drawButtons(Graphics g, int leftLabel, int rightLabel) {
		int startingY = 0;
		int rows;
		if (lines.length <= 2) {
			rows = 1;
		} else if (lines.length % 2 == 1) {
			rows = lines.length / 2 + 1;
		} else {
			rows = lines.length / 2;
		}
		startingY = barTop.getHeight()
				+ barMiddle.getHeight() * rows + barBottom.getHeight() + choiceImage.getHeight();
		startingY = 320 - startingY >> 1;
        int lineStart = 0;
		g.drawImage(barTop, 0, startingY, Graphics.TOP | Graphics.LEFT);
		lineStart = lineStart + barTop.getHeight();
		for (int row = 0; row < rows; row++) {
			g.drawImage(barMiddle, 0, startingY + lineStart, Graphics.TOP
					| Graphics.LEFT);
			lineStart = lineStart + barMiddle.getHeight();
		}
		g.drawImage(barBottom, 0, startingY + lineStart, Graphics.TOP
				| Graphics.LEFT);
		// The choice images start 6 pixels above the bottom of the last bar, so they overlap it.
		lineStart = lineStart + (barBottom.getHeight() - 6);
		Sprite.drawRegion(g, choiceImage, 0, 0, choiceImage.getWidth(),
				choiceImage.getHeight(), 3, 70,
				startingY + lineStart, Graphics.TOP | Graphics.HCENTER);
		// The image is anchored by its horizontal centre at 70, so its rect starts half its width
		// to the left. The right rect is built the same way around 170.
		leftIconRect.x = 70 - choiceImage.getWidth() / 2;
		leftIconRect.y = startingY + lineStart;
		leftIconRect.width = choiceImage.getWidth();
		leftIconRect.height = choiceImage.getHeight();
		// leftLabel and rightLabel are indices into Config.dialogButtonLabels.
		GameUtil.drawOutlinedText(g, Config.dialogButtonLabels[leftLabel], 60, startingY
				+ lineStart, 0xffffff, 0x4f8a4a, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(choiceImage, 170, startingY + lineStart, Graphics.TOP
				| Graphics.HCENTER);
		rightIconRect.x = (170 - choiceImage.getWidth() / 2);
		rightIconRect.y = startingY + lineStart;
		rightIconRect.width = choiceImage.getWidth();
		rightIconRect.height = choiceImage.getHeight();
		GameUtil.drawOutlinedText(g, Config.dialogButtonLabels[rightLabel],
				150, startingY + lineStart, 0xffffff, 0x4f8a4a, Graphics.TOP
						| Graphics.LEFT);
		g.setColor(0);
	}

	private void drawLines(Graphics g) {
		int margin = 240 - textWidth >> 1;
		// The same 6 pixel overlap is subtracted here, so the text is placed in line with the bars
		// drawn by drawButtons.
		int fullHeight = 320 - (Config.fontHeight + 2)
				* lines.length - 2 - (barBottom.getHeight() - 6);
        int lineStart;
		lineStart = fullHeight >> 1;
		lineStart += 4;
		if (lines.length == 1) {
			g.drawString(lines[0], 120, lineStart, Graphics.TOP
					| Graphics.HCENTER);
			return;
		}
		for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
			g.drawString(lines[lineIdx], margin, lineStart
					+ (Config.fontHeight + 2) * lineIdx,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
