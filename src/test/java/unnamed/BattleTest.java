package unnamed;

import static org.junit.Assert.*;
import static unnamed.StageTest.*;

import org.junit.Test;

public class BattleTest {
	@Test
	public void heroMovesSwitchesArmsAndShootsTheWaveDown() {
		newStory(1);
		// the hard bow equipped beside the slingshot, as a saved game holds it
		Emu.app.itemTable.select(1);
		((MarketItem) Emu.app.itemTable.chosen.lastElement()).ready = false;
		// An item with ready false counts as equipped, as MarketTest.equipped reads it. Slot 0
		// starts on the first arm.
		GameApp.selectedSlot = 0;
		EnemyWave w = battle().battleScreen.getEnemyWave();
		HeroScreen hero = battle().battleScreen.getPlayer();
		Emu.frame();
		int x = HeroScreen.heroX;
		Emu.key(-3);
		Emu.frame();
		// Each step moves the hero 12 px: one step left gives x - 12, then two steps right give x
		// + 12.
		assertEquals(x - 12, HeroScreen.heroX);
		for (int i = 0; i < 2; i++) {
			Emu.key(-4);
			Emu.frame();
		}
		assertEquals(x + 12, HeroScreen.heroX);
		for (int i = 0; i < 30; i++) {
			Emu.key(-3);
		}
		// Thirty steps left run past the edge, and heroX stops at 3.
		assertEquals(3, HeroScreen.heroX);
		// Down steps to the next equipped arm and wraps, Up wraps back
		int[] arms = {1, 0, 1};
		int[] keys = {-2, -2, -1};
		for (int i = 0; i < 3; i++) {
			Emu.key(keys[i]);
			Emu.frame();
			assertEquals(arms[i], ((Body) hero.armsPanel.armsStore.elementAt(0)).armType);
		}
		// one enemy every 25 frames
		int out = w.waveIndex;
		Emu.frames(25);
		assertEquals(out + 1, w.waveIndex);
		// left alone, the first enemies reach the fence and wear it down
		PlayerStats fence = battle().battleScreen.getHealthState();
		// The loop runs until the fence first loses energy, and gives up after 400 frames.
		for (int i = 0; fence.energy == fence.maxEnergy; i++) {
			assertTrue(i < 400);
			Emu.frame();
		}
		assertTrue(w.enemies.stream().anyMatch(m -> ((Motion) m).wPos >= 262));
		// the arms fire by themselves: walking under the enemies kills them, each paying its reward
		int total = GameApp.wallet.total, live = w.liveEnemyNum;
		play(() -> w.liveEnemyNum < live, 300);
		assertTrue(GameApp.wallet.total - total == 10 || GameApp.wallet.total - total == 12);
		play(() -> StoryScene.currentScene != 15, 1000);
		assertEquals(0, w.liveEnemyNum);
		assertEquals(16, w.waveIndex);
		assertEquals(-1, battle().currentStage);
	}
}
