/*
 * Plays levels in the real game under the emulator and checks states, stats and positions after
 * raw key presses. The helpers build on each other: load starts the emulator, gets to the main
 * menu and starts a chosen level, and play then presses FIRE through level 0's intro dialogs into
 * state 4. Tests change game state by reflection or direct field writes, always inside the canvas
 * lock so the frame loop cannot run halfway through a change. Each test stops its emulator in
 * finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Playing a level (load, dialogs, walking, map view, alerts, pause menu, cheats). */
public class LevelTest {

    /**
     * Reads a private field declared by class c, so a field of a superclass is reached by passing
     * that superclass.
     */
    static Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object lock(Emulator e) throws Exception {
        return get(e.canvas, BaseCanvas.class, "lock");
    }

    /** From the main menu, loads level and waits for its first state (16 dialog or 15 shop). */
    static Emulator load(int level, String... jad) throws Exception {
        Emulator e = Emulator.start(jad);
        e.keys(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 2000);
        // The level is set directly just before the menu's select, so the start entry loads that
        // level. The wait then expects the first state listed for it in Constants.firstStates.
        GameCanvas.level = level;
        e.key(Emulator.FIRE);
        Emulator.waitUntil(() -> e.screen() instanceof GameScreen && GameCanvas.state == Constants.firstStates[level], 15000);
        return e;
    }

    /** Level 0 through its intro dialogs into play (state 4). */
    static Emulator play(String... jad) throws Exception {
        Emulator e = load(0, jad);
        // Presses FIRE at most 40 times and stops as soon as play begins; if the dialogs need more
        // presses, the assertion fails.
        for (int i = 0; i < 40 && GameCanvas.state != 4; i++) {
            e.key(Emulator.FIRE);
        }
        assertEquals(4, GameCanvas.state);
        return e;
    }

    static GameCanvas game(Emulator e) {
        return (GameCanvas) e.canvas;
    }

    @Test
    public void loadsLevelZeroIntoItsIntroDialog() throws Exception {
        Emulator e = load(0);
        try {
            // Values of level 0 as loaded: load step 25, the player on tile 84 and a first need of
            // 5.
            assertEquals(25, GameCanvas.loadStep);
            StageDialog d = (StageDialog) get(e.screen(), GameScreen.class, "stageDialog");
            assertEquals(1, d.state);
            assertEquals(84, game(e).gameplay.owner.index);
            assertEquals(5, game(e).stats.stat0);
            // The coin intro (dialog state 9) counts up to the coins the player has.
            for (int i = 0; i < 40 && !(d.state == 9 && d.softKeyLabel == 5); i++) {
                e.key(Emulator.FIRE);
            }
            // Once the count-up stops, the shown amount matches the player's real coins.
            assertEquals(game(e).stats.coins, d.coinsShown);
        } finally {
            e.stop();
        }
    }

    /**
     * Every level, as its load reads it, can be finished by play with the coins a new game has
     * there: its buy-only objects bought, its puzzles and grids won (a round takes at most six of
     * the first four symbols, in symbol order for the puzzle, slot order for the grid) and its
     * charges collected. The summary payout is left out.
     */
    @Test
    public void everyLevelCanBeFinishedByPlay() throws Exception {
        // Coins carry over from level to level as in a new game: each level's purchases come off
        // the total before the check, and its charge payouts are added only after it.
        int coins = new Stats().coins;
        for (int level = 0; level < 8; level++) {
            Emulator e = load(level);
            try {
                Stats s = game(e).stats;
                // The array is indexed by symbol, so symbol 2 stands for stat3 and symbol 3 for
                // stat2.
                int[] need = { s.stat0, s.stat1, s.stat3, s.stat2 };
                int charges = s.charges, pay = 0;
                for (int i = 0; i < game(e).unitRoster.units.size(); i++) {
                    Character u = (Character) game(e).unitRoster.units.elementAt(i);
                    if (u.kind == 3) {
                        coins -= u.weightedValue();
                        need[u.pickIndex()] -= u.firstValue();
                    } else if (u.kind == 2) {
                        // Only the first units up to the charge count pay. With charges 2 and
                        // three kind-2 units, the first two add their weight, the third adds 0,
                        // and charges ends at -1.
                        pay += charges-- > 0 ? u.getWeight() : 0;
                    } else {
                        // A kind-0 unit needs a puzzle entry in levelTable, and any other unit a
                        // positive grid time limit.
                        assertTrue(u.kind == 0 ? Constants.levelTable[level].length > 0 : Constants.gridTimeLimits[level] > 0);
                        int placed = 0;
                        // The loop stops adding once placed reaches 6, but one addition can
                        // overshoot. With flagged values 4 then 3, placed goes 4, then 7, and the
                        // assertion below fails.
                        for (int k = 0; k < 4 && placed < 6; k++) {
                            int slot = u.kind == 0 ? u.symbols[k] : k;
                            if (u.hasFlag(1 << slot)) {
                                placed += u.values[slot];
                                need[slot] -= u.values[slot];
                            }
                        }
                        assertTrue(placed <= 6);
                    }
                }
                // The check comes before this level's payouts are added, so a level's purchases
                // cannot be paid from its own charges.
                assertTrue("coins on level " + level, coins >= 0);
                assertTrue(charges <= 0);
                for (int n : need) {
                    assertTrue("needs on level " + level, n <= 0);
                }
                coins += pay;
            } finally {
                e.stop();
            }
        }
    }

    @Test
    public void dialogsLeadToPlayAndKeysWalkWithTheCamera() throws Exception {
        Emulator e = play();
        try {
            Game player = game(e).gameplay;
            assertFalse(player.suspended);
            TileMap map = game(e).tileMap;
            // Start on a charge that is not shown yet (status 4): its tile does not block a step back.
            synchronized (lock(e)) {
                Sprite charge = null;
                for (int i = 0; i < game(e).unitRoster.units.size(); i++) {
                    Character c = (Character) game(e).unitRoster.units.elementAt(i);
                    if (c.status == 4) {
                        // The last unit with status 4 is kept; the player is then moved onto its
                        // tile and that tile's centre.
                        charge = map.tiles[c.tileIndex];
                    }
                }
                player.setOwner(charge);
                player.setBoth(charge.mapCenter.vecX, charge.mapCenter.vecY);
            }
            int start = player.owner.index;
            int back = 0;
            // Each row holds a key, the tile-index step it should cause on the 16-column map, and
            // the key that undoes it.
            int[][] dirs = { { Emulator.RIGHT, 1, Emulator.LEFT }, { Emulator.LEFT, -1, Emulator.RIGHT },
                { Emulator.DOWN, 16, Emulator.UP }, { Emulator.UP, -16, Emulator.DOWN } };
            for (int[] d : dirs) {
                e.key(d[0]);
                // The 800 ms wait lets the step animation finish before the tile index is read.
                Thread.sleep(800);
                if (player.owner.index != start) {
                    assertEquals(start + d[1], player.owner.index);
                    back = d[2];
                    break;
                }
            }
            // At least one of the four directions must be open from the start tile.
            assertTrue(back != 0);
            e.key(back);
            Thread.sleep(800);
            assertEquals(start, player.owner.index);
            // After stepping back, the player's screen y must lie within 40 px of 160, the middle
            // of the 320-pixel screen, so the camera has followed.
            assertEquals(160, BaseLayer.fromFixed(player.getWorldPosition().vecY) - map.scrollY, 40);
            // Facing right or left, the player is drawn centred on the tile it stands on (x 120 here).
            synchronized (lock(e)) {
                for (int dir = -1; dir <= 1; dir += 2) {
                    // Only the horizontal velocity is set, so the drawn facing is right for 1 and
                    // left for -1.
                    player.setVelocity(new Point(dir, 0));
                    Image image = Image.createImage(240, 320);
                    // The offsets put the player's world position at (120, 160) in a new MIDP
                    // image, which starts filled with white.
                    player.draw(image.getGraphics(), 120 - BaseLayer.fromFixed(player.getWorldPosition().vecX),
                        160 - BaseLayer.fromFixed(player.getWorldPosition().vecY));
                    int min = 240, max = -1;
                    // Scans row 150 for the leftmost and rightmost non-white pixels.
                    for (int x = 0; x < 240; x++) {
                        if (Emulator.pixel(image, x, 150) != 0xFFFFFF) {
                            min = Math.min(min, x);
                            max = x;
                        }
                    }
                    // Drawn pixels from 110 to 129 give (110 + 129 + 1) / 2 = 120, within the
                    // allowed 1 px.
                    assertEquals("facing " + dir, 120, (min + max + 1) / 2, 1);
                }
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void mapViewScrollsAndReturnsToThePlayer() throws Exception {
        Emulator e = play();
        try {
            TileMap map = game(e).tileMap;
            // The scroll is saved so the test can check that leaving the map view puts the camera
            // back exactly.
            short x = map.scrollX;
            e.key(Emulator.SOFT_RIGHT);
            assertEquals(28, GameCanvas.state);
            // LEFT is held for 400 ms, not just tapped, so the view has time to scroll.
            e.display().keyPressed(Emulator.LEFT);
            Thread.sleep(400);
            e.display().keyReleased(Emulator.LEFT);
            assertTrue(map.scrollX < x);
            e.key(Emulator.SOFT_RIGHT);
            assertEquals(4, GameCanvas.state);
            assertEquals(x, map.scrollX);
        } finally {
            e.stop();
        }
    }

    /** Puts a chasing unit on the player's tile: the player is caught (state 22). */
    static void catchPlayer(Emulator e) throws Exception {
        GameCanvas game = game(e);
        synchronized (lock(e)) {
            // All writes happen under the lock, so the unit appears on the player's tile, already
            // in AI state 5, within a single frame.
            BaseController u = (BaseController) game.tileMap.units.elementAt(1);
            u.setOwner(game.gameplay.owner);
            u.setBoth(game.gameplay.owner.mapCenter.vecX, game.gameplay.owner.mapCenter.vecY);
            u.aiState = 5;
            game.helpShown = true;
        }
        Emulator.waitUntil(() -> GameCanvas.state == 22, 5000);
    }

    @Test
    public void caughtPlayerPaysFiftyCoinsToGoOn() throws Exception {
        Emulator e = play("Cheat-Enabled: true");
        try {
            int start = game(e).stats.coins;
            // Cheat key '1' adds 100 coins, enough for the 50 that going on costs.
            e.key('1');
            assertEquals(start + 100, game(e).stats.coins);
            catchPlayer(e);
            // FIRE at the caught screen moves to state 23 and takes 50 coins; a second FIRE
            // returns to play without pending results.
            e.key(Emulator.FIRE);
            assertEquals(23, GameCanvas.state);
            assertEquals(start + 50, game(e).stats.coins);
            e.key(Emulator.FIRE);
            assertEquals(4, GameCanvas.state);
            assertFalse(game(e).gameplay.resultsPending);
        } finally {
            e.stop();
        }
    }

    @Test
    public void caughtWithoutCoinsIsGameOverRetryOrQuit() throws Exception {
        Emulator e = play();
        try {
            int start = game(e).stats.coins;
            // 49 coins is one short of the 50 needed to go on, so FIRE leads to the game-over
            // state 6 instead.
            game(e).stats.coins = 49;
            catchPlayer(e);
            e.key(Emulator.FIRE);
            assertEquals(6, GameCanvas.state);
            e.key(Emulator.SOFT_LEFT);
            Emulator.waitUntil(() -> GameCanvas.state == 16, 15000);
            // The retry starts the level over with the coins it started with.
            assertEquals(start, game(e).stats.coins);
            for (int i = 0; i < 40 && GameCanvas.state != 4; i++) {
                e.key(Emulator.FIRE);
            }
            game(e).stats.coins = 49;
            catchPlayer(e);
            // The second time, the right soft key quits to the main menu instead of retrying.
            e.keys(Emulator.FIRE, Emulator.SOFT_RIGHT);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 3000);
        } finally {
            e.stop();
        }
    }

    @Test
    public void aTokenEndsTheAlarm() throws Exception {
        Emulator e = play();
        try {
            synchronized (lock(e)) {
                // The token and the alarm are set in one locked step, so the loop sees both
                // together; the right soft key then spends the token.
                game(e).stats.tokens = 1;
                ((GameScreen) e.screen()).raiseAlarm();
            }
            assertTrue(game(e).alarmActive);
            e.key(Emulator.SOFT_RIGHT);
            assertFalse(game(e).alarmActive);
            assertEquals(0, game(e).stats.tokens);
            assertEquals(4, GameCanvas.state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void pauseMenuResumesShowsHelpRestartsAndQuits() throws Exception {
        Emulator e = play();
        try {
            e.keys(Emulator.SOFT_LEFT);
            assertEquals(2, GameCanvas.state);
            e.key(Emulator.SOFT_LEFT);
            assertEquals(4, GameCanvas.state);
            // Opens the pause menu again and moves down twice to the help entry (index 2); DOWN
            // there scrolls the help text by one line.
            e.keys(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_LEFT);
            assertEquals(2, ((Number) get(e.screen(), GameScreen.class, "menuIndex")).intValue());
            e.key(Emulator.DOWN);
            assertEquals(1, game(e).messageWidget.top);
            // Back out of the help, then up to index 1, the restart entry, which the next left
            // soft key confirms.
            e.keys(Emulator.SOFT_RIGHT, Emulator.UP, Emulator.SOFT_LEFT);
            assertEquals(1, ((Number) get(e.screen(), GameScreen.class, "menuIndex")).intValue());
            e.key(Emulator.SOFT_LEFT);
            Emulator.waitUntil(() -> GameCanvas.state == 16, 15000);
            for (int i = 0; i < 40 && GameCanvas.state != 4; i++) {
                e.key(Emulator.FIRE);
            }
            // Index 3 is the quit entry: the first left soft key picks it and the second confirms
            // it.
            e.keys(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_LEFT, Emulator.SOFT_LEFT);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 3000);
            assertEquals(0, GameFlow.state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void cheatKeysChangeCoinsAndFinishTheLevel() throws Exception {
        Emulator e = play("Cheat-Enabled: true");
        try {
            int start = game(e).stats.coins;
            // Two presses of '1' add 200 coins, so the net gain of 100 means '3' is expected to
            // take 100 back.
            e.keys('1', '1', '3');
            assertEquals(start + 100, game(e).stats.coins);
            e.key('0');
            Emulator.waitUntil(() -> GameCanvas.state == 16, 3000);
            StageDialog d = (StageDialog) get(e.screen(), GameScreen.class, "stageDialog");
            // After the cheat finish, the dialog is in state 11 and no charges are left.
            assertEquals(11, d.state);
            assertEquals(0, game(e).stats.charges);
        } finally {
            e.stop();
        }
    }
}
