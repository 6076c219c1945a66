/*
 * Keeps one object's position together with flags, counters and tables that other code reads and
 * writes through plain accessors. The move methods shift coordinates by scale per unit, the loop
 * variants repeat that steps times, and each refreshes the matching hitBox coordinate.
 * setScaleUnit must run before any move changes anything, and hitBox must be set before any method
 * that refreshes it. alignTo is the only method that touches other state, subtracting offset from
 * a PlayerStats energy.
 */
package unnamed;

import java.util.Vector;

/**
 * Motion holds position state for one moving object. Most vertical steps move y, wPos and zPos
 * together and then set hitBox.y to y minus baseline.
 */
public final class Motion {
  /**
   * kind 8 is the only value this class treats specially, and only in rewind.
   */
  public int kind;
  public boolean fleeing;
  public int level;
  public Sprite sprite;
  public int phase;
  public int[] tableA;
  public int index;
  public int[] tableB;
  /**
   * offset is used only by alignTo.
   */
  private int offset;
  /**
   * scale starts at 0, so every scale-based move leaves positions unchanged until setScaleUnit
   * makes it 1.
   */
  private int scale;
  public int steps;
  /**
   * weakArm and resistedArm hold -1 until their setters run.
   */
  public int weakArm = -1;
  public int resistedArm = -1;
  public int heightTemp;
  public int[] table;
  public int spanI;
  public int jumpA;
  public int x;
  public int y;
  public int zPos;
  public int wPos;
  public int margin;
  /**
   * With y = 100 and baseline = 20, a vertical move sets hitBox.y to 80.
   */
  private int baseline;
  public Rect hitBox;
  public boolean summoned;
  public boolean hit;
  public boolean knockedBack;
  public boolean looping;
  public boolean smoked;
  public boolean mirrored;
  private int cycle;
  public int countA;
  public int countB;
  public int countC;
  public int countD;
  public int countE;
  public boolean hidden;
  public boolean touched;
  public boolean triggered;
  public boolean blocked;
  private boolean finished;
  public Vector items;
  private boolean visible;
  private boolean paused;
  private boolean damped;
  public Animation attachment;
  private boolean started;
  private boolean stopped;
  public boolean locked;
  public boolean selected;
  public int trapTimer;
  public boolean marked;
  /**
   * startX and startY hold -1 until set.
   */
  public int startX = -1;
  public int startY = -1;
  /**
   * calls is changed only by nextYStep and nothing here resets it, so its 10/5/2 sequence runs
   * once per object.
   */
  private int calls;

  public final int getStartX() {
    return this.startX;
  }

  public final void setStartX(int startX) {
    this.startX = startX;
  }

  public final int getStartY() {
    return this.startY;
  }

  public final void setStartY(int startY) {
    this.startY = startY;
  }

  public final boolean isMarked() {
    return this.marked;
  }

  public final void setMarked(boolean marked) {
    this.marked = marked;
  }

  public final boolean isDamped() {
    return this.damped;
  }

  // the enable* methods always set their flag; the argument is ignored
  public final void enableDamped(boolean value) {
    this.damped = true;
  }

  public final int getCycle() {
    return this.cycle;
  }

  public final void setCycle(int cycle) {
    this.cycle = cycle;
  }

  public final int getCountE() {
    return this.countE;
  }

  public final void setCountE(int countE) {
    this.countE = countE;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final int getTrapTimer() {
    return this.trapTimer;
  }

  public final void setTrapTimer(int trapTimer) {
    this.trapTimer = trapTimer;
  }

  public final boolean isSmoked() {
    return this.smoked;
  }

  public final int getCountD() {
    return this.countD;
  }

  public final void setCountD(int countD) {
    this.countD = countD;
  }

  public final boolean isLocked() {
    return this.locked;
  }

  public final void setLocked(boolean locked) {
    this.locked = locked;
  }

  public final void setZPos(int zPos) {
    this.zPos = zPos;
  }

  public final void setWPos(int wPos) {
    this.wPos = wPos;
  }

  public final boolean isStarted() {
    return this.started;
  }

  public final void enableStarted(boolean value) {
    this.started = true;
  }

  public final boolean isStopped() {
    return this.stopped;
  }

  public final void enableStopped(boolean value) {
    this.stopped = true;
  }

  public final boolean isPaused() {
    return this.paused;
  }

  public final void setPaused(boolean paused) {
    this.paused = paused;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final Vector getItems() {
    return this.items;
  }

  public final void setItems(Vector items) {
    this.items = items;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  public final void enableFinished(boolean value) {
    this.finished = true;
  }

  public final boolean isTriggered() {
    return this.triggered;
  }

  public final void enableTriggered(boolean value) {
    this.triggered = true;
  }

  public final boolean isTouched() {
    return this.touched;
  }

  public final void enableTouched(boolean value) {
    this.touched = true;
  }

  public final int getCountC() {
    return this.countC;
  }

  public final void setCountC(int countC) {
    this.countC = countC;
  }

  public final int getCountB() {
    return this.countB;
  }

  public final void setCountB(int countB) {
    this.countB = countB;
  }

  public final int getCountA() {
    return this.countA;
  }

  public final void setCountA(int countA) {
    this.countA = countA;
  }

  public final boolean isMirrored() {
    return this.mirrored;
  }

  public final boolean isBlocked() {
    return this.blocked;
  }

  public final boolean isLooping() {
    return this.looping;
  }

  public final void setLooping(boolean looping) {
    this.looping = looping;
  }

  public final boolean isKnockedBack() {
    return this.knockedBack;
  }

  public final void setKnockedBack(boolean knockedBack) {
    this.knockedBack = knockedBack;
  }

  public final boolean isHit() {
    return this.hit;
  }

  public final void setHit(boolean hit) {
    this.hit = hit;
  }

  public final Rect getHitBox() {
    return this.hitBox;
  }

  public final void setHitBox(Rect hitBox) {
    this.hitBox = hitBox;
  }

  public final boolean isSummoned() {
    return this.summoned;
  }

  public final void enableSummoned(boolean value) {
    this.summoned = true;
  }

  public final int getX() {
    return this.x;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final int getY() {
    return this.y;
  }

  public final void setY(int y) {
    this.y = y;
  }

  public final int getMargin() {
    return this.margin;
  }

  public final void setMargin(int margin) {
    this.margin = margin;
  }

  public final int getBaseline() {
    return this.baseline;
  }

  public final void setBaseline(int baseline) {
    this.baseline = baseline;
  }

  public final Sprite getSprite() {
    return this.sprite;
  }

  public final void setSprite(Sprite sprite) {
    this.sprite = sprite;
  }

  public final int getPhase() {
    return this.phase;
  }

  public final void setPhase(int phase) {
    this.phase = phase;
  }

  public final void setOffset(int offset) {
    this.offset = offset;
  }

  public final void setTable(int[] table) {
    this.table = table;
  }

  public final void setHeightTemp(int heightTemp) {
    this.heightTemp = heightTemp;
  }

  public final void setSpanI(int spanI) {
    this.spanI = spanI;
  }

  public final void setResistedArm(int resistedArm) {
    this.resistedArm = resistedArm;
  }

  public final void setJumpA(int jumpA) {
    this.jumpA = jumpA;
  }

  public final void setWeakArm(int weakArm) {
    this.weakArm = weakArm;
  }

  /**
   * steps is the repeat count for the loop moves; zero or negative moves nothing but still
   * refreshes the hitBox.
   */
  public final void setSteps(int steps) {
    this.steps = steps;
  }

  // the step unit is always 1; the argument is ignored
  public final void setScaleUnit(int value) {
    this.scale = 1;
  }

  public final int getLevel() {
    return this.level;
  }

  public final void setLevel(int level) {
    this.level = level;
  }

  public final boolean isFleeing() {
    return this.fleeing;
  }

  public final void enableFleeing(boolean value) {
    this.fleeing = true;
  }

  public final int getKind() {
    return this.kind;
  }

  public final void setKind(int kind) {
    this.kind = kind;
  }

  public final int getIndex() {
    return this.index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final void setTableA(int[] tableA) {
    this.tableA = tableA;
  }

  public final void setTableB(int[] tableB) {
    this.tableB = tableB;
  }

  /**
   * For kind 8, a damped object moves steps*4/5 units and an undamped one steps*6/5, while other
   * kinds move steps. With steps = 10 and scale 1 that gives 8, 12 or 10. Integer division
   * truncates, so steps = 3 gives 2 in the damped case.
   */
  public final int rewind() {
    int i;
    if (this.kind == 8) {
      if (this.damped) {
        for (i = 0; i < (this.steps << 2) / 5; ++i) {
          this.y -= this.scale;
          this.wPos -= this.scale;
          this.zPos -= this.scale;
        }
      } else {
        for (i = 0; i < this.steps * 6 / 5; ++i) {
          this.y -= this.scale;
          this.wPos -= this.scale;
          this.zPos -= this.scale;
        }
      }
    } else {
      for (i = 0; i < this.steps; ++i) {
        this.y -= this.scale;
        this.wPos -= this.scale;
        this.zPos -= this.scale;
      }
    }

    // hitBox.y has to be recomputed after every move, or the rectangle falls behind y.
    this.hitBox.y = this.y - this.baseline;
    return this.y;
  }

  /**
   * Moves y, wPos and zPos down by steps units, so for a kind other than 8 a rewind with the same
   * steps returns to the start.
   */
  public final int slideForward() {
    for (int i = 0; i < this.steps; ++i) {
      this.y += this.scale;
      this.wPos += this.scale;
      this.zPos += this.scale;
    }

    this.hitBox.y = this.y - this.baseline;
    return this.y;
  }

  /**
   * Single-unit form of slideForward.
   */
  public final int stepForward() {
    this.y += this.scale;
    this.wPos += this.scale;
    this.zPos += this.scale;
    this.hitBox.y = this.y - this.baseline;
    return this.y;
  }

  /**
   * With scale 1, the damped amount 3/4 truncates to 0, so a damped stepBack only refreshes
   * hitBox.y.
   */
  public final int stepBack() {
    if (this.damped) {
      this.y -= this.scale * 3 / 4;
      this.wPos -= this.scale * 3 / 4;
      this.zPos -= this.scale * 3 / 4;
    } else {
      this.y -= this.scale;
      this.wPos -= this.scale;
      this.zPos -= this.scale;
    }

    this.hitBox.y = this.y - this.baseline;
    return this.y;
  }

  /**
   * Fleeing beats knockedBack. A fleeing object drops steps units, a knocked-back one drops
   * 10*scale, and otherwise the positions stay put but hitBox.y is still refreshed.
   */
  public final int fall() {
    int i;
    if (this.fleeing) {
    for (i = 0; i < this.steps; ++i) {
        this.y -= this.scale;
        this.wPos -= this.scale;
        this.zPos -= this.scale;
    }
    } else if (this.knockedBack) {
      // With scale 1 this is 10 units, whatever steps is.
      this.y -= this.scale * 10;
      this.wPos -= this.scale * 10;
      this.zPos -= this.scale * 10;
    } else {
      this.y = this.y;
      this.wPos = this.wPos;
      this.zPos = this.zPos;
    }

    this.hitBox.y = this.y - this.baseline;
    return this.y;
  }

  public final int readY() {
    return this.y;
  }

  /**
   * Each call counts. The first three calls move y up by 10, 5 and 2 (17 in total); from the
   * fourth call on, nothing moves.
   */
  public final int nextYStep() {
    // Only y moves here. wPos, zPos and hitBox.y keep their old values until another move
    // refreshes them.
    ++this.calls;
    if (this.calls == 1) {
      this.y -= 10;
    } else if (this.calls == 2) {
      this.y -= 5;
    } else if (this.calls == 3) {
      this.y -= 2;
    }

    return this.y;
  }

  /**
   * fallSteps and riseSteps move x instead and refresh hitBox.x from margin, leaving y, wPos
   * and zPos alone.
   */
  public final int fallSteps() {
    // With x = 50, steps = 4, scale 1 and margin 6, x becomes 46 and hitBox.x 40.
    for (int i = 0; i < this.steps; ++i) {
      this.x -= this.scale;
    }

    this.hitBox.x = this.x - this.margin;
    return this.x;
  }

  public final int riseSteps() {
    for (int i = 0; i < this.steps; ++i) {
      this.x += this.scale;
    }

    this.hitBox.x = this.x - this.margin;
    return this.x;
  }

  /**
   * For example, energy 30 with offset 5 becomes 25, and before setOffset nothing is subtracted.
   */
  public final void alignTo(PlayerStats stats) {
    stats.setEnergy(stats.energy - this.offset);
  }

	/**
	 * These fields have no accessors and are used directly.
	 */
	public int hp;
	public boolean grouped;
	public boolean waveHit;
	public boolean guarded;
}
