package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.velvalia.gardenwar.GWMidlet;

/**
 * Test harness: MicroEmulator's headless context (as org.microemu.app.Headless sets it up), one per JVM.
 * start() builds a fresh GWMidlet and enters the first scene as the canvas thread does; frame() runs one
 * pass of that thread's loop and paints, so tests step the game without timing.
 */
final class Emu {
	static final List<String> urls = new Vector<String>();
	static GWMidlet midlet;
	static GameCanvas canvas;
	static GameApp app;
	static Image screen;
	private static Common common;

	static synchronized void init() {
		// The emulator context is built once per JVM. Later start() calls reuse it and only
		// replace the MIDlet.
		if (common != null) {
			return;
		}
		EmulatorContext ctx = new EmulatorContext() {
			final DisplayComponent display = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
			// Each URL the game hands over is recorded for the tests. Returning false tells the
			// MIDlet that it need not exit before the request is served.
			public boolean platformRequest(String url) { urls.add(url); return false; }
		};
		common = new Common(ctx);
		// "--rms memory" keeps record stores in memory. construct() casts the store manager to
		// MemoryRecordStoreManager, and that cast depends on this option.
		common.initParams(new Vector<String>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		// The screen is 240x320, the same size as the clip set in paint().
		screen = Image.createImage(240, 320);
	}

	/** A new MIDlet with empty record stores, in the main-menu scene (state 2). */
	static GWMidlet start() {
		GWMidlet m = construct();
		canvas.setScene(2);
		return m;
	}

	/** A new MIDlet with empty record stores, constructed as Common.startMidlet does; nothing started. */
	static GWMidlet construct() {
		// After init, every record store is deleted, so no saved game or score carries over from
		// an earlier test.
		init();
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		urls.clear();
		MIDletContext context = new MIDletContext();
		// The MIDlet is constructed under a thread context, as Common.startMidlet does. The
		// context is cleared in finally, so a throwing constructor does not leave it set.
		MIDletBridge.setThreadMIDletContext(context);
		try {
			midlet = new GWMidlet();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		// The MIDlet is registered as current only after construction. MainMenuTest checks that
		// quitting replaces it.
		MIDletBridge.setCurrentMIDlet(midlet);
		canvas = midlet.canvas;
		app = (GameApp) field(canvas, "app");
		return midlet;
	}

	/** One pass of GameCanvas.run's loop (held-key repeat aside), then a paint. */
	static void frame() {
		InputController input = app.getInput();
		// The steps run in the loop's order: mode, input tick, update.
		canvas.scene.setMode(canvas.scene.posX);
		input.tick();
		canvas.scene.update();
		paint();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	static void paint() {
		Graphics g = screen.getGraphics();
		g.setClip(0, 0, 240, 320);
		canvas.paint(g);
	}

	/** Press and release a key, then run one frame. */
	static void key(int code) {
		canvas.keyPressed(code);
		// Press and release both happen before the frame. The frame sees a completed press, and
		// held-key repeat never fires.
		canvas.keyReleased(code);
		frame();
	}

	static void keys(int... codes) {
		for (int c : codes) {
			key(c);
		}
	}

	/** The text of the dialog shown. */
	static String dialogText() {
		return String.join("", (String[]) field(app.getChoiceDialog(), "lines"));
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass ends in an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
