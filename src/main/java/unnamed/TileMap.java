/*
 * Loads a tile map from a resource, then on each frame follows a focus entity with the view, picks
 * which tiles to draw on each layer and draws them. load must run first. It reads the grid size, a
 * projection whose inverse turns tile pixel points into map coordinates, the image channels, one
 * Sprite per tile with per-layer cells and cover slot tables, and the routes. update then scrolls
 * within clamps, refills the per-layer draw lists with tiles that intersect the view, and hands
 * entities to later covering tiles. paint walks those lists in layer order and clears the
 * handoffs, and release drops the references.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* 实现地图, 或者叫tileset 等 */
/* 管理Sprite的显示状态, 如果Sprite在视口外, 不进行绘制 */

public final class TileMap extends BaseLayer {
    /**
     * update scrolls 5 pixels per call while a flag is set; left wins over right, and up over
     * down, when both are set.
     */
    public boolean scrollLeft = false;
    public boolean scrollRight = false;
    public boolean scrollUp = false;
    public boolean scrollDown = false;
    public short savedScrollX;
    public short savedScrollY;

    /**
     * Image channels in file order; a cell's channel index from the file selects one of them.
     */
    private Vector imageSets  = new Vector(); // (Channel) 
    /**
     * Every entity here gets setFrame on each update.
     */
    public Vector units = new Vector(); //(Entity)

    /**
     * One slot per grid cell, stored row by row at row * cols + col; cells that no tile record
     * names stay null.
     */
    public Sprite[] tiles = null; //(Sprite)
    /**
     * One draw list per layer, emptied and refilled by update and read by paint.
     */
    private Vector[] layers;

    public short rows, cols; /* 行,列 */
    public short tileWidth; /* Sprite 宽 */
    public short tileHeight; /* Sprite 高 */
    public short scrollX = 0; /* 滚动X */
    public short scrollY = 0; /* 滚动Y */
    public Vec2 mapSize = new Vec2();
    public Vec2 startPoint = new Vec2();
    public Listener projection = new Listener((byte) 0);
    private Listener inverseProjection = new Listener((byte) 0); /* 逆投影 */
    public Vec2 endPoint = new Vec2(); /* 地图端点 */
    public Vector routes = new Vector(); //(Route)
    public Entity focusUnit = null; /* 当前处理焦点 */
    public int focusIndex = -1;
    public Rect viewRect = new Rect(); /* 视口范围 */

    /**
     * The focus's pixel position at the end of the previous update, used to measure how far the
     * focus has moved since then.
     */
    private short lastFocusX; /* 上次处理焦点 */
    private short lastFocusY;
    /**
     * Scroll margins measured from the view's left and top edges, each about half the screen, so
     * the view starts to follow once the focus passes the middle.
     */
    private short edgeLeft; /* 滚动边距 */
    private short edgeRight;
    private short edgeTop;
    private short edgeBottom;
    private byte layerCount; /* 层数 */

    /**
     * Afterwards tiles, layers, routes, mapSize and both projections are null, so neither update,
     * paint nor load can run on this object again.
     */
    public final void release() {
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                layers[i].removeAllElements();
                layers[i] = null;
            }
            layers = null;
        }
        Sprite t;
        // This loop reads tiles.length, so release needs a completed load before it.
        for (int i = 0; i < tiles.length; ++i) {
            if ((t = tiles[i]) == null)
                continue;
            t.center = null;
            t.mapCenter = null;
            t.origin = null;
            t.displayList.removeAllElements();
            t.displayList = null;
            t.actors.removeAllElements();
            t.actors = null;
            t.corner0 = null;
            t.corner2 = null;
            t.corner1 = null;
            t.corner3 = null;
            t.m_pComponents = null;
            // A tile's script is released, and its placement reset, before the tile drops them.
            if (t.script != null) {
                t.script.release();
                t.script = null;
            }
            if (t.placement != null) {
                t.placement.reset();
                t.placement = null;
            }
            t.parent = null;
            tiles[i] = null;
        }
        tiles = null;
        for (int i = 0; i < imageSets.size(); i++) {
            Channel c = (Channel) imageSets.elementAt(i);
            if (c.image != null) {
                c.image.release();
            }
            c.image = null;
        }
        imageSets.removeAllElements();
        units.removeAllElements();
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                Route r = (Route) routes.elementAt(i);
                r.cells = null;
            }
            routes = null;
        }
        mapSize = null;
        startPoint = null;
        projection.release();
        projection = null;
        inverseProjection.release();
        inverseProjection = null;
        endPoint = null;
        focusUnit = null;
    }

    public TileMap() {
        // The integer division comes first: with a screen 176 pixels wide, 176 / 10 * 5 gives 85,
        // not 88.
        edgeLeft = (short) (GameCanvas.screenWidth / 10 * 5);
        edgeRight = (short) (GameCanvas.screenWidth / 10 * 5);
        edgeTop = (short) (GameCanvas.screenHeight / 10 * 5);
        edgeBottom = (short) (GameCanvas.screenHeight / 10 * 5);
    }

    public final void update(int time) {
        if (scrollLeft) {
            scroll(-5, 0);
        } else if (scrollRight) {
            scroll(5, 0);
        }
        if (scrollUp) {
            scroll(0, -5);
        } else if (scrollDown) {
            scroll(0, 5);
        }
        // Each layer's list is rebuilt from scratch below, so tiles that leave the view drop out.
        for (int k = 0; k < layerCount; k++) {
            layers[k].removeAllElements();
        }
        Entity u;
        for (int k = 0; k < units.size(); k++) {
            u = (Entity) units.elementAt(k);
            // The frame time passed to the entities is capped at 94.
            if (time > 94) {
                time = 94;
            }
            u.setFrame(time);
        }

        // The focus position is converted to pixels with fromFixed. scrollDiff is its offset from
        // the view's left or top edge, and focusDiff is its movement since the last update.
        // focusUnit must be set before update runs.
        int scrollDiffX = fromFixed(focusUnit.getWorldPosition().vecX) - scrollX;
        int scrollDiffY = fromFixed(focusUnit.getWorldPosition().vecY) - scrollY;
        int focusDiffX = fromFixed(focusUnit.getWorldPosition().vecX) - lastFocusX;
        int focusDiffY = fromFixed(focusUnit.getWorldPosition().vecY) - lastFocusY;

        // The view moves by the focus's own movement only when the focus is past the margin and
        // still moving outward. With edgeRight 85, scrollX 0 and the focus moving from 86 to 90,
        // scrollX becomes 4, and the focus stays 86 pixels from the left.
        if (scrollDiffX > edgeRight && focusDiffX > 0 || scrollDiffX < edgeLeft && focusDiffX < 0) {
            scrollX += focusDiffX;
        }
        if (scrollDiffY > edgeBottom && focusDiffY > 0 || scrollDiffY < edgeTop && focusDiffY < 0) {
            scrollY += focusDiffY;
        }
        // The view is clamped to half the map's extent. With 20 columns of 32 pixels and a
        // 176-pixel screen, scrollX stays between -(640 >> 1) - 60 = -380 and 320 - 176 = 144. The
        // upper clamp runs after the lower one, so it wins if the two overlap.
        if (scrollX < -(cols * tileWidth >> 1) - 60) {
            scrollX = (short) (-(cols * tileWidth >> 1) - 60);
        }
        if (scrollX + GameCanvas.screenWidth > cols * tileWidth >> 1) {
            scrollX = (short) ((cols * tileWidth >> 1) - GameCanvas.screenWidth);
        }
        if (scrollY + GameCanvas.screenHeight > rows * tileHeight >> 1) {
            scrollY = (short) ((rows * tileHeight >> 1) - GameCanvas.screenHeight);
        }
        if (scrollY < -(rows * tileHeight >> 1) - 60) {
            scrollY = (short) (-(rows * tileHeight >> 1) - 60);
        }
        // This is stored after the view is clamped, so the next frame's movement is measured from
        // here whether or not the view moved.
        lastFocusX = (short) fromFixed(focusUnit.getWorldPosition().vecX);
        lastFocusY = (short) fromFixed(focusUnit.getWorldPosition().vecY);

        Sprite tile;
        CellSprite cell;
        // 确定Sprite是否插入到layers中
        int index = 0;
        // Rows run top to bottom, and columns run right to left within each row. Tiles join the
        // draw lists in this order, which is the order paint draws them in each layer.
        for (int row = 0; row < rows; row++) { //所有Sprite, 逐排
            for (int col = cols - 1; col >= 0; col--) {

                index = row * cols + col;
                if ((tile = tiles[index]) != null) {

                    // Bit 0, set by paint, and bit 1, set below on a handoff, are both cleared on
                    // each frame.
                    tile.m_nFlags &= ~3;
                    // The view rectangle gets the same values for every tile; it also bounds the
                    // cover-tile check below.
                    viewRect.x = scrollX;
                    viewRect.y = scrollY;
                    viewRect.width = GameCanvas.screenWidth;
                    viewRect.height = GameCanvas.screenHeight;
                    // tile.pixelBounds holds the tile's bounds in map pixels, as loaded from the file.
                    // Tiles outside the current view are never added to any layer, so they are not
                    // painted.
                    if (Collision.intersects(tile.pixelBounds, viewRect)) {
                        // A tile with no cell on any layer goes on layer 0, where paint draws the
                        // ground image for it.
                        int zOrder = 1;

                        for (int k = 0; k < tile.m_nSlots; k++) {
                            if ((cell = tile.m_arrLayers[k]) != null) {
                                zOrder = 0;
                                break;
                            }
                        }
                        if (zOrder != 0) {
                            layers[0].addElement(tile);
                        }
                        // A tile joins layer k's list when it has a cell there or a component
                        // value of 0 or more on that layer. Entities, a script or a placement also
                        // make it join, and those count on every layer.
                        for (int k = 0; k < tile.m_nSlots; k++) {
                            if (((cell = tile.m_arrLayers[k]) != null)
                                    || (tile.displayList.size() > 0)
                                    || (tile.m_pComponents[k] >= 0)
                                    || (tile.script != null)
                                    || (tile.placement != null)) {

                                layers[k].addElement(tile);
                            }
                            // an entity overlapping a later tile on layer 1 is drawn with that tile
                            zOrder = 1;

                            // The entity walk runs for every layer, but only layer 1 can hand an
                            // entity off.
                            Entity child;
                            for (int a = 0; a < tile.displayList.size(); a++) {
                                child = tile.getChild(a);

                                // Each point is a cell offset from the owner's tile. With cols 10
                                // and owner index 47 (row 4, column 7), the point (1, -1) gives
                                // row 3, column 8, which is index 38.
                                int tileRow = child.owner.index / cols;
                                int tileCol = child.owner.index % cols;

                                for (int p = 0; p < child.points.size(); p++) {
                                    Point point = (Point) child.points.elementAt(p);
                                    int cellRow = point.posY + tileRow;
                                    int cellCol = point.posX + tileCol;
                                    index = cellRow * cols + cellCol;

                                    // The flat-index check alone would let a column overflow or
                                    // underflow wrap onto the next or previous row, so row and
                                    // column are also checked against their limits. Slots the
                                    // file left empty are skipped, as above.
                                    if (index < cols * rows && index >= 0) {
                                        // With the column in range, index >= 0 already ensures the
                                        // row is not negative.
                                        if ((cellRow < rows) && (cellCol < cols) && (cellCol >= 0) && (tiles[index] != null)) {
                                            // The slot table for layer k lists, as read by load,
                                            // the tile indices that may cover this cell.
                                            SlotTable slotTable = tiles[index].m_pCoverTiles[k];
                                            if (slotTable != null) {
                                                for (int i = 0; i < slotTable.size; ++i) {
                                                    Sprite coverTile = tiles[slotTable.slots[i]];
                                                    // Hand the entity to the first later tile (higher
                                                    // index) in view that covers this cell with a cell of
                                                    // its own on layer 1, where entities are drawn. That
                                                    // tile then draws it, so the entity is drawn after it
                                                    // rather than with its owner.
                                                    if ((k == 1) && (coverTile.m_arrLayers[k] != null) && (coverTile.index > tile.index)
                                                            && Collision.intersects(coverTile.pixelBounds, viewRect)) {
                                                        zOrder = 0;
                                                        coverTile.actors.addElement(child);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Flag 2 makes paint skip every entity this tile would draw on layer
                            // 1, not just the ones handed off.
                            if (zOrder == 0) {
                                tile.addFlags(2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws layer 0 first and then each higher layer, and within a layer draws tiles in the order
     * update added them. A position is the tile origin minus the scroll, plus the frame's own
     * offset when the cell has a frame.
     */
    public final void paint(Graphics g) {
        Sprite tile;
        for (int k = 0; k < layerCount; k++) {
            Vector layer = layers[k];
            int z = layer.size();
            for (int a = 0; a < z; a++) {
                tile = (Sprite) layer.elementAt(a);
                CellSprite cell = tile.m_arrLayers[k];
                if (cell != null) {
                    int x = -scrollX + tile.origin.vecX;
                    int y = -scrollY + tile.origin.vecY;
                    if (cell.frame != null) {
                        int drawX = x + cell.frame.x;
                        int drawY = y + cell.frame.y;
                        if (cell.frame.resource != null) {
                            cell.frame.resource.image.draw(g, drawX, drawY, 0);
                        }
                    }
                } else if (k == 0) {
                    // A tile with no cell on layer 0 is drawn with the shared ground image.
                    GameCanvas.groundImage.draw(g, -scrollX + tile.origin.vecX, -scrollY + tile.origin.vecY, 0);
                }

                // Entities are drawn only on layer 1, after the tile's own cell: first the tile's
                // children, then the entities handed to it this frame.
                if ((k == 1) && ((tile.m_nFlags & 2) <= 0)) {
                    for (int i = 0; i < tile.displayList.size(); i++) {
                        tile.getChild(i).draw(g, -scrollX, -scrollY);
                    }
                    for (int i = 0; i < tile.actors.size(); i++) {
                        ((Entity) tile.actors.elementAt(i)).draw(g, -scrollX, -scrollY);
                    }
                }
                // Bit 0 marks the tile as painted; update clears it on the next frame.
                tile.addFlags(1);
                // Handed-off entities last one frame. The list is emptied after layer 1 is
                // painted, even when flag 2 skipped drawing it, and update refills it.
                if (k == 1) {
                    tile.actors.removeAllElements();
                }
            }
        }
    }

    /**
     * Moves the view by a fixed step and applies the same half-map clamps as update.
     */
    private void scroll(int dx, int dy) {
        scrollX += dx;
        scrollY += dy;
        if (scrollX < -(cols * tileWidth >> 1) - 60) {
            scrollX = (short) (-(cols * tileWidth >> 1) - 60);
        }
        if (scrollX + GameCanvas.screenWidth > cols * tileWidth >> 1) {
            scrollX = (short) ((cols * tileWidth >> 1) - GameCanvas.screenWidth);
        }
        if (scrollY + GameCanvas.screenHeight > rows * tileHeight >> 1) {
            scrollY = (short) ((rows * tileHeight >> 1) - GameCanvas.screenHeight);
        }
        if (scrollY < -(rows * tileHeight >> 1) - 60) {
            scrollY = (short) (-(rows * tileHeight >> 1) - 60);
        }
    }

    public final void addUnit(Entity u) {
        units.addElement(u);
    }

    /**
     * Reads the map from the resource in a fixed order; each read must match the file layout, and
     * values with no use here are read only to skip past them. The shared ground image is loaded
     * first, because paint draws it on layer 0 tiles that have no cell.
     */
    public final void load(int resId) {
        GameCanvas.groundImage = SpriteLoader.loadSprites(GameCanvas.groundId)[0];
        SpriteLoader.open(resId);
        DataReader.readInt();
        // An optional header block: a flag, then two ints and a string, all skipped.
        if (BaseCanvas.readBoolean()) {
            DataReader.readInt();
            DataReader.readInt();
            DataReader.readString();
        }

        rows = (short) DataReader.readInt();
        cols = (short) DataReader.readInt();
        tileWidth = (short) DataReader.readInt();
        tileHeight = (short) DataReader.readInt();
        tiles = new Sprite[rows * cols];
        // Grid slots start null; only indices named by tile records get a Sprite.
        for (int i = 0; i < rows * cols; ++i) {
            tiles[i] = null;
        }

        // Four x,y offsets from a tile's origin, shared by every tile and used below as the tile's
        // four reference points.
        int hx = DataReader.readInt();
        int hy = DataReader.readInt();
        int xw = DataReader.readInt();
        int xh = DataReader.readInt();
        int vx = DataReader.readInt();
        int vy = DataReader.readInt();
        int vw = DataReader.readInt();
        int vh = DataReader.readInt();

        int[] refpix = new int[8];
        refpix[0] = hx;
        refpix[1] = hy;
        refpix[2] = xw;
        refpix[3] = xh;
        refpix[4] = vx;
        refpix[5] = vy;
        refpix[6] = vw;
        refpix[7] = vh;

        mapSize.vecX = DataReader.readInt();
        mapSize.vecY = DataReader.readInt();
        // The local start and end points shadow the fields until they are stored below.
        Vec2 startPoint = new Vec2();
        Vec2 endPoint = new Vec2();
        startPoint.vecX = DataReader.readInt();
        startPoint.vecY = DataReader.readInt();
        endPoint.vecX = DataReader.readInt();
        endPoint.vecY = DataReader.readInt();

        // store both axis vectors in the projection and refresh its inverse each time
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        Coord axis = new Coord(startPoint.vecX, startPoint.vecY, 0);
        // The start point fills projection values 0 to 2 and the end point fills values 4 to 6. A
        // row offset from the file is then applied as an x translation, and only the inverse taken
        // after that translation is used for the tiles.
        projection.values[0] = axis.x;
        projection.values[1] = axis.y;
        projection.values[2] = axis.z;
        inverseProjection = projection.invert();
        axis = new Coord(endPoint.vecX, endPoint.vecY, 0);
        projection.values[4] = axis.x;
        projection.values[5] = axis.y;
        projection.values[6] = axis.z;
        inverseProjection = projection.invert();

        Vec2 rowOffset = new Vec2(DataReader.readInt(), 0);
        projection.translate(rowOffset.vecX, rowOffset.vecY);
        inverseProjection = projection.invert();

        int channels = DataReader.readInt();

        for (int i = 0; i < channels; i++) {
            // Each channel record holds an image index, a depth, four skipped ints, a PNG flag,
            // one skipped int and a file name.
            int imageIndex = DataReader.readInt();
            int depth = DataReader.readInt();

            DataReader.readInt();
            DataReader.readInt();
            DataReader.readInt();
            DataReader.readInt();
            boolean isPng = BaseCanvas.readBoolean();
            DataReader.readInt();

            String fileName = DataReader.readString();
            Channel c = new Channel(fileName);

            c.imageIndex = imageIndex;
            c.depth = depth;
            c.isPng = isPng;

            imageSets.addElement(c);
        }

        layerCount = (byte) DataReader.readInt();
        layers = new Vector[layerCount];
        for (int i = 0; i < layerCount; i++) {
            layers[i] = new Vector();
        }
        int tileCount = DataReader.readInt();
        Rect bounds = new Rect();

        // Each tile record holds a flat grid index, an origin, a bounds offset and size, state
        // bits, a z-order value kept in tempValues[0], and an optional placement.
        for (int i = 0; i < tileCount; ++i) {
            bounds.reset();

            int n = DataReader.readInt();
            int x = DataReader.readInt();
            int y = DataReader.readInt();

            // The bounds offset is relative to the tile origin, so pixelBounds is in map pixels. A
            // width of 0 replaces both the width and the height with the tile size.
            bounds.x = DataReader.readInt() + x;
            bounds.y = DataReader.readInt() + y;

            bounds.width = DataReader.readInt();
            bounds.height = DataReader.readInt();

            if (bounds.width == 0) {
                bounds.width = tileWidth;
                bounds.height = tileHeight;
            }

            int state = DataReader.readInt();

            int zOrder = DataReader.readInt();

            // The flat index gives the grid cell: with cols 10, index 23 is row 2, column 3.
            int row = n / cols;
            int col = n % cols;

            Sprite tile = new Sprite(x, y, col, row);

            tile.pixelBounds.x = bounds.x;
            tile.pixelBounds.y = bounds.y;
            tile.pixelBounds.width = bounds.width;
            tile.pixelBounds.height = bounds.height;

            tile.index = n;

            tile.allocateSlots(layerCount);

            Coord mapCenter;
            Point ref0 = new Point(refpix[0], refpix[1]);
            Point ref2 = new Point(refpix[4], refpix[5]);
            Vec2 fixed0, fixed2;

            // The center lies halfway between the first and third reference offsets, and integer
            // halving truncates toward zero: offsets (0, 8) and (32, 8) give (16, 8), which is
            // added to the origin. Its fixed-point form goes through the inverse projection to
            // give mapCenter.
            Point half = new Point(ref2.posX - ref0.posX, ref2.posY - ref0.posY);
            half.posX /= 2;
            half.posY /= 2;
            Point center = new Point(ref0.posX + half.posX, ref0.posY + half.posY);
            tile.center.set(tile.origin.vecX + center.posX, tile.origin.vecY + center.posY);
            mapCenter = inverseProjection.transform(new Coord(BaseLayer.toFixed(tile.center.vecX), BaseLayer.toFixed(tile.center.vecY), 0));
            tile.mapCenter = new Vec2(mapCenter.x, mapCenter.y);
            ref0.posX = tile.origin.vecX + ref0.posX;
            ref0.posY = tile.origin.vecY + ref0.posY;
            ref2.posX = tile.origin.vecX + ref2.posX;
            ref2.posY = tile.origin.vecY + ref2.posY;
            // Each of the four reference points is placed on the tile, converted to fixed point
            // and mapped through the inverse projection into corner0 to corner3.
            fixed0 = new Vec2(BaseLayer.toFixed(ref0.posX), BaseLayer.toFixed(ref0.posY));
            fixed2 = new Vec2(BaseLayer.toFixed(ref2.posX), BaseLayer.toFixed(ref2.posY));
            tile.corner0 = inverseProjection.transformPoint(fixed0);
            tile.corner2 = inverseProjection.transformPoint(fixed2);
            tile.corner1 = inverseProjection.transformPoint(new Vec2(BaseLayer.toFixed(tile.origin.vecX + refpix[2]), BaseLayer.toFixed(tile.origin.vecY + refpix[3])));
            tile.corner3 = inverseProjection.transformPoint(new Vec2(BaseLayer.toFixed(tile.origin.vecX + refpix[6]), BaseLayer.toFixed(tile.origin.vecY + refpix[7])));
            // The file's state bits are ORed in, keeping any bits already set.
            tile.state |= state;
            tile.tempValues[0] = zOrder;

            if (DataReader.readInt() > 0) //若大于0 
            {
                Placement p = new Placement();
                int offsetX = DataReader.readInt();
                int offsetY = DataReader.readInt();
                int offsetZ = DataReader.readInt();
                // The placement's origin is mapCenter plus the second and third offsets in fixed
                // point; the first offset reaches only setOffset.
                p.setOffset(offsetX, offsetY, offsetZ, projection);
                Vec2 offset = new Vec2(BaseLayer.toFixed(offsetY), BaseLayer.toFixed(offsetZ));
                p.origin = (tile.mapCenter.add(offset));
                tile.placement = p;
            }

            tiles[n] = tile;
        }
        // The second pass reads per-tile layer data in record order. It reads tiles[i] by
        // position, so it relies on the first pass having filled indices 0 to tileCount - 1.
        for (int i = 0; i < tileCount; ++i) {
            Sprite tile = tiles[i];

            //sprite data
            for (int k = 0; k < layerCount; k++) {
                DataReader.readInt();
                DataReader.readInt();
                int channelIndex = DataReader.readInt();

                // A negative channel index means no cell on this layer.
                Channel channel = (channelIndex >= 0) ? (Channel) imageSets.elementAt(channelIndex) : null;
                if (channel != null) {
                    CellSprite cell = new CellSprite(channel);
                    tile.m_arrLayers[k] = cell;
                }
                int tmpByte;
                // When flagged, a component value is stored for the layer; update treats a value
                // of 0 or more as a reason to draw the tile there.
                if (DataReader.readInt() > 0) {
                    tmpByte = DataReader.readInt();
                    tile.m_pComponents[k] = (short) tmpByte;
                }
                //Sprite 所处的 Slot
                if (DataReader.readInt() > 0) {
                    tmpByte = DataReader.readInt();
                    SlotTable slotTable = new SlotTable(tmpByte);
                    for (int z = 0; z < tmpByte; ++z) {
                        int slotId = DataReader.readInt();
                        slotTable.slots[z] = (short) slotId;
                    }
                    tile.m_pCoverTiles[k] = slotTable;
                }
            }
            // Pairs of ints, read only to skip them.
            int pairCount = DataReader.readInt();
            for (int k = 0; k < pairCount; k++) {
                DataReader.readInt();
                DataReader.readInt();
            }
            if (DataReader.readInt() > 0) {
                Overlay script = new Overlay();
                DataReader.readInt();
                // Java evaluates arguments left to right, so the three offsets are taken in file
                // order.
                script.setOffset(DataReader.readInt(), DataReader.readInt(), DataReader.readInt(), projection);
                tile.script = script;
            }
        }
        // Each route is a step count followed by that many tile indices, narrowed to short.
        int routeCount = DataReader.readInt();
        for (int i = 0; i < routeCount; i++) {
            int pathSteps = DataReader.readInt();
            Route r = new Route(pathSteps);
            for (int k = 0; k < pathSteps; ++k) {
                int x = DataReader.readInt();
                r.cells[k] = (short) x;
            }
            routes.addElement(r);
        }
        SpriteLoader.close();
    }
}
