package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
	private static MainMenuScreen menu;

	/** Emu.start, then past the bars' entry slide (spins are only drawn from tickCount 5). */
	private static int[] wheel() {
		Emu.start();
		// Five frames bring tickCount to 5, the first tick at which spins are drawn.
		Emu.frames(5);
		menu = (MainMenuScreen) Emu.canvas.scene;
		return (int[]) Emu.field(menu, "wheelOrder");
	}

	/** A key on the wheel, then the 8 frames a spin takes. */
	private static void turn(int key) {
		Emu.key(key);
		// Eight frames let the spin finish, so the next key is taken.
		Emu.frames(8);
	}

	private static int pixel() {
		int[] rgb = new int[1];
		Emu.screen.getRGB(rgb, 0, 1, 5, 5, 1, 1);
		// The alpha byte is masked off so the pixel compares as plain RGB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void wheelTurnsAndOpensTextPages() {
		int[] wheel = wheel();
		assertEquals(0, wheel[2]);
		// Right turns the wheel left; a second press while it spins is ignored
		Emu.key(-4);
		turn(-4);
		assertEquals(2, wheel[2]);
		turn(-3);
		turn(-3);
		turn(-3);
		assertEquals(9, wheel[2]);
		// icons 9 and 8: the about and help pages scroll their text up from half the box height
		for (int mode = 26; mode >= 25; mode--) {
			Emu.key(-5);
			assertEquals(mode, menu.posX);
			ScrollText text = (ScrollText) Emu.field(menu, "scrollText");
			Emu.frames(5);
			// The expected value is 150 - 4 * 6 = 126.
			assertEquals(150 - 4 * 6, Emu.field(text, "scrollY"));
			Emu.key(-7);
			assertEquals(21, menu.posX);
			turn(-3);
		}
		// text is measured as it is drawn (7 px an ASCII glyph, 13 others), and may open on a line break
		assertEquals(7 + 13, TextRenderer.stringWidth("aé"));
		// A leading line break yields an empty first line rather than being dropped.
		assertArrayEquals(new String[] {"", "ab"}, GameUtil.wrapText("\nab", 190));
	}

	@Test
	public void exitQuitsAndMoreGamesHandsTheUrlOver() {
		wheel();
		turn(-3);
		Emu.key(-5);
		ExitScreen exit = (ExitScreen) Emu.canvas.scene;
		assertEquals(0, exit.stage);
		Emu.key(-7);
		assertSame(menu, Emu.canvas.scene);
		Emu.key(-5);
		Emu.key(-6);
		assertEquals(1, exit.stage);
		Emu.key(-7);
		assertFalse((Boolean) Emu.field(Emu.canvas, "running"));
		assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
		assertTrue(Emu.urls.isEmpty());
		// icon 3, more games: it warns that the game quits, then hands the URL over and quits
		int[] wheel = wheel();
		turn(-4);
		turn(-4);
		assertEquals(3, wheel[2]);
		Emu.key(-5);
		assertEquals(2, ((ExitScreen) Emu.canvas.scene).stage);
		Emu.key(-6);
		assertEquals(1, Emu.urls.size());
		assertTrue(Emu.urls.get(0).startsWith("http://"));
		assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void hiddenCanvasPausesUntilLeftSoftKey() {
		int[] wheel = wheel();
		Emu.canvas.hideNotify();
		Emu.paint();
		// A paused canvas paints black, checked at pixel (5,5).
		assertEquals(0, pixel());
		// while paused, keys other than the left soft key are swallowed
		Emu.key(-5);
		turn(-4);
		assertSame(menu, Emu.canvas.scene);
		assertEquals(0, wheel[2]);
		Emu.key(-6);
		assertEquals(0, wheel[2]);
		int back = pixel();
		assertNotEquals(0, back);
		turn(-4);
		assertEquals(2, wheel[2]);
		// in the online centre, hiding the canvas does not pause
		ScreenController.initialized = true;
		// The flag is set only for this call and reset in finally, so other tests see the default
		// pause behaviour.
		try {
			Emu.canvas.hideNotify();
		} finally {
			ScreenController.initialized = false;
		}
		Emu.paint();
		assertEquals(back, pixel());
	}
}
