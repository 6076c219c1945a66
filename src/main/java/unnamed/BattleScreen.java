/*
 * Builds and draws one battle screen: initialize() loads the wall, HUD images, hero, enemy wave,
 * rank panel and background, release() frees them, and render() runs once per frame. Each render
 * pass reads input flags from GameApp to set the wall's state and frame offset, create a single
 * trap, rebuild the hero's arm slots and move the hero. It then draws enemies and traps, the wall,
 * the hero with legs, the rank players and the HUD. Game mode 11 keeps the shared wall stats from
 * GameApp and any rank panel already built, while other modes start fresh ones. The hero's
 * position lives in static HeroScreen fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
	private static boolean flag = false;
	// added to the fence sprite frame: 5 while shielded, 10 while the arm is active
	private int hitOffset;
	private StoryScene storyScene;
	public PlayerStats healthState;
	private EnemyWave enemyWave;
	private GameScreen gameScreen;
	private RankPanel rankPanel;
	private HeroScreen hero;
	private Sprite zhalanSprite;
	private Sprite gunSprite;
	private Image enemyCountImage;
	private Image enemyBarIcon;
	private Image bloodBarImage;
	/**
	 * The wall's draw position, reset to 120,282 at the start of each render; getIconY() returns
	 * barY - 40, so it is -40 before the first render.
	 */
	private int barX = 0;
	private int barY = 0;
	private TileMap background;
	public Image rankImage;
	/**
	 * Counts rendered frames for the low-health blink in drawHud(), which resets it past 100 only
	 * while energy is below 15.
	 */
	private int frameCounter;
	/**
	 * Frames since the last energy regain while a mason is hired.
	 */
	private int iconTimer;

	private boolean finished;

	/**
	 * Starts with the shared PlayerStats from GameApp.fence, which initialize() keeps only in game
	 * mode 11.
	 */
	public BattleScreen(GameApp app) {
		super(app);
		storyScene = app.getStoryScene();
		healthState = GameApp.fence;
	}

	public final void initialize() {
		// The returned value is discarded.
		GameUtil.nextRandomAtLeast(0, 100);
		// Any mode other than 11 starts a fresh wall at full energy 100 with no upgrades; mode 11
		// keeps the existing stats and uses the other enemy count image.
		if (storyScene.gameMode != 11) {
			healthState = new PlayerStats();
			healthState.maxEnergy = 100;
			healthState.setEnergy(100);
			healthState.wallType = 0;
			healthState.wallLevel = 0;
			healthState.thornDamage = 0;
			zhalanSprite = new Sprite("/", "zhalan");
			enemyCountImage = GameUtil.loadImage("/menu/enemytotalnumber1.png");
		} else {
			zhalanSprite = new Sprite("/", "zhalan");
			enemyCountImage = GameUtil.loadImage("/menu/enemytotalnumber.png");
		}
		enemyBarIcon = GameUtil.loadImage("/enemybaricon.png");
		bloodBarImage = GameUtil.loadImage("/menu/bloodbar.png");
		rankImage = GameUtil.loadImage("/rank.png");
		gunSprite = new Sprite("/actor", "xiuqiangchui");

		enemyWave = new EnemyWave(super.context);
		enemyWave.waveIndex = 0;

		hero = new HeroScreen(super.context);
		hero.sprite = new Sprite("/actor", "zhujue");
		hero.stats = new Position(hero.sprite);
		hero.stats.height = 0;
		hero.stats.width = 0;
		hero.stats.y = 12;
		// stats.x is the hero's step per frame in render(), 6 pixels, and heroX 120 is the middle
		// of the 240-pixel screen.
		hero.stats.x = 6;
		HeroScreen.heroX = 120;
		HeroScreen.heroY = 285;
		hero.legsSprite = new Sprite("/actor", "zhujuetui");
		hero.armsPanel.initArms();

		// In mode 11 a rank panel left from an earlier initialize() is kept; other modes always
		// build a new one.
		if (storyScene.gameMode == 11) {
			if (rankPanel == null) {
				rankPanel = new RankPanel(super.context);
				rankPanel.initRankImage();
			}
		} else {
			rankPanel = new RankPanel(super.context);
			rankPanel.initRankImage();
		}

		gameScreen = new GameScreen(super.context);
		// 240 by 320 matches the area drawBackground() clears.
		background = new TileMap("/background.map", 240, 320, false);
	}

	/**
	 * Must run after initialize(), since background, hero, rankPanel, enemyWave and gameScreen are
	 * used without null checks.
	 */
	public final void release() {
		background.release();
		if (zhalanSprite != null) {
			zhalanSprite.release();
			zhalanSprite = null;
		}
		enemyCountImage = null;
		enemyBarIcon = null;
		bloodBarImage = null;
		rankImage = null;
		if (gunSprite != null) {
			gunSprite.release();
			gunSprite = null;
		}
		if (hero.sprite != null) {
			hero.sprite.release();
			hero.sprite = null;
		}
		if (hero.legsSprite != null) {
			hero.legsSprite.release();
			hero.legsSprite = null;
		}
		// Frees the image of each stored arm's sprite, skipping null entries, while the bodies
		// stay in the store.
		BattleEffects baseHeroEffects = hero.armsPanel.armContext;
		for (int i = 0; i < baseHeroEffects.armsPanel.armsStore.size(); i++) {
			Body body = (Body) baseHeroEffects.armsPanel.armsStore.elementAt(i);
			if (body != null && body.sprite != null && body.sprite.getSprite() != null) {
				body.sprite.getSprite().release();
			}
		}
		rankPanel.rankImage = null;
		enemyWave.warningImage = null;
		enemyWave.currentEnemy = null;
		enemyWave.enemies = null;
		// The trap exists only after the arm key has been pressed once in render().
		if (gameScreen.trap != null) {
			gameScreen.trap.sprite.release();
			gameScreen.trap = null;
		}
	}

	/**
	 * Later draws paint over earlier ones, so the order is background, enemies and traps, wall,
	 * hero arms, hero, legs, rank players, then HUD.
	 */
	public final void render(Graphics graphics) {
		frameCounter++;
		drawBackground(graphics);
		barX = 120;
		barY = 282;

		// With a wall upgrade and the skip key, the wall uses frames 5 to 9.
		if (healthState.wallLevel > 0 && GameApp.skipPressed) {
			hitOffset = 5;
		}

		// The first confirm press switches wallType 0 to 1 and adds 25 thornDamage once; later presses only
		// set the frame offset.
		if (healthState.wallType == 0 && GameApp.rosewallBuilt) {
			healthState.wallType = 1;
			healthState.thornDamage += 25;
			hitOffset = 10;
		} else if (healthState.wallType == 1 && GameApp.rosewallBuilt) {
			hitOffset = 10;
		}

		// The finished flag makes this run once, so only one trap sprite is ever added.
		if (GameApp.armPressed && !gameScreen.finished) {
			gameScreen.finished = true;
			gameScreen.trap = new Trap();
			gameScreen.trap.type = 0;
			gameScreen.trap.sprite = new Sprite("/arm", "laoshuzhuang");
			gameScreen.trap.area = new Rect(0, 0, 64, 16);
			gameScreen.traps.addElement(gameScreen.trap);
		}

		// While the trap is moving it is drawn first, so enemies appear over it; otherwise enemies
		// are drawn first.
		if (!gameScreen.traps.isEmpty()) {
			if (!gameScreen.moving) {
				enemyWave.render(graphics);
				gameScreen.draw(graphics);
			} else {
				gameScreen.draw(graphics);
				enemyWave.render(graphics);
			}
		} else {
			enemyWave.render(graphics);
		}

		drawHealthBar(graphics);

		// Rebuilds the arm slots from the chosen market items on every frame; items that succeeded
		// and are not yet ready fill armTypes from slot 0. Example: three such items while not
		// paused fill slots 0 and 1, the third overwrites slot 1, and itemCount ends at 3.
		hero.input.setListener(hero, true);
		hero.items = hero.context.getItemTable().chosen;
		hero.itemCount = 0;
		// j caps at 1, or at 2 when paused, so extra items keep overwriting the last arm type slot
		// while itemCount keeps rising.
		for (int i = 0, j = 0; i < hero.items.size(); i++) {
			MarketItem itemInfoCurrent = (MarketItem) hero.items.elementAt(i);
			if (itemInfoCurrent.success && !itemInfoCurrent.ready) {
				hero.armTypes[j] = itemInfoCurrent.code;
				hero.itemCount++;
				j++;
				if (hero.paused) {
					if (j > 2) {
						j = 2;
					}
				} else if (j > 1) {
					j = 1;
				}
			}
		}
		// After a selection, the first slot whose arm type equals hero.level becomes
		// GameApp.selectedSlot; with no match the slot is left as it was.
		if (hero.selected) {
			hero.selected = false;
			for (int i = 0; i < hero.armTypes.length; i++) {
				if (hero.armTypes[i] == hero.level) {
					GameApp.selectedSlot = i;
					break;
				}
			}
		}

		// Once paused, the item loop above can fill a third slot from the next frame on.
		if (GameApp.pauseRequest) {
			hero.paused = true;
		}

		// move the hero towards the pending offset, clamped to the screen edges
		if (HeroScreen.pendingMove < 0) {
			// Steps are whole, so a move can overshoot: heroX 120 with pendingMove -10 and step 6
			// gives 114 and -4, then 108 and 2 clamped to 0, a 12-pixel move.
			HeroScreen.heroX -= hero.stats.x;
			HeroScreen.pendingMove += hero.stats.x;
			if (HeroScreen.pendingMove > 0) {
				HeroScreen.pendingMove = 0;
			}
			// The left edge is half the step, 3 pixels, and the right edge below is 240 minus
			// that, 237.
			if (HeroScreen.heroX <= hero.stats.x >> 1) {
				HeroScreen.heroX = hero.stats.x >> 1;
			}
		} else if (HeroScreen.pendingMove > 0) {
			HeroScreen.heroX += hero.stats.x;
			HeroScreen.pendingMove -= hero.stats.x;
			if (HeroScreen.pendingMove < 0) {
				HeroScreen.pendingMove = 0;
			}
			if (HeroScreen.heroX >= 240 - (hero.stats.x >> 1)) {
				HeroScreen.heroX = 240 - (hero.stats.x >> 1);
			}
		}
		// A moveState of 1 is cleared after one frame.
		if (hero.moveState == 1) {
			hero.moveState = 0;
		}
		// The animation is the selected arm type plus one, so arm type 0 draws animation 1.
		hero.animIndex = hero.armTypes[GameApp.selectedSlot] + 1;
		// The arm is placed 35 pixels above the hero's anchor point.
		hero.armsPanel.selectArm(hero.armTypes[GameApp.selectedSlot], HeroScreen.heroX, HeroScreen.heroY - 35);
		hero.armsPanel.paint(graphics);
		hero.sprite.drawAdvancing(graphics, hero.animIndex, HeroScreen.heroX, HeroScreen.heroY);
		// Legs are drawn 15 pixels below the hero: animation 2 when moving left, 1 when moving
		// right, 0 when standing.
		if (hero.movingLeft) {
			hero.legsSprite.drawAdvancing(graphics, 2, HeroScreen.heroX, HeroScreen.heroY + 15);
		} else if (hero.movingRight) {
			hero.legsSprite.drawAdvancing(graphics, 1, HeroScreen.heroX, HeroScreen.heroY + 15);
		} else {
			hero.legsSprite.drawAdvancing(graphics, 0, HeroScreen.heroX, HeroScreen.heroY + 15);
		}
		// Walks the six fixed player slots; a dead player is removed and newPlayer cleared, yet
		// that slot's arm is still painted in this frame.
		if (rankPanel.playerCount > 0) {
			for (int i = 0; i < 6; i++) {
				if (rankPanel.players[i] != null) {
					if (!rankPanel.players[i].alive) {
						rankPanel.removePlayer(rankPanel.players[i]);
						rankPanel.newPlayer = null;
					} else {
						// Each player's arm sits 37 pixels above the player.
						rankPanel.slots[i].selectArm(rankPanel.players[i].arm, rankPanel.players[i].x,
								rankPanel.players[i].y - 37);
						// The sprite frame grows with level: below 3 gives 1, below 5 gives 2,
						// otherwise 3; frame 0 is drawn when kind is not 1 or level is 1.
						if (rankPanel.players[i].kind == 1 && rankPanel.players[i].level != 1) {
							if (rankPanel.players[i].level < 3) {
								rankPanel.players[i].sprite.drawAdvancing(graphics, 1, rankPanel.players[i].x,
										rankPanel.players[i].y);
							} else if (rankPanel.players[i].level < 5) {
								rankPanel.players[i].sprite.drawAdvancing(graphics, 2, rankPanel.players[i].x,
										rankPanel.players[i].y);
							} else {
								rankPanel.players[i].sprite.drawAdvancing(graphics, 3, rankPanel.players[i].x,
										rankPanel.players[i].y);
							}
						} else {
							rankPanel.players[i].sprite.drawAdvancing(graphics, 0, rankPanel.players[i].x,
									rankPanel.players[i].y);
						}
						rankPanel.drawRankItem(graphics, i);
					}
					rankPanel.slots[i].paint(graphics);
				}
			}
		}
		drawHud(graphics);
	}

	/**
	 * Clears the full screen to black first, so any area the tile map leaves uncovered stays
	 * black.
	 */
	public final void drawBackground(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		background.draw(graphics, 0, 0);
	}

	/**
	 * Energy picks the wall frame by quarters: above 75 gives 0, 51 to 75 gives 1, 26 to 50 gives
	 * 2, 1 to 25 gives 3, and 0 or less gives 4, each plus hitOffset; energy 40 while shielded
	 * gives frame 7.
	 */
	public final void drawHealthBar(Graphics graphics) {
		if (healthState.energy > 75) {
			zhalanSprite.drawAdvancing(graphics, 0 + hitOffset, barX, barY);
		} else if (healthState.energy > 50) {
			zhalanSprite.drawAdvancing(graphics, 1 + hitOffset, barX, barY);
		} else if (healthState.energy > 25) {
			zhalanSprite.drawAdvancing(graphics, 2 + hitOffset, barX, barY);
		} else if (healthState.energy > 0) {
			zhalanSprite.drawAdvancing(graphics, 3 + hitOffset, barX, barY);
		} else {
			zhalanSprite.drawAdvancing(graphics, 4 + hitOffset, barX, barY);
		}
		if (healthState.masonHired) {
			// The mason's icon is drawn near the right edge, 30 pixels above the wall.
			gunSprite.drawAdvancing(graphics, 0, 220, barY - 30);
			iconTimer++;
			// regain one point of energy every 60 frames
			if (iconTimer > 60) {
				iconTimer = 0;
				healthState.setEnergy(healthState.energy + 1);
			}
		}
	}

	public final void drawHud(Graphics graphics) {
		// The fill scales energy to 76 pixels: 50 of 100 gives 38. maxEnergy must not be 0.
		int hpBarWidth = (healthState.energy * 76) / healthState.maxEnergy;
		graphics.drawImage(bloodBarImage, 0, 0, 0);
		// Red health fill.
		graphics.setColor(16711680);
		// Below 15 energy the fill is left out on every third frame, so it blinks.
		if (healthState.energy < 15) {
			if (frameCounter % 3 != 0) {
				graphics.fillRect(33, 3, hpBarWidth, 6);
			}
			if (frameCounter > 100) {
				frameCounter = 0;
			}
		} else {
			graphics.fillRect(33, 3, hpBarWidth, 6);
		}

		graphics.setColor(0);
		if (storyScene.gameMode == 11) {
			// In mode 11 the stage label is drawn: -1 shows as stage 1 and -2 uses the previous
			// stage.
			int level = storyScene.battle.currentStage;
			if (level == -1) {
				level = 1;
			}
			if (level == -2) {
				level = storyScene.battle.previousStage;
			}
			// Stage 7 shows 1-7 and stage 23 shows 3-3; a multiple of ten such as 20 draws two
			// copies of the last fifth of rankImage instead of text.
			int division = level / 10;
			int mod = level % 10;
			if (division == 0) {
				GameUtil.drawSmallText(graphics, null, "1-" + mod, 116, -3, false);
			} else if (mod == 0) {
				for (int i = 0; i < division; i++) {
					GameUtil.drawImageClipped(graphics, rankImage, 4 * rankImage.getWidth() / 5, 0,
							rankImage.getWidth() / 5, rankImage.getHeight(), 116 + i * (1 + rankImage.getWidth() / 5), -3);
				}
			} else {
				GameUtil.drawSmallText(graphics, null, (division + 1) + "-" + mod, 116, -3, false);
			}
		}

		GameUtil.drawSmallTextAlt(graphics, null, new Integer(GameApp.wallet.value).toString(), 188, -3, false, 20);
		// Modes 12 and 13 show the wallet total or bonus beside the enemy count image instead of
		// the enemy progress bar.
		if (storyScene.gameMode == 12 || storyScene.gameMode == 13) {
			// Anchor 33 is HCENTER|BOTTOM and 36 below is LEFT|BOTTOM, so both images sit on the
			// screen's bottom edge.
			graphics.drawImage(enemyCountImage, 115, 320, 33);
			if (storyScene.gameMode == 12) {
				GameUtil.drawSmallTextAlt(graphics, null, new Integer(GameApp.wallet.total).toString(), 85,
						305, false, 20);
			} else {
				GameUtil.drawSmallTextAlt(graphics, null, new Integer(GameApp.wallet.bonus).toString(), 85,
						305, false, 20);
			}
			menuBar.paintItems(graphics, 8, -1, 11);
		} else {
			graphics.drawImage(enemyCountImage, 0, 320, 36);
			menuBar.paintItems(graphics, -1, -1, 11);
			// The bar shows the share of enemies still alive: enemyNum 20 with 15 alive gives
			// enemyRatio 68 - 5*68/20 = 51, a bar 17 pixels wide from x 154, with its icon 5
			// pixels left of that. enemyNum must not be 0.
			int enemyRatio = 68 - ((enemyWave.enemyNum - enemyWave.liveEnemyNum) * 68) / enemyWave.enemyNum;
			graphics.setColor(16738091);
			graphics.fillRect(enemyRatio + 103, 309, 68 - enemyRatio, 8);
			graphics.setColor(0);
			graphics.drawImage(enemyBarIcon, enemyRatio + 103 - 5, 313, 36);
		}
	}

	/**
	 * Does nothing; this screen reacts to input only through the GameApp flags read in render().
	 */
	public final void onKey(int key) {
	}

	public final void onUpdate() {
	}

	public final EnemyWave getEnemyWave() {
		return enemyWave;
	}

	public final HeroScreen getPlayer() {
		return hero;
	}

	public final RankPanel getRankPanel() {
		return rankPanel;
	}

	public final PlayerStats getHealthState() {
		return healthState;
	}

	public final int getIconY() {
		return barY - 40;
	}

	/**
	 * Sets finished to true whatever done is.
	 */
	public final void markFinished(boolean done) {
		finished = true;
	}
}
