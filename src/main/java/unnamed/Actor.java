package unnamed;

import java.util.Vector;

/**
 * Something with a map position (the translation of its transform) and animation sequences; the
 * current sequence plays one frame per FRAME_TIME ms and starts over when it ends. state is the
 * current action (0 stand, 2 walk, 4 attack, 8 struck).
 */
public abstract class Actor extends StatusBlock {
    static final int FRAME_TIME = 100;
    public Vector sequences = new Vector();
    public Sequencer currentSequence;
    public int state;

    public void setFrame(int dt) {
        if (currentSequence == null) {
            return;
        }
        if (currentSequence.m_pCurNode == null) {
            currentSequence.startNode(0);
        }
        PathNode node = currentSequence.m_pCurNode;
        // Frames to advance in fixed point: dt 50 gives 2048, half a frame.
        int step = BaseLayer.toFixed(dt) / FRAME_TIME;
        if (node.hasFlag(4)) {
            node.position -= step;
            // A reversed node plays from to down to from and ends once it drops below from.
            node.finished = node.position < BaseLayer.toFixed(node.from);
        } else {
            node.position += step;
            // The node ends at to + 1, so frame to is shown for a whole FRAME_TIME.
            node.finished = node.position >= BaseLayer.toFixed(node.to + 1);
        }
        // When there is no next node, the sequence starts over at node 0.
        if (node.finished && !currentSequence.iterate()) {
            currentSequence.startNode(0);
        }
    }

    /** The frame the current sequence shows. */
    public final int getFrame() {
        return currentSequence == null ? 0 : BaseLayer.fromFixed(currentSequence.m_pCurNode.position);
    }

    public final Coord getCell() {
        // Indices 12..14 hold the transform's translation.
        return new Coord(values[12], values[13], values[14]);
    }

    public final Vec2 getPosition() {
        return new Vec2(values[12], values[13]);
    }
}
