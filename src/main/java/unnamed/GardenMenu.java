/*
 * Runs a group of menu screens inside one scene. The number of the screen being shown is kept in
 * posX and the one shown before it in posY. The screens are a game mode chooser, a four-entry
 * in-game list, three save slots, help text, a reward screen, a two-tab market, a weapon selection
 * grid, and screens that place or upgrade units in six slots. setMode changes screens: it releases
 * the images of the old mode and loads the images of the new one, and paint and onKey both switch
 * on the same mode number. Confirm keys in several modes open choiceDialog with a numeric id, and
 * handlePointer later receives the key pressed in that dialog, so purchases, overwrites and exits
 * finish there. update reads StoryScene's static scene flags each frame, and saves go through
 * GameStorage as a start record and an end record per slot.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most image fields belong to one mode. setMode loads them when that mode is entered and
 * releaseStateImages sets them to null when it is left, so paint may only touch the images of the
 * mode it is currently drawing.
 */
public final class GardenMenu extends Scene {
    /**
     * Set in show(); paint, update and onKey all dereference it, so show() must run before any of
     * them.
     */
    private StoryScene storyScene;
    private int tickCount;
    /**
     * Static copy of StoryScene.currentScene, refreshed at the start of every update and used to
     * choose which scene transition to react to.
     */
    private static int pendingEvent;
    /**
     * Cursor shared by mode 302 (range 0 to 3) and mode 304 (range 0 to 2); handlePointer's dialog
     * 6 sets it back to 0 before leaving.
     */
    private int selectedIndex;
    /**
     * Save slot row 0 to 2 in mode 301; savePlot receives it as the slot, and the overwrite branch
     * of dialog 9 reads it directly, so it must not change while that dialog is open.
     */
    private int cursorRow;
    /**
     * Carries the outcome of the start record write into the end record block; it ends true only
     * if both writes finished without an exception.
     */
    private boolean saveDone;
    /**
     * The images below are null outside the modes that load them, so drawing one in another mode
     * would need a matching load in setMode.
     */
    private Image backImage;
    private Image panelImage;
    private Image msgTopImage;
    private Image msgMidImage;
    private Image msgBottomImage;
    private Image topBarImage;
    private Image arrowImage;
    private Image iconImage;
    /**
     * Created anew on entering mode 307 or 308 and released when either is left, so it is never
     * shared across a mode change.
     */
    private Sprite selector;
    private Image soldierIcons;
    private Image weaponIcons;
    private Image weaponIconsAlt;
    private Image cityIcon;
    /**
     * Reassigned from itemTable.getChosen() on every paint of mode 308. The keys of mode 308 and
     * onMenuAction(308, ...) reuse this reference, so they rely on at least one paint having
     * happened in that mode.
     */
    private Vector weaponList;
    /**
     * Built lazily by paint from the primary table list the first time tab 0 is drawn while it is
     * null; reset() clears it so the next draw rebuilds it from current data.
     */
    private Vector shopItems;
    /**
     * Built lazily from the secondary table list. Its positions are the selectedItem values that
     * onKey in mode 307 and dialog 5 in handlePointer both switch on.
     */
    private Vector goodsItems;
    private ScrollText helpText;
    /**
     * Index of the highlighted entry in the current tab of mode 307 or in weaponList for mode 308.
     * paint finds the matching entry by comparing it with getCount() or getPage(), not by list
     * position.
     */
    private int selectedItem;
    /**
     * Scrolling text for the highlighted entry. Every key that moves the selection sets it to null
     * so that the next paint builds a new one for the new entry.
     */
    private ScrollText descText;
    /**
     * True while the cursor sits on the tab arrows above the grid rather than on an entry; item
     * keys then move shopTab instead of selectedItem.
     */
    private boolean onTabRow;
    /**
     * 0 shows shopItems and 1 shows goodsItems; the tab keys clamp it to that range instead of
     * wrapping.
     */
    private int shopTab;
    /**
     * Slot 0 to 5 used by modes 309 and 310 and by dialog 5; it also fixes slotX as 20 + 40 *
     * slotIndex.
     */
    private int slotIndex;
    /**
     * Unit waiting to be placed in mode 309. paint refreshes it from the rank panel's newPlayer,
     * and onMenuAction(309, ...) copies it into the chosen slot.
     */
    private CharacterStats pendingUnit;
    private int slotX;
    private int slotY;
    /**
     * Increases once per paint while the tab row is active, which drives the arrow bounce.
     */
    private int blinkTick;
    private GameApp context;
    /**
     * Price remembered by dialog 5 case 5 and charged only in onMenuAction(310, ...) once an
     * upgrade is really applied, so backing out of mode 310 costs nothing.
     */
    private int pendingCost;

    /**
     * Keeps the application object for the item table, the canvas and the story scene, which are
     * reached through it later.
     */
    public GardenMenu(GameApp ctx) {
        super(ctx);
        this.context = ctx;
    }

    /**
     * Dropping shopItems makes the next tab 0 paint rebuild the market list from the item table,
     * and dropping descText forces a fresh description.
     */
    public final void reset() {
        shopItems = null;
        descText = null;
    }

    /**
     * Enters mode 304 by writing posX directly instead of calling setMode, so posY is left as it
     * was and nothing is released. This is why the three images of that mode are loaded here as
     * well as in setMode.
     */
    public final void show() {
        storyScene = context.getStoryScene();
        backImage = GameUtil.loadImage("/mainback.png");
        panelImage = GameUtil.loadImage("/menu/combineback2.png");
        iconImage = GameUtil.loadImage("/enemybaricon.png");
        super.posX = 304;
    }

    /**
     * Draws img as a vertically stretched frame centred in a 240 by 320 area. The image is cut
     * into three equal horizontal bands: the top band is drawn once, the middle band six times and
     * the bottom band once.
     */
    private static void drawFrame(Graphics g, Image img) {
        int totalWidth = img.getWidth();
        // The frame is eight bands tall, or 8/3 of the image height. Example: a 200 by 90 image
        // gives bands of 30 and a frame height of 240.
        int totalHeight = img.getHeight() * 8 / 3;
        // Shift binds looser than minus, so this is (240 - totalWidth) / 2. Example: width 200
        // gives startX 20, and the height of 240 gives startY (320 - 240) >> 1 = 40.
        int startX = 240 - totalWidth >> 1;
        int startY = 320 - totalHeight >> 1;
        // Band 0 uses the top third and band 7 the bottom third, and bands 1 to 6 repeat the
        // middle third. Each is placed i bands down, so with 30-pixel bands they start at 40, 70
        // and so on up to 250.
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                GameUtil.drawImageClipped(g, img, 0, 0 * img.getHeight() / 3,
                        img.getWidth(), img.getHeight() / 3, startX, startY);
            } else if (i == 7) {
                GameUtil.drawImageClipped(g, img, 0, 2 * img.getHeight() / 3,
                        img.getWidth(), img.getHeight() / 3, startX,
                        startY + 7 * img.getHeight() / 3);
            } else {
                GameUtil.drawImageClipped(g, img, 0, 1 * img.getHeight() / 3,
                        img.getWidth(), img.getHeight() / 3, startX,
                        startY + i * img.getHeight() / 3);
            }
        }
    }

    /**
     * 按当前界面状态绘制菜单
     */
    public final void paint(final Graphics g) {
        // gridRow and gridColumn step through a three-column grid as entries are drawn. hintText
        // stays null unless an entry matching selectedItem was drawn, and that decides whether the
        // description box is painted.
        int gridRow = 0;
        int gridColumn = 0;
        String hintText = null;

        // Each case draws one mode; modes with no case draw nothing but the dialog overlay at the
        // end.
        switch (super.posX) {
            case 300:
                // Mode 300 hands the whole screen to the story scene, and choiceDialog is still
                // drawn on top below.
                storyScene.render(g);
                break;
            case 301:
                // Modes 301, 302, 305, 306, 307, 308, 309 and 310 reuse the battle view's
                // background and health bar as the backdrop under their own panel.
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawFrame(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u8bfb\u53d6\u6e38\u620f", 90, 65,
                        0xFFFFFF, 0x4F8A4A, 20);
                // 显示存档槽状态
                GameUtil.drawOutlinedText(g, "\u5b58\u6863\u4e00", 92, 104,
                        0xFFFFFF, 0x4F8A4A, 20);
                // A slot's label appears only when its flag is set; savePlot and dialog 9 fill
                // slotNames when a save succeeds. Anchor 17 centres each label horizontally on x
                // 120.
                if (GameApp.flags[0]) {
                    g.drawString(GameApp.slotNames[0], 120, 122, 17);
                }
                GameUtil.drawOutlinedText(g, "\u5b58\u6863\u4e8c", 92, 140,
                        0xFFFFFF, 0x4F8A4A, 20);
                if (GameApp.flags[1]) {
                    g.drawString(GameApp.slotNames[1], 120, 158, 17);
                }
                GameUtil.drawOutlinedText(g, "\u5b58\u6863\u4e09", 92, 176,
                        0xFFFFFF, 0x4F8A4A, 20);
                if (GameApp.flags[2]) {
                    g.drawString(GameApp.slotNames[2], 120, 194, 17);
                }
                // Icon y is 50 + (2 * cursorRow + 3) * 18, so rows 0, 1 and 2 give 104, 140 and
                // 176, which are the y values of the three slot headings above.
                g.drawImage(iconImage, 72,
                        50 + ((cursorRow << 1) + 3) * 18, 0);
                menu.paintItems(g, 2, -1, 4);
                break;
            case 302:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawFrame(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u7ee7\u7eed\u6e38\u620f", 85, 69,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u5b58\u50a8\u6e38\u620f", 85, 107,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u5e2e\u52a9", 85, 145,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u8fd4\u56de\u4e3b\u83dc\u5355", 85,
                        183, 0xFFFFFF, 0x4F8A4A, 20);
                // Icon y is 50 + (2 * selectedIndex + 1) * 114 / 6. Index 2 gives 50 + 570 / 6 =
                // 145, matching the third entry; indices 0 to 3 give 69, 107, 145 and 183.
                g.drawImage(iconImage, 65,
                        50 + ((selectedIndex << 1) + 1) * 114 / 6, 0);
                menu.paintItems(g, 2, -1, 4);
                break;
            case 304:
                g.drawImage(backImage, 0, 0, 0);
                drawFrame(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u6e38\u620f\u6a21\u5f0f", 90, 60,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u5173\u5361\u6a21\u5f0f", 90, 105,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u7ade\u6280\u6a21\u5f0f", 90, 135,
                        0xFFFFFF, 0x4F8A4A, 20);
                GameUtil.drawOutlinedText(g, "\u5c0f\u5077\u6a21\u5f0f", 90, 165,
                        0xFFFFFF, 0x4F8A4A, 20);
                // Icon y is 75 + (2 * selectedIndex + 2) * 15, so indices 0, 1 and 2 give 105, 135
                // and 165, the three selectable entries under the heading at 60.
                g.drawImage(iconImage, 70,
                        75 + ((selectedIndex << 1) + 2) * 15, 0);
                menu.paintItems(g, 2, -1, 4);
                break;
            case 305:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawFrame(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u5e2e\u52a9", 100, 47,
                        0xFFFFFF, 0x4F8A4A, 20);
                // helpText is built by setMode when mode 305 is entered, so it exists whenever
                // this case runs.
                helpText.draw(g, 60, 80, 0x682A0B);
                menu.paintItems(g, -1, -1, 4);
                break;
            case 306:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawMessageBox(g, 1);
                // Mode 306 loads a different panel image, drawn once at the top and centred
                // horizontally, instead of using the stretched frame.
                g.drawImage(panelImage, 240 - panelImage.getWidth() >> 1, 30, 0);
                GameUtil.drawOutlinedText(g, "\u83b7\u5f97\u91d1\u5e01", 50, 152,
                        0xFFFFFF, 0x4F8A4A, 20);
                // The reward number comes from the battle each frame; the 306 key handler adds
                // this same amount to the wallet.
                GameUtil.drawPlainText(g, null, new StringBuffer()
                        .append("").append(storyScene.getBattle().getReward()).toString(),
                        160, 155);
                menu.paintItems(g, -1, -1, 20);
                break;
            case 307:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawShopPanel(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u96c6\u5e02", 100, 1, 0xFFFFFF,
                        0x4F8A4A, 20);
                // Only the upper half of cityIcon is drawn, just below the top bar, next to the
                // current wallet value.
                GameUtil.drawImageClipped(g, cityIcon, 0, 0,
                        cityIcon.getWidth(), cityIcon.getHeight() >> 1, 85,
                        topBarImage.getHeight() + 3);
                GameUtil.drawPlainText(g, null,
                        new StringBuffer().append("").append(GameApp.wallet.getValue())
                                .toString(), 105, topBarImage.getHeight() + 3);
                // The arrow above the active tab bobs by 5 pixels. With blinkTick % 4 equal to 2
                // or 3 it is drawn at y 25, and at 0 or 1 at y 20, so each position lasts two
                // frames. Anchor 33 places the image's bottom centre on the point.
                if (onTabRow) {
                    blinkTick++;
                    if (shopTab == 0) {
                        if (blinkTick % 4 > 1) {
                            g.drawImage(arrowImage, 25, 25, 33);
                        } else {
                            g.drawImage(arrowImage, 25, 20, 33);
                        }
                    } else if (shopTab == 1) {
                        if (blinkTick % 4 > 1) {
                            g.drawImage(arrowImage, 215, 25, 33);
                        } else {
                            g.drawImage(arrowImage, 215, 20, 33);
                        }
                    }
                }
                // Tab 0 lists shopItems; the else branch lists goodsItems with a different icon
                // sheet.
                if (shopTab == 0) {
                    menu.paintSmallItems(g, 16, -1, 19);
                    // The list is built only once per reset() or removal, from the entries of the
                    // primary table list. The removal and re-insertion at the same index keeps the
                    // order and only replaces the entry with itself after setBusy(false).
                    if (shopItems == null) {
                        shopItems = new Vector();
                        for (int i = 0; i < context.itemTable.getPrimary()
                                .size(); i++) {
                            MarketItem resp = (MarketItem) context.itemTable
                                    .getPrimary().elementAt(i);
                            shopItems.addElement(resp);
                        }
                        // Entries with code 0, 1 or 7 have their busy flag cleared before
                        // compacting.
                        for (int i = 0; i < shopItems.size(); i++) {
                            MarketItem resp = (MarketItem) shopItems
                                    .elementAt(i);
                            if (resp.getCode() == 0 || resp.getCode() == 1
                                    || resp.getCode() == 7) {
                                resp.setBusy(false);
                                shopItems.removeElementAt(i);
                                shopItems.insertElementAt(resp, i);
                            }
                        }
                        // compact replaces the list, so from now on its positions are the ones
                        // that selectedItem and the key handlers index into.
                        shopItems = ItemTable.compact(shopItems);
                    }
                    for (int i = 0; i < shopItems.size(); i++) {
                        MarketItem resp = (MarketItem) shopItems
                                .elementAt(i);
                        // The state is recomputed every frame. An entry with success true and not
                        // ready gets 1, success true and ready gets 2, and success false gets 3.
                        if (resp.isSuccess()) {
                            if (!resp.isReady()) {
                                resp.setCursor(1);
                            } else {
                                resp.setCursor(2);
                            }
                        } else {
                            resp.setCursor(3);
                        }
                        // States 1 and 2 always use the alternate icon sheet. State 3 uses it only
                        // for the highlighted entry and the normal sheet otherwise.
                        switch (resp.getCursor()) {
                            case 1:
                                // Icons are one row of 12 equal frames picked by code. For a sheet
                                // 240 wide each frame is 20, so code 3 starts at x 60. The frame
                                // width is always taken from weaponIcons, even when drawing
                                // weaponIconsAlt.
                                GameUtil.drawImageClipped(g, weaponIconsAlt,
                                        resp.getCode()
                                                * weaponIcons.getWidth() / 12,
                                        0, weaponIcons.getWidth() / 12,
                                        weaponIcons.getHeight(), 30
                                                + gridColumn * 70, 65 + gridRow
                                                * 38);
                                break;
                            case 2:
                                GameUtil.drawImageClipped(g, weaponIconsAlt,
                                        resp.getCode()
                                                * weaponIcons.getWidth() / 12,
                                        0, weaponIcons.getWidth() / 12,
                                        weaponIcons.getHeight(), 30
                                                + gridColumn * 70, 65 + gridRow
                                                * 38);
                                break;
                            case 3:
                                if (selectedItem == resp.getCount()) {
                                    GameUtil.drawImageClipped(g, weaponIconsAlt,
                                            resp.getCode()
                                                    * weaponIcons.getWidth()
                                                    / 12, 0,
                                            weaponIcons.getWidth() / 12,
                                            weaponIcons.getHeight(), 30
                                                    + gridColumn * 70, 65 + gridRow
                                                    * 38);
                                } else {
                                    GameUtil.drawImageClipped(g, weaponIcons,
                                            resp.getCode()
                                                    * weaponIcons.getWidth()
                                                    / 12, 0,
                                            weaponIcons.getWidth() / 12,
                                            weaponIcons.getHeight(), 30
                                                    + gridColumn * 70, 65 + gridRow
                                                    * 38);
                                }
                                break;
                        }
                        // Three entries per row. Example: after the fifth entry (index 4) the next
                        // one goes to column 2 of row 1, at x 30 + 2 * 70 = 170 and y 65 + 38 =
                        // 103.
                        gridColumn++;
                        if (gridColumn > 2) {
                            gridColumn = 0;
                            gridRow++;
                        }
                        // The selector and name are placed from selectedItem itself, not from the
                        // running grid counters, so this lines up only while getCount() matches
                        // the entry's list position.
                        if (selectedItem == resp.getCount()) {
                            if (!onTabRow) {
                                // Example: selectedItem 4 puts the selector at x 30 + 1 * 70 = 100
                                // and y 65 + 38 = 103. It is hidden while the cursor is on the tab
                                // row.
                                selector.drawAdvancing(g, 0, 30 + selectedItem % 3 * 70,
                                        65 + 38 * (selectedItem / 3));
                                g.setColor(0);
                                g.drawString(resp.getName(), 120, 176, 17);
                            }
                            String url = resp.getDescription();
                            hintText = url;
                            // The text object is kept across frames so its scrolling continues,
                            // and it is rebuilt only after a key handler sets it to null.
                            if (descText == null) {
                                descText = new ScrollText(url, 196, 65);
                            }
                        }
                        menu.paintItems(g, 9, -1, 3);
                    }
                } else {
                    if (goodsItems == null) {
                        goodsItems = ItemTable.compact(context.itemTable
                                .getSecondary());
                    }
                    for (int i = 0; i < goodsItems.size(); i++) {
                        MarketItem resp = (MarketItem) goodsItems
                                .elementAt(i);
                        // The second tab draws from a sheet of 9 frames by code, with the same 70
                        // by 38 grid as tab 0.
                        GameUtil.drawImageClipped(g, soldierIcons,
                                resp.getCode() * soldierIcons.getWidth() / 9, 0,
                                soldierIcons.getWidth() / 9,
                                soldierIcons.getHeight(), 30 + gridColumn * 70,
                                65 + gridRow * 38);
                        gridColumn++;
                        if (gridColumn > 2) {
                            gridColumn = 0;
                            gridRow++;
                        }
                        if (selectedItem == resp.getCount()) {
                            if (!onTabRow) {
                                selector.drawAdvancing(g, 0, 30 + selectedItem % 3 * 70,
                                        65 + 38 * (selectedItem / 3));
                                g.setColor(0);
                                g.drawString(resp.getName(), 120, 176, 17);
                            }
                            String url = resp.getDescription();
                            hintText = url;
                            if (descText == null) {
                                descText = new ScrollText(url, 196, 65);
                            }
                        }
                    }
                    menu.paintSmallItems(g, 17, -1, 18);
                    menu.paintItems(g, 9, -1, 3);
                }
                // The description is drawn only when an entry matched the selection this frame and
                // the cursor is on the grid; resetSpeed(1) is applied every frame before drawing.
                if (hintText != null && !onTabRow) {
                    descText.resetSpeed(1);
                    descText.draw(g, 22, 207, 0x682A0B);
                }
                break;
            case 308:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                drawShopPanel(g, panelImage);
                GameUtil.drawOutlinedText(g, "\u6b66\u5668\u9009\u62e9", 90, 1,
                        0xFFFFFF, 0x4F8A4A, 20);
                // weaponList is refreshed here on every frame, and the 308 key handlers and
                // onMenuAction read this same reference.
                weaponList = context.itemTable.getChosen();
                for (int i = 0; i < weaponList.size(); i++) {
                    MarketItem resp = (MarketItem) weaponList
                            .elementAt(i);
                    // In mode 308 entries are matched to selectedItem by getPage(). The selected
                    // entry always uses the alternate sheet, and its menu items depend on whether
                    // it is ready.
                    if (selectedItem == resp.getPage()) {
                        GameUtil.drawImageClipped(g, weaponIconsAlt,
                                resp.getCode() * weaponIcons.getWidth() / 12,
                                0, weaponIcons.getWidth() / 12,
                                weaponIcons.getHeight(), 30 + gridColumn * 70,
                                65 + gridRow * 38);
                        selector.drawAdvancing(g, 0, 30 + selectedItem % 3 * 70,
                                65 + 38 * (selectedItem / 3));
                        g.setColor(0);
                        g.drawString(resp.getName(), 120, 178, 17);
                        // Entries that are not ready get iconImage, loaded from the select image
                        // in mode 308, drawn over their grid cell.
                        if (!resp.isReady()) {
                            g.drawImage(iconImage, 30 + gridColumn * 70,
                                    65 + gridRow * 38, 0);
                            menu.paintItems(g, -1, 6, 3);
                        } else {
                            menu.paintItems(g, -1, 5, 3);
                        }
                    } else {
                        if (!resp.isReady()) {
                            GameUtil.drawImageClipped(g, weaponIconsAlt,
                                    resp.getCode() * weaponIcons.getWidth()
                                            / 12, 0,
                                    weaponIcons.getWidth() / 12,
                                    weaponIcons.getHeight(), 30 + gridColumn
                                            * 70, 65 + gridRow * 38);
                            g.drawImage(iconImage, 30 + gridColumn * 70,
                                    65 + gridRow * 38, 0);
                        } else {
                            GameUtil.drawImageClipped(g, weaponIcons,
                                    resp.getCode() * weaponIcons.getWidth()
                                            / 12, 0,
                                    weaponIcons.getWidth() / 12,
                                    weaponIcons.getHeight(), 30 + gridColumn
                                            * 70, 65 + gridRow * 38);
                        }
                    }
                    gridColumn++;
                    if (gridColumn > 2) {
                        gridColumn = 0;
                        gridRow++;
                    }
                    if (selectedItem == resp.getPage()) {
                        String url = resp.getDescription();
                        // Only the text after the first line break is shown. Example: "A\nB" shows
                        // "B"; with no line break, indexOf gives -1, so substring(0) shows the
                        // whole string.
                        hintText = url.substring(url.indexOf("\n") + 1);
                        if (descText == null) {
                            descText = new ScrollText(hintText, 196, 65);
                            descText.resetSpeed(1);
                        }
                    }
                }
                // Mode 308 draws the description without the speed reset of mode 307, because it
                // sets speed once when the text is created.
                if (hintText != null) {
                    descText.draw(g, 22, 207, 0x682A0B);
                }
                break;
            case 309:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                // Draws every unit that is already placed, then the pending unit in the candidate
                // slot with a green box around it.
                RankPanel rankPanel = storyScene.getBattle().getView().getRankPanel();
                if (rankPanel.players != null) {
                    for (int i = 0; i < rankPanel.players.length; i++) {
                        if (rankPanel.players[i] != null) {
                            rankPanel.players[i].getSprite().drawFrame(g, 0, 0,
                                    rankPanel.players[i].getX(),
                                    rankPanel.players[i].getY());
                            rankPanel.drawRankItem(g, i);
                        }
                    }
                }
                // Taken from newPlayer each frame, so onMenuAction(309, ...) works on the unit
                // that was last drawn.
                pendingUnit = rankPanel.newPlayer;
                // Slots sit 40 apart from x 20 on a fixed y of 296. Example: slot 3 gives x 140
                // and a box from (128, 271), 25 wide and 50 tall.
                slotX = 20 + 40 * slotIndex;
                slotY = 296;
                pendingUnit.getSprite().drawFrame(g, 0, 0, slotX, slotY);
                g.setColor(0x00FF00);
                g.drawRect(slotX - 12, slotY - 25, 25, 50);
                g.setColor(0);
                break;
            case 310:
                storyScene.getBattle().getView().drawBackground(g);
                storyScene.getBattle().getView().drawHealthBar(g);
                RankPanel rp = storyScene.getBattle().getView().getRankPanel();
                if (rp.players != null) {
                    for (int i = 0; i < rp.players.length; i++) {
                        if (rp.players[i] != null) {
                            rp.players[i].getSprite().drawFrame(g, 0, 0,
                                    rp.players[i].getX(),
                                    rp.players[i].getY());
                            rp.drawRankItem(g, i);
                        }
                    }
                }
                // Mode 310 draws no pending unit; the box only marks which placed unit an upgrade
                // would apply to.
                slotX = 20 + 40 * slotIndex;
                slotY = 296;
                g.setColor(0x00FF00);
                g.drawRect(slotX - 12, slotY - 25, 25, 50);
                g.setColor(0);
                break;
        }
        // The dialog is painted after the mode's content so it overlays every screen, including
        // mode 300.
        if (choiceDialog.active) {
            choiceDialog.paint();
        }
    }

    /**
     * Stacks the top, one middle and the bottom bar images at x 0 and centres the stack vertically
     * on a 320-pixel height; the count argument is not read.
     */
    private void drawMessageBox(Graphics g, int count) {
        int totalHeight = msgTopImage.getHeight() + msgMidImage.getHeight()
                + msgBottomImage.getHeight();
        // Example: heights of 20, 40 and 20 give 80 in total, so startY is (320 - 80) >> 1 = 120
        // and the pieces start at 120, 140 and 180.
        int startY = 320 - totalHeight >> 1;
        int offset = 0;
        g.drawImage(msgTopImage, 0, startY + offset, 0);
        offset += msgTopImage.getHeight();
        for (int i = 0; i < 1; i++) {
            g.drawImage(msgMidImage, 0, startY + offset, 0);
            offset += msgMidImage.getHeight();
        }
        g.drawImage(msgBottomImage, 0, startY + offset, 0);
    }

    /**
     * Draws the market chrome used by modes 307 and 308: top bar, side borders, a cap image, two
     * stacked boxes cut from borderImg, a white rounded label box and a bottom border. It reads
     * menu.leftImage and menu.midImage, so those must be loaded.
     */
    private void drawShopPanel(final Graphics g, final Image borderImg) {
        int extraWidth = 0;
        int extraHeight = 0;
        // Top bar
        Sprite.drawRegion(g, topBarImage, 0, 0, topBarImage.getWidth(),
                topBarImage.getHeight(), 0, 0 + 0, 0 + 0, 0);
        // The top bar is drawn a second time, one bar width to the right, with transform argument
        // 2, so the bar is assembled from two pieces of the same image.
        Sprite.drawRegion(g, topBarImage, 0, 0, topBarImage.getWidth(),
                topBarImage.getHeight(), 2, 0 + topBarImage.getWidth(), 0 + 0, 0);
        // Side borders
        extraWidth = 0;
        extraHeight = 0;
        // The side pieces start just under the top bar, and the content rows start below the cap
        // image drawn at the same height.
        int sideBorderY = 0 + topBarImage.getHeight();
        Sprite.drawRegion(g, menu.leftImage, 0, 0,
                menu.leftImage.getWidth(), menu.leftImage.getHeight(), 0,
                6 + extraWidth, sideBorderY + extraHeight, 20);
        Sprite.drawRegion(g, menu.leftImage, 0, 0,
                menu.leftImage.getWidth(), menu.leftImage.getHeight(), 2,
                234, sideBorderY + extraHeight, 24);
        // Cap
        g.drawImage(menu.midImage, 120, sideBorderY + extraHeight, 17);
        int contentY = sideBorderY + menu.midImage.getHeight();
        // Main content area
        extraHeight = 0;
        // Seven rows from the thirds of borderImg form two boxes. Rows 0 and 4 use the top third,
        // rows 3 and 6 the bottom third and the rest the middle third. Rows 4 to 6 are pushed 5
        // pixels lower to leave a gap.
        for (int i = 0; i < 7; i++) {
            if (i > 3) {
                extraHeight = 5;
            }
            // Example: borderImg 90 tall gives 30-pixel rows. Rows 0 to 3 start at contentY plus
            // 0, 30, 60 and 90, and rows 4 to 6 at plus 125, 155 and 185.
            if (i == 0 || i == 4) {
                GameUtil.drawImageClipped(g, borderImg, 0, 0,
                        borderImg.getWidth(), borderImg.getHeight() / 3, 0,
                        contentY + 0 + extraHeight + i
                                * borderImg.getHeight() / 3);
            } else if (i == 3 || i == 6) {
                GameUtil.drawImageClipped(g, borderImg, 0, 2 * borderImg.getHeight() / 3,
                        borderImg.getWidth(), borderImg.getHeight() / 3, 0,
                        contentY + 0 + extraHeight + i * borderImg.getHeight() / 3);
            } else {
                GameUtil.drawImageClipped(g, borderImg, 0, 1 * borderImg.getHeight() / 3,
                        borderImg.getWidth(), borderImg.getHeight() / 3, 0,
                        contentY + 0 + extraHeight + i * borderImg.getHeight() / 3);
            }
        }
        // Bottom cap
        contentY -= 8;
        // The second cap and the label box sit where the second box begins (4 rows down), lifted 8
        // pixels, and then the box is lowered 2 pixels so it sits inside the cap. Anchor 17
        // centres the cap on x 120.
        g.drawImage(menu.midImage, 120, contentY + 4 * borderImg.getHeight() / 3, 17);
        contentY += 2;
        g.setColor(0xFFFFFF);
        // The box is 4 pixels narrower and 5 shorter than the cap image, filled white and then
        // outlined in red over the same rectangle.
        g.fillRoundRect(67, contentY + 4 * borderImg.getHeight() / 3,
                menu.midImage.getWidth() - 4, menu.midImage.getHeight() - 5,
                12, 12);
        g.setColor(0xFF0000);
        g.drawRoundRect(67, contentY + 4 * borderImg.getHeight() / 3,
                menu.midImage.getWidth() - 4, menu.midImage.getHeight() - 5,
                12, 12);
        // Bottom border
        Sprite.drawRegion(g, menu.leftImage, 0, 0,
                menu.leftImage.getWidth(), menu.leftImage.getHeight(), 0, 0,
                321, 36);
        Sprite.drawRegion(g, menu.leftImage, 0, 0,
                menu.leftImage.getWidth(), menu.leftImage.getHeight(), 2,
                240, 321, 40);
        // Anchor 33 puts the bottom centre of the cap on (120, 320), so it hangs up from the
        // bottom edge of a 320-pixel screen.
        g.drawImage(menu.midImage, 120, 320, 33);
    }

    /**
     * 每帧更新逻辑
     */
    public final void update() {
        // Called once per frame. It reacts only when StoryScene raises sceneReady, and it clears
        // the flag first so each transition is handled exactly once.
        tickCount++;
        // Copied every frame, even when nothing is ready, so the switch below always sees the
        // latest scene number.
        pendingEvent = StoryScene.currentScene;
        if (StoryScene.sceneReady) {
            StoryScene.sceneReady = false;
            // The finished scene's resources are released before acting on it.
            storyScene.releaseScene(pendingEvent);
            switch (pendingEvent) {
                // Scene 14 starts the battle loading with load mode 0; onMenuAction(304, ...) and
                // dialog 1 put the story scene into scenes 14 and 16.
                case 14:
                    storyScene.loadMode = 0;
                    storyScene.battle.startLoading();
                    break;
                // Scene 16 handles two flags independently, and both can fire in one frame.
                // pauseRequested, set by the reward screen, moves the story to scene 15.
                // goalReached gives the key listener back to the story scene and opens the market
                // in mode 307.
                case 16:
                    if (StoryScene.pauseRequested) {
                        StoryScene.pauseRequested = false;
                        storyScene.changeScene(15);
                    }
                    if (StoryScene.goalReached) {
                        StoryScene.goalReached = false;
                        input.setListener(storyScene, false);
                        setMode(307);
                    }
                    break;
                // Scene 17 returns to canvas scene 2. In game mode 12 the wallet total is stored
                // as the last score and that scene is put in its mode 24 before reset() runs on
                // it.
                case 17:
                    input.setListener(storyScene, false);
                    context.getCanvas().setScene(2);
                    if (storyScene.gameMode == 12) {
                        ScreenController.lastScore = GameApp.wallet.total;
                        context.getCanvas().scene.setMode(24);
                        ((MainMenuScreen) context.getCanvas().scene).reset();
                    }
                    break;
            }
        }
    }

    /**
     * Drops only the three images loaded by show(). Images of other modes are released by
     * releaseStateImages when setMode leaves those modes.
     */
    public final void hide() {
        backImage = null;
        panelImage = null;
        iconImage = null;
    }

    public final void onKey(final int keyCode) {
        // Key codes 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8. The negative
        // codes are handled next to them, so each negative code acts the same as the number key it
        // shares a case with.
        switch (super.posX) {
            case 300:
                break;
            case 301:
                switch (keyCode) {
                    // In the save slot mode the back code returns to mode 302; the confirm codes
                    // save or ask to overwrite the slot under the cursor.
                    case -7:
                        setMode(302);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        savePlot(cursorRow);
                        break;
                    case -4:
                    case -3:
                        return;
                    case -2:
                    case 56:
                        // Rows wrap around: moving down past row 2 gives row 0, and moving up from
                        // row 0 gives row 2.
                        if (++cursorRow > 2) {
                            cursorRow = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (--cursorRow < 0) {
                            cursorRow = 2;
                            return;
                        }
                        break;
                }
                break;
            case 302:
                switch (keyCode) {
                    case -7:
                        setMode(300);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Entry 0 resumes the story scene. Entry 1 opens the save slots only in
                        // game mode 11 and otherwise shows a notice. Entry 2 opens help. Entry 3
                        // asks for confirmation through dialog 6, which does the real exit.
                        switch (selectedIndex) {
                            case 0:
                                selectedIndex = 0;
                                setMode(300);
                                break;
                            case 1:
                                if (storyScene.getGameMode() == 11) {
                                    setMode(301);
                                } else {
                                    choiceDialog.show(2,
                                            "\u5f53\u524d\u6a21\u5f0f\u4e0d\u80fd\u4fdd\u5b58\uff01");
                                }
                                break;
                            case 2:
                                setMode(305);
                                break;
                            case 3:
                                // Both branches open the same dialog 6; only the warning text
                                // differs, with game mode 11 getting the longer one.
                                if (storyScene.getGameMode() == 11) {
                                    choiceDialog.show(6,
                                            "\u82e5\u6e38\u620f\u672a\u4fdd\u5b58\u5219\u4f1a\u5931\u53bb\u5f53\u524d\u8fdb\u5ea6\uff0c\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f");
                                } else {
                                    choiceDialog.show(6,
                                            "\u786e\u5b9a\u8981\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f");
                                }
                                return;
                        }
                        break;
                    case -4:
                    case -3:
                        return;
                    case -2:
                    case 56:
                        if (++selectedIndex > 3) {
                            selectedIndex = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (--selectedIndex < 0) {
                            selectedIndex = 3;
                            return;
                        }
                        break;
                }
                break;
            case 304:
                switch (keyCode) {
                    case -7:
                        // Back from the mode chooser switches the canvas to scene 2 without
                        // changing this menu's mode.
                        context.getCanvas().setScene(2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Confirm passes the highlighted entry to onMenuAction, which starts game
                        // mode 11, 12 or 13 for entries 0, 1 and 2.
                        onMenuAction(304, selectedIndex);
                        return;
                    case -2:
                    case 56:
                        // The three entries wrap in both directions, like the save slot rows.
                        if (++selectedIndex > 2) {
                            selectedIndex = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (--selectedIndex < 0) {
                            selectedIndex = 2;
                            return;
                        }
                        break;
                }
                break;
            case 305:
                if (keyCode == -7) {
                    setMode(302);
                }
                break;
            case 306:
                switch (keyCode) {
                    case -7:
                        // Leaving the reward screen banks the reward, raises pauseRequested for
                        // update's scene 16 branch and then either finishes the run or loads the
                        // next stage.
                        if (storyScene.bonusUnlocked) {
                            storyScene.bonusUnlocked = false;
                        }
                        // pending is computed from the wallet value before the reward is added.
                        // Example: base stage 2 and a value of 30 give 2 * 100 + 30 * 10 = 500.
                        GameApp.wallet.pending = storyScene.getBattle()
                                .getBaseStage()
                                * 100 + GameApp.wallet.getValue() * 10;
                        System.out.println(" \u52a0\u94b1 \uff1a "
                                + storyScene.getBattle().getReward());
                        GameApp.wallet.addValue(storyScene.getBattle().getReward());
                        GameApp.wallet.flush();
                        StoryScene.pauseRequested = true;
                        // The stage is compared before advanceStage. At stage 30 the story moves
                        // to scene 18 instead of loading another battle.
                        if (storyScene.getBattle().currentStage == 30) {
                            storyScene.getBattle().advanceStage();
                            storyScene.getBattle().reset();
                            storyScene.changeScene(18);
                            setMode(300);
                            return;
                        } else {
                            storyScene.getBattle().advanceStage();
                            storyScene.getBattle().reset();
                            storyScene.loadMode = 2;
                            setMode(300);
                            storyScene.getBattle().startLoading();
                            break;
                        }
                }
                break;
            case 307:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Confirm acts only on the grid. Tab 0 opens dialog 3, which buys from
                        // shopItems. Tab 1 first runs per-entry checks and then opens dialog 5,
                        // which buys from goodsItems.
                        if (!onTabRow) {
                            if (shopTab == 0) {
                                MarketItem resp = (MarketItem) shopItems
                                        .elementAt(selectedItem);
                                // Affordability is checked here, but the wallet is charged only
                                // when the dialog is confirmed. Game mode 11 gets a shorter
                                // confirmation text than the other modes.
                                if (resp.getPrice() <= GameApp.wallet.getValue()) {
                                    if (storyScene.getGameMode() == 11) {
                                        choiceDialog.show(
                                                3,
                                                new StringBuffer()
                                                        .append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70")
                                                        .append(resp.getName())
                                                        .append("\uff1f")
                                                        .toString());
                                    } else {
                                        System.out
                                                .println(new StringBuffer()
                                                        .append("\u5546\u54c1\u7d22\u5f15:")
                                                        .append(selectedItem)
                                                        .toString());
                                        choiceDialog.show(
                                                3,
                                                new StringBuffer()
                                                        .append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70")
                                                        .append(resp.getName())
                                                        .append("\uff1f\u8d2d\u4e70\u540e\u53ef\u63090\u952e\u8fdb\u884c\u6b66\u5668\u9009\u62e9\u3002")
                                                        .toString());
                                    }
                                } else {
                                    choiceDialog.show(2,
                                            "\u60a8\u7684\u91d1\u989d\u4e0d\u8db3\uff01\u7ee7\u7eed\u52a0\u6cb9\uff01");
                                }
                                return;
                            }
                            // Each check below blocks a purchase that handlePointer's dialog 5
                            // case with the same index would otherwise make: entry 1 at wall level
                            // 20, entry 2 once hired, entry 5 with no units, entry 6 once built,
                            // and entry 7 without wall type 1 or at thorn level 10.
                            if (selectedItem == 1
                                    && storyScene.getBattle().getView().healthState
                                            .getWallLevel() == 20) {
                                choiceDialog.show(2,
                                        "\u56f4\u5899\u7b49\u7ea7\u5df2\u6ee1\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7\uff01");
                                return;
                            }
                            if (selectedItem == 2) {
                                PlayerStats hero = storyScene.getBattle().getView().getHealthState();
                                if (hero.isMasonHired()) {
                                    choiceDialog.show(2,
                                            "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u7816\u74e6\u5320\uff01");
                                    return;
                                }
                            }
                            // Entry 5 leads to the upgrade screen, which needs at least one placed
                            // unit to choose from.
                            if (selectedItem == 5
                                    && storyScene.getBattle().getView().getRankPanel().playerCount == 0) {
                                choiceDialog.show(2,
                                        "\u60a8\u8fd8\u6ca1\u6709\u96c7\u4f63\u6c11\u5175\uff01");
                                return;
                            }
                            if (selectedItem == 6 && GameApp.rosewallBuilt) {
                                choiceDialog.show(2,
                                        "\u5df2\u7ecf\u662f\u8537\u8587\u82b1\u5899\uff0c\u4e0d\u7528\u518d\u8d2d\u4e70\uff01");
                                return;
                            }
                            if (selectedItem == 7) {
                                if (storyScene.getBattle().getView().healthState
                                        .getWallType() != 1) {
                                    choiceDialog.show(2,
                                            "\u60a8\u5fc5\u987b\u5148\u8d2d\u4e70\u8537\u8587\u82b1\u5899\u624d\u80fd\u5347\u7ea7\u8537\u8587\u82b1\u523a\u3002");
                                    return;
                                }
                                if (storyScene.getBattle().getView().healthState
                                        .getThornLevel() == 10) {
                                    choiceDialog.show(2,
                                            "\u82b1\u523a\u7b49\u7ea7\u5df2\u6ee1\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7\uff01");
                                    return;
                                }
                            }
                            // Check cost and confirm
                            MarketItem resp = (MarketItem) goodsItems
                                    .elementAt(selectedItem);
                            // The price check runs only after the entry's own checks pass, so a
                            // blocked entry shows its own notice even when the player could afford
                            // it.
                            if (resp.getPrice() <= GameApp.wallet.getValue()) {
                                choiceDialog.show(
                                        5,
                                        new StringBuffer()
                                                .append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70")
                                                .append(resp.getName())
                                                .append("\uff1f")
                                                .toString());
                            } else {
                                choiceDialog.show(2,
                                        "\u60a8\u7684\u91d1\u989d\u4e0d\u8db3\uff01\u7ee7\u7eed\u52a0\u6cb9\uff01");
                            }
                            return;
                        }
                        break;
                    case -4:
                    case 54:
                        // While the tab row is active, left and right move between the two tabs
                        // and stop at 0 and 1. Otherwise they move the item and wrap around the
                        // current list.
                        if (onTabRow) {
                            if (++shopTab > 1) {
                                shopTab = 1;
                                return;
                            }
                            break;
                        } else {
                            // Any selection move drops the description so that paint builds a new
                            // one for the new entry.
                            descText = null;
                            if (shopTab == 0) {
                                if (++selectedItem > shopItems.size() - 1) {
                                    selectedItem = 0;
                                    return;
                                }
                            } else {
                                if (++selectedItem > goodsItems.size() - 1) {
                                    selectedItem = 0;
                                    return;
                                }
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        if (onTabRow) {
                            if (--shopTab < 0) {
                                shopTab = 0;
                                return;
                            }
                            break;
                        } else {
                            descText = null;
                            if (shopTab == 0) {
                                if (--selectedItem < 0) {
                                    selectedItem = shopItems.size() - 1;
                                    return;
                                }
                            } else {
                                if (--selectedItem < 0) {
                                    selectedItem = goodsItems.size() - 1;
                                    return;
                                }
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        // Down from the tab row enters the grid at entry 0. On the grid, down
                        // moves one row of three and stays put if that would pass the end of the
                        // list.
                        if (onTabRow) {
                            onTabRow = false;
                            selectedItem = 0;
                            descText = null;
                        } else {
                            descText = null;
                            if (shopTab == 0) {
                                // Example: with 7 entries, index 4 moves to 7, which is past the
                                // last index 6, so it goes back to 4.
                                selectedItem += 3;
                                if (selectedItem > shopItems.size() - 1) {
                                    selectedItem -= 3;
                                    return;
                                }
                            } else {
                                selectedItem += 3;
                                if (selectedItem > goodsItems.size() - 1) {
                                    selectedItem -= 3;
                                    return;
                                }
                            }
                        }
                        return;
                    case -1:
                    case 50:
                        // Up moves one row. From the top row it stays at the same index but moves
                        // the cursor onto the tab row.
                        if (!onTabRow) {
                            descText = null;
                            if (shopTab == 0) {
                                selectedItem -= 3;
                                if (selectedItem < 0) {
                                    selectedItem += 3;
                                    onTabRow = true;
                                    return;
                                }
                            } else {
                                selectedItem -= 3;
                                if (selectedItem < 0) {
                                    selectedItem += 3;
                                    onTabRow = true;
                                    return;
                                }
                            }
                        }
                        return;
                    case -7:
                        // Back always clears the selection. Battle mode 20 goes on to weapon
                        // selection, and modes 21 and 22 return to the story in scene 15. Any
                        // other battle mode keeps the market open.
                        selectedItem = 0;
                        descText = null;
                        if (storyScene.getBattle().getMode() == 20) {
                            setMode(308);
                        } else if (storyScene.getBattle().getMode() == 21
                                || storyScene.getBattle().getMode() == 22) {
                            storyScene.changeScene(15);
                            setMode(300);
                        }
                        return;
                }
                return;
            case 308:
                switch (keyCode) {
                    case -7:
                        // The arms panel is marked for rebuild on every back press, so weapon
                        // changes made here reach the hero's panel.
                        HeroScreen gameScreen = storyScene.getBattle().getView().getPlayer();
                        gameScreen.getArmsPanel().initialized = false;
                        // Outside mode 11, back returns to the menu stored in posY, with the
                        // cursor reset as on the mode 11 way out.
                        if (storyScene.getGameMode() != 11) {
                            selectedItem = 0;
                            storyScene.getBattle().getView().getPlayer().selected = true;
                            setMode(super.posY);
                        } else {
                            // anyEquipped and bowEquipped are used as 0 or 1 flags; they decide
                            // whether leaving is allowed.
                            int anyEquipped = 0;
                            int bowEquipped = 0;
                            for (int i = 0; i < weaponList.size(); i++) {
                                MarketItem resp = (MarketItem) weaponList
                                        .elementAt(i);
                                // When the base stage is -1, only entries that are success and not
                                // ready at or after the code 1 entry count. That is because
                                // bowEquipped is set inside the same loop.
                                if (storyScene.getBattle().getBaseStage() == -1) {
                                    if (resp.getCode() == 1) {
                                        if (!resp.isReady()) {
                                            storyScene.getBattle().getView()
                                                    .getPlayer().selected = true;
                                            bowEquipped = 1;
                                        }
                                    }
                                    if (bowEquipped != 0 && resp.isSuccess()
                                            && !resp.isReady()) {
                                        anyEquipped = 1;
                                    }
                                } else {
                                    if (resp.isSuccess() && !resp.isReady()) {
                                        anyEquipped = 1;
                                    }
                                }
                            }
                            // When the base stage is -1 and the battle has not failed, the code 1
                            // entry must be not ready before the player can leave.
                            if (storyScene.getBattle().getBaseStage() == -1
                                    && bowEquipped == 0
                                    && !storyScene.getBattle().failed) {
                                choiceDialog.show(2,
                                        "\u5fc5\u987b\u88c5\u5907\u786c\u5f13\u624d\u80fd\u6253\u8d25\u5927\u8c6a\u732a\uff01");
                                return;
                            }
                            // At least one entry that is success and not ready is needed to leave.
                            // exitRequested is raised only once and not after a win, and then the
                            // story goes back to scene 15.
                            if (anyEquipped != 0) {
                                selectedItem = 0;
                                storyScene.getBattle().getView().getPlayer().getArmsPanel().initialized = false;
                                if (!storyScene.getBattle().won && !storyScene.exitRequested) {
                                    storyScene.pendingAction = false;
                                    storyScene.exitRequested = true;
                                }
                                storyScene.changeScene(15);
                                setMode(300);
                            } else {
                                choiceDialog.show(2,
                                        "\u81f3\u5c11\u9700\u8981\u9009\u62e9\u4e00\u628a\u6b66\u5668\u624d\u80fd\u8fdb\u5165\u6e38\u620f\uff01");
                            }
                        }
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Confirm toggles the highlighted weapon through onMenuAction, which
                        // enforces the minimum of one and the cap of two or three.
                        onMenuAction(308, selectedItem);
                        return;
                    case -4:
                    case 54:
                        descText = null;
                        // Left and right wrap over the whole list, and up and down move by three
                        // without wrapping, as in the market grid.
                        if (++selectedItem > weaponList.size() - 1) {
                            selectedItem = 0;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        descText = null;
                        if (--selectedItem < 0) {
                            selectedItem = weaponList.size() - 1;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        descText = null;
                        selectedItem += 3;
                        if (selectedItem > weaponList.size() - 1) {
                            selectedItem -= 3;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        descText = null;
                        selectedItem -= 3;
                        if (selectedItem < 0) {
                            selectedItem += 3;
                            return;
                        }
                        break;
                }
                break;
            case 309:
                // The rank panel is fetched on each key, because it is the same object paint draws
                // the placed units from.
                RankPanel rankPanel = storyScene.getBattle().getView().getRankPanel();
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        onMenuAction(309, slotIndex);
                        return;
                    case -4:
                    case 54:
                        // Left and right in mode 309 skip occupied slots, wrapping between 5 and
                        // 0. The loop ends only when it reaches a free slot.
                        if (++slotIndex > 5) {
                            slotIndex = 0;
                        }
                        while (rankPanel.hasPlayer(slotIndex)) {
                            if (++slotIndex > 5) {
                                slotIndex = 0;
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        if (--slotIndex < 0) {
                            slotIndex = 5;
                        }
                        while (rankPanel.hasPlayer(slotIndex)) {
                            if (--slotIndex < 0) {
                                slotIndex = 5;
                            }
                        }
                        return;
                }
                break;
            case 310:
                // Mode 310 moves the other way: it skips empty slots, so the cursor only lands on
                // placed units that can be upgraded.
                RankPanel panel = storyScene.getBattle().getView().getRankPanel();
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        onMenuAction(310, slotIndex);
                        return;
                    case -4:
                    case 54:
                        if (++slotIndex > 5) {
                            slotIndex = 0;
                        }
                        while (!panel.hasPlayer(slotIndex)) {
                            if (++slotIndex > 5) {
                                slotIndex = 0;
                            }
                        }
                        // Prints to the console whether the reached slot holds a unit.
                        System.out.println("len:"
                                + panel.hasPlayer(slotIndex));
                        break;
                    case -3:
                    case 52:
                        if (--slotIndex < 0) {
                            slotIndex = 5;
                        }
                        while (!panel.hasPlayer(slotIndex)) {
                            if (--slotIndex < 0) {
                                slotIndex = 5;
                            }
                        }
                        return;
                }
                break;
        }
    }

    /**
     * Saves the current run into a slot as two records. The start record holds the chosen items,
     * their ready flags, the wallet value and two stage numbers. The end record holds wall data in
     * game mode 11, a hero value and the placed units. An occupied slot is never written here;
     * dialog 9 asks first and handlePointer does the overwrite.
     */
    private void savePlot(int slot) {
        if (GameApp.flags[slot]) {
            choiceDialog.show(9, "\u662f\u5426\u8986\u76d6\u539f\u6709\u7684\u5b58\u6863\uff1f");
            return;
        }
        // The slot is marked as used before either record is written, and unmarked if the save
        // fails.
        GameApp.flags[slot] = true;
        try {
            // Each record's store is deleted first, so saveRecord writes the new data into an
            // empty store instead of next to older data.
            saveDone = false;
            GameStorage
                    .deleteStore(
                            new StringBuffer()
                                    .append("gardenWar_plotSave_start_")
                                    .append(slot).toString());
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteStream);
            GameState gs = storyScene.battle;
            MarketItem sr = null;
            // Layout of the start record: a short count n, then n code bytes, then n ready
            // booleans, then a short wallet value and two stage bytes, 2n + 6 bytes in all.
            // Example: three chosen items give 12 bytes. The loader must read the fields in this
            // same order.
            dos.writeShort(context.itemTable.chosen.size());
            for (int i = 0; i < context.itemTable.chosen
                    .size(); i++) {
                sr = (MarketItem) context.itemTable.chosen
                        .elementAt(i);
                dos.writeByte(sr.code);
            }
            for (int i = 0; i < context.itemTable.chosen
                    .size(); i++) {
                sr = (MarketItem) context.itemTable.chosen
                        .elementAt(i);
                dos.writeBoolean(sr.ready);
            }
            // writeShort keeps only the low 16 bits and writeByte only the low 8 bits, so values
            // outside those ranges are not stored whole.
            dos.writeShort(GameApp.wallet.value);
            // A current stage of -2 is stored as the previous stage, so the first stage byte never
            // holds -2. The previous stage is then written again in its own byte.
            if (gs.currentStage == -2) {
                dos.writeByte(gs.previousStage);
            } else {
                dos.writeByte(gs.currentStage);
            }
            dos.writeByte(gs.previousStage);
            byte[] data = byteStream.toByteArray();
            GameStorage.saveRecord(
                    new StringBuffer().append("gardenWar_plotSave_start_")
                            .append(slot).toString(), data);
            // saveDone becomes true only after saveRecord returns, so an exception from any write
            // above leaves it false.
            byteStream.close();
            dos.close();
            saveDone = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The save is reported as a success only when both the start and the end record
            // were written.
            boolean startSaved = saveDone;
            saveDone = false;
            GameStorage
                    .deleteStore(
                            new StringBuffer()
                                    .append("gardenWar_plotSave_end_")
                                    .append(slot).toString());
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteStream);
            GameState gs = storyScene.battle;
            HeroScreen gm = gs.battleScreen.getPlayer();
            RankPanel rankPanel = gs.battleScreen.getRankPanel();
            // Layout of the end record. In game mode 11 it starts with 10 bytes of wall data:
            // byte, short, short, byte, short, byte, boolean. Then come a short hero height and a
            // byte unit count.
            if (storyScene.gameMode == 11) {
                dos.writeByte(GameApp.fence.wallType);
                dos.writeShort(GameApp.savedEnergy);
                dos.writeShort(GameApp.fence.maxEnergy);
                dos.writeByte(GameApp.fence.wallLevel);
                dos.writeShort(GameApp.fence.thornDamage);
                dos.writeByte(GameApp.fence.thornLevel);
                dos.writeBoolean(GameApp.fence.masonHired);
            }
            dos.writeShort(gm.stats.height);
            dos.writeByte(rankPanel.playerCount);
            // With units present, one hp byte is written per array position (0 for an empty one),
            // and then 13 bytes (six shorts and a boolean) per placed unit in array order.
            // Example: game mode 11, a six-entry array and two units give 10 + 3 + 6 + 26 = 45
            // bytes.
            if (rankPanel.playerCount != 0) {
                for (int i = 0; i < rankPanel.players.length; i++) {
                    if (rankPanel.players[i] != null) {
                        dos.writeByte(rankPanel.players[i].hp);
                    } else {
                        dos.writeByte(0);
                    }
                }
                for (int i = 0; i < rankPanel.players.length; i++) {
                    if (rankPanel.players[i] != null) {
                        dos.writeShort(rankPanel.players[i].level);
                        dos.writeShort(rankPanel.players[i].x);
                        dos.writeShort(rankPanel.players[i].y);
                        dos.writeShort(rankPanel.players[i].arm);
                        dos.writeShort(rankPanel.players[i].slot);
                        dos.writeShort(rankPanel.players[i].kind);
                        dos.writeBoolean(rankPanel.players[i].alive);
                    }
                }
            }
            byte[] data = byteStream.toByteArray();
            GameStorage.saveRecord(
                    new StringBuffer().append("gardenWar_plotSave_end_")
                            .append(slot).toString(), data);
            byteStream.close();
            dos.close();
            saveDone = startSaved;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the slot gets a label derived from the stage. On failure the flag set earlier
        // is cleared, so the slot shows as empty again.
        if (saveDone) {
            choiceDialog.show(2, "\u4fdd\u5b58\u5b58\u6863\u6210\u529f\uff01");
            int chapter;
            // A stage of -1 is labelled as stage 1, and -2 uses the previous stage.
            if ((chapter = storyScene.battle.currentStage) == -1) {
                chapter = 1;
            }
            if (chapter == -2) {
                chapter = storyScene.battle.previousStage;
            }
            // The label splits the stage into tens and units. Example: 7 gives zone 0 and "1-7".
            // 20 gives "STAGE-2". 23 gives zone 2 and number 3, shown as "3-3" because the zone is
            // printed plus one.
            int zone = chapter / 10;
            int num = chapter % 10;
            if (zone == 0) {
                GameApp.slotNames[slot] = new StringBuffer()
                        .append("\u7b2c1-").append(num).append("\u5173")
                        .toString();
            } else if (num == 0) {
                GameApp.slotNames[slot] = new StringBuffer().append("STAGE-")
                        .append(zone).toString();
            } else {
                GameApp.slotNames[slot] = new StringBuffer().append("\u7b2c")
                        .append(zone + 1).append("-").append(num)
                        .append("\u5173").toString();
            }
        } else {
            GameApp.flags[slot] = false;
            choiceDialog.show(2, "\u4fdd\u5b58\u5b58\u6863\u5931\u8d25\uff01");
        }
        // Both state records are written whether or not the slot save worked, so the flags and
        // labels on storage match what is in memory.
        GameStorage.saveInitState();
        GameStorage.saveMarkState();
    }

    public final void onUpdate() {
    }

    /**
     * 处理对话框的按键结果
     */
    public final void handlePointer(final int dialogId, final int keyCode) {
        // Receives the key pressed while a dialog of the given id is open. Each id below matches a
        // choiceDialog.show call elsewhere, and the ids are independent if blocks, so only the one
        // matching dialogId acts.
        int chapter;
        // Dialog 9 is the overwrite prompt from savePlot. Back only closes it. Confirm writes both
        // records for cursorRow with the same layout as savePlot, so any format change must be
        // made in both places.
        if (dialogId == 9) {
            switch (keyCode) {
                case -7:
                    choiceDialog.hide();
                    break;
                case -6:
                case -5:
                    try {
                        // The slot flag is already set for an occupied slot and is not touched
                        // here. A failed overwrite leaves the slot marked with its old label.
                        saveDone = false;
                        GameStorage
                                .deleteStore(
                                        new StringBuffer()
                                                .append("gardenWar_plotSave_start_")
                                                .append(cursorRow).toString());
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(byteStream);
                        GameState gs = storyScene.getBattle();
                        dos.writeShort(context.itemTable.getChosen().size());
                        for (int i = 0; i < context.itemTable.getChosen()
                                .size(); i++) {
                            dos.writeByte(((MarketItem) context.itemTable
                                    .getChosen().elementAt(i)).getCode());
                        }
                        for (int i = 0; i < context.itemTable.getChosen()
                                .size(); i++) {
                            dos.writeBoolean(((MarketItem) context.itemTable
                                    .getChosen().elementAt(i)).isReady());
                        }
                        dos.writeShort(GameApp.wallet.getValue());
                        if (gs.currentStage == -2) {
                            dos.writeByte(gs.previousStage);
                        } else {
                            dos.writeByte(gs.currentStage);
                        }
                        dos.writeByte(gs.previousStage);
                        byte[] data = byteStream.toByteArray();
                        GameStorage
                                .saveRecord(
                                        new StringBuffer()
                                                .append("gardenWar_plotSave_start_")
                                                .append(cursorRow).toString(),
                                        data);
                        byteStream.close();
                        dos.close();
                        saveDone = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        boolean startSaved = saveDone;
                        saveDone = false;
                        GameStorage
                                .deleteStore(
                                        new StringBuffer()
                                                .append("gardenWar_plotSave_end_")
                                                .append(cursorRow).toString());
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(byteStream);
                        GameState gs = storyScene.getBattle();
                        HeroScreen gm = gs.getView().getPlayer();
                        RankPanel rankPanel = gs.getView().getRankPanel();
                        if (storyScene.getGameMode() == 11) {
                            dos.writeByte(GameApp.fence.getWallType());
                            dos.writeShort(GameApp.savedEnergy);
                            dos.writeShort(GameApp.fence.getMaxEnergy());
                            dos.writeByte(GameApp.fence.getWallLevel());
                            dos.writeShort(GameApp.fence.getThornDamage());
                            dos.writeByte(GameApp.fence.getThornLevel());
                            dos.writeBoolean(GameApp.fence.isMasonHired());
                        }
                        dos.writeShort(gm.stats.getHeight());
                        dos.writeByte(rankPanel.playerCount);
                        if (rankPanel.playerCount != 0) {
                            for (int i = 0; i < rankPanel.players.length; i++) {
                                if (rankPanel.players[i] != null) {
                                    dos.writeByte(rankPanel.players[i].getHp());
                                } else {
                                    dos.writeByte(0);
                                }
                            }
                            for (int i = 0; i < rankPanel.players.length; i++) {
                                if (rankPanel.players[i] != null) {
                                    dos.writeShort(rankPanel.players[i].getLevel());
                                    dos.writeShort(rankPanel.players[i]
                                            .getX());
                                    dos.writeShort(rankPanel.players[i]
                                            .getY());
                                    dos.writeShort(rankPanel.players[i]
                                            .getArm());
                                    dos.writeShort(rankPanel.players[i]
                                            .getSlot());
                                    dos.writeShort(rankPanel.players[i].getKind());
                                    dos.writeBoolean(rankPanel.players[i]
                                            .isAlive());
                                }
                            }
                        }
                        byte[] data = byteStream.toByteArray();
                        GameStorage
                                .saveRecord(
                                        new StringBuffer()
                                                .append("gardenWar_plotSave_end_")
                                                .append(cursorRow).toString(),
                                        data);
                        byteStream.close();
                        dos.close();
                        saveDone = startSaved;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The question dialog is closed before the result notice is shown in its
                    // place.
                    choiceDialog.hide();
                    if (saveDone) {
                        choiceDialog.show(2,
                                "\u8986\u76d6\u5b58\u6863\u6210\u529f\uff01");
                        if ((chapter = storyScene.getBattle().currentStage) == -1) {
                            chapter = 1;
                        }
                        if (chapter == -2) {
                            chapter = storyScene.getBattle().previousStage;
                        }
                        int zone = chapter / 10;
                        int num = chapter % 10;
                        if (zone == 0) {
                            GameApp.slotNames[cursorRow] = new StringBuffer()
                                    .append("\u7b2c1-").append(num)
                                    .append("\u5173").toString();
                        } else if (num == 0) {
                            GameApp.slotNames[cursorRow] = new StringBuffer()
                                    .append("STAGE-").append(zone).toString();
                        } else {
                            GameApp.slotNames[cursorRow] = new StringBuffer()
                                    .append("\u7b2c").append(zone + 1)
                                    .append("-").append(num).append("\u5173")
                                    .toString();
                        }
                    } else {
                        choiceDialog.show(2, "\u8986\u76d6\u5b58\u6863\u5931\u8d25\uff01");
                    }
                    GameStorage.saveInitState();
                    GameStorage.saveMarkState();
                    break;
            }
        }
        // Dialog 1: back returns input to the story scene and opens the reward screen. Confirm
        // marks the dialog ready and moves the story to scene 16, which update later handles.
        if (dialogId == 1) {
            switch (keyCode) {
                case -7:
                    choiceDialog.hide();
                    input.setListener(storyScene, false);
                    setMode(306);
                    break;
                case -6:
                case -5:
                    choiceDialog.hide();
                    choiceDialog.ready = true;
                    storyScene.changeScene(16);
                    setMode(300);
                    break;
            }
        }
        // Dialog 2 is the plain notice. Only the confirm codes close it; back leaves it open.
        if (dialogId == 2) {
            switch (keyCode) {
                case -6:
                case -5:
                    choiceDialog.hide();
                    break;
            }
        }
        // Dialog 10 follows a refused upgrade in onMenuAction(310, ...). Confirm closes it and
        // leaves the menu back into story scene 15.
        if (dialogId == 10) {
            switch (keyCode) {
                case -6:
                case -5:
                    choiceDialog.hide();
                    storyScene.changeScene(15);
                    setMode(300);
                    break;
            }
        }
        // Dialog 3 buys the highlighted tab 0 entry. Affordability was checked in onKey; here an
        // entry already among the chosen list is refused without charging.
        if (dialogId == 3) {
            switch (keyCode) {
                case -7:
                    choiceDialog.hide();
                    break;
                case -5:
                case -6:
                    MarketItem resp = (MarketItem) shopItems
                            .elementAt(selectedItem);
                    if (context.itemTable.getChosen().contains(
                            resp)) {
                        choiceDialog.show(2,
                                "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u8be5\u6b66\u5668\uff01");
                    } else {
                        // The item is added by code, then the price is taken and the hero's arms
                        // panel is flagged for rebuild so the new weapon appears.
                        context.itemTable.select(
                                resp.getCode());
                        GameApp.wallet.reduceValue(resp.getPrice());
                        HeroScreen gameScreen = storyScene.getBattle()
                                .getView().getPlayer();
                        gameScreen.getArmsPanel().initialized = false;
                        storyScene.getBattle().getView().getPlayer().selected = true;
                        choiceDialog.hide();
                    }
                    break;
            }
        }
        // Dialog 5 buys the highlighted tab 1 entry. Cases 3, 4 and 5 leave through further modes;
        // the others charge at once and show a success notice.
        if (dialogId == 5) {
            switch (keyCode) {
                case -7:
                    choiceDialog.hide();
                    break;
                case -6:
                case -5:
                    MarketItem resp = (MarketItem) goodsItems
                            .elementAt(selectedItem);
                    // Dialog 5 buys goods. The case numbers follow the goods list positions
                    // checked in onKey for mode 307, so those two lists must stay in step.
                    // touch runs before a case is chosen, even when that case ends up charging
                    // nothing.
                    context.itemTable.touch(resp.getCode());
                    choiceDialog.hide();
                    switch (selectedItem) {
                        case 0:
                            GameApp.wallet.reduceValue(resp.getPrice());
                            // Case 0 adds 40 percent of max energy to the current energy. Example:
                            // max 250 adds 250 * 40 / 100 = 100.
                            int currentGold = storyScene.getBattle().getView().healthState
                                    .getEnergy();
                            storyScene.getBattle().getView().healthState
                                    .setEnergy(currentGold
                                            + storyScene.getBattle().getView().healthState
                                                    .getMaxEnergy() * 40 / 100);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                        case 1:
                            GameApp.wallet.reduceValue(resp.getPrice());
                            // Case 1 raises the level by 1, the bonus by 10 and the gold by 10.
                            // onKey blocks this purchase once the level is 20.
                            storyScene.getBattle().getView().healthState
                                    .setWallLevel(storyScene.getBattle().getView().healthState
                                            .getWallLevel() + 1);
                            storyScene.getBattle().getView().healthState
                                    .setMaxEnergy(storyScene.getBattle().getView().healthState
                                            .getMaxEnergy() + 10);
                            storyScene.getBattle().getView().healthState
                                    .setEnergy(storyScene.getBattle().getView().healthState
                                            .getEnergy() + 10);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                        // Case 2 sets the hired flag that onKey checks to refuse a second purchase
                        // of this entry.
                        case 2:
                            GameApp.wallet.reduceValue(resp.getPrice());
                            storyScene.getBattle().getView().healthState.setMasonHired(true);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                        // Cases 3 and 4 ask the rank panel for a new unit of kind 0 or 1. A null
                        // result means no room, and nothing is charged.
                        case 3:
                            pendingUnit = storyScene.getBattle().getView()
                                    .getRankPanel().createPlayer(0);
                            if (pendingUnit != null) {
                                RankPanel rankPanel = storyScene
                                        .getBattle().getView()
                                        .getRankPanel();
                                // The slot cursor is moved forward to the first free slot before
                                // mode 309 draws the candidate, and the price is charged before
                                // the unit is placed.
                                while (rankPanel.hasPlayer(slotIndex)) {
                                    if (++slotIndex > 5) {
                                        slotIndex = 0;
                                    }
                                }
                                GameApp.wallet.reduceValue(resp.getPrice());
                                setMode(309);
                            } else {
                                choiceDialog.show(2,
                                        "\u96c7\u4f63\u5175\u5df2\u6ee1\uff0c\u60a8\u4e0d\u80fd\u53ec\u96c6\u66f4\u591a\u7684\u96c7\u4f63\u5175\uff01");
                            }
                            // Returning here skips the outer break; mode 309 is now active, and
                            // onMenuAction(309, ...) finishes the placement.
                            return;
                        case 4:
                            pendingUnit = storyScene.getBattle().getView()
                                    .getRankPanel().createPlayer(1);
                            if (pendingUnit != null) {
                                RankPanel rankPanel = storyScene
                                        .getBattle().getView()
                                        .getRankPanel();
                                while (rankPanel.hasPlayer(slotIndex)) {
                                    if (++slotIndex > 5) {
                                        slotIndex = 0;
                                    }
                                }
                                GameApp.wallet.reduceValue(resp.getPrice());
                                setMode(309);
                            } else {
                                choiceDialog.show(2,
                                        "\u96c7\u4f63\u5175\u5df2\u6ee1\uff0c\u60a8\u4e0d\u80fd\u53ec\u96c6\u66f4\u591a\u7684\u96c7\u4f63\u5175\uff01");
                            }
                            return;
                        // Case 5 only starts an upgrade. It moves the slot cursor onto a placed
                        // unit, remembers the price and opens mode 310 without charging.
                        case 5:
                            int attempts = 0;
                            RankPanel rankPanel = storyScene
                                    .getBattle().getView()
                                    .getRankPanel();
                            // The cursor is clamped into 0 to 5 before searching, so the
                            // occupied-slot test below starts from a valid slot.
                            if (slotIndex > 5 || slotIndex < 0) {
                                slotIndex = 0;
                            }
                            // The search stops after five moves, so at most six positions are
                            // visited and the loop cannot run forever even if every slot is empty.
                            while (attempts != 5
                                    && !rankPanel.hasPlayer(slotIndex)) {
                                attempts++;
                                if (++slotIndex > 5) {
                                    slotIndex = 0;
                                }
                            }
                            pendingCost = resp.getPrice();
                            setMode(310);
                            return;
                        // Case 6 sets the built flag and wall type 1. Wall type 1 is the condition
                        // onKey requires before entry 7 can be bought.
                        case 6:
                            GameApp.wallet.reduceValue(resp.getPrice());
                            GameApp.rosewallBuilt = true;
                            storyScene.getBattle().getView().healthState.setWallType((byte) 1);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                        case 7:
                            // Case 7 adds 1 to the count and 5 to the damage. onKey allows
                            // this only for castle type 1 and a count below 10.
                            GameApp.wallet.reduceValue(resp.getPrice());
                            storyScene.getBattle().getView().healthState
                                    .setThornLevel(storyScene.getBattle().getView().healthState
                                            .getThornLevel() + 1);
                            storyScene.getBattle().getView().healthState
                                    .setThornDamage(storyScene.getBattle().getView().healthState
                                            .getThornDamage() + 5);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                        // Case 8 adds 1 to the hero's width stat and 10 to its height stat; the
                        // height is the value savePlot stores in the end record.
                        case 8:
                            GameApp.wallet.reduceValue(resp.getPrice());
                            HeroScreen gameScreen = storyScene.getBattle()
                                    .getView().getPlayer();
                            gameScreen.stats.setWidth(gameScreen.stats
                                    .getWidth() + 1);
                            gameScreen.stats.setHeight(gameScreen.stats
                                    .getHeight() + 10);
                            choiceDialog.show(2,
                                    "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
                            break;
                    }
                    break;
            }
        }
        // Dialog 6 is the exit confirmation from mode 302. Back falls through to the hide below,
        // and any other code returns with the dialog still open.
        if (dialogId == 6) {
            switch (keyCode) {
                case -7:
                    break;
                case -6:
                case -5:
                    // Game mode 11 writes both state records and resets the item table and the
                    // game data, then reselects item 11 if the hero is unlocked. Other modes write
                    // only the mark state and reset the table.
                    if (storyScene.getGameMode() == 11) {
                        GameStorage.saveInitState();
                        GameStorage.saveMarkState();
                        context.itemTable.init();
                        GameApp.initData();
                        if (GameApp.hasHeroUnlocked) {
                            context.itemTable.select(11);
                        }
                    } else {
                        GameStorage.saveMarkState();
                        context.itemTable.init();
                    }
                    // the market's weapon list holds the old inventory's entries
                    reset();
                    this.selectedIndex = 0;
                    // posY is set to the current mode first so that releaseStateImages frees the
                    // images of the mode being left, because it switches on posY.
                    super.posY = super.posX;
                    releaseStateImages();
                    storyScene.releaseResources();
                    // The story scene releases its resources before the canvas switches to scene
                    // 2.
                    context.getCanvas().setScene(2);
                    break;
                default:
                    return;
            }
            choiceDialog.hide();
        }
    }

    /**
     * Switches to another screen. The old mode goes into posY, its images are released, and then
     * the new mode's images are loaded; asking for the current mode does nothing at all.
     */
    public final void setMode(final int mode) {
        if (super.posX == mode) {
            return;
        }
        // This must come before releaseStateImages, which chooses what to free from posY; after
        // this line posY names the mode being left.
        super.posY = super.posX;
        releaseStateImages();
        super.posX = mode;
        switch (super.posX) {
            case 300:
                break;
            case 301:
                panelImage = GameUtil.loadImage("/menu/combineback2.png");
                iconImage = GameUtil.loadImage("/enemybaricon.png");
                break;
            case 302:
                panelImage = GameUtil.loadImage("/menu/combineback2.png");
                iconImage = GameUtil.loadImage("/enemybaricon.png");
                break;
            case 304:
                backImage = GameUtil.loadImage("/mainback.png");
                panelImage = GameUtil.loadImage("/menu/combineback2.png");
                iconImage = GameUtil.loadImage("/enemybaricon.png");
                break;
            case 305:
                panelImage = GameUtil.loadImage("/menu/combineback2.png");
                // The help text is sized to the frame drawFrame draws from this image, 50 narrower
                // than the image and 65 shorter than 8/3 of its height. Example: a 200 by 90 image
                // gives a 150 by 175 area.
                helpText = new ScrollText(Config.gameHelp[0],
                        panelImage.getWidth() - 50, 8 * panelImage.getHeight()
                                / 3 - 65);
                break;
            case 306:
                panelImage = GameUtil.loadImage("/menu/success.png");
                msgTopImage = GameUtil.loadImage("/menu/msgbar1.png");
                msgMidImage = GameUtil.loadImage("/menu/msgbar2.png");
                msgBottomImage = GameUtil.loadImage("/menu/msgbar3.png");
                break;
            case 307:
                panelImage = GameUtil.loadImage("/menu/combineback.png");
                topBarImage = GameUtil.loadImage("/menu/top.png");
                // A new selector sprite is made on each entry, and releaseStateImages releases it
                // on leaving mode 307 or 308.
                selector = new Sprite("/", "xuanzekuang");
                soldierIcons = GameUtil.loadImage("/menu/shiji.png");
                weaponIcons = GameUtil.loadImage("/menu/wuqiicon.png");
                weaponIconsAlt = GameUtil.loadImage("/menu/wuqiicon1.png");
                arrowImage = GameUtil.loadImage("/arrow.png");
                cityIcon = GameUtil.loadImage("/menu/mricon.png");
                break;
            case 308:
                panelImage = GameUtil.loadImage("/menu/combineback.png");
                topBarImage = GameUtil.loadImage("/menu/top.png");
                selector = new Sprite("/", "xuanzekuang");
                iconImage = GameUtil.loadImage("/select.png");
                weaponIcons = GameUtil.loadImage("/menu/wuqiicon.png");
                weaponIconsAlt = GameUtil.loadImage("/menu/wuqiicon1.png");
                break;
            case 309:
                break;
            case 310:
                break;
        }
    }

    /**
     * Frees the images of the mode named in posY. Both setMode and dialog 6 set posY before
     * calling it. Modes 300, 309 and 310 load nothing of their own, so nothing is freed for them.
     */
    private void releaseStateImages() {
        switch (super.posY) {
            case 300:
                return;
            case 301:
                panelImage = null;
                iconImage = null;
                return;
            case 302:
                panelImage = null;
                iconImage = null;
                return;
            case 304:
                backImage = null;
                panelImage = null;
                iconImage = null;
                return;
            case 305:
                panelImage = null;
                helpText = null;
                break;
            case 306:
                panelImage = null;
                msgTopImage = null;
                msgMidImage = null;
                msgBottomImage = null;
                return;
            case 307:
                panelImage = null;
                topBarImage = null;
                // selector is released here, and a later entry into mode 307 or 308 creates a new
                // one.
                selector.release();
                soldierIcons = null;
                weaponIcons = null;
                weaponIconsAlt = null;
                arrowImage = null;
                cityIcon = null;
                return;
            case 308:
                panelImage = null;
                topBarImage = null;
                selector.release();
                iconImage = null;
                weaponIcons = null;
                weaponIconsAlt = null;
                return;
            case 309:
                return;
            case 310:
                return;
            default:
                return;
        }
    }

    /**
     * Handles the confirm action of a mode. itemIndex is the cursor of that mode, but case 308
     * reads selectedItem and cases 309 and 310 read slotIndex directly.
     */
    private void onMenuAction(int menuId, int itemIndex) {
        switch (menuId) {
            case 302:
                return;
            case 304:
                if (itemIndex == 0) {
                    // Each mode start sets gameMode, prepares the story scene and moves it to
                    // scene 14, which update answers by starting the load. Entries 1 and 2 need
                    // their unlock flag and otherwise show a notice.
                    storyScene.gameMode = 11;
                    storyScene.setupScene();
                    storyScene.changeScene(14);
                    setMode(300);
                }
                if (itemIndex == 1) {
                    if (!GameApp.raceUnlocked) {
                        choiceDialog.show(
                                2,
                                "\u5f00\u542f\u7ade\u6280\u6a21\u5f0f\u9700\u8981\u901a\u8fc7\u5173\u5361\u6a21\u5f0f\u7684\u6240\u6709\u5173\u5361\uff01");
                    } else {
                        storyScene.gameMode = 12;
                        storyScene.setupScene();
                        storyScene.changeScene(14);
                        setMode(300);
                    }
                }
                if (itemIndex == 2) {
                    if (!GameApp.sneakUnlocked) {
                        choiceDialog.show(
                                2,
                                "\u5f00\u542f\u5c0f\u5077\u6a21\u5f0f\u9700\u8981\u901a\u8fc7\u5173\u5361\u6a21\u5f0f\u7684\u6240\u6709\u5173\u5361\uff01");
                    } else {
                        storyScene.gameMode = 13;
                        storyScene.setupScene();
                        storyScene.changeScene(14);
                        setMode(300);
                    }
                }
                break;
            case 307:
                return;
            case 308:
                // The weapon toggle rule: an entry counts as equipped when it is success and not
                // ready. Selecting an equipped entry unequips it, unless it is the last one, and
                // selecting any other entry equips it.
                MarketItem resp = null;
                int firstPage = 0;
                int equippedCount = 0;
                int firstFound = 0;
                // First pass over the list. equippedCount counts the entries that are both success and
                // not ready, and firstPage keeps the page of the first such entry. firstFound
                // only marks that this first entry was already found.
                for (int i = 0; i < weaponList.size(); i++) {
                    resp = (MarketItem) weaponList.elementAt(i);
                    if (resp.success && !resp.ready) {
                        equippedCount++;
                        if (firstFound == 0) {
                            firstFound = 1;
                            firstPage = resp.page;
                        }
                    }
                }
                // Entries are matched by page, not by list position. Removal and re-insertion at
                // the same index keep the list order while writing the entry back.
                for (int i = 0; i < weaponList.size(); i++) {
                    resp = (MarketItem) weaponList.elementAt(i);
                    if (resp.page == selectedItem) {
                        // With exactly one equipped entry its removal is refused; the count comes
                        // from the first pass and is not updated inside this loop.
                        if (!resp.ready) {
                            if (equippedCount == 1) {
                                choiceDialog.show(
                                        2,
                                        "\u4e0d\u80fd\u5378\u4e0b\u8fd9\u628a\u6b66\u5668\uff0c\u60a8\u9700\u8981\u4e00\u628a\u6b66\u5668\u6765\u4fdd\u536b\u83dc\u56ed\u3002");
                                return;
                            }
                            resp.ready = true;
                            weaponList.removeElementAt(i);
                            weaponList.insertElementAt(resp, i);
                        } else {
                            GameState gameState = storyScene.battle;
                            // The cap on entries that are not ready is 3 when paused is set and
                            // 2 otherwise. Example: the cap is 2 and two entries are already set.
                            // Setting a third one also clears the first, at page firstPage, so
                            // the count stays at 2.
                            int cap = gameState.battleScreen.getPlayer().paused ? 3
                                    : 2;
                            if (equippedCount >= cap) {
                                resp.ready = false;
                                // Equipping also sets the hero's level field to the entry's code,
                                // so the last weapon equipped becomes the hero's current one.
                                storyScene.battle.battleScreen.getPlayer().level = resp.code;
                                weaponList.removeElementAt(i);
                                weaponList.insertElementAt(resp, i);
                                // 同时卸下第一把已装备的武器
                                for (int j = 0; j < weaponList.size(); j++) {
                                    MarketItem other = (MarketItem) weaponList
                                            .elementAt(j);
                                    if (other.page == firstPage) {
                                        other.ready = true;
                                        weaponList.removeElementAt(j);
                                        weaponList.insertElementAt(other, j);
                                    }
                                }
                            } else {
                                resp.ready = false;
                                storyScene.battle.battleScreen.getPlayer().level = resp.code;
                                weaponList.removeElementAt(i);
                                weaponList.insertElementAt(resp, i);
                            }
                        }
                    }
                }
                return;
            // The slot must be in range and empty, or a notice asks the player to pick one.
            case 309:
                RankPanel rankPanel = storyScene.battle.battleScreen.getRankPanel();
                if (slotIndex < 0 || slotIndex > 5
                        || rankPanel.players[slotIndex] != null) {
                    choiceDialog.show(
                            2,
                            "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6c11\u5175\u653e\u7f6e\u7684\u4f4d\u7f6e\uff01");
                    return;
                }
                // The placed unit keeps its screen position in x and y and its slot index in
                // slot. Example: slot 2 gives x 100 (20 + 40 * 2), y 296 and slot 2.
                pendingUnit.x = slotX;
                pendingUnit.y = slotY;
                pendingUnit.slot = slotIndex;
                // A separate CharacterStats is stored in the slot with every field copied, so
                // later changes to pendingUnit do not reach the placed unit; the sprite reference
                // itself is shared.
                CharacterStats copy = new CharacterStats();
                copy.hp = pendingUnit.hp;
                copy.alive = pendingUnit.alive;
                copy.arm = pendingUnit.arm;
                copy.slot = pendingUnit.slot;
                copy.sprite = pendingUnit.sprite;
                copy.level = pendingUnit.level;
                copy.kind = pendingUnit.kind;
                copy.x = pendingUnit.x;
                copy.y = pendingUnit.y;
                rankPanel.players[slotIndex] = copy;
                if (slotIndex > 5) {
                    slotIndex = 0;
                }
                // The pending unit is added and then removed again on the rank panel, and the menu
                // goes back to the market.
                rankPanel.addPlayer(pendingUnit);
                rankPanel.removePlayer(pendingUnit);
                setMode(307);
                break;
            // Upgrades the unit in the chosen slot. An empty slot shows a notice, and a unit at
            // level 5 or above is refused through dialog 10. Otherwise the remembered price is
            // charged and the market reopens before the unit's arm data is rebuilt.
            case 310:
                RankPanel panel = storyScene.battle.battleScreen.getRankPanel();
                if (slotIndex < 0 || panel.players[slotIndex] == null) {
                    choiceDialog.show(2,
                            "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u5347\u7ea7\u7684\u6c11\u5175\uff01");
                    return;
                }
                CharacterStats target = panel.players[slotIndex];
                // A level of 5 is the highest level. Dialog 10 then closes and returns to the game
                // scene.
                if (target.level >= 5) {
                    choiceDialog.show(10, "\u5df2\u7ecf\u6ee1\u7ea7\uff0c\u4e0d\u7528\u518d\u5347\u7ea7\uff01");
                    return;
                }
                GameApp.wallet.reduceValue(pendingCost);
                setMode(307);
                // The slot's arms panel is cleared and marked uninitialized so it is rebuilt from
                // the unit's arm and position.
                int slot = slotIndex;
                panel.slots[slot].initialized = false;
                panel.slots[slot].armsStore.removeAllElements();
                // The arm set is rebuilt from the unit's stored position. The y value is 37 above
                // the stored one. Example: a stored y of 296 becomes 259.
                panel.slots[slot].selectArm(panel.players[slot].arm,
                        panel.players[slot].x, panel.players[slot].y - 37);
                // The level goes up by one after the rebuild. Since levels of 5 and above were
                // refused, the new level is always 1 to 5 here.
                panel.players[slot].level++;
                ArmsPanel stack = panel.slots[slot];
                // The first entry of the rebuilt store gets the new damage or interval; its level
                // comes from target, which is the same object as panel.players[slot].
                Body arm = (Body) stack.armsStore.elementAt(0);
                // When kind is 0, damage is 50 + 10 * level, read after the increment. Example: level
                // goes from 2 to 3, so damage is 80. When kind is not 0, interval is 22 for levels 0 to 2,
                // 20 for levels 3 and 4, and 18 for level 5.
                if (target.kind == 0) {
                    switch (target.level) {
                        case 0:
                            arm.damage = 50;
                            break;
                        case 1:
                            arm.damage = 60;
                            break;
                        case 2:
                            arm.damage = 70;
                            break;
                        case 3:
                            arm.damage = 80;
                            break;
                        case 4:
                            arm.damage = 90;
                            break;
                        case 5:
                            arm.damage = 100;
                            break;
                    }
                } else {
                    switch (target.level) {
                        case 0:
                        case 1:
                        case 2:
                            arm.interval = 22;
                            break;
                        case 3:
                        case 4:
                            arm.interval = 20;
                            break;
                        case 5:
                            arm.interval = 18;
                            break;
                    }
                }
                // The updated arm is written back at the first store position with a matching
                // cooldown, and the loop stops after one replacement.
                for (int i = 0; i < stack.armsStore.size(); i++) {
                    Body comp = (Body) stack.armsStore.elementAt(i);
                    if (arm.cooldown == comp.cooldown) {
                        stack.armsStore.removeElementAt(i);
                        stack.armsStore.insertElementAt(arm, i);
                        break;
                    }
                }
                return;
        }
    }
}
