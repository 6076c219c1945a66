/*
 * Plays the story mode through the emulator's keys and frames, and checks scene numbers, the
 * battle state and the canvas scene's posX, which serves as a screen id. newStory starts a game at
 * a chosen stage and hands over to play, which picks a key or a frame each round from what it
 * sees; chase steers the hero under the front enemy. The tests cover the prologue, the first
 * stage's boss detour and its market, the tip question, a broken fence and the last stage. Some of
 * them set fields on GameApp, Config or the battle directly to reach a case quickly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class StageTest {
	static StoryScene story() {
		return Emu.app.getStoryScene();
	}

	static GameState battle() {
		return story().battle;
	}

	static int menu() {
		return Emu.canvas.scene.posX;
	}

	static ChoiceDialog dialog() {
		return Emu.app.getChoiceDialog();
	}

	/** A new story game from the main menu, played up to the first battle frame of the given stage. */
	static void newStory(int stage) {
		Emu.start();
		Emu.frames(3);
		Emu.key(-5);
		Emu.key(-5);
		// Set before the prologue ends, so the loading that follows starts at this stage.
		battle().currentStage = stage;
		Emu.key(-7);
		// Stops at the first battle frame after the stage title has gone, within 300 rounds.
		play(() -> StoryScene.currentScene == 15 && menu() == 300 && !battle().hasTitle, 300);
	}

	/** Plays as a player would until done holds: walks under the lowest enemy, turns dialog pages, leaves the shops. */
	static void play(BooleanSupplier done, int max) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Reaching scene 17 fails the test at once, as does running past max rounds.
			assertTrue("stuck in scene " + StoryScene.currentScene + "/" + menu(), i < max && StoryScene.currentScene != 17);
			if (dialog().active) {
				Emu.frame();
			} else if (StoryScene.currentScene == 15 && menu() == 300) {
				chase();
			} else if (menu() == 307 || menu() == 308) {
				Emu.frame();
				// The stage-one test shows that -7 alone, while the last chosen item is ready,
				// brings a notice; -4 and -5 first clear ready, and then -7 leaves.
				if (menu() == 308 && ((MarketItem) Emu.app.itemTable.chosen.lastElement()).ready) {
					Emu.key(-4);
					Emu.key(-5);
				}
				Emu.key(-7);
			} else if (i % 3 == 0) {
				Emu.key(-5);
			} else {
				Emu.frame();
				if (StoryScene.currentScene == 20) {
					// While scene 20 is shown, each round also lets 1 ms of wall time pass.
					sleep(1);
				}
			}
		}
	}

	static void chase() {
		EnemyWave w = battle().battleScreen.getEnemyWave();
		// A copy, so adding the secondary enemies leaves the wave's own list as it is.
		Vector all = new Vector(w.enemies);
		all.addAll(w.secondaryEnemies);
		int d = 0, front = -1;
		for (Object o : all) {
			Motion m = (Motion) o;
			// The front enemy is the one with the largest wPos. For example, its x of 120 and a
			// hero at 100 give d 20, so -4 is pressed. With no enemies d stays 0 and a frame
			// passes.
			if (m.wPos > front) {
				front = m.wPos;
				d = m.x - HeroScreen.heroX;
			}
		}
		if (d > 6 || d < -6) {
			Emu.key(d > 0 ? -4 : -3);
		} else {
			Emu.frame();
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void newStoryRunsPrologueAndLoadingIntoStageOne() {
		Emu.start();
		// With both modes locked, choosing either of them brings the notice.
		GameApp.raceUnlocked = GameApp.sneakUnlocked = false;
		Emu.frames(3);
		Emu.key(-5);
		assertEquals(304, menu());
		for (int i = 0; i < 2; i++) {
			Emu.key(-2);
			Emu.key(-5);
			assertTrue(dialog().active && Emu.dialogText().contains("需要通过关卡模式的所有关卡"));
			Emu.frames(13);
			assertEquals(304, menu());
			assertEquals(0, story().gameMode);
		}
		// Two -1 presses go back from the third entry to the story entry.
		Emu.key(-1);
		Emu.key(-1);
		Emu.key(-5);
		assertEquals(14, StoryScene.currentScene);
		assertEquals(11, story().gameMode);
		ScrollText prologue = (ScrollText) Emu.field(story(), "dialog");
		Emu.key(-5);
		assertFalse(prologue.wrapped);
		Emu.key(-7);
		assertTrue(prologue.wrapped);
		int pages = 0;
		while (StoryScene.currentScene == 14) {
			// The test fails if it takes more than 10 pages.
			assertTrue(pages++ < 10);
			Emu.key(-5);
		}
		assertEquals(20, StoryScene.currentScene);
		play(() -> StoryScene.currentScene == 16, 100);
		assertTrue(battle().hasTitle);
		play(() -> !battle().hasTitle, 30);
		assertTrue(battle().hasOpening);
		play(() -> StoryScene.currentScene != 16, 20);
		assertEquals(15, StoryScene.currentScene);
		assertEquals(1, battle().currentStage);
		assertEquals(16, battle().battleScreen.getEnemyWave().enemyNum);
	}

	@Test
	public void stageOneDetoursToTheBossForTheHardBowThenPaysAndLoadsStageTwo() {
		newStory(1);
		play(() -> StoryScene.currentScene == 16, 1500);
		// A stage of -1 marks the boss detour.
		assertEquals(-1, battle().currentStage);
		assertTrue(story().bossFight && battle().hasBoss);
		play(() -> menu() == 308, 800);
		assertTrue(battle().battleScreen.getEnemyWave().ammo >= 6);
		MarketItem bow = (MarketItem) Emu.app.itemTable.chosen.lastElement();
		assertEquals(1, bow.code);
		Emu.frame();
		Emu.key(-7);
		assertTrue(dialog().active && Emu.dialogText().contains("必须装备硬弓"));
		Emu.frames(13);
		Emu.key(-4);
		Emu.key(-5);
		Emu.key(-7);
		assertFalse(bow.ready);
		assertEquals(15, StoryScene.currentScene);
		play(() -> StoryScene.currentScene == 16, 800);
		assertTrue(battle().hasEnding);
		assertSame(Config.stage1EndingLines, battle().endingLines);
		play(() -> menu() == 306, 100);
		assertEquals(15, battle().getReward());
		// The expected total is computed before -7 adds the reward. With a total of 500, base
		// stage 1 and 20 coins: 500 + 1 * 100 + 20 * 10 = 800.
		int coins = GameApp.wallet.value, score = GameApp.wallet.total + battle().getBaseStage() * 100 + coins * 10;
		Emu.key(-7);
		assertEquals(coins + 15, GameApp.wallet.value);
		// the stage score is added to the total once; the kills were counted as they fell
		assertEquals(score, GameApp.wallet.total);
		assertEquals(2, battle().currentStage);
		play(() -> StoryScene.currentScene == 16, 100);
		assertTrue(battle().hasTitle);
		assertEquals(2, battle().baseStage);
	}

	@Test
	public void tipAnswerDoublesOrHalvesTheStageCoins() throws Exception {
		tip(-5);
		tip(-7);
		// answers that end on a text box, turned by a key rather than by a fading caption
		Map<Field, Object> captions = new HashMap<>();
		// Each public static tip field holds a String[]. copyOf keeps only its first entry, and
		// the finally block puts the full arrays back for later tests.
		for (Field f : Config.class.getFields()) {
			if (f.getName().startsWith("tip")) {
				captions.put(f, f.get(null));
				f.set(null, Arrays.copyOf((String[]) f.get(null), 1));
			}
		}
		try {
			tip(-5);
		} finally {
			for (Map.Entry<Field, Object> e : captions.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		}
	}

	private static void tip(int answer) {
		newStory(3);
		battle().battleScreen.getPlayer().stats.height = 100;
		play(() -> dialog().active && dialog().dialogType == 1, 2000);
		assertTrue(Emu.dialogText().contains("讨点赏钱"));
		Emu.key(answer);
		play(() -> menu() == 306, 100);
		// Declining keeps the stage's 15 coins. Accepting gives 30 if the tip was granted and 7 if
		// not, which is 15 doubled, or halved with integer division.
		int rate = answer == -7 ? 15 : (Boolean) Emu.field(story(), "tipGranted") ? 30 : 7;
		assertEquals(rate, battle().getReward());
		int coins = GameApp.wallet.value;
		Emu.key(-7);
		assertEquals(coins + rate, GameApp.wallet.value);
		assertEquals(4, battle().currentStage);
	}

	@Test
	public void brokenFenceEndsTheGameAndReturnsToTheMainMenu() {
		newStory(1);
		// No keys are pressed, so the enemies wear down the fence; the test fails after 1000
		// frames.
		for (int i = 0; StoryScene.currentScene == 15; i++) {
			assertTrue(i < 1000);
			Emu.frame();
		}
		assertEquals(17, StoryScene.currentScene);
		assertTrue(battle().battleScreen.getHealthState().energy <= 0);
		Emu.frame();
		Emu.key(-5);
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
		assertEquals(21, menu());
	}

	@Test
	public void stageThirtyEndsTheStoryAndUnlocksTheOtherModes() {
		newStory(30);
		// a hero trained up for the last stage
		battle().battleScreen.getPlayer().stats.height = 1000;
		play(() -> menu() == 306, 1000);
		assertSame(Config.stage30EndingLines, battle().endingLines);
		Emu.key(-7);
		// Scene 18 follows the last stage's result.
		assertEquals(18, StoryScene.currentScene);
		Emu.frame();
		Emu.key(-5);
		assertTrue(Emu.canvas.scene instanceof MainMenuScreen);
		// The flags are cleared and then reloaded from storage, so they pass only if they were
		// saved.
		GameApp.raceUnlocked = GameApp.sneakUnlocked = false;
		GameStorage.loadInitState();
		assertTrue(GameApp.raceUnlocked && GameApp.sneakUnlocked);
		Emu.frames(3);
		Emu.key(-5);
		Emu.key(-2);
		Emu.key(-5);
		// With the modes unlocked, the second entry now opens mode 12 in scene 14.
		assertEquals(12, story().gameMode);
		assertEquals(14, StoryScene.currentScene);
	}
}
