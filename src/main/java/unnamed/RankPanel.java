package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The militia: six slots, each with its unit (null = free) and the arm panel that fires for it.
 */
final class RankPanel {
	CharacterStats[] players = new CharacterStats[6];
	// the unit waiting to be placed
	CharacterStats newPlayer;
	ArmsPanel[] slots = new ArmsPanel[6];
	int playerCount;
	Image rankImage;

	RankPanel(GameApp app) {
		for (int i = 0; i < 6; i++) {
			slots[i] = new ArmsPanel(app);
			slots[i].armContext.rankSlot = i + 1;
			slots[i].armContext.rankPanel = this;
		}
		// initArms reads slots[rankSlot - 1], so every slot must exist first
		for (int i = 0; i < 6; i++) {
			slots[i].initArms();
		}
	}

	final void initRankImage() {
		rankImage = GameUtil.loadImage("/rank.png");
	}

	final boolean hasPlayer(int i) {
		return players[i] != null;
	}

	// kind 0 is the mercenary (arm 12), 1 the smoke thrower (arm 13); the level starts at 0
	final CharacterStats createPlayer(int kind) {
		// At most six units. playerCount rises here, before the unit is stored in players.
		// removePlayer lowers it only for a unit it finds there.
		if (playerCount >= 6) {
			return null;
		}
		CharacterStats c = new CharacterStats();
		c.kind = kind;
		c.arm = kind == 0 ? 12 : 13;
		c.hp = 1;
		c.alive = true;
		c.sprite = new Sprite("/actor", kind == 0 ? "yongbing" : "langyantoushou");
		newPlayer = c;
		playerCount++;
		return c;
	}

	// BattleScreen reselects the arm of the cleared slot on the next frame
	final void addPlayer(CharacterStats c) {
		// c.slot must be 0 to 5.
		slots[c.slot].initialized = false;
		slots[c.slot].armsStore.removeAllElements();
	}

	final void removePlayer(CharacterStats c) {
		// The loop does not stop at the first match, so every slot holding c is cleared.
		for (int i = 0; i < 6; i++) {
			if (players[i] == c) {
				players[i] = null;
				playerCount--;
				slots[i].initialized = false;
				slots[i].armsStore.removeAllElements();
			}
		}
		if (c == newPlayer) {
			newPlayer = null;
		}
	}

	// level badge: column min(level, 4) of the five in rank.png, at the unit's position
	final void drawRankItem(Graphics g, int i) {
		if (rankImage == null) {
			initRankImage();
		}
		// For example, a 100-pixel-wide rank.png gives w 20. A unit at level 7 uses column 4,
		// source x 80, centred on the unit's x.
		int w = rankImage.getWidth() / 5;
		GameUtil.drawImageClipped(g, rankImage, Math.min(players[i].level, 4) * w, 0, w, rankImage.getHeight(),
				players[i].x - (w >> 1), players[i].y);
	}
}
