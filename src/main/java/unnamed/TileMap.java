/*
 * Loads a map resource, decodes it with DataCodec and parses it into either a layered tile grid
 * (type 0) or a list of placed images (type 1), then paints it into a fixed 240 by 320 view at the
 * map origin. For a loaded type 0 map, the constructor sizes an off-screen cache that is one or
 * more tiles larger than the view in each direction. draw fills that cache once through
 * redrawCache and then copies it to the screen, or paints tiles directly when no cache image
 * exists. The cache image is static and shared by all instances, created at the size of the first
 * map built. drawTile and flagBits decode the packed per-cell image and transform bits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓦片地图
 */
public final class TileMap {

    private byte mapType;                // 0=分层瓦片, 1=摆放图片
    private short tileWidth, tileHeight;
    private short columns, rows;
    private int backgroundColor;

    // 瓦片图集
    private Image[] tileImages;
    /**
     * Per-cell values indexed [column][row]: tileIndex packs the image-set choice for both layers,
     * overlayIndex and decorIndex hold frame numbers plus one with 0 meaning empty, and tileFlags
     * packs transform bits.
     */
    private short[][] tileIndex;
    private short[][] overlayIndex;
    private short[][] decorIndex;
    private byte[][] tileFlags;

    // 摆放图片数据
    private byte[] animFrames;
    private short[] animX, animY;

    private byte[] spriteFrames;
    private short[] spriteX, spriteY;

    // 额外属性
    private int[] extraIds;
    private String[] extraNames;

    // 可见区域
    private short viewWidth = 240, viewHeight = 320;
    private boolean dirty = true;
    /**
     * Static, so only the first TileMap ever built creates cacheImage; later maps reuse it at that
     * size.
     */
    private static boolean firstTime = true;
    private boolean loaded = true;

    // 双缓冲
    private Graphics cacheGraphics;
    /**
     * Column and row range last written into the cache, compared with the current range to find
     * the edges that need repainting.
     */
    private int lastCol, lastRow, lastEndCol, lastEndRow;
    private int cacheCols, cacheRows, cacheWidth, cacheHeight;
    private static Image cacheImage;

    static {
        new Random();
    }

    public TileMap(String file, int x, int y, boolean flag) {
        // loadFile sets loaded back to true once the whole file has been read.
        loaded = false;
        try {
            loadFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loaded && mapType == 0) {
            // With tileWidth 16, 240 / 16 + 1 gives 16 columns with no remainder, so cacheWidth is
            // 256. With tileWidth 14, 17 + 1 gives 18 columns, plus one for the remainder makes
            // 19, so cacheWidth is 266.
            cacheCols = viewWidth / tileWidth + 1;
            cacheRows = viewHeight / tileHeight + 1;
            if (viewWidth % tileWidth != 0) cacheCols++;
            if (viewHeight % tileHeight != 0) cacheRows++;
            cacheWidth = cacheCols * tileWidth;
            cacheHeight = cacheRows * tileHeight;
            if (firstTime) {
                firstTime = false;
                cacheImage = Image.createImage(cacheWidth, cacheHeight);
            }
            // Each instance takes its own Graphics on the shared image and marks the cache dirty,
            // so its next draw repaints the cache completely.
            cacheGraphics = cacheImage.getGraphics();
            dirty = true;
        }
    }

    // ==================== 释放 ====================

    public final void release() {
        tileImages = null;
        tileIndex = null; overlayIndex = null; decorIndex = null;
        tileFlags = null;
        animFrames = null; animX = null; animY = null;
        spriteFrames = null; spriteX = null; spriteY = null;
        extraIds = null; extraNames = null;
        // cacheImage is static, so clearing it here also sends every other loaded type 0
        // instance's draw to the direct tile-by-tile branch.
        cacheImage = null;
    }

    // ==================== 加载地图 ====================

    private void loadFile(String mapFile) throws IOException {
        System.out.println(new StringBuffer().append("mFile : ").append(mapFile).toString());
        InputStream is = getClass().getResourceAsStream(mapFile);
        byte[] rawData = GameUtil.readAllBytes(is);
        // The whole resource is read into memory and decoded before any field is parsed.
        byte[] inputData = DataCodec.decode(rawData);
        ByteArrayInputStream bais = new ByteArrayInputStream(inputData);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // 地图类型
            mapType = dis.readByte();
            // 瓦片图集
            byte numImages = dis.readByte();
            // Counts are read as signed bytes, so a count above 127 comes out negative and the
            // array allocation throws. That exception is not an IOException, so it reaches the
            // constructor's catch and loaded stays false.
            tileImages = new Image[numImages];
            for (int i = 0; i < numImages; i++) {
                String imgPath = dis.readUTF();
                tileImages[i] = GameUtil.loadImage(imgPath);
            }
            // 瓦片尺寸
            tileWidth = dis.readShort();
            tileHeight = dis.readShort();
            columns = dis.readShort();
            rows = dis.readShort();
            backgroundColor = dis.readInt();

            if (mapType == 0) {
                // Cells are stored column by column, with all rows of column 0 first, then column
                // 1; each cell is three shorts and one flag byte.
                tileIndex = new short[columns][rows];
                overlayIndex = new short[columns][rows];
                decorIndex = new short[columns][rows];
                tileFlags = new byte[columns][rows];
                for (int col = 0; col < columns; col++)
                    for (int row = 0; row < rows; row++) {
                        tileIndex[col][row] = dis.readShort();
                        overlayIndex[col][row] = dis.readShort();
                        decorIndex[col][row] = dis.readShort();
                        tileFlags[col][row] = dis.readByte();
                    }
            } else if (mapType == 1) {
                // Placed-image maps keep only the flag grid, followed by two lists, each entry a
                // frame byte plus x and y shorts.
                tileFlags = new byte[columns][rows];
                for (int col = 0; col < columns; col++)
                    for (int row = 0; row < rows; row++)
                        tileFlags[col][row] = dis.readByte();
                byte numAnims = dis.readByte();
                animFrames = new byte[numAnims];
                animX = new short[numAnims];
                animY = new short[numAnims];
                for (int i = 0; i < numAnims; i++) {
                    animFrames[i] = dis.readByte();
                    animX[i] = dis.readShort();
                    animY[i] = dis.readShort();
                }
                byte numSprites = dis.readByte();
                spriteFrames = new byte[numSprites];
                spriteX = new short[numSprites];
                spriteY = new short[numSprites];
                for (int i = 0; i < numSprites; i++) {
                    spriteFrames[i] = dis.readByte();
                    spriteX[i] = dis.readShort();
                    spriteY[i] = dis.readShort();
                }
            }
            // Extra id and name pairs follow for both map types.
            byte numExtra = dis.readByte();
            extraIds = new int[numExtra];
            extraNames = new String[numExtra];
            for (int i = 0; i < numExtra; i++) {
                extraIds[i] = dis.readInt();
                extraNames[i] = dis.readUTF();
            }
            // Reached only when every read succeeded; an IOException skips it, so the constructor
            // does not build the cache.
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) { e.printStackTrace(); }
        }
    }

    // ==================== 绘制 ====================

    /** 绘制地图；视口固定在地图原点，偏移参数不参与计算。 */
    public final void draw(Graphics g, int offsetX, int offsetY) {
        g.setClip(0, 0, viewWidth, viewHeight);

        if (mapType == 1) {
            // 逐个绘制摆放的图片，之后不再恢复裁剪区
            for (int i = 0; i < animFrames.length; i++) {
                // The frame byte is masked to 8 bits before the shift, so image indexes 8 to 15
                // are read as such.
                GameUtil.drawImageTransformed(g, tileImages[(animFrames[i] & 0xFF) >>> 4],
                    animX[i], animY[i],
                    animFrames[i] & 0xF);
            }
            return;
        } else if (loaded && cacheImage != null) {
            // 静态地图：双缓冲
            int startCol = 0 / tileWidth;
            // The cached range starts at column and row 0 because the view is fixed; endCol is
            // cacheCols - 1, for example 15 for a 16 column cache.
            int endCol = startCol + cacheCols - 1;
            int startRow = 0 / tileHeight;
            int endRow = startRow + cacheRows - 1;

            // The first draw after construction repaints the whole cache and records its range;
            // later draws reuse the cached image.
            if (dirty) {
                dirty = false;
                cacheGraphics.setColor(backgroundColor);
                cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
                redrawCache(startCol, startRow, endCol, endRow);
                lastCol = startCol; lastEndCol = endCol;
                lastRow = startRow; lastEndRow = endRow;
            }
            // 刷新缓存边界
            if (lastCol != startCol) {
                int c1, c2;
                if (startCol < lastCol) {
                    c1 = startCol; c2 = lastCol - 1;
                    if (c2 > endCol) c2 = endCol;
                } else {
                    c1 = lastEndCol + 1; c2 = endCol;
                    if (c1 < startCol) c1 = startCol;
                }
                redrawCache(c1, lastRow, c2, lastEndRow);
                lastCol = startCol; lastEndCol = endCol;
            }
            // The same edge refresh for rows, using the column range just stored.
            if (lastRow != startRow) {
                int r1, r2;
                if (startRow < lastRow) {
                    r1 = startRow; r2 = lastRow - 1;
                    if (r2 > endRow) r2 = endRow;
                } else {
                    r1 = lastEndRow + 1; r2 = endRow;
                    if (r1 < startRow) r1 = startRow;
                }
                redrawCache(lastCol, r1, lastEndCol, r2);
                lastRow = startRow; lastEndRow = endRow;
            }

            // Offsets into the cache wrap modulo its size. When the wrapped right or bottom edge
            // lies past the left or top edge, the visible part is one block; otherwise it is
            // stitched together from two or four clipped copies.
            int cacheX = 0 % cacheWidth;
            int cacheRight = viewWidth % cacheWidth;
            int cacheY = 0 % cacheHeight;
            int cacheBottom = viewHeight % cacheHeight;

            g.setColor(backgroundColor);
            g.fillRect(0, 0, viewWidth, viewHeight);
            if (cacheRight > cacheX) {
                if (cacheBottom > cacheY) {
                    // With cacheWidth 256, cacheHeight 336 and a 240 by 320 view, cacheRight is
                    // 240 and cacheBottom is 320, so a single unclipped copy covers the view.
                    g.drawImage(cacheImage, -cacheX, -cacheY, 0);
                } else {
                    g.setClip(0, 0, viewWidth, cacheHeight - cacheY);
                    g.drawImage(cacheImage, -cacheX, -cacheY, 0);
                    g.setClip(0, cacheHeight - cacheY, viewWidth, cacheBottom);
                    g.drawImage(cacheImage, -cacheX, cacheHeight - cacheY, 0);
                }
            } else {
                if (cacheBottom > cacheY) {
                    g.setClip(0, 0, cacheWidth - cacheX, viewHeight);
                    g.drawImage(cacheImage, -cacheX, -cacheY, 0);
                    g.setClip(cacheWidth - cacheX, 0, cacheRight, viewHeight);
                    g.drawImage(cacheImage, cacheWidth - cacheX, -cacheY, 0);
                } else {
                    g.setClip(0, 0, cacheWidth - cacheX, cacheHeight - cacheY);
                    g.drawImage(cacheImage, -cacheX, -cacheY, 0);
                    g.setClip(cacheWidth - cacheX, 0, cacheRight, cacheHeight - cacheY);
                    g.drawImage(cacheImage, cacheWidth - cacheX, -cacheY, 0);
                    g.setClip(0, cacheHeight - cacheY, cacheWidth - cacheX, cacheBottom);
                    g.drawImage(cacheImage, -cacheX, cacheHeight - cacheY, 0);
                    g.setClip(cacheWidth - cacheX, cacheHeight - cacheY, cacheRight, cacheBottom);
                    g.drawImage(cacheImage, cacheWidth - cacheX, cacheHeight - cacheY, 0);
                }
            }
        } else {
            // Fallback: direct tile-by-tile draw
            g.setColor(backgroundColor);
            g.fillRect(0, 0, viewWidth, viewHeight);
            // Direct drawing covers columns from 0 up to 240 / tileWidth, capped at the map size:
            // with tileWidth 16 on a 40 column map, it draws columns 0 to 15.
            short startCol = (short)(0 / tileWidth);
            short startRow = (short)(0 / tileHeight);
            if (startCol < 0) startCol = 0;
            if (startRow < 0) startRow = 0;
            int endCol = Math.min(columns, (short)(viewWidth / tileWidth) + 1);
            int endRow = Math.min(rows, (short)(viewHeight / tileHeight) + 1);
            for (int col = startCol; col < endCol; col++)
                for (int row = startRow; row < endRow; row++) {
                    if (col < 0 || row < 0 || col >= columns || row >= rows) continue;
                    int px = col * tileWidth;
                    int py = row * tileHeight;
                    // overlay (layer 0)
                    int idx = (overlayIndex[col][row] & 0xFFFF) - 1;
                    if (idx >= 0)
                        drawTile(g, col, row, px, py, idx, (byte) 0);
                    // decor (layer 1), skipped when flag bit 7 is set
                    idx = (decorIndex[col][row] & 0xFFFF) - 1;
                    if (idx >= 0 && (tileFlags[col][row] >>> 7 & 1) != 1)
                        drawTile(g, col, row, px, py, idx, (byte) 1);
                }
        }
        // Restores the full 240 by 320 clip after the cached or direct paths.
        g.setClip(0, 0, 240, 320);
    }

    /** 重新绘制缓存区域 */
    private void redrawCache(int startCol, int startRow, int endCol, int endRow) {
        cacheGraphics.setColor(backgroundColor);
        for (int col = startCol; col <= endCol; col++) {
            // Cache cells wrap: with 16 cache columns and 16 pixel tiles, map column 17 lands at x
            // 16.
            int x = col % cacheCols * tileWidth;
            for (int row = startRow; row <= endRow; row++) {
                int y = row % cacheRows * tileHeight;
                // Each cell is clipped and cleared to the background first, so a tile cannot spill
                // into its neighbours and cells outside the map stay blank.
                cacheGraphics.setClip(x, y, tileWidth, tileHeight);
                cacheGraphics.fillRect(x, y, tileWidth, tileHeight);
                if (col < 0 || row < 0 || col >= columns || row >= rows) continue;
                // overlay
                int idx = (overlayIndex[col][row] & 0xFFFF) - 1;
                if (idx >= 0)
                    drawTile(cacheGraphics, col, row, x, y, idx, (byte) 0);
                // decor
                idx = (decorIndex[col][row] & 0xFFFF) - 1;
                if (idx >= 0)
                    drawTile(cacheGraphics, col, row, x, y, idx, (byte) 1);
            }
        }
    }

    /** 取瓦片变换标志：第 0 层用低 3 位，第 1 层用第 4-6 位 */
    private static int flagBits(byte flags, byte layer) {
        // Example: flags 0x35 gives 5 for layer 0 and 3 for layer 1.
        return layer == 0 ? (flags & 7) : ((flags >> 4) & 7);
    }

    /** 绘制单个瓦片；第 0 层图集取索引低 4 位，第 1 层取右移 4 位 */
    private void drawTile(Graphics g, int col, int row, int x, int y, int tileIdx, byte layer) {
        // The tile value selects the image set: its low 4 bits for layer 0, the value shifted
        // right by 4 for layer 1.
        Image image = layer == 0 ? tileImages[tileIndex[col][row] & 0xF] : tileImages[tileIndex[col][row] >>> 4];
        GameUtil.drawSpriteFrame(g, image,
            tileIdx, tileWidth, tileHeight, flagBits(tileFlags[col][row], layer), x, y);
    }
}
