/*
 * Reference-counted cache of loaded sprite frames, keyed by resource id and kept in one static
 * list. acquire returns the cached handle with its count raised, or loads the first frame through
 * SpriteLoader and caches a new handle. release lowers the count, and at zero it drops the frame
 * and removes the list entry with that id, so each acquire needs one matching release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteHandle {

    SpriteHandle() {
        m_nRefCount = 0;
    }

    public static SpriteHandle acquire(int lookupId) {
        // Searches from the newest entry back; a hit only raises that handle's count.
        for (int idx = s_arrayResources.size() - 1; idx >= 0; idx--) {
            SpriteHandle sp = (SpriteHandle) s_arrayResources.elementAt(idx);
            if (sp.id != lookupId)
                 {
                continue;
            }
            sp.m_nRefCount++;
            return sp;
        }

        SpriteHandle resReference = new SpriteHandle();
        resReference.id = lookupId;
        try {
            resReference.sprite = SpriteLoader.loadSprites(lookupId)[ 0 ];
        } catch (Exception e) {
            System.out.println("Exception in the loading of the sprite " + e);
        }
        resReference.m_nRefCount++;
        s_arrayResources.addElement(resReference);
        return resReference;
    }

    public final void draw(Graphics g, int x, int y, int transform) {
        sprite.draw(g, x, y, transform);
    }

    public final void release()
    {
        // The count is a byte, so it wraps past 127 outstanding acquires; the entry to remove is
        // found by id, scanning from the end.
        m_nRefCount--;
        if (m_nRefCount <= 0)
        {
            sprite = null;
            for (int idx = s_arrayResources.size() - 1; idx >= 0; idx--)
            {
                if (((SpriteHandle) s_arrayResources.elementAt(idx)).id != id)
                {
                    continue;
                }
                s_arrayResources.removeElementAt(idx);
                return;
            }

        }
    }

    public SpriteFrame sprite;
    private int id;
    private byte m_nRefCount;
    private static Vector s_arrayResources = new Vector();
}
