/*
 * Runs the online pages of a 240×320 game as a byte-coded state machine. `screenState` picks what
 * `paint` draws and how `handleKey` reads keys, and `setState` readies each page's content and its
 * shared scroll window (`visibleRows`, `itemCount`, `scrollTop`, `scrollable`). The constructor
 * loads the account from a three-record store, then the stored mails and the local score table.
 * Replies from the network come in through `handlePacket`, which fills fields and switches pages.
 * A `MessageBox` popup and a static waiting flag sit above every page and take keys before the
 * page does.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScreenController {
    /**
     * Becomes true only as the last step of the constructor, after the stores are read and the
     * loader and sender exist.
     */
    public static boolean initialized;

    // Screen rendering
    private int visibleRows;
    /**
     * The scroll window is shared by every list page. `setState` sets `visibleRows` and
     * `itemCount` for the new page and resets `scrollTop`, while `canScrollUp`/`canScrollDown` and
     * each draw loop read them.
     */
    private int itemCount;
    private int scrollTop;
    private boolean scrollable;

    /**
     * Index into `races` for the race list highlight and the race detail page; `setState(10)`
     * resets it to 0.
     */
    public int selectedRaceIndex;
    /**
     * Action codes for the mail-detail popup, built in `setState(4)`. `handleKey` maps the popup's
     * returned position through this array, so position and code differ whenever the array is not
     * the full {2, 4, 0}.
     */
    private byte[] menuCodes;
    /**
     * Codes for the mail-list popup, always {3, 0, 1}: 3 opens the mail, 0 deletes the selected
     * one after a confirm, 1 deletes all after a confirm.
     */
    private byte[] listCodes;
    /**
     * Raised by `tick` once per call and reset by `setState`. `drawScrollHint` folds it modulo 4
     * for the arrow bob, and the main menu reads it modulo 8 for the highlight pulse.
     */
    private int animTick;
    /**
     * Selected main-menu entry, kept in 0..5 by wrap-around in `handleKey` state 1.
     */
    private int menuIndex;

    // Mail count + race info
    public int unreadMail;
    /**
     * Replaced by every type-3 reply. `hasRace` chooses the message and soft keys on the contest
     * page, and an empty title makes `setState` skip the scrolling text.
     */
    public RaceInfo raceInfo;

    // Popup menus for the mail screens
    private PopupMenu actionMenu;
    /**
     * Both popups are rebuilt on entry to states 4 and 7. While `isDismissed()` returns true the
     * popup is painted over the page and the key handlers pass keys to its `onKey`.
     */
    private PopupMenu mailMenu;

    /**
     * On-screen list for state 7. `setState(7)` copies it from `mails` each time, while deletes
     * edit both it and `mails`.
     */
    public MailList mailList;
    /**
     * Text lines for the rules, mail detail and race detail pages, each set by `setState` for its
     * page.
     */
    private String[] wrappedLines;
    /**
     * Mail shown in state 4 and target of deletes. `deleteSelectedMail` sets it back to null after
     * use.
     */
    public RecordItem selectedMail;
    public MessageBox popup;
    public UrlLoader urlLoader;
    /**
     * Race array indexed by `selectedRaceIndex`. `setState(10)` reads its length, so it must be
     * set before that page opens.
     */
    public MatchInfo[] races;
    /**
     * `RecordItem` list in the order `loadMails` reads them, last stored record first.
     */
    public Vector mails;
    public PlayerAccount player;

    // Score data
    private Vector scores;
    /**
     * Server ranking rows. `setState(5)` and `onUploadResult` read its length, so both need it
     * set.
     */
    public UserInfo[] rankings;
    /**
     * Made on first use, by key -6 on the score list or by a type-6 reply, then kept.
     * `setBindPhone` picks its layout each time.
     */
    private RegionPicker regionPage;

    // Game sub-screens
    private MenuHandler contestPage;

    // Networking
    public RequestSender requestSender;
    /**
     * Written as the third account record on first run, and read back from that record on later
     * runs.
     */
    public String savedToken = "-1";
    /**
     * 1-based place returned for an upload. `onUploadResult` counts it as a ranking place only
     * while it does not exceed `rankings.length`.
     */
    public int submitRank;

    // FSM
    private byte screenState;
    /**
     * `setState` stores the page being left here. `restorePreviousState` and the exit logic in
     * `handleRankingKey` read it.
     */
    private byte previousState;

    /**
     * Identity table 0..8, used both to index `menuLabels` for page headers and to compare with
     * `menuIndex`.
     */
    public static final byte[] menuIndices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

    // Menu labels
    private String[] menuLabels = new String[]
        {"个人信息", "网络排行", "近期赛事", "我的赛事", "我的邮箱", "游戏声明", "本地排行", "更多排行", "输入姓名"};

    /**
     * The '|' characters split this text into lines when `setState(6)` wraps it for the rules
     * page.
     */
    private String copyrightNotice = "《菜园保卫战》是由示例工作室为玩家量身打造的娱乐项目，通过《菜园保卫战》举办的所有比赛活动最终解释权归本公司所有。|客服：|400-0000000";

    /**
     * Set by key -6 on the score list when the player has no server id (`userId` -1).
     * `onUploadResult` then queues the bind-phone prompt.
     */
    private boolean needBindPhone;
    /**
     * Cleared by the exit keys on the score list. `handleKey` returns true once it is false, and
     * `isRunning` exposes it.
     */
    private boolean keepRunning = true;
    private GameCanvas gameCanvas;
    /**
     * Horizontal pixel offset for over-wide titles, shared by the race detail, race list and mail
     * detail pages. It grows 2 px per frame and jumps to -20 once past the text width.
     */
    private int textScroll;
    /**
     * Set on the first main-menu entry and never cleared, so one controller starts the heartbeat
     * thread at most once.
     */
    private boolean heartbeatStarted;
    /**
     * Main-menu `scrollTop` saved when an entry is chosen; `setState(1)` restores it on return.
     */
    private int savedTop;

    /**
     * Order matters: account records first, then mails and scores, then `setState(0)`, which reads
     * `scores.size()`. The loader and sender are built only after that.
     */
    public ScreenController(GameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
        this.highlightIndex = -1;
        this.scrollTop = 0;
        this.savedToken = "-1";
        this.unreadMail = 0;
        // The waiting flag is static, so it is cleared here to start with no wait overlay.
        OnlineConfig.waiting = false;
        this.popup = new MessageBox();
        this.raceInfo = new RaceInfo();
        this.mailList = new MailList();
        this.player = new PlayerAccount();
        this.mails = new Vector();

        // Account store layout: record 1 holds the id string, record 2 the player bytes, record 3
        // the saved token. RMS numbers records from 1, so three adds on an empty store give ids 1,
        // 2, 3.
        RecordStoreHelper rs = new RecordStoreHelper(OnlineConfig.imsiStoreName);
        // Fewer than three records counts as a first run: a new random id is made and all three
        // records are appended.
        if (rs.getNumRecords() < 3) {
            String randomId = UiUtil.makeRandomId();
            OnlineConfig.imsi = randomId;
            rs.addRecord(UiUtil.stringToBytes(randomId));
            rs.addRecord(player.toBytes());
            rs.addRecord(UiUtil.stringToBytes(savedToken));
        } else {
            // On later runs the three records are read back by id.
            OnlineConfig.imsi = UiUtil.bytesToString(rs.getRecord(1));

            // Record 2 layout: 2-byte `rmsId`, 4-byte `userId`, province, city, phone strings,
            // 4-byte score, boolean bound flag. It must match what `player.toBytes()` writes,
            // since `onUploadResult` rewrites this record with it.
            ByteReader reader = new ByteReader(rs.getRecord(2));
            this.player.rmsId = reader.readInt(2);
            this.player.userId = reader.readInt(4);
            this.player.province = reader.readString();
            this.player.city = reader.readString();
            this.player.phoneNum = reader.readString();
            this.player.score = reader.readInt(4);
            this.player.phoneBound = reader.readBoolean();

            // The token is the stored string, "-1" if never changed.
            savedToken = UiUtil.bytesToString(rs.getRecord(3));
        }
        // `loadMails` also counts unread mail, and `loadScores` may place a new high score, set
        // `highlightIndex` and queue a popup.
        loadMails();
        loadScores();
        // The score read from the store is replaced by the top local score, or by 0 when the table
        // is empty.
        if (scores.size() != 0) {
            player.score = ((ItemEntry)scores.elementAt(0)).count;
        } else {
            player.score = 0;
        }
        // Starts on the score list. Only after this are the loader and request sender built and
        // `initialized` set.
        setState((byte) 0);
        urlLoader = new UrlLoader(this);
        requestSender = new RequestSender(this);
        initialized = true;
    }

    /**
     * When more rows lie below, it calls `drawArrowUp` at `downTop`, just under the last drawn
     * row. When only rows above remain, it calls `drawArrowDown` at `upTop`. Both are drawn only
     * while `scrollable` is true.
     */
    private void drawScrollHint(Graphics g, int upTop, int downTop) {
        if (canScrollDown()) {
            // `animTick` is reduced modulo 4 in place, and the offset is 0 for ticks 0–1 and 3 for
            // ticks 2–3. For example, tick 6 becomes 2, giving offset 3.
            this.animTick %= 4;
            int offset = this.animTick < 2 ? 0 : 3;
            UiUtil.drawArrowUp(g, 120, 6, downTop + offset);
        } else if (canScrollUp()) {
            this.animTick %= 4;
            int offset = this.animTick < 2 ? 0 : 3;
            UiUtil.drawArrowDown(g, 120, 6, upTop + offset);
        }
    }

    /* ======== paint: draws current screen ======== */
    public final void paint(Graphics g) {
      // Every layout below is in fixed pixels for a 240×320 screen. The clip is reset first
      // because earlier draws may have narrowed it.
      g.setClip(0, 0, 240, 320);
      UiUtil.drawBackground(g, 0, 0, 240, 320);
      switch (screenState) {
        case 0:
         // State 0 has two modes: `highlightIndex` other than -1 means a new local score is being
         // named; otherwise `drawScoreList` shows the table read-only.
         if(highlightIndex != -1 ) {
          drawButton(g, 15, menuIndices[8]);

          int[] colX = new int[2];
          colX[0] = 40;
          colX[1] = 150;

          UiUtil.drawLabelPanel(g, "姓名", colX[0], 50, 40, 22, true);
          UiUtil.drawLabelPanel(g, "分数", colX[1], 50, 40, 22, true);

          int rowY = 85;
          // Draws rows `scrollTop` up to the smaller of `itemCount` and `scrollTop + visibleRows`.
          // With 9 visible rows, 10 scores and `scrollTop` 1, rows 1..9 are drawn.
          for (int i = this.scrollTop; i < this.itemCount && i < this.scrollTop + this.visibleRows; ++i) {
            ItemEntry entry = ((ItemEntry)this.scores.elementAt(i));
            // The row being named is filled yellow, the rest white.
            if (i == highlightIndex) {
              g.setColor(0xEDC948);
            } else {
              g.setColor(0xFFFFFF);
            }
            g.fillRoundRect(15, rowY - 2, 210, 16, 18, 18);
            g.setColor(0);
            TextRenderer.getInstance().drawString(g, entry.getName(), colX[0], rowY);
            TextRenderer.getInstance().drawString(g, entry.getCount()+"", colX[1], rowY);
            if (i == highlightIndex) {
              g.setColor(0xFF0000);
              // The red underline marks the letter being edited, at 8 px per letter. For
              // `letterIndex` 2 it runs from x 54 to 62.
              int cursorX = colX[0] + (this.letterIndex << 3) - 2;
              g.drawLine(cursorX, rowY + 12, cursorX + 8, rowY + 12);
              g.drawLine(cursorX, rowY + 11, cursorX + 8, rowY + 11);
            }
            rowY += 22;
          }
          
          // Up and down arrows sit above the first row (77) or below the last drawn row.
          drawScrollHint(g, 77, rowY);
          OnlineConfig.softKeys.setLabels((byte) -1, (byte) 0, (byte) 1);
        }else{

          drawScoreList(g);
         }
          break;

        case 1:
          drawMainMenu(g);
          break;

        case 2:
          {
            RegionPicker rp = this.regionPage;
            // Row spacing is 28 px in bind-phone mode, which has fewer rows, and 15 px otherwise.
            int yBase = rp.bindPhone ? 28 : 15;
            drawButton(g, 15, menuIndices[0]);
            int paneX = rp.margin;
            // The pane is centered, with `rp.margin` on each side.
            int paneW = 240 - paneX * 2;
            int totalLines = rp.wrappedLines.length;
            // Pane height is 20 px per wrapped line plus 5, for example 3 lines → 65 px.
            int paneH = totalLines * 20 + 5;
            UiUtil.drawPanel(g, paneX, 50, paneW, paneH, false);
            // Clipping to the pane keeps the scrolling hint text inside its border; the clip is
            // reset right after.
            g.setClip(paneX + 2, 50, paneW - 4, paneH);
            String hint;
            if (rp.bindPhone) {
              hint = "请选择您所在省份和城市，为确保您能及时收到获奖信息，推荐您绑定手机号（可选）。";
            } else {
              hint = "绑定手机后可以参加官方赛事，还可领取心动大奖！";
            }
            // Bind-phone mode shows a hint asking for province, city and an optional phone
            // binding; the other mode explains what binding brings.
            TextRenderer.getInstance().drawString(g, hint, paneX + 5 + rp.scrollOffset, 55);
            g.setClip(0, 0, 240, 320);

            // scrolling text
            if (rp.textWidth > paneW) {
              // Text wider than the pane moves 2 px left per frame. Once its right end is left of
              // x 50 it restarts at offset 20; for example, width 300 resets when the offset
              // reaches -252.
              rp.scrollOffset -= 2;
              if (rp.scrollOffset + rp.textWidth < 50) {
                rp.scrollOffset = 20;
              }
            }

            // First row starts below the pane, one `yBase` gap down.
            int y = 50 + paneH + yBase;

            // ID row (hidden in bindPhone mode)
            if (!rp.bindPhone) {
              // The ID row and its bound or unbound tag appear only outside bind-phone mode; both
              // tags are red.
              UiUtil.drawLabelPanel(g, "ID", paneX, y, 48, 22, false);
              UiUtil.drawPanel(g, rp.valueX, y, 85, 22, false);
              TextRenderer.getInstance().drawString(g, player.userId +"", rp.valueX + 5, y + 4);
              if (!player.phoneBound) {
                g.setColor(0xFF0000);
                TextRenderer.getInstance().drawString(g, "(未绑定)", rp.valueX + 85, y + 4);
              } else {
                g.setColor(0xFF0000);
                TextRenderer.getInstance().drawString(g, "(已绑定)", rp.valueX + 85, y + 4);
              }
              // Each row advances by its 20 px height plus the mode gap.
              y += yBase + 20;
            }

            UiUtil.drawLabelPanel(g, "省份", rp.margin, y, 48, 22, true);
            rp.provinceList.setPosition(rp.valueX, y);
            // A closed dropdown is drawn in place. An open one is drawn last so it covers the rows
            // below it.
            if (!rp.provinceList.isOpen()) {
              rp.provinceList.paint(g, rp.focus == 0);
            }
            // City row, one gap below province.
            y += yBase + 20;

            // city row
            UiUtil.drawLabelPanel(g, "城市", rp.margin, y, 48, 22, true);
            rp.cityList.setPosition(rp.valueX, y);
            if (!rp.cityList.isOpen()) {
              rp.cityList.paint(g, rp.focus == 1);
            }

            // bind phone button or bind phone number
            if (!rp.bindPhone) {
              // Outside bind-phone mode a last row follows: a bind button when no phone is bound,
              // otherwise the bound number.
              y += yBase + 20;
              if (!player.phoneBound) {
                // bind phone button
                int by = y + 5;
                // The button is highlighted when focus is 2, the index `handleKey` sends to
                // `checkBinding`.
                if (rp.focus == 2) {
                  g.setColor(0xF1BC49);
                } else {
                  g.setColor(0xFFFFFF);
                }
                g.fillRoundRect(55, by, 130, 22, 8, 8);
                g.setColor(0);
                String label = "绑定手机号";
                int strW = TextRenderer.stringWidth(label);
                // Label centered on the 240 px width.
                int strX = (240 - strW) >> 1;
                TextRenderer.getInstance().drawString(g, label, strX, by + 5);
              } else {
                UiUtil.drawLabelPanel(g, "绑定号", rp.margin, y, 48, 22, true);
                UiUtil.drawLabelPanel(g, player.phoneNum, rp.valueX, y, 120, 22, false);
              }
            }

            // dropdown overlays
            if (rp.cityList.isOpen()) {
              rp.cityList.paint(g, true);
            } else if (rp.provinceList.isOpen()) {
              rp.provinceList.paint(g, true);
            }

            // Left soft-key label differs by mode; the centre slot is empty.
            if (rp.bindPhone) {
              OnlineConfig.softKeys.setLabels((byte) 8, (byte) -1, (byte) 1);
            } else {
              OnlineConfig.softKeys.setLabels((byte) 9, (byte) -1, (byte) 1);
            }
          }
          break;

        case 4:
          drawMailDetail(g);
          break;
        case 5:
          drawRanking(g);
          break;
        case 6:
          drawRules(g);
          break;
        // Mailbox list; with no mails it shows a centered empty-mailbox message.
        case 7:
          {
            drawButton(g, 10, menuIndices[4]);
            if (mailList.getItemCount() > 0) {
              mailList.paint(g, 45);
              // While the list popup is showing it is drawn over the list and the soft keys change
              // to suit it.
              if (mailMenu.isDismissed()) {
                mailMenu.paint(g);
                OnlineConfig.softKeys.setLabels((byte) 0, (byte) -1, (byte) 7);
              } else {
                OnlineConfig.softKeys.setLabels((byte) 2, (byte) 17, (byte) 1);
              }
            } else {
              g.setColor(0);
              String label = "暂无邮件消息";
              // Centered by measuring with the shared font: x = (240 − width) / 2.
              g.drawString(label, (240 
                  - FontHolder.font.stringWidth(label)) >> 1, 80, 0);
              OnlineConfig.softKeys.setLabels(
                  (byte) -1, (byte) -1, (byte) 1);
            }
          }
          break;
        case 8:
        // States 8 and 12 draw the same contest page from `contestPage` and `raceInfo`.
        case 12:
          {
            MenuHandler cp = this.contestPage;
            drawButton(g, 22, menuIndices[3]);
            UiUtil.drawLabelPanel(
                g, "ID", cp.margin, 62, 48, 22, true);
            UiUtil.drawLabelPanel(g, player.userId +"", 85, 62, 100, 22, false);
            // The text box top is forced to y 100 on every frame before use.
            cp.textBounds[1] = 100;
            // The panel is 5 px above and 10 px taller than the text bounds, padding the scrolling
            // labels.
            UiUtil.drawPanel(g,
                cp.textBounds[0],
                cp.textBounds[1] - 5,
                cp.textBounds[2],
                cp.textBounds[3] + 10,
                false);
            if (cp.labels != null) {
              UiUtil.drawScrollingText(g, cp.labels, cp.textBounds, cp.scrollCounter);
            }
            // Rows start below the box: 95 + box height + 10 + 13. For example, `textBounds[3]` 60
            // gives y 178.
            int y = 95 + (cp.textBounds[3] + 10 + 13);
            // 省份
            if (y + 20 < 290) {
              // Each row is drawn only if it ends above y 290, so tall race text can push rows
              // off.
              UiUtil.drawLabelPanel(g, "省份", cp.margin, y, 48, 22, true);
              UiUtil.drawLabelPanel(g,
                  player.province, 85, y, 100, 22, false);
            }
            // 城市
            y += 33;
            if (y + 20 < 290) {
              UiUtil.drawLabelPanel(g, "城市", cp.margin, y, 48, 22, true);
              UiUtil.drawLabelPanel(
                  g, player.city, 85, y, 100, 22, false);
            }
            // Race message slot, 33 px below the city row.
            y += 33;
            // 比赛信息
            if (y + 18 < 300) {
              // The message is drawn only when it fits above 300; otherwise a bobbing arrow is
              // drawn at the bottom instead.
              g.setColor(0xFF0000);
              if (!raceInfo.hasRace) {
                TextRenderer.getInstance().drawWrapped(g,
                    "您还没有赛事，报名参加吧~", 10, y, 215);
              } else {
                TextRenderer.getInstance().drawWrapped(g,
                    "比赛结果将会在赛事结束后进行通知，请注意查收邮件。",
                    10,
                    y,
                    215);
              }
            } else {
              // `cp.scroll` serves as its own tick here: it rises once per frame and is folded
              // modulo 4 into a 0/3 px offset.
              cp.scroll %= 4;
              int off = cp.scroll < 2 ? 0 : 3;
              cp.scroll++;
              UiUtil.drawArrowUp(g, 120, 6, 295 + off);
            }
            // The left soft key is offered only when the player has no race.
            if (raceInfo.hasRace) {
              OnlineConfig.softKeys.setLabels(
                  (byte) -1, (byte) -1, (byte) 1);
            } else {
              OnlineConfig.softKeys.setLabels(
                  (byte) 15, (byte) -1, (byte) 1);
            }
          }
          break;
        case 9:
          drawRaceDetail(g);
          break;
        case 10:
          drawRaceList(g);
          break;
        default:
          break;
      }
      // Popup rendering + soft keys
      if (OnlineConfig.waiting) {
        // The waiting overlay is drawn over any page, and only the right soft-key slot gets a
        // label. This matches `handleKey`, which acts only on -7 while waiting.
        popup.draw(g);
        OnlineConfig.softKeys.setLabels(
            (byte) -1, (byte) -1, (byte) 7);
      } else if (popup.visible) {
        popup.draw(g);
      }
      // Labels are set by the page code above, so the bar is painted after them.
      OnlineConfig.softKeys.paintBar(g);
      // The main menu footer shows the unread mail count, centered on a white strip.
      if (screenState == 1) {
        g.setColor(0xFFFFFF);
        g.fillRect(90, 304, 60, 16);
        g.setColor(0xFF0000);
        int tw = TextRenderer.stringWidth(unreadMail + "封未读");
        TextRenderer.getInstance().drawString(g, unreadMail + "封未读",
            (240 - tw) >> 1, 308);
      }
    }

    /**
     * Draws the selected race's title, its wrapped content from `setState(9)`, and its extra text.
     */
    private void drawRaceDetail(Graphics g) {
      drawButton(g, 15, menuIndices[2]);
      g.setColor(0);
      int y = 50;

      String title = races[selectedRaceIndex].title;
      int tw = FontHolder.font.stringWidth(title);
      g.setClip(15, 50, 210, 22);
      // Titles wider than 210 px scroll 2 px per frame and restart at -20 after passing their
      // width. Narrower ones are centered at x 120.
      if (210 < tw) {
        g.drawString(title, 15 - textScroll, 50, 0);
        textScroll += 2;
        if (textScroll > tw) {
          textScroll = -20;
        }
      } else {
        g.drawString(title, 120, 50, Graphics.HCENTER | Graphics.TOP);
      }
      g.setClip(0, 0, 240, 320);
      y += 27;
      // Draw race details content, followed by the extra line in red
      g.setColor(0);
      // The loop runs one step past the content: the index equal to `wrappedLines.length` draws
      // the race's extra text right-aligned in red. Up to `visibleRows` + 1 rows are drawn.
      for (int i = scrollTop; i <= wrappedLines.length && i <= scrollTop + visibleRows; i++) {
        if (i == wrappedLines.length) {
          g.setColor(0xFF0000);
          g.drawString(
              races[selectedRaceIndex].extra, 210, y, Graphics.RIGHT | Graphics.TOP);
        } else {
          g.drawString(wrappedLines[i], 15, y, 0);
        }
        y += 22;
      }
      g.setClip(0, 0, 240, 320);
      // Arrow positions follow the same rule as the other lists.
      drawScrollHint(g, 79, y);
      OnlineConfig.softKeys.setLabels((byte) 15, (byte) -1, (byte) 1);
    }

    /**
     * Two columns, title and place, with 27 px rows; `setState(10)` divides by 27 to size the
     * window.
     */
    private void drawRaceList(Graphics g) {
      int[] colX = new int[2];
      colX[0] = 20;
      colX[1] = 135;
      int startY = 15;

      drawButton(g, 15, menuIndices[2]);

      int y = startY + 35;

      if (races != null && races.length > 0) {
        // Column headers
        UiUtil.drawLabelPanel(g, "赛事名称", colX[0], 50, 100, 20, true);
        UiUtil.drawLabelPanel(g, "举办地点", colX[1], 50, 100, 20, true);

        // Rows start at y 85, under the headers.
        y = y + 35;

        for (int i = this.scrollTop; i < this.itemCount && i < this.scrollTop + this.visibleRows; i++) {
          // Highlight selected
          if (i == selectedRaceIndex) {
            g.setColor(0xEDC948);
          } else {
            g.setColor(0xFFFFFF);
          }
          g.fillRoundRect(10, y - 2, 220, 22, 8, 8);
          g.setColor(0);
          String title = races[i].title;
          // Titles are clipped to their 100 px column.
          g.setClip(colX[0], y, 100, 22);
          // Only the selected title scrolls, and only when wider than 100 px; otherwise its offset
          // is held at 0.
          if (i == selectedRaceIndex) {
            int tw = FontHolder.font.stringWidth(title);
            g.drawString(title, colX[0] - this.textScroll, y, 0);
            if (100 < tw) {
              this.textScroll += 2;
              if (this.textScroll > tw) {
                this.textScroll = -20;
              }
            } else {
              this.textScroll = 0;
            }
          } else {
            g.drawString(title, colX[0], y, 0);
          }
          g.setClip(0, 0, 240, 320);
          String address = races[i].address;
          // An empty address is shown with a fixed region label. `handleDetailKey` treats the same
          // empty address as open to every player.
          if (address.length() == 0) {
            address = "全国";
          }
          g.drawString(address, colX[1], y, 0);
          // 27 px per row, matching the divisor used for `visibleRows` in `setState(10)`.
          y += 27;
        }

        // Scroll arrows
        drawScrollHint(g, 77, y);
        OnlineConfig.softKeys.setLabels((byte) 17, (byte) -1, (byte) 1);
      } else {
        g.setColor(0);
        String emptyMsg = "暂无赛事消息";
        int ew = FontHolder.font.stringWidth(emptyMsg);
        g.drawString(emptyMsg, (240 - ew) >> 1, 80, 0);
        OnlineConfig.softKeys.setLabels((byte) -1, (byte) -1, (byte) 1);
      }
    }

    /**
     * Four columns: rank, user id, address, score.
     */
    private void drawRanking(Graphics g) {
      int[] colX = new int[4];
      colX[0] = 15;
      colX[1] = 70;
      colX[2] = 130;
      colX[3] = 185;
      int startY = 15;

      drawButton(g, 15, menuIndices[1]);

      // With no rows, only a centered empty message and the exit key are shown.
      if (this.itemCount == 0) {
        g.setColor(0);
        String emptyMsg = "暂无排行榜数据";
        g.drawString(emptyMsg, 120, 160, Graphics.HCENTER | Graphics.TOP);
        OnlineConfig.softKeys.setLabels((byte) -1, (byte) -1, (byte) 1);
        return;
      }

      int y = startY + 35;

      // Header labels
      UiUtil.drawLabelPanel(g, "排名", colX[0], 50, 40, 20, true);
      UiUtil.drawLabelPanel(g, "ID", colX[1], 50, 40, 20, true);
      UiUtil.drawLabelPanel(g, "地址", colX[2], 50, 40, 20, true);
      UiUtil.drawLabelPanel(g, "积分", colX[3], 50, 40, 20, true);
      y = y + 35;

      for (int i = this.scrollTop; i < this.itemCount && i < this.scrollTop + this.visibleRows; i++) {
        // Row background
        if (this.rankings[i].userId == player.userId) {
          g.setColor(0xEDC948);
        } else {
          g.setColor(0xFFFFFF);
        }
        g.fillRoundRect(10, y - 2, 220, 16, 8, 8);

        g.setColor(0);
        // Rank is the 1-based index split into tens and units, giving two digits for ranks below
        // 100. For example, index 6 → "07".
        String rankStr = (i + 1)/10 +""+(i + 1)  %10 ;
        TextRenderer.getInstance().drawString(g, rankStr, colX[0], y);
        TextRenderer.getInstance().drawString(g,this.rankings[i].userId + "",colX[1] - 15, y);

        // Address with scrolling if too long
        if (TextRenderer.stringWidth(this.rankings[i].address) >= 70) {
          // Addresses 70 px or wider are clipped to a 70 px box and scrolled by `addressScroll`.
          g.setClip(colX[2] - 15, y, 70, 18);
          TextRenderer.getInstance().drawString(
              g, this.rankings[i].address+"", colX[2] - 15 - this.addressScroll, y);
          g.setClip(0, 0, 240, 320);
          this.addressScroll += 2;
          // addressScroll is shared by every long address in view and wraps after 84 px,
          // independently of each text's width.
          if (this.addressScroll > 84) {
            this.addressScroll = -20;
          }
        } else {
          TextRenderer.getInstance().drawString(
              g, this.rankings[i].address, colX[2] - 15, y);
        }
        TextRenderer.getInstance().drawString(
            g, this.rankings[i].score+"", colX[3], y);

        y += 22;
      }

      // Scroll arrows
      drawScrollHint(g, 77, y);
      OnlineConfig.softKeys.setLabels((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Read-only local score table, shown once naming is done or when no new score was placed.
     */
    private void drawScoreList(Graphics g) {
      drawButton(g, 15, menuIndices[6]);

      // With an empty table, only a message and the exit key are shown.
      if (this.scores.size() == 0) {
        String msg = "您还没有积分记录";
        g.drawString(msg, 120, 160, Graphics.HCENTER | Graphics.TOP);
        OnlineConfig.softKeys.setLabels((byte) -1, (byte) -1, (byte) 1);
        return;
      }

      int[] colX = new int[2];
      colX[0] = 40;
      colX[1] = 150;

      UiUtil.drawLabelPanel(g, "姓名", colX[0], 50, 40, 22, true);
      UiUtil.drawLabelPanel(g, "分数", colX[1], 50, 40, 22, true);

      int rowY = 85;
      for (int i = this.scrollTop; i < this.itemCount && i < this.scrollTop + this.visibleRows; i++) {
        ItemEntry entry = (ItemEntry)this.scores.elementAt(i);
        if (i == this.highlightIndex) {
          // Highlighted row color (yellow-ish)
          g.setColor(0xEDC948);
        } else {
          g.setColor(0xFFFFFF);
        }
        g.fillRoundRect(15, rowY - 2, 210, 16, 18, 18);
        g.setColor(0);
        TextRenderer.getInstance().drawString(g, entry.name, colX[0], rowY);
        TextRenderer.getInstance().drawString(g, entry.count + "", colX[1], rowY);
        rowY += 22;
      }

      // Scroll arrows
      drawScrollHint(g, 77, rowY);
      // Soft keys here lead to upload (-6) and the main menu (-5), as handled by `handleKey` state
      // 0.
      OnlineConfig.softKeys.setLabels((byte) 6, (byte) 16, (byte) 1);
    }

    /**
     * Shows the selected mail: a scrolling or centered title, its wrapped body, and its time on
     * the last line.
     */
    private void drawMailDetail(Graphics g) {
      drawButton(g, 15, menuIndices[4]);

      g.setColor(0);
      int y = 50;

      String title = selectedMail.title;
      int tw = FontHolder.font.stringWidth(title);
      // The clip keeps the scrolling title between x 15 and 225 for the full height.
      g.setClip(15, 0, 210, 320);
      if (210 < tw) {
        g.drawString(title, 15 - this.textScroll, 50, 0);
        this.textScroll += 2;
        if (this.textScroll > tw) {
          this.textScroll = -20;
        }
      } else {
        g.drawString(title, 120, 50, Graphics.HCENTER | Graphics.TOP);
        // A title that fits resets the shared offset so the next long title starts from the left.
        this.textScroll = 0;
      }
      y += 27;

      // Draw mail content
      g.setColor(0);
      // The last entry of `wrappedLines` is the time appended by `setState(4)`; it is drawn
      // right-aligned in red from `selectedMail.time`.
      for (int i = this.scrollTop; i < this.wrappedLines.length && i < this.scrollTop + this.visibleRows; i++) {
        if (i == this.wrappedLines.length - 1) {
          g.setColor(0xFF0000); // Date line in red
          g.drawString(selectedMail.time, 210, y, Graphics.RIGHT | Graphics.TOP);
        } else {
          g.drawString(this.wrappedLines[i], 15, y, 0);
        }
        y += 22;
      }
      g.setClip(0, 0, 240, 320);

      // Scroll arrows
      drawScrollHint(g, 79, y);
      // While the action popup is showing it is drawn over the mail, with soft keys for the popup.
      if (actionMenu.isDismissed()) {
        actionMenu.paint(g);
        OnlineConfig.softKeys.setLabels(
            (byte) 0, (byte) -1, (byte) 7);
      } else {
        OnlineConfig.softKeys.setLabels((byte) 2, (byte) -1, (byte) 1);
      }
    }

    /**
     * Draws menu entries 0..5 only, offset alternately to x 50 and 65 on a 45 px pitch. Labels 6–8
     * serve only as page headers.
     */
    private void drawMainMenu(Graphics g) {
      int[] colX = new int[2];
      colX[0] = 50;
      colX[1] = 65;
      int menuHeight = 30;
      int startY = 18;
      int selectYOffset = 0;

      // Selection highlight pulse
      if (this.animTick % 8 > 4) {
        // The selected entry drops 3 px when `animTick % 8` is 5, 6 or 7, which makes it pulse.
        selectYOffset = 3;
      }

      int y = startY;
      // `setState(1)` sets 6 items and 6 visible rows, so `scrollable` is false and
      // `drawScrollHint` draws nothing after this loop.
      for (int i = this.scrollTop; i <= 5 && i < this.scrollTop + this.visibleRows; i++) {
        int x = colX[i % 2];
        if (i == menuIndex) {
          // Highlighted/selected item
          g.setColor(0xDEBF00);
          g.fillRoundRect(x, y + selectYOffset, 120, menuHeight, 8, 8);
          g.setColor(0);
          g.drawString(menuLabels[i], x + 60, y + selectYOffset + 3, Graphics.HCENTER | Graphics.TOP);
        } else {
          // Normal item
          g.setColor(0xFFFFFF);
          g.fillRoundRect(x, y, 120, menuHeight, 8, 8);
          g.setColor(0);
          g.drawString(menuLabels[i], x + 60, y + 3, Graphics.HCENTER | Graphics.TOP);
        }
        y += menuHeight + 15; // 45px spacing between rows
      }

      // Scroll arrows
      drawScrollHint(g, 13, y - 10);
      // Only a left soft key, with the right key for exit.
      OnlineConfig.softKeys.setLabels((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Shows the wrapped notice from `setState(6)`, 22 px per line, starting at y 65.
     */
    private void drawRules(Graphics g) {
      int startY = 15;

      drawButton(g, 15, menuIndices[5]);

      g.setColor(0);
      int y = startY + 50;

      // Draw copyright/rules text
      for (int i = this.scrollTop; i < this.wrappedLines.length && i < this.scrollTop + this.visibleRows; i++) {
        g.drawString(this.wrappedLines[i], 15, y, 0);
        y += 22;
      }
      g.setClip(0, 0, 240, 320);

      // Scroll arrows
      drawScrollHint(g, 60, y);
      OnlineConfig.softKeys.setLabels((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * -7 goes back to whichever page opened the notice, while -2 and -1 scroll within bounds.
     */
    private void handleRulesKey(int key) {
      switch (key) {
        case -7:
          restorePreviousState();
          break;
        case -2:
          if (canScrollDown()) {
            this.scrollTop++;
            return;
          }
          break;
        case -1:
          if (canScrollUp()) {
            this.scrollTop--;
            return;
          }
          break;
        default:
          break;
      }
    }

    /**
     * Format: a 4-byte count, then up to 10 pairs of UTF name and 4-byte score. The count written
     * is the full vector size, and `loadScores` reads at most 10 pairs whatever the count says.
     */
    private void saveScores() {
      try {
        // The store is deleted and rewritten so that `loadScores` finds the table in record 1.
        GameStorage.deleteStore("gardenWar_record");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(this.scores.size());
        if (this.scores.size() > 0) {
          for (int i = 0; i < this.scores.size() && i <= 9; i++) {
            ItemEntry item = (ItemEntry)this.scores.elementAt(i);
            dos.writeUTF(item.name);
            dos.writeInt(item.count);
          }
        }
        GameStorage.saveRecord("gardenWar_record", bos.toByteArray());
        bos.close();
        dos.close();
        
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Sorts in place by count, highest first. For each i, any later entry with a larger count is
     * swapped into i at once, so i ends with the maximum of the rest. For example [3, 7, 5] → [7,
     * 3, 5] → [7, 5, 3].
     */
    private Vector sortScores(Vector v) {
      ItemEntry[] entries = new ItemEntry[v.size()];
      v.copyInto(entries);
      v.removeAllElements();

      // Exchange sort by count descending
      for (int i = 0; i < entries.length - 1; i++) {
        int maxIdx = i;
        for (int j = i + 1; j < entries.length; j++) {
          if (entries[j].count > entries[i].count) {
            maxIdx = j;
          }
          if (i != maxIdx) {
            ItemEntry tmp = entries[i].copy();
            entries[i] = entries[maxIdx].copy();
            entries[maxIdx] = tmp.copy();
            maxIdx = i;
          }
        }
      }

      // Refill vector and find highlight index
      for (int i = 0; i < entries.length; i++) {
        // `highlightIndex` becomes the last position whose count equals `lastScore`. For example,
        // with counts [9, 5, 5] and `lastScore` 5 it is 2.
        if (entries[i].count == lastScore) {
          this.highlightIndex = i;
        }
        v.addElement(entries[i]);
      }
      // The same vector is refilled and returned, so callers may ignore the result.
      return v;
    }

    /**
     * Reads the saved table, then places `lastScore` in it when the score is non-zero and high
     * enough, starting name entry for it.
     */
    private void loadScores() {
      this.scores = new Vector();
      if (GameStorage.hasRecords("gardenWar_record")) {
        try {
          byte[] data = GameStorage.loadRecord("gardenWar_record", 1);
          ByteArrayInputStream bis = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bis);
          int count = dis.readInt();
          // A stored count of 0 or less gives an empty table.
          if (count > 0) {
            this.scores.removeAllElements();
            for (int i = 0; i < count && i <= 9; i++) {
              ItemEntry item = new ItemEntry(i + 1, dis.readUTF(), dis.readInt());
              this.scores.addElement(item);
            }
          } else {
            this.scores.removeAllElements();
          }
          dis.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // If last score is worth saving
      if (lastScore != 0) {
        // With a full table, the new score must reach the lowest entry
        if (this.scores.size() - 1 >= 9) {
          // With 10 entries the lowest must not beat `lastScore`. A tie still enters and replaces
          // the lowest; a lower score shows a message and returns with `highlightIndex` unchanged.
          ItemEntry lastEntry = (ItemEntry)this.scores.elementAt(this.scores.size() - 1);
          if (lastEntry.count > lastScore) {
            popup.show("您的分数为" + lastScore + ",未能进入排行榜，还需继续努力！",0,null);
            return;
          }
          // Remove the lowest entry
          this.scores.removeElementAt(this.scores.size() - 1);
        }
        // The new score enters with the placeholder name "AAA", which name entry then edits letter
        // by letter.
        ItemEntry newEntry = new ItemEntry();
        newEntry.name = "AAA";
        newEntry.count = lastScore;
        this.scores.addElement(newEntry);
        sortScores(this.scores);
        // Name editor reset: first position, letter 'A', buffer "AAA", matching the entry's name.
        this.currentLetter = 'A';
        this.letterIndex = 0;
        this.nameBuffer = new StringBuffer("AAA");
        // `highlightIndex` is 0-based, so 1 is added for the place shown.
        popup.show("恭喜您进入排行榜第" + (this.highlightIndex + 1) +
                 "名，您获得的分数为" + lastScore + "。请留下英雄大名！",0,null);
      }
    }

    /**
     * Drops references and stops the loader.
     */
    public final void dispose() {
      this.raceInfo = null;
      this.actionMenu = null;
      this.mailMenu = null;
      if (this.mailList != null) {
        this.mailList.clear();
        this.mailList = null;
      }
      this.wrappedLines = null;
      this.selectedMail = null;
      this.popup = null;
      if (this.urlLoader != null) {
        // `notify` needs the loader's monitor, hence the synchronized block around it.
        if (this.urlLoader.pending) {
          synchronized (this.urlLoader) {
            this.urlLoader.notify();
          }
        }
        this.urlLoader.running = false;
        this.urlLoader.releaseTask();
        this.urlLoader = null;
      }
      if (this.races != null) {
        for (int i = 0; i < this.races.length; i++) {
          this.races[i] = null;
        }
        this.races = null;
      }
      if (this.mails != null) {
        this.mails.removeAllElements();
        this.mails = null;
      }
      this.player = null;
      this.requestSender = null;
      this.scores = null;
      this.rankings = null;
      // The picker's lists and lines are cleared before the picker itself is dropped.
      if (this.regionPage != null) {
        this.regionPage.wrappedLines = null;
        this.regionPage.cityList = null;
        this.regionPage.provinceList = null;
        this.regionPage = null;
      }
      this.contestPage = null;
      this.menuLabels = null;
      // Releases the shared text renderer as the last step.
      TextRenderer.release();
    }

    /**
     * Records are read from last to first, so the newest stored mail is first in `mails`.
     */
    private void loadMails() {
      RecordStoreHelper rs = new RecordStoreHelper(OnlineConfig.mailStoreName);
      byte[][] records = rs.getAllRecords();
      for (int i = 0; i < records.length; i++) {
        RecordItem ri = new RecordItem(i);
        ByteReader reader = new ByteReader(records[records.length - 1 - i]);
        // `recordId` comes from the stored bytes, not from the store. Both `setState(4)` and
        // `deleteSelectedMail` use it as the RMS record id, so the two must agree.
        ri.recordId = reader.readInt(2);
        ri.title = reader.readString();
        ri.content = reader.readString();
        ri.linkUrl = reader.readString();
        ri.time = reader.readString();
        ri.read = reader.readBoolean();
        ri.kind = reader.readInt(4);
        ri.raceId = reader.readInt(4);
        mails.addElement(ri);
        // Only unread mails count toward the main menu's unread total.
        if (!ri.read) {
          unreadMail++;
        }
      }
    }

    public final void checkBinding() {
      // With no SMS text cached, the binding request is sent first. The reply (type 8) fills
      // smsNumber and calls sendBindingSms.
      if (OnlineConfig.smsNumber.length() == 0) {
        requestSender.sendRequest(8);
        return;
      }
      sendBindingSms();
    }

    /**
     * Reports the result of the binding SMS in a popup.
     */
    public final void onSmsSent(boolean success) {
      if (success) {
        popup.show("短信发送成功！|系统将会以邮件方式通知您是否绑定成功！",0,null);
        return;
      }
      popup.show("短信发送失败！",0,null);
    }

    /**
     * Draws a page header: a white rounded box at x 70–170 with the label centered at x 120.
     */
    public final void drawButton(Graphics g, int y, int menuIndex) {
      g.setColor(0xFFFFFF);
      g.fillRoundRect(70, y, 100, 30, 12, 12);
      g.setColor(0);
      String label = menuLabels[menuIndex];
      g.drawString(label, 120, y + 3, Graphics.HCENTER | Graphics.TOP);
      // The label is drawn twice, 1 px apart, giving heavier strokes.
      g.drawString(label, 120 + 1, y + 3, Graphics.HCENTER | Graphics.TOP);
    }

    /* ======== handleKey: handles key input for current screen ======== */
    public final boolean handleKey(int key) {
      // Keys go to the waiting overlay first, then to a visible popup, and only then to the
      // current page. The method returns true only after `keepRunning` is cleared.
      if (OnlineConfig.waiting) {
        // While waiting, only -7 acts: it hides the popup, cancels the URL loader and clears the
        // flag. Every other key is dropped.
        if (key == -7) {
          this.popup.visible = false;
          if (urlLoader != null) {
            urlLoader.cancel();
          }
          OnlineConfig.waiting = false;
        }
        return false;
      } else if (this.popup != null && this.popup.visible) {
        // The popup consumes the key
        MessageBox box = this.popup;
        // Type 0 messages close on any key. Type 1 confirms pass the key to their target, or close
        // if there is none. Other types, such as the type-2 "sending" message, ignore keys.
        if (box.current.type == 0) {
          box.visible = false;
        } else if (box.current.type == 1) {
          if (box.current.target == null) {
            box.visible = false;
          } else {
            box.current.target.onCommand(key);
          }
        }
        // A queued message, such as the bind prompt from `onUploadResult`, replaces the current
        // one right after the key is handled.
        if (box.hasQueued) {
          box.show(box.queued.label, box.queued.type, box.queued.target);
          box.hasQueued = false;
        }
        return false;
      } else {
        switch (screenState) {
          case 0:
            if(highlightIndex != -1){
              switch(key){
                case -2:
                  // Letters cycle A..Z, then a..z, then back to A. Key -2 steps forward and -1
                  // steps back, so 'Z' → 'a' and 'z' → 'A' on -2.
                  if ((currentLetter >= 'A' && currentLetter < 'Z') ||
                      (currentLetter >= 'a' && currentLetter < 'z')) {
                    currentLetter++;
                  } else if (currentLetter == 'Z') {
                    currentLetter = 'a';
                  } else if (currentLetter == 'z') {
                    currentLetter = 'A';
                  }
                  updateNameChar();
                  break;
                case -1:
                  if ((currentLetter > 'A' && currentLetter <= 'Z') ||
                      (currentLetter > 'a' && currentLetter <= 'z')) {
                    currentLetter--;
                  } else if (currentLetter == 'a') {
                    currentLetter = 'Z';
                  } else if (currentLetter == 'A') {
                    currentLetter = 'z';
                  }
                  updateNameChar();
                  break;
                // -4 and -3 move between the three name positions, loading that position's letter
                // as the current one.
                case -4:
                  if (letterIndex < 2) {
                    letterIndex++;
                    currentLetter = nameBuffer.charAt(letterIndex);
                  }
                  break;
                case -3:
                  if (letterIndex > 0) {
                    letterIndex--;
                    currentLetter = nameBuffer.charAt(letterIndex);
                  }
                  break;
                case -7:
                  // Exit from name entry only clears `keepRunning`; the typed name is not saved.
                  keepRunning = false;
                  break;
                // Confirm saves the table with the typed name and leaves name entry, so the page
                // becomes the read-only list.
                case -5:
                  saveScores();
                  highlightIndex = -1;
                  break;
                default:
                  break;
            } 
            }else{
              // With no scores, only -7 acts, and it leaves the controller.
              if (scores.size() == 0) {
                if (key == -7) {
                  keepRunning = false;
                }
                break;
              }
              switch (key) {
              case -11:
              case -7:
                keepRunning = false;
                break;
              // A player without a server id (`userId` -1) first picks a region in bind-phone
              // mode. Otherwise the score is uploaded with request 0.
              case -6:
                if (player.userId == -1) {
                  needBindPhone = true;
                } else {
                  needBindPhone = false;
                }
                if (needBindPhone) {
                  if (regionPage == null) {
                    regionPage = new RegionPicker(this);
                  }
                  regionPage.setBindPhone(true);
                  setState((byte) 2);
                  break;
                }
                requestSender.sendRequest(0);
                break;
              // Without a server id, -5 fetches the ranking with request 1. With one, it opens the
              // main menu at its first entry and starts the heartbeat.
              case -5:
                if (player.userId == -1) {
                  requestSender.sendRequest(1);
                  break;
                }
                this.menuIndex = 0;
                this.savedTop = 0;
                // heartbeatStarted is never cleared here, so the heartbeat thread is started at
                // most once per controller.
                if (!this.heartbeatStarted) {
                  this.heartbeatStarted = true;
                  new HeartbeatThread(this).start();
                }
                setState((byte) 1);
                break;
              case -2:
                if (canScrollDown()) {
                  scrollTop++;
                }
                break;
              case -1:
                if (canScrollUp()) {
                  scrollTop--;
                }
                break;
              default:
                break;
            }  
            }
            break;

          case 1:
            switch (key) {
              case -11:
              case -7:
                setState((byte) 0);
                break;
              case -6:
              case -5:
                // Remembers the menu scroll so returning from a sub-page restores it.
                savedTop = scrollTop;

                // Entries 0–3 need server data and send requests 6, 1, 4 and 3; `handlePacket`
                // opens the page when the reply arrives. Entries 4 and 5, mailbox and notice, open
                // at once.
                if (menuIndex == menuIndices[0]) {
                  requestSender.sendRequest(6);
                } else if (menuIndex == menuIndices[1]) {
                  requestSender.sendRequest(1);
                } else if (menuIndex == menuIndices[2]) {
                  requestSender.sendRequest(4);
                } else if (menuIndex == menuIndices[3]) {
                  requestSender.sendRequest(3);
                } else if (menuIndex == menuIndices[4]) {
                  setState((byte) 7);
                } else if (menuIndex == menuIndices[5]) {
                  setState((byte) 6);
                }
                break;
              case -2:
                // Selection wraps over 0..5, for example 5 → 0 on -2.
                ++menuIndex;
                if (menuIndex > 5) {
                  menuIndex = 0;
                }
                break;
              case -1:
                --menuIndex;
                if (menuIndex < 0) {
                  menuIndex = 5;
                }
                break;
              default:
                break;
            }
            break;

          case 2:
            {
            RegionPicker rp = this.regionPage;
            // An open dropdown takes every key. A province change (confirmed with -5 or -6) reloads
            // the city list for the new province.
            if (rp.provinceList.open) {
              // The returned selection is compared with the stored index, so the city list is
              // reloaded only when the province really changes.
              int sel = rp.provinceList.handleKey(key);
              if (rp.provinceIndex != sel) {
                rp.provinceIndex = sel;
                rp.cityList.setItems(rp.CITIES[rp.provinceIndex]);
              }
            } else if (rp.cityList.isOpen()) {
              rp.cityList.handleKey(key);
            } else {
              switch (key) {
                case -11:
                case -7:
                  // In bind-phone mode exit returns to the score list; otherwise it goes back to
                  // the previous page.
                  if (rp.bindPhone) {
                    setState((byte) 0);
                  } else {
                    restorePreviousState();
                  }
                  break;
                case -6:
                  // -6 copies both dropdown selections into the player's province and city.
                  // Bind-phone mode then uploads the score (0), and the other mode saves the
                  // profile (7).
                  rp.provinceIndex = rp.provinceList.getSelected();
                  rp.cityIndex = rp.cityList.getSelected();
                  player.province = rp.PROVINCES[rp.provinceIndex];
                  player.city = rp.CITIES[rp.provinceIndex][rp.cityIndex];
                  if (rp.bindPhone) {
                    requestSender.sendRequest(0);
                    break;
                  }
                  requestSender.sendRequest(7);
                  break;
                case -5:
                  // -5 opens the focused dropdown, or starts phone binding when the button has
                  // focus.
                  if (rp.focus == 0) {
                    rp.provinceList.open(true);
                  } else if (rp.focus == 1) {
                    rp.cityList.open(true);
                  } else if (rp.focus == 2) {
                    checkBinding();
                  }
                  break;
                case -2:
                  ++rp.focus;
                  // The focus cycles through 0..rp.maxFocus. 0 is province, 1 is city, 2 is the bind
                  // button.
                  if (rp.focus > rp.maxFocus) {
                    rp.focus = 0;
                  }
                  break;
                case -1:
                  --rp.focus;
                  if (rp.focus < 0) {
                    rp.focus = rp.maxFocus;
                  }
                  break;
                default:
                  break;
              }
            }
            }
            break;

          case 4:
            if (actionMenu.isDismissed()) {
              // `onKey` gives a popup position or -1; `menuCodes` turns the position into an
              // action code.
              int action = actionMenu.onKey(key);
              if (action != -1) {
                // Joining a race builds the URL from the selected mail's race id and the player's
                // score. Port 5012 is the same value appended to the SMS text in sendBindingSms.
                if (menuCodes[action] == 4) {
                  // With networking refused, a message is shown and no request is made.
                  if (OnlineConfig.networkRefused) {
                    popup.show("您取消了联网或者没有选择联网方式，请重新进入程序，允许联网并正确选择联网方式后尝试！");
                    break;
                  }
                  // Request type 2 and the waiting flag are set before the request starts, so the
                  // overlay shows and a key can cancel it.
                  OnlineConfig.requestType = 2;
                  OnlineConfig.waiting = true;
                  popup.show("正在连接...");
                  StringBuffer buffer = RequestSender.buildUrl("http://race.example:5012/JoinRace.aspx", 2);
                  // The join request carries the player id, the mail's race id, an operating value
                  // of 1 and the player's score.
                  buffer.append("&userid=").append(player.userId);
                  buffer.append("&raceId=").append(selectedMail.raceId);
                  buffer.append("&operating=").append(1);
                  buffer.append("&score=").append(player.score);
                  urlLoader.requestUrl(buffer.toString());
                  break;
                }
                if (menuCodes[action] == 2) {
                  gameCanvas.openUrl(selectedMail.linkUrl);
                  break;
                }
                // Delete asks for a confirm, with a `RestartHandler` as the popup's target.
                if (menuCodes[action] == 0) {
                  RestartHandler handler = new RestartHandler(this);
                  popup.show("确定删除？",1,handler);
                }
              }
            } else {
              switch (key) {
              case -7:
                restorePreviousState();
                break;
              // -6 shows the action popup, and -5 opens the mail's link directly when it has one.
              case -6:
                actionMenu.dismiss(true);
                break;
              case -5:
                if (selectedMail.linkUrl != null && selectedMail.linkUrl.length() > 0) {
                  gameCanvas.openUrl(selectedMail.linkUrl);
                }
                break;
              case -2:
                if (canScrollDown()) {
                  scrollTop++;
                }
                break;
              case -1:
                if (canScrollUp()) {
                  scrollTop--;
                }
                break;
              default:
                break;
            }
            }
            break;

          case 5:
            // The remaining pages have their own key handlers.
            handleRankingKey(key);
            break;
          case 6:
            handleRulesKey(key);
            break;
          case 7:
            handleMailKey(key);
            break;
          case 8:
          case 12:
            this.contestPage.onKey(key);
            break;
          case 9:
            handleDetailKey(key);
            break;
          case 10:
            handleRaceListKey(key);
            break;
          default:
            break;
        }
        // A true result tells the caller the controller has finished.
        if (!keepRunning) {
          return true;
        }
        return false;
      }
    }

    /**
     * Moves the race selection and scrolls the window to keep it visible. With 7 visible rows, top
     * 0 and selection 6, pressing -2 selects 7 and moves the top to 1.
     */
    private void handleRaceListKey(int key)
    {
        if(races != null && races.length > 0)
        {
            if(key == -2)
            {
                if(selectedRaceIndex < races.length - 1)
                {
                    selectedRaceIndex++;
                    if(selectedRaceIndex - scrollTop >= visibleRows)
                        scrollTop++;
                }
                // The title offset resets on each move so the newly selected title starts from its
                // left edge.
                textScroll = 0;
            } else
            if(key == -1)
            {
                if(selectedRaceIndex > 0)
                {
                    selectedRaceIndex--;
                    if(selectedRaceIndex < scrollTop)
                        scrollTop--;
                }
                textScroll = 0;
            } else
            if(key == -7)
                setState((byte) 1);
            else
            if(key == -6 || key == -5)
                setState((byte) 9);
        } else
        if(key == -7)
            setState((byte) 1);
    }

    /**
     * While the mail-list popup shows, keys pick an action by code. Otherwise -7 and -11 go back
     * to the menu, -6 shows the popup and -5 opens the selected mail.
     */
    private void handleMailKey(int key)
    {
        if(mailMenu.isDismissed())
        {
            int action = mailMenu.onKey(key);
            if(action == -1)
            {
                return;
            }
            // Code 3 opens the selected mail through `setState(4)`, which also marks it read.
            if(listCodes[action] == 3)
            {
                if(mailList.itemCount > 0)
                {
                    setState((byte) 4);
                    return;
                }
            } else
            {
                // Code 0 records the selected mail before the confirm, because
                // `deleteSelectedMail` acts on `selectedMail`.
                if(listCodes[action] == 0)
                {
                    selectedMail = mailList.getSelectedItem();
                    ConfirmHandler conf = new ConfirmHandler(this);
                    popup.show("确定删除？",1,conf);
                    return;
                }
                // Code 1 asks to delete all, with a `ResetHandler` as target.
                if(listCodes[action] == 1)
                {
                    ResetHandler restart = new ResetHandler(this);
                    popup.show("全部删除？",1,restart);
                }
            }
            return;
        }
        switch(key)
        {
        case -11:
        case -7:
            setState((byte) 1);
            return;

        case -6:
            if(mailList.itemCount > 0)
            {
                mailMenu.dismiss(true);
                return;
            }
            break;

        case -5:
            if(mailList.itemCount > 0)
            {
                setState((byte) 4);
            }
            break;

        case -2:
        case -1:
            {
                // Moving down advances `topIndex` when the selection is on the last visible row.
                // For example, top 0, 5 visible, selection 4 → top 1, selection 5.
                MailList list = this.mailList;
                switch(key)
                {
                case -2:
                    if(list.itemCount != 0 && list.selectedIndex < list.itemCount - 1)
                    {
                        if(list.selectedIndex + 1 == list.topIndex + list.visibleCount)
                            list.topIndex++;
                        list.selectedIndex++;
                    }
                    break;

                case -1:
                    // Moving up is handled by the list's `selectPrevious`.
                    list.selectPrevious();
                    return;

                default:
                    break;
                }
                return;
            }

        default:
          break;
        }
    }

    /**
     * -7 returns to the race list. `setState(10)` resets the selection to the first race.
     */
    private void handleDetailKey(int key) {
      switch (key) {
        case -7:
          setState((byte) 10);
          return;
        case -6:
        case -5:
          // A race is open to the player if its address is empty or equals the player's city or
          // province. Only then is join request 2 sent; otherwise a refusal shows without a
          // request.
          if (races[selectedRaceIndex].address.length() == 0
            || player.city.equals(races[selectedRaceIndex].address)
            || player.province.equals(races[selectedRaceIndex].address)) {
            requestSender.sendRequest(2);
            break;
          }
          popup.show("您不属于该地区，不能参加该地区赛事！",0,null);
          return;
        case -2:
          if (canScrollDown()) {
            scrollTop++;
            return;
          }
          break;
        case -1:
          if (canScrollUp()) {
            scrollTop--;
            return;
          }
          break;
        default:
          break;
      }
    }

    /**
     * Exit picks the return page by request type and previous page; -2 and -1 scroll the ranking.
     */
    private void handleRankingKey(int key) {
      switch (key) {
        case -11:
        case -7:
          // Request type 1 means the ranking was opened from the menu, so exit returns there.
          // Otherwise, and when the previous state is 0, exit goes back to the score list.
          if (OnlineConfig.requestType == 1) {
            if (previousState == 0) {
              setState((byte) 0);
            } else {
              setState((byte) 1);
            }
          } else {
            setState((byte) 0);
          }
          return;
        case -2:
          if (canScrollDown()) {
            scrollTop++;
          }
          break;
        case -1:
          if (canScrollUp()) {
            scrollTop--;
            return;
          }
          break;
        default:
          break;
      }
    }

    /**
     * Puts `currentLetter` at `letterIndex` in the buffer and copies the buffer into the
     * highlighted entry's name. The list shows the change at once, but it is stored only when
     * `saveScores` runs.
     */
    private void updateNameChar() {
      ItemEntry entry = (ItemEntry)this.scores.elementAt(this.highlightIndex);
      char[] letters = this.nameBuffer.toString().toCharArray();
      letters[this.letterIndex] = currentLetter;
      this.nameBuffer = new StringBuffer().append(letters, 0, letters.length);
      entry.name = this.nameBuffer.toString();
    }

    /**
     * One animation step, called once per frame by the caller.
     */
    public final void tick() {
      animTick++;
    }

    /**
     * Failures of request type 5 are ignored, leaving the waiting flag and popup alone; any other
     * failure ends the wait and shows a retry message.
     */
    public final void onConnectFailed() {
      switch (OnlineConfig.requestType) {
        case 5:
          return;
        default:
          OnlineConfig.waiting = false;
          popup.show("连接网络失败，请重试！",0,null);
          return;
      }
    }

    /**
     * A `submitRank` within the ranking length counts as a place. The success flag picks the
     * wording that adds the newly assigned id.
     */
    public final void onUploadResult(boolean success) {
      if (submitRank <= rankings.length) {
        if (success) {
          popup.show("上传成功，恭喜您获得排行榜第"
            + submitRank + "名，系统给您分配的id为："
            + player.userId, 0, null);
        } else {
          popup.show("上传成功，恭喜您获得排行榜第" + submitRank + "名", 0, null);
        }
      } else {
        popup.show("您没能进入排行榜，请再接再厉。",0,null);
      }
      if (needBindPhone ) {
        // Queue the bind prompt to show after the current message
        BindPromptHandler bindPrompt = new BindPromptHandler(this);
        MessageBox box = this.popup;
        // The queued slot is made once and reused, and `hasQueued` lets `handleKey` show the
        // prompt after the current message.
        if (box.queued == null) {
          box.queued = new Slot(box);
        }
        box.queued.label = "为确保您能及时收到获奖信息，推荐您绑定手机号（可选）。|是否绑定？";
        box.queued.type = 1;
        box.queued.target = bindPrompt;
        box.hasQueued = true;
      }
      RecordStoreHelper rs =  new RecordStoreHelper(OnlineConfig.imsiStoreName);
      // Writes the player, now with its server id, back to account record 2 before the ranking
      // page opens.
      rs.setRecord(2, player.toBytes());
      setState((byte) 5);
    }

    /**
     * Used by popup targets to leave a message and open the ranking or race list page.
     */
    public final void closePopupAndShowRanking() {
      popup.visible = false;
      setState((byte) 5);
    }

    public final void closePopupAndShowRaces() {
      popup.visible = false;
      setState((byte) 10);
    }

    /**
     * One shared `SmsSender` queues the message. A live worker thread just gets the new entry;
     * otherwise a new worker is made, given the entry and started.
     */
    public final void sendBindingSms() {
      if (SmsSender.instance == null) {
        SmsSender.instance = new SmsSender();
      }
      SmsSender sender = SmsSender.instance;
      // Entry key is the SMS number from the type-8 reply; the value is the message body.
      ConfigEntry entry = new ConfigEntry(sender);
      entry.key = OnlineConfig.smsNumber;
      // The SMS body is smsPrefix, then the user id, then "_5012". For example, with id 42 it
      // ends "42_5012".
      entry.value = OnlineConfig.smsPrefix + player.userId + "_" + 5012;
      sender.host = this;
      ConfigEntry[] entries = new ConfigEntry[]{entry};
      if (sender.worker != null) {
        if (sender.worker.isAlive()) {
          sender.addAll(entries);
          // The type-2 popup ignores keys in `handleKey`, so it stays until replaced, for example
          // by `onSmsSent`.
          popup.show("正在发送...",2,null);
          return;
        }
        sender.worker = null;
      }
      sender.worker = new SmsSendThread(sender);
      sender.addAll(entries);
      sender.worker.start();
      popup.show("正在发送...",2,null);
    }

    /**
     * Each reply starts with a 4-byte sequence number and a 4-byte response type, and the rest is
     * read by type.
     */
    public final void handlePacket(ByteReader reader) {
      boolean success = false;
      int replySeq = reader.readInt(4);
      System.out.println(OnlineConfig.sequenceId+":"+replySeq);
      int responseType = reader.readInt(4);
      // Replies with a stale sequence number are dropped, except under request type 5. The waiting
      // flag is cleared in both cases.
      if (OnlineConfig.sequenceId == replySeq || OnlineConfig.requestType == 5) {
        switch (responseType) {
          // Type 8 gives the SMS number and prefix, then sends the binding SMS at once.
          case 8:
            OnlineConfig.smsNumber = reader.readString();
            OnlineConfig.smsPrefix = reader.readString();
            popup.visible = false;
            OnlineConfig.waiting = false;
            sendBindingSms();
            success = true;
            break;
          // Type 6 fills the player's region and phone data (bound when the 2-byte flag is 1) and
          // opens the region page in profile mode.
          case 6:
            player.province = reader.readString();
            player.city = reader.readString();
            player.phoneBound = reader.readInt(2) == 1;
            player.phoneNum = reader.readString();
            if (regionPage == null) {
              regionPage = new RegionPicker(this);
            }
            regionPage.setBindPhone(false);
            popup.visible = false;
            setState((byte) 2);
            success = true;
            break;
          // Type 7 reports a profile save: a 2-byte 1 means saved, anything else means the server
          // is busy.
          case 7:
            boolean saveSuccess = reader.readInt(2) == 1;
            if (saveSuccess) {
              popup.show("保存成功！",0,null);
            } else {
              popup.show("服务器正忙，请稍后在进行此操作！",0,null);
            }
            success = true;
          break;
          case 0:
            // Upload, ranking, message and race-list replies are parsed by `PacketParser`, which
            // reports success.
            success = PacketParser.parseUploadResult(reader, this);
            break;
          case 1:
            success = PacketParser.parseRanking(reader, this);
            break;
          case 2:
            // Type 2 skips a 2-byte field, then reads a 1-byte result: 1 joined, 2 already in a
            // race, 4 wrong region, 3 phone not bound (offers binding), anything else failed.
            reader.readInt(2);
            byte code = (byte) reader.readInt(1);
            if (code == 1) {
              popup.show("报名成功！",0,null);
            } else if (code == 2) {
              popup.show("您已经报名参加赛事了，同一时间只能参加一种比赛！",0,null);
            } else if (code == 4) {
              popup.show("您不属于该地区，不能参加该地区赛事！",0,null);
            } else if (code == 3) {
              SoftKeyHandler bindHandler = new SoftKeyHandler(this);
              popup.show("您手机号没有绑定，不能报名。|是否绑定？", 1, bindHandler);
            } else {
              popup.show("报名失败！",0,null);
            }
            success = true;
            break;
          case 3:
            // Type 3 replaces `raceInfo`. With a race, one 4-byte field and one string are
            // skipped, and title, content, extra, start and end are read in that order.
            raceInfo = new RaceInfo();
            raceInfo.hasRace = reader.readInt(4) == 1;
            if (raceInfo.hasRace) {
              reader.readInt(4);
              raceInfo.title = reader.readString();
              raceInfo.content = reader.readString();
              reader.readString();
              raceInfo.extra = reader.readString();
              raceInfo.startTime = reader.readString();
              raceInfo.endTime= reader.readString();
            }
            popup.visible = false;
            setState((byte) 8);
            success = true;
            break;
          case 5:
            success = PacketParser.parseMessages(reader, this);
            break;
          case 4:
            success = PacketParser.parseRaceList(reader, this);
            break;
          default:
            break;
        }
        // The wait ends once any matching reply is handled.
        OnlineConfig.waiting = false;
      }
      else{
        OnlineConfig.waiting = false;
      } 
    }

    public final void onNetworkSignal(String signal) {
      System.out.println("联网信号："+signal);
    }

    /**
     * True only on a scrollable page whose window is not at the top.
     */
    private boolean canScrollUp() {
      if (scrollable && scrollTop > 0) {
        return true;
      }
      return false;
    }

    private boolean canScrollDown() {
      // True while rows remain below the window. For example, 9 visible rows, 12 items and top 3
      // gives 12 < 12, which is false.
      if (scrollable && visibleRows + scrollTop < itemCount) {
        return true;
      }
      return false;
    }

    static boolean isRunning(ScreenController ctrl) {
      return ctrl.keepRunning;
    }

    /**
     * Removes the selected entry by shifting later items left, clearing the last slot and moving
     * the selection up. It then fixes the unread count, drops the mail from `mails` and deletes
     * its record by `recordId`.
     */
    static void deleteSelectedMail(ScreenController ctrl) {
      MailList list = ctrl.mailList;
      if (list.itemCount > 0) {
        for (int i = list.selectedIndex; i < list.itemCount - 1; i++) {
          list.items[i] = list.items[i + 1];
        }
        list.items[list.itemCount - 1] = null;
        list.itemCount--;
        list.selectPrevious();
      }
      RecordStoreHelper rs = new RecordStoreHelper(OnlineConfig.mailStoreName);
      if (!ctrl.selectedMail.read) {
        ctrl.unreadMail--;
      }
      ctrl.mails.removeElement(ctrl.selectedMail);
      RecordItem ri = ctrl.selectedMail;
      int index = ri.recordId;
      RecordStore store = null;
      try {
        // The mail store is opened by name, and the finally block closes it after the delete.
        store = RecordStore.openRecordStore(rs.recordStoreName, true);
        store.deleteRecord(index);
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        try {
          store.closeRecordStore();
        } catch (RecordStoreNotOpenException rsnoe) {
          rsnoe.printStackTrace();
        } catch (RecordStoreException rse) {
          rse.printStackTrace();
        }
      }
      // The selection is cleared, so a new mail must be selected before the next delete.
      ctrl.selectedMail = null;
    }

    /**
     * -1 means no score is being named; `sortScores` sets it to the new score's row.
     */
    private int highlightIndex;
    private int addressScroll = 0;
    /**
     * Header and footer heights size every 22 px list: (320 − 30 − 83) / 22 = 9 rows, and / 27 = 7
     * rows for races.
     */
    private int headerHeight = 30;
    private int footerHeight = 83;
    /**
     * Letter being edited, kept in A..Z or a..z.
     */
    private char currentLetter = 'A';
    private int letterIndex = 0;

    /**
     * Read by `loadScores` when the controller is built; 0 means no new score to place.
     */
    public static int lastScore;
    private StringBuffer nameBuffer = new StringBuffer("AAA");

    /**
     * Prepares content and the scroll window for the new page, then resets the scroll and
     * animation and records the page being left.
     */
    public final void setState(byte newState) {
      if (newState == 6) {
        this.wrappedLines = UiUtil.wrapTextOnChar(
            this.copyrightNotice, FontHolder.font, '|', 210);
        // The notice is wrapped at '|' into 210 px lines, and every line is a scroll item.
        this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 22;
        this.itemCount = this.wrappedLines.length;
      } else if (newState == 1) {
        // The main menu always has 6 entries and 6 visible rows, so it never scrolls.
        this.itemCount = 6;
        this.visibleRows = 6;
      } else if (newState == 0) {
        this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 22;
        this.itemCount = this.scores.size();
      } else if (newState == 5) {
        this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 22;
        this.itemCount = this.rankings.length;
      } else if (newState == 4) {
        this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 22;
        // The mail to show is the list's current selection.
        this.selectedMail = this.mailList.getSelectedItem();
        // Action codes used by handleKey in state 4: 2 opens the link, 4 joins the race (offered
        // only when kind is 2), 0 deletes. The order of codes in the array is the order shown in
        // the popup.
        byte[] menuDef = new byte[]{0};
        if (this.selectedMail.linkUrl != null && this.selectedMail.linkUrl.length() != 0) {
          if (this.selectedMail.kind == 2) {
            menuDef = new byte[]{2, 4, 0};
          } else {
            menuDef = new byte[]{2, 0};
          }
        } else if (this.selectedMail.linkUrl == null || this.selectedMail.linkUrl.length() == 0) {
          if (this.selectedMail.kind == 2) {
            menuDef = new byte[]{4, 0};
          } else {
            menuDef = new byte[]{0};
          }
        }
        this.menuCodes = menuDef;
        this.actionMenu = new PopupMenu(this.menuCodes);
        // Opening an unread mail marks it read, lowers the unread count and writes the mail back
        // under its `recordId`.
        if (!this.selectedMail.read) {
          this.selectedMail.read = true;
          this.unreadMail--;
        }
        RecordStoreHelper rs = new RecordStoreHelper(OnlineConfig.mailStoreName);
        rs.setRecord(this.selectedMail.recordId, this.selectedMail.toBytes());
        String[] lines = UiUtil.wrapTextOnChar(
            this.selectedMail.content, FontHolder.font, '\n', 210);
        // The time is added as one more line, and `drawMailDetail` draws that last line from
        // `selectedMail.time` in red.
        this.wrappedLines = new String[lines.length + 1];
        System.arraycopy(lines, 0, this.wrappedLines, 0, lines.length);
        this.wrappedLines[lines.length] = this.selectedMail.time;
        this.itemCount = this.wrappedLines.length;
      } else if (newState == 9) {
        // Race detail wraps the selected race's content at newlines into 210 px lines.
        this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 22;
        this.wrappedLines = UiUtil.wrapTextOnChar(
            this.races[this.selectedRaceIndex].content, FontHolder.font, '\n', 210);
        this.itemCount = this.wrappedLines.length;
      } else if (newState == 7) {
        // Bounds are {x, y, width, height}, and the visible count is the height divided by the
        // item height, capped by the mail count. For example, with item height 40, 230 / 40 = 5.
        int[] bounds = new int[]{15, 45, 210, 230};
        MailList ml = this.mailList;
        Vector rl = this.mails;
        if (rl != null && rl.size() != 0) {
          ml.bounds = new int[]{bounds[0], bounds[1], bounds[2], bounds[3]};
          ml.items = new RecordItem[rl.size()];
          rl.copyInto(ml.items);
          ml.itemCount = ml.items.length;
          int maxVisible = bounds[3] / ml.itemHeight;
          System.out.println("m_nTotalCount=" + ml.itemCount);
          ml.visibleCount = ml.itemCount > maxVisible ? maxVisible : ml.itemCount;
          ml.topIndex = 0;
          ml.selectedIndex = 0;
        } else {
          ml.itemCount = 0;
        }
        // List popup codes are fixed: open, delete one, delete all.
        this.listCodes = new byte[]{3, 0, 1};
        this.mailMenu = new PopupMenu(this.listCodes);
      } else if (newState != 8 && newState != 12) {
        if (newState == 10) {
          this.visibleRows = (320 - this.headerHeight - this.footerHeight) / 27;
          this.itemCount = this.races.length;
          this.selectedRaceIndex = 0;
        }
      } else {
        // The contest page is made once and reset to its first selection and scroll on each entry.
        if (this.contestPage == null) {
          this.contestPage = new MenuHandler(this);
        }
        MenuHandler cop = this.contestPage;
        cop.selected = 0;
        cop.scroll = 0;
        // An empty title means there is no race info, and labels stays null, so paint skips the
        // scrolling text. The three appended lines carry the start and end times under their
        // Chinese captions, then the extra line.
        if (raceInfo.title.length() != 0) {
          String[] wrapped = UiUtil.wrapTextOnChar(
              "   " + raceInfo.title + "|" + raceInfo.content,
              FontHolder.font, '|', cop.textBounds[2]);
          cop.labels = new String[wrapped.length + 3];
          System.arraycopy(wrapped, 0, cop.labels, 0, wrapped.length);
          cop.labels[wrapped.length] = "举办时间：" + raceInfo.startTime;
          cop.labels[wrapped.length + 1] = "结束时间：" + raceInfo.endTime;
          cop.labels[wrapped.length + 2] = raceInfo.extra;
          // Each label takes 20 px. The Counter that drives the scrolling is created only when the
          // labels overflow the box height, for example 8 labels × 20 = 160 > textBounds[3].
          if (cop.labels.length * 20 > cop.textBounds[3]) {
            cop.scrollCounter = new Counter(0, 20 * cop.labels.length, 2);
          } else {
            cop.scrollCounter = null;
          }
        } else {
          cop.labels = null;
        }
      }
      // Scrolling is allowed only when there are more items than visible rows.
      this.scrollable = this.visibleRows < this.itemCount;
      this.scrollTop = 0;
      this.animTick = 0;
      // The ranking opens with the player's row as the last visible one when it would be below the
      // window. For example, index 12 with 9 rows gives top 4.
      if (newState == 5) {
        int myIndex = findPlayerRank();
        if (this.scrollable && myIndex >= this.visibleRows) {
          this.scrollTop = myIndex - this.visibleRows + 1;
        }
      } else if (newState == 1) {
        // The main menu returns to the scroll saved when the entry was chosen.
        this.scrollTop = this.savedTop;
      } else if (newState == 0 && this.highlightIndex >= this.visibleRows) {
        // The score list scrolls so the row being named is the last visible one.
        this.scrollTop = this.highlightIndex - this.visibleRows + 1;
      }
      // Recorded even when re-entering the same page, so `previousState` may equal `screenState`.
      this.previousState = this.screenState;
      this.screenState = newState;
    }

    /**
     * Gives the player's index in `rankings`, or 0 when absent, which never triggers the initial
     * scroll.
     */
    private int findPlayerRank() {
      if (this.rankings == null) {
        return 0;
      }
      for (int i = 0; i < this.rankings.length; i++) {
        if (this.rankings[i].userId == this.player.userId) {
          return i;
        }
      }
      return 0;
    }

    /**
     * Only the page number changes. `setState` is not run, so the scroll fields and `wrappedLines`
     * stay as set for the page being left.
     */
    public final void restorePreviousState() {
      screenState = previousState;
    }
}
