package unnamed;

/**
 * Base for key-driven screens; caches the app's shared scene factory, input controller and data
 * holder so subclasses need no lookups.
 */
public abstract class BaseScreen implements EventListener {
    public ChoiceDialog sprites;
    public InputController input;
    public MenuBar resources;
    public GameApp context;

    public BaseScreen(GameApp app) {
        this.context = app;
        this.sprites = app.getChoiceDialog();
        this.input = app.getInput();
        this.resources = app.getMenuBar();
    }

    public abstract void onUpdate();

    public abstract void onKey(int key);
}
