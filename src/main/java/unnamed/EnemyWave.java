package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The enemies of one battle: spawns GameState.enemyCount of them from the stage's codes, walks them
 * down to the fence, draws them, pays for the dead and, in the story, asks GameState for the stage
 * end once every enemy is out and gone.
 */
final class EnemyWave {
	// per enemy code: hp, steps per frame, damage per fence hit, reward (and a thief's take),
	// weak arm (+50), resisted arm (half; none at all for 13)
	private static final int[][] KINDS = {null,
			{120, 2, 2, 10, -1, -1}, {160, 2, 3, 12, 1, -1}, {240, 3, 3, 14, 2, -1},
			{300, 2, 4, 16, 3, 0}, {360, 3, 4, 18, 4, 0}, {420, 2, 5, 20, 5, 1},
			{480, 3, 5, 22, 6, 2}, {160, 3, 4, 20, 7, 0}, {600, 2, 6, 26, 8, 3},
			{660, 3, 6, 28, 9, 4}, {720, 3, 7, 30, 10, 5}, {800, 3, 8, 32, 11, 6},
			{1200, 1, 10, 100, 1, 0}, null, null, {5000, 1, 15, 200, -1, 11}};
	// the feet line where enemies stop and hit the fence (drawn at y 282); still in the hero's range
	private static final int FENCE = 262;
	int waveIndex;
	Vector enemies;
	Vector secondaryEnemies;
	int enemyNum;
	int liveEnemyNum;
	int ammo;
	boolean fired;
	Motion currentEnemy;
	Image warningImage;
	private GameState gs;
	private PlayerStats fence;
	private int[] codes;
	private Sprite sprite;
	private int tick;
	private boolean done;

	EnemyWave(GameApp app) {
		gs = app.getStoryScene().battle;
		sprite = new Sprite("/enemy", "diren");
		restart();
	}

	private void restart() {
		fence = gs.battleScreen.getHealthState();
		enemyNum = liveEnemyNum = gs.enemyCount;
		codes = gs.enemyCodes;
		enemies = new Vector();
		secondaryEnemies = new Vector();
		waveIndex = ammo = tick = 0;
		fired = done = false;
	}

	// bosses (13, 16) are 48 square, the others 24; (x, y) is the middle of the feet
	private Motion spawn(int code, int x, int y) {
		// KINDS has null rows for codes 0, 14 and 15, so stage codes must be 1 to 13 or 16.
		int[] k = KINDS[code];
		// For example, a boss spawned at x 100, y 0 gets the hit box (76, -48, 48, 48), and a
		// small enemy there gets (88, -24, 24, 24).
		int size = code >= 13 ? 48 : 24;
		Motion m = new Motion();
		m.kind = code;
		m.x = x;
		m.y = m.wPos = m.zPos = y;
		m.setMargin(size >> 1);
		m.setBaseline(size);
		m.hitBox = new Rect(x - (size >> 1), y - size, size, size);
		m.setSteps(k[1]);
		m.setScaleUnit(1);
		m.hp = k[0];
		m.weakArm = k[4];
		m.resistedArm = k[5];
		m.setOffset(k[2]);
		m.sprite = sprite;
		return m;
	}

	final void render(Graphics g) {
		if (fired) {
			// This runs before spawning, so the first enemy of the next wave already uses the new
			// count and codes from gs.
			restart();
		}
		// one enemy every 25 frames (2.5 s at the canvas's 10 frames a second)
		// the arena and the thief mode (GameState.mode 21, 22) have no stage end: enemies keep coming
		if (tick++ % 25 == 0 && (waveIndex < enemyNum || gs.mode != 20)) {
			currentEnemy = spawn(codes[GameUtil.nextRandomAtLeast(0, codes.length - 1)],
					GameUtil.nextRandomAtLeast(20, 220), 0);
			enemies.addElement(currentEnemy);
			waveIndex++;
		}
		update(enemies, g);
		update(secondaryEnemies, g);
		gs.secondaryVisible = !secondaryEnemies.isEmpty();
		// done lets requestReset run only once per wave. Only story mode 20 ends a wave; helpers
		// must be gone too.
		if (!done && gs.mode == 20 && waveIndex >= enemyNum && liveEnemyNum <= 0 && secondaryEnemies.isEmpty()) {
			done = true;
			gs.requestReset(true);
		}
	}

	private void update(Vector v, Graphics g) {
		// Walks backwards because removeElementAt shifts every later element down one place.
		for (int i = v.size() - 1; i >= 0; i--) {
			Motion m = (Motion) v.elementAt(i);
			if (m.hit) {
				m.hit = false;
				if (gs.currentStage == -1) {
					ammo++;
				}
			}
			// Summoned helpers keep their hp in tableA[0], not in hp. The thorn damage below
			// follows the same split.
			boolean dead = (m.summoned ? m.tableA[0] : m.hp) <= 0;
			// the dead pay their reward; a fleeing enemy off the top has escaped
			if (dead || m.fleeing && m.wPos < 0) {
				if (dead) {
					// Only kills pay. An enemy that escaped off the top pays nothing.
					GameApp.wallet.accumulate(KINDS[m.kind][3]);
				}
				v.removeElementAt(i);
				// Helpers never counted toward enemyCount, so they do not lower liveEnemyNum.
				if (!m.summoned) {
					liveEnemyNum--;
				}
				continue;
			}
			// the smoke slows the walk to one pixel a frame for good
			if (m.smoked) {
				m.enableDamped(true);
			}
			if (m.blocked) {
				if (--m.trapTimer <= 0) {
					m.blocked = false;
				}
			} else if (m.knockedBack) {
				m.fall();
				m.knockedBack = false;
			} else if (m.looping) {
				m.nextYStep();
				m.looping = false;
			} else if (m.fleeing) {
				if (m.kind == 8) {
					m.rewind();
				} else {
					m.fall();
				}
			} else if (m.wPos < FENCE) {
				if (m.isDamped()) {
					m.stepForward();
				} else {
					m.slideForward();
				}
			} else if (tick % 10 == 0) {
				// at the fence, once a second: a thief in thief mode takes coins and runs
				if (m.kind == 8 && gs.storyScene.gameMode == 13) {
					GameApp.wallet.reduceValue(KINDS[8][3]);
					m.enableFleeing(true);
				} else {
					m.alignTo(fence);
					// the rose wall's thorns
					if (fence.wallType == 1) {
						if (m.summoned) {
							m.tableA[0] -= fence.thornDamage;
						} else {
							m.hp -= fence.thornDamage;
						}
					}
				}
			}
			// the stage 30 boss calls a helper every 4 s
			if (m.kind == 16 && tick % 40 == 0) {
				// The helper is kind 1 and starts at the boss's line with 120 hp, copied into
				// tableA[0].
				Motion s = spawn(1, GameUtil.nextRandomAtLeast(20, 220), m.wPos);
				s.enableSummoned(true);
				s.tableA = new int[] {s.hp, 0};
				secondaryEnemies.addElement(s);
			}
			// Sprite row 1 is used for kinds 13 and up, row 0 for the rest.
			m.sprite.drawAdvancing(g, m.kind >= 13 ? 1 : 0, m.x, m.zPos);
		}
	}
}
