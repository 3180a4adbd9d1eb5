package unnamed;

public final class Constants {
    public static int[] timeLimit = { 20, 15, 25, 30, 0 };
    public static byte offsetX = -11;
    public static byte offsetY = -36;
    public static int gridSize = 8;
    public static final short[][] spriteOffsetsA = {{11, 239}, {41, 176}, {25, 92}, {43, 19}, {144, -14}, {146, 50}, {135, 138}, {173, 194}};
    public static final short[][] spriteOffsetsB = {{7, 239}, {27, 176}, {1, 106}, {11, 36}, {111, -1}, {115, 69}, {117, 152}, {138, 220}};
    public static int[] segmentLengths = { 0, 26, 226, 45 };
    public static int hudTop = 12;
    public static int hudLeft = 18;
    public static int hudWidth = 17;
    public static int hudHeight = 36;
    public static int[] labelRect = { 170, 7, 56, 18 };
    public static String clockText = "00 : 99";
    public static String clockSeparator = " : ";
    public static final int[] colorMapA = { 3, 3, 22, 14 };
    public static final byte[] colorMapB = { 1, 3, 22, 14 };
    public static final byte[] colorMapC = { 2, 3, 47, 14 };
    public static final int[] colorMapD = { 133, 3, 47, 14 };
    public static final byte[] shadeMap = { 0, 3, 57, 14 };
    public static int[] panelRowsA = { 0, 0, 40, 19 };
    public static int[] panelRowsB = { 0, 0, 17, 17 };
    public static int panelGap = 10;
    public static int[] buttonSize = { 0, 0, 156, 22 };
    public static int[] cellSizeA = { 0, 0, 236, 145 };
    public static int[] cellSizeB = { 0, 0, 236, 89 };
    public static int[] bannerSize = { 0, 0, 195, 246 };
    public static int[] bannerAlt = { 0, 0, 195, 180 };
    public static int boardWidth = 200;
    public static int boardHeight = 90;
    public static int boardMargin = 22;
    public static int[] iconRowA = { 0, 0, 240, 141 };
    public static int[] iconRowB = { 0, 0, 188, 37 };
    public static int[] iconRowC = { 0, 0, 28, 28 };
    public static int[] iconRowD = { 0, 0, 87, 22 };
    public static int[] dialogSize = { 0, 0, 209, 35 };
    public static int[] backgroundColors = { 14927264 };
    public static int[] paletteB = { 1379330, 6373919, 13347695 };
    public static int[] paletteC = { 14400102, 9785882 };
    public static int[] paletteD = { 10324561, 3216648 };
    public static int[] paletteE = { 6373919 };
    public static int[] paletteF = { 11159313 };
    public static int[] alertColors = { 16711680, 16777215, -1 };
    public static int[] highlightColors = { 0, 16711680, 16711935, -1 };
    public static int[] thresholds = { 0, 0, 60000, 40000, 30000, 20000, 15000, 10000 };
    public static int[] accentColors = { 16776960, 4994593 };
    public static int[] paletteG = { 1379330, 6373919, -1 };
    public static byte focusIndexA = 1;
    public static byte focusIndexB = 2;
    public static int[] frameColorsA = { 1970692, 4795672, 7620908 };
    public static int[] frameColorsB = { 1379330, 6373919, 12026952 };
    public static int[] frameColorsC = { 1970692, 4534555, 4994593 };
    public static int[] frameColorsD = { 6042892, 9263910, 2296835 };
    public static int[] warningColors = { 16711680, -1 };
    public static int maxScore = 5000;
    public static int maxLevel = 8;
    public static int bonusScore = 2000;
    public static int[] tintColors = { 1379330, 16777215 };
    public static int startDelay = 1000;
    public static int endDelay = 1000;
    public static int[] rankColors = { 10248751, 2234128, 4139550 };
    public static final int[] timerSteps = { 60, 64, 62, 63, 100 };
    public static short maxSpeed = 150;
    public static final int[] glowColors = { 394242, 11827769 };
    public static final int[] flashColors = { 5777152, 5777152 };
    public static int[] tileIdsA = { 7168, 22528, 20480, 24576, 26624, 27648, 28672, 29696 };
    public static int[] tileIdsB = { 30728, 30729, 30730, 30731, 30732, 30733, 30734, 30735 };
    public static int[] tileIdsC = { 30720, 30721, 30722, 30723, 30724, 30725, 30726, 30727 };
    public static byte[] tileFlags = { 16, 16, 15, 15, 15, 15, 15, 15 };
    public static short[][] levelTable = { (new short[0]), {235, 300, 400, 500, 650, 650}, {300, 400, 500, 600, 700, 700}, {400, 500, 600, 700, 750, 750}, {500, 550, 600, 700, 800, 800}, {600, 650, 700, 750, 850, 850}, {650, 700, 750, 800, 900, 900}, {700, 750, 800, 850, 940, 940}};
    public static short[] pointsTableA = { 0, 30100, 28300, 24300, 22300, 20300, 18300, 15300 };
    public static short[] pointsTableB = { 0, 3500, 3000, 2500, 2000, 1500, 1000, 500 };
    public static short[] pointsTableC = { 0, 0, 3500, 3000, 2500, 2000, 1500, 1000 };
    public static byte menuCursorSize = 36;
    // ---- section B ----
    /** Status-bar need cell, the same box as colorMapB. */
    public static final byte[] statSlotRect = colorMapB;
    /** Results and countdown panel, and the unit panel (x, y, w, h). */
    public static int[] panelSize = { 0, 0, 236, 145 };
    public static int[] unitPanelSize = bannerAlt;
    /** Countdown track: width, room above it for the icon, step count (150 ms each), thickness. */
    public static int trackWidth = 180;
    public static int trackHeight = 40;
    public static int trackSteps = 20;
    public static int trackPad = 10;
    // ---- end B ----
    // ---- section C ----
    // ---- end C ----
    // ---- section D ----
    public static int[] cellFill = { 1379330, 13347695 };
    public static int[] colors = { 0, 3216648 };
    // ---- end D ----
}
