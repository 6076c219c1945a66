/*
 * Spawns, moves, draws and hit-tests the shots of one weapon body each frame, and turns hits into
 * enemy damage and queued effects. updateAndDraw reads damage, range, interval and speed from the
 * Body and keeps shots in a ring of slots reused through nextSlot. It moves each visible shot up
 * by shotSpeed and sends shots between minY and baseY to hitEnemies before drawing them.
 * hitEnemiesIn walks the enemy lists, stores a crit roll from isCriticalHit in criticalHit, then
 * deducts damage or turns the shot into a 100 by 100 blast that re-scans the main list. queueEvent
 * then adds a SkillEffect to eventList or reports the crit to the battle screen. The damage and
 * criticalHit fields hold the current frame's value and the current hit's roll, so the roll must
 * come before any damage code that reads it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inherits from BaseScreen, but its onKey and onUpdate hooks have empty bodies, so all spawning,
 * movement, drawing and collision happens inside updateAndDraw, which is given the Graphics and
 * the weapon Body for each frame.
 */
public final class BattleEffects extends BaseScreen {
    ArmsPanel armsPanel;
    /**
     * Enemy lists that shots are tested against. It is set in the constructor and fetched again
     * from battleScreen at the start of every updateAndDraw, so a wave swapped in by the battle
     * screen is used from the next frame on.
     */
    private EnemyWave enemyWave;
    /**
     * May be null; while it is, damage for a frame is the Body's base damage alone and no hero
     * attack is added.
     */
    HeroScreen heroScreen;
    RankPanel rankPanel;
    private GameState gameState;
    public int rankSlot;
    /**
     * Write index into projectiles, used as a ring: each spawn fills this slot and moves the index
     * on, wrapping to 0 at the end, so the newest shot overwrites the oldest. Types 6 and 10 move
     * it by 3 per volley, type 2 wraps it at 10, and the same field serves every weapon type.
     */
    int nextSlot;
    /**
     * Shot slots for the current weapon body, allocated once when the body's sprite is first seen
     * unselected. The size is slotCount, slotCount * 3 for types 6 and 10, or a fixed 10 for type
     * 2. Slots stay null until their first spawn.
     */
    private Animation projectiles[];
    /**
     * Source image for type 2 shots, and the sheet that types 6 and 10 cut their flame pieces from
     * by source x and y.
     */
    Image effectImage;
    /**
     * Sprite handed to new shots of types 0, 4, 5, 7, 8, 9 and 11; types 1, 3, 12 and 13 build
     * their shots from the body sprite's image instead.
     */
    Sprite projectileSprite;
    /**
     * Added to each shot's base damage whenever gameScreen is set; it is read from
     * gameScreen.stats.getHeight() (the hero's attack power) on every call.
     */
    private int heroAttack;  //人物攻击力
    /**
     * Per-hit damage for the current frame: the body's damage plus heroAttack. hitEnemiesIn and
     * applyHit read this field rather than taking damage as a parameter.
     */
    private int damage;
    /**
     * Vertical distance in pixels a shot may travel above baseY while it is still hit-tested and
     * drawn.
     */
    private int range;
    /**
     * Frames between spawns. The body state is tested with % frameInterval and slotCount divides
     * by 10 * frameInterval, so the body's interval must not be 0, or these throw
     * ArithmeticException.
     */
    private int frameInterval;
    /**
     * Pixels a visible shot moves up per frame; y falls by this amount each call.
     */
    private int shotSpeed;
    /**
     * Number of shots, or of three-piece volleys for types 6 and 10, the ring holds; it is set
     * only when the projectile array is allocated.
     */
    private int slotCount;
    /**
     * Horizontal jitter for type 2, flipped between -3 and 3 just before each shot; starting at -3
     * means the first shot of a body uses +3.
     */
    private int spreadOffset = -3;
    /**
     * Top of the live window, baseY - range. Shots above it are neither drawn nor hit-tested, but
     * they keep moving until their slot is reused.
     */
    private int minY;
    /**
     * Result of the latest isCriticalHit roll. hitEnemiesIn writes it per contact and applyHit
     * reads it, so each roll applies to the hit that produced it.
     */
    private boolean criticalHit;
    /**
     * SkillEffect entries added by queueEvent; nothing in this class removes them.
     */
    Vector eventList;
    private BattleScreen battleScreen;
    /**
     * Counts shots fired in the current type 2 burst; at 10 the burst stops until the body state
     * next reaches a multiple of frameInterval.
     */
    private int shotCounter = 0;  ///连射次数计数

    /**
     * Looks up the battle's GameState, its BattleScreen and the current EnemyWave through the
     * story scene, so app.getStoryScene().battle and its battleScreen must already exist when this
     * object is built.
     */
    public BattleEffects(GameApp app) {
        super(app);
        this.gameState = app.getStoryScene().battle;
        this.battleScreen = this.gameState.battleScreen;
        this.enemyWave = this.battleScreen.getEnemyWave();
        this.eventList = new Vector();
    }

    public final void onKey(final int n) {
    }

    public final void onUpdate() {
    }

    /**
     * Rolls the crit chance for one contact. Types 12, 4 and 13 take a fixed roll of 0 and so can
     * never crit; type 9 rolls with an upper bound of 5 and every other type with 30, and only a
     * roll of exactly 1 counts as a crit.
     */
    private static boolean isCriticalHit(final Animation animation) {
        int roll;
        if (animation.type == 9) {
            roll = GameUtil.nextRandomAtLeast(1, 5);
        } else if (animation.type == 12) {
            roll = 0;
        } else if (animation.type == 4) {
            roll = 0;
        } else if (animation.type == 13) {
            roll = 0;
        } else {
            roll = GameUtil.nextRandomAtLeast(1, 30);
        }
        if (roll == 1) {
            return true;
        }
        return false;
    }

    /**
     * The main list is always tested, and first; the secondary list is added only during a boss
     * stage or while the secondary group is visible.
     */
    private void hitEnemies(final Animation animation, final Graphics graphics) {
        if (!this.gameState.bossStage && !this.gameState.secondaryVisible) {
            this.hitEnemiesIn(this.enemyWave.enemies, graphics, animation);
            return;
        }
        this.hitEnemiesIn(this.enemyWave.enemies, graphics, animation);
        this.hitEnemiesIn(this.enemyWave.secondaryEnemies, graphics, animation);
    }

    /**
     * Runs one frame for a weapon body: derives damage, range, interval and speed from the body,
     * allocates the slot array on first use, spawns a shot when the body's frame counter hits a
     * multiple of frameInterval, then moves, hit-tests and draws every filled slot. The switch on
     * the sprite type picks spawn offsets, sizes and drawing for each weapon.
     */
    void updateAndDraw(final Graphics graphics, final Body body) {
        this.enemyWave = this.battleScreen.getEnemyWave(); final Animation sprite = body.getSprite();
        final int type = sprite.getType();
        // Reset from the body on every call, so the hero attack below is added once per frame and
        // never accumulates across frames.
        this.damage = body.getDamage();
        // 加上人物的攻击力
        if (this.heroScreen != null) {
            this.heroAttack = this.heroScreen.stats.getHeight();
            System.out.println("人物攻击力：" + this.heroAttack);
            this.damage += this.heroAttack;
        }

        // The "* 240 / 240" leaves the value unchanged. This is the projectile range in pixels,
        // and minY = baseY - range is the highest point a projectile is still drawn at.
        this.range = body.getRange() * 240 / 240;
        this.frameInterval = body.getInterval();
        this.shotSpeed = body.getSpeed();
        // The sprite's selected flag marks that its slot array exists. It is set here and not
        // cleared in this class, so a later change to range or interval does not resize the array
        // or recompute slotCount.
        if (!sprite.getSelected()) {
            sprite.setSelected(true);
            // Example: range 200 and interval 4 give 200 / (10 * 4) + 1 = 6 slots. The + 1 keeps
            // at least one slot when range is under 10 * frameInterval, where the division gives
            // 0.
            this.slotCount = this.range / (10 * this.frameInterval) + 1;
            // Type 2 fires bursts of ten, so it gets ten slots whatever the range; types 6 and 10
            // spawn three pieces per volley, so they need three slots per volley.
            if (type == 2) {
                this.projectiles = new Animation[10];
            }
            else if (type == 6) {  //枪火
                this.projectiles = new Animation[slotCount * 3];
            }
            else if (type == 10) {   //冰火
                this.projectiles = new Animation[slotCount * 3];
            }
            else {
                this.projectiles = new Animation[this.slotCount];
            }
        }
        final int baseX = body.getBaseX();
        final int baseY = body.getBaseY();
        // Keeps the frame counter bounded. Because 0 is a multiple of every interval, the frame
        // that resets it also passes the spawn test for the types that test before incrementing.
        if (body.getState() > 1000) {
            body.setState(0);
        }
       switch (type) {   //遍历各种攻击效果
            case 0:    // 基本炮弹
            case 5:   // 多级火箭
            case 7:    // 散弹枪
            case 8:   //  光波
            case 9:    //多级火箭+刀刀
            {
                // Spawn test: with interval 4 a shot is made when the state is 0, 4, 8 and so on,
                // one shot every four calls.
                if (body.getState() % this.frameInterval == 0) {
                    // minY is recomputed only on spawn frames, so the window follows the base
                    // position as of the latest spawn.
                    this.minY = baseY - this.range;
                    if (type == 0 || type == 12) {
                        // Type 0 spawns exactly at the base point, so on its first frame y equals
                        // baseY and fails the y < baseY test; it is first hit-tested and drawn
                        // after one move.
                        this.projectiles[this.nextSlot] = new Animation(baseX, baseY, this.projectileSprite);
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setVisible(true);
                    }
                    else if (type == 5) { // 多级火箭
                        // Types 5 and 9 use identical spawn offsets and extra sizes; type 9
                        // differs only through its crit rules in isCriticalHit and applyHit.
                        this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY - 10, this.projectileSprite);
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setExtraHeight(-8);
                        this.projectiles[this.nextSlot].setExtraWidth(32);
                        this.projectiles[this.nextSlot].setVisible(true);
                    }
                    else if (type == 7) { //  散弹枪
                        this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY, this.projectileSprite);
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setExtraHeight(-24);
                        this.projectiles[this.nextSlot].setExtraWidth(40);
                        this.projectiles[this.nextSlot].setVisible(true);
                    }
                    else if (type == 8) { //  光波
                        this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY - 20, this.projectileSprite);
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setExtraHeight(-8);
                        this.projectiles[this.nextSlot].setExtraWidth(24);
                        this.projectiles[this.nextSlot].setVisible(true);
                    } else if (type == 9) { //多级火箭 + 刀刀
                        this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY - 10, this.projectileSprite);
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setExtraHeight(-8);
                        this.projectiles[this.nextSlot].setExtraWidth(32);
                        this.projectiles[this.nextSlot].setVisible(true);

                    }
                    // Ring advance: after slot slotCount - 1 the next spawn reuses slot 0 and
                    // drops whatever shot was there.
                    ++this.nextSlot;
                    if (this.nextSlot >= this.slotCount) {
                        this.nextSlot = 0;
                    }
                }

                // The counter advances once per call, after the spawn test, so the next call tests
                // state + 1.
                body.setState(body.getState() + 1);
                // Returning at the first null relies on slots being filled from index 0 upward; a
                // null slot ahead of a filled one would skip the later shots for that frame.
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.projectiles[i] == null) {
                        return;
                    }
                    this.projectiles[i].setIndex(i);
                    final int x = this.projectiles[i].getX();
                    int y = this.projectiles[i].getY();
                    // Only shots between minY and baseY, and below the top edge (y > 0), are
                    // hit-tested and drawn. Example: baseY 300 and range 200 give minY 100, so a
                    // shot is live from y 100 to 299.
                    if (y >= this.minY && y > 0 && y < baseY) {
                        // Hit-testing comes before drawing because a hit can clear visible, and a
                        // shot spent this frame is then not drawn.
                        this.hitEnemies(this.projectiles[i], graphics);
                        if (this.projectiles[i].getVisible()) {
                            this.projectiles[i].getSprite().drawAdvancing(graphics, 0, x, y);
                        }
                    }
                    int nextY;
                    // An inactive projectile is given -1 instead of moving shotSpeed pixels up. This
                    // value goes to setY.
                    if (!this.projectiles[i].getVisible()) {
                        nextY = -1;
                    }
                    else {
                        nextY = y - this.shotSpeed;
                    }
                    // A value of -1 fails the y > 0 test, so a spent shot is never drawn or
                    // hit-tested again until its slot is overwritten by a new spawn.
                    this.projectiles[i].setY(nextY);
                }
                return;
            }
            case 11: {  // 无限火力
                if (body.getState() % this.frameInterval == 0) {
                    this.minY = baseY - this.range;
                    this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY - 20, this.projectileSprite);
                    this.projectiles[this.nextSlot].setType(type);
                    this.projectiles[this.nextSlot].setExtraHeight(-16);
                    this.projectiles[this.nextSlot].setTimer(0);
                    this.projectiles[this.nextSlot].setExtraWidth(48);
                    this.projectiles[this.nextSlot].setVisible(true);
                    // Type 11 carries its own Rect shape, 48 wide and 32 high, centred on the
                    // spawn point: a shot spawned at (110, 280) gets a shape starting at left 86,
                    // top 264.
                    this.projectiles[this.nextSlot].setShape(new Rect(this.projectiles[this.nextSlot].getX() - 24, this.projectiles[this.nextSlot].getY() - 16, 48, 32));
                    ++this.nextSlot;
                    if (this.nextSlot >= this.slotCount) {
                        this.nextSlot = 0;
                    }
                }
                body.setState(body.getState() + 1);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.projectiles[i] == null) {
                        return;
                    }
                    final int x = this.projectiles[i].getX();
                    int y = this.projectiles[i].getY();
                    if (y >= this.minY && y > 0 && y < baseY) {
                            // Type 11 shots reach hitEnemies even when no longer visible, and
                            // hitEnemiesIn also skips its visibility check for this type, so a
                            // spent blast can still touch targets while inside the window.
                            this.hitEnemies(this.projectiles[i], graphics);
                        if (this.projectiles[i].getVisible()) {
                            this.projectiles[i].getSprite().drawAdvancing(graphics, 0, x, y);
                        }
                    }
                    int nextY;
                    if (!this.projectiles[i].getVisible() && !this.projectiles[i].getVisible()) {
                        nextY = -1;
                    }
                    else {
                        nextY = y - this.shotSpeed;
                    }
                    this.projectiles[i].setY(nextY);
                    // The shape's top is kept 16 above the shot's new y, the same offset it was
                    // built with, so the shape moves up with the shot each frame.
                    this.projectiles[i].getShape().setY(nextY - 16);
                }
                break;
            }
            case 3: // 基本 炸弹
            case 1://追踪炮弹
            case 13: //追踪火箭
            case 12: { //基本火箭炮弹
                if (body.getState() % this.frameInterval == 0) {
                    this.minY = baseY - this.range;
                    // Type 13 gets no extra width; types 1, 3 and 12 get 24.
                    if (type != 13) {
                        // These types build shots from the body sprite's image rather than from
                        // projectileSprite, and draw that same image below.
                        this.projectiles[this.nextSlot] = new Animation(baseX, baseY, sprite.getImage());
                        this.projectiles[this.nextSlot].setType(type);
                        this.projectiles[this.nextSlot].setExtraWidth(24);
                        this.projectiles[this.nextSlot].setVisible(true);
                    }
                    else {
                        this.projectiles[nextSlot] = new Animation(baseX, baseY, sprite.getImage());  //追踪火箭
                        this.projectiles[nextSlot].setType(type);
                        this.projectiles[nextSlot].setVisible(true);
                    }
                    ++this.nextSlot;
                    if (this.nextSlot >= this.slotCount) {
                        this.nextSlot = 0;
                    }
                }
                body.setState(body.getState() + 1);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.projectiles[i] == null) {
                        return;
                    }
                    this.projectiles[i].setIndex(i);
                    final int x = this.projectiles[i].getX();
                    int y = this.projectiles[i].getY();
                    if (y >= this.minY && y > 0 && y < baseY) {
                            this.hitEnemies(this.projectiles[i], graphics);
                            if (this.projectiles[i].getVisible()) {
                                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the
                                // image's horizontal centre and y its top edge.
                                graphics.drawImage(sprite.getImage(), x, y, 17);
                            }
                    }
                    int nextY;
                    if (!this.projectiles[i].getVisible()) {
                        nextY = -1;
                    }
                    else {
                        nextY = y - this.shotSpeed;
                    }
                    this.projectiles[i].setY(nextY);
                }
                break;
            }
            case 6: { //枪火
                if (body.getState() % this.frameInterval == 0) {
                    this.minY = baseY - this.range;
                    int spawnY = baseY;
                    if (type == 1) {
                        spawnY -= 10;
                    }
                    // Each volley makes three flame pieces in consecutive slots: left 14x20 at
                    // baseX - 13, centre 8x20 at baseX - 8 and right 14x20 at baseX - 9.
                    this.projectiles[this.nextSlot] = new Animation(baseX - 18 + 5, spawnY, 14, 20);
                    this.projectiles[this.nextSlot].setType(type);
                    this.projectiles[this.nextSlot].setTimer(0);
                    this.projectiles[this.nextSlot].setSrcX(0);
                    // setTimer is called twice per piece and the second call wins, so the pieces
                    // start with timers 6, 0 and -6, which staggers their flame cycles.
                    this.projectiles[this.nextSlot].setTimer(6);
                    this.projectiles[this.nextSlot].setExtraWidth(7);
                    this.projectiles[this.nextSlot].setVisible(true);
                    this.projectiles[this.nextSlot + 1] = new Animation(baseX - 13 + 5, spawnY, 8, 20);
                    this.projectiles[this.nextSlot + 1].setType(type);
                    this.projectiles[this.nextSlot + 1].setTimer(0);
                    this.projectiles[this.nextSlot + 1].setSrcX(4);
                    this.projectiles[this.nextSlot + 1].setTimer(0);
                    this.projectiles[this.nextSlot + 1].setExtraWidth(7);
                    this.projectiles[this.nextSlot + 1].setVisible(true);
                    this.projectiles[this.nextSlot + 2] = new Animation(baseX - 14 + 5, spawnY, 14, 20);
                    this.projectiles[this.nextSlot + 2].setType(type);
                    this.projectiles[this.nextSlot + 2].setTimer(0);
                    this.projectiles[this.nextSlot + 2].setSrcX(14);
                    this.projectiles[this.nextSlot + 2].setTimer(-6);
                    this.projectiles[this.nextSlot + 2].setExtraWidth(7);
                    this.projectiles[this.nextSlot + 2].setVisible(true);
                    // nextSlot moves in steps of 3 and wraps at slotCount * 3, so it stays a
                    // multiple of 3 and nextSlot + 2 stays inside the array, provided it was a
                    // multiple of 3 when this type began spawning.
                    this.nextSlot += 3;
                    if (this.nextSlot >= this.slotCount * 3) {
                        this.nextSlot = 0;
                    }
                }
                ///火焰绘制
                body.setState(body.getState() + 1);
                // Slot i * 3 + j holds piece j of volley i; j is 0 for the left, 1 for the centre
                // and 2 for the right piece.
                for (int i = 0; i < this.slotCount; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        if (this.projectiles[i * 3 + j] == null) {
                            return;
                        }
                        // The timer steps every frame, even outside the live window, and picks the
                        // animation row used below.
                        this.projectiles[i * 3 + j].setTimer(this.projectiles[i * 3 + j].getTimer() + 1);
                        int x = this.projectiles[i * 3 + j].getX();
                        int y = this.projectiles[i * 3 + j].getY();
                        final int width = this.projectiles[i * 3 + j].getWidth();
                        final int height = this.projectiles[i * 3 + j].getHeight();
                        if (y >= this.minY && y > 0 && y < baseY) {
                                this.hitEnemies(this.projectiles[i * 3 + j], graphics);
                                if (this.projectiles[i * 3 + j].getVisible()) {
                                    // While the timer is below 5 and the piece is not split, timer
                                    // % 6 below 2 selects source row y 0, below 4 row y 20, else
                                    // row y 40, with column x 0, 14 or 22 for pieces 0, 1 and 2.
                                    // Java's % keeps the sign, so piece 2, starting at -6, reads
                                    // -5 % 6 = -5 and shows row 0 for timers -5 through 1.
                                    if (this.projectiles[i * 3 + j].getTimer() < 5 && !this.projectiles[i * 3 + j].isSplit()) {
                                        if (this.projectiles[i * 3 + j].getTimer() % 6 < 2) {
                                            if (j == 0) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 0, 0, width, height, x, y);
                                            }
                                            else if (j == 1) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 14, 0, width, height, x, y);
                                            }
                                            else if (j == 2) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 22, 0, width, height, x, y);
                                            }
                                        }
                                        else if (this.projectiles[i * 3 + j].getTimer() % 6 < 4) {
                                            if (j == 0) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 0, 20, width, height, x, y);
                                            }
                                            else if (j == 1) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 14, 20, width, height, x, y);
                                            }
                                            else if (j == 2) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 22, 20, width, height, x, y);
                                            }
                                        }
                                        else if (j == 0) {
                                            GameUtil.drawImageClipped(graphics, this.effectImage, 0, 40, width, height, x, y);
                                        }
                                        else if (j == 1) {
                                            GameUtil.drawImageClipped(graphics, this.effectImage, 14, 40, width, height, x, y);
                                        }
                                        else if (j == 2) {
                                            GameUtil.drawImageClipped(graphics, this.effectImage, 22, 40, width, height, x, y);
                                        }
                                    }
                                    else {
                                        // Reached once the timer hits 5, or at once for piece 0,
                                        // whose timer starts at 6 and reads 7 on its first frame.
                                        // The timer is zeroed before the row test below, so timer
                                        // % 6 reads 0 there and the draw takes source row y 0 at
                                        // column 14, using the centre piece's width.
                                        if (j == 0) {
                                            this.projectiles[i * 3 + j].setSrcX(0);
                                            this.projectiles[i * 3 + j].setTimer(0);
                                            this.projectiles[i * 3 + j].setExtraWidth(7);
                                        }
                                        else if (j == 1) {
                                            this.projectiles[i * 3 + j].setSrcX(4);
                                            this.projectiles[i * 3 + j].setTimer(0);
                                            this.projectiles[i * 3 + j].setExtraWidth(7);
                                        }
                                        else {
                                            this.projectiles[i * 3 + j].setSrcX(10);
                                            this.projectiles[i * 3 + j].setTimer(0);
                                            this.projectiles[i * 3 + j].setExtraWidth(7);
                                        }
                                        if (j == 0) {
                                            if (this.projectiles[i * 3 + j].getTimer() % 6 < 2) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 14, 0, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                            }
                                            else {
                                                if (this.projectiles[i * 3 + j].getTimer() % 6 < 4) {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 20, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                                }
                                                else {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 40, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                                }
                                            }
                                        }
                                        else if (j == 1) {
                                            if (this.projectiles[i * 3 + j].getTimer() % 6 < 2) {
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 14, 0, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                            }
                                            else {
                                                if (this.projectiles[i * 3 + j].getTimer() % 6 < 4) {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 20, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                                }
                                                else {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 40, this.projectiles[i * 3 + 1].getWidth(), height, x, y);
                                                }
                                            }
                                        }
                                        else {
                                            if (this.projectiles[i * 3 + j].getTimer() % 6 < 2) {
                                                // The right piece is drawn 6 px right of its stored
                                                // x.
                                                GameUtil.drawImageClipped(graphics, this.effectImage, 14, 0, this.projectiles[i * 3 + 1].getWidth(), height, x + 6, y);
                                            }
                                            else {
                                                if (this.projectiles[i * 3 + j].getTimer() % 6 < 4) {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 20, this.projectiles[i * 3 + 1].getWidth(), height, x + 6, y);
                                                }
                                                else {
                                                    GameUtil.drawImageClipped(graphics, this.effectImage, 14, 40, this.projectiles[i * 3 + 1].getWidth(), height, x + 6, y);
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                        int nextY;
                        if (!this.projectiles[i * 3 + j].getVisible()) {
                            nextY = -1;
                        }
                        else {
                            // 前几帧左右两股火焰向外散开
                            if (this.projectiles[i * 3 + j].getTimer() < 4) {
                                // Example: at timers 1, 2 and 3 the left piece moves 3 px left and
                                // the right piece 3 px right, 9 px out each after three frames;
                                // from timer 4 the piece is marked active instead. The centre
                                // piece never moves sideways.
                                if (j == 0) {
                                    x -= 3;
                                }
                                else if (j == 2) {
                                    x += 3;
                                }
                            }
                            else {
                                this.projectiles[i * 3 + j].setActive(true);
                            }
                            nextY = y - this.shotSpeed;
                        }
                        // The shifted x is stored back, so the spread builds up from frame to
                        // frame; a spent piece keeps its last x.
                        this.projectiles[i * 3 + j].setX(x);
                        this.projectiles[i * 3 + j].setY(nextY);
                    }
                }

                return;
            }
            case 10: {     //冰火
                if (body.getState() % this.frameInterval == 0) {
                    this.minY = baseY - this.range;
                    // Works out to baseY - 16: the side pieces start 16 px above the base while
                    // the centre piece starts 30 px above it.
                    int spawnY = baseY + 14 - 30;
                    // Pieces: left 24x14 at baseX - 16, centre 5x28 at baseX + 7, right 24x14 at
                    // baseX + 13.
                    this.projectiles[this.nextSlot] = new Animation(baseX - 26 + 10, spawnY, 24, 14);
                    this.projectiles[this.nextSlot].setType(type);
                    this.projectiles[this.nextSlot].setTimer(0);
                    this.projectiles[this.nextSlot].setSrcX(0);
                    this.projectiles[this.nextSlot].setTimer(24);
                    this.projectiles[this.nextSlot].setExtraWidth(14);
                    this.projectiles[this.nextSlot].setVisible(true);
                    this.projectiles[this.nextSlot + 1] = new Animation(baseX - 3 + 10, baseY - 30, 5, 28);
                    this.projectiles[this.nextSlot + 1].setType(type);
                    this.projectiles[this.nextSlot + 1].setTimer(0);
                    this.projectiles[this.nextSlot + 1].setSrcX(2);
                    this.projectiles[this.nextSlot + 1].setTimer(0);
                    this.projectiles[this.nextSlot + 1].setExtraWidth(28);
                    this.projectiles[this.nextSlot + 1].setVisible(true);
                    this.projectiles[this.nextSlot + 2] = new Animation(baseX + 3 + 10, spawnY, 24, 14);
                    this.projectiles[this.nextSlot + 2].setType(type);
                    this.projectiles[this.nextSlot + 2].setTimer( 0);
                    this.projectiles[this.nextSlot + 2].setSrcX(24);
                    this.projectiles[this.nextSlot + 2].setTimer(-24);
                    this.projectiles[this.nextSlot + 2].setExtraWidth(14);
                    this.projectiles[this.nextSlot + 2].setVisible(true);
                    this.nextSlot += 3;
                    if (this.nextSlot >= this.slotCount * 3) {
                        this.nextSlot = 0;
                    }
                }
                body.setState(body.getState() + 1);
                for (int i = 0; i < this.slotCount; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        if (this.projectiles[i * 3 + j] == null) {
                            return;
                        }
                        this.projectiles[i * 3 + j].setTimer(this.projectiles[i * 3 + j].getTimer() + 1);
                        int x = this.projectiles[i * 3 + j].getX();
                        int y = this.projectiles[i * 3 + j].getY();
                        final int width = this.projectiles[i * 3 + j].getWidth();
                        final int height = this.projectiles[i * 3 + j].getHeight();
                        if (y >= this.minY && y > 0 && y < baseY) {
                                this.hitEnemies(this.projectiles[i * 3 + j], graphics);

                                if (this.projectiles[i * 3 + j].getVisible()) {
                                    // Each piece uses one fixed source rectangle from effectImage,
                                    // at (0, 14), (24, 0) and (29, 14) for left, centre and right,
                                    // sized by the piece's own width and height.
                                    if (j == 0) {
                                        GameUtil.drawImageClipped(graphics, this.effectImage, 0, 14, width, height, x, y);
                                    }
                                    else if (j == 1) {
                                        GameUtil.drawImageClipped(graphics, this.effectImage, 24, 0, width, height, x, y);
                                    }
                                    else if (j == 2) {
                                        GameUtil.drawImageClipped(graphics, this.effectImage, 29, 14, width, height, x, y);
                                    }
                                }
                        }
                        int nextY;
                        if (!this.projectiles[i * 3 + j].getVisible()) {
                            nextY = -1;
                        }
                        else {
                            // Unlike type 6, the side pieces keep spreading 12 px per frame for as
                            // long as they stay visible, so after 10 frames each has moved 120 px
                            // outward.
                            if (j == 0) {
                                x -= 12;
                            }
                            else if (j == 2) {
                                x += 12;
                            }
                            nextY = y - this.shotSpeed;
                        }
                        this.projectiles[i * 3 + j].setX(x);
                        this.projectiles[i * 3 + j].setY(nextY);
                    }
                }
                return;
            }
            case 2: {   //定点连射
                // Burst mode: while fewer than 10 shots have been fired, one shot spawns on every
                // call regardless of frameInterval, and the body state does not advance.
                if (this.shotCounter < 10) {
                    ++this.shotCounter; this.minY = baseY - this.range;
                    // 左右交替偏移
                    if (this.spreadOffset == -3) {
                        this.spreadOffset = 3;
                    }
                    else if (this.spreadOffset == 3) {
                        this.spreadOffset = -3;
                    }
                    // Because spreadOffset flips before use, successive shots start at baseX - 2,
                    // baseX - 8, baseX - 2 and so on, each drawn with effectImage.
                    this.projectiles[nextSlot] = new Animation(baseX - 5 + this.spreadOffset, baseY, this.effectImage);
                    this.projectiles[nextSlot].setType(type);
                    this.projectiles[nextSlot].setVisible(true);
                    ++this.nextSlot;
                    // Wraps at the fixed array length of 10, not at slotCount.
                    if (this.nextSlot >= 10) {
                        this.nextSlot = 0;
                    }
                }
                else {
                    // Between bursts the state counts calls, and the counter resets when it
                    // reaches a multiple of frameInterval. Example: interval 20 and state 7 when
                    // the burst ends; the thirteenth following call reaches 20 and resets it, and
                    // the next call starts the new burst.
                    body.setState(body.getState() + 1);
                    if (body.getState() % this.frameInterval == 0) {
                        this.shotCounter = 0;
                    }
                }
                // All ten slots are walked, independent of slotCount.
                for (int i = 0; i < 10; ++i) {
                    if (this.projectiles[i] == null) {
                        return;
                    }
                    final int x = this.projectiles[i].getX();
                    int y = this.projectiles[i].getY();
                    if (y >= this.minY && y > 0 && y < baseY) {
                            this.hitEnemies(this.projectiles[i], graphics);
                            if (this.projectiles[i].getVisible()) {
                                graphics.drawImage(this.effectImage, x, y, 17);
                            }
                        }
                    int nextY;
                    if (!this.projectiles[i].getVisible()) {
                        nextY = -1;
                    }
                    else {
                        nextY = y - this.shotSpeed;
                    }
                    this.projectiles[i].setY(nextY);
                }
                break;
            }
            case 4: {  // 导弹
                if (body.getState() % this.frameInterval == 0) {
                    this.minY = baseY - this.range;
                    this.projectiles[this.nextSlot] = new Animation(baseX + 10, baseY, this.projectileSprite);
                    this.projectiles[this.nextSlot].setType(type);
                    this.projectiles[this.nextSlot].setFrameIndex(0);
                    this.projectiles[this.nextSlot].setVisible(true);
                    ++this.nextSlot;
                    if (this.nextSlot >= this.slotCount) {
                        this.nextSlot = 0;
                    }
                }
                body.setState(body.getState() + 1);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.projectiles[i] == null) {
                        return;
                    }
                    this.projectiles[i].setIndex(i);
                    final int x = this.projectiles[i].getX();
                    int y = this.projectiles[i].getY();
                    if (y >= this.minY && y > 0 && y < baseY) {
                            this.hitEnemies(this.projectiles[i], graphics);
                            // Missiles are drawn with their own frame index and without a
                            // visibility test. The index runs 0 to 5 and wraps, a six-frame cycle,
                            // and it advances only while the missile is inside the live window.
                            this.projectiles[i].getSprite().drawAdvancing(graphics, this.projectiles[i].getFrameIndex(), x, y);
                            /// 帧索引增加
                            this.projectiles[i].setFrameIndex(this.projectiles[i].getFrameIndex() + 1);
                            if (this.projectiles[i].getFrameIndex() > 5) {
                                this.projectiles[i].setFrameIndex(0);
                            }
                        }
                    int nextY;
                    // Missiles made in this case carry type 4, so this test holds for them and
                    // they keep rising by shotSpeed every frame whether visible or not.
                    if (this.projectiles[i].getType() == 4 || this.projectiles[i].getVisible()) {
                        nextY = y - this.shotSpeed;
                    }
                    else {
                        nextY = -1;
                    }
                    this.projectiles[i].setY(nextY);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tests one shot against every Motion in a list. A grouped kind 4 Motion is opened and its
     * members are tested one by one; any other Motion is tested itself, with its life read from
     * tableA[0] when summoned. A contact marks the target, rolls a crit, deducts damage or starts
     * a blast, queues an effect, and usually spends the shot.
     */
    private void hitEnemiesIn(final Vector vector, final Graphics graphics, final Animation animation) {
        if (vector == null) {
            return;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final Motion motion = (Motion) vector.elementAt(i);
            if (motion.kind == 4 && motion.grouped) { // 组合单位：逐个检测成员
                if (motion.items != null) {
                    for (int k = 0; k < motion.items.size(); ++k) {
                        final Motion member = (Motion) motion.items.elementAt(k);
                        if (member.hp > 0 && GameUtil.hitsEnemy(animation, member)) {
                            // A shot already spent ends the whole scan, including the rest of the
                            // outer list, not only this group.
                            if (!animation.visible) {
                                return;
                            }
                            member.hit = true;
                            // The roll goes into the field so the inline damage below and applyHit
                            // in the blast branch both see this contact's result.
                            this.criticalHit = isCriticalHit(animation);
                            // A crit hides the shot and sets hitFlash, which queueEvent reads
                            // later in this same contact; type 11 crits still deal triple damage
                            // but keep the shot visible.
                            if (this.criticalHit && animation.type != 11) {
                                animation.hitFlash = true;
                                animation.visible = false;
                            }

                            // && binds tighter than ||: direct damage applies to every type except
                            // 13 and 11, and to those two once explode is set.
                            if (animation.type != 13 && animation.type != 11 || animation.explode) {
                                if (animation.type == 7) {
                                    member.looping = true;
                                }
                                // A kind that equals resistedArm does half damage, for example 40
                                // becomes 20. A kind that equals weakArm adds a flat 50. A
                                // critical hit triples the damage before the 50 is added.
                                if (animation.type == member.resistedArm) {
                                    // A shift right by one halves and rounds down, so damage 41
                                    // removes 20. Member damage is done inline rather than through
                                    // applyHit, so applyHit's type 9 and kind 13 rules and waveHit
                                    // do not apply here.
                                    member.hp -= this.damage >> 1;
                                }
                                else if (animation.type == member.weakArm) {
                                    if (this.criticalHit) {
                                        member.hp -= this.damage * 3 + 50;
                                        member.knockedBack = true;
                                    }
                                    else {
                                        member.hp -= this.damage + 50;
                                    }
                                }
                                else {
                                    if (this.criticalHit) {
                                        member.hp -= this.damage * 3;
                                        member.knockedBack = true;
                                    }
                                    else {
                                        member.hp -= this.damage;
                                    }
                                }
                            }
                            else { // 范围爆炸
                                // savedY is captured only on the first contact, so the blast stays
                                // centred where the shot first struck even when later contacts
                                // happen at another y.
                                if (!animation.split) {
                                    animation.savedY = animation.y;
                                    animation.split = true;
                                }
                                if (animation.type == 13) {
                                    member.smoked = true;
                                    System.out.println("狼烟缓速！！！");
                                }
                                animation.visible = false;
                                animation.explode = true;
                                // Blast box: 100 by 100, starting 42 left of x and 42 above
                                // savedY. Example: x 120 and savedY 200 give a box from (78, 158)
                                // to (178, 258).
                                animation.collider = new Rect(animation.x - 42, animation.savedY - 42, 100, 100);
                                // The member that set off the blast takes damage here; the nested
                                // passes then re-test the main enemy list and this group's members
                                // with explode set and the new collider.
                                this.applyHit(animation, member, member.summoned);
                                this.hitEnemiesIn(this.enemyWave.enemies, graphics, animation);
                                // items is non-null here because of the check at the top of the
                                // group branch.
                                if (motion.items.size() != 0) {
                                    this.hitEnemiesIn(motion.items, graphics, animation);
                                }
                            }
                            // queueEvent runs after damage, so it sees hitFlash and explode as
                            // this contact left them.
                            this.queueEvent(animation, member);
                            // A type 8 shot stays visible after a hit, and this grouped path does
                            // not test animation.hit, so it can go on striking members on later
                            // frames.
                            if (animation.type != 11 || animation.explode) {
                                animation.hit = true;
                                if (animation.type != 8) {
                                    animation.visible = false;
                                }
                            }
                        }
                    }
                }
                // The group object itself is never hit-tested; only its members are.
                continue;
            }
            graphics.setColor(0);
            // A summoned enemy's life is tableA[0] (its second pool is tableA[1]); for other
            // enemies it is hp.
            if ((motion.summoned ? motion.tableA[0] : motion.hp) > 0 && GameUtil.hitsEnemy(animation, motion)) {
                // Type 11 skips the visibility test so a blast that has hidden its shot can still
                // reach targets. Failing either test returns from the whole scan, not just this
                // enemy.
                if (animation.type != 11 && !animation.visible) {
                    return;
                }
                // hit is set after a completed contact for types other than 11 and is not cleared
                // in this class, so such a shot lands at most one hit through this path.
                if (animation.hit) {
                    return;
                }
                motion.hit = true;
                criticalHit = isCriticalHit(animation);
                if (criticalHit && animation.type != 11) {
                    animation.visible = false;
                    animation.hitFlash = true;
                }
                if (animation.type != 13 && animation.type != 11 || animation.explode) {
                    if (motion.summoned) {
                        applyHit(animation, motion, true);
                    }
                    else {
                        applyHit(animation, motion, false);
                    }
                    // Type 13 reaches this branch only with explode already set, during a blast's
                    // nested pass.
                    if (animation.type == 13) {
                        motion.smoked = true;
                        System.out.println("狼烟缓速！！！");
                    }
                    if (animation.type == 7) {
                        motion.looping = true;
                    }
                }
                else {
                    if (!animation.split) {
                        animation.savedY = animation.y;
                        animation.split = true;
                    }
                    if (animation.type == 13) {
                        motion.smoked = true;
                        System.out.println("狼烟缓速！！！");
                    }
                    animation.visible = false;
                    animation.explode = true;
                    animation.collider = new Rect(animation.x - 42, animation.savedY - 42, 100, 100);
                    this.applyHit(animation, motion, motion.summoned);
                    // The nested pass covers only enemyWave.enemies; secondaryEnemies are not
                    // re-tested by this blast.
                    this.hitEnemiesIn(this.enemyWave.enemies, graphics, animation);
                }
                this.queueEvent(animation, motion);
                // Type 11 never has hit set here, so the hit check above does not stop its later
                // contacts.
                if (animation.type != 11) {
                    animation.hit = true;
                    if (animation.type != 8) {
                        animation.visible = false;
                    }
                }
            }
        }
    }

    /**
     * Takes damage off the enemy. For a summoned enemy, it replaces tableA with a new two-element
     * array and never changes it in place. For other enemies, it subtracts from hp.
     */
    private void applyHit(final Animation animation, final Motion motion, final boolean summoned) {
        if (summoned) {
            // 克制组合：只扣第一项，保留第二项
            if (animation.type == 7 && motion.kind == 10
                    || motion.countA > 15 && motion.countA < 29 && motion.kind == 10
                    || animation.type == 8 && motion.kind == 11) {
                // The same scaling rules as in hitEnemiesIn apply: half damage for resistedArm, plus 50
                // for weakArm, and triple damage on a critical hit.
                if (animation.type == motion.resistedArm) {
                    motion.tableA = new int[]{motion.tableA[0] - (this.damage >> 1), motion.tableA[1]};
                    return;
                }
                if (animation.type == motion.weakArm) {
                    if (this.criticalHit) {
                        motion.tableA = new int[]{motion.tableA[0] - this.damage * 3 - 50, motion.tableA[1]};
                        motion.knockedBack = true;
                        return;
                    }
                    motion.tableA = new int[]{motion.tableA[0] - this.damage - 50, motion.tableA[1]};
                    return;
                }
                if (this.criticalHit) {
                    motion.tableA = new int[]{motion.tableA[0] - this.damage * 3, motion.tableA[1]};
                    motion.knockedBack = true;
                    return;
                }
                motion.tableA = new int[]{motion.tableA[0] - this.damage, motion.tableA[1]};
                return;
            }
            // 先扣第二项，扣完后再扣第一项
            if (motion.tableA[1] > 0) {
                // Type 9 crits are checked before resistedArm and weakArm, so they ignore both and
                // set no knockedBack.
                if (animation.type == 9 && this.criticalHit) {
                    motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - this.damage * 3};
                    return;
                }
                if (animation.type == motion.resistedArm) {
                    motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - (this.damage >> 1)};
                    return;
                }
                if (animation.type == motion.weakArm) {
                    if (this.criticalHit) {
                        motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - this.damage * 3 - 50};
                        motion.knockedBack = true;
                        return;
                    }
                    motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - this.damage - 50};
                    return;
                }
                if (this.criticalHit) {
                    motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - this.damage * 3};
                    motion.knockedBack = true;
                    return;
                }
                motion.tableA = new int[]{motion.tableA[0], motion.tableA[1] - this.damage};
                return;
            }
            // Once the second entry is spent it is written back as 0 on every further hit.
            if (animation.type == 9 && this.criticalHit) {
                motion.tableA = new int[]{motion.tableA[0] - this.damage * 3, 0};
                return;
            }
            if (animation.type == motion.resistedArm) {
                motion.tableA = new int[]{motion.tableA[0] - (this.damage >> 1), 0};
                return;
            }
            if (animation.type == motion.weakArm) {
                if (this.criticalHit) {
                    motion.tableA = new int[]{motion.tableA[0] - this.damage * 3 - 50, 0};
                    motion.knockedBack = true;
                    return;
                }
                motion.tableA = new int[]{motion.tableA[0] - this.damage - 50, 0};
                return;
            }
            if (this.criticalHit) {
                motion.tableA = new int[]{motion.tableA[0] - this.damage * 3, 0};
                motion.knockedBack = true;
                return;
            }
            motion.tableA = new int[]{motion.tableA[0] - this.damage, 0};
            return;
        }
        // waveHit is set only here, for type 8 against kind 4, and before any damage, so it is set
        // whichever damage rule follows.
        if (animation.type == 8 && motion.kind == 4) {
            motion.waveHit = true;
        }
        // A kind 9 critical hit triples the damage but does not set knockedBack.
        if (animation.type == 9 && this.criticalHit) {
            motion.hp -= this.damage * 3;
            return;
        }
        if (animation.type == motion.resistedArm) {
            // A kind 13 enemy takes no damage from the kind that matches its resistedArm.
            if (motion.kind != 13) {
                motion.hp -= this.damage >> 1;
            }
        }
        else if (animation.type == motion.weakArm) {
            // knockedBack is set only on crits, and never for a type 9 crit, which returned above.
            if (this.criticalHit) {
                motion.hp -= this.damage * 3 + 50;
                motion.knockedBack = true;
                return;
            }
            motion.hp -= this.damage + 50;
        }
        else {
            if (this.criticalHit) {
                motion.hp -= this.damage * 3;
                motion.knockedBack = true;
                return;
            }
            motion.hp -= this.damage;
        }
    }

    /**
     * Queues a SkillEffect for the hit. A critical hit on an unguarded enemy calls
     * markFinished(true) on the battle screen and queues no effect. A critical hit on a guarded enemy
     * clears hitFlash and also queues nothing.
     */
    private void queueEvent(final Animation animation, final Motion motion) {
        // hitFlash is tested first, so a crit suppresses every other effect, and an explode flag
        // set in the same contact is left set.
        if (animation.hitFlash) {   // 暴击
            animation.hitFlash = false;
            if (!motion.guarded) {
                this.battleScreen.markFinished(true);
                return;
            }
        }
        else if (animation.type == 13) {  //狼烟缓速
            // Type 13 is tested before explode, so a type 13 blast queues code 6 at the shot's
            // current y and leaves explode set.
            this.eventList.addElement(new SkillEffect(6, animation.x, animation.y));
        }
        else if (animation.explode) {   //爆炸标记
            // Blast effects use savedY, the first-impact y. Clearing explode means a later contact
            // by the same type 11 shot goes through the blast branch again, while split keeps
            // savedY from the first impact.
            this.eventList.addElement(new SkillEffect(4, animation.x, animation.savedY));
            animation.explode = false;
        }
        else if (motion.kind == 12) {
            // Kind 12 targets get the effect 40 px below the shot's y; all others get it 50 px
            // below.
            this.eventList.addElement(new SkillEffect(1, animation.x, animation.y + 40));
        }
        else {
            this.eventList.addElement(new SkillEffect(1, animation.x, animation.y + 50));
        }
  }
 }
