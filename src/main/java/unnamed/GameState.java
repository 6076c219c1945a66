/*
 * Runs one battle screen through a numbered stage sequence. It picks each stage's enemy count,
 * enemy codes and reward, paints the battle, and decides which story scene or canvas mode comes
 * next. paint is the hub: it ends play when energy runs out (or, in game mode 13, when the wallet
 * is empty), loads stage data according to mode, renders through BattleScreen, and then either
 * detours to stage -1 or -2 or hands off to the next scene. advanceStage later moves currentStage
 * on, and needsInit gates configuration so it runs once per request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameState extends BaseScreen
{

    /**
     * The flag argument has no effect; the call only sets needsInit, so the next paint in mode 20
     * reconfigures the stage from currentStage.
     */
    public void requestReset(boolean flag)
    {
        needsInit = true;
    }

    public GameState(GameApp gameapp)
    {
        super(gameapp);
        needsInit = true;
        // Play begins at stage 1, the only stage from which the hasBoss detour can fire.
        currentStage = 1;
        arenaLoaded = false;
        thiefLoaded = false;
        bossStage = false;
        reduced = false;
        hasBoss = false;
        hasReward = false;
        hasTitle = false;
        hasEnding = false;
        hasTip = false;
        hasOpening = false;
        battleScreen = new BattleScreen(gameapp);
        storyScene = gameapp.getStoryScene();
    }

    public void startLoading()
    {
        // Stamps the start time on the story scene and sets the static scene number before the
        // loader thread starts, so both are in place when it runs.
        storyScene.loadStartTime = System.currentTimeMillis();
        StoryScene.currentScene = 20;
        // The StateUpdater is created once and reused, but each call starts a new Thread around
        // it.
        if(loader == null)
            loader = new StateUpdater(this);
        (new Thread(loader)).start();
    }

    void loadArenaStage()
    {
        // arenaLoaded is never cleared in this class, so this fixed table loads at most once per
        // GameState instance, however often mode 21 paints.
        if(!arenaLoaded)
        {
            arenaLoaded = true;
            enemyCount = 100;
            needsInit = false;
            enemyCodes = (new int[] {
                1, 12
            });
        }
    }

    /**
     * Half-size counterpart of loadArenaStage, with one code instead of two, guarded by its own
     * once-only flag.
     */
    void loadThiefStage()
    {
        if(!thiefLoaded)
        {
            thiefLoaded = true;
            reduced = true;
            enemyCount = 50;
            needsInit = false;
            enemyCodes = (new int[] {
                8
            });
        }
    }

    // Sets enemyCount, codes and reward for the current stage number
    void configureStage()
    {
        // Runs at most once per reset request, because it clears needsInit itself. Values outside
        // -2..30 (such as 999) only update baseStage and keep the previous enemyCount, codes and reward.
        if(!needsInit)
            return;
        // Both flags are cleared on every configuration, so bossStage ends up true only for stages
        // 30 and -1, and a reduced set by loadThiefStage does not carry over.
        reduced = false;
        bossStage = false;
        needsInit = false;
        // baseStage records the stage number even when the switch matches nothing, so it can read
        // 999 while the enemy data comes from a fixed table.
        baseStage = currentStage;
        switch(currentStage)
        {
        default:
            break;

        // Case 30 uses break rather than return, which has the same effect because nothing follows
        // the switch.
        case 30:
            bossStage = true;
            enemyCount = 1;
            enemyCodes = (new int[] {
                16
            });
            reward = 0;
            break;

        case -1:
            bossStage = true;
            enemyCount = 1;
            enemyCodes = (new int[] {
                13
            });
            reward = 15;
            return;

        case -2:
            enemyCount = 20;
            enemyCodes = (new int[] {
                8
            });
            reward = 0;
            return;

        // Rewards rise in steps: stages 1 to 9 give 15, 10 to 18 give 25, 19 to 26 give 40, then
        // 50, 75 and 100 for 27 to 29. For example, stage 12 shares case 11 and loads 50 enemies
        // with codes {1, 7} and reward 25.
        case 1:
            enemyCount = 16;
            enemyCodes = (new int[] {
                1, 2
            });
            reward = 15;
            return;

        case 2:
            enemyCount = 30;
            enemyCodes = (new int[] {
                1, 3
            });
            reward = 15;
            return;

        case 3:
            enemyCount = 35;
            enemyCodes = (new int[] {
                1, 3
            });
            reward = 15;
            return;

        case 4:
            enemyCount = 35;
            enemyCodes = (new int[] {
                1, 4
            });
            reward = 15;
            return;

        case 5:
            enemyCount = 40;
            enemyCodes = (new int[] {
                1, 4
            });
            reward = 15;
            return;

        case 6:
            enemyCount = 40;
            enemyCodes = (new int[] {
                1, 5
            });
            reward = 15;
            return;

        case 7:
            enemyCount = 45;
            enemyCodes = (new int[] {
                1, 5
            });
            reward = 15;
            return;

        case 8:
            enemyCount = 45;
            enemyCodes = (new int[] {
                1, 6
            });
            reward = 15;
            return;

        case 9:
            enemyCount = 50;
            enemyCodes = (new int[] {
                1, 6
            });
            reward = 15;
            return;

        case 10:
            enemyCount = 50;
            enemyCodes = (new int[] {
                1, 7
            });
            reward = 25;
            return;

        case 11:
        case 12:
            enemyCount = 50;
            enemyCodes = (new int[] {
                1, 7
            });
            reward = 25;
            return;

        case 13:
            enemyCount = 50;
            enemyCodes = (new int[] {
                1, 8
            });
            reward = 25;
            return;

        case 14:
            enemyCount = 55;
            enemyCodes = (new int[] {
                1, 8
            });
            reward = 25;
            return;

        case 15:
            enemyCount = 55;
            enemyCodes = (new int[] {
                1, 8
            });
            reward = 25;
            return;

        case 16:
        case 17:
        case 18:
            enemyCount = 55;
            enemyCodes = (new int[] {
                1, 9
            });
            reward = 25;
            return;

        case 19:
            enemyCount = 65;
            enemyCodes = (new int[] {
                1, 9
            });
            reward = 40;
            return;

        case 20:
            enemyCount = 65;
            enemyCodes = (new int[] {
                1, 10
            });
            reward = 40;
            return;

        case 21:
            enemyCount = 65;
            enemyCodes = (new int[] {
                1, 10
            });
            reward = 40;
            return;

        case 22:
            enemyCount = 70;
            enemyCodes = (new int[] {
                1, 10
            });
            reward = 40;
            return;

        case 23:
            enemyCount = 70;
            enemyCodes = (new int[] {
                1, 11
            });
            reward = 40;
            return;

        case 24:
            enemyCount = 75;
            enemyCodes = (new int[] {
                1, 11
            });
            reward = 40;
            return;

        case 25:
            enemyCount = 75;
            enemyCodes = (new int[] {
                1, 12
            });
            reward = 40;
            return;

        case 26:
            enemyCount = 85;
            enemyCodes = (new int[] {
                1, 12
            });
            reward = 40;
            return;

        case 27:
            enemyCount = 90;
            enemyCodes = (new int[] {
                1, 12
            });
            reward = 50;
            return;

        case 28:
            enemyCount = 100;
            enemyCodes = (new int[] {
                1, 12
            });
            reward = 75;
            return;

        case 29:
            enemyCount = 110;
            enemyCodes = (new int[] {
                1, 12
            });
            reward = 100;
            return;
        }
    }

    public void paint(Graphics g)
    {
        // The energy check runs before any configuration or rendering, so a defeated player never
        // gets the stage set up or drawn.
        if(battleScreen.getHealthState().energy <= 0)
        {
            input.setListener(this, false);
            storyScene.changeScene(17);
            return;
        }
        
        // Game mode 13 adds a second end condition on the shared wallet, with the same input
        // release and scene 17 as a defeat.
        if(storyScene.gameMode == 13)
        {
            if(GameApp.wallet.value <= 0)
            {
                input.setListener(this, false);
                storyScene.changeScene(17);
                return;
            }
        }
        
        // mode chooses where stage data comes from: 20 uses the currentStage table, 21 and 22 use
        // fixed tables, and any other value skips configuration and only renders.
        if(mode == 20) {
            configureStage();
        }
        else if(mode == 21) {
            loadArenaStage();
            // 999 falls outside every stage case, so a later configureStage keeps the enemyCount and
            // codes just loaded.
            currentStage = 999;
        } else if(mode == 22) {
            loadThiefStage();
            currentStage = 999;
        }
        
        // Rendering happens only after the stage data above is in place for this frame.
        battleScreen.render(g);
        // On stage -1 with hasReward set, an enemy-wave ammo count of 6 or more leaves for scene
        // 16 with the story scene's rewardFlag raised.
        if(!needsInit && currentStage == -1 && battleScreen.getEnemyWave().ammo >= 6 && hasReward)
        {
            needsInit = false;
            storyScene.rewardFlag = true;
            storyScene.changeScene(16);
            return;
        }
        // In mode 20, configureStage has already cleared needsInit, so the transition checks below
        // only fire if needsInit has been set again, as requestReset does.
        if(!needsInit)
            return;
        // needsInit is still true here, so setting currentStage before configureStage lets it load
        // the -1 entry. previousStage is saved so that advanceStage later resumes at stage 2.
        if(currentStage == 1 && hasBoss)
        {
            previousStage = currentStage;
            currentStage = -1;
            configureStage();
            needsInit = false;
            // The enemy wave's fired flag is set before the scene change, so the detour stage
            // starts with it already true.
            battleScreen.getEnemyWave().fired = true;
            storyScene.bossFight = true;
            storyScene.changeScene(16);
            return;
        }
        // Same detour pattern as stage 1, but to stage -2, which advanceStage turns into 11 or 21.
        if((currentStage == 10 || currentStage == 20) && ready)
        {
            previousStage = currentStage;
            currentStage = -2;
            configureStage();
            needsInit = false;
            battleScreen.getEnemyWave().fired = true;
            storyScene.changeScene(15);
            return;
        }
        else
        {
            // The stage ends without a detour: fence energy rises by 40 and input is released
            // before the next canvas mode is chosen.
            GameApp.fence.setEnergy(GameApp.fence.energy + 40);
            input.setListener(this, false);
            // Uses the story scene's battle object's flags, not this instance's hasEnding and
            // hasTip, to choose between scene 16 with mode 300 and plain mode 306.
            if(storyScene.battle.hasEnding || storyScene.battle.hasTip)
            {
                storyScene.changeScene(16);
                super.context.getCanvas().scene.setMode(300);
                return;
            } else
            {
                super.context.getCanvas().scene.setMode(306);
                return;
            }
        }
    }

    public void onUpdate()
    {
    }

    public void onKey(int i)
    {
    }

    public int getMode()
    {
        return mode;
    }

    public int getReward()
    {
        return reward;
    }

    /**
     * Holds currentStage as it was at the last configureStage, so it stays fixed after
     * advanceStage has moved on.
     */
    public int getBaseStage()
    {
        return baseStage;
    }

    /**
     * Stages -1 and -2 are detours that resume one past the stage they interrupted (previousStage 10,
     * then -2, then 11). Stage 30 wraps back to 1.
     */
    public void advanceStage()
    {
        // Any other value is incremented, so 29 becomes 30 and a fixed-table 999 becomes 1000,
        // which configureStage also leaves outside its cases.
        if(currentStage == -1)
            currentStage = previousStage + 1;
        else
        if(currentStage == -2)
            currentStage = previousStage + 1;
        else
        if(currentStage == 30)
            currentStage = 1;
        else
            currentStage++;
        System.out.println((new StringBuffer("curToll = ")).append(currentStage).toString());
    }

    public BattleScreen getView()
    {
        return battleScreen;
    }

    public void reset()
    {
        // battleScreen stays referenced after release, so this instance can still be painted.
        openingLines = null;
        rewardLines = null;
        bossLines = null;
        endingLines = null;
        battleScreen.release();
        // clearCache is a static call, so it is not tied to this instance.
        Sprite.clearCache();
    }

    public BattleScreen battleScreen;
    /**
     * True while the next paint should configure the stage and run the transition checks.
     */
    boolean needsInit;
    /**
     * Holds 1..30 for regular stages, -1 or -2 during a detour, or 999 after a fixed table loads.
     */
    public int currentStage;
    /**
     * The stage that was interrupted by a -1 or -2 detour, read by advanceStage to resume one past
     * it.
     */
    public int previousStage;
    /**
     * Compared in paint against 20, 21 and 22; this class only reads it.
     */
    int mode;
    int baseStage;
    /**
     * Together with enemyCodes, describes the enemies of the stage last loaded. Each load assigns
     * a new codes array rather than filling the old one.
     */
    int enemyCount;
    int enemyCodes[];
    int reward;
    private boolean arenaLoaded;
    private boolean thiefLoaded;
    public boolean bossStage;
    /**
     * True only after loadThiefStage, until the next configureStage clears it.
     */
    public boolean reduced;
    /**
     * Set on stage 1, this sends the next reset to boss stage -1 instead of ending the stage
     * normally.
     */
    public boolean hasBoss;
    /**
     * Set on stage 10 or 20, this sends the next reset to stage -2.
     */
    public boolean ready;
    public boolean hasReward;
    public boolean hasTitle;
    public boolean hasEnding;
    public boolean hasTip;
    public boolean hasOpening;
    /**
     * These line arrays are dropped to null by reset.
     */
    public String openingLines[];
    public String bossLines[];
    public String rewardLines[];
    public String endingLines[];
    public StateUpdater loader;
    StoryScene storyScene;
      

	public boolean won;
	public boolean failed;
	public boolean secondaryVisible;
}
