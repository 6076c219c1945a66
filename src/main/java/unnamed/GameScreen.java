/*
 * Runs a battle's trap logic while drawing. For each trap of type 0, draw steps a level counter
 * that places the trap at a random point, draws its sprite for a run of frames and then resets it.
 * Enemies, and the members of grouped enemies, that are not fleeing and that
 * GameUtil.checkTreeTrap matches with the trap are marked blocked with a trap timer. moving
 * records whether the last matched enemy's wPos exceeded targetY. The constructor reads the battle
 * screen and enemy wave from the story scene's battle state, so that state must exist first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {

    public Vector traps;
    Trap trap;
    private EnemyWave enemyWave;
    private GameState gameState;
    private BattleScreen battleScreen;
    /**
     * One target pair serves the whole screen: each trap placement overwrites it, and every type-0
     * trap draws at the latest pair and compares wPos with it.
     */
    private int targetX;
    private int targetY;
    public boolean finished;
    public boolean moving = true;

    public GameScreen(GameApp app) {
        super(app);
        this.traps = new Vector();
        StoryScene storyScene = app.getStoryScene();
        this.gameState = storyScene.battle;
        this.battleScreen = this.gameState.battleScreen;
        this.enemyWave = this.battleScreen.getEnemyWave();
    }

    public final void onUpdate() {
    }

    public final void draw(Graphics g) {
        for (int i = 0; i < this.traps.size(); ++i) {
            Trap slot = (Trap) this.traps.elementAt(i);
            if (slot.type != 0) {
                continue;
            }
            // level cycles from 0 to 100. At 0 the trap is placed, at 1 to 99 its sprite is drawn
            // (99 frames), and at 100 it resets, so one cycle takes 101 frames.
            if (slot.level == 0) {
                ++slot.level;
                this.targetX = GameUtil.nextRandomAtLeast(0, 240);
                this.targetY = GameUtil.nextRandomAtLeast(50, this.battleScreen.getIconY() - 50);
                // Centres the hit area on the target point; for example, width 40 at targetX 100
                // gives area.x = 80.
                slot.area.x = this.targetX - (slot.area.width >> 1);
                slot.area.y = this.targetY - (slot.area.height >> 1);
            } else if (slot.level < 100) {
                ++slot.level;
                slot.sprite.drawClamped(g, 0, true, this.targetX, this.targetY);
            } else {
                slot.level = 0;
            }
            // A null enemy list ends the whole draw pass, not just this trap, so later traps are
            // skipped on that frame.
            if (this.enemyWave.enemies == null) {
                return;
            }
            Vector v = this.enemyWave.enemies;
            for (int j = 0; j < v.size(); ++j) {
                Motion enemy = (Motion) v.elementAt(j);
                if (enemy.grouped) {
                    for (int k = 0; k < enemy.items.size(); ++k) {
                        Motion member = (Motion) enemy.items.elementAt(k);
                        if (member.fleeing || !GameUtil.checkTreeTrap(slot, member)) {
                            continue;
                        }
                        if (member.wPos > this.targetY) {
                            this.moving = false;
                        } else {
                            this.moving = true;
                        }
                        // The trap is set only on first capture, so trapTimer is not restarted while
                        // the enemy stays caught.
                        if (!member.blocked) {
                            member.blocked = true;
                            member.trapTimer = 10;
                        }
                    }
                }

                // After its members, the grouped enemy itself is tested under the same rules.
                if (enemy.fleeing || !GameUtil.checkTreeTrap(slot, enemy)) {
                    continue;
                }
                if (enemy.wPos > this.targetY) {
                    this.moving = false;
                } else {
                    this.moving = true;
                }
                if (enemy.blocked) {
                    continue;
                }
                enemy.blocked = true;
                enemy.trapTimer = 10;
            }
        }

    }

    public final void onKey(int key) {
    }
}
