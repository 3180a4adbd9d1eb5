/*
 * Steps through a vector of PathNodes in order. startNode makes the node at an index current,
 * clears its finished flag and sets its fixed-point position from its to value when hasFlag(4)
 * holds, else from its from value. iterate moves to the next node, or sets m_bFinished and returns
 * false when the last node is current.
 */
package unnamed;

import java.util.Vector;

public final class Sequencer
{
    public Sequencer()
    {
        m_pCurNode = null;
        m_nIndex = -1;
        m_nLastIndex = -1;
        m_bFinished = false;
        m_nRepeatCount = 0;
        m_vecNodes = new Vector();
        m_nPendingIndex = -1;
    }

    public final void startNode(int index)
    {
        m_bFinished = false;
        m_nIndex = index;
        PathNode pathnode = (PathNode) m_vecNodes.elementAt(index);
        pathnode.finished = false;
        pathnode.position = BaseLayer.toFixed(-1);
        m_pCurNode = pathnode;
        if (m_pCurNode.hasFlag(4))
        {
            m_pCurNode.position = BaseLayer.toFixed(m_pCurNode.to);
            return;
        } else
        {
            m_pCurNode.position = BaseLayer.toFixed(m_pCurNode.from);
            return;
        }
    }

    public final boolean iterate()
    {
        int nextIndex = m_nIndex;
        // With an empty node list, size() - 1 is -1, which equals the initial m_nIndex, so iterate
        // reports finished without touching any node.
        if (nextIndex == m_vecNodes.size() - 1)
        {
            m_bFinished = true;
            return false;
        }
        nextIndex++;
        startNode(nextIndex);
        return true;
    }

    public int m_nIndex;
    public PathNode m_pCurNode;
    public int m_nRepeatCount;
    Vector m_vecNodes;
    int m_nLastIndex;
    public int m_nPendingIndex;
    boolean m_bFinished;
}
