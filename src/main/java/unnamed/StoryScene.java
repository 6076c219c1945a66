/*
 * Drives the screens around a battle for three game modes: gameMode (11, 12 or 13) and the static
 * currentScene decide what render draws each frame and how onKey reacts to keys. setupScene builds
 * the mode's intro scroll text and GameState. render then moves through scenes such as the intro
 * (14), battle (15), battle overlays (16), game over (17), end picture (18), a sprite sequence
 * (19) and loading (20), often by calling changeScene itself, which releases the old scene's
 * images first. Paged dialogs share one cursor: drawDialog parses and wraps a page, drawTextBox
 * types it out two lines at a time, and advanceText or key presses move on until the static
 * sceneReady flag reports the dialog finished. Finishing an overlay dialog clears the matching
 * GameState flag and then either resumes the battle or switches the canvas scene's mode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one battle plus the dialog cursor. The scene number and the completion flags are static,
 * so every instance of this screen shares them.
 */
public final class StoryScene extends BaseScreen {
    /**
     * Speaker tags indexed by speakerType - 1, so page prefixes 1 to 6 pick one of these six
     * entries; entries 3 and 6 hold the same text, and so do entries 4 and 5.
     */
    private String[] speakerNames = { "郑老爹", "郑    氏", "郑振华", "员    外", "员    外", "郑振华" };
    /**
     * Frame count shared by the stage-title fade in drawBattleHud and the narration fade of
     * speakerType 0 pages in drawDialog; each resets it to 0 when its fade ends, and speaker-5
     * pages also advance it.
     */
    private int frameCounter;
    /**
     * Intro scroll text, created by setupScene only for modes 11 and 12; mode 13 leaves it unset,
     * and its scene-14 paths in render and onKey never touch it.
     */
    private ScrollText dialog;
    private Image backgroundImage;
    private Image arrowImage;
    /**
     * True once the visible two-line window is fully typed; drawTextBox then shows the bobbing
     * arrow, and the next advanceText call moves to the next window instead of completing this
     * one.
     */
    private boolean waitingInput;
    /**
     * Arrow bob counter, kept between 0 and 12 by drawTextBox.
     */
    private int blinkCounter;
    private int textPhase;
    /**
     * Colour of the next text piece: drawMarkedText sets it per segment and leaves it as it was
     * afterwards, so drawLineText can carry a red span from one line into the next.
     */
    private boolean highlightRed = false;
    /**
     * Wrapped lines of the current page, rebuilt by drawDialog on every frame.
     */
    private String[] lines;
    /**
     * First line of the two-line window being typed; advanceText steps it by 2.
     */
    private int lineIndex;
    /**
     * Number of shown characters of the line being typed, the first line in phase 0 and the second
     * in phase 1.
     */
    private int charIndex;
    private int textOffset;
    /**
     * Page of the current dialog array; reset to 0 whenever a dialog finishes, so the next array
     * starts at its first page.
     */
    private int pageIndex;
    /**
     * Length of the array last passed to drawDialog, which advanceText uses to detect the last
     * page.
     */
    private int pageCount;
    /**
     * Number before the bar of the current page: 0 is a fading narration page, 1 to 6 select a
     * speaker tag.
     */
    private int speakerType;
    /**
     * Scene number read by render and onKey; only changeScene assigns it in this class.
     */
    public static int currentScene;
    /**
     * Completion flag: set when a dialog or scene finishes or on some key presses, read back by
     * onKey right after advanceText, and cleared by changeScene.
     */
    public static boolean sceneReady;
    /**
     * Set together with sceneReady when the stage title or boss text ends with nothing else
     * queued; only ever set to true here.
     */
    public static boolean goalReached;
    public static boolean pauseRequested;
    /**
     * setupScene, render and onKey branch on this value; values other than 11, 12 and 13 make
     * setupScene and render do nothing.
     */
    public int gameMode;
    public GameState battle;
    /**
     * Cleared when stage 1's opening ends and when the scene-19 sprite finishes; never set to true
     * in this class.
     */
    public boolean pendingAction;
    /**
     * Set when the opening dialog of stage 1 ends, whether by skip, key advance or fade, just
     * before returning to the battle scene.
     */
    public boolean exitRequested;
    /**
     * Gates the boss dialog: bossLines show only when this flag and battle.hasBoss are both true.
     */
    public boolean bossFight;
    /**
     * Gates the reward dialog in the same way, together with battle.hasReward.
     */
    public boolean rewardFlag;
    /**
     * Set by any confirm press on mode 11's overlay scene while the stage-10 ending shows its
     * third page (pageIndex 2).
     */
    public boolean bonusUnlocked;
    /**
     * Game-over or end picture for scenes 17 and 18, drawn centred by drawGameOver.
     */
    private Image overlayImage;
    /**
     * Picture drawn under the sprite in scene 19; prepareScene and releaseScene clear it in
     * several scenes.
     */
    private Image frameImage;
    /**
     * Makes battle.reset run once per game-over scene even though render draws that scene every
     * frame; mode 11's confirm key on scene 17 clears it again.
     */
    private boolean destroyed;
    private Sprite sprite;
    /**
     * Only used to log elapsed loading time.
     */
    public long loadStartTime;
    /**
     * Only cleared in this class; drawLoading turns it into readyToAdvance on the next loading
     * frame it draws.
     */
    public boolean loadComplete;
    /**
     * Set by drawLoading on a frame drawn after loadComplete became true, so at least one loading
     * frame is shown after completion.
     */
    private boolean readyToAdvance;
    /**
     * Loading frames drawn so far: leaving scene 20 needs more than 20 of them, and from the tenth
     * on a second status line is shown.
     */
    private int loadTicks;
    /**
     * In mode 11, chooses what scene 20 does when loading ends: 0 starts the battle, 1 first
     * restores a saved record, and 2 also sets sceneReady.
     */
    public int loadMode;
    private Sprite loadingSprite;
    /**
     * Suffix of the record name read when loadMode is 1.
     */
    public int saveSlot;
    /**
     * Makes the tip's random draws happen once per tip; cleared when the tip dialog ends.
     */
    private boolean tipRolled;
    /**
     * Tip answer pages chosen by the roll.
     */
    private String[] tipLines;
    /**
     * Outcome of the tip draw: at the end of the tip dialog, battle.reward is doubled when this is
     * true and halved when it is false.
     */
    private boolean tipGranted;

    public StoryScene(GameApp gc) {
        super(gc);
    }

    /**
     * Registers this screen for input and builds the mode's GameState: battle.mode is 20, 21 or 22
     * for modes 11, 12 and 13, and the same number goes to the wallet. Modes 12 and 13 also call
     * itemTable.select(1). For any other gameMode nothing is built and battle stays null.
     */
    public final void setupScene() {
        input.setListener(this, true);
        switch (gameMode) {
            case 11:
                dialog = new ScrollText("    明朝初年，在淮阳县生活着一家猎户夫妇，男子终日打猎为生，人称郑老爹，与郑氏二人相依为命，40岁上才生一子取名为郑振华，生长在蜜罐中的郑振华虽然心地良善，但由于常年游手好闲，直到20岁仍赋闲在家，郑家二老甚是着急。不久后，郑老爹终因年事已高，卧床不起，弥留之际将夫人与儿子叫到了床前……", 190, 160);
                battle = new GameState(context);
                battle.mode = 20;
                GameApp.wallet.startMode(battle.mode);
                return;
            case 12:
                dialog = new ScrollText("欢迎来到竞技模式的大赛场！这里是强者的世界，这里是高手的海洋！只要你有信心，只要你有实力，你的名字，将会让所有人都知道，在这里，你会与来自全国各地的玩家同台竞技，这是一场公平、公正、公开的比赛！还等什么？要从众多选手中脱颖而出，赶紧拿起武器，创下记录，上传自己的积分，与其他玩家比一比，到底谁才是真正的冠军！", 190, 160);
                battle = new GameState(context);
                battle.mode = 21;
                GameApp.wallet.startMode(battle.mode);
                context.itemTable.select(1);
                return;
            case 13:
                battle = new GameState(context);
                battle.mode = 22;
                GameApp.wallet.startMode(battle.mode);
                context.itemTable.select(1);
                return;
        }
    }

    /**
     * Draws one frame for the current mode and scene and also drives the flow: several cases call
     * changeScene or set sceneReady instead of waiting for input, so the flow only progresses
     * while render keeps being called.
     */
    public final void render(Graphics g) {
        switch (gameMode) {
            case 11:
                switch (currentScene) {
                case 14:
                    // Mode 11's intro has two stages: the scroll text until it is marked wrapped,
                    // then the paged opening lines drawn by drawDialog over the same background.
                    if (dialog.wrapped) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(backgroundImage, 0, 0, 0);
                        drawDialog(g, Config.storyOpeningLines);
                        menuBar.paintItems(g, -1, -1, 20);
                        return;
                    }
                    // prepareScene(14) loads the background only on first use; later frames reuse
                    // it.
                    prepareScene(14);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(backgroundImage, 0, 0, 0);
                    dialog.draw(g, 30, 80, 16776960);
                    menuBar.paintItems(g, -1, -1, 20);
                    return;
                case 15:
                    battle.paint(g);
                    // The battle scene hands over to scene 16 as soon as the battle reports a
                    // title or opening to show, blanking the screen for that frame.
                    if (battle.hasTitle || battle.hasOpening) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        changeScene(16);
                        return;
                    }
                    return;
                // prepareScene(16) clears frameImage before the world and the first pending
                // overlay are drawn.
                case 16:
                    prepareScene(16);
                    drawBattleHud(g);
                    return;
                case 17:
                    System.out.println("destroy1");
                    // battle.reset runs only on the first game-over frame; destroyed stays true
                    // until the confirm key clears it.
                    if (!destroyed) {
                        destroyed = true;
                        battle.reset();
                    }
                    prepareScene(17);
                    drawGameOver(g);
                    return;
                case 18:
                    prepareScene(18);
                    drawGameOver(g);
                    return;
                // Plays the sprite over frameImage; once getFinished reads false after
                // drawClamped, the sprite is released and dropped and the battle scene resumes.
                case 19:
                    prepareScene(19);
                    g.drawImage(frameImage, 0, 0, 0);
                    sprite.setFinished(true);
                    sprite.drawClamped(g, 0, true, 122, 180);
                    if (!sprite.getFinished()) {
                        sprite.release();
                        sprite = null;
                        pendingAction = false;
                        changeScene(15);
                    }
                    return;
                case 20:
                    // Every load mode waits for three things before leaving: loadComplete,
                    // readyToAdvance and more than 20 drawn frames. Until then drawLoading draws
                    // the progress screen and counts the frame; other loadMode values only ever
                    // draw that screen.
                    switch (loadMode) {
                        case 0:
                            // readyToAdvance is set only by drawLoading, which first creates
                            // loadingSprite through prepareScene(20), so the sprite exists when it
                            // is released here.
                            if (loadComplete && readyToAdvance && loadTicks > 20) {
                                readyToAdvance = false;
                                loadComplete = false;
                                loadTicks = 0;
                                battle.loader = null;
                                loadingSprite.release();
                                loadingSprite = null;
                                changeScene(15);
                                return;
                            }
                            break;
                        // Same teardown as mode 0, followed by the record restore below.
                        case 1:
                            if (loadComplete && readyToAdvance && loadTicks > 20) {
                                readyToAdvance = false;
                                loadComplete = false;
                                loadTicks = 0;
                                battle.loader = null;
                                loadingSprite.release();
                                loadingSprite = null;
                                DataInputStream in;
                                try {
                                    // Record layout: for mode 11, fence fields (byte, short, short,
                                    // byte, short, byte, boolean); then the wall width as a short,
                                    // a player count byte, six slot bytes, and seven shorts plus a
                                    // boolean for each nonzero slot. Reads must stay in this
                                    // order. Any read failure is only logged, and the scene still
                                    // moves on to battle.
                                    byte[] data = GameStorage.loadRecord("gardenWar_plotSave_end_" + saveSlot, 1);
                                    in = new DataInputStream(new ByteArrayInputStream(data));
                                    // Stage -1 is stage 1's boss detour: only its reward and
                                    // ending dialogs are queued after the load.
                                    if (battle.currentStage == -1) {
                                        battle.hasTitle = false;
                                        battle.hasOpening = false;
                                        battle.hasBoss = false;
                                        battle.hasReward = true;
                                        battle.hasEnding = true;
                                        battle.endingLines = Config.stage1EndingLines;
                                        battle.rewardLines = Config.stage1RewardLines;
                                    }
                                    // This path only runs inside render's mode-11 branch, so the
                                    // fence fields are read every time here.
                                    if (gameMode == 11) {
                                        if (battle.currentStage == -1) {
                                            // After a removal the index steps back, so the element
                                            // that moves into the freed index is checked too.
                                            for (int i = 0; i < context.itemTable.chosen.size(); i++) {
                                                MarketItem resp = (MarketItem)context.itemTable.chosen.elementAt(i);
                                                if (resp.code == 1) {
                                                    context.itemTable.chosen.removeElementAt(i--);
                                                }
                                            }
                                        }
                                        GameApp.fence.wallType = in.readByte();
                                        int savedEnergy = in.readShort();
                                        // setEnergy runs after maxEnergy is assigned, so it works
                                        // against the restored maximum rather than the previous
                                        // one.
                                        GameApp.fence.maxEnergy = in.readShort(); GameApp.fence.setEnergy(savedEnergy);
                                        GameApp.fence.wallLevel = in.readByte();
                                        GameApp.fence.thornDamage = in.readShort();
                                        GameApp.fence.thornLevel = in.readByte();
                                        GameApp.fence.masonHired = in.readBoolean();
                                    }
                                    battle.battleScreen.getPlayer().stats.height = in.readShort();
                                    RankPanel rankPanel = battle.battleScreen.getRankPanel();
                                    rankPanel.playerCount = in.readByte();
                                    if (rankPanel.playerCount != 0) {
                                        // slotHp has a fixed size of 6, but the loop runs to
                                        // players.length, so players must hold at most 6 entries.
                                        int [] slotHp = new int[6];
                                        for (int i = 0; i < rankPanel.players.length; i++) {
                                            slotHp[i] = in.readByte();
                                        }
                                        // A slot whose saved byte is 0 stays empty and consumes no
                                        // further bytes, so a player saved with 0 hp cannot be
                                        // told apart from an empty slot.
                                        for (int i = 0; i < slotHp.length; i++) {
                                            if (slotHp[i] != 0) {
                                                rankPanel.players[i] = new CharacterStats();
                                                rankPanel.players[i].hp = slotHp[i];
                                                rankPanel.players[i].level = in.readShort();
                                                rankPanel.players[i].x = in.readShort();
                                                rankPanel.players[i].y = in.readShort();
                                                rankPanel.players[i].arm = in.readShort();
                                                rankPanel.players[i].slot = in.readShort();
                                                rankPanel.players[i].kind = in.readShort();
                                                rankPanel.players[i].alive = in.readBoolean();
                                                // The sprite is chosen by kind: 0 gives "yongbing",
                                                // anything else "langyantoushou".
                                                if (rankPanel.players[i].kind == 0) {
                                                    rankPanel.players[i].sprite = new Sprite("/actor", "yongbing");
                                                }
                                                else {
                                                    rankPanel.players[i].sprite = new Sprite("/actor", "langyantoushou");
                                                }
                                                rankPanel.addPlayer(rankPanel.players[i]);
                                            }
                                        }
                                    }
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                changeScene(15);
                                return;
                            }
                            break;
                        case 2:
                            if (loadComplete && readyToAdvance && loadTicks > 20) {
                                readyToAdvance = false;
                                loadComplete = false;
                                loadTicks = 0;
                                battle.loader = null;
                                loadingSprite.release();
                                loadingSprite = null;
                                sceneReady = true;
                                changeScene(15);
                                return;
                            }
                            break;
                    }
                    drawLoading(g);
                    return;
                default:
                    break;
                }
                break;
            // Mode 13 has no scroll text: scene 14 shows the opening pages directly, and its
            // loading scene has no loadMode variants.
            case 13:
                switch (currentScene) {
                case 14:
                    prepareScene(14);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(backgroundImage, 0, 0, 0);
                    drawDialog(g, Config.thiefOpeningLines);
                    menuBar.paintItems(g, -1, -1, 20);
                    return;
                case 15:
                    battle.paint(g);
                    return;
                case 17:
                    System.out.println("destroy0");
                    if (!destroyed) {
                        destroyed = true;
                        battle.reset();
                    }
                    prepareScene(17);
                    drawGameOver(g);
                    return;
                case 20:
                    if (loadComplete && readyToAdvance && loadTicks > 20) {
                        readyToAdvance = false;
                        loadComplete = false;
                        loadTicks = 0;
                        battle.loader = null;
                        loadingSprite.release();
                        loadingSprite = null;
                        changeScene(15);
                        return;
                    }
                    drawLoading(g);
                    return;
                default:
                    break;
                }
                break;
            case 12:
                switch (currentScene) {
                case 14:
                    // Mode 12 only shows its scroll text; once that is wrapped, a frame draws
                    // nothing new and just reports sceneReady.
                    if (dialog.wrapped) {
                        sceneReady = true;
                        return;
                    }
                    prepareScene(14);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(backgroundImage, 0, 0, 0);
                    dialog.draw(g, 30, 80, 16776960);
                    menuBar.paintItems(g, -1, -1, 20);
                    return;
                case 15:
                    battle.paint(g);
                    return;
                case 17:
                    // Unlike the other modes, mode 12 blanks the screen before the one-time reset.
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (!destroyed) {
                        destroyed = true;
                        System.out.println("destroy2");
                        battle.reset();
                    }
                    prepareScene(17);
                    drawGameOver(g);
                    return;
                case 20:
                    if (loadComplete && readyToAdvance && loadTicks > 20) {
                        readyToAdvance = false;
                        loadComplete = false;
                        loadTicks = 0;
                        battle.loader = null;
                        loadingSprite.release();
                        loadingSprite = null;
                        changeScene(15);
                        return;
                    }
                    drawLoading(g);
                    return;
                default:
                    break;
                }
                break;
        }
    }

    /**
     * Draws one loading frame and counts it. Example: loadComplete turns true while loadTicks is
     * 15; this frame sets readyToAdvance and raises loadTicks to 16, render keeps drawing until
     * loadTicks reaches 21, and the next frame switches to scene 15.
     */
    private void drawLoading(Graphics g) {
        prepareScene(20);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        if (loadComplete) {
            readyToAdvance = true;
        }
        // The first 10 frames show one status line at y 270; after that it moves up to 250 and a
        // second line appears below it.
        if (loadTicks < 10) {
            g.drawString("正在加载关卡资源...", 10, 270, 20);
        }
        else {
            g.drawString("正在加载关卡资源...", 10, 250, 20);
            g.drawString("正在加载地图资源...", 10, 270, 20);
        }
        loadingSprite.drawAdvancing(g, 0, 120, 160);
        ++loadTicks;
        System.out.println("loadTime = " + loadTicks);
        System.out.println("Loading..!" + (System.currentTimeMillis() - loadStartTime));
    }

    /**
     * Resets the battle in modes 11 to 13, relying on the GameState that setupScene built for
     * those modes.
     */
    public final void releaseResources() {
        switch (gameMode) {
            case 11:
                System.out.println("destroy3");
                battle.reset();
                return;
            case 12:
                System.out.println("destroy4");
                battle.reset();
                return;
            case 13:
                System.out.println("destroy5");
                battle.reset();
                return;
            default:
                return;
        }
    }

    /**
     * releaseScene must see the old scene number, so it runs before currentScene changes;
     * sceneReady is cleared so the new scene starts as not ready.
     */
    public final void changeScene(int n) {
        releaseScene(currentScene);
        input.setListener(this, true);
        currentScene = n;
        sceneReady = false;
    }

    private void drawGameOver(Graphics g) {
        // Full-screen centred picture (game over or ending)
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(overlayImage, 120, 160, 3);
        menuBar.paintItems(g, 3, -1, -1);
    }

    /**
     * Draws the world and then whichever overlay comes first: stage title fade, opening dialog,
     * boss text (boss fight), reward text, ending text, then the tip question and answer.
     */
    private void drawBattleHud(Graphics g) {
        battle.battleScreen.drawBackground(g);
        battle.battleScreen.drawHealthBar(g);
        battle.battleScreen.drawHud(g);
        if (battle.hasTitle) {
            // stageTitles is indexed from baseStage - 1, so baseStage must be at least 1 while a
            // title is pending.
            String text = Config.stageTitles[battle.baseStage - 1];
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Grey fade from near white to black: frameCounter is raised before the check, so with
            // fadeFrames 10 the drawn frames use levels 229 down to 25, and the tenth frame ends
            // the title without drawing it.
            frameCounter++;
            if (frameCounter >= Config.fadeFrames) {
                frameCounter = 0;
                battle.hasTitle = false;
                // Ending the title with no opening, boss or reward queued sets sceneReady and
                // goalReached at once.
                if (!battle.hasOpening && !battle.hasBoss && !battle.hasReward) {
                    sceneReady = true;
                    goalReached = true;
                }
                return;
            }
            g.setColor((Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames, (Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames, (Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames);
            GameUtil.drawCenteredWrapped(g, text, 190);
        }
        else if (battle.hasOpening) {
            drawDialog(g, battle.openingLines);
            menuBar.paintItems(g, -1, -1, 20);
        }
        else {
            if (bossFight && battle.hasBoss) {
                drawDialog(g, battle.bossLines);
                if (!battle.hasReward) {
                    sceneReady = true;
                    goalReached = true;
                }
                menuBar.paintItems(g, -1, -1, 20);
                return;
            }
            if (rewardFlag && battle.hasReward) {
                drawDialog(g, battle.rewardLines);
                menuBar.paintItems(g, -1, -1, 20);
                return;
            }
            if (battle.hasEnding) {
                drawDialog(g, battle.endingLines);
                menuBar.paintItems(g, -1, -1, 20);
                return;
            }
            // The question prompt is shown first; the answer pages are drawn only once
            // choiceDialog reports ready.
            if (battle.hasTip) {
                if (!choiceDialog.ready) {
                    choiceDialog.show(1, "总算是完成任务了，向老板讨点赏钱？");
                    return;
                }
                if (!tipRolled) {
                    tipRolled = true;
                    // Both random draws are taken once per tip, guarded by tipRolled, so the
                    // answer stays the same across frames until the flag is cleared when the
                    // dialog ends.
                    final int roll = GameUtil.nextRandomAtLeast(0, 2);
                    final int energy = battle.battleScreen.getHealthState().energy;
                    final int maxEnergy = battle.battleScreen.getHealthState().maxEnergy;
                    tipGranted = false;
                    final int chance = GameUtil.nextRandomAtLeast(0, 9);
                    // Chance of a granted tip against the energy gap: above 50 it is 4 of 10
                    // values, 1 to 50 it is 7 of 10, and 0 is always granted. A negative gap
                    // leaves tipGranted false. This assumes nextRandomAtLeast(0, 9) yields 0..9.
                    if (maxEnergy - energy > 50) {
                        if (chance == 0 || chance == 1 || chance == 2 || chance == 3) {
                            tipGranted = true;
                        }
                    }
                    else if (maxEnergy - energy > 0) {
                        if (chance != 0 && chance != 1 && chance != 2) {
                            tipGranted = true;
                        }
                    }
                    else if (maxEnergy - energy == 0) {
                        tipGranted = true;
                    }
                    // roll (0 to 2) picks one of three page sets, each with a granted and a
                    // refused version.
                    switch (roll) {
                        case 0:
                            if (tipGranted) {
                                tipLines = Config.tipGrantedFirst;
                            }
                            else {
                                tipLines = Config.tipRefusedFirst;
                            }
                            break;
                        case 1:
                            if (tipGranted) {
                                tipLines = Config.tipGrantedSecond;
                            }
                            else {
                                tipLines = Config.tipRefusedSecond;
                            }
                            break;
                        case 2:
                            if (tipGranted) {
                                tipLines = Config.tipGrantedThird;
                            }
                            else {
                                tipLines = Config.tipRefusedThird;
                            }
                            break;
                    }
                }
                drawDialog(g, tipLines);
            }
        }
    }

    /**
     * Draws the current page of a dialog array whose entries have the form N|text. Example:
     * "2|text" gives speakerType 2, which selects the second speaker tag, and the text after the
     * bar is wrapped to 220 pixels. An entry without a bar, or with a non-numeric prefix, makes
     * the parse throw.
     */
    private void drawDialog(Graphics g, String[] array) {
        pageCount = array.length;
        // pageIndex must be below array.length; it is shared by all dialogs and reset to 0
        // whenever one finishes, so each array starts at page 0.
        String s = array[pageIndex];
        int index = s.indexOf("|");
        speakerType = Integer.parseInt(s.substring(0, index));
        if (arrowImage == null) {
            arrowImage = GameUtil.loadImage("/arrow.png");
        }
        // Rewraps the text to 220 pixels on every frame; lines is shared with drawTextBox
        // and advanceText.
        lines = GameUtil.wrapText(s.substring(index + 1), 220);
        // A type-0 page fades like the stage title and turns by itself after fadeFrames frames;
        // the confirm key ignores such pages.
        if (speakerType == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            ++frameCounter;
            if (frameCounter < Config.fadeFrames) {
                g.setColor((Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames, (Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames, (Config.fadeFrames - frameCounter) * 255 / Config.fadeFrames);
                GameUtil.drawCenteredWrapped(g, s.substring(index + 1), 190);
            }
            else {
                // The fade is over: the page turns, and the counter restarts for the next page's
                // fade.
                ++pageIndex;
                frameCounter = 0;
                if (pageIndex >= pageCount) {
                    pageIndex = 0;
                    textOffset = 0;
                    // When the final page has faded, the dialog is finished: on the intro scene
                    // only sceneReady is set, while on the overlay scene the branches below mirror
                    // onKey's end-of-dialog handling for the opening, boss, reward, ending and
                    // tip.
                    if (currentScene == 14) {
                        sceneReady = true;
                        return;
                    }
                    if (battle.hasOpening) {
                        sceneReady = false;
                        battle.hasOpening = false;
                        input.setListener(this, false);
                        // Stage 1's opening returns straight to the battle instead of switching
                        // the canvas scene to mode 307.
                        if (battle.currentStage == 1) {
                            pendingAction = false;
                            exitRequested = true;
                            changeScene(15);
                            return;
                        }
                        context.getCanvas().scene.setMode(307);
                    }
                    else if (bossFight && battle.hasBoss) {
                        sceneReady = false;
                        battle.hasBoss = false;
                        changeScene(15);
                    }
                    else if (rewardFlag && battle.hasReward) {
                        sceneReady = false;
                        battle.hasReward = false;
                        context.itemTable.select(1);
                        input.setListener(this, false);
                        context.getCanvas().scene.setMode(308);
                    }
                    else if (battle.hasEnding) {
                        sceneReady = false;
                        battle.hasEnding = false;
                        input.setListener(this, false);
                        context.getCanvas().scene.setMode(306);
                    }
                    else if (battle.hasTip && !choiceDialog.active) {
                        sceneReady = false;
                        battle.hasTip = false;
                        choiceDialog.ready = false;
                        tipRolled = false;
                        input.setListener(this, false);
                        if (tipGranted) {
                            // Tip outcome: a reward of 30 becomes 60 when granted and 15 when
                            // refused; halving rounds down, so 31 also becomes 15.
                            battle.reward <<= 1;
                        }
                        else {
                            battle.reward /= 2;
                        }
                        context.getCanvas().scene.setMode(306);
                    }
                }
            }
        }
        else {
            if (speakerType == 5) {
                ++frameCounter;
                g.setColor(65280);
            }
            g.setColor(0);
            drawTextBox(g);
        }
    }

    /**
     * Key handling: -7 skips the current intro or overlay dialog, -6, -5 and 53 (the 5 key)
     * advance text or confirm, and -4 to -1 and 50, 52, 54, 56 (keys 2, 4, 6, 8) do nothing. Every
     * dialog exit resets textPhase, lineIndex, pageIndex, textOffset and charIndex so the next
     * dialog starts fresh.
     */
    public final void onKey(final int n) {
        switch (n) {
            case -7:
                if (currentScene == 15) {
                    // nothing to do here while the battle runs
                    return;
                }
                // In mode 13 the intro has no scroll text, so one press finishes it and resets the
                // text cursor.
                if (currentScene == 14) {
                    if (gameMode == 13) {
                        sceneReady = true;
                        textPhase = 0;
                        lineIndex = 0;
                        pageIndex = 0;
                        textOffset = 0;
                        charIndex = 0;
                        return;
                    }
                    // The first press marks the scroll text wrapped, after which render switches
                    // mode 11 to the paged opening and makes mode 12 report sceneReady; a second
                    // press finishes the intro.
                    if (!dialog.wrapped) {
                        dialog.wrapped = true;
                        return;
                    }
                    sceneReady = true;
                    textPhase = 0;
                    lineIndex = 0;
                    pageIndex = 0;
                    textOffset = 0;
                    charIndex = 0;
                    return;
                }
                else if (currentScene == 16 && !battle.hasTitle) {
                    if (!battle.hasOpening) {
                        if (bossFight && battle.hasBoss) {
                            textPhase = 0;
                            lineIndex = 0;
                            pageIndex = 0;
                            textOffset = 0;
                            charIndex = 0;
                            battle.hasBoss = false;
                            changeScene(15);
                            return;
                        }
                        if (rewardFlag && battle.hasReward) {
                            textPhase = 0;
                            lineIndex = 0;
                            pageIndex = 0;
                            textOffset = 0;
                            charIndex = 0;
                            battle.hasReward = false;
                            context.itemTable.select(1);
                            input.setListener(this, false);
                            context.getCanvas().scene.setMode(308);
                            return;
                        }
                        if (battle.hasEnding) {
                            textPhase = 0;
                            lineIndex = 0;
                            pageIndex = 0;
                            textOffset = 0;
                            charIndex = 0;
                            battle.hasEnding = false;
                            input.setListener(this, false);
                            context.getCanvas().scene.setMode(306);
                        }
                        return;
                    }
                    // Skipping the opening ends it as reaching its last page would: stage 1 goes
                    // back to the battle, and other stages switch the canvas scene to mode 307.
                    textPhase = 0;
                    lineIndex = 0;
                    pageIndex = 0;
                    textOffset = 0;
                    charIndex = 0;
                    battle.hasOpening = false;
                    input.setListener(this, false);
                    if (battle.currentStage == 1) {
                        pendingAction = false;
                        exitRequested = true;
                        changeScene(15);
                        return;
                    }
                    context.getCanvas().scene.setMode(307);
                    return;
                }
                break;
            case -6:
            case -5:
            case 53: {
                switch (gameMode) {
                    case 11:
                        switch (currentScene) {
                            case 14:
                                // Confirm is ignored on the intro until the scroll text is
                                // wrapped, and also on fading narration pages.
                                if (!dialog.wrapped || speakerType == 0) {
                                    return;
                                }
                                advanceText();
                                return;
                            case 15:
                                // Any confirm during the battle just raises sceneReady.
                                sceneReady = true;
                                return;
                            case 16:
                                // Each overlay branch advances the text; when advanceText reports
                                // through sceneReady that the last page is done, the branch clears
                                // its flag and leaves the same way drawDialog does after a faded
                                // last page.
                                if (speakerType == 0 || battle.hasTitle) {
                                    return;
                                }
                                if (battle.hasOpening) {
                                    advanceText();
                                    if (sceneReady) {
                                        sceneReady = false;
                                        battle.hasOpening = false;
                                        input.setListener(this, false);
                                        if (battle.currentStage == 1) {
                                            pendingAction = false;
                                            exitRequested = true;
                                            changeScene(15);
                                            return;
                                        }
                                        context.getCanvas().scene.setMode(307);
                                        return;
                                    }
                                } else if (bossFight && battle.hasBoss) {
                                    advanceText();
                                    if (sceneReady) {
                                        sceneReady = false;
                                        battle.hasBoss = false;
                                        changeScene(15);
                                    }
                                }
                                else if (rewardFlag && battle.hasReward) {
                                    advanceText();
                                    if (sceneReady) {
                                        sceneReady = false;
                                        battle.hasReward = false;
                                        context.itemTable.select(1);
                                        input.setListener(this, false);
                                        context.getCanvas().scene.setMode(308);
                                        return;
                                    }
                                }
                                else if (battle.hasEnding) {
                                    // Checked before advanceText, so pageIndex is the page being
                                    // shown when the key is pressed, not the one after it.
                                    if (battle.currentStage == 10 && pageIndex == 2) {
                                        bonusUnlocked = true;
                                    }
                                    advanceText();
                                    if (sceneReady) {
                                        sceneReady = false;
                                        battle.hasEnding = false;
                                        input.setListener(this, false);
                                        context.getCanvas().scene.setMode(306);
                                        return;
                                    }
                                }
                                else if (battle.hasTip && !choiceDialog.active) {
                                    advanceText();
                                    if (sceneReady) {
                                        sceneReady = false;
                                        battle.hasTip = false;
                                        choiceDialog.ready = false;
                                        tipRolled = false;
                                        input.setListener(this, false);
                                        battle.reward = tipGranted ? battle.reward << 1 : battle.reward / 2;
                                        context.getCanvas().scene.setMode(306);
                                        return;
                                    }
                                }
                                return;
                            case 17:
                                // Confirm on mode 11's game over: for stage -1 the code-1 items
                                // are removed again; then the item table and menu are reset and
                                // the mark state saved, destroyed is cleared so the next game over
                                // resets the battle, and energy is refilled to its maximum.
                                if (battle.currentStage == -1) {
                                    for (int i = 0; i < context.itemTable.chosen.size(); ++i) {
                                        final MarketItem resp = (MarketItem)context.itemTable.chosen.elementAt(i);
                                        if (resp.code == 1) {
                                            context.itemTable.chosen.removeElementAt(i--);
                                        }
                                    }
                                }
                                context.itemTable.init();
                                ((GardenMenu)context.getCanvas().scene).reset();
                                GameStorage.saveMarkState();
                                destroyed = false;
                                battle.battleScreen.healthState.setEnergy(battle.battleScreen.healthState.maxEnergy);
                                sceneReady = true;
                                return;
                            case 18:
                                // Confirm on the end picture: releases it, reinitialises the
                                // wallet, items and global data, sets both unlock flags, saves the
                                // initial state and switches the canvas to scene 2, mode 21.
                                releaseScene(18);
                                GameApp.wallet.startMode(20);
                                context.itemTable.init();
                                GameApp.initData();
                                ((GardenMenu)context.getCanvas().scene).reset();
                                input.setListener(this, false);
                                GameApp.raceUnlocked = true;
                                GameApp.sneakUnlocked = true;
                                GameStorage.saveInitState();
                                context.getCanvas().setScene(2);
                                context.getCanvas().scene.setMode(21);
                                return;
                            default:
                                return;
                        }
                    case 12:
                        switch (currentScene) {
                            case 17:
                                context.itemTable.init();
                                ((GardenMenu)context.getCanvas().scene).reset();
                                sceneReady = true;
                                return;
                            default:
                                return;
                        }
                    case 13:
                        switch (currentScene) {
                            case 14:
                                if (speakerType == 0) {
                                    return;
                                }
                                advanceText();
                                return;
                            case 17:
                                context.itemTable.init();
                                ((GardenMenu)context.getCanvas().scene).reset();
                                sceneReady = true;
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56: {
                if (currentScene == 15) {
                    // nothing to do here while the battle runs
                    return;
                }
                break;
            }
        }
    }

    public final void onUpdate() {
    }

    public final GameState getBattle() {
        return battle;
    }

    public final int getGameMode() {
        return gameMode;
    }

    /**
     * Draws the speaker tag and text box, then types out the current two-line window of lines.
     * textPhase 0 reveals lineIndex, 1 shows it in full and reveals lineIndex + 1, 2 shows both
     * and waits. speakerType picks speakerNames[speakerType - 1], so it must be 1..6 here; 0 is
     * handled by the fade path in drawDialog.
     */
    private void drawTextBox(Graphics g) {
        // The speaker tag box (80 by 25 at y 225) sits on top of the 240 by 50 text box at y 250;
        // both are white with the same outline colour.
        g.setColor(16777215);
        g.fillRoundRect(0, 225, 80, 25, 12, 12);
        g.setColor(5212746);
        g.drawRoundRect(0, 225, 80, 25, 12, 12);
        g.setColor(16777215);
        g.fillRoundRect(0, 250, 240, 50, 12, 12);
        g.setColor(5212746);
        g.drawRoundRect(0, 250, 240, 50, 12, 12);
        GameUtil.drawOutlinedText(g, speakerNames[speakerType - 1], 20, 230, 16777215, 5212746, 20);
        // While input is awaited the arrow alternates between y 287 and y 292 every two frames, as
        // blinkCounter counts up to 12 and wraps to 0.
        if (waitingInput) {
            ++blinkCounter;
            if (blinkCounter % 4 < 2) {
                drawImageAt(g, arrowImage, 120, 287);
            }
            else {
                drawImageAt(g, arrowImage, 120, 292);
            }
            if (blinkCounter > 11) {
                blinkCounter = 0;
            }
        }
        if (textPhase == 0) {
            // Types one character per frame; a [ or ] marker is taken together with the character
            // after it, so markers cost no frame. Example: "a[b]c" shows "a", "a[b", "a[b]",
            // "a[b]c"; at the ] at index 3, 3 + 2 is not below 5, so only one step is taken there.
            if (charIndex <= lines[lineIndex].length() - 1) {
                if (lines[lineIndex].substring(charIndex, charIndex + 1).equals("[") || lines[lineIndex].substring(charIndex, charIndex + 1).equals("]")) {
                    if (charIndex + 2 < lines[lineIndex].length()) {
                        charIndex += 2;
                    }
                    else {
                        ++charIndex;
                    }
                }
                else {
                    ++charIndex;
                }
                drawMarkedText(g, lines[lineIndex].substring(0, charIndex), 10, 257);
            }
            else {
                // The first line is done: charIndex restarts for the second line, and since the
                // phase-1 check below runs in the same call, typing goes on in this frame.
                ++textPhase;
                charIndex = 0;
            }
        }
        if (textPhase == 1) {
            // indexOf('[') equals indexOf(']') only when both are -1, so marker-free lines go to
            // drawLineText, which can keep a span's colour open across lines.
            if (lines[lineIndex].indexOf(91) == lines[lineIndex].indexOf(93)) {
                drawLineText(g, lines[lineIndex], 10, 257);
            }
            else {
                drawMarkedText(g, lines[lineIndex], 10, 257);
            }
            // With fewer than two lines left the window holds a single line, which waits for input
            // as soon as it is fully shown.
            if (lines.length - lineIndex < 2) {
                waitingInput = true;
                return;
            }
            if (charIndex <= lines[lineIndex + 1].length() - 1) {
                if (lines[lineIndex + 1].substring(charIndex, charIndex + 1).equals("[") || lines[lineIndex + 1].substring(charIndex, charIndex + 1).equals("]")) {
                    if (charIndex + 2 < lines[lineIndex + 1].length()) {
                        charIndex += 2;
                    }
                    else {
                        ++charIndex;
                    }
                }
                else {
                    ++charIndex;
                }
                // The offset works out to 18 pixels, putting the second line at y 275.
                drawMarkedText(g, lines[lineIndex + 1].substring(0, charIndex), 10, 257 + 18 * (lineIndex + 1 - lineIndex));
            }
            else {
                ++textPhase;
                charIndex = 0;
            }
        }
        if (textPhase == 2) {
            waitingInput = true;
            // Same choice as in phase 1: a marker-free first line followed by a marked second line
            // keeps its inherited colour; otherwise both lines go through drawMarkedText.
            if (lines[lineIndex].indexOf(91) == lines[lineIndex].indexOf(93) && lines[lineIndex + 1].indexOf(91) != lines[lineIndex + 1].indexOf(93)) {
                drawLineText(g, lines[lineIndex], 10, 257);
                drawMarkedText(g, lines[lineIndex + 1], 10, 275);
                return;
            }
            for (int i = 0; i < 2; ++i) {
                drawMarkedText(g, lines[lineIndex + i], 10, 257 + i * 18);
            }
        }
    }

    /**
     * A null image is skipped, so nothing is drawn before the arrow has loaded; anchor 20 is
     * top-left.
     */
    private static void drawImageAt(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, 120, y, 20);
        }
    }

    /**
     * Picks the colour of a marker-free line from the line after it: if that line closes a span
     * first, this line is inside the span (red); if it opens one first, this line is outside it
     * (black). With no following line, or no markers in it, the current highlightRed is kept.
     */
    private void drawLineText(Graphics g, String str, int x, int y) {
        if (lineIndex + 1 == lines.length) {
            if (highlightRed) {
                g.setColor(16711680);
            }
            else {
                g.setColor(0);
            }
        }
        else if (lines[lineIndex + 1].indexOf(91) == lines[lineIndex + 1].indexOf(93)) {
            if (highlightRed) {
                g.setColor(16711680);
            }
            else {
                g.setColor(0);
            }
        }
        else if (lines[lineIndex + 1].indexOf(91) == -1) {
            g.setColor(16711680);
        }
        else if (lines[lineIndex + 1].indexOf(93) == -1 || lines[lineIndex + 1].indexOf(91) <= lines[lineIndex + 1].indexOf(93)) {
            g.setColor(0);
        }
        else {
            g.setColor(16711680);
        }
        g.drawString(str.toString(), 10, 257, 20);
    }

    /**
     * Splits a line at [ and ] markers and draws the pieces alternately in black and red on one
     * baseline. Each piece's x is 10 plus the width of all text before it, minus one bracket width
     * per marker already passed, so the markers take no space. Example: "ab[cd]e" draws ab at 10,
     * cd at 10 + width("ab") and e at 10 + width("abcd"), taking ] as wide as [.
     */
    private void drawMarkedText(Graphics g, final String str, final int x, final int y) {
        int start = 0;
        int end = 0;
        final int openCount = countChar(str, '[');
        final int closeCount = countChar(str, ']');
        // Without markers the line is drawn in whatever colour highlightRed already holds.
        if (openCount == 0 && closeCount == 0) {
            drawColoredText(g, str, 10, y);
            return;
        }
        final int charWidth = Config.font.charWidth('[');
        // More [ than ]: the line ends inside a span, as while typing, so after the closed pairs
        // its tail is red. Example: "ab[cd" draws ab in black at 10 and cd in red.
        if (openCount > closeCount) {
            for (int i = 0; i < closeCount; ++i) {
                // end is 0 until the first span is closed, so the first piece starts at index 0.
                if (end != 0) {
                    start = end + 1;
                }
                final int open = str.indexOf(91, start);
                highlightRed = false;
                drawColoredText(g, str.substring(start, open), 10 + Config.font.stringWidth(str.substring(0, start)) - (i << 1) * charWidth, y);
                start = open + 1;
                end = str.indexOf(93, start);
                highlightRed = true;
                drawColoredText(g, str.substring(start, end), 10 + Config.font.stringWidth(str.substring(0, start)) - ((i << 1) + 1) * charWidth, y);
            }
            // start moves past the last ], so the text up to the final unclosed [ is drawn in
            // black.
            if (end != 0) {
                start = end + 1;
            }
            final int lastOpen = str.indexOf(91, start);
            highlightRed = false;
            drawColoredText(g, str.substring(start, lastOpen), 10 + Config.font.stringWidth(str.substring(0, start)) - (closeCount << 1) * charWidth, y);
            final int tail = lastOpen + 1;
            final int length = str.length();
            highlightRed = true;
            drawColoredText(g, str.substring(tail, length), 10 + Config.font.stringWidth(str.substring(0, tail)) - ((closeCount << 1) + 1) * charWidth, y);
        }
        else if (openCount < closeCount) {
            for (int i = 0; i < openCount; ++i) {
                if (end != 0) {
                    start = end + 1;
                }
                final int close = str.indexOf(93, start);
                highlightRed = true;
                drawColoredText(g, str.substring(start, close), 10 + Config.font.stringWidth(str.substring(0, start)) - (i << 1) * charWidth, y);
                start = close + 1;
                end = str.indexOf(91, start);
                highlightRed = false;
                drawColoredText(g, str.substring(start, end), 10 + Config.font.stringWidth(str.substring(0, start)) - ((i << 1) + 1) * charWidth, y);
            }
            if (end != 0) {
                start = end + 1;
            }
            final int lastClose = str.indexOf(93, start);
            highlightRed = true;
            drawColoredText(g, str.substring(start, lastClose), 10 + Config.font.stringWidth(str.substring(0, start)) - (openCount << 1) * charWidth, y);
            final int tail = lastClose + 1;
            final int length = str.length();
            highlightRed = false;
            drawColoredText(g, str.substring(tail, length), 10 + Config.font.stringWidth(str.substring(0, tail)) - ((openCount << 1) + 1) * charWidth, y);
        }
        else if (str.indexOf(91) < str.indexOf(93)) {
            for (int i = 0; i < closeCount; ++i) {
                if (end != 0) {
                    start = end + 1;
                }
                final int open = str.indexOf(91, start);
                highlightRed = false;
                drawColoredText(g, str.substring(start, open), 10 + Config.font.stringWidth(str.substring(0, start)) - (i << 1) * charWidth, y);
                start = open + 1;
                end = str.indexOf(93, start);
                highlightRed = true;
                drawColoredText(g, str.substring(start, end), 10 + Config.font.stringWidth(str.substring(0, start)) - ((i << 1) + 1) * charWidth, y);
            }
            start = end + 1;
            final int length = str.length();
            highlightRed = false;
            drawColoredText(g, str.substring(start, length), 10 + Config.font.stringWidth(str.substring(0, start)) - (closeCount << 1) * charWidth, y);
        }
        else {
            for (int i = 0; i < openCount; ++i) {
                if (end != 0) {
                    start = end + 1;
                }
                final int close = str.indexOf(93, start);
                highlightRed = true;
                drawColoredText(g, str.substring(start, close), 10 + Config.font.stringWidth(str.substring(0, start)) - (i << 1) * charWidth, y);
                start = close + 1;
                end = str.indexOf(91, start);
                highlightRed = false;
                drawColoredText(g, str.substring(start, end), 10 + Config.font.stringWidth(str.substring(0, start)) - ((i << 1) + 1) * charWidth, y);
            }
            start = end + 1;
            final int length = str.length();
            highlightRed = true;
            drawColoredText(g, str.substring(start, length), 10 + Config.font.stringWidth(str.substring(0, start)) - (openCount << 1) * charWidth, y);
        }
    }

    /**
     * Draws in red or black according to highlightRed and leaves the flag unchanged, so the colour
     * carries over to later calls.
     */
    private void drawColoredText(final Graphics graphics, final String str, final int x, final int y) {
        if (highlightRed) {
            graphics.setColor(16711680);
        }
        else {
            graphics.setColor(0);
        }
        graphics.drawString(str.toString(), x, y, 20);
    }

    /**
     * Counts occurrences of c by repeated indexOf; an empty string gives 0.
     */
    private static int countChar(final String s, final char c) {
        int n = 0;
        int i = s.indexOf(c);
        while (i >= 0) {
            ++n;
            i = s.indexOf(c, i + 1);
        }
        return n;
    }

    /**
     * Loads what a scene needs before drawing it: scene 14's background and scene 20's loading
     * sprite only once, but the scene 17 and 18 pictures on every call.
     */
    private void prepareScene(int n) {
        switch (n) {
            case 14:
                if (backgroundImage == null) {
                    backgroundImage = GameUtil.loadImage("/mainback.png");
                }
                return;
            case 16:
                // Every path through this case clears frameImage, whichever overlay flags are set.
                if (!battle.hasOpening && !battle.hasTitle && !battle.hasBoss && !battle.hasReward && (battle.hasEnding || battle.hasTip)) {
                    if (battle.hasEnding) {
                        frameImage = null;
                        return;
                    }
                    if (battle.hasTip) {
                        frameImage = null;
                        return;
                    }
                }
                else {
                    frameImage = null;
                    return;
                }
                break;
            case 17:
                frameImage = null;
                overlayImage = GameUtil.loadImage("/menu/gameover.png");
                return;
            case 18:
                overlayImage = GameUtil.loadImage("/menu/theEnd.png");
                return;
            // Creates the loading sprite once; render releases it when loading ends, so the next
            // loading scene creates it again.
            case 20:
                if (loadingSprite == null) {
                    loadingSprite = new Sprite("/", "loading");
                    return;
                }
                break;
        }
    }

    /**
     * Drops the image references of the scene being left; scenes 15 and 20 release nothing here,
     * and the loading sprite is released by render's load teardown instead.
     */
    public final void releaseScene(int n) {
        switch (n) {
            case 14:
                frameImage = null;
                backgroundImage = null;
                arrowImage = null;
                return;
            case 17:
                frameImage = null;
                overlayImage = null;
                return;
            case 19:
                frameImage = null;
                return;
            case 16:
                frameImage = null;
                backgroundImage = null;
                arrowImage = null;
                return;
            case 18:
                overlayImage = null;
                break;
            case 20:
                break;
        }
    }

    /**
     * Confirm handling for dialog text: while typing, the first press shows the whole window, and
     * the next press moves on two lines, then to the next page, and after the last page resets the
     * cursor and sets sceneReady. Example: a page of 5 lines shows windows at 0, 2 and 4; from 4
     * the index becomes 6, past the end, so the page turns.
     */
    private void advanceText() {
        if (waitingInput) {
            waitingInput = false;
            lineIndex += 2;
            textPhase = 0;
            charIndex = 0;
            // The window ran past the page's last line, so the next page starts with lineIndex
            // back at 0.
            if (lineIndex >= lines.length) {
                lineIndex = 0;
                ++pageIndex;
                // pageCount comes from the last drawDialog call, so drawDialog must already have
                // drawn this dialog before a press reaches here.
                if (pageIndex >= pageCount) {
                    textPhase = 0;
                    lineIndex = 0;
                    pageIndex = 0;
                    textOffset = 0;
                    charIndex = 0;
                    sceneReady = true;
                }
                System.gc();
            }
        }
        else {
            // Jumps to the full display: phase 2 when two or more lines are left, otherwise phase
            // 1, which waits at once because only one line remains.
            waitingInput = true;
            if (lines.length - lineIndex >= 2) {
                textPhase = 2;
            }
            else {
                textPhase = 1;
            }
        }
    }
}
