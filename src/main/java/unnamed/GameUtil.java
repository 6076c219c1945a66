package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility methods for drawing, text wrapping, random numbers and resources
 */
public final class GameUtil {


	/**
	 * whether a duplicate has been found when picking a pseudo random number,
	 * this variable is used in pickUniqueRandom()
	 */
	private static boolean dupFound;
	/**
	 * a vector which holds the values picked recently by pickUniqueRandom()
	 */
	private static Vector recentRolls = new Vector();


	/**
	 * Draw text with an outline
	 *
	 * @param g
	 *            graphics to draw on
	 * @param s
	 *            string
	 * @param x
	 *            x coordinate to draw string
	 * @param y
	 *            y coordinate to draw string
	 * @param inner
	 *            color of text
	 * @param outer
	 *            color of outline
	 * @param anchor
	 *            graphics anchor
	 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y,
			int inner, int outer, int anchor) {
		g.setColor(0);
		Font oldFont = g.getFont();
		Font newFont = Font.getFont(0, 1, 8);
		g.setFont(newFont);
		g.setColor(outer);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.setColor(inner);
		g.drawString(s, x, y, anchor);
		g.setFont(oldFont);
		g.setColor(0);
	}


	/**
	 * pick a random value from 3 to 6 that is not among the recent picks; the
	 * history is cleared once it holds four values
	 */
	public static int pickUniqueRandom(int min,int max) {
		// The history holds only picks from 3 to 6, so once it holds four values every new roll is
		// a duplicate; clearing it at size 4 is what keeps this loop from running forever. The min
		// and max arguments do not affect the result.
		int i = 0;
		while (!dupFound) {
			// get a random number between -6 and 6
			i = Config.random.nextInt() % 7;
			// reroll until the value is at least 3
			while (i < 3) {
				i = Config.random.nextInt() % 7;
			}
			// if vector is empty, we put the new value into it and return
			if (recentRolls.isEmpty()) {
				recentRolls.addElement(new Integer(i));
				return i;
			}
			// a vector of size = 4 has picked 4 different random numbers, so we
			// empty it and pick again
			if (recentRolls.size() == 4) {
				recentRolls.removeAllElements();
				continue;
			}
			// check for duplicate
			for (int j = 0; j < recentRolls.size(); j++) {
				Integer num = (Integer) recentRolls.elementAt(j);
				if (num.intValue() == i) {
					dupFound = true;
				}
			}
			// if there is a duplicate, we pick again
			if (dupFound) {
				// dupFound is static, so it must be reset here before the next roll, or the outer
				// loop would end and return a duplicate.
				dupFound = false;
				continue;
			}
			// we put the new value into the vector
			recentRolls.addElement(new Integer(i));
			return i;
		}
		return i;
	}


	/**
	 * Random value from min to max; results below min are rolled again
	 */
	public static int nextRandomAtLeast(int min, int max) {
		int result;
		do {
			// The remainder lies in -max to max, and anything below min is rolled again. For
			// example, min 2 and max 5 give 2 to 5. If min is above max, no roll can end the loop.
			result = Config.random.nextInt() % (max + 1);
		} while (result < min);
		return result;
	}


	/**
	 * Generate a random ID for the game (e.g.: j14164564998)
	 *
	 * @return the generated id
	 */
	public static String generateId() {
		Random random = new Random();
		// The unsigned shift clears the sign bit, so num is always a single digit from 0 to 9. The
		// id is "j", then the current milliseconds, then that digit.
		int num = (random.nextInt() >>> 1) % 10;
		long time = System.currentTimeMillis();
		return new String(new StringBuffer().append("j").append(time).append(
				num).toString());
	}


	/**
	 * Debug method to print a tagged string to console
	 *
	 * @param fileName
	 *            tag printed before the string
	 * @param string
	 *            string to print on console
	 */
	public static void log(String fileName, String string) {
		System.out
				.println(new StringBuffer().append("@").append(fileName).append(
						" : ").append(string).toString());
	}


	/**
	 * Load an image from the given path
	 *
	 * @param path
	 *            path of file
	 * @return the loaded image, or null if it could not be loaded
	 */
	public static Image loadImage(String path) {
		Image obj = null;
		try {
			obj = Image.createImage(path);
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("加载图片出错：").append(
					path).toString());
			return null;
		}
		return obj;
	}


	/**
	 * Read a stream to its end and return the read bytes as a byte array
	 *
	 * @param s1
	 *            the stream to read
	 * @return byte array containing read bytes
	 * @throws IOException
	 */
	public static byte[] readAllBytes(InputStream s1) throws IOException {
		ByteArrayOutputStream bb = new ByteArrayOutputStream();
		byte temp[];
		int count = 0;
		// Reads in 64-byte chunks until read() returns -1. The caller still owns the stream and
		// must close it.
		for (byte[] b2 = new byte[64]; (count = s1.read(b2)) != -1; bb.write(b2,
				0, count))
			;
		bb.flush();
		temp = bb.toByteArray();
		bb.close();
		return temp;
	}


	/**
	 * split a string into rows; a new row starts at each line break or when
	 * the row would reach the given width in pixels
	 */
	public static String[] wrapText(String text, int lineMaxWidth) {
		int prevLen = 0;
		// index of an escaped line break
		int i = 0;
		// width of the current row in pixels
		int lineWidth = 0;
		// a vector of all rows
		Vector lines = new Vector(90);
		int lineBreakIndex = 0;
		// turn the two characters "\n" into real line breaks
		while ((i = text.indexOf("\\n")) != -1) {
			text = new StringBuffer().append(text.substring(0, i)).append("\n")
					.append(text.substring(i + 2, text.length())).toString();
		}
		// go through the given text
		for (int l = 0; l < text.length(); l++) {
			// brackets are not counted in the row width
			if (text.charAt(l) != '[' && text.charAt(l) != ']') {
				lineWidth = lineWidth
						+ Config.font.charWidth(text.charAt(l));
			}
			// when the row is full or a line break comes, store the row
			if (lineWidth >= lineMaxWidth || text.charAt(l) == '\n') {
				lineBreakIndex = l;
				lines.addElement(new String(text.substring(prevLen,
						lineBreakIndex)));
				prevLen = l;
				lineWidth = Config.font.charWidth(text.charAt(l));
			}
		}
		// store the rest of the text (if any) as the last row
		if (lineBreakIndex < text.length()) {
			// skip a leading line break so the row does not start empty
			if (text.charAt(lineBreakIndex) == '\n') {
				lineBreakIndex++;
			}
			// then we add the rest
			lines.addElement(new String(text.substring(lineBreakIndex, text
					.length())));
		}
		// create new array of strings and fill it up by the string stored in
		// the vector, dropping a leading line break from all but the last row
		String[] arrChosenLines = new String[lines.size()];
		for (int alpha = 0; alpha < lines.size(); alpha++) {
			arrChosenLines[alpha] = ((String) lines.elementAt(alpha));
			if (alpha != lines.size() - 1 && arrChosenLines[alpha].startsWith("\n")) {
				arrChosenLines[alpha] = arrChosenLines[alpha].substring(
						1,
						arrChosenLines[alpha].length());
			}
		}
		return arrChosenLines;
	}

	/**
	 * Draw one frame of a sheet whose frames are laid out in rows
	 */
	public static void drawSpriteFrame(Graphics g, Image image, int frameIdx,
			int frameWidth, int frameHeight, int transform, int x, int y) {
		int columns = image.getWidth() / frameWidth;
		// Frames are numbered row by row. For example, a 64 pixel wide sheet of 16x16 frames has 4
		// columns, so frame 5 starts at srcX 16, srcY 16.
		int srcX = frameIdx % columns * frameWidth;
		int srcY = frameIdx / columns * frameHeight;
		drawTransformedClipped(g, image, srcX, srcY, frameWidth, frameHeight, transform, x, y);
	}

	public static void drawImageTransformed(Graphics g, Image image, int x,
			int y, int transform) {
		if (transform == 0) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			drawTransformedClipped(g, image, 0, 0, image.getWidth(), image
					.getHeight(), transform, x, y);
		}
	}

	/**
	 * Clip to the region (width and height swapped for transforms from 4 up),
	 * draw it, then reset the clip to the whole 240x320 screen
	 */
	private static void drawTransformedClipped(Graphics g, Image image, int srcX,
			int srcY, int width, int height, int transform, int x, int y) {
		if (transform < 4) {
			g.setClip(x, y, width, height);
		} else {
			g.setClip(x, y, height, width);
		}
		Sprite.drawRegion(g, image, srcX, srcY, width, height, transform, x, y, 0);
		// Resetting to the full 240x320 screen assumes nothing was clipped before the call. Any
		// earlier clip is lost.
		g.setClip(0, 0, 240, 320);
	}

	public static void drawImageClipped(Graphics g, Image image, int srcX,
			int srcY, int width, int height, int x, int y) {
		g.setClip(x, y, width, height);
		// The whole image is shifted so that the source region lands at x,y, and the clip hides
		// the rest.
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draw a string in black with the bold small font; the image is not used
	 */
	public static void drawPlainText(Graphics g, Image mapElem,
			String s, int x, int y) {
		g.setColor(0);
		Font oldFont = g.getFont();
		Font newFont = Font.getFont(0, 1, 8);
		g.setFont(newFont);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(oldFont);
	}

	public static void drawSmallText(Graphics g,
			Image mapElem, String s, int x, int y, boolean flag) {
		g.setColor(0);
		Font oldFont = g.getFont();
		Font newFont = Font.getFont(0, 1, 8);
		g.setFont(newFont);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(oldFont);
	}

	public static void drawSmallTextAlt(Graphics gFx,
			Image mapElem, String msg, int x, int y,
			boolean flag, int gfxIdx) {
		gFx.setColor(0);
		Font oldFont = gFx.getFont();
		Font newFont = Font.getFont(0, 1, 8);
		gFx.setFont(newFont);
		gFx.drawString(msg, x, y, Graphics.TOP | Graphics.LEFT);
		gFx.setFont(oldFont);
	}

	/**
	 * Draw wrapped text centered on the screen; the last of several rows is
	 * drawn left aligned
	 */
	public static void drawCenteredWrapped(Graphics g,
			String s, int num) {
		int y = 0;
		String lines[] = wrapText(s, 190);
		// The shift applies to the whole difference, centring rows of fontHeight+5 pixels. For
		// example, with fontHeight 12 and 3 rows: (320 - 51 - 5) >> 1 = 132.
		y = 320 - lines.length * (Config.fontHeight + 5) - 5 >> 1;
		// A single row is centred at x 120. Empty text gives no rows and draws nothing.
		if (lines.length == 1) {
			g.drawString(lines[0], 120, y, Graphics.TOP | Graphics.HCENTER);
		} else {
			for (int i = 0; i < lines.length; i++) {
				if(i == lines.length - 1) {
					g.drawString(lines[i], 30, y
							+ (Config.fontHeight + 5) * i, Graphics.TOP
							| Graphics.LEFT);
				} else {
					g.drawString(lines[i], 120, y
							+ (Config.fontHeight + 5) * i, Graphics.TOP
							| Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * check if a creature is blocked by the tree stump
	 */
	public static boolean checkTreeTrap(Trap trap, Motion enemy) {
		boolean result = false;
		// Check if the stump's rect meets a small rect in front of the enemy
		Rect area = trap.area;
		if (area.intersects(new Rect(enemy.x - 10, enemy.wPos, 20,
				2))) {
			result = true;
			System.out.println("动物被树桩挡住");
		}
		return result;
	}

	/**
	 * check if the object touches the creature's rect; on a hit the object is
	 * stored on the creature
	 */
	public static boolean hitsEnemy(Animation object, Motion enemy) {
		Rect enemyRect = enemy.hitBox;
		// A solid type 11 object is tested only by its hitbox against the creature's rect.
		if (object.type == 11 && object.solid) {
			if (object.shape.intersects(enemyRect)) {
				enemy.attachment = object;
				return true;
			} else {
				return false;
			}
		}
		// Type 8 counts as touching when the creature's rect contains either of the object's two
		// corner points. A reusable object sets reusable to false on its first hit. While the
		// creature still holds an object with the same id, that object reports no hit.
		if (object.type == 8) {
			if (enemyRect.contains(((object.x + object.width))
					, object.y + object.height) ||
                                enemyRect.contains(((object.x + object.width + object.extraWidth)),
					object.y + object.height + object.extraHeight )) {
				if (object.reusable) {
					if (enemy.attachment != null
							&& enemy.attachment.index == object.index) {
						return false;
					} else {
						object.reusable = false;
						enemy.attachment = object;
						return true;
					}
				} else {
					enemy.attachment = object;
					return true;
				}
			} else {
				return false;
			}
		} else {
			// Other types hit when either corner point is inside the creature's rect. Failing
			// that, they hit when collider, if set, intersects that rect.
			if (!enemyRect.contains(((object.x + object.width)),
					object.y + object.height) &&
					!enemyRect.contains(((object.x + object.width + object.extraWidth)),
							object.y + object.height + object.extraHeight )) {
				if (object.collider != null) {
					if (object.collider.intersects(enemyRect)) {
						enemy.attachment = object;
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				enemy.attachment = object;
				return true;
			}
		}
	}
}
