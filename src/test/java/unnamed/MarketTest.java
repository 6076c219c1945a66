package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class MarketTest {
	static GardenMenu gm() {
		return (GardenMenu) Emu.canvas.scene;
	}

	static GameState battle() {
		return Emu.app.getStoryScene().battle;
	}

	static ChoiceDialog dialog() {
		return Emu.app.getChoiceDialog();
	}

	/** Steps frames until c holds; the stage loads on a thread of its own. */
	static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Emu.frame();
			// The 1 ms sleep gives the loader thread time to run. With 500 passes, the wait is
			// bounded.
			Thread.sleep(1);
		}
		assertTrue(c.getAsBoolean());
	}

	/** A new game from the wheel's start icon: mode 0 story, 1 arena. */
	static void play(int mode) throws InterruptedException {
		// These statics outlive a test, since Emu.start only rebuilds the MIDlet, so they are
		// reset before each game.
		StoryScene.goalReached = StoryScene.pauseRequested = GameApp.rosewallBuilt = false;
		GameApp.raceUnlocked = mode == 1;
		GameApp.flags = new boolean[3];
		GameApp.slotNames = new String[3];
		Emu.start();
		Emu.frames(5);
		Emu.key(-5);
		if (mode == 1) {
			// The arena entry is reachable only when raceUnlocked is set. This key moves to it.
			Emu.key(-2);
		}
		Emu.keys(-5, -7, -7);
		if (mode == 0) {
			// the stage title fades, then the opening is skipped
			until(() -> StoryScene.currentScene == 16);
			// The skip key is taken only after the 25 frames of the title fade.
			Emu.frames(25);
			Emu.key(-7);
		}
		until(() -> StoryScene.currentScene == 15);
	}

	/** An arena battle (the market's left soft key works outside the story), then the market. */
	static PlayerStats arenaMarket() throws InterruptedException {
		play(1);
		Emu.frames(3);
		Emu.key(-6);
		assertEquals(307, gm().posX);
		GameApp.wallet.value = 1000;
		return battle().getView().healthState;
	}

	/** The weapons equipped, by code. */
	static String equipped() {
		String s = "";
		for (Object o : Emu.app.itemTable.chosen) {
			MarketItem r = (MarketItem) o;
			// Only items with ready false count, so the string lists the codes of the equipped
			// items in table order.
			s += r.ready ? "" : r.code;
		}
		return s;
	}

	/** Buys the goods under the cursor, plays the keys of the screen it opens, then moves right. */
	static void buy(int... then) {
		Emu.keys(-5, -5);
		Emu.keys(then);
		// Some purchases end in a dialog. It is closed so that the move right lands on the market.
		if (dialog().active) {
			Emu.key(-5);
		}
		Emu.key(-4);
	}

	@Test
	public void marketSellsWeaponsAndGoods() throws Exception {
		PlayerStats fence = arenaMarket();
		// weapon 2 (60 coins), then weapon 3 (90)
		GameApp.wallet.value = 100;
		Emu.keys(-4, -4, -5, -5);
		// 100 - 60 = 40 after weapon 2. Weapon 3 then costs 90 more than the 40 left, so it is
		// refused.
		assertEquals(40, GameApp.wallet.value);
		assertTrue(Emu.app.itemTable.getChosen().contains(Emu.app.itemTable.getPrimary().elementAt(2)));
		Emu.keys(-4, -5);
		assertTrue(Emu.dialogText().contains("金额不足"));
		assertEquals(40, GameApp.wallet.value);
		assertFalse(Emu.app.itemTable.getChosen().contains(Emu.app.itemTable.getPrimary().elementAt(3)));
		// the goods tab: up to the tab row, right, down to the first item
		GameApp.wallet.value = 1000;
		fence.energy = 50;
		Emu.keys(-5, -1, -1, -4, -2);
		buy();
		// The first goods raise the fence's energy from 50 to 90.
		assertEquals(90, fence.energy);
		buy();
		assertEquals(1, fence.wallLevel);
		assertEquals(110, fence.maxEnergy);
		buy();
		assertTrue(fence.masonHired);
		// a militia placed one slot right, a smoke thrower in the next free slot, then an upgrade
		RankPanel militia = battle().getView().getRankPanel();
		buy(-4, -5);
		assertEquals(309, gm().posY);
		assertNotNull(militia.players[1]);
		buy(-5);
		assertEquals(1, militia.players[2].kind);
		buy(-5);
		assertEquals(310, gm().posY);
		assertEquals(1, militia.players[2].level);
		buy();
		assertEquals(1, fence.wallType);
		buy();
		assertEquals(5, fence.thornDamage);
		buy();
		assertEquals(10, battle().getView().getPlayer().stats.height);
		// The eight goods cost 1000 - 430 = 570 in all.
		assertEquals(430, GameApp.wallet.value);
		assertEquals(307, gm().posX);
	}

	@Test
	public void goodsRefusedWithoutCharge() throws Exception {
		PlayerStats fence = arenaMarket();
		// the wall at level 20, the upgrade with no militia, thorns with no rose wall, a seventh militia
		Emu.keys(-1, -4, -2, -4);
		fence.wallLevel = 20;
		Emu.key(-5);
		assertTrue(Emu.dialogText().contains("等级已满"));
		Emu.keys(-5, -4, -4, -4, -4, -5);
		assertTrue(Emu.dialogText().contains("没有雇佣民兵"));
		Emu.keys(-5, -4, -4, -5);
		assertTrue(Emu.dialogText().contains("先购买蔷薇花墙"));
		RankPanel militia = battle().getView().getRankPanel();
		militia.playerCount = 6;
		Emu.keys(-5, -3, -3, -3, -3, -5, -5);
		assertTrue(Emu.dialogText().contains("雇佣兵已满"));
		// The four refusals charge nothing, so the wallet is still at 1000.
		assertEquals(1000, GameApp.wallet.value);
		// one militia, placed, at the top level: its upgrade is refused and play goes back to the battle
		militia.playerCount = 0;
		Emu.keys(-5, -5, -5, -5);
		militia.players[0].level = 5;
		Emu.keys(-4, -4, -5, -5, -5);
		assertEquals(10, dialog().dialogType);
		Emu.frames(13);
		assertEquals(300, gm().posX);
		// Only the one hired militia was charged: 1000 - 940 = 60.
		assertEquals(940, GameApp.wallet.value);
	}

	@Test
	public void weaponSelectKeepsOneOrTwo() throws Exception {
		arenaMarket();
		// weapon 2 bought, back to the battle, then its 0 key
		Emu.keys(-4, -4, -5, -5, -7);
		assertEquals(300, gm().posX);
		Emu.frame();
		// Key code 48 is the 0 key (Canvas.KEY_NUM0).
		Emu.key(48);
		assertEquals(308, gm().posX);
		assertEquals("0", equipped());
		Emu.keys(-4, -5);
		assertEquals("01", equipped());
		// a third drops the first
		Emu.keys(-4, -5);
		// At most two weapons stay equipped. Equipping a third drops the one equipped first.
		assertEquals("12", equipped());
		Emu.key(-5);
		assertEquals("1", equipped());
		Emu.keys(-3, -5);
		// The last equipped weapon cannot be removed, so "1" stays.
		assertTrue(Emu.dialogText().contains("不能卸下"));
		assertEquals("1", equipped());
		Emu.keys(-5, -7);
		Emu.frame();
		assertEquals(300, gm().posX);
		assertEquals(1, battle().getView().getPlayer().itemCount);
		// every weapon bought, the market left on its goods tab; the tenth weapon picked, then the
		// market again: its cursor starts over
		GameApp.wallet.value = 100000;
		Emu.key(-6);
		// Eleven rounds of buying cover every weapon. The dialog check closes the notice that a
		// purchase may leave open.
		for (int i = 0; i < 11; i++) {
			Emu.keys(-4, -5, -5);
			if (dialog().active) {
				Emu.key(-5);
			}
		}
		Emu.keys(-1, -1, -1, -1, -4, -2, -7);
		Emu.frame();
		Emu.key(48);
		for (int i = 0; i < 9; i++) {
			Emu.key(-4);
		}
		Emu.key(-7);
		Emu.frame();
		Emu.keys(-6, -5);
		assertTrue(Emu.dialogText().contains("修补围墙"));
	}
}
