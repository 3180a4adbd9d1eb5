package unnamed;

import java.util.Vector;

/**
 * The stage data of every level: one ChunkList per level, read from the per-level stage files
 * Constants.tileIdsB. File layout (DataReader ints): count, itemCount, then per item kind, x, y,
 * frame, pose, delay.
 */
public final class StageTable {
    public Vector entries = new Vector();

    public StageTable() {
        for (int level = 0; level < Constants.tileIdsB.length; level++) {
            ChunkList stage = new ChunkList();
            SpriteLoader.openData(Constants.tileIdsB[level]);
            stage.count = DataReader.readInt();
            int itemCount = DataReader.readInt();
            for (int i = 0; i < itemCount; i++) {
                SpriteState item = new SpriteState();
                item.kind = (byte) DataReader.readInt();
                item.x = DataReader.readInt();
                item.y = DataReader.readInt();
                item.frame = (byte) DataReader.readInt();
                item.pose = (byte) DataReader.readInt();
                item.delay = (short) DataReader.readInt();
                item.active = true;
                stage.items.addElement(item);
            }
            SpriteLoader.close();
            entries.addElement(stage);
        }
    }
}
