/*
 * show wraps the text into lines, sizes the box from the line count and centres it vertically on a
 * 320-pixel screen. draw then paints the box according to the slot's type for as long as visible
 * stays true. Type 0 is a plain box; type 1 adds two red choice labels and sets the soft key
 * labels in OnlineConfig; type 2 draws only the lines in a fixed 200-wide box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Simple MIDP-compatible message dialog.
 */
public final class MessageBox {
    private String[] lines;
    private int top;
    private int height;
    private int left = 22;
    private long timeout;
    private long startTime;
    public boolean visible;
    public boolean hasQueued;
    public Slot current;
    public Slot queued;

    public MessageBox() {
        this.visible = false;
    }

    /**
     * A plain message of type 0 with no listener.
     */
    public final void show(String text) {
        this.show(text, 0, null);
    }

    public final void show(String text, int type, SoftKeyListener target) {
        // The current slot is made on the first call and reused afterwards, so each show
        // overwrites the previous text and listener.
        if (this.current == null) {
            this.current = new Slot(this);
        }
        this.current.target = target;
        this.current.label = text;
        this.current.type = type;
        this.lines = UiUtil.wrapTextOnChar(
                this.current.label, FontHolder.font, '|', 180);
        // Three extra rows of 20 pixels pad the text; for example, 2 lines give a height of (2 +
        // 3) * 20 = 100.
        this.height = (this.lines.length + 3) * 20;
        // Subtraction binds tighter than the shift, so this is (320 - height) / 2; height 100
        // gives top 110.
        this.top = 320 - this.height >> 1;
        this.startTime = 0;
        this.timeout = -1;
        this.visible = true;
    }

    public final void draw(Graphics g) {
        // visible stays false until the first show, which also creates current, so the switch
        // below never meets a null slot.
        if (!this.visible) {
            return;
        }
        switch (this.current.type) {
            case 0: {
                // Box width is 240 - 2 * 22 = 196, centred horizontally; lines start 8 pixels
                // inside, at y = top + 20, top + 40, and so on.
                UiUtil.drawBackground(g, this.left, this.top,
                        240 - (this.left << 1), this.height);
                g.setColor(0);
                for (int i = 0; i < this.lines.length; ++i) {
                    g.drawString(this.lines[i], this.left + 8,
                            this.top + 20 * (i + 1), 0);
                }
                if (this.timeout == -1) break;
                ++this.startTime;
                if (this.startTime <= this.timeout) break;
                this.visible = false;
                return;
            }
            case 1: {
                UiUtil.drawBackground(g, 20, this.top, 200, this.height);
                g.setColor(0);
                int y = this.top + 20;
                for (int i = 0; i < this.lines.length; ++i) {
                    g.drawString(this.lines[i], this.left + 8, y, 0);
                    y += 20;
                }
                // The two choice labels go one row below the last text line, in 16711680
                // (0xFF0000, red).
                g.setColor(16711680);
                g.drawString("\u662f", 30, y, 0);
                g.drawString("\u5426", 190, y, 0);
                OnlineConfig.softKeys.setLabels((byte) 0, (byte) -1, (byte) 7);
                return;
            }
            case 2: {
                UiUtil.drawBackground(g, 20, this.top, 200, this.height);
                g.setColor(0);
                for (int i = 0; i < this.lines.length; ++i) {
                    g.drawString(this.lines[i], this.left + 8,
                            this.top + 20 * (i + 1), 0);
                }
                return;
            }
        }
    }
}
