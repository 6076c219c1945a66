package unnamed;

import static org.junit.Assert.*;
import static unnamed.MarketTest.*;

import org.junit.Test;

public class SaveTest {
	/** Pause menu, main-menu entry, and its confirm. */
	static void toMainMenu() {
		Emu.keys(-7, -2, -2, -5, -5);
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
	}

	/** The wheel's load icon, then the first slot; the market opens once the stage title is over. */
	static void loadFirstSlot() throws InterruptedException {
		// Turns the wheel until wheelOrder[2] is 2, checking before each turn, so an icon already
		// in place takes no turn.
		while (((int[]) Emu.field(Emu.canvas.scene, "wheelOrder"))[2] != 2) {
			Emu.key(-4);
			Emu.frames(20);
		}
		Emu.keys(-5, -5);
		until(() -> gm().posX == 307);
	}

	@Test
	public void pauseMenuResumesHelpsAndLeaves() throws Exception {
		play(0);
		Emu.key(-7);
		assertEquals(302, gm().posX);
		Emu.key(-5); // resume
		assertEquals(300, gm().posX);
		Emu.keys(-7, -2, -2, -5); // help
		assertEquals(305, gm().posX);
		Emu.key(-7);
		assertEquals(302, gm().posX);
		// Set while the pause menu is open, so only leaving to the main menu can have saved them.
		GameApp.wallet.value = 123;
		GameApp.sneakUnlocked = true;
		Emu.keys(-2, -5, -5); // back to the main menu, confirmed
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
		// Cleared before the loads, so 123 and true afterwards can only come from storage.
		GameApp.wallet.value = 0;
		GameApp.sneakUnlocked = false;
		GameStorage.loadMarkState();
		GameStorage.loadInitState();
		assertEquals(123, GameApp.wallet.value);
		assertTrue(GameApp.sneakUnlocked);
	}

	@Test
	public void savedStageLoadsWithItsWeaponsCoinsFenceAndMilitia() throws Exception {
		play(0);
		// Set directly so the save records stage 2 without the first stage being played.
		battle().currentStage = 2; // as if the first stage were cleared
		GameApp.wallet.value = 250;
		Emu.keys(-7, -2, -5, -5); // menu, save, the first slot
		assertEquals("第1-2关", GameApp.slotNames[0]);
		Emu.key(-5);
		toMainMenu();
		loadFirstSlot();
		assertEquals(2, battle().currentStage);
		assertEquals(250, GameApp.wallet.value);
		// the hard bow, a wall level and a militia; then the weapons and the battle
		Emu.keys(-5, -5, -1, -4, -2, -4, -5, -5, -5, -4, -4, -5, -5, -5, -7, -7);
		assertEquals(15, StoryScene.currentScene);
		// 250 - 130 = 120 coins went on the hard bow, the wall level and the militia.
		assertEquals(130, GameApp.wallet.value);
		// the slot is used: saving asks before overwriting
		Emu.keys(-7, -2, -5, -5);
		assertEquals(9, dialog().dialogType);
		Emu.keys(-5, -5);
		toMainMenu();
		// Set to 1 so that 130 after the load can only come from the slot.
		GameApp.wallet.value = 1;
		loadFirstSlot();
		assertEquals(130, GameApp.wallet.value);
		assertEquals("0", equipped());
		assertEquals(2, Emu.app.itemTable.chosen.size());
		PlayerStats fence = battle().getView().healthState;
		assertEquals(1, fence.wallLevel);
		assertEquals(210, fence.maxEnergy);
		assertNotNull(battle().getView().getRankPanel().players[0]);
		// the market of the loaded game knows the hard bow is owned
		Emu.keys(-1, -3, -2, -5, -5);
		assertTrue(Emu.dialogText().contains("已经购买"));
		// Still 130, so the refused purchase of an owned bow charged nothing.
		assertEquals(130, GameApp.wallet.value);
	}
}
