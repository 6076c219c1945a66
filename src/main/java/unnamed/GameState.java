package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameState extends BaseScreen
{

    /**
     * The argument is ignored; every call schedules a reconfiguration on the next paint.
     */
    public void requestReset(boolean flag)
    {
        needsInit = true;
    }

    public GameState(GameApp gameapp)
    {
        super(gameapp);
        needsInit = true;
        // Play begins at toll 1, the only toll from which the autoStart detour can fire.
        currentToll = 1;
        mainLoaded = false;
        altLoaded = false;
        isTerminal = false;
        reduced = false;
        autoStart = false;
        allowed = false;
        hasRoute = false;
        hasPlate = false;
        paidOnce = false;
        exempt = false;
        tollView = new BattleScreen(gameapp);
        navigator = gameapp.getMessageHolder();
    }

    public void startLoading()
    {
        // The start time is stamped before the thread starts, so it also covers thread start-up.
        navigator.loadStartTime = System.currentTimeMillis();
        StoryScene.currentScene = 20;
        // One updater is reused, but each call starts a fresh thread on it.
        if(loader == null)
            loader = new StateUpdater(this);
        (new Thread(loader)).start();
    }

    void loadMainTolls()
    {
        // The loaded flags are never cleared in this class, so this table is applied at most once
        // per instance.
        if(!mainLoaded)
        {
            mainLoaded = true;
            amount = 100;
            // Clearing needsInit stops paint from running its transition logic right after the
            // table loads.
            needsInit = false;
            tollCodes = (new int[] {
                1, 12
            });
        }
    }

    /**
     * Half-price counterpart of loadMainTolls, with one code instead of two, guarded by its own
     * once-only flag.
     */
    void loadAltTolls()
    {
        if(!altLoaded)
        {
            altLoaded = true;
            reduced = true;
            amount = 50;
            needsInit = false;
            tollCodes = (new int[] {
                8
            });
        }
    }

    // Sets amount, codes and rate for the current toll number
    void configureToll()
    {
        // Runs at most once per reset request, because it clears needsInit itself. Values outside
        // -2..30 (such as 999) only update baseToll and keep the previous amount, codes and rate.
        if(!needsInit)
            return;
        reduced = false;
        isTerminal = false;
        needsInit = false;
        baseToll = currentToll;
        switch(currentToll)
        {
        default:
            break;

        // Ends with break rather than return, which has the same effect because nothing follows
        // the switch.
        case 30:
            isTerminal = true;
            amount = 1;
            tollCodes = (new int[] {
                16
            });
            rate = 0;
            break;

        case -1:
            isTerminal = true;
            amount = 1;
            tollCodes = (new int[] {
                13
            });
            rate = 15;
            return;

        case -2:
            amount = 20;
            tollCodes = (new int[] {
                8
            });
            rate = 0;
            return;

        case 1:
            amount = 16;
            tollCodes = (new int[] {
                1, 2
            });
            rate = 15;
            return;

        case 2:
            amount = 30;
            tollCodes = (new int[] {
                1, 3
            });
            rate = 15;
            return;

        case 3:
            amount = 35;
            tollCodes = (new int[] {
                1, 3
            });
            rate = 15;
            return;

        case 4:
            amount = 35;
            tollCodes = (new int[] {
                1, 4
            });
            rate = 15;
            return;

        case 5:
            amount = 40;
            tollCodes = (new int[] {
                1, 4
            });
            rate = 15;
            return;

        case 6:
            amount = 40;
            tollCodes = (new int[] {
                1, 5
            });
            rate = 15;
            return;

        case 7:
            amount = 45;
            tollCodes = (new int[] {
                1, 5
            });
            rate = 15;
            return;

        case 8:
            amount = 45;
            tollCodes = (new int[] {
                1, 6
            });
            rate = 15;
            return;

        case 9:
            amount = 50;
            tollCodes = (new int[] {
                1, 6
            });
            rate = 15;
            return;

        case 10:
            amount = 50;
            tollCodes = (new int[] {
                1, 7
            });
            rate = 25;
            return;

        case 11:
        case 12:
            amount = 50;
            tollCodes = (new int[] {
                1, 7
            });
            rate = 25;
            return;

        case 13:
            amount = 50;
            tollCodes = (new int[] {
                1, 8
            });
            rate = 25;
            return;

        case 14:
            amount = 55;
            tollCodes = (new int[] {
                1, 8
            });
            rate = 25;
            return;

        case 15:
            amount = 55;
            tollCodes = (new int[] {
                1, 8
            });
            rate = 25;
            return;

        case 16:
        case 17:
        case 18:
            amount = 55;
            tollCodes = (new int[] {
                1, 9
            });
            rate = 25;
            return;

        case 19:
            amount = 65;
            tollCodes = (new int[] {
                1, 9
            });
            rate = 40;
            return;

        case 20:
            amount = 65;
            tollCodes = (new int[] {
                1, 10
            });
            rate = 40;
            return;

        case 21:
            amount = 65;
            tollCodes = (new int[] {
                1, 10
            });
            rate = 40;
            return;

        case 22:
            amount = 70;
            tollCodes = (new int[] {
                1, 10
            });
            rate = 40;
            return;

        case 23:
            amount = 70;
            tollCodes = (new int[] {
                1, 11
            });
            rate = 40;
            return;

        case 24:
            amount = 75;
            tollCodes = (new int[] {
                1, 11
            });
            rate = 40;
            return;

        case 25:
            amount = 75;
            tollCodes = (new int[] {
                1, 12
            });
            rate = 40;
            return;

        case 26:
            amount = 85;
            tollCodes = (new int[] {
                1, 12
            });
            rate = 40;
            return;

        case 27:
            amount = 90;
            tollCodes = (new int[] {
                1, 12
            });
            rate = 50;
            return;

        case 28:
            amount = 100;
            tollCodes = (new int[] {
                1, 12
            });
            rate = 75;
            return;

        case 29:
            amount = 110;
            tollCodes = (new int[] {
                1, 12
            });
            rate = 100;
            return;
        }
    }

    public void paint(Graphics g)
    {
        PlayerStats playerstats;
        // The energy check runs before any configuration or rendering, so a defeated player never
        // gets the toll set up or drawn.
        if((playerstats = tollView.getHealthState()).energy <= 0)
        {
            input.setListener(this, false);
            navigator.changeScene(17);
            return;
        }
        
        // Only gameMode 13 ends the screen on an empty wallet; in other modes the wallet is not
        // checked.
        if(navigator.gameMode == 13)
        {
            Wallet wallet;
            if((wallet = GameApp.wallet).value <= 0)
            {
                input.setListener(this, false);
                navigator.changeScene(17);
                return;
            }
        }
        
        if(mode == 20) {
            configureToll();
        }
        else if(mode == 21) {
            loadMainTolls();
            // 999 falls outside every toll case, so a later configureToll keeps the amount and
            // codes just loaded.
            currentToll = 999;
        } else if(mode == 22) {
            loadAltTolls();
            currentToll = 999;
        }
        
        tollView.render(g);
        if(!needsInit && currentToll == -1 && tollView.getEnemyWave().ammo >= 6 && allowed)
        {
            needsInit = false;
            navigator.rewardFlag = true;
            navigator.changeScene(16);
            return;
        }
        // Without a pending reset, drawing is the only work done this frame.
        if(!needsInit)
            return;
        // needsInit is still true here, so setting currentToll before configureToll lets it load
        // the -1 entry. previousToll is saved so that advanceToll later resumes at toll 2.
        if(currentToll == 1 && autoStart)
        {
            previousToll = currentToll;
            currentToll = -1;
            configureToll();
            needsInit = false;
            tollView.getEnemyWave().fired = true;
            navigator.battleMode = true;
            navigator.changeScene(16);
            return;
        }
        // Same detour pattern as toll 1, but to toll -2, which advanceToll turns into 11 or 21.
        if((currentToll == 10 || currentToll == 20) && ready)
        {
            previousToll = currentToll;
            currentToll = -2;
            configureToll();
            needsInit = false;
            tollView.getEnemyWave().fired = true;
            navigator.changeScene(15);
            return;
        }
        else
        {
            // Reached whenever a reset is pending and no detour applies. It grants 40 energy and
            // leaves this screen, to state 300 if either battle flag is set and to 306 otherwise.
            PlayerStats playerstats1;
            int i = 40;
            GameApp.player.setEnergy((playerstats1 = GameApp.player).energy + i);
            input.setListener(this, false);
            GameCanvas gameCanvas;
            if(navigator.battle.hasPlate || navigator.battle.paidOnce)
            {
                navigator.changeScene(16);
                (gameCanvas = super.context.getCanvas()).scene.setMode(300);
                return;
            } else
            {
                (gameCanvas = super.context.getCanvas()).scene.setMode(306);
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

    public int getRate()
    {
        return rate;
    }

    public int getBaseToll()
    {
        return baseToll;
    }

    /**
     * Tolls -1 and -2 are detours that resume one past the toll they interrupted (previousToll 10,
     * then -2, then 11). Toll 30 wraps back to 1.
     */
    public void advanceToll()
    {
        if(currentToll == -1)
            currentToll = previousToll + 1;
        else
        if(currentToll == -2)
            currentToll = previousToll + 1;
        else
        if(currentToll == 30)
            currentToll = 1;
        else
            currentToll++;
        System.out.println((new StringBuffer("curToll = ")).append(currentToll).toString());
    }

    public BattleScreen getView()
    {
        return tollView;
    }

    public void reset()
    {
        // tollView stays referenced after release, so this instance can still be painted.
        descriptions = null;
        footers = null;
        headers = null;
        labels = null;
        tollView.release();
        Sprite.clearCache();
    }

    public BattleScreen tollView;
    /**
     * True while the next paint should configure the toll and run the transition checks.
     */
    boolean needsInit;
    /**
     * Holds 1..30 for regular tolls, -1 or -2 during a detour, or 999 after a fixed table loads.
     */
    public int currentToll;
    public int previousToll;
    int mode;
    int baseToll;
    int amount;
    int tollCodes[];
    int rate;
    private boolean mainLoaded;
    private boolean altLoaded;
    public boolean isTerminal;
    public boolean reduced;
    public boolean autoStart;
    public boolean ready;
    public boolean allowed;
    public boolean hasRoute;
    public boolean hasPlate;
    public boolean paidOnce;
    public boolean exempt;
    public String descriptions[];
    public String headers[];
    public String footers[];
    public String labels[];
    public StateUpdater loader;
    StoryScene navigator;
      

	public boolean won;
	public boolean failed;
	public boolean secondaryVisible;
}
