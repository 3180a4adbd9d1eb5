/*
 * Starts the real MIDlet in the Emulator with JAD property lines, drives it with key presses and
 * lifecycle calls, and polls static state such as LanguageMenu.state, GameCanvas.state and
 * WavesMIDlet's fields until it changes. Because results are read from static fields, every test
 * stops its emulator before the next test starts, mostly in a finally block. The start-up states
 * the tests observe are 0 for the language picker, 6 for carrier info, 1 and 4 then 5 for the
 * splashes and client logo, then the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Main.WavesMIDlet;

/** Start-up, each case through the real MIDlet with a JAD's properties. */
public class StartupTest {
    /**
     * Takes the item count from the list's first item state and reads the ids of that many items.
     */
    private static int[] menuItems(MainMenu menu) {
        int[] ids = new int[menu.list.itemStates[0].count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.list.items[i].id;
        }
        return ids;
    }

    @Test
    public void jadPropertiesAreRead() throws Exception {
        // Each property is given as one "Key: value" line, the way it appears in a JAD.
        Emulator e = Emulator.start("Locale: en,fr", "Client-Logo-Enabled: true", "Sprint-Screen: true",
            "Cheat-Enabled: true", "Softkey-Reverse: true", "Fixed-Dtms-Value: 40", "Upsell-Enabled: true",
            "Upsell-URL: http://localhost/more", "Wap-Type: 2", "More-Games-Name: Get More Games");
        try {
            // Two locales and no default give start state 0, the picker; with English alone,
            // StartTest sees state 1.
            assertEquals(2, WavesMIDlet.locales.size());
            assertNull(WavesMIDlet.defaultLocale);
            assertTrue(WavesMIDlet.clientLogoEnabled && WavesMIDlet.sprintScreen && WavesMIDlet.cheatEnabled);
            assertTrue(GameCanvas.softkeysReversed);
            assertEquals(40, WavesMIDlet.fixedDtms);
            assertTrue(WavesMIDlet.upsellEnabled);
            assertEquals("http://localhost/more", WavesMIDlet.upsellUrl);
            assertEquals(2, WavesMIDlet.moreGamesMode);
            assertEquals(0, LanguageMenu.state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void languagePickWrapsAndApplies() throws Exception {
        // The space in "en, fr,de" must not break the list. UP from en wraps to de, DOWN wraps to
        // en, DOWN reaches fr, and FIRE picks index 1.
        Emulator e = Emulator.start("Locale: en, fr,de");
        try {
            assertEquals(0, LanguageMenu.state);
            // Up from the first language wraps to the last, down from the last back to the first.
            e.keys(Emulator.UP, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
            Emulator.waitUntil(() -> LanguageMenu.state == 1, 2000);
            assertEquals(1, GameCanvas.currentLanguage);
            // Once a language is chosen, the locale list is released.
            assertNull(WavesMIDlet.locales);
        } finally {
            e.stop();
        }
    }

    @Test
    public void carrierInfoScrollsThenGoesOn() throws Exception {
        Emulator e = Emulator.start("Sprint-Screen: true");
        try {
            // Sprint-Screen makes carrier info, state 6, the first screen.
            assertEquals(6, LanguageMenu.state);
            TextBlock box = ((GameCanvas) e.canvas).messageWidget;
            assertTrue(box.lines.length > box.visibleLines);
            // Down scrolls until the last line shows, up back to the first.
            int last = Math.max(0, box.lines.length - box.visibleLines);
            for (int i = 0; i <= last; i++) {
                assertEquals(i, box.top);
                e.key(Emulator.DOWN);
            }
            assertEquals(last, box.top);
            e.key(Emulator.UP);
            assertEquals(Math.max(0, last - 1), box.top);
            e.key(Emulator.FIRE);
            assertEquals(1, LanguageMenu.state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void splashesAdvanceByTimeThenMainMenu() throws Exception {
        Emulator e = Emulator.start();
        try {
            // Splashes that advance on time alone must take over 2.5 seconds to reach state 5.
            long start = System.currentTimeMillis();
            Emulator.waitUntil(() -> LanguageMenu.state == 5, 6000);
            assertTrue(System.currentTimeMillis() - start > 2500);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 6000);
        } finally {
            e.stop();
        }
    }

    @Test
    public void splashesAndClientLogoAdvanceOnSelect() throws Exception {
        Emulator e = Emulator.start("Client-Logo-Enabled: true");
        try {
            // FIRE skips the first splash to state 5, and SOFT_LEFT then moves on to the client
            // logo at state 4.
            e.key(Emulator.FIRE);
            assertEquals(5, LanguageMenu.state);
            e.key(Emulator.SOFT_LEFT);
            assertEquals(4, LanguageMenu.state);
            e.key(Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 2000);
        } finally {
            e.stop();
        }
    }

    @Test
    public void mainMenuHasPlayAndExitAndExitEnds() throws Exception {
        Emulator e = Emulator.start();
        try {
            // Two FIREs pass the two splashes without waiting for their timers.
            e.keys(Emulator.FIRE, Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 2000);
            assertArrayEquals(new int[] { MainMenu.PLAY, MainMenu.EXIT }, menuItems((MainMenu) e.screen()));
            // With focus on PLAY, UP reaches EXIT, and selecting it destroys the MIDlet.
            e.keys(Emulator.UP, Emulator.FIRE);
            Emulator.waitUntil(e::destroyed, 2000);
        } finally {
            e.stop();
        }
    }

    @Test
    public void mainMenuShowsUpsellItem() throws Exception {
        Emulator e = Emulator.start("Upsell-Enabled: true", "Upsell-URL: http://localhost/more", "Wap-Type: 2",
            "More-Games-Name: Get More Games");
        try {
            e.keys(Emulator.FIRE, Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 2000);
            // The upsell item's id is expected to be MORE_GAMES + 2, matching the Wap-Type of 2
            // given above.
            assertArrayEquals(new int[] { MainMenu.PLAY, MainMenu.MORE_GAMES + 2, MainMenu.EXIT },
                menuItems((MainMenu) e.screen()));
        } finally {
            e.stop();
        }
    }

    @Test
    public void pauseAndResumeOpenThePauseMenu() throws Exception {
        Emulator e = Emulator.start();
        try {
            e.keys(Emulator.FIRE, Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof MainMenu, 2000);
            e.key(Emulator.FIRE);
            Emulator.waitUntil(() -> e.screen() instanceof GameScreen, 10000);
            // Hidden and shown again while the level loads: the load goes on, no pause menu opens.
            e.access.pauseApp();
            e.access.startApp();
            // State 1 is held while the level loads; the test waits for it to end, then checks
            // that play starts in level 0's first state.
            Emulator.waitUntil(() -> GameCanvas.state != 1, 10000);
            int playing = GameCanvas.state;
            assertEquals(Constants.firstStates[0], playing);
            e.access.pauseApp();
            e.access.startApp();
            // Pausing during play opens the pause menu, state 2, and previousState keeps the
            // playing state so it can be resumed.
            Emulator.waitUntil(() -> GameCanvas.state == 2, 2000);
            assertEquals(playing, GameCanvas.previousState);
            // The pause menu's first item resumes where the game was.
            e.key(Emulator.SOFT_LEFT);
            assertEquals(playing, GameCanvas.state);
        } finally {
            e.stop();
        }
    }

    @Test
    public void exitFromTheEmulatorStopsTheLoop() throws Exception {
        Emulator e = Emulator.start();
        // destroyApp must end the game loop thread by itself; stop runs only afterwards, outside
        // any finally.
        e.access.destroyApp(true);
        Emulator.waitUntil(() -> !e.canvas.loop.isAlive(), 2000);
        assertFalse(e.canvas.loop.isAlive());
        e.stop();
    }
}
