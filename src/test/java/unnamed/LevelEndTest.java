/*
 * Drives the real game in the emulator through the end of a level: the results and countdown
 * screens, the summary with its payout and the next level, and the ending after level seven. Each
 * test gets a running level from LevelTest's helpers. It writes stats while holding the canvas
 * lock so the frame loop never sees half of a change. It presses raw keys and reads private
 * GameScreen fields by reflection to wait for animations. Each test stops the emulator in finally,
 * because the next start in the same JVM needs the old frame loop ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Results, countdown, level summary, next level and the ending. */
public class LevelEndTest {

    /**
     * Reads a private field of the current screen as a GameScreen; reflection throws while the
     * screen is of another type or has no such field.
     */
    static Object screenField(Emulator e, String name) throws Exception {
        return LevelTest.get(e.screen(), GameScreen.class, name);
    }

    @Test
    public void resultsThenCountdownThenCollecting() throws Exception {
        Emulator e = LevelTest.play();
        try {
            GameCanvas game = LevelTest.game(e);
            synchronized (LevelTest.lock(e)) {
                // All four needs are zeroed in one locked step, and the game is then expected to
                // reach state 14 (results) within two seconds.
                game.stats.stat0 = game.stats.stat1 = game.stats.stat2 = game.stats.stat3 = 0;
            }
            Emulator.waitUntil(() -> GameCanvas.state == 14, 2000);
            // A reflection failure counts as not done yet, so waitUntil keeps polling until the
            // timeout.
            Emulator.waitUntil(() -> { try { return (Boolean) screenField(e, "resultsDone"); } catch (Exception x) { return false; } }, 8000);
            e.key(Emulator.FIRE);
            assertEquals(5, GameCanvas.state);
            Emulator.waitUntil(() -> { try { return (Boolean) screenField(e, "trackDone"); } catch (Exception x) { return false; } }, 8000);
            e.key(Emulator.FIRE);
            assertEquals(4, GameCanvas.state);
            assertTrue((Boolean) screenField(e, "finished"));
            // After the countdown, each kind-2 unit is expected to be active again (status 1) and
            // each other unit used up (status 3).
            for (int i = 0; i < game.unitRoster.units.size(); i++) {
                Character u = (Character) game.unitRoster.units.elementAt(i);
                assertEquals(u.kind == 2 ? 1 : 3, u.status);
            }
        } finally {
            e.stop();
        }
    }

    @Test
    public void summaryPaysOverAchievedNeedsThenNextLevel() throws Exception {
        Emulator e = LevelTest.play("Cheat-Enabled: true");
        try {
            GameCanvas game = LevelTest.game(e);
            int start = game.stats.coins;
            synchronized (LevelTest.lock(e)) {
                // Needs below zero are over-achieved: 3 over on the first and 1 over on the third,
                // for which the test expects 6 + 3 extra coins.
                game.stats.stat0 = -3;
                game.stats.stat2 = -1;
            }
            // Cheat key '0' ends the level at once, which gives the dialog state 16.
            e.key('0');
            Emulator.waitUntil(() -> GameCanvas.state == 16, 3000);
            e.key(Emulator.FIRE);
            assertEquals(12, GameCanvas.state);
            assertEquals(1, GameCanvas.level);
            assertEquals(start + 6 + 3, game.stats.coins);
            // FIRE is only pressed once the summary animation has reached step 14, and the next
            // level then starts at dialog state 12.
            Emulator.waitUntil(() -> { try { return ((Number) screenField(e, "summaryStep")).intValue() >= 14; } catch (Exception x) { return false; } }, 15000);
            e.key(Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof GameScreen && GameCanvas.state == 16, 15000);
            assertEquals(1, GameCanvas.level);
            assertEquals(12, ((StageDialog) screenField(e, "stageDialog")).state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void endingAfterLevelSevenReturnsToTheMainMenu() throws Exception {
        Emulator e = LevelTest.load(7, "Cheat-Enabled: true", "Fixed-Dtms-Value: 200");
        try {
            // Level seven opens in state 16, and the left soft key leaves it for play (state 4).
            e.key(Emulator.SOFT_LEFT);
            assertEquals(4, GameCanvas.state);
            e.key('0');
            Emulator.waitUntil(() -> GameCanvas.state == 16, 3000);
            e.key(Emulator.FIRE);
            assertEquals(25, GameCanvas.state);
            assertEquals(8, GameCanvas.level);
            // Waits for the last banner step of the ending before FIRE leads back to the main
            // menu.
            Emulator.waitUntil(() -> { try { return ((Number) screenField(e, "bannerStep")).intValue() == ((Number) screenField(e, "trackSteps")).intValue() - 1; } catch (Exception x) { return false; } }, 20000);
            e.key(Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 3000);
            assertTrue(GameCanvas.levelCleared);
        } finally {
            e.stop();
        }
    }
}
