/*
 * Grid node that owns a display list of Entities, an actor list, four corner vectors and per-slot
 * arrays of layers, component ids and cover tables. Entity.setOwner fills displayList, which
 * getChild reads by index. allocateSlots sizes the three slot arrays and marks each slot empty,
 * and isReady reports true only when every non-null layer has no channel or a finished one.
 */
package unnamed;

import java.util.Vector;

public final class Sprite extends Node
{

    /**
     * width and height are also stored as column and row, and x and y go into origin, not into the
     * inherited x and y fields.
     */
    public Sprite(int x, int y, int width, int height)
    {
        this.width = width;
        this.height = height;
        column = width;
        row = height;
        center = new Vec2();
        mapCenter = new Vec2();
        origin = new Vec2();
        displayList = new Vector();
        actors = new Vector();
        corner0 = new Vec2();
        corner2 = new Vec2();
        corner1 = new Vec2();
        corner3 = new Vec2();
        origin.vecX = x;
        origin.vecY = y;
        m_pComponents = null;
        m_pCoverTiles = null;
        script = null;
        m_nFlags = 0;
        pixelBounds = new Rect();
        state = 0;
        tempValues = new int[2];
        placement = null;
    }
    
    public final Entity getChild(int index)
    {
        return (Entity)displayList.elementAt(index);
    }
    /**
     * An empty slot is a null layer, component -1 and a null table; a negative count makes the
     * array allocation throw NegativeArraySizeException.
     */
    public final void allocateSlots(byte count)
    {
        m_arrLayers = new CellSprite[count];
        m_pComponents = new short[count];
        m_pCoverTiles = new SlotTable[count];
        m_nSlots = count;
        for(int i = 0; i < m_nSlots; i++)
        {
            m_arrLayers[i] = null;
            m_pComponents[i] = -1;
            m_pCoverTiles[i] = null;
        }

    }

    public final boolean isReady()
    {
        // Before allocateSlots runs, m_nSlots is still 0, so the loop is skipped and the null
        // layer array is never touched.
        for(int i = 0; i < m_nSlots; i++)
        {
            if(m_arrLayers[i] == null)
                 {
                continue;
            }
            Channel curr = m_arrLayers[i].channel;
            if(curr != null && !curr.done)
            {
                return false;
            }
        }

        return true;
    }

    public final void addFlags(int mask)
    {
        // Flags accumulate; nothing in this class clears a bit once it is set.
        this.m_nFlags |= mask;
    }

    public int row, column;
    public Vec2 center;
    public Vec2 mapCenter;
    public Vec2 origin;
    Vector displayList;
    Vector actors;
    public byte m_nSlots;
    public Vec2 corner0;
    public Vec2 corner2;
    public Vec2 corner1;
    public Vec2 corner3;
    public CellSprite m_arrLayers[];
    public Overlay script;
    int m_nFlags;
    Rect pixelBounds;
    public int state;
    public Placement placement;
    public int tempValues[];
    short m_pComponents[];
    SlotTable m_pCoverTiles[];
}
