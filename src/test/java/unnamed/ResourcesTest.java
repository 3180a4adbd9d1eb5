/*
 * Sets up a headless MicroEmulator device once, before any test, so that image creation works
 * without a MIDlet. Each test then loads a resource by its numeric id through SpriteLoader and
 * checks sizes, offsets, colours or strings. Files read field by field are opened with
 * SpriteLoader.open, read in order with DataReader's static reads, and closed again, because those
 * reads depend on the stream that is currently open. The colour test samples each frame's centre
 * pixel and compares colours one channel at a time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Loads through the real loader what the game needs: sheets with images, Sprite2s, a level, fonts and texts. */
public class ResourcesTest {

    /** Image.createImage needs a MicroEmulator device: the 240x320 one, without a MIDlet. */
    @BeforeClass
    public static void device() throws Exception {
        // Set first, so that the AWT-backed J2SE display and font manager built below can run
        // without a screen.
        System.setProperty("java.awt.headless", "true");
        // Each getter returns the one instance built with the context, and the display is given
        // the context itself; resource names without a leading slash resolve relative to the test
        // class's package.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return ResourcesTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // DeviceImpl reads the device descriptor from the classpath, and setDevice makes that
        // device current for every later Image.createImage.
        DeviceFactory.setDevice(DeviceImpl.create(context, ResourcesTest.class.getClassLoader(),
            "org/microemu/device/large/device.xml", J2SEDevice.class));
    }

    @Test
    public void spriteSheetWithItsImage() {
        // The HUD sheet's 12 frames share one image that is 24 pixels tall, the same height as
        // frame 7.
        SpriteFrame[] hud = SpriteLoader.loadSprites(52224);
        assertEquals(12, hud.length);
        assertEquals(24, hud[7].width);
        assertEquals(24, hud[7].height);
        assertEquals(166, hud[6].getDrawX(0));
        assertNotNull(hud[0].image);
        assertEquals(24, hud[0].image.getHeight());
        SpriteFrame[] summary = SpriteLoader.loadSprites(33792);
        assertEquals(8, summary.length);
        assertEquals(14, summary[6].width);
    }

    @Test
    public void sprite2WithItsParts() {
        Sprite2 slots = SpriteLoader.loadSprite2(12288);
        // Parts come from the id just after the Sprite2's own id (12289 after 12288) and are
        // attached before any bounds are asked for.
        slots.setParts(SpriteLoader.loadSprites(12289));
        ClipRect box = slots.getBounds(9);
        assertEquals(0, box.x);
        assertEquals(0, box.y);
        assertEquals(20, box.width);
        assertEquals(20, box.height);
        Sprite2 marks = SpriteLoader.loadSprite2(15360);
        marks.setParts(SpriteLoader.loadSprites(15361));
        assertEquals(16, marks.getBounds(6).width);
        // animation 1 (the Marquee's): 3 segments from segment 4, played once
        assertEquals(3, marks.animations[1] & 1023);
        assertEquals(4, marks.animations[1] >>> 16);
        // The low 6 bits of segment 4's kind index into codes, and that code is expected to be
        // 100.
        assertEquals(100, marks.codes[marks.kinds[4] & 63]);
    }

    /**
     * What a player matches can be told apart by sight: the four puzzle tiles, their slot symbols,
     * the 40 grid symbols and the map marks of the kinds of object each have their own colour, and
     * a need's tile, slot symbol, HUD icon, upgrade-panel icon and map mark share one.
     */
    @Test
    public void framesToMatchHaveTheirOwnColours() {
        SpriteFrame[] puzzle = SpriteLoader.loadSprites(17408);
        SpriteFrame[] grid = SpriteLoader.loadSprites(18432);
        SpriteFrame[] hud = SpriteLoader.loadSprites(52224);
        SpriteFrame[] panel = SpriteLoader.loadSprites(33792);
        SpriteFrame[] marks = SpriteLoader.loadSprites(12289);
        // Each unordered pair j < i is checked once; the || skips the puzzle check from i = 4 and
        // the marks check from i = 7, so their arrays are never indexed past those counts.
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < i; j++) {
                assertTrue(apart(colour(grid[i]), colour(grid[j])));
                assertTrue(i >= 4 || apart(colour(puzzle[i]), colour(puzzle[j])));
                assertTrue(i >= 7 || apart(colour(marks[i]), colour(marks[j])));
            }
        }
        // For need k, the tile puzzle[k], its slot symbol puzzle[4 + k], HUD icon hud[2 + k],
        // panel icon panel[1 + k] and map mark marks[k] must match exactly.
        for (int k = 0; k < 4; k++) {
            assertEquals(colour(puzzle[k]), colour(puzzle[4 + k]));
            assertEquals(colour(puzzle[k]), colour(hud[2 + k]));
            assertEquals(colour(puzzle[k]), colour(panel[1 + k]));
            assertEquals(colour(puzzle[k]), colour(marks[k]));
        }
    }

    /** The frame's colour at its centre. */
    private static int colour(SpriteFrame frame) {
        // Integer halving: a 24-wide frame at sourceX 48 is sampled at x 60.
        return Emulator.pixel(frame.image, frame.sourceX + frame.width / 2, frame.sourceY + frame.height / 2);
    }

    /** Told apart by eye: at least 48 apart in red, green or blue. */
    private static boolean apart(int a, int b) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is skipped; >> binds tighter than
        // &. For example, 0x2040 and 0x2070 differ by 48 in blue, so they are apart.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 255) - (b >> shift & 255)) >= 48) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fontRecolouredByItsPalette() {
        // The palette bytes come from id 2055. The 96 frames are indexed by character minus 32, so
        // they cover codes 32 to 127.
        SpriteFrame[] font = SpriteLoader.loadSprites(2048, SpriteLoader.loadBytes(2055));
        assertEquals(96, font.length);
        assertEquals(16, font['A' - 32].height);
        // Only font[0]'s image is scanned, across its full width and height.
        int w = font[0].image.getWidth(), h = font[0].image.getHeight();
        int[] pixels = new int[w * h];
        // Uses the MIDP argument order (data, offset, scanlength, x, y, width, height), with one
        // row of w pixels per scan line.
        font[0].image.getRGB(pixels, 0, w, 0, 0, w, h);
        boolean recoloured = false;
        for (int i = 0; i < pixels.length; i++) {
            // Opaque 0xFFFFE040 anywhere in the image counts as the palette having been applied;
            // |= keeps the flag true once any pixel matches.
            recoloured |= pixels[i] == 0xFFFFE040;
        }
        assertTrue(recoloured);
    }

    @Test
    public void levelMapAndUnitFile() {
        TileMap map = new TileMap();
        // On a 16-column map, tile 84 is row 5, column 4.
        map.load(Constants.levelMapIds[0]);
        assertEquals(16, map.rows);
        assertEquals(16, map.cols);
        assertNotNull(map.tiles[84]);
        // The unit file starts with a slot count and that many ints, then the unit count and a
        // tile index; these must be read in this order from the open stream.
        SpriteLoader.open(Constants.unitFileIds[0]);
        int slotCount = DataReader.readInt();
        for (int i = 0; i < slotCount; i++) {
            DataReader.readInt();
        }
        int units = DataReader.readInt();
        int tile = DataReader.readInt();
        // The stream is closed before the checks run, so a failed assertion does not leave it
        // open.
        SpriteLoader.close();
        assertTrue(units > 0);
        // Must be a valid index on the 16 by 16 map, that is 0 to 255.
        assertTrue(tile >= 0 && tile < map.rows * map.cols);
    }

    @Test
    public void englishTexts() {
        // The text file holds a count followed by that many strings.
        SpriteLoader.open(1024);
        String[] texts = new String[DataReader.readInt()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = DataReader.readString();
        }
        SpriteLoader.close();
        assertTrue(texts.length >= 107);
        assertEquals("OK", texts[1]);
        assertEquals("Shop", texts[61]);
    }

    @Test
    public void splashImages() {
        assertEquals(176, SpriteLoader.loadImage(3073).getWidth());
        assertEquals(120, SpriteLoader.loadImage(3074).getHeight());
        assertEquals(60, SpriteLoader.loadImage(3072).getHeight());
    }
}
