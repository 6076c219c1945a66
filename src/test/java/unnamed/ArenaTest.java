package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ArenaTest {
	/** From the main menu, picks mode choice i (1 arena, 2 thief) and confirms. */
	private static StoryScene choose(int i) {
		// Emu.start wipes the record stores, so each call begins from a fresh game with no saved
		// state.
		Emu.start();
		Emu.frame();
		Emu.key(-5);
		for (int k = 0; k < i; k++) {
			Emu.key(-2);
		}
		Emu.key(-5);
		// Both modes open on scene 14, the intro text that battle() either skips or pages through.
		assertEquals(14, StoryScene.currentScene);
		return Emu.app.getStoryScene();
	}

	/** Steps frames until the story scene is n (the stage loads on its own thread). */
	private static void until(int n) {
		// The bound is wall-clock time, not a frame count, because the stage loads on another
		// thread. The assert below then reports a timeout instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (StoryScene.currentScene != n && System.currentTimeMillis() < end) {
			Emu.frame();
		}
		assertEquals(n, StoryScene.currentScene);
	}

	/** Mode choice i (1 arena, 2 thief) up to its battle: the arena's intro skipped, the thief's read. */
	private static StoryScene battle(int i) {
		StoryScene story = choose(i);
		if (i == 1) {
			Emu.key(-7);
		} else {
			for (int p = 0; p < 3; p++) { // three pages of intro dialog
				Emu.frames(30);
				assertEquals(14, StoryScene.currentScene);
				Emu.key(-5);
			}
		}
		until(15);
		return story;
	}

	@Test
	public void arenaAndThiefWavesGoOnWhenRunOut() {
		GameApp.raceUnlocked = GameApp.sneakUnlocked = true;
		for (int i = 1; i <= 2; i++) {
			StoryScene story = battle(i);
			EnemyWave wave = story.battle.battleScreen.getEnemyWave();
			// With both counts at 1, the single kill below runs the wave out, and the test can
			// check that another enemy comes instead of the coin screen.
			wave.enemyNum = wave.liveEnemyNum = 1; // the wave cut to one enemy
			Emu.frame();
			((Motion) wave.enemies.elementAt(0)).hp = 0;
			Emu.frames(30);
			assertEquals(15, StoryScene.currentScene); // no coin screen
			assertFalse(story.battle.needsInit);
			assertEquals(2, wave.waveIndex); // the next enemy came
			assertEquals(1, wave.enemies.size());
		}
	}

	@Test
	public void arenaGameOverHandsScoreToNameEntry() throws Exception {
		GameApp.raceUnlocked = true;
		StoryScene story = choose(1);
		assertEquals(12, story.gameMode);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The record is a count, then a name and a score per entry. With ten entries all scoring
		// 5, any kill ranks first and pushes one of them out.
		d.writeInt(10); // a full local top 10, each scoring 5
		for (int i = 0; i < 10; i++) {
			d.writeUTF("ZZZ");
			d.writeInt(5);
		}
		GameStorage.saveRecord("gardenWar_record", b.toByteArray());
		// The wallet total starts at 0, so the positive total checked later can only come from the
		// kill.
		assertEquals(0, GameApp.wallet.total);
		Emu.key(-7); // skips the intro text
		until(15);
		Emu.frame(); // the first enemy comes in
		((Motion) story.battle.battleScreen.getEnemyWave().enemies.elementAt(0)).hp = 0;
		GameApp.wallet.value = 0; // an empty wallet does not end the arena
		Emu.frames(2);
		assertEquals(15, StoryScene.currentScene);
		assertTrue(GameApp.wallet.total > 0);
		until(17); // the enemies break the fence
		Emu.key(-6);

		// subScene is private and is read by reflection.
		ScreenController sc = (ScreenController) Emu.field(Emu.canvas.scene, "subScene");
		assertEquals(GameApp.wallet.total, ScreenController.lastScore);
		assertTrue(sc.popup.current.label.startsWith("恭喜您进入排行榜第1名"));
		Emu.key(-2); // closes the popup
		Emu.key(-2);
		Emu.key(-4);
		Emu.key(-1);
		Emu.key(-5);
		assertEquals(-1, Emu.field(sc, "highlightIndex"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameStorage.loadRecord("gardenWar_record", 1)));
		// The count stays at 10: the new score took the place of the lowest rather than growing
		// the list.
		assertEquals(10, in.readInt()); // the lowest made room
		assertEquals("BzA", in.readUTF());
		assertEquals(ScreenController.lastScore, in.readInt());
	}

	@Test
	public void thiefModeEndsWhenTheWalletIsEmpty() {
		GameApp.sneakUnlocked = true;
		assertEquals(13, battle(2).gameMode);
		assertEquals(500, GameApp.wallet.value);
		GameApp.wallet.value = 20; // what one thief takes
		until(17);
		assertEquals(0, GameApp.wallet.value);
		Emu.key(-6);
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
		assertNull(Emu.field(Emu.canvas.scene, "subScene"));
	}
}
