/*
 * Keeps a store of arm bodies, loads the graphics for one arm type when needed, and draws those
 * bodies together with running skill effects. The calls must come in order. initArms creates the
 * store and picks a host panel in the shared BattleEffects context. The first selectArm call adds
 * a configured arm body and clears loadDone, and the next paint loads the sprite or image for that
 * type and gives it to every matching body. After that, each paint passes every body in the host
 * panel's store to the context's updateAndDraw, then draws or retires the context's skill effects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ArmsPanel extends BaseScreen {
  /**
   * Bodies owned by this panel: selectArm fills it, and paint draws it whenever this panel is the
   * context's host. It stays null until initArms runs, so initArms must come before selectArm.
   */
  public Vector armsStore;
  /**
   * Created only by the first selectArm call; its armType decides which graphics paint loads.
   */
  private Body armBody;
  /**
   * Per-panel context whose armsPanel field names the host panel that paint reads bodies from,
   * which may be another panel.
   */
  BattleEffects armContext;
  /**
   * Starts true, so paint skips loading; only the first selectArm sets it false, and the next
   * paint sets it back.
   */
  private boolean loadDone = true;
  public boolean initialized;

  public ArmsPanel(GameApp app) {
    super(app);
    armContext = new BattleEffects(app);
  }

  /**
   * The host is only chosen when none is set yet: a rankSlot of 0 uses the hero's arms panel, otherwise
   * slots[rankSlot - 1] of the rank panel, so rankSlot 3 picks slots[2].
   */
  public final void initArms() {
    BattleEffects context = armContext;
    if (context.armsPanel == null) {
      if (context.rankSlot == 0) {
        context.armsPanel = context.heroScreen.armsPanel;
      } else {
        context.armsPanel = context.rankPanel.slots[context.rankSlot - 1];
      }
    }
    // An existing store is kept, so calling initArms again does not drop bodies.
    if (armsStore == null) {
      System.out.println("create armsStore");
      armsStore = new Vector();
    }
  }

  public final void paint(Graphics graphics) {
    if (!loadDone) {
      int armType = armBody.armType;
      BattleEffects context = armContext;
      // The loading branch makes this panel the host, replacing any host initArms chose, so the
      // loops below read this panel's store.
      context.armsPanel = this;
      Animation animation = null;
      // Types 0, 4, 5, 7, 8, 9 and 11 build a Sprite from the /arm directory; the rest load a
      // single PNG, and types 3 and 12 load the same file. Either way the result goes into the
      // context and is wrapped in one Animation.
      switch (armType) {
        case 0:
          context.projectileSprite = new Sprite("/arm", "dangong");
          animation = new Animation(context.projectileSprite);
          break;
        case 1:
          context.effectImage = GameUtil.loadImage("/arm/gongjian.png");
          animation = new Animation(context.effectImage);
          break;
        case 2:
          context.effectImage = GameUtil.loadImage("/arm/nujian.png");
          animation = new Animation(context.effectImage);
          break;
        case 3:
          context.effectImage = GameUtil.loadImage("/arm/shenbigongjian.png");
          animation = new Animation(context.effectImage);
          break;
        case 4:
          context.projectileSprite = new Sprite("/arm", "firegun");
          animation = new Animation(context.projectileSprite);
          break;
        case 5:
          context.projectileSprite = new Sprite("/arm", "guaizichongdan");
          animation = new Animation(context.projectileSprite);
          break;
        case 6:
          context.effectImage = GameUtil.loadImage("/arm/huojian.png");
          animation = new Animation(context.effectImage);
          break;
        case 7:
          context.projectileSprite = new Sprite("/arm", "biaoqiang");
          animation = new Animation(context.projectileSprite);
          break;
        case 8:
          context.projectileSprite = new Sprite("/arm", "niaochong");
          animation = new Animation(context.projectileSprite);
          break;
        case 9:
          context.projectileSprite = new Sprite("/arm", "chedianchong");
          animation = new Animation(context.projectileSprite);
          break;
        case 10:
          context.effectImage = GameUtil.loadImage("/arm/xunleichong.png");
          animation = new Animation(context.effectImage);
          break;
        case 11:
          context.projectileSprite = new Sprite("/arm", "huohulu");
          animation = new Animation(context.projectileSprite);
          break;
        case 12:
          context.effectImage = GameUtil.loadImage("/arm/shenbigongjian.png");
          animation = new Animation(context.effectImage);
          break;
        case 13:
          context.effectImage = GameUtil.loadImage("/arm/yanwudan.png");
          animation = new Animation(context.effectImage);
      }

      // Every body in the host store whose armType equals this type shares the one animation built
      // above.
      animation.type = armType;

      for (int i = 0; i < context.armsPanel.armsStore.size(); ++i) {
        Body body = (Body) context.armsPanel.armsStore.elementAt(i);
        if (animation.type == body.armType) {
          body.sprite = animation;
          // Removing the body and reinserting it at i keeps the store's size and order, so the
          // index loop still visits each element once.
          context.armsPanel.armsStore.removeElementAt(i);
          context.armsPanel.armsStore.insertElementAt(body, i);
        }
      }

      // Setting loadDone here keeps the load from running on later frames; the body state and the
      // context's nextSlot are reset to 0 along with it.
      this.loadDone = true;
      this.armBody.state = 0;
      this.armContext.nextSlot = 0;
    }

    BattleEffects context = this.armContext;

    int i;
    // Needs context.armsPanel to be set, either by initArms or by the load above, before the first
    // paint.
    for (i = 0; i < context.armsPanel.armsStore.size(); ++i) {
      context.updateAndDraw(graphics, (Body) context.armsPanel.armsStore.elementAt(i));
    }

    for (i = 0; i < context.eventList.size(); ++i) {
      SkillEffect effect = (SkillEffect) context.eventList.elementAt(i);
      // A finished effect is stopped and removed, and setting i to -1 restarts the scan at 0 after
      // ++i. For example, with A finished and B running, A is removed, B moves to index 0, and B
      // is still drawn in the same pass.
      if (!effect.finished) {
        effect.draw(graphics);
      } else {
        effect.stop();
        context.eventList.removeElement(effect);
        i = -1;
      }
    }
  }

  public final void onKey(int key) {
  }

  public final void onUpdate() {
  }

  /**
   * Gives every inactive body of this type the new base position, and the first call also
   * queues an arm body for paint to load.
   */
  public final void selectArm(int armType, int baseX, int baseY) {
    for (int i = 0; i < this.armsStore.size(); ++i) {
      Body body = (Body) this.armsStore.elementAt(i);
      // Only inactive bodies are moved. Types 12 and 13 are made active here, so a later call for
      // the same type leaves them where they are, while a type 5 body moves to each new position.
      if (!body.active) {
        if (body.armType == armType) {
          if (armType >= 12) {
            body.active = true;
          }

          body.baseX = baseX;
          body.baseY = baseY;
          this.armsStore.removeElementAt(i);
          this.armsStore.insertElementAt(body, i);
        }
      }
    }

    // Only the first call builds armBody; later calls only update positions.
    if (!this.initialized) {
      this.initialized = true;
      this.armBody = new Body();
      this.armBody.armType = armType;
      // Clearing loadDone makes the next paint load this type's graphics and attach them to the
      // matching bodies.
      this.loadDone = false;
      this.armBody.priority = 10;
      // Per-type shot settings for the new body; types 12 and 13 also reset cooldown to 0. An unknown
      // type keeps the defaults but breaks paint.
      switch (armType) {
        // Type 4 gets interval 1 and range 60, and type 3 gets interval 7 and range 720; every
        // listed type sets damage, range, interval and speed.
        case 0:
          this.armBody.damage = 40;
          this.armBody.range = 135;
          this.armBody.interval = 6;
          this.armBody.speed = 8;
          break;
        case 1:
          this.armBody.damage = 60;
          this.armBody.range = 180;
          this.armBody.interval = 7;
          this.armBody.speed = 9;
          break;
        case 2:
          this.armBody.damage = 22;
          this.armBody.range = 162;
          this.armBody.interval = 16;
          this.armBody.speed = 7;
          break;
        case 3:
          this.armBody.damage = 100;
          this.armBody.range = 720;
          this.armBody.interval = 7;
          this.armBody.speed = 9;
          break;
        case 4:
          this.armBody.damage = 30;
          this.armBody.range = 60;
          this.armBody.interval = 1;
          this.armBody.speed = 10;
          break;
        case 5:
          this.armBody.damage = 180;
          this.armBody.range = 145;
          this.armBody.interval = 6;
          this.armBody.speed = 10;
          break;
        case 6:
          this.armBody.damage = 165;
          this.armBody.range = 120;
          this.armBody.interval = 8;
          this.armBody.speed = 9;
          break;
        case 7:
          this.armBody.damage = 190;
          this.armBody.range = 120;
          this.armBody.interval = 14;
          this.armBody.speed = 8;
          break;
        case 8:
          this.armBody.damage = 240;
          this.armBody.range = 270;
          this.armBody.interval = 8;
          this.armBody.speed = 14;
          break;
        case 9:
          this.armBody.damage = 200;
          this.armBody.range = 220;
          this.armBody.interval = 9;
          this.armBody.speed = 10;
          break;
        case 10:
          this.armBody.damage = 180;
          this.armBody.range = 160;
          this.armBody.interval = 6;
          this.armBody.speed = 12;
          break;
        case 11:
          this.armBody.damage = 250;
          this.armBody.range = 210;
          this.armBody.interval = 8;
          this.armBody.speed = 9;
          break;
        case 12:
          this.armBody.damage = 50;
          this.armBody.interval = 8;
          this.armBody.cooldown = 0;
          this.armBody.range = 180;
          this.armBody.speed = 10;
          break;
        case 13:
          this.armBody.interval = 24;
          this.armBody.cooldown = 0;
          this.armBody.damage = 10;
          this.armBody.range = 110;
          this.armBody.priority = 10;
          this.armBody.speed = 10;
      }

      // Arm types below 12 take over the first slot; the others are appended.
      for (int i = 0; i < this.armsStore.size(); ++i) {
        // The element read has no effect; the check below depends only on armBody.armType, so the loop
        // replaces index 0 when the store is not empty.
        this.armsStore.elementAt(i);
        // With a store of three bodies, type 5 replaces the body at index 0 and returns, while
        // type 12 passes every index and is appended at index 3.
        if (this.armBody.armType < 12) {
          this.armsStore.removeElementAt(i);
          this.armsStore.insertElementAt(this.armBody, i);
          return;
        }
      }

      // Reached when the store is empty or the type is 12 or more; with an empty store, a type 5
      // body ends up at index 0.
      this.armsStore.addElement(this.armBody);
    }
  }
}
