package unnamed;

/**
 * Base for key-driven screens; caches the app's shared choice dialog, input controller and menu
 * bar so subclasses need no lookups.
 */
public abstract class BaseScreen implements EventListener {
    public ChoiceDialog choiceDialog;
    public InputController input;
    public MenuBar menuBar;
    public GameApp context;

    public BaseScreen(GameApp app) {
        this.context = app;
        this.choiceDialog = app.getChoiceDialog();
        this.input = app.getInput();
        this.menuBar = app.getMenuBar();
    }

    public abstract void onUpdate();

    public abstract void onKey(int key);
}
