/*
 * Runs the game's front end: a sliding wheel of menu icons, a three-slot load screen, a hall of
 * fame with local and online score lists, and scrolling text pages. The inherited posX holds the
 * current mode, setMode loads and releases the images each mode needs, and posY keeps the mode
 * that was left. Key presses go through onKey to handleSelect and handleBack. update reads the
 * stored score list and merges in a newly earned score, while paint both draws the screen and
 * advances the wheel's spin animation. Network results come back through onNetworkReply and
 * onNetworkFail, and choice dialog answers through handlePointer, keyed by dialog id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * commandAction is empty, so all input arrives through onKey and handlePointer; the current mode
 * lives in the inherited posX (21 wheel, 22 load slots, 24 hall of fame, 25 and 26 text pages).
 */
public final class MainMenuScreen extends Scene implements CommandListener
{
    /**
     * While this is set and ScreenController.initialized is true, paint, update and onKey all hand
     * over to it; onKey disposes it once its handleKey reports it is finished.
     */
    private ScreenController subScene;
    /**
     * Cursor over the three save slots in mode 22, wrapped into 0..2 by onKey and appended to the
     * slot's record store name when loading.
     */
    private int menuIndex;
    private StoryScene storyScene;
    /**
     * Static, so it is shared by every instance; while it stays true, show leaves posX as it is.
     */
    private static boolean firstEntry = true;
    private Image background;
    private Image logo;
    private Image menuItem;
    private Image menuBar;
    private Image enemyIcon;
    private Image menuBack;
    private Image headerImage;
    private Image itemImage;
    private ScrollText scrollText;
    private GameApp app;
    private Sprite animation;
    /**
     * True while a freshly earned score waits for a name; paint then draws playerName on its row
     * and handleSelect writes that name into the entry.
     */
    private boolean namingScore;
    /**
     * One-shot flag that update consumes in mode 24 to append currentEntry; it must run after the
     * stored list is read.
     */
    private boolean newRecordPending;
    private boolean readRecordPending;
    private String emptyMessage;
    /**
     * The score being named. Its id, not its position, is how sortScores and handleSelect find it
     * again after sorting.
     */
    private ItemEntry currentEntry;
    private int selectedIndex;
    /**
     * Glyph choice for the first name letter: 0..25 give 'A'..'Z' and 26..35 give the digit
     * characters, as mapped in update.
     */
    private int letterIndex;
    /**
     * Counts paints of the hall of fame; its parity blinks the name cursor and the scroll marker.
     */
    private int frameCounter;
    private char[] playerName = new char[]{'A', 'A', 'A'};
    private Vector scores;
    /**
     * Rows the list claims to hold. paint caps it at 100 and draws at most 10 rows; it can differ
     * from scores.size().
     */
    private int scoreCount;
    /**
     * Row where currentEntry landed after the last sort, set in sortScores.
     */
    private int highlightIndex;
    /**
     * Counted by update only in mode 21; paint treats values below 5 as the slide-in intro.
     */
    private int tickCount;
    /**
     * Icon index into the 11-icon menu strip for each of seven wheel positions. Position 2 is
     * drawn on the highlighted bar and read by handleSelect, so icon 0 starts selected.
     */
    private int[] wheelOrder = new int[]{9, 10, 0, 2, 3, 7, 8};
    /**
     * spinning, spinReturning, spinClockwise and spinOffset make up the spin animation state that
     * paint steps by 10 pixels per frame.
     */
    private boolean spinning;
    private boolean spinReturning;
    private boolean spinClockwise;
    private int spinOffset;
    private NetworkTask network;
    /**
     * True for the stored list, false for the online one; onNetworkReply also reads it to tell a
     * list reply from an upload reply.
     */
    private boolean showingLocalList = true;
    /**
     * While true, paint keeps the busy dialog (id 13) up; a reply, a failure or a cancel clears
     * it.
     */
    private boolean networkBusy;

    public MainMenuScreen(GameApp app)
    {
        super(app);
        this.app = app;
        this.scores = new Vector();
        // Starts in mode 21, the icon wheel.
        super.posX = 21;

        // The generated id is stored only when none exists yet, so it stays the same across
        // launches.
        if (!GameStorage.hasRecords("gardenWar_uuid"))
        {
            GameApp.uuid = GameUtil.generateId();
            GameStorage.saveUuid();
        }
    }

	/**
	 * Prepares the hall of fame to take a new score. currentEntry starts as "AAA" with the
	 * wallet's initial count, and the pending flags make update add it and sort it into the
	 * list.
	 */
	public final void reset() {
		scoreCount = 0;
		showingLocalList = true;
		namingScore = true;
		newRecordPending = true;
		readRecordPending = true;
		currentEntry = new ItemEntry(0, "AAA", GameApp.wallet.total);
		playerName = new char[] {'A', 'A', 'A'};
		// Clearing the list together with readRecordPending makes update reload the stored scores
		// before appending currentEntry.
		scores.removeAllElements();
	}

	/**
	 * Loads the assets that mode 21 draws and restores saved init and mark state when their stores
	 * exist.
	 */
	public final void show() {
		if (!firstEntry) {
			super.posX = 21;
		}

		background = GameUtil.loadImage("/mainback.png");
		logo = GameUtil.loadImage("/gameLogo.png");
		animation = new Sprite("/animation", "shengchong");
		menuItem = GameUtil.loadImage("/menuitem.png");
		menuBar = GameUtil.loadImage("/menubar.png");
		GameUtil.nextRandomAtLeast(0, 50);
		storyScene = app.getStoryScene();
		if (GameStorage.hasRecords("gardenWar_init")) {
			GameStorage.loadInitState();
		}

		if (GameStorage.hasRecords("gardenWar_mark")) {
			GameStorage.loadMarkState();
		}

		// Item 11 is added to the item table only when the hero is unlocked; loading a save in
		// handleSelect repeats this after the table is rebuilt.
		if (GameApp.hasHeroUnlocked) {
			app.itemTable.select(11);
		}

	}

	public final void paint(Graphics g) {
		// A live sub scene replaces this screen's drawing entirely; the early return also skips
		// the choice dialog drawn at the end.
		if (subScene != null && ScreenController.initialized) {
			subScene.paint(g);
			return;
		} else {
			// x positions of the rank, name and count columns; rank and count are right-aligned
			// near these edges.
			int[] scoreColumns = new int[] {65, 85, 195};
			switch(super.posX) {
			case 21:
				g.drawImage(background, 0, 0, 0);
				// Shift binds looser than minus, so this is (240 - width) >> 1, which centres the
				// logo on a 240-pixel-wide screen.
				g.drawImage(logo, 240 - logo.getWidth() >> 1, 10, 0);
				int column;
				// Intro: tickCount 0 puts the bars at y 320, off the bottom edge, and tickCount 4
				// at y 208; from 5 on, the resting row at y 191 is drawn instead.
				if (tickCount < 5) {
					// menu bars slide up from the bottom during the first frames
					for (column = 0; column < 9; ++column) {
						// Nine columns are drawn over seven wheel entries, so columns 7 and 8 wrap
						// around to entries 0 and 1.
						int slot = column >= wheelOrder.length ? column - wheelOrder.length : column;
						if (column == 2) {
							// Each column is half the bar image wide. Column 2 uses the left half,
							// the highlighted bar, and every other column uses the right half.
							GameUtil.drawImageClipped(g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2, 320 - 28 * tickCount);
							GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5, 320 - 28 * tickCount + 30);
							animation.drawAdvancing(g, 0, column * menuBar.getWidth() / 2 + 15, 320 - 28 * tickCount + 10);
						} else {
							GameUtil.drawImageClipped(g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2, 320 - 28 * tickCount);
							GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5, 320 - 28 * tickCount + 60);
						}
					}
				} else {
					// The spin is stepped here, once per paint, not in update. Counterclockwise,
					// the offset goes 0, -10, -20, -30, -40; at -40 the wheel rotates and turns
					// back, then climbs by 10 to exactly 0 and stops, eight frames in all.
					if (spinning) {
						if (!spinClockwise) {
							if (spinReturning) {
								spinOffset += 10;
								if (spinOffset == 0) {
									spinning = false;
									spinReturning = false;
								}
							} else {
								spinOffset -= 10;
								if (spinOffset < -30) {
									spinReturning = true;
									// rotate the wheel one slot to the left
									int count = wheelOrder.length;
									int[] rotated = new int[count];

									for (int k = 0; k < count; ++k) {
										if (k == 0) {
											rotated[count - 1] = wheelOrder[k];
										} else {
											rotated[k - 1] = wheelOrder[k];
										}
									}

									System.arraycopy(rotated, 0, wheelOrder, 0, count);
								}
							}
						} else if (spinReturning) {
							// Clockwise mirrors the above: the offset rises to 40, the wheel
							// rotates, then it falls back by 10 to exactly 0.
							spinOffset -= 10;
							if (spinOffset == 0) {
								spinning = false;
								spinReturning = false;
							}
						} else {
							spinOffset += 10;
							if (spinOffset > 30) {
								spinReturning = true;
								// rotate the wheel one slot to the right
								int count = wheelOrder.length;
								int[] rotated = new int[count];

								for (int k = 0; k < count; ++k) {
									if (k == 0) {
										rotated[k] = wheelOrder[count - 1];
									} else {
										rotated[k] = wheelOrder[k - 1];
									}
								}

								System.arraycopy(rotated, 0, wheelOrder, 0, count);
							}
						}
					}

					for (column = 0; column < 9; ++column) {
						int slot = column >= wheelOrder.length ? column - wheelOrder.length : column;
						if (column == 2) {
							// On the way back the bars are drawn at rest, already in their rotated
							// order, so the offset only shows on the outbound half of the spin.
							if (spinReturning) {
								GameUtil.drawImageClipped(g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2, 191);
								GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5, 211);
							} else {
								GameUtil.drawImageClipped(g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2 + spinOffset, 191);
								GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5 + spinOffset, 211);
							}

							// The sprite over the selected bar rises by the size of the offset
							// while the wheel moves.
							animation.drawAdvancing(g, 0, column * menuBar.getWidth() / 2 + 15, 201 - Math.abs(spinOffset) + 5);
						} else {
							if (spinReturning) {
								GameUtil.drawImageClipped(g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2, 191);
								GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5, 241);
							} else {
								// When the bars slide right, column 0 leaves a gap at the left
								// edge, so an extra bar and icon are drawn one column further left
								// with the same offset.
								if (spinClockwise && spinning && column == 0) {
									GameUtil.drawImageClipped(g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), (column - 1) * menuBar.getWidth() / 2 + spinOffset, 191);
									if (wheelOrder[slot] == 0) {
										GameUtil.drawImageClipped(g, menuItem, 9 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), (column - 1) * menuBar.getWidth() / 2 + 5 + spinOffset, 241);
									} else {
										int prevSlot = slot - 1 < 0 ? wheelOrder.length - 1 : slot;
										GameUtil.drawImageClipped(g, menuItem, wheelOrder[prevSlot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), (column - 1) * menuBar.getWidth() / 2 + 5 + spinOffset, 241);
									}
								}

								GameUtil.drawImageClipped(g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), column * menuBar.getWidth() / 2 + spinOffset, 191);
								GameUtil.drawImageClipped(g, menuItem, wheelOrder[slot] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), column * menuBar.getWidth() / 2 + 5 + spinOffset, 241);
							}
						}
					}
				}
				break;
			case 22:
				g.drawImage(background, 0, 0, 0);
				// Frame built from the menuBack image by paintBorder, with the three slot labels
				// stacked inside it.
				paintBorder(g, menuBack);
				GameUtil.drawOutlinedText(g, "读取游戏", 90, 55, 16777215, 5212746, 20);
				GameUtil.drawOutlinedText(g, "存档一", 92, 94, 16777215, 5212746, 20);
				// A slot's stored name is drawn under its label only when its flag is set.
				if (GameApp.flags[0]) {
					g.drawString(GameApp.slotNames[0], 120, 112, 17);
				}

				GameUtil.drawOutlinedText(g, "存档二", 92, 130, 16777215, 5212746, 20);
				if (GameApp.flags[1]) {
					g.drawString(GameApp.slotNames[1], 120, 148, 17);
				}

				GameUtil.drawOutlinedText(g, "存档三", 92, 166, 16777215, 5212746, 20);
				if (GameApp.flags[2]) {
					g.drawString(GameApp.slotNames[2], 120, 184, 17);
				}

				// The cursor icon sits one row above its slot label: menuIndex 0 gives y = 40 + 3
				// * 18 = 94, 1 gives 130, and 2 gives 166.
				g.drawImage(enemyIcon, 72, 40 + ((menuIndex << 1) + 3) * 18, 0);
				super.menu.paintItems(g, 2, -1, 4);
				break;
			case 24:
				g.drawImage(background, 0, 0, 0);
				paintBorder(g, menuBack);
				GameUtil.drawOutlinedText(g, "英雄榜", 97, 55, 16777215, 5212746, 20);
				g.setColor(0);
				++frameCounter;
				// With no scores, only the empty message, if update has set one, and the soft key
				// labels are drawn.
				if (scoreCount <= 0) {
					if (emptyMessage != null) {
						g.drawString(emptyMessage, scoreColumns[0] + 5, 75, 20);
					}

					super.menu.paintItems(g, -1, 23, 4);
				} else {
					if (scoreCount > 100) {
						scoreCount = 100;
					}

					int rowCount;
					// More than ten scores shows a marker that moves between y 270 and 272 on
					// alternate frames.
					if (scoreCount > 10) {
						rowCount = 10;
						if (frameCounter % 2 == 0) {
							g.drawImage(null, 190, 270, 20);
						} else {
							g.drawImage(null, 190, 272, 20);
						}
					} else {
						rowCount = scoreCount;
					}

					for (int row = 0; row < rowCount; ++row) {
						// namingScore means a new score is being named. Its row (highlightIndex)
						// shows playerName in place of the stored name.
						if (namingScore) {
							// Only the row of the new score is drawn here from playerName; every
							// other row comes from the stored entries through paintScoreRow.
							if (row == highlightIndex) {
								for (int col = 0; col < 3; ++col) {
									if (col == 0) {
										// Ranks from 10 up have two digits, so they start one
										// digit width further left to keep the right edge in line.
										if (row >= 9) {
											GameUtil.drawPlainText(g, null, row + 1 + "", scoreColumns[col] - Config.digitWidth, 75 + 22 * row);
										} else {
											GameUtil.drawPlainText(g, null, row + 1 + "", scoreColumns[col], 75 + 22 * row);
										}
									} else if (col == 1) {
										for (int letter = 0; letter < playerName.length; ++letter) {
											// Letters at 'A' or above map to glyphs 0..25 (char -
											// 65). Lower characters map through char - 22, which
											// matches update's encoding of letterIndex 26..35.
											if (playerName[letter] - 65 >= 0) {
												GameUtil.drawImageClipped(g, null, (playerName[letter] - 65) * ((Image)null).getWidth() / 36, 0, ((Image)null).getWidth() / 36, ((Image)null).getHeight(), scoreColumns[col] - 7 + letter * ((Image)null).getWidth() / 36, 75 + 22 * row);
											} else {
												GameUtil.drawImageClipped(g, null, (playerName[letter] - 22) * ((Image)null).getWidth() / 36, 0, ((Image)null).getWidth() / 36, ((Image)null).getHeight(), scoreColumns[col] - 7 + letter * ((Image)null).getWidth() / 36, 75 + 22 * row);
											}
										}

										// blinking cursor under the first letter
										if (frameCounter % 2 == 0) {
											g.drawLine(scoreColumns[col] - 7 + 0 * ((Image)null).getWidth() / 36, 95 + row * 22, scoreColumns[col] - 7 + ((Image)null).getWidth() / 36 + 0 * ((Image)null).getWidth() / 36, 95 + 22 * row);
										}
									} else if (col == 2) {
										String countText;
										int textWidth;
										// The count is right-aligned on x 195, with its width
										// capped at 65 pixels; with a digit width of 8, a count of
										// 1234 is 32 wide and starts at x 163.
										if ((textWidth = (countText = ((ItemEntry)scores.elementAt(row)).getCount() + "").length() * Config.digitWidth) > 65) {
											textWidth = 65;
										}

										GameUtil.drawPlainText(g, null, countText, scoreColumns[col] - textWidth, 75 + 22 * row);
									}
								}
							} else {
								paintScoreRow(g, scoreColumns, 75, 22, row);
							}

							// Soft key labels depend on the state: naming a score, the local list
							// or the online list.
							super.menu.paintItems(g, -1, 2, 4);
						} else {
							paintScoreRow(g, scoreColumns, 75, 22, row);
							if (showingLocalList) {
								super.menu.paintItems(g, 21, 23, 4);
							} else {
								super.menu.paintItems(g, -1, 22, 4);
							}
						}
					}
				}

				// The busy dialog is shown again on every paint until networkBusy is cleared.
				if (networkBusy) {
					super.menu.paintItems(g, -1, -1, 4);
					super.choiceDialog.show(13, "联网进行中...");
				}
				break;
			case 25:
			case 26:
				g.drawImage(background, 0, 0, 0);
				// Modes 25 and 26 differ only in the text handleSelect gave scrollText.
				scrollText.draw(g, 10, 10, 16776960);
				super.menu.paintItems(g, -1, -1, 4);
			}
		}

		// Any open choice dialog is drawn last so that it sits on top of the mode's drawing.
		if (super.choiceDialog.active) {
			super.choiceDialog.paint();
		}

	}

    /**
     * Builds a frame centred on a 240x320 screen from one image cut into three horizontal bands:
     * the top band once, the middle band six times, then the bottom band.
     */
    private static void paintBorder(Graphics g, Image image)
    {
        int width = image.getWidth();
        // Eight rows of a third of the image height each; an image 60 tall gives a 160-pixel frame
        // with top = (320 - 160) >> 1 = 80.
        int totalHeight = 8 * image.getHeight() / 3;
        int left = 240 - width >> 1;
        int top = 320 - totalHeight >> 1;

        // top, middle and bottom thirds of the image stacked into a frame of 8 rows
        for (int row = 0; row < 8; ++row)
        {
            if (row == 0)
            {
                GameUtil.drawImageClipped(g, image, 0, 0 * image.getHeight() / 3, image.getWidth(), image.getHeight() / 3, left, top);
            }
            else if (row == 7)
            {
                GameUtil.drawImageClipped(g, image, 0, 2 * image.getHeight() / 3, image.getWidth(), image.getHeight() / 3, left, top + 7 * image.getHeight() / 3);
            }
            else
            {
                GameUtil.drawImageClipped(g, image, 0, 1 * image.getHeight() / 3, image.getWidth(), image.getHeight() / 3, left, top + row * image.getHeight() / 3);
            }
        }
    }

    /**
     * Draws the rank, name glyphs and count of one stored entry; a row with no entry in scores
     * draws nothing.
     */
    private void paintScoreRow(Graphics g, int[] columns, int top, int rowHeight, int row)
    {
        if (row > this.scores.size() - 1)
        {
            return;
        }
        else
        {
            for (int col = 0; col < 3; ++col)
            {
                if (col == 0)
                {
                    if (row >= 9)
                    {
                        GameUtil.drawPlainText(g, null, row + 1 + "", columns[col] - Config.digitWidth, top + rowHeight * row);
                    }
                    else
                    {
                        GameUtil.drawPlainText(g, null, row + 1 + "", columns[col], top + rowHeight * row);
                    }
                }
                else if (col == 1)
                {
                    ItemEntry entry = (ItemEntry)this.scores.elementAt(row);
                    char[] letters = entry.name.toCharArray();

                    for (int letter = 0; letter < letters.length; ++letter)
                    {
                        // Same glyph mapping as the naming row in paint: 'A' and above index
                        // glyphs 0..25, lower characters are shifted by 22 into 26..35.
                        if (letters[letter] - 65 >= 0)
                        {
                            GameUtil.drawImageClipped(g, null, (letters[letter] - 65) * ((Image)null).getWidth() / 36, 0, ((Image)null).getWidth() / 36, ((Image)null).getHeight(), columns[col] - 7 + letter * ((Image)null).getWidth() / 36, top + rowHeight * row);
                        }
                        else
                        {
                            GameUtil.drawImageClipped(g, null, (letters[letter] - 22) * ((Image)null).getWidth() / 36, 0, ((Image)null).getWidth() / 36, ((Image)null).getHeight(), columns[col] - 7 + letter * ((Image)null).getWidth() / 36, top + rowHeight * row);
                        }
                    }
                }
                else if (col == 2)
                {
                    ItemEntry entry = (ItemEntry)this.scores.elementAt(row);
                    String countText = entry.count + "";
                    int textWidth;

                    if ((textWidth = countText.length() * Config.digitWidth) > 65)
                    {
                        textWidth = 65;
                    }

                    GameUtil.drawPlainText(g, null, countText, columns[col] - textWidth, top + rowHeight * row);
                }
            }

            return;
        }
    }

    /**
     * Drops every mode image and the sprite so they can be freed, and returns to mode 21 so the
     * next show starts on the wheel.
     */
    public final void hide()
    {
        GameUtil.log("mainScreen", "onRelease");
        this.logo = null;
        this.background = null;
        this.menuItem = null;
        this.menuBar = null;

        if (this.animation != null)
        {
            this.animation.release();
            this.animation = null;
        }

        this.menuBack = null;
        this.enemyIcon = null;
        super.posX = 21;
    }

    public final void update()
    {
        // A live sub scene is ticked instead of this screen's own update.
        if (this.subScene != null && ScreenController.initialized)
        {
            this.subScene.tick();
        }
        else
        {
            if (super.posX == 21)
            {
                ++this.tickCount;
            }

            if (super.posX == 24 && this.showingLocalList)
            {
                // The stored list is read only once per visit; readRecordPending is cleared
                // afterwards even when the read throws, so a bad record is not retried every
                // frame.
                if (this.readRecordPending && GameStorage.hasRecords("gardenWar_record"))
                {
                    try
                    {
                        byte[] data = GameStorage.loadRecord("gardenWar_record", 1);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream input = new DataInputStream(byteStream);
                        // Layout is an int count followed by that many UTF name and int count
                        // pairs, as written by saveScores.
                        this.scoreCount = input.readInt();

                        // Capped at ten, the most saveScores writes.
                        if (this.scoreCount > 10)
                        {
                            this.scoreCount = 10;
                        }

                        if (this.scoreCount > 0)
                        {
                            this.scores.removeAllElements();

                            for (int index = 0; index < this.scoreCount; ++index)
                            {
                                // Stored entries get ids 1..n in stored order.
                                ItemEntry entry = new ItemEntry(index + 1, input.readUTF(), input.readInt());
                                this.scores.addElement(entry);
                            }
                        }

                        input.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    this.readRecordPending = false;
                }

                // This step must follow the read, because the read clears scores when the store
                // holds entries and would drop a score already added.
                if (this.newRecordPending)
                {
                    this.newRecordPending = false;
                    // An id of size + 1 differs from every stored id 1..n, which is what lets
                    // sortScores and handleSelect find this entry.
                    this.currentEntry.id = this.scores.size() + 1;
                    this.scores.addElement(this.currentEntry);
                    ++this.scoreCount;
                    this.scores = this.sortScores(this.scores);
                }

                // letterIndex 3 gives 65 + 3 = 'D'; letterIndex 30 gives 22 + 30 = 52, the
                // character '4', which paint maps back to glyph 52 - 22 = 30.
                if (this.letterIndex > 25)
                {
                    this.playerName[0] = (char)(22 + this.letterIndex);
                }
                else
                {
                    this.playerName[0] = (char)(65 + this.letterIndex);
                }

                // The empty message is set only when no score exists at all, including the new
                // one.
                if (this.scoreCount == 0)
                {
                    this.emptyMessage = "游戏记录为空。";
                }
            }
        }
    }

    /**
     * Rewrites the score store from scratch: the old store is deleted, then one record holds the
     * list size followed by up to ten name and count pairs in the list's current, sorted order.
     * Errors are printed and swallowed.
     */
    private void saveScores()
    {
        try
        {
            GameStorage.deleteStore("gardenWar_record");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);
            output.writeInt(this.scores.size());
            int index;

            if (this.scores.size() > 0)
            {
                for (index = 0; index < this.scores.size(); ++index)
                {
                    if (index > 9)
                    {
                        break;
                    }

                    ItemEntry entry = (ItemEntry)this.scores.elementAt(index);
                    output.writeUTF(entry.name);
                    output.writeInt(entry.count);
                }
            }

            byte[] data = byteStream.toByteArray();
            GameStorage.saveRecord("gardenWar_record", data);
            byteStream.close();
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the entries by count, highest first, refills the same vector and records in
     * highlightIndex where currentEntry landed; currentEntry must be non-null.
     */
    private Vector sortScores(Vector list)
    {
        int i;
        int best;
        ItemEntry[] entries = new ItemEntry[list.size()];
        list.copyInto(entries);
        list.removeAllElements();

        // descending by count
        for (i = 0; i < entries.length - 1; ++i)
        {
            best = i;

            for (int j = i + 1; j < entries.length; ++j)
            {
                // Any later entry with a higher count is swapped into position i at once, so i
                // ends holding the maximum. Counts [3,5,9]: i = 0 gives [5,3,9], then [9,3,5]; i =
                // 1 gives [9,5,3].
                if (entries[j].count > entries[i].count)
                {
                    best = j;
                }

                if (i != best)
                {
                    ItemEntry temp = entries[i].copy();
                    entries[i] = entries[best].copy();
                    entries[best] = temp.copy();
                    best = i;
                }
            }
        }

        for (i = 0; i < entries.length; ++i)
        {
            // Matches by id because the entries may have been replaced by copies during the swaps.
            if (entries[i].id == this.currentEntry.id)
            {
                this.highlightIndex = i;
            }

            list.addElement(entries[i]);
        }

        return list;
    }

    /**
     * Routes a key to the current mode, or to the sub scene when one is live; the labelled block
     * lets each case leave in one step.
     */
    public final void onKey(int keyCode)
    {
        handled:
        {
            if (this.subScene == null || !ScreenController.initialized)
            {
                switch (super.posX)
                {
                    case 21:
                        switch (keyCode)
                        {
                            case -7:
                                this.handleBack();
                                break handled;

                            case -6:
                            case -5:
                            case 53:
                                this.handleSelect();
                                break handled;

                            case -4:
                            case 54:
                                // A press is ignored while a spin is running. This direction
                                // rotates the wheel left, bringing the entry to the right of the
                                // selection into the selected position.
                                if (!this.spinning)
                                {
                                    this.spinning = true;
                                    this.spinClockwise = false;
                                }

                                break handled;

                            case -3:
                            case 52:
                                // The opposite direction rotates right, bringing the entry to the
                                // left of the selection into place.
                                if (!this.spinning)
                                {
                                    this.spinning = true;
                                    this.spinClockwise = true;
                                    break handled;
                                }

                                break handled;

                            default:
                                break handled;
                        }

                    case 22:
                        switch (keyCode)
                        {
                            case -7:
                                this.handleBack();
                                break handled;

                            case -6:
                            case -5:
                            case 53:
                                this.handleSelect();
                                break handled;

                            case -2:
                            case 56:
                                // Down moves to the next slot, wrapping from 2 back to 0; up wraps
                                // from 0 to 2.
                                ++this.menuIndex;

                                if (this.menuIndex > 2)
                                {
                                    this.menuIndex = 0;
                                }

                                break handled;

                            case -1:
                            case 50:
                                --this.menuIndex;

                                if (this.menuIndex < 0)
                                {
                                    this.menuIndex = 2;
                                }

                            default:
                                break handled;
                        }

                    case 25:
                    case 26:
                        switch (keyCode)
                        {
                            case -7:
                                this.handleBack();
                                break handled;

                            default:
                                break handled;
                        }

                    default:
                        break handled;
                }
            }

            // With a live sub scene, every key goes to it.
            boolean finished = this.subScene.handleKey(keyCode);

            // When the sub scene finishes, the background and logo that setMode(24) dropped are
            // reloaded and ScreenController.initialized is cleared, so paint and update draw this
            // screen again.
            if (finished)
            {
                this.background = GameUtil.loadImage("/mainback.png");
                this.logo = GameUtil.loadImage("/gameLogo.png");
                ScreenController.initialized = false;
                this.subScene.dispose();
                this.subScene = null;
            }
        }
    }

    public final void onUpdate()
    {
    }

    public final void commandAction(Command command, Displayable displayable)
    {
    }

    /**
     * Handles choice dialog answers by dialog id. In most of these dialogs -6 or -5 carries out
     * the action and -7 only closes the dialog; dialogs 15 and 16 act on -6 alone.
     */
    public final void handlePointer(int dialogId, int keyCode)
    {
        if (dialogId == 11)
        {
            switch (keyCode)
            {
                case -6:
                case -5:
                    // Init and mark state are saved before quitting so they can be restored by
                    // show on the next launch.
                    GameStorage.saveInitState();
                    GameStorage.saveMarkState();
                    this.app.getCanvas().quit();
                    break;

                case -7:
                    super.choiceDialog.hide();
                    break;
            }
        }

        if (dialogId == 15)
        {
            switch (keyCode)
            {
                case -6:
                    super.choiceDialog.hide();
                    GameStorage.saveProvince();
                    // lastScore is reset before the hall of fame opens through setMode(24).
                    ScreenController.lastScore = 0;
                    this.setMode(24);
                    break;

                case -7:
                    super.choiceDialog.hide();
            }
        }

        if (dialogId == 16)
        {
            switch (keyCode)
            {
                case -6:
                    super.choiceDialog.hide();
                    this.setMode(27);
                    break;

                case -7:
                    super.choiceDialog.hide();
            }
        }

        if (dialogId == 13)
        {
            switch (keyCode)
            {
                case -7:
                    // Cancelling a running request signals and stops the task, drops it and
                    // returns to the local list.
                    if (this.networkBusy)
                    {
                        this.networkBusy = false;
                        this.network.signal();
                        this.network.stop();
                        this.network = null;
                        this.showingLocalList = true;
                    }

                    super.choiceDialog.hide();
                    break;
            }
        }

        if (dialogId == 14)
        {
            switch (keyCode)
            {
                case -6:
                case -5:
                    // Switches to the online list before starting the request. onNetworkReply uses
                    // showingLocalList to tell a list reply from an upload reply.
                    this.showingLocalList = false;
                    this.startNetwork();
                    super.choiceDialog.hide();
                    break;

                case -7:
                    super.choiceDialog.hide();
            }
        }

        // Dialogs 2 and 21 only report a result, so confirming just closes them.
        if (dialogId == 2 || dialogId == 21)
        {
            switch (keyCode)
            {
                case -6:
                case -5:
                    super.choiceDialog.hide();
                    break;
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Mode 24 does not change posX: it creates a
     * ScreenController that paint, update and onKey then hand over to. Any other mode releases the
     * old mode's images before loading the new one's.
     */
    public final void setMode(int mode)
    {
        if (super.posX != mode)
        {
            if (mode == 24)
            {
                this.subScene = new ScreenController(this.app.getCanvas());
                this.background = null;
                this.logo = null;
            }
            else
            {
                GameUtil.log("mainScreen", "onNextState|state = " + mode);
                // posY keeps the mode being left, which also picks the images released below.
                super.posY = super.posX;

                switch (super.posY)
                {
                    case 21:
                        this.background = null;
                        // Leaving mode 21 releases the sprite, so it must have been created by
                        // show or by a previous setMode(21).
                        this.animation.release();
                        this.animation = null;
                        this.menuItem = null;
                        this.menuBar = null;
                        this.logo = null;
                        break;

                    case 22:
                        this.menuBack = null;
                        this.enemyIcon = null;
                        this.menuItem = null;
                        break;

                    case 24:
                        this.menuBack = null;
                        this.headerImage = null;
                        this.itemImage = null;
                        this.menuItem = null;
                        break;

                    case 27:
                        this.menuBack = null;
                }

                // posX changes only after the old images are released and before the new ones are
                // loaded.
                super.posX = mode;

                switch (super.posX)
                {
                    case 21:
                        this.background = GameUtil.loadImage("/mainback.png");
                        this.animation = new Sprite("/animation", "shengchong");
                        this.menuItem = GameUtil.loadImage("/menuitem.png");
                        this.menuBar = GameUtil.loadImage("/menubar.png");
                        this.logo = GameUtil.loadImage("/gameLogo.png");
                        break;

                    case 22:
                        this.background = GameUtil.loadImage("/mainback.png");
                        this.menuBack = GameUtil.loadImage("/menu/combineback2.png");
                        this.enemyIcon = GameUtil.loadImage("/enemybaricon.png");
                        break;

                    case 25:
                    case 26:
                        this.background = GameUtil.loadImage("/mainback.png");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Confirms the current choice: in mode 21 it acts on the icon at wheel position 2, in mode 22
     * it loads a save, and in mode 24 it stores a new name or switches lists.
     */
    private void handleSelect()
    {
        handled:
        {
            switch (super.posX)
            {
                case 21:
                    // Icons 1, 4 and 5 and any unlisted icon do nothing when selected.
                    switch (this.wheelOrder[2])
                    {
                        case 0:
                            this.app.getCanvas().setScene(3);
                            break;

                        case 1:
                        default:
                            break handled;

                        case 2:
                            this.setMode(22);
                            break handled;

                        case 3:
                            this.app.getCanvas().setScene(5);
                            ((ExitScreen)this.app.getCanvas().scene).stage = 2;
                            break handled;

                        case 4:
                        case 5:
                            break handled;

                        case 7:
                            this.readRecordPending = true;
                            ScreenController.lastScore = 0;
                            this.setMode(24);
                            break handled;

                        case 8:
                            // Icons 8 and 9 open text pages built from the two entries of
                            // Config.aboutAndHelp.
                            this.scrollText = new ScrollText(Config.aboutAndHelp[1], 220, 300);
                            this.setMode(25);
                            break handled;

                        case 9:
                            this.scrollText = new ScrollText(Config.aboutAndHelp[0], 220, 300);
                            this.setMode(26);
                            break handled;

                        case 10:
                            // When direct quitting is allowed the exit scene opens at once;
                            // otherwise dialog 11 asks first, and handlePointer quits on
                            // confirmation.
                            if (Config.canQuit)
                            {
                                this.app.getCanvas().setScene(5);
                                ((ExitScreen)this.app.getCanvas().scene).stage = 0;
                                break handled;
                            }

                            super.choiceDialog.show(11, "确定要退出菜园保卫战？");
                    }

                    break handled;

                case 22:
                    // A slot with no save leaves everything unchanged.
                    if (!GameStorage.hasRecords("gardenWar_plotSave_start_" + this.menuIndex))
                    {
                        break;
                    }

                    // The scene is prepared before the save is read so that storyScene.battle exists
                    // when turn and round are loaded.
                    this.storyScene.gameMode = 11;
                    this.storyScene.setupScene();
                    this.storyScene.changeScene(15);
                    this.app.getCanvas().setScene(3);
                    this.app.getCanvas().scene.setMode(300);

                    try
                    {
                        // Record layout, read in this order: a short item count, one byte item id
                        // per item, one boolean per chosen item, then a short wallet value and two
                        // byte stage numbers.
                        byte[] data = GameStorage.loadRecord("gardenWar_plotSave_start_" + this.menuIndex, 1);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream input = new DataInputStream(byteStream);
                        this.storyScene.exitRequested = true;
                        int count = input.readShort();

                        // The chosen list is cleared only when the save names items, so an empty
                        // list keeps the current selection.
                        if (count != 0)
                        {
                            this.app.itemTable.chosen.removeAllElements();
                        }

                        int index;

                        for (index = 0; index < count; ++index)
                        {
                            this.app.itemTable.select(input.readByte());
                        }

                        // One ready flag is read per chosen item in list order; removing and
                        // reinserting at the same index keeps that order.
                        for (index = 0; index < this.app.itemTable.chosen.size(); ++index)
                        {
                            MarketItem response = (MarketItem)this.app.itemTable.chosen.elementAt(index);
                            response.ready = input.readBoolean();
                            this.app.itemTable.chosen.removeElementAt(index);
                            this.app.itemTable.chosen.insertElementAt(response, index);
                        }

                        // Init and mark state are restored after the item list is rebuilt, and the
                        // hero item is added again if it is unlocked.
                        if (GameStorage.hasRecords("gardenWar_init"))
                        {
                            GameStorage.loadInitState();
                        }

                        if (GameStorage.hasRecords("gardenWar_mark"))
                        {
                            GameStorage.loadMarkState();
                        }

                        if (GameApp.hasHeroUnlocked)
                        {
                            this.app.itemTable.select(11);
                        }

                        GameApp.wallet.setValue(input.readShort());
                        this.storyScene.battle.currentStage = input.readByte();
                        this.storyScene.battle.previousStage = input.readByte();
                        input.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // The slot and load mode are set on the story scene before its battle starts
                    // loading.
                    this.storyScene.saveSlot = this.menuIndex;
                    this.storyScene.loadMode = 1;
                    this.storyScene.battle.startLoading();
                    break;

                case 24:
                    // Confirming a name copies playerName into the entry whose id matches
                    // currentEntry, ends naming and saves the list.
                    if (this.namingScore)
                    {
                        for (int index = 0; index < this.scores.size(); ++index)
                        {
                            ItemEntry entry = (ItemEntry)this.scores.elementAt(index);

                            if (entry.id == this.currentEntry.id)
                            {
                                String name = new String(this.playerName);
                                System.out.println("name = " + name);
                                entry.name = name;
                                this.scores.removeElementAt(index);
                                this.scores.insertElementAt(entry, index);
                                break;
                            }
                        }

                        this.namingScore = false;
                        this.saveScores();
                    }
                    else if (this.showingLocalList)
                    {
                        // The first confirm after naming or on the local list fetches the online
                        // list; scoreCount is zeroed because onNetworkReply counts entries up from
                        // it.
                        this.showingLocalList = false;
                        this.scoreCount = 0;
                        this.startNetwork();
                    }
                    else
                    {
                        // Confirming on the online list reloads the stored list, reading at most
                        // ten entries, or clears it when no store exists.
                        this.showingLocalList = true;

                        if (GameStorage.hasRecords("gardenWar_record"))
                        {
                            try
                            {
                                byte[] data = GameStorage.loadRecord("gardenWar_record", 1);
                                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                                DataInputStream input = new DataInputStream(byteStream);
                                this.scoreCount = input.readInt();

                                if (this.scoreCount > 0)
                                {
                                    this.scores.removeAllElements();

                                    for (int index = 0; index < this.scoreCount; ++index)
                                    {
                                        if (index > 9)
                                        {
                                            break;
                                        }

                                        ItemEntry entry = new ItemEntry(index + 1, input.readUTF(), input.readInt());
                                        this.scores.addElement(entry);
                                    }
                                }

                                input.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            this.scoreCount = 0;
                            this.scores.removeAllElements();
                        }
                    }

                    // The letter and selection indexes start over after each confirm in the hall
                    // of fame.
                    this.letterIndex = 0;
                    this.selectedIndex = 0;
            }
        }
    }

    /**
     * Leaving the load screen or the hall of fame drops any unfinished score and both lists, then
     * returns to the wheel; the text pages also reset the slot cursor.
     */
    private void handleBack()
    {
        switch (super.posX)
        {
            case 21:
                break;

            case 22:
            case 24:
                this.namingScore = false;
                this.newRecordPending = false;

                if (this.currentEntry != null)
                {
                    this.currentEntry = null;
                }

                if (!this.showingLocalList)
                {
                    this.showingLocalList = true;
                }

                this.scores.removeAllElements();
                this.scoreCount = 0;
                this.letterIndex = 0;
                this.selectedIndex = 0;
                this.setMode(21);
                break;

            case 25:
            case 26:
                this.menuIndex = 0;
                this.setMode(21);

            default:
                break;
        }
    }

    /**
     * When networking is turned off, dialog 21 explains this and nothing is started; otherwise a
     * task is created and networkBusy shows the busy dialog until a result arrives.
     */
    private void startNetwork()
    {
        if (Config.noNetwork)
        {
            super.choiceDialog.show(21, "您取消了联网或者没有选择联网方式，请重新进入程序，允许联网并正确选择联网方式后尝试！");
        }
        else
        {
            this.network = new NetworkTask(this);
            this.networkBusy = true;
        }
    }

    /**
     * A failed request signals and stops the task, drops it, clears the busy state and reports
     * with dialog 2, which handlePointer closes on confirmation.
     */
    public final void onNetworkFail()
    {
        this.network.signal();
        this.network.stop();
        this.network = null;
        this.networkBusy = false;
        super.choiceDialog.show(2, "连接网络失败，请重试！");
    }

    /**
     * Reply layout depends on showingLocalList. For a list request: a 4-byte count, capped at 100,
     * then for each entry a 2-byte name length, the name, and a 4-byte score. For an upload: a
     * 4-byte status, and when the status is 1, a 4-byte rank where -1 means unranked.
     */
    public final void onNetworkReply(ScoreReplyReader reader)
    {
        // A list reply replaces the shown scores with the online entries.
        if (!this.showingLocalList)
        {
            int count = reader.readInt(4);
            System.out.println(count);

            if (count > 100)
            {
                count = 100;
            }

            this.scores.removeAllElements();

            // Entries get ids 1..count in reply order, and scoreCount grows by one per entry.
            for (int i = 0; i < count; ++i)
            {
                String name = reader.readString(reader.readInt(2));
                int score = reader.readInt(4);
                ItemEntry entry = new ItemEntry(i + 1, name, score);
                this.scores.addElement(entry);
                ++this.scoreCount;
            }

            this.network.stop();
            this.network = null;
        }
        else
        {
            int status = reader.readInt(4);

            // Status 0 reports a failed upload. Status 1 reads a rank, and a ranked result offers
            // dialog 14, whose confirmation opens the online list. Any other status shows nothing.
            if (status == 0)
            {
                super.choiceDialog.show(21, "上传失败，请重新上传。");
            }
            else if (status == 1)
            {
                int rank;
                if ((rank = reader.readInt(4)) != -1)
                {
                    super.choiceDialog.show(14, "恭喜您获得第" + rank + "位，进入排行榜请按确认键。");
                }
                else
                {
                    super.choiceDialog.show(21, "您没有进入前30名，请再接再厉。");
                }
            }

            this.network.stop();
            this.network = null;
        }

        // The busy state ends for both kinds of reply, and the busy dialog is hidden only when it
        // is the active dialog, so a result dialog opened above stays up.
        this.networkBusy = false;

        if (super.choiceDialog.dialogType == 13 && super.choiceDialog.active)
        {
            super.choiceDialog.hide();
        }
    }

    /**
     * Status messages from the network task are only logged.
     */
    public final void onNetworkMessage(String message)
    {
        System.out.println("联网信号：" + message);
    }
}
