package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The unit panel, the two mini-games and the shop, played on level 2 (the meter puzzle on 1) of the real game.
 * Between real key presses the test holds the canvas lock, as the frame loop does when it hands a
 * key to the screen, so the loop cannot run in between.
 */
public class MiniGameTest {

    /**
     * Levels 2 and up here open in the shop (state 15); the left soft key leaves it.
     */
    private static void leaveShop(Emulator e) throws Exception {
        e.key(Emulator.SOFT_LEFT);
        Emulator.waitUntil(() -> GameCanvas.state == 4, 2000);
    }

    /** Makes the first unit of this kind the one next to the player; returns it. */
    private static Character select(GameCanvas game, int kind) {
        for (int i = 0; i < game.unitRoster.units.size(); i++) {
            Character c = (Character) game.unitRoster.units.elementAt(i);
            if (c.kind == kind) {
                // Set directly, without moving the player. UnitRoster.update clears it every
                // frame, so it holds only while the test holds the lock.
                game.unitRoster.selectedIndex = i;
                return c;
            }
        }
        throw new AssertionError("level 2 has no unit of kind " + kind);
    }

    /** Needs two of symbol 1 and one of symbol 2. */
    private static void needs(Character c) {
        // Values are per slot. flags 1|2 mark slots 0 and 1, which are the needs that count.
        c.values[0] = 2;
        c.values[1] = 1;
        c.values[2] = 0;
        c.values[3] = 0;
        c.symbols = new byte[] { 0, 1, 2, 3 };
        c.flags = 1 | 2;
    }

    /**
     * Opens the meter puzzle (state 8 at its bonus intro; on level 1 the first time, the dialog of state 16) of the first
     * kind-0 unit, needing more of symbol 2 on top of its needs.
     */
    private static Character openPuzzle(GameScreen gs, GameCanvas game, int more) {
        Character unit = select(game, 0);
        needs(unit);
        unit.values[1] += more;
        // One bonus, so that the bonus key has something to spend.
        game.stats.bonuses = 1;
        // 21 selects and opens the unit panel (state 7), 6 moves to the next option, and 21 starts
        // the puzzle.
        gs.onKeyPressed(21);
        gs.onKeyPressed(6);
        gs.onKeyPressed(21);
        return unit;
    }

    @Test
    public void buyAnUpgrade() throws Exception {
        Emulator e = LevelTest.load(2);
        try {
            leaveShop(e);
            synchronized (LevelTest.lock(e)) {
                GameScreen gs = (GameScreen) e.screen();
                GameCanvas game = (GameCanvas) e.canvas;
                Character unit = select(game, 0);
                needs(unit);
                // The price of buying the unit's needs outright.
                int price = unit.weightedValue();
                // Too few coins: the cursor stays on option 1, so select opens the puzzle instead.
                game.stats.coins = price - 1;
                gs.onKeyPressed(21);
                assertEquals(7, GameCanvas.state);
                gs.onKeyPressed(1);
                gs.onKeyPressed(21);
                assertEquals(8, GameCanvas.state);
                assertEquals(price - 1, game.stats.coins);
                // A new controller and state 4 drop the opened puzzle without playing it.
                game.controller.release();
                game.controller = new GameController(game);
                GameCanvas.state = 4;
                // Enough coins: option 0 buys the need of the first symbol.
                game.stats.coins = price + 5;
                int need = game.stats.stat0;
                // Selected again, since the panel is opened a second time.
                game.unitRoster.selectedIndex = game.unitRoster.units.indexOf(unit);
                gs.onKeyPressed(21);
                assertEquals(7, GameCanvas.state);
                gs.onKeyPressed(21);
                // price + 5 coins minus the price leaves 5.
                assertEquals(5, game.stats.coins);
                // Need 0 falls by the unit's 2, and the unit no longer needs any.
                assertEquals(need - 2, game.stats.stat0);
                assertEquals(0, unit.values[0]);
                assertEquals(19, GameCanvas.state);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void collectACharge() throws Exception {
        Emulator e = LevelTest.load(2);
        try {
            leaveShop(e);
            synchronized (LevelTest.lock(e)) {
                GameScreen gs = (GameScreen) e.screen();
                GameCanvas game = (GameCanvas) e.canvas;
                Character unit = select(game, 2);
                int coins = game.stats.coins;
                int charges = game.stats.charges;
                gs.onKeyPressed(21);
                assertEquals(10, GameCanvas.state);
                gs.onKeyPressed(21);
                // A charge pays the unit's weight and uses up one charge.
                assertEquals(coins + unit.getWeight(), game.stats.coins);
                assertEquals(charges - 1, game.stats.charges);
                assertEquals(24, GameCanvas.state);
            }
        } finally {
            e.stop();
        }
    }

    /** On level 1: the first puzzle opens with its help (phase 6) after a dialog, the second at the bonus intro. */
    @Test
    public void meterPuzzle() throws Exception {
        Emulator e = LevelTest.load(1);
        try {
            // Level 1 opens with a dialog; FIRE closes it.
            e.key(Emulator.FIRE);
            Emulator.waitUntil(() -> GameCanvas.state == 4, 2000);
            synchronized (LevelTest.lock(e)) {
                GameScreen gs = (GameScreen) e.screen();
                GameCanvas game = (GameCanvas) e.canvas;
                int coins = game.stats.coins, need0 = game.stats.stat0, need1 = game.stats.stat1;
                Character unit = openPuzzle(gs, game, 0);
                // On level 1 the first puzzle shows a dialog (state 16) before the board.
                assertEquals(16, GameCanvas.state);
                gs.onKeyPressed(21);
                assertEquals(8, GameCanvas.state);
                BoardView v = (BoardView) LevelTest.get(game.controller, GameController.class, "puzzleView");
                // Three slots: two of the first symbol and one of the second.
                assertEquals(3, v.slotsUsed);
                assertEquals(6, v.phase);
                // Three selects page through the help to play (phase 0).
                for (int i = 0; i < 3; i++) {
                    gs.onKeyPressed(21);
                }
                assertEquals(0, v.phase);
                // The bonus key halves the meter speed once.
                gs.onKeyPressed(16);
                assertTrue(v.boosted);
                assertEquals(0, game.stats.bonuses);
                int x = v.meterBox.x;
                // After 200 ms of update the meter has moved.
                game.controller.update(200);
                assertNotEquals(x, v.meterBox.x);
                for (int k = 0; k < 3; k++) {
                    for (int i = 0; i < v.tiles.length; i++) {
                        // Moves the meter onto an unused tile whose value matches the current
                        // slot, so that select is a hit.
                        if (v.tiles[i].state == 0 && v.tiles[i].value == v.slots[v.currentSlot].value) {
                            v.meterBox.x = v.tiles[i].home.x;
                            break;
                        }
                    }
                    gs.onKeyPressed(21);
                    assertEquals(2, v.slots[k].state);
                    if (v.phase == 4) {
                        // Phase 4 is a shuffle; an update of shuffleLimit ends it.
                        game.controller.update(v.shuffleLimit);
                        assertEquals(0, v.phase);
                    }
                }
                assertEquals(2, v.phase);
                // Second and third hits in a row pay 10 and 20 coins and send coin waves.
                assertEquals(coins + 30, game.stats.coins);
                assertEquals(need0 - 2, game.stats.stat0);
                assertEquals(need1 - 1, game.stats.stat1);
                // At most 400 steps of 50 ms, 20 s in all, for the coin waves to end.
                for (int i = 0; i < 400 && !Animator.isFinished(); i++) {
                    Animator.update(50);
                }
                assertTrue(Animator.isFinished());
                gs.onKeyPressed(21);
                assertEquals(4, GameCanvas.state);
                assertEquals(4, GameCanvas.previousState);
                assertEquals(3, unit.status);
                // Needs of seven symbols fill the six slots; the rest are dropped.
                openPuzzle(gs, game, 4);
                assertEquals(8, GameCanvas.state);
                assertEquals(5, v.phase);
                assertEquals(6, v.slotsUsed);
            }
        } finally {
            e.stop();
        }
    }

    /** A lost puzzle raises the alarm and blocks its unit; a token ends the alarm and frees the unit. */
    @Test
    public void lostPuzzleBlocksItsUnitUntilAToken() throws Exception {
        Emulator e = LevelTest.load(2);
        try {
            leaveShop(e);
            synchronized (LevelTest.lock(e)) {
                GameScreen gs = (GameScreen) e.screen();
                GameCanvas game = (GameCanvas) e.canvas;
                game.stats.tokens = 1;
                Character unit = openPuzzle(gs, game, 0);
                gs.onKeyPressed(21);
                BoardView v = (BoardView) LevelTest.get(game.controller, GameController.class, "puzzleView");
                // Running out the clock loses the round and raises the alarm.
                game.controller.update(v.timeLeft);
                assertTrue(game.alarmActive);
                // After the round-end delay the unit is blocked (status 6).
                game.controller.update(Constants.roundEndDelay);
                assertEquals(6, unit.status);
                for (int i = 0; i < 3 && GameCanvas.state != 4; i++) {
                    gs.onKeyPressed(21);
                }
                assertEquals(4, GameCanvas.state);
                // 29 is the right soft key; with a token it ends the alarm.
                gs.onKeyPressed(29);
                assertFalse(game.alarmActive);
                assertEquals(0, game.stats.tokens);
                assertEquals(1, unit.status);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void symbolGrid() throws Exception {
        Emulator e = LevelTest.load(2);
        try {
            leaveShop(e);
            synchronized (LevelTest.lock(e)) {
                GameScreen gs = (GameScreen) e.screen();
                GameCanvas game = (GameCanvas) e.canvas;
                Character unit = select(game, 1);
                needs(unit);
                // Skips the grid help so that select goes straight to play.
                gs.gridHelpPending = false;
                game.stats.hints = 1;
                int need0 = game.stats.stat0;
                gs.onKeyPressed(21);
                assertEquals(9, GameCanvas.state);
                GameScreen2 g = (GameScreen2) LevelTest.get(game.controller, GameController.class, "gridScreen");
                // Three symbols placed, the same 2 + 1 as the needs.
                assertEquals(3, g.placedCount);
                gs.onKeyPressed(21);
                assertEquals(0, g.mode);
                // The hint key shows a cell that fills an open slot.
                gs.onKeyPressed(16);
                assertEquals(0, game.stats.hints);
                assertTrue(g.hintRow >= 0 && g.hintCol >= 0);
                int slot = g.hintSlot;
                // 6 moves the cursor down a row and 5 right a column. The asserts below check that
                // it ends on the hint.
                for (int i = 0; i < g.hintRow; i++) {
                    gs.onKeyPressed(6);
                }
                for (int i = 0; i < g.hintCol; i++) {
                    gs.onKeyPressed(5);
                }
                assertEquals(g.hintRow, g.cursorRow);
                assertEquals(g.hintCol, g.cursorCol);
                gs.onKeyPressed(21);
                assertEquals(2, g.slots[slot].state);
                assertEquals(1, g.moves);
                // Need 0 falls only when the filled slot's flag is 1.
                int paid = g.slots[slot].flag == 1 ? 1 : 0;
                assertEquals(need0 - paid, game.stats.stat0);
                // The right soft key quits back to play.
                gs.onKeyPressed(29);
                assertEquals(4, GameCanvas.state);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void shopBuysWhatTheCoinsAllow() throws Exception {
        Emulator e = LevelTest.load(2);
        try {
            GameCanvas game = (GameCanvas) e.canvas;
            synchronized (LevelTest.lock(e)) {
                // Set under the lock so the shop's next paint sees the new coins.
                game.stats.coins = 100;
                game.stats.bonuses = 0;
                game.stats.tokens = 0;
            }
            // Row 1 is locked before level 3, so down goes from the weapon row to item 1 ($60).
            e.keys(Emulator.DOWN, Emulator.SOFT_RIGHT);
            assertEquals(40, game.stats.coins);
            assertEquals(1, game.stats.bonuses);
            // Item 2 costs $50: not enough coins left.
            e.keys(Emulator.DOWN, Emulator.SOFT_RIGHT);
            assertEquals(40, game.stats.coins);
            assertEquals(0, game.stats.tokens);
            // '5' saves and stays in the shop (state 15).
            e.key('5');
            assertEquals(15, GameCanvas.state);
            // Saving makes the purchase the level's starting point, which a retry goes back to.
            assertEquals(40, game.stats.savedCoins);
            assertEquals(1, game.stats.savedBonuses);
            e.key(Emulator.SOFT_LEFT);
            Emulator.waitUntil(() -> GameCanvas.state == 4, 2000);
            // Leaving the shop returns to play and records play as the previous state.
            assertEquals(4, GameCanvas.previousState);
        } finally {
            e.stop();
        }
    }
}
