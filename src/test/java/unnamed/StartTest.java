/*
 * Boots the MIDlet through MicroEmulator's MIDletAccess and waits up to 15 s for the logo and
 * intro to hand over to the main menu, then checks that the splash script ran every step. After a
 * pause and resume there must be one canvas thread, and quit must stop it. canvasThreads counts
 * the threads whose stack holds GameCanvas.run.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void logoAndIntroLeadToTheWheelAndQuitStopsTheCanvasThread() throws Exception {
		Emu.construct();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Emu.midlet);
		access.startApp();
		// LogoScreen: the logo for 2 s, then the intro; its finally starts the canvas thread (scene 2)
		assertNull(Emu.canvas.scene);
		long end = System.currentTimeMillis() + 15000;
		while (!(Emu.canvas.scene instanceof MainMenuScreen) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
		Object splash = Emu.field(Emu.midlet, "splash");
		assertEquals(((int[][]) Emu.field(splash, "script")).length, Emu.field(splash, "stepIndex"));
		// resuming after pauseApp (startApp's started guard) starts no second canvas thread
		access.pauseApp();
		access.startApp();
		Thread.sleep(300);
		assertEquals(1, canvasThreads());
		Emu.canvas.quit();
		assertFalse((Boolean) Emu.field(Emu.canvas, "running"));
		// Polls for up to 2 s, until the thread leaves run once quit has cleared running.
		for (end = System.currentTimeMillis() + 2000; canvasThreads() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(0, canvasThreads());
	}

	private static int canvasThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(GameCanvas.class.getName()) && e.getMethodName().equals("run")) {
					n++;
					// The break counts a thread once, however many GameCanvas.run frames its stack
					// holds.
					break;
				}
			}
		}
		return n;
	}
}
