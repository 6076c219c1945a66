/*
 * Turns the pending input event held in static fields into calls on a screen, once per update.
 * update first runs tick: while the choice dialog is active, tick routes the event to the canvas
 * scene's handlePointer and closes timed dialogs. Unless keyCode is -10, update then sends key
 * presses, key releases and bottom-bar taps either to the listener set by setListener or to the
 * canvas's current scene. Taps on the left, right and middle bottom boxes become the key codes -6,
 * -7 and -5. The event is cleared after dispatch, so each event is handled once.
 */
package unnamed;

public final class InputController {
    GameApp context;
    public static int keyCode;
    public static int eventType;
    public static int pointerX;
    public static int pointerY;
    public static int repeatKey;
    long lastTime;
    boolean useListener;
    BaseScreen listener;
    private ChoiceDialog choiceDialog;
    public static int dialogFrames;

    public InputController(GameApp app) {
        this.context = app;
        this.choiceDialog = app.getChoiceDialog();
    }

    /**
     * repeatKey is left alone here; only the key release and pointer release branches clear it.
     */
    private static void clearEvent() {
        eventType = 0;
        keyCode = 0;
        pointerX = 0;
        pointerY = 0;
    }

    public final void update() {
        // While the dialog is active, tick consumes and clears the event, so the dispatch below
        // sees eventType 0 and does nothing on that frame.
        this.tick();
        // Key -10 stops dispatch for this frame without clearing the event, so it stays pending.
        if (keyCode == -10) {
            return;
        }

        if (this.useListener) {
            // eventType holds the event kind: 1 a key press (code in keyCode), 2 a key release,
            // 3 a tap at (pointerX, pointerY), and 4 a pointer release.
            switch (eventType) {
                case 1: {
                    this.lastTime = System.currentTimeMillis();
                    this.listener.onKey(keyCode);
                    break;
                }
                case 2: {
                    // A key release resets repeatKey and calls the listener's onUpdate rather than
                    // a key method.
                    repeatKey = 0;
                    this.listener.onUpdate();
                    break;
                }
                case 3: {
                    // Taps are tested left, then right, then middle; the first box hit wins, and a
                    // tap outside all three is dropped.
                    if (hitLeftButton(pointerX, pointerY)) {
                        this.listener.onKey(-6);
                        break;
                    }

                    if (hitRightButton(pointerX, pointerY)) {
                        this.listener.onKey(-7);
                        break;
                    }

                    if (hitMiddleButton(pointerX, pointerY)) {
                        this.listener.onKey(-5);
                    }
                    break;
                }
                case 4: {
                    repeatKey = 0;
                    break;
                }
            }

            clearEvent();
        } else {
            switch (eventType) {
                case 1: {
                    this.lastTime = System.currentTimeMillis();
                    this.context.getCanvas().scene.onKey(keyCode);
                    break;
                }
                case 2: {
                    repeatKey = 0;
                    this.context.getCanvas().scene.onUpdate();
                    break;
                }
                case 3: {
                    if (hitLeftButton(pointerX, pointerY)) {
                        this.context.getCanvas().scene.onKey(-6);
                    } else if (hitRightButton(pointerX, pointerY)) {
                        this.context.getCanvas().scene.onKey(-7);
                    } else if (hitMiddleButton(pointerX, pointerY)) {
                        this.context.getCanvas().scene.onKey(-5);
                    }
                    break;
                }
                case 4: {
                    clearEvent();
                    break;
                }
            }

            clearEvent();
        }
    }

    public final void tick() {
        if (!this.choiceDialog.active) {
            return;
        }

        // Dialog types 2 and 10 close on their own. dialogFrames counts ticks, and the 13th tick
        // (13 > 12) resets the count and hides the dialog. For type 10 it first changes the story
        // scene to 15 and sets the canvas scene's mode to 300.
        if (this.choiceDialog.dialogType == 2 || this.choiceDialog.dialogType == 10) {
            ++dialogFrames;
            if (dialogFrames > 12) {
                // dialogFrames is static, so this countdown is shared by every controller.
                dialogFrames = 0;
                clearEvent();
                if (this.choiceDialog.dialogType == 10) {
                    this.context.getStoryScene().changeScene(15);
                    this.context.getCanvas().scene.setMode(300);
                }

                this.choiceDialog.hide();
            }
        }

        switch (eventType) {
            case 1: {
                this.lastTime = System.currentTimeMillis();
                // handlePointer receives the dialog type and a key code here instead of
                // coordinates.
                this.context.getCanvas().scene.handlePointer(this.choiceDialog.dialogType, keyCode);
                break;
            }
            case 2: {
                clearEvent();
                break;
            }
            case 3: {
                // Only taps on the dialog's left and right icon boxes count, mapped to -6 and -7.
                if (this.choiceDialog.leftIconRect.contains(pointerX, pointerY)) {
                    this.context.getCanvas().scene.handlePointer(this.choiceDialog.dialogType, -6);
                } else if (this.choiceDialog.rightIconRect.contains(pointerX, pointerY)) {
                    this.context.getCanvas().scene.handlePointer(this.choiceDialog.dialogType, -7);
                }
                break;
            }
            case 4: {
                clearEvent();
                break;
            }
        }

        clearEvent();
    }

    /**
     * The three boxes share the arguments 290, 50 and 30 and differ only in the first: 0 for -6,
     * 95 for -5 and 190 for -7.
     */
    private static boolean hitLeftButton(int x, int y) {
        Rect rect = new Rect(0, 290, 50, 30);
        return rect.contains(x, y);
    }

    private static boolean hitRightButton(int x, int y) {
        Rect rect = new Rect(190, 290, 50, 30);
        return rect.contains(x, y);
    }

    private static boolean hitMiddleButton(int x, int y) {
        Rect rect = new Rect(95, 290, 50, 30);
        return rect.contains(x, y);
    }

    /**
     * When useListener is true, update sends events to screen; when it is false, events go to the
     * canvas's current scene.
     */
    public final void setListener(BaseScreen screen, boolean useListener) {
        this.useListener = useListener;
        this.listener = screen;
    }
}
