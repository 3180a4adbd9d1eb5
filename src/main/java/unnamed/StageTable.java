package unnamed;

import java.util.Vector;

/**
 * The stage data of every level: one ChunkList per level, read from the per-level stage files
 * Constants.stageTableIds. File layout (DataReader ints): count, itemCount, then per item kind,
 * routeIndex, startStep, facing, pose, delay.
 */
public final class StageTable {
    public Vector entries = new Vector();

    public StageTable() {
        // Every level's file is read when the table is built. GameCanvas builds one as it is
        // constructed, and MainMenu builds none.
        for (int level = 0; level < Constants.stageTableIds.length; level++) {
            ChunkList stage = new ChunkList();
            // Each file is opened, read in the layout order and closed before the next one is
            // opened.
            SpriteLoader.open(Constants.stageTableIds[level]);
            stage.count = DataReader.readInt();
            int itemCount = DataReader.readInt();
            for (int i = 0; i < itemCount; i++) {
                SpriteState item = new SpriteState();
                // Every field is stored as an int. kind, facing and pose are narrowed to byte and
                // delay to short, so larger values wrap.
                item.kind = (byte) DataReader.readInt();
                item.routeIndex = DataReader.readInt();
                item.startStep = DataReader.readInt();
                item.facing = (byte) DataReader.readInt();
                item.pose = (byte) DataReader.readInt();
                item.delay = (short) DataReader.readInt();
                item.active = true;
                stage.items.addElement(item);
            }
            SpriteLoader.close();
            // The entry's index is the level number.
            entries.addElement(stage);
        }
    }
}
