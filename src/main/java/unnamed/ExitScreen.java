/*
 * Exit scene with three stages, each painted on a black 240 by 320 screen and driven by the soft
 * keys in onKey. In stage 0 the left soft key (-6) loads a logo image and moves to stage 1, and
 * the right soft key (-7) switches the canvas to scene 2. In stage 1, -7 quits and -6 opens a web
 * address. Stage 2 offers the same address on -6 and a return to scene 2 on -7. hide drops the
 * loaded logo image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitScreen extends Scene {
    private GameApp context;
    private Image logo;
    /**
     * Selects what paint draws and how onKey reacts; it starts at 0, and this class moves it only
     * from 0 to 1.
     */
    byte stage;

    public ExitScreen(GameApp app) {
        super(app);
        this.context = app;
    }

    public final void show() {
    }

    public final void paint(Graphics g) {
        switch (this.stage) {
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Anchor 17 is Graphics.TOP | HCENTER, so the text is centred on x = 120; 16777215
                // is 0xFFFFFF, white.
                GameUtil.drawOutlinedText(g, "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f",
                        120, 140, 16777215, 5212746, 17);
                g.setColor(16777215);
                // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the two soft key labels
                // sit in the bottom corners: one starts at x = 2 and the other ends at x = 238.
                g.drawString("\u786e\u5b9a", 2, 318, 36);
                g.drawString("\u53d6\u6d88", 238, 318, 40);
                return;
            }
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Anchor 3 is HCENTER | VCENTER, which centres the logo on the screen; logo is set
                // only on the move from stage 0 to 1.
                g.drawImage(this.logo, 120, 160, 3);
                GameUtil.drawOutlinedText(g, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
                        120, 110, 16777215, 5212746, 17);
                GameUtil.drawOutlinedText(g, "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
                        120, 140, 16777215, 5212746, 17);
                GameUtil.drawOutlinedText(g, "wap.games.example",
                        120, 170, 16777215, 5212746, 17);
                g.setColor(16777215);
                g.drawString("\u786e\u8ba4", 2, 318, 36);
                g.drawString("\u9000\u51fa", 238, 318, 40);
                return;
            }
            case 2: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                GameUtil.drawOutlinedText(g, "\u8fdb\u5165\u66f4\u591a\u6e38\u620f\u4f1a\u9000\u51fa\u6e38\u620f",
                        120, 110, 16777215, 5212746, 17);
                GameUtil.drawOutlinedText(g, "\u662f\u5426\u7ee7\u7eed\uff1f",
                        120, 140, 16777215, 5212746, 17);
                g.setColor(16777215);
                g.drawString("\u786e\u8ba4", 2, 318, 36);
                g.drawString("\u8fd4\u56de", 238, 318, 40);
                return;
            }
        }
    }

    public final void setMode(int mode) {
    }

    public final void update() {
    }

    public final void hide() {
        this.logo = null;
    }

    public final void handlePointer(int x, int y) {
    }

    public final void onKey(int key) {
        switch (this.stage) {
            case 0: {
                switch (key) {
                    case -7: {
                        try {
                            // Any exception from the scene switch is swallowed, so the screen
                            // stays on stage 0.
                            this.context.getCanvas().setScene(2);
                        } catch (Exception ex) {
                        }
                        return;
                    }
                    case -6: {
                        // The image is loaded only on entering stage 1, and hide sets it back to
                        // null.
                        this.logo = GameUtil.loadImage("/logo/last.png");
                        this.stage = 1;
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (key) {
                    case -7: {
                        this.context.getCanvas().quit();
                        return;
                    }
                    case -6: {
                        this.context.getCanvas().openUrl("http://portal.games.example/gamecms/go/jpgd");
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (key) {
                    case -7: {
                        this.context.getCanvas().setScene(2);
                        return;
                    }
                    case -6: {
                        this.context.getCanvas().openUrl("http://portal.games.example/gamecms/go/jpgd");
                        return;
                    }
                }
                return;
            }
        }
    }

    public final void onUpdate() {
    }
}
