/*
 * Holds the game's shared state and builds its screens. The constructor wires the menu bar,
 * dialog, input controller, menus and story scene to this instance, loads the item table and
 * resets the player stats. Most flags, the wallet and the stats live in static fields that the
 * rest of the game reads and writes directly. selectScene maps a state number to one of the built
 * screens and records it as the current scene, which the canvas then shows.
 */
package unnamed;

import com.velvalia.gardenwar.GWMidlet;

public final class GameApp {

	public static boolean[] flags = new boolean[3];
	public static String[] slotNames = new String[3];
	
	private GWMidlet gameMidlet;
	private InputController input;
	private ChoiceDialog choiceDialog;
	private MenuBar menuBar;
	private MainMenuScreen mainMenu;
	private GardenMenu gardenMenu;
	private Scene sceneMenu;
	private ExitScreen exitScreen;
	
	private static Scene currentScene;
	
	public static PlayerStats fence;
	
	public static int selectedSlot;
	public static String pendingUrl;
	public static Wallet wallet = new Wallet();
	public ItemTable itemTable = new ItemTable();
	private StoryScene storyScene;
	
	public static boolean pauseRequest;
	public static boolean raceUnlocked;
	public static boolean sneakUnlocked;
	public static boolean hasHeroUnlocked;
	public static boolean rosewallBuilt;
	public static boolean armPressed;
	public static boolean skipPressed;
	//放音
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean firstRun;
	public static boolean needsRestart;
	public static boolean demoMode;
	public static int difficulty;
	
	public GameApp(GWMidlet midlet) 
	{
		
		gameMidlet = midlet;
		menuBar = new MenuBar();
		choiceDialog = new ChoiceDialog(this);
		input = new InputController(this);
		gardenMenu = new GardenMenu(this);
		mainMenu = new MainMenuScreen(this);
		
		// The exit screen is only built in the small layout; otherwise it stays null, and state 5
		// then yields null from selectScene.
		if (Config.useSmallLayout) 
		{
			exitScreen = new ExitScreen(this);
		} 
		 
		
			
		
		
		storyScene = new StoryScene(this);
		
		this.itemTable.init();
		
		initData();
	}
	
	public static void initData()
	{
		// Replaces the shared stats object with a fresh one at full energy 200 and no wall or
		// thorn upgrades; because it is static, it can reset the stats without an instance.
		fence = new PlayerStats();
		fence.maxEnergy = 200;
		fence.setEnergy(200);
		fence.wallType = 0;
		fence.wallLevel = 0;
		fence.thornDamage = 0;
	}
			
	public final GameCanvas getCanvas() 
	{
		return gameMidlet.canvas;
	}

	public final GWMidlet getMidlet() 
	{
		return gameMidlet;
	}

	public final InputController getInput() 
	{
		return input;
	}

	public final ChoiceDialog getChoiceDialog() 
	{
		return choiceDialog;
	}

	public final MenuBar getMenuBar() 
	{
		return menuBar;
	}

	public final ItemTable getItemTable() 
	{
		return itemTable;
	}

	public final StoryScene getStoryScene() 
	{
		return storyScene;
	}

	/**
	 * States 1, 2, 3 and 5 map to screens; any other value leaves the current scene as it was and
	 * returns it.
	 */
	public final Scene selectScene(int state) 
	{
		
		switch (state) {
		case 1:
			currentScene = sceneMenu;
			break;
		case 2:
			currentScene = mainMenu;
			break;
		case 3:
			currentScene = gardenMenu;
			break;
		case 5:
			currentScene = exitScreen;
			break;
		
		}
		
		return currentScene;
	}

	
	
	public static String uuid;
	public static int savedEnergy;
}
