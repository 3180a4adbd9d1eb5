package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level's map objects (Characters standing on tiles). It marks the active object next to the
 * player as selectedIndex and draws an icon over each object. A unit's status:
 * 1 active, 3 used up, 4 not yet available.
 */
public final class UnitRoster {
    public TileMap tileMap;
    public ScreenBuffer slotMap;
    public Vector units = new Vector();
    public Character selected;
    public int selectedIndex = -1;
    private GameCanvas game;
    private byte mode = 1;
    /**
     * Milliseconds since the last blink flip.
     */
    private int blinkTime;
    private boolean blink;

    public UnitRoster(GameCanvas game) {
        this.game = game;
    }

    /** Mode 5 (alert): icons blink and nothing can be selected; mode 1: normal. */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void select(Character unit) {
        selected = unit;
        // -1 when the unit is not in units. update clears selectedIndex every frame but never
        // changes selected.
        selectedIndex = units.indexOf(unit);
    }

    /** Picks the active unit in front of the player, else one beside or under it. */
    public final void update(int delta) {
        blinkTime += delta;
        // The flip happens once 200 ms have built up. Any excess is dropped, so a 250 ms frame
        // still gives one flip.
        if (blinkTime >= 200) {
            blinkTime = 0;
            blink = !blink;
        }
        // Cleared every frame, so a selection lasts only while the player still stands by an
        // active unit.
        selectedIndex = -1;
        Game player = game.gameplay;
        if (mode == 5 || player == null || player.owner == null) {
            return;
        }
        int cols = tileMap.cols;
        int here = player.owner.index;
        int front = player.facingIndex();
        for (int i = 0; i < units.size(); i++) {
            Character unit = (Character) units.elementAt(i);
            if (unit.status != 1) {
                continue;
            }
            // Row and column come from the tile index. With 16 columns, tiles 85 and 84 give dRow
            // 0 and dCol 1.
            int dRow = unit.tileIndex / cols - here / cols;
            int dCol = unit.tileIndex % cols - here % cols;
            // The tile in front wins at once, even over a neighbour found earlier in the list.
            if (unit.tileIndex == front) {
                selectedIndex = i;
                return;
            }
            // Manhattan distance 0 or 1, so the player's own tile counts too. The first such unit
            // in list order is kept.
            if (Math.abs(dRow) + Math.abs(dCol) <= 1 && selectedIndex < 0) {
                selectedIndex = i;
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < units.size(); i++) {
            Character unit = (Character) units.elementAt(i);
            // Status 4 is never drawn. In mode 5 every icon is hidden for half of each blink.
            if (unit.status == 4 || mode == 5 && blink) {
                continue;
            }
            int frame;
            if (unit.status == 3) {
                frame = 6;
            }
            else if (unit.kind == 1) {
                frame = 4;
            }
            else if (unit.kind == 2) {
                frame = 5;
            }
            else {
                // Capped at frame 3. Frames 4-6 are the other icons, and 7/8 the selection marker.
                frame = Math.min(unit.pickIndex(), 3);
            }
            int x = unit.center.vecX - tileMap.scrollX;
            int y = unit.center.vecY - tileMap.scrollY;
            slotMap.sprites.paint(g, frame, x, y, 0);
            if (i == selectedIndex) {
                // The marker sits 16 pixels above the icon and alternates frames 7 and 8 with the
                // blink.
                slotMap.sprites.paint(g, blink ? 8 : 7, x, y - 16, 0);
            }
        }
    }

    public final void release() {
        if (slotMap != null) {
            slotMap.release();
            // Nulled so a second release does not release the buffer again.
            slotMap = null;
        }
        units.removeAllElements();
        selected = null;
        selectedIndex = -1;
        tileMap = null;
    }
}
