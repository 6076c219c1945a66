/*
 * Draws soft-key bars from two images loaded once in the constructor, with labels taken from
 * Config.softKeyLabels and drawn as white text with a green outline. paintItems places up to three
 * bars along the bottom of the screen, and the right bar reuses the left image with transform 2.
 * paintSmallItems draws only the left and right bars near the top in a bold medium system font,
 * then restores the caller's font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// 菜单条
public final class MenuBar {

    //菜单条位置
    private int[] itemX = {5,105,205};
    //菜单条文字位置
    private int[][] textX = 
            {{10,105,200},
             {10,97,197}
            };
    // 文字距屏幕底部的偏移
    private int bottomOffset = 21;
    // 小菜单条的纵坐标
    private int[] smallBarY = {21,37};
    //左底图片
    public Image leftImage;
    //中间的底图
    public Image midImage;

    // 构造
    public MenuBar() {
        leftImage = GameUtil.loadImage("/menu/left.png");
        midImage = GameUtil.loadImage("/menu/mid.png");
    }

    //绘菜单条
    public final void paintItems(Graphics g , int nLeftNum ,
                           int nMidNum , int nRightNum) {
        // An index of -1 means the slot is hidden; any other value indexes Config.softKeyLabels, so
        // it must be within that array.
        if (nLeftNum != -1) {
            //底图
            Sprite.drawRegion(g, leftImage ,0,0,leftImage.getWidth(),
                   leftImage.getHeight(), 0, 0, 317+4, 36);
             //左边文字
            GameUtil.drawOutlinedText(g, Config.softKeyLabels[nLeftNum],
                    itemX[0],320 - bottomOffset, 0xFFFFFF ,0x4F8A4A, 20);
        }
        //居中
        if (nMidNum != -1) {
            //底图
            Sprite.drawRegion(g, midImage, 0,0,midImage.getWidth(),
                   midImage.getHeight(), 0, 120, 320, 33);
            //中间文字
            GameUtil.drawOutlinedText(g, Config.softKeyLabels[nMidNum],
                    itemX[1],320 - bottomOffset, 0xFFFFFF ,0x4F8A4A, 20);
        }
        // All three labels share y 320 - 21 = 299 and differ only in x: 5, 105 and 205.
        if (nRightNum != -1) {
            //右边底图（镜像）
            Sprite.drawRegion(g, leftImage , 0,0,leftImage.getWidth(),
                    leftImage.getHeight(), 2, 240, 317+4 , 40);
            // 右边标签
            GameUtil.drawOutlinedText(g, Config.softKeyLabels[nRightNum], 
                    itemX[2],320 - bottomOffset, 0xFFFFFF , 0x4F8A4A, 20);
        }
    }
    
    public final void paintSmallItems(Graphics g , int nLeftNum , int nMidNum , int nRightNum) {
        // The font is saved so the last step can restore it; without that, later text would stay
        // bold.
        Font normalFont = g.getFont();
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
        if (nLeftNum != -1) {
            //左边底图
            Sprite.drawRegion(g, leftImage , 0,0,leftImage.getWidth(),
                    leftImage.getHeight(), 0, 5, smallBarY[0] , 20);
            // The label sits at x textX[0][0] = 10 and y smallBarY[0] + 2 = 23, two pixels below
            // its bar at y 21.
            GameUtil.drawOutlinedText(g, Config.softKeyLabels[nLeftNum],
                    textX[0][0],smallBarY[0]+2, 0xFFFFFF , 0x4F8A4A, 20);
        }
        if (nRightNum != -1) {
            Sprite.drawRegion(g, leftImage , 0,0,leftImage.getWidth(),
                    leftImage.getHeight(), 2, 235, smallBarY[0] , 24);
            // The right label is drawn at x 200 (textX[0][2]), left of its bar at x 235.
            GameUtil.drawOutlinedText(g, Config.softKeyLabels[nRightNum], 
                    textX[0][2],smallBarY[0]+2, 0xFFFFFF , 0x4F8A4A, 20);
        }
        g.setFont(normalFont);
    }
}
