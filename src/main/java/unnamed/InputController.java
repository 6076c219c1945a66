package unnamed;

/**
 * Turns the shared touch/key event fields into screen callbacks once per frame. The fields are
 * static, so only one pending event is held at a time.
 */
public final class InputController {
    GameApp context;
    public static int touchMode;
    public static int touchX;
    public static int touchY;
    public static int pressX;
    public static int pressY;
    long lastTime;
    boolean pressed;
    BaseScreen listener;
    private ChoiceDialog state;
    public static int frameCount;

    public InputController(GameApp app) {
        this.context = app;
        this.state = app.getChoiceDialog();
    }

    /**
     * pressY is left alone here; only the drag and release branches clear it.
     */
    private static void resetTouch() {
        touchX = 0;
        touchMode = 0;
        touchY = 0;
        pressX = 0;
    }

    public final void update() {
        this.tick();
        // Mode -10 stops dispatch for this frame without clearing the event, so it stays pending.
        if (touchMode == -10) {
            return;
        }

        // When a listener is set it gets the events; otherwise the canvas's current scene does.
        if (this.pressed) {
            // touchX holds the event kind: 1 is a key (code in touchMode), 2 a drag, 3 a tap at
            // (touchY, pressX), and 4 a release.
            switch (touchX) {
                case 1: {
                    this.lastTime = System.currentTimeMillis();
                    this.listener.onKey(touchMode);
                    break;
                }
                case 2: {
                    pressY = 0;
                    this.listener.onUpdate();
                    break;
                }
                case 3: {
                    // A tap in the bottom bar acts as a key: left area gives -6, right area gives
                    // -7, middle gives -5.
                    if (hitLeftButton(touchY, pressX)) {
                        this.listener.onKey(-6);
                        break;
                    }

                    if (hitRightButton(touchY, pressX)) {
                        this.listener.onKey(-7);
                        break;
                    }

                    if (hitMiddleButton(touchY, pressX)) {
                        this.listener.onKey(-5);
                    }
                    break;
                }
                case 4: {
                    pressY = 0;
                    break;
                }
            }

            resetTouch();
        } else {
            switch (touchX) {
                case 1: {
                    this.lastTime = System.currentTimeMillis();
                    GameCanvas canvas = this.context.getCanvas();
                    canvas.scene.onKey(touchMode);
                    break;
                }
                case 2: {
                    pressY = 0;
                    GameCanvas canvas = this.context.getCanvas();
                    canvas.scene.onUpdate();
                    break;
                }
                case 3: {
                    if (hitLeftButton(touchY, pressX)) {
                        GameCanvas canvas = this.context.getCanvas();
                        canvas.scene.onKey(-6);
                    } else if (hitRightButton(touchY, pressX)) {
                        GameCanvas canvas = this.context.getCanvas();
                        canvas.scene.onKey(-7);
                    } else if (hitMiddleButton(touchY, pressX)) {
                        GameCanvas canvas = this.context.getCanvas();
                        canvas.scene.onKey(-5);
                    }
                    break;
                }
                case 4: {
                    resetTouch();
                    break;
                }
            }

            resetTouch();
        }
    }

    public final void tick() {
        // Dialog handling runs only while the dialog is active; it does not block the main
        // dispatch in update.
        if (!this.state.active) {
            return;
        }

        // Dialog types 2 and 10 close themselves after 13 ticks. Type 10 also moves the game to
        // state 15 and the scene to mode 300.
        if (this.state.dialogType == 2 || this.state.dialogType == 10) {
            ++frameCount;
            if (frameCount > 12) {
                // frameCount is static, so this countdown is shared by every controller.
                frameCount = 0;
                resetTouch();
                if (this.state.dialogType == 10) {
                    StoryScene dialog = this.context.getStoryScene();
                    dialog.changeScene(15);
                    GameCanvas canvas = this.context.getCanvas();
                    canvas.scene.setMode(300);
                }

                this.state.hide();
            }
        }

        switch (touchX) {
            case 1: {
                this.lastTime = System.currentTimeMillis();
                GameCanvas canvas = this.context.getCanvas();
                canvas.scene.handlePointer(this.state.dialogType, touchMode);
                break;
            }
            case 2: {
                resetTouch();
                break;
            }
            case 3: {
                if (this.state.leftIconRect.contains(touchY, pressX)) {
                    GameCanvas canvas = this.context.getCanvas();
                    canvas.scene.handlePointer(this.state.dialogType, -6);
                } else if (this.state.rightIconRect.contains(touchY, pressX)) {
                    GameCanvas canvas = this.context.getCanvas();
                    canvas.scene.handlePointer(this.state.dialogType, -7);
                }
                break;
            }
            case 4: {
                resetTouch();
                break;
            }
        }

        resetTouch();
    }

    private static boolean hitLeftButton(int x, int y) {
        // Soft key hit areas: 50x30 boxes on the bottom strip y = 290 to 320 of the 240x320
        // screen.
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
     * Passing true sends input to the given screen instead of the canvas scene.
     */
    public final void setListener(BaseScreen screen, boolean bool) {
        this.pressed = bool;
        this.listener = screen;
    }
}
