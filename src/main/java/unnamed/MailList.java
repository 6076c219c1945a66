/*
 * Draws a scrollable list of mail records as stacked panels and tracks the selection. Callers fill
 * items, itemCount, visibleCount and bounds before paint runs. paint passes the visibleCount rows
 * starting at topIndex to paintItem, flagging selectedIndex for highlight. It then draws a bobbing
 * scroll arrow timed by animFrame. selectPrevious moves the selection and the scroll window
 * together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MailList 
{
    public int animFrame;

    public int topIndex;

    public int itemHeight=70;

    /**
     * Read as panel x, y and width (bounds[0], bounds[1], bounds[2]) by paint and paintItem, so it
     * needs at least three entries.
     */
    public int[] bounds;

    public int itemCount;

    public int visibleCount;

    private Image newIcon;

    private Image readIcon;

    public RecordItem[] items;

    public int selectedIndex;

    public MailList() 
    {
        if (newIcon == null) 
        {
            newIcon = UiUtil.loadImage("/item/mail1.png");
        }
        if (readIcon == null) 
        {
            readIcon = UiUtil.loadImage("/item/mail0.png");
        }
    }

    public final void clear() 
    {
        if (this.items != null) 
        {
            int i;
            for (i = 0; i < this.items.length; i++) 
            {
                this.items[i] = null;
            }
            this.items = null;
        }
        newIcon = null;
        readIcon = null;
    }

    public final int getItemCount() 
    {
        return this.itemCount;
    }

    public final RecordItem getSelectedItem() 
    {
        // Expects items to be set and selectedIndex to lie inside it, so this cannot follow
        // clear().
        return this.items[this.selectedIndex];
    }

    public final void paint(Graphics g, int tick) 
    {
        if (this.itemCount == 0) 
        {
            return;
        }
        int curX,curY;
      //文字起始坐标
        curX = bounds[0] + 45;
        curY = bounds[1] + 8;
        for (int i = 0; i < this.visibleCount; i++) 
        {
        	// Needs topIndex + visibleCount <= items.length; a null entry is skipped by paintItem
        	// but still uses up a row.
        	int index = i + this.topIndex;
            if (index == this.selectedIndex) 
            {
                paintItem(items[index], curX, curY, g, true, index);
            }
            else 
            {
                paintItem(items[index], curX, curY, g, false, index);
            }
            // Rows sit itemHeight plus 6 pixels apart: with bounds[1] = 40 the rows start at 48,
            // 124 and 200.
            curY = curY + this.itemHeight+6;
        }
        // Resets the per-row clip to a 240x320 area before the arrow is drawn.
        g.setClip(0, 0, 240, 320);
        // animFrame runs 0..8; frames 0-3 shift the arrow 3 pixels and frames 4-8 do not, which
        // makes it bob.
        int tail=3;
        if (this.animFrame > 3) 
        {
            tail=0;
        }
        
        
      //还有未显示的项时绘制滚动箭头
		if ((this.visibleCount + this.topIndex < this.itemCount)) 
        {
            UiUtil.drawArrowUp(g, 120, 6, curY-2+tail);
        }
        else if ((this.topIndex > 0)) 
        {
            // Reached only when nothing is hidden below, so at most one arrow shows; this one sits
            // near the top row.
            UiUtil.drawArrowDown(g, 120, 6, bounds[1]+5+tail);
        }
        if (this.animFrame >= 8) 
        {
            this.animFrame = 0;
            return;
        }
        this.animFrame++;
    }
    
    public void paintItem(RecordItem item, int x, int y, Graphics g, boolean highlight, int index) 
    {
        if (item == null) 
        {
            return;
        }
        // The panel is drawn within a clip the size of the row, then the clip narrows by 4 pixels
        // for the icon and text.
        g.setClip(bounds[0], y, bounds[2], this.itemHeight);
        UiUtil.drawPanel(g, bounds[0], y, bounds[2], this.itemHeight, highlight);
        g.setClip(bounds[0], y, bounds[2]-4, this.itemHeight);
        if (item.read) 
        {
            g.drawImage(newIcon, bounds[0]+5, y+5, 0);
        }
        else 
        {
            g.drawImage(readIcon, bounds[0]+5, y+5, 0);
        }
        g.setColor(0x000000);
        // One-based, so the third of 12 items shows "3/12".
        String indexStr = (index + 1) + "/" + this.itemCount;
        TextRenderer.getInstance().drawString(g, indexStr, bounds[0]+5, y+30);
      //加粗
        TextRenderer.getInstance().drawString(g, indexStr, bounds[0]+5+1, y+30);
        g.setColor(0x000000);
        g.drawString(item.title, x, y, 0);
        y =y+20;
        String content;
        // Only the text before the first newline is shown as the preview.
        if (item.content.indexOf('\n') != -1) 
        {
            content = item.content.substring(0, item.content.indexOf('\n'));
        }
        else 
        {
            content = item.content;
        }
        g.drawString(content, x, y, 0);
        y=y+20;
        g.setColor(0xff0000);
        g.drawString(item.time, 210, y, Graphics.RIGHT|Graphics.TOP);
    }

    public void selectPrevious() 
    {
        if (this.itemCount == 0) 
        {
            return;
        }
        if (this.selectedIndex > 0) 
        {
            // There is no wraparound at 0; when the selection moves above the window, the window
            // scrolls up one row.
            this.selectedIndex = this.selectedIndex-1;
            if (this.selectedIndex < this.topIndex) 
            {
                this.topIndex = this.topIndex-1;
            }
        }
    }
}
