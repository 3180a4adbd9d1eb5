package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, its canvas is the current displayable and paints its first screen. */
public class StartTest {
    @Test
    public void canvasIsCurrentAndPaintsFirstScreen() throws Exception {
        Emulator e = Emulator.start();
        try {
            // The game canvas, not some other displayable, is what the display shows.
            assertSame(e.canvas, e.display().getCurrent());
            assertTrue(e.canvas instanceof TextRenderer);
            assertTrue(e.screen() instanceof LanguageMenu);
            // English only: no picker, the first splash on a white screen.
            assertEquals(1, LanguageMenu.state);
            // 240x320 are the large device's screen size.
            assertEquals(240, GameCanvas.screenWidth);
            assertEquals(320, GameCanvas.screenHeight);
            assertEquals(0xFFFFFF, Emulator.pixel(e.snapshot(), 1, 1));
        } finally {
            e.stop();
        }
    }
}
