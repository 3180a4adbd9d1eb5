/*
 * Each test gets level 0 loaded and in play through play(), then reads or changes the live
 * TileMap, its units and the player. Steps that must not interleave with the game loop run inside
 * synchronized blocks on LevelTest.lock(e). Tests that wait on waitUntil do so outside that lock,
 * so the loop can advance. Tile indices are row * 16 + column on the 16-column map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The world rules of level 0 (map, projection, path finding, a walker, the alert), in the real game. */
public class WorldTest {

    /** Loads level 0 from the main menu and starts play (state 4) with the units awake. */
    private static Emulator play() throws Exception {
        Emulator e = LevelTest.load(0);
        synchronized (LevelTest.lock(e)) {
            ((GameScreen) e.screen()).showUnits();
            ((GameCanvas) e.canvas).gameplay.start();
            // Both are set to 4, so neither still holds the loading state.
            GameCanvas.state = GameCanvas.previousState = 4;
        }
        return e;
    }

    /**
     * Puts an entity on a tile: that tile becomes its owner, and setBoth is given the tile's map
     * centre.
     */
    private static void place(Entity u, Sprite tile) {
        u.setOwner(tile);
        u.setBoth(tile.mapCenter.vecX, tile.mapCenter.vecY);
    }

    @Test
    public void projectionPutsThePlayerMidScreen() throws Exception {
        Emulator e = play();
        try {
            synchronized (LevelTest.lock(e)) {
                TileMap map = ((GameCanvas) e.canvas).tileMap;
                Entity player = ((GameCanvas) e.canvas).gameplay;
                // Tile (5,4) has its origin at ((4-8)*32, (5-8)*32); its centre is 16 px further.
                assertEquals(BaseLayer.toFixed(-112), map.tiles[84].mapCenter.vecX);
                assertEquals(BaseLayer.toFixed(-80), map.tiles[84].mapCenter.vecY);
                // update(0) recomputes the scroll without advancing time. The player must then
                // appear at (120, 160), the centre of the 240x320 screen.
                map.update(0);
                Vec2 p = player.getWorldPosition();
                assertEquals(120, BaseLayer.fromFixed(p.vecX) - map.scrollX);
                assertEquals(160, BaseLayer.fromFixed(p.vecY) - map.scrollY);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void pathFinderWalksNeighbourTiles() throws Exception {
        Emulator e = play();
        try {
            GameCanvas game = (GameCanvas) e.canvas;
            // The target 84 + 35 = 119 is row 7, column 7. From row 5, column 4 that is 2 + 3 = 5
            // steps, and the start tile is not in the path.
            short[] path = game.pathFinder.findPath(game.tileMap.tiles[84], game.tileMap.tiles[84 + 2 * 16 + 3]);
            assertEquals(5, path.length);
            int at = 84;
            for (int i = 0; i < path.length; i++) {
                // Each step must move exactly one row or one column: a Manhattan distance of 1.
                assertEquals(1, Math.abs(path[i] / 16 - at / 16) + Math.abs(path[i] % 16 - at % 16));
                at = path[i];
            }
            assertEquals(84 + 35, at);
        } finally {
            e.stop();
        }
    }

    @Test
    public void walkerFollowsItsRoute() throws Exception {
        Emulator e = play();
        try {
            synchronized (LevelTest.lock(e)) {
                TileMap map = ((GameCanvas) e.canvas).tileMap;
                BaseController u = (BaseController) map.units.elementAt(1);
                Route route = (Route) map.routes.elementAt(0);
                int visited = 0;
                Sprite last = u.owner;
                // Sixty updates of 50 advance game time by 3000 ms.
                for (int i = 0; i < 60; i++) {
                    map.update(50);
                    if (u.owner != last) {
                        assertEquals(1, Math.abs(u.owner.column - last.column) + Math.abs(u.owner.row - last.row));
                        boolean onRoute = false;
                        for (int k = 0; k < route.count; k++) {
                            onRoute |= route.cells[k] == u.owner.index;
                        }
                        assertTrue(onRoute);
                        last = u.owner;
                        visited++;
                    }
                }
                assertTrue(visited >= 3);
                // Walking its route alone must leave unit 1 in aiState 0, with no alert raised.
                assertEquals(0, u.aiState);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void walkerSeeingThePlayerRaisesTheAlarm() throws Exception {
        Emulator e = play();
        try {
            GameCanvas game = (GameCanvas) e.canvas;
            BaseController u = (BaseController) game.tileMap.units.elementAt(1);
            synchronized (LevelTest.lock(e)) {
                // Three tiles ahead of the walker, along its facing (0 right, 2 left).
                int col = u.owner.column + (u.facing == 0 ? 3 : -3);
                place(game.gameplay, game.tileMap.tiles[u.owner.row * 16 + col]);
            }
            // The lock is released before waiting so that the loop can run the walker's sight
            // check and enter state 21.
            Emulator.waitUntil(() -> GameCanvas.state == 21, 3000);
            assertEquals(2, u.aiState);
            // FIRE closes the help message.
            e.key(Emulator.FIRE);
            // Once the help message is closed, every unit chases the player.
            Emulator.waitUntil(() -> game.alarmActive && u.aiState == 5, 3000);
            assertNotNull(u.route.target);
        } finally {
            e.stop();
        }
    }
}
