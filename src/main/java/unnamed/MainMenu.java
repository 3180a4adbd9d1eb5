package unnamed;

import Main.WavesMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Main menu (flow value 0): play, the upsell item when WavesMIDlet.upsellEnabled, and exit,
 * laid out with ListView as GameScreen lays out its pause menu. Item ids are text ids.
 */
final class MainMenu extends Screen {
    static final int PLAY = 107, EXIT = 108, MORE_GAMES = 109;
    final ListView list;
    private final GameCanvas game;

    MainMenu() {
        // Menu frames run every 70 ms.
        settings.tickMillis = 70L;
        game = (GameCanvas) currentHandler;
        // The upsell label follows More-Games-Name: text 109, 110 or 111 for moreGamesMode 0, 1, 2.
        int[] actions = WavesMIDlet.upsellEnabled
            ? new int[] { PLAY, MORE_GAMES + WavesMIDlet.moreGamesMode, EXIT }
            : new int[] { PLAY, EXIT };
        int count = actions.length;
        (list = new ListView(game)).allocate(1);
        list.cellRect = new Rect(0, 0, Constants.buttonSize[2], Constants.buttonSize[3]);
        list.backgroundRect = new Rect(GameCanvas.screenWidth - Constants.bannerSize[2] >> 1,
            GameCanvas.screenHeight - Constants.bannerSize[3] >> 1, Constants.bannerSize[2], Constants.bannerSize[3]);
        list.setListRect(list.backgroundRect);
        list.setVisibleRows(count);
        list.setItem(0, actions, null, -1, count, -1, -1, 7, -1);
        list.resetVisible();
        list.visibleRows = count;
        // Rows centred in the banner with half a row between them; an odd row height is rounded up.
        int rowHeight = list.cellRect.height + 1 & ~1;
        // With 3 rows of 26 px, the block is 3*26 + 2*13 = 104 px, centred in the list rectangle's
        // height.
        int y = list.listRect.y + (list.listRect.height - (count * rowHeight + (count - 1) * (rowHeight >> 1)) >> 1);
        for (int i = 0; i < count; i++, y += rowHeight + (rowHeight >> 1)) {
            // Rows are centred horizontally; each cell and its item share the same position.
            list.cells[i].x = list.items[i].x = GameCanvas.screenWidth >> 1;
            list.cells[i].y = list.items[i].y = y;
        }
    }

    protected void onKeyPressed(int key) {
        switch (key) {
            case 1:
            case 18:
                GameCanvas.cursorStep = 0;
                list.moveUp(0);
                break;
            case 6:
            case 24:
                GameCanvas.cursorStep = 0;
                list.moveDown(0);
                break;
            case 8:
            case 21:
            case 27:
                // The selected row's id is its text id, so the label doubles as the action.
                int action = list.items[list.itemStates[0].index].id;
                if (action == PLAY) {
                    // After the ending (level 8) a new game starts from the first level with no coins.
                    if (GameCanvas.level >= Constants.maxLevel) {
                        GameCanvas.level = 0;
                        // A fresh Stats brings coins and savedCoins back to 30 and zeroes the shop
                        // items.
                        game.stats = new Stats();
                    }
                    // The flow value is set before the screen ends itself, as GameFlow requires.
                    GameFlow.state = 11;
                    Screen.setPendingValue(1);
                } else if (action == EXIT) {
                    game.exit();
                } else {
                    game.openUrl(WavesMIDlet.upsellUrl);
                }
                break;
            default:
                break;
        }
    }

    protected void onVisibilityChanged(boolean hidden) {
        GameCanvas.frameTimer.reset();
    }

    protected void paintContent(Graphics g) {
        // The tick must come first, since updateBlink reads the delta it produces.
        GameCanvas.frameTimer.tick();
        GameCanvas.updateBlink(GameCanvas.frameTimer.deltaMillis);
        GameCanvas.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, Constants.backgroundColors,
            Constants.squareStyle);
        // The banner is drawn before the list so the rows appear on top of it.
        GameCanvas.drawPanel(g, list.backgroundRect.x, list.backgroundRect.y, Constants.bannerSize[2],
            Constants.bannerSize[3], Constants.frameColorsB, Constants.squareStyle);
        list.paintList(g, 0);
    }
}
