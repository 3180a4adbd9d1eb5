/*
 * Runs a startup sequence as a small state machine kept in the static state field: a language
 * picker (0), an optional scrolling message box (6), full-screen splash images (1, 5 and, when
 * clientLogoEnabled is set, 4), plus dialog states 2 and 3 that are only handled here, not
 * entered. The constructor picks the entry state from whether a default locale is set, and then
 * onKeyPressed and paintContent move between states, either by key or when splashTimer reaches
 * splashDuration. Transitions made by a key or a timer into a splash state call
 * onFocusChanged(false) and then onVisibilityChanged(false), so the old image is dropped and the
 * new one loaded. The sequence ends in returnToMainMenu.
 */
package unnamed;

import Main.WavesMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LanguageMenu extends Screen {
    private String[] languageNames;
    /**
     * Holds the second set of labels for each locale, using the same code-to-slot mapping as
     * languageNames shifted by six.
     */
    private String[] capitalNames;
    /**
     * Set only when the picker state 0 is entered, and it bounds the wrap-around of selectedIndex.
     */
    private short itemCount;
    /**
     * Static, so the highlighted row keeps its value across instances of this menu; navigation
     * keeps it within 0 to itemCount - 1.
     */
    private static byte selectedIndex;
    /**
     * Assigned only by layoutMessageBox, which runs before every entry into state 6, where
     * paintContent reads its y.
     */
    private Rect bannerRect;
    private GameCanvas game;
    /**
     * Milliseconds accumulated in the current splash state, reset to 0 whenever a splash state is
     * left.
     */
    private int splashTimer;
    /**
     * Splash time in milliseconds; with 100 ms frames, 33 frames reach it.
     */
    private int splashDuration = 3300;
    public static byte state;
    /**
     * Image for the current splash state, loaded lazily by onVisibilityChanged and released by
     * onFocusChanged(false).
     */
    private Image splashImage;

    public LanguageMenu() {
        settings.paused = true;
        settings.tickMillis = 70L;
        splashTimer = 0;
        game = (GameCanvas) currentHandler;
        settings.debugMode = true;
        // Each locale code maps to a fixed label slot whatever its position in locales: en 0, fr
        // 1, de 2, it 3, es 4, ptbr 5. A code not in this list leaves its entry null, and the
        // picker draws it as an empty row.
        if (languageNames == null) {
            languageNames = new String[WavesMIDlet.locales.size()];
            for (int index = 0; index < languageNames.length; index++) {
                String code;
                if ((code = (String) WavesMIDlet.locales.elementAt(
                                index)).equals("en")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[0];
                } else if (code.equals("fr")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[1];
                } else if (code.equals("it")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[3];
                } else if (code.equals("de")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[2];
                } else if (code.equals("es")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[4];
                } else if (code.equals("ptbr")) {
                    languageNames[index] =
                                    GameCanvas.languageLabels[5];
                }
            }
        }
        // Same mapping offset by six, so en takes label 6, de label 8 and ptbr label 11.
        if (capitalNames == null) {
            capitalNames = new String[WavesMIDlet.locales.size()];
            for (int index = 0; index < capitalNames.length; index++) {
                String code;
                if ((code = (String) WavesMIDlet.locales.elementAt(
                                index)).equals("en")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[6];
                } else if (code.equals("fr")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[7];
                } else if (code.equals("it")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[9];
                } else if (code.equals("de")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[8];
                } else if (code.equals("es")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[10];
                } else if (code.equals("ptbr")) {
                    capitalNames[index] =
                                    GameCanvas.languageLabels[11];
                }
            }
        }
        // With no default locale the user must choose, so the picker lists one row per locale.
        if (WavesMIDlet.defaultLocale == null) {
            state = 0;
            itemCount = (short) languageNames.length;
            return;
        }
        // Otherwise the first locale in the list is applied at once and the picker is skipped.
        TextRenderer.setLanguage(GameCanvas.currentLanguage = languageIndex(0));
        // The message box, when enabled, comes before the first splash; it needs its layout done
        // before state 6 paints.
        if (WavesMIDlet.sprintScreen) {
            layoutMessageBox();
            state = 6;
            return;
        } else {
            state = 1;
            return;
        }
    }

    /**
     * Resets the shared input object, sets GameFlow.state to 14 only in carrier mode and leaves it
     * as is otherwise, then posts pending value 1 through Screen.
     */
    private void returnToMainMenu() {
        game.input.release();
        game.input.clear();
        GameFlow.state = GameCanvas.carrierMode ? 14 : GameFlow.state;
        Screen.setPendingValue(1);
    }

    protected final void onKeyPressed(int keyCode) {
        // Clears the canvas's last key before dispatching on the current state.
        GameCanvas.lastKey = 0;
        switch (state) {
            case 0:
                switch (keyCode) {
                    case 1:
                    case 18:
                        // Stepping back from the first row wraps to the last: with 6 items, index
                        // 0 becomes -1 and is set to 5.
                        if (--selectedIndex < 0) {
                            selectedIndex = (byte) (itemCount - 1);
                            return;
                        }
                        return;

                    case 6:
                    case 24:
                        // Stepping past the last row wraps back to 0.
                        if (++selectedIndex > itemCount - 1) {
                            selectedIndex = 0;
                        }
                        return;

                    case 8:
                    case 21:
                    case 27:
                        if (selectedIndex >= 0) {
                            // languageIndex reads WavesMIDlet.locales, so it has to run before
                            // that list is emptied and nulled below.
                            TextRenderer.setLanguage(GameCanvas.currentLanguage = languageIndex(
                                            selectedIndex));
                            if (WavesMIDlet.sprintScreen) {
                                layoutMessageBox();
                                state = 6;
                            } else {
                                state = 1;
                            }
                            // The locale list and the label strings are needed only for picking,
                            // so both are released once a choice is made.
                            if (WavesMIDlet.locales != null) {
                                WavesMIDlet.locales.removeAllElements();
                                WavesMIDlet.locales = null;
                            }
                            if (GameCanvas.languageLabels != null) {
                                GameCanvas.languageLabels = null;
                            }
                            // Releases any held image and then loads the one for the new state;
                            // for state 6 neither call loads anything, since it draws no image.
                            onFocusChanged(false);
                            onVisibilityChanged(false);
                            return;
                        }
                        return;

                    default:
                        return;
                }
            case 1:
                switch (keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        // Skips splash 1 and moves straight to splash 5 with a fresh timer.
                        splashTimer = 0;
                        state = 5;
                        onFocusChanged(false);
                        onVisibilityChanged(false);
                        break;
                    default:
                        break;
                }
                return;

            case 2:
                switch (keyCode) {
                    case 21:
                        Screen.setPendingValue(1);
                        break;
                    default:
                        break;
                }
                return;
            // Keys 27 and 29 both drop the image and then run the same steps as returnToMainMenu.
            case 3:
                switch (keyCode) {
                    case 27:
                        onFocusChanged(false);
                        game.input.release();
                        game.input.clear();
                        GameFlow.state = GameCanvas.carrierMode ? 14 : GameFlow.state;
                        Screen.setPendingValue(1);
                        return;
                    case 29:
                        onFocusChanged(false);
                        game.input.release();
                        game.input.clear();
                        GameFlow.state = GameCanvas.carrierMode ? 14 : GameFlow.state;
                        Screen.setPendingValue(1);
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        // Splash 4 is the last step, so confirming leaves the sequence directly.
                        splashTimer = 0;
                        returnToMainMenu();
                        onFocusChanged(false);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                switch (keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        splashTimer = 0;
                        // The extra splash 4 is shown only when clientLogoEnabled is set;
                        // otherwise splash 5 exits the sequence.
                        if (WavesMIDlet.clientLogoEnabled) {
                            state = 4;
                        } else {
                            returnToMainMenu();
                        }
                        onFocusChanged(false);
                        onVisibilityChanged(false);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (keyCode) {
                    case 1:
                    case 18:
                        // previous
                        game.messageWidget.scroll(true);
                        break;
                    case 6:
                    case 24:
                        // next
                        game.messageWidget.scroll(false);
                        return;

                    case 8:
                    case 21:
                    case 27:
                        // Leaving the message box always continues with splash 1.
                        state = 1;
                        onFocusChanged(false);
                        onVisibilityChanged(false);
                        return;

                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only losing focus acts, by releasing the image; gaining focus reloads nothing, and reloading
     * happens only through onVisibilityChanged.
     */
    public final void onFocusChanged(boolean focused) {
        if (!focused && splashImage != null) {
            splashImage = null;
        }
    }

    /**
     * Resets the frame timer on every call. When the argument is false, it loads the image for
     * splash states 1, 4 and 5 if none is held, and then clears the loader cache for every state,
     * including those without an image.
     */
    public final void onVisibilityChanged(boolean hidden) {
        GameCanvas.frameTimer.reset();
        if (!hidden) {
            switch (state) {
                case 1:
                    // Because of this null guard, an image still held from an earlier state would
                    // be kept, which is why callers release it first with onFocusChanged(false).
                    if (splashImage == null) {
                        splashImage = SpriteLoader.loadImage(3073);
                    }
                    break;

                case 4:
                    if (splashImage == null) {
                        splashImage = SpriteLoader.loadImage(3072);
                    }
                    break;

                case 5:
                    if (splashImage == null) {
                        splashImage = SpriteLoader.loadImage(3074);
                    }
                    break;

                default:
                    break;
            }

            SpriteLoader.clearCache();
        }
    }

    private void layoutMessageBox() {
        bannerRect = new Rect();
        // Centers the banner: on a 240-pixel screen with a 200-pixel banner, x = (240 - 200) >> 1
        // = 20.
        bannerRect.x = (GameCanvas.screenWidth - Constants.bannerSize[2])
                        >> 1;
        bannerRect.y = (GameCanvas.screenHeight - Constants.bannerSize[3])
                        >> 1;
        bannerRect.width = Constants.bannerSize[2];
        bannerRect.height = Constants.bannerSize[3];
        game.messageWidget.bounds.height = bannerRect.height;
        // The widget's margin is split evenly on both sides: with a margin of 10, the widget
        // starts at x 25 and is 190 wide inside that banner.
        game.messageWidget.bounds.width = bannerRect.width - game.messageWidget.margin;
        game.messageWidget.bounds.x = bannerRect.x + (game.messageWidget.margin >> 1);
        game.messageWidget.bounds.y = bannerRect.y;
        // The number of visible lines comes from the banner height, e.g. 150 / 15 spacing = 10
        // lines.
        int lines = bannerRect.height / TextRenderer.lineSpacing;
        String text = "";
        // The text starts with a newline and ends with string 103; without sprintScreen it stays
        // empty.
        if (WavesMIDlet.sprintScreen) {
            text = new StringBuffer("\nZeta Pulse ").append(TextRenderer.strings.get(103)).toString();
        }
        game.messageWidget.show(text, lines);
    }

    public final void paintContent(Graphics graphics) {
        int buttonHeight;
        switch (state) {
            case 0:
                // The frame delta drives the blink phase that shows and hides the highlight on the
                // selected row.
                GameCanvas.frameTimer.tick();
                GameCanvas.updateBlink(GameCanvas.frameTimer.deltaMillis);
                GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth,
                                GameCanvas.screenHeight,
                                Constants.backgroundColors,
                                Constants.squareStyle);
                GameCanvas.drawPanel(graphics, (GameCanvas.screenWidth
                                - Constants.bannerSize[2])
                                >> 1,
                                (GameCanvas.screenHeight
                                                - Constants.bannerSize[3])
                                                >> 1,
                                Constants.bannerSize[2], Constants.bannerSize[3],
                                Constants.frameColorsB, Constants.squareStyle);
                // Rounds an odd button height up to even, e.g. 25 becomes 26, and the gap is a
                // third of that, 8.
                if ((buttonHeight = Constants.buttonSize[3])
                                % 2 != 0) {
                    buttonHeight++;
                }
                int gap = buttonHeight / 3;
                TextRenderer.renderer.setFont(TextRenderer.titleFont);
                // Centers the stack of rows vertically: on a 320-pixel screen with 6 rows of 26 +
                // 8, y = 160 - (204 >> 1) = 58.
                int y = (GameCanvas.screenHeight >> 1)
                                - (((gap + buttonHeight)
                                                * itemCount) >> 1);
                // Subtraction binds before the shift, so this is ((26 - 16) >> 1) - 1 = 4 for a
                // 16-pixel font.
                int textOffset = (buttonHeight
                                - TextRenderer.fontHeight >> 1) - 1;
                for (byte index = 0; index < itemCount; index++) {
                    GameCanvas.drawPanel(graphics, (GameCanvas.screenWidth
                                    - Constants.buttonSize[2])
                                    >> 1, y,
                                    Constants.buttonSize[2],
                                    Constants.buttonSize[3],
                                    Constants.frameColorsA,
                                    Constants.roundedStyle);
                    // The selected row gets a second panel drawn over the base one, but only
                    // during the blink's on phase.
                    if (index == selectedIndex
                                    && GameCanvas.blinkOn) {
                        GameCanvas.drawPanel(graphics,
                                        (GameCanvas.screenWidth
                                                        - Constants.buttonSize[2])
                                                        >> 1,
                                        y,
                                        Constants.buttonSize[2],
                                        Constants.buttonSize[3],
                                        Constants.frameColorsC,
                                        Constants.roundedStyle);
                    }
                    TextRenderer.renderer.drawString(graphics,
                                    languageNames[index],
                                    GameCanvas.screenWidth >> 1,
                                    y + textOffset, 17);
                    // Each row advances by the even button height plus the gap.
                    y += buttonHeight + gap;
                }
                GameCanvas.drawSoftKeys(graphics, 7, -1);
                return;

            case 1:
                GameCanvas.frameTimer.tick();
                // A frame longer than a second is not counted, so a single long stall cannot skip
                // the splash.
                if (GameCanvas.frameTimer.deltaMillis <= 1000) {
                    splashTimer += GameCanvas.frameTimer.deltaMillis;
                }
                // When time is up, splash 1 always moves on to splash 5, swapping images through
                // the focus and visibility calls.
                if (splashTimer >= splashDuration) {
                    splashTimer = 0;
                    state = 5;
                    onFocusChanged(false);
                    onVisibilityChanged(false);
                    return;
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight);
                BaseCanvas.drawImageAt(graphics, splashImage, GameCanvas.screenWidth >> 1,
                                GameCanvas.screenHeight >> 1, 3);
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                // The arrow sits 4 pixels in from the bottom-right corner when soft keys are
                // reversed, and from the bottom-left otherwise.
                if (GameCanvas.softkeysReversed) {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>",
                                    GameCanvas.screenWidth - 4,
                                    GameCanvas.screenHeight - 4,
                                    40);
                    return;
                } else {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>", 4,
                                    GameCanvas.screenHeight - 4,
                                    36);
                    return;
                }

            // A full-screen background, a centered dialog panel and a centered button carrying
            // string 0, with its text raised by half a font height to sit in the middle.
            case 3:
                GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth,
                                GameCanvas.screenHeight,
                                Constants.backgroundColors,
                                Constants.squareStyle);
                GameCanvas.drawPanel(graphics, (GameCanvas.screenWidth
                                - Constants.dialogSize[2])
                                >> 1,
                                (GameCanvas.screenHeight
                                                - Constants.dialogSize[3])
                                                >> 1,
                                Constants.dialogSize[2],
                                Constants.dialogSize[3],
                                Constants.frameColorsB,
                                Constants.roundedStyle);
                GameCanvas.drawPanel(graphics, (GameCanvas.screenWidth
                                - Constants.buttonSize[2])
                                >> 1,
                                (GameCanvas.screenHeight
                                                - Constants.buttonSize[3])
                                                >> 1,
                                Constants.buttonSize[2],
                                Constants.buttonSize[3],
                                Constants.frameColorsA,
                                Constants.roundedStyle);
                TextRenderer.renderer.setFont(TextRenderer.titleFont);
                TextRenderer.renderer.drawString(graphics,
                                TextRenderer.strings.get(0),
                                GameCanvas.screenWidth >> 1,
                                (GameCanvas.screenHeight >> 1)
                                                - (TextRenderer.fontHeight >> 1)
                                                - 1,
                                17);
                GameCanvas.drawSoftKeys(graphics, 8, 1);
                return;

            case 4:
                GameCanvas.frameTimer.tick();
                if (GameCanvas.frameTimer.deltaMillis <= 1000) {
                    splashTimer += GameCanvas.frameTimer.deltaMillis;
                }
                // When time runs out, splash 4 ends the sequence the same way its confirm key
                // does.
                if (splashTimer >= splashDuration) {
                    splashTimer = 0;
                    returnToMainMenu();
                    onFocusChanged(false);
                    return;
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight);
                BaseCanvas.drawImageAt(graphics, splashImage, GameCanvas.screenWidth >> 1,
                                GameCanvas.screenHeight >> 1, 3);
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                if (GameCanvas.softkeysReversed) {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>",
                                    GameCanvas.screenWidth - 4,
                                    GameCanvas.screenHeight - 4,
                                    40);
                    return;
                } else {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>", 4,
                                    GameCanvas.screenHeight - 4,
                                    36);
                    return;
                }
            case 5:
                GameCanvas.frameTimer.tick();
                if (GameCanvas.frameTimer.deltaMillis <= 1000) {
                    splashTimer += GameCanvas.frameTimer.deltaMillis;
                }
                // When time runs out, this follows the same branch as the confirm key in
                // onKeyPressed state 5.
                if (splashTimer >= splashDuration) {
                    splashTimer = 0;
                    if (WavesMIDlet.clientLogoEnabled) {
                        state = 4;
                    } else {
                        returnToMainMenu();
                    }
                    onFocusChanged(false);
                    onVisibilityChanged(false);
                    return;
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight);
                BaseCanvas.drawImageAt(graphics, splashImage, GameCanvas.screenWidth >> 1,
                                GameCanvas.screenHeight >> 1, 3);
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                if (GameCanvas.softkeysReversed) {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>",
                                    GameCanvas.screenWidth - 4,
                                    GameCanvas.screenHeight - 4,
                                    40);
                } else {
                    TextRenderer.renderer.drawString(graphics,
                                    " >>", 4,
                                    GameCanvas.screenHeight - 4,
                                    36);
                }
                break;

            // Redraws the background and banner every frame, then lets the message widget paint
            // its scrolled text starting at the banner's top.
            case 6:
                GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth,
                                GameCanvas.screenHeight,
                                Constants.backgroundColors,
                                Constants.squareStyle);
                GameCanvas.drawPanel(graphics, (GameCanvas.screenWidth
                                - Constants.bannerSize[2])
                                >> 1,
                                (GameCanvas.screenHeight
                                                - Constants.bannerSize[3])
                                                >> 1,
                                Constants.bannerSize[2],
                                Constants.bannerSize[3],
                                Constants.frameColorsB,
                                Constants.squareStyle);
                GameCanvas.drawSoftKeys(graphics, 5, -1);
                game.messageWidget.paint(graphics, bannerRect.y);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the fixed label slot for the locale code at the given list position, using the same
     * numbering as the constructor (it is 3, de is 2); it returns -1 when the code is null or not
     * listed.
     */
    private static int languageIndex(int index) {
        String code;
        if ((code = (String) WavesMIDlet.locales.elementAt(
                        index)) != null) {
            if (code.equals("en")) {
                return 0;
            }
            if (code.equals("fr")) {
                return 1;
            }
            if (code.equals("it")) {
                return 3;
            }
            if (code.equals("de")) {
                return 2;
            }
            if (code.equals("es")) {
                return 4;
            }
            if (code.equals("ptbr")) {
                return 5;
            }
        }
        return -1;
    }
}
