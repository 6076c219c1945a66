package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Dropdown selector widget drawn with raw graphics primitives.
 * Displays a scrollable list of string options below the header bar.
 */
public final class DropDown {

/** Y pixel position of this widget */
    private int posY;

/** X pixel position of this widget */
    private int posX;

/** Pixel width of the collapsed header bar */
    private int width  = 94;

/** Pixel height of the collapsed header bar */
    private int height = 26;

/** Option strings; first visible item at scrollTop, last at scrollTop + visibleRows - 1 */
    private String[] items;

/** Number of options in items[] */
    private int itemCount;

/** Maximum number of items visible without scrolling */
    private int visibleRows = 3;

/** Animation frame counter; panel is rendered progressively until tick > 3 */
    private int tick;

/** Index of the currently highlighted option */
    private byte cursor;

/** Whether the dropdown list is currently expanded */
    public boolean open;

/** First visible index in the scrolled option list */
    private byte scrollTop;

/** Currently committed selected option index */
    public byte selected;

/**
  * Constructs a DropDown with the given option strings.
  * @param options list of selectable strings
  */
    public DropDown(String[] options) {
        setItems(options);
    }

/**
  * Replaces the option list and resets selection and scroll state.
  * @param options new list of selectable strings
  */
    public final void setItems(String[] options) {
        // The array is kept by reference, not copied. A null array throws here.
        items = options;
        itemCount = items.length;
        selected = 0;
        cursor = 0;
        scrollTop = 0;
        tick = 0;
    }

/**
  * Sets the screen position of the dropdown header bar.
  * @param x left pixel position
  * @param y top pixel position
  */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

/**
  * Draws the dropdown header (collapsed view) or the expanded list depending on state.
  * @param g       graphics context
  * @param focused whether this widget has keyboard focus
  */
    public final void paint(Graphics g, boolean focused) {
        if (this.open) {
            // Counts frames since open() reset tick to 0. Frames 1 to 3 animate, and the full list
            // shows from frame 4.
            tick++;

            paintCollapsed(g, true);

            // The list is drawn below the header, one pixel apart; posY is restored at the end.
            int headerY = posY;
            posY += height + 1;

            // At most visibleRows rows are shown.
            int visible = itemCount < visibleRows ? itemCount : visibleRows;

            if (tick > 3) {
                int boxH = visible * 18 + 2;

                UiUtil.drawPanel(g, posX, posY, width, boxH, false);

                g.setColor(0xffffff);
                g.fillRect(posX + 2, posY + 2, (width - 4) - 4, boxH - 4);

                // Starts the first row 3 px inside the panel.
                posY = posY + 2 + 1;

                // Only the scroll window from scrollTop is drawn.
                for (int row = scrollTop; row < itemCount && row < scrollTop + visibleRows; row++) {
                    if (row == cursor) {
                        g.setColor(0xEDCAAA);
                        g.fillRect(posX + 2, posY - 1, width - 4, 16);
                        g.setColor(0xffffff);
                        int textW = TextRenderer.stringWidth(items[row]);
                        // (width - textW) >> 1 centres the text. Shift binds looser than minus, so
                        // a 40-px string gets posX + 27.
                        TextRenderer.getInstance().drawString(g, items[row],
                            posX + (width - textW >> 1), posY + 2);
                    } else {
                        g.setColor(0x000000);
                        int textW = TextRenderer.stringWidth(items[row]);
                        TextRenderer.getInstance().drawString(g, items[row],
                            posX + (width - textW >> 1), posY + 2);
                    }
                    posY += 18;
                }

                // Scrollbar, only drawn when the items overflow
                int sbX = posX + width - 4;
                // posY now points past the rows, so subtracting boxH puts the track near the panel
                // top.
                int sbY = posY - boxH;
                int sbH = boxH - 2;
                int sbW = 2;

                if (itemCount > visibleRows) {
                    g.setColor(0xCCCCCC);
                    g.fillRect(sbX, sbY, sbW, sbH);

                    g.setColor(0x999999);
                    // Maps the cursor to a 15-px thumb position. With 3 rows, sbH = 54, so 5 items
                    // and cursor 2 give 2*39/5 = 15.
                    int thumbY = cursor * (sbH - 15) / itemCount;
                    // Pins the thumb to the bottom on the last item, since integer division would
                    // otherwise stop it short.
                    if (cursor == itemCount - 1) {
                        thumbY = sbH - 15;
                    }
                    g.fillRect(sbX - 1, thumbY + sbY, sbW + 2, 15);
                }
            } else {
                // Growing animation: expand panel one step each frame
                int boxH = tick * visible * 18 / 3;

                UiUtil.drawPanel(g, posX, posY, width, boxH, false);
                g.setColor(0xffffff);
                g.fillRect(posX + 2, posY + 2, (width - 4) - 4, boxH - 4);
            }
            posY = headerY;
        } else {
            paintCollapsed(g, focused);
        }
    }

/**
  * Draws the collapsed header bar showing the currently selected item and a chevron.
  * @param g       graphics context
  * @param focused whether this widget has keyboard focus
  */
    private void paintCollapsed(Graphics g, boolean focused) {
        UiUtil.drawPanel(g, posX + 2, posY + 2, (width - 4), (height - 4), focused);
        g.setColor(0x000000);
        TextRenderer.getInstance().drawString(g, items[selected], posX + 6, posY + 7);
        UiUtil.drawPanel(g, posX + width + 2, posY + 2, (height - 4), (height - 4), false);
        UiUtil.drawArrowUp(g, posX + width + 12, 8, posY + 5);
    }

/**
  * Processes a key event. Only responds while the list is expanded (tick > 3).
  * @param key LCDUI key code
  * @return the currently selected index
  */
    public final int handleKey(int key) {
        // Keys are ignored while collapsed or still animating, so the animation cannot be cut
        // short.
        if (tick <= 3) {
            return this.selected;
        }

        switch (key) {
            case -7:
                this.open = false;
                // Setting tick to -1 keeps handleKey inert until open() resets it.
                this.tick = -1;
                break;
            case -6:
            case -5:
                this.open = false;
                this.tick = -1;
                // Only these keys commit the highlighted row. Key -7 closes without changing the
                // selection.
                this.selected = this.cursor;
                break;
            case -4:
            case -2:
                if (this.cursor < this.itemCount - 1) {
                    this.cursor++;
                }
                // Scrolls one row when the cursor moves below the visible window.
                if (this.scrollTop + this.visibleRows - 1 < this.cursor) {
                    this.scrollTop++;
                }
                break;
            case -3:
            case -1:
                if (this.cursor > 0) {
                    this.cursor--;
                }
                // Scrolls one row when the cursor moves above the window.
                if (this.scrollTop > this.cursor) {
                    this.scrollTop--;
                }
                break;
        }

        return this.selected;
    }

/**
  * Returns whether the dropdown list is currently expanded.
  * @return true if expanded (or mid-animation)
  */
    public final boolean isOpen() {
        return this.open;
    }

/**
  * Expands the dropdown list and positions the scroll window around the current selection.
  * @param unused parameter, not read
  */
    public final void open(boolean unused) {
        this.open = true;
        this.tick = 0;
        this.cursor = this.selected;

        // Scroll state is stored in bytes, so more than 127 options would wrap.
        if (this.selected + this.visibleRows < this.itemCount) {
            this.scrollTop = this.selected;
        } else if (this.itemCount > this.visibleRows) {
            // Near the end of the list, the window is aligned so its last row is the last item.
            this.scrollTop = (byte) (this.itemCount - this.visibleRows);
        } else {
            this.scrollTop = 0;
        }
    }

/**
  * Returns the currently selected option index.
  * @return selected index
  */
    public final byte getSelected() {
        return this.selected;
    }

/**
  * Programmatically sets the selected option and moves the cursor to it.
  * @param index option index to select
  */
    public final void setSelected(byte index) {
        // No range check is done here. An index outside items fails in paintCollapsed.
        this.selected = index;
        this.cursor = index;
    }
}
