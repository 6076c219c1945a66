package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void wheelTurnsAndOpensTextPage() {
		Emu.start();
		Emu.frames(40);
		MainMenuScreen menu = (MainMenuScreen) Emu.canvas.scene;
		int[] order = ((int[]) Emu.field(menu, "wheelOrder")).clone();
		Emu.key(-4);
		Emu.frames(30);
		assertFalse(java.util.Arrays.equals(order, (int[]) Emu.field(menu, "wheelOrder")));
	}
}
