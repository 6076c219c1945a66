/*
 * Draws up to three soft key labels in 50x20 boxes along the bottom of the 240x320 screen: left at
 * x 0, centre at 95 and right at 190. setLabels stores indexes into the fixed label table, and -1
 * hides a slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar 
{
    private static String[] labels = { "确定", "返回", "菜单", "重试",
            "继续", "高分榜", "上传", "取消", "提交", "保存", "删除", "选择",
            "连接", "编辑", "退赛", "报名", "网络", "查看" };
    private byte[] labelIds;

    public SoftKeyBar() 
    {
        // The slots start at 0, so all three show the first label until setLabels is called.
        labelIds = new byte[3];
    }

    public final void paintBar(Graphics graphics) 
    {	
    	
        if (labelIds == null) return;
        
        for (int i = 0; i < labelIds.length; ++i) 
        {
            if (labelIds[i] == -1) continue;
                
            // Each label index must fall within the 18-entry table; -1 slots are skipped before
            // this line.
            int labelWidth = TextRenderer.stringWidth(labels[labelIds[i]]);
            
            // Centres the text inside the 50-pixel box; a label 24 pixels wide gets an offset of
            // 13.
            int centerOffset = (50 - labelWidth) >> 1;
            
            switch (i) 
            {
            case 0:
            	
            	graphics.setColor(0xFFFFFF);
            	graphics.fillRect(0, 300, 50, 20);            	
            	graphics.setColor(0);

            	UiUtil.drawOutlinedText(graphics, labels[labelIds[i]],
            			centerOffset + 0, 306, 0xFFFFFF, 0x4F8A4A, 0);
                break;
                
            case 1:
            	
                centerOffset = 95 + centerOffset;            	
            	graphics.setColor(0xFFFFFF);
            	graphics.fillRect(95, 300, 50, 20); 
            	graphics.setColor(0);
                
                UiUtil.drawOutlinedText(graphics, labels[labelIds[i]],
                		centerOffset, 306, 0xFFFFFF, 0x4F8A4A, 0);
                
                break;
                
            case 2:
            {
            	graphics.setColor(0xFFFFFF);
            	graphics.fillRect(190, 300, 50, 20); 
            	graphics.setColor(0);
            	
            	UiUtil.drawOutlinedText(graphics, labels[labelIds[i]],
            			centerOffset + 190, 306, 0xFFFFFF, 0x4F8A4A, 0);
            	
            	TextRenderer.getInstance().drawString(graphics, labels[labelIds[i]],
                        centerOffset + 190, 306);
                break;
            }
            }
        }
    }

    /**
     * Takes the label indexes for the left, centre and right slots, each an index into the table
     * or -1 for an empty slot.
     */
    public final void setLabels(byte leftLabel, byte centerLabel, byte rightLabel) 
    {
        labelIds[0] = leftLabel;
        labelIds[1] = centerLabel;
        labelIds[2] = rightLabel;
    }
}
