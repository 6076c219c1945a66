/*
 * Loads an animation from resource files and draws its frames by composing transformed regions of
 * one image. The constructor reads a .dat file holding the part-file name, the region-file name
 * and the frame table. It then reads the part table from the part file, and the image name and
 * region table from the region file. Each draw method picks a frame by its own stepping rule and
 * hands it to drawParts. Images are shared through static reference-counted caches, and a cached
 * image is dropped only when its last holder calls release().
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private short[][] partTable;
	private short[][] frameTable;
	private short[][] regionTable;
	private Image image;
	private String imageFile;
	private String partFile;
	private String regionFile;
	private String imagePath;
	// images shared between sprites, with a reference count per path
	private static Hashtable imageCache = new Hashtable();
	private static Hashtable refCounts = new Hashtable();
	private int frameIndex;
	private int currentFrame;
	private int animId;
	public boolean wrapped;
	private boolean started;
	private int tickCounter;
	private boolean finished;

	public final boolean getFinished() {
		return finished;
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * A cached path reuses its image and raises its count. A new path is loaded and cached with
	 * count 1. A failed load caches nothing and leaves image null.
	 */
	private void loadImage() {
		if (imageCache.containsKey(imagePath)) {
			int count = ((Integer) refCounts.get(imagePath)).intValue();
			refCounts.put(imagePath, new Integer(count + 1));
			image = (Image) imageCache.get(imagePath);
			return;
		}
		try {
			image = Image.createImage(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (image != null) {
			imageCache.put(imagePath, image);
			refCounts.put(imagePath, new Integer(1));
		}
	}

	public Sprite(String dir, String name) {
		// A root directory becomes an empty prefix, so paths read "/name.dat" rather than
		// "//name.dat".
		if (dir.equals("/")) {
			dir = "";
		}
		byte[] data = readResource(dir + "/" + name + ".dat");
		LittleEndianReader br = new LittleEndianReader(this, data);
		this.partFile = br.readUtf();
		this.regionFile = br.readUtf();
		this.frameTable = readTable(br);
		// Part and region tables are read only when the .dat file returns their file names. The
		// image name comes from the region file, so without one no image is loaded.
		if (this.partFile != null) {
			data = readResource(dir + "/" + this.partFile);
			br = new LittleEndianReader(this, data);
			this.partTable = readTable(br);
		}
		if (this.regionFile != null) {
			data = readResource(dir + "/" + this.regionFile);
			br = new LittleEndianReader(this, data);
			this.imageFile = br.readUtf();
			this.regionTable = readTable(br);
		}
		if (this.imageFile != null) {
			imagePath = dir + "/" + this.imageFile;
			loadImage();
		}
	}

	private byte[] readResource(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads in 1 KB chunks until read reports no more bytes; any failure prints the path
			// and returns null.
			int bytesRead = dis.read(buf);
			while (bytesRead > 0) {
				bos.write(buf, 0, bytesRead);
				bytesRead = dis.read(buf);
			}
			dis.close();
			return bos.toByteArray();
		} catch (Exception e) {
			System.out.println("//-----出错啦---184--- path = " + path);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Layout: an unsigned 16-bit row count, then each row's length and its values. The cast to
	 * short turns 65535 into -1, which is how drawParts receives matrix entries of -1.
	 */
	private static short[][] readTable(LittleEndianReader br) {
		int rows = br.readUnsignedShort();
		short[][] result = new short[rows][];
		for (int i = 0; i < rows; i++) {
			int cols = br.readUnsignedShort();
			result[i] = new short[cols];
			for (int j = 0; j < cols; j++) {
				result[i][j] = (short) br.readUnsignedShort();
			}
		}
		return result;
	}

	private void setCurrentFrame(int frame) {
		if (this.currentFrame >= frameCount(this.animId) - 1) {
			this.currentFrame = 0;
		}
		this.currentFrame = frame;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	public final void drawFrame(Graphics g, int animIndex, int frame, int baseX, int baseY) {
		this.animId = animIndex;
		setCurrentFrame(frame);
		drawParts(g, animIndex, frame, baseX, baseY);
	}

	/**
	 * Steps frameIndex and holds the last frame: with 4 frames, successive calls draw 0, 1, 2, 3,
	 * 3, 3.
	 */
	public final void drawClamped(Graphics g, int animIndex, boolean dummy, int baseX, int baseY) {
		this.animId = animIndex;
		int frame = nextFrame(this, animIndex, true);
		drawParts(g, animIndex, frame, baseX, baseY);
	}

	/**
	 * Same stepping but looping: with 4 frames, successive calls draw 0, 1, 2, 3, 0, 1.
	 */
	public final void drawAdvancing(Graphics g, int animIndex, int baseX, int baseY) {
		this.animId = animIndex;
		int frame = nextFrame(this, animIndex, false);
		setCurrentFrame(frame);
		drawParts(g, animIndex, this.currentFrame, baseX, baseY);
	}

	// advances one frame every second call
	public final void drawCycling(Graphics g, int animIndex, int baseX, int baseY, int speed) {
		this.animId = animIndex;
		int frame = animIndex;
		if (!this.started) {
			this.tickCounter = 2;
			this.started = true;
		}
		this.tickCounter--;
		if (this.tickCounter == 0) {
			this.frameIndex++;
			this.started = false;
		}
		// frameIndex starts at 0, so the first call asks for frame -1, which drawParts clamps to
		// 0. The second call raises frameIndex to 1, still drawing frame 0. Once frameIndex passes
		// the frame count it restarts at 1.
		if (this.frameIndex > frameCount(frame)) {
			this.frameIndex = 1;
			this.finished = false;
		}
		setCurrentFrame(this.frameIndex - 1);
		drawParts(g, animIndex, this.currentFrame, baseX, baseY);
	}

	// plays the first animation once, then the second one once
	public final void drawWrapping(Graphics g, int animIndex, int frame, int baseX, int baseY) {
		if (!this.wrapped) {
			this.animId = animIndex;
			frame = nextFrameWrapping(this, animIndex, false);
			drawParts(g, animIndex, frame, baseX, baseY);
		} else {
			// Here the frame parameter is used as the second animation's index.
			this.animId = frame;
			this.frameIndex++;
			if (this.frameIndex > frameCount(frame)) {
				this.frameIndex = 1;
				this.wrapped = false;
				this.finished = false;
			}
			drawParts(g, frame, this.frameIndex - 1, baseX, baseY);
		}
	}

	/**
	 * Always steps and draws animation 3, setting wrapped when it passes its last frame.
	 */
	public final void drawFixedFrame(Graphics g, int animIndex, int baseX, int baseY) {
		this.animId = 3;
		int frame = nextFrameWrapping(this, 3, false);
		setCurrentFrame(frame);
		drawParts(g, 3, this.currentFrame, baseX, baseY);
	}

	/**
	 * frameIndex counts from 1, while the returned frame counts from 0.
	 */
	private int nextFrame(Sprite sprite, int animIndex, boolean clamp) {
		this.frameIndex++;
		if (this.frameIndex > sprite.frameCount(animIndex)) {
			if (clamp) {
				this.frameIndex = sprite.frameCount(animIndex);
			} else {
				this.frameIndex = 1;
			}
			sprite.finished = false;
		}
		return this.frameIndex - 1;
	}

	private int nextFrameWrapping(Sprite sprite, int animIndex, boolean dummy) {
		this.frameIndex++;
		if (this.frameIndex > sprite.frameCount(animIndex)) {
			this.frameIndex = 1;
			this.wrapped = true;
		}
		return this.frameIndex - 1;
	}

	private void drawParts(Graphics g, int animIndex, int frame, int baseX, int baseY) {
		short partIndex = 0;
		int frameIdx = 0;
		// An animation index outside the frame table falls back to part list 0.
		if (animIndex < frameTable.length) {
			if (frame < 0) {
				frame = 0;
			}
			// Frame rows hold three values per frame, with the part-list index third: frame 2
			// reads element 8.
			frameIdx = frame * 3 + 2;
			partIndex = frameTable[animIndex][frameIdx];
		}
		// each part: 2x2 matrix (a, b, c, d), offset x, offset y, region index
		int count = partTable[partIndex].length / 7;
		for (int k = 0; k < count; k++) {
			int base = k * 7;
			int destX = baseX + partTable[partIndex][base + 4];
			int destY = baseY + partTable[partIndex][base + 5];
			int transform = 0;
			int hint = 20;
			short a = partTable[partIndex][base];
			short b = partTable[partIndex][base + 1];
			short c = partTable[partIndex][base + 2];
			short d = partTable[partIndex][base + 3];
			int regionIdx = partTable[partIndex][base + 6];
			// Region rows are height, width, source x, source y.
			short srcX = regionTable[regionIdx][2];
			short srcY = regionTable[regionIdx][3];
			short w = regionTable[regionIdx][1];
			short h = regionTable[regionIdx][0];
			// Each recognised matrix maps to a MIDP Sprite transform, and the anchor moves to the
			// corner where that transform puts the region's top-left. For example, the mirror
			// (-1,0,0,1) gives TRANS_MIRROR with TOP|RIGHT (24), and the half turn gives
			// TRANS_ROT180 with BOTTOM|RIGHT (40). Any other matrix draws nothing.
			if (a == 1 && b == 0 && c == 0 && d == 1) {
				transform = 0;
				hint = 20;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == -1 && b == 0 && c == 0 && d == 1) {
				transform = 2;
				hint = 24;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == 1 && b == 0 && c == 0 && d == -1) {
				transform = 1;
				hint = 36;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == -1 && b == 0 && c == 0 && d == -1) {
				transform = 3;
				hint = 40;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == 0 && b == 1 && c == -1 && d == 0) {
				transform = 5;
				hint = 24;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == 0 && b == 1 && c == 1 && d == 0) {
				transform = 4;
				hint = 20;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == 0 && b == -1 && c == -1 && d == 0) {
				transform = 7;
				hint = 40;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			} else if (a == 0 && b == -1 && c == 1 && d == 0) {
				transform = 6;
				hint = 36;
				drawRegion(g, this.image, srcX, srcY, w, h, transform, destX, destY, hint);
			}
		}
	}

	/**
	 * The tables are dropped at once. While other holders of the same path remain, only the shared
	 * count is lowered and the cached image stays.
	 */
	public final void release() {
		frameTable = null;
		regionTable = null;
		partTable = null;
		int count = 0;
		if (refCounts.get(imagePath) != null) {
			count = ((Integer) refCounts.get(imagePath)).intValue();
			if (count > 1) {
				refCounts.put(imagePath, new Integer(count - 1));
				return;
			}
			image = null;
			imageCache.remove(imagePath);
			refCounts.remove(imagePath);
		}
	}

	/**
	 * Empties both caches regardless of counts; a later release() then finds no count and leaves
	 * its image field set.
	 */
	public static void clearCache() {
		imageCache.clear();
		refCounts.clear();
	}

	/**
	 * Returning -1 makes the frame-stepping checks treat any frameIndex as past the end, resetting
	 * it to 1.
	 */
	private int frameCount(int animIndex) {
		if (animIndex >= frameTable.length) {
			return -1;
		}
		return frameTable[animIndex].length / 3;
	}

	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h,
			int transform, int dstX, int dstY, int anchor) {
		// The untransformed top-left case clips to the destination and draws the whole image
		// shifted so that the region lands there. The clip is then reset to the full 240 by 320
		// screen, discarding any clip the caller had set.
		if (transform == 0 && (anchor == 0 || anchor == 20)) {
			g.setClip(dstX, dstY, w, h);
			g.drawImage(img, dstX - srcX, dstY - srcY, 20);
			g.setClip(0, 0, 240, 320);
		} else {
			g.drawRegion(img, srcX, srcY, w, h, transform, dstX, dstY, anchor);
		}
	}
}
