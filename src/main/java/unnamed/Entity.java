/*
 * Abstract actor placed on a TileMap. attachMap allocates its point list, position and behaviour
 * rect, and detach drops them along with the world and owner links, so attachMap must come first.
 * setOwner moves the entity between Sprite display lists, setFrame is skipped while the entity is
 * suspended, and changeAnimation switches the current Sequencer only when the new one's repeat
 * count is not lower.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Actor that belongs to at most one Sprite's display list and holds world-position data set by
 * attachMap.
 */
public abstract class Entity extends Actor
{
    public Entity()
    {
        facing = 0;
        // setOwner with null only clears owner, so a new entity sits in no display list.
        setOwner(null);
        suspended = false;
    }
    /**
     * Returns false without a change when id equals typeId, when the sequence at id is already
     * current, or when the current sequence repeats more; for example, a current count of 2 blocks
     * a new sequence with a count of 1.
     */
    public final boolean changeAnimation(int id)
    {
        if(typeId == id)
        {
            return false;
        }
        Sequencer seq = (Sequencer)sequences.elementAt(id);
        if(seq != currentSequence)
        {
            if(currentSequence != null && currentSequence.m_nRepeatCount > seq.m_nRepeatCount)
            {
                return false;
            }
            currentSequence = seq;
            return true;
        } else
        {
            return false;
        }
    }

    public final void attachMap(TileMap world)
    {
        // detach assumes attachMap ran first; otherwise points is null and detach throws.
        points = new Vector();
        position = new Point();
        this.world = world;
        behaviors = new Rect();
    }

    public void release()
    {
        detach();
    }

    public final void detach()
    {
        position = null;
        owner = null;
        world = null;
        points.removeAllElements();
        points = null;
        setOwner(null);
    }

    public final void setOwner(Sprite s)
    {
        // Passing null only clears the owner reference and leaves the entity in the old owner's
        // display list.
        if(s == null)
        {
            owner = null;
            return;
        }
        if(owner == s)
            return;
        // The entity is removed from the previous owner before it is added to the new one, so it
        // never appears in two lists.
        if(owner != null)
            owner.displayList.removeElement(this);
        owner = s;
        s.displayList.addElement(this);
    }

    public final void addPoint(Point p)
    {
        points.addElement(p);
    }

    @Override
    public void setFrame(int dt)
    {
        if(suspended)
            return;
        super.setFrame(dt);
    }

    public final void setPosition(int x, int y)
    {
        position.posX = x;
        position.posY = y;
    }

    public abstract void draw(Graphics g, int dx, int dy);

    public final Vec2 getWorldPosition()
    {
        // Needs attachMap first so that world is set; the cell from getCell is projected by the
        // world.
        Coord p = world.projection.transform(getCell());
        return new Vec2(p.x, p.y);
    }

    public final void suspend()
    {
        suspended = true;
    }

    public final void resume()
    {
        suspended = false;
    }

    public boolean locked;
    public Vector points;
    public byte typeId;
    public byte aiState;
    public Sprite owner;
    public TileMap world;
    public Rect behaviors;
    public Point position;
    public boolean alive;
    public boolean dirty;
    public byte facing;
    public boolean visible;
    public boolean suspended;
}
