/*
 * Builds a small menu whose entries are looked up by index in a fixed label table. It paints the
 * menu at the left edge, ending a little above y 320, with the selected row highlighted, and moves
 * or confirms the selection in response to key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 弹出菜单，菜单项由标签索引构成。
 */
public final class PopupMenu {

    private String[] items;
    private boolean dismissed;
    private int selected;
    private int count;

    /** Label string table. */
    private static String[] labels = {
        "\u5220\u9664",           // 0: 删除
        "\u5168\u90e8\u5220\u9664",   // 1: 全部删除
        "\u8bbf\u95ee",           // 2: 访问
        "\u67e5\u770b",           // 3: 查看
        "\u62a5\u540d"            // 4: 报名
    };

    /**
     * Constructor — builds menu from array of label indices.
     */
    public PopupMenu(byte[] labelIds) {
        loadItems(labelIds);
    }

    private void loadItems(byte[] ids) {
        count = ids.length;
        items = new String[count];
        for (int i = 0; i < count; i++) {
            // Each id must be a valid index into labels, otherwise the constructor throws
            // ArrayIndexOutOfBoundsException.
            items[i] = labels[ids[i]];
        }
    }

    /** 绘制菜单 */
    public final void paint(Graphics g) {
        int menuH = 20 * count;
        // With three items menuH is 60 and y is 320 - 60 - 24 = 236, so the menu ends 24 pixels
        // above 320.
        int y = 320 - menuH - 22 - 2;
        g.setColor(16777215);
        g.fillRect(0, y, 65, menuH);
        UiUtil.drawPanel(g, 0, y, 65, menuH, false);
        y += 2;
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                g.setColor(15583914);
                g.fillRect(0, y, 65, 15);
            }
            g.setColor(0);
            // Centers each label in the 65 pixel width: a 41 pixel wide label gives tx = 24 >> 1 =
            // 12.
            int tx = (65 - TextRenderer.stringWidth(items[i])) >> 1;
            TextRenderer.getInstance().drawString(g, items[i], tx, y);
            y += 20;
        }
    }

    /**
     * Handle key events; returns selected index or -1.
     */
    public final int onKey(int keyCode) {
        if (count < 1) return -1;
        int result = -1;
        switch (keyCode) {
            case -1:
                // Moves back with wraparound: with count 3, selected 0 becomes (0 - 1 + 3) % 3 =
                // 2.
                selected = (selected - 1 + count) % count; break;
            case -2:
                selected = (selected + 1) % count; break;
            case -5:
            case -6:
                dismissed = false;
                // Returns the chosen index and resets the selection to the first row; every other
                // key returns -1.
                result = selected;
                selected = 0; break;
            case -7:
                dismissed = false;
                selected = 0; break;
        }
        return result;
    }

    public final void dismiss(boolean b) {
        dismissed = true;
    }

    public final boolean isDismissed() {
        return dismissed;
    }
}
