/*
 * Drives a menu list with up to seven items and one saved cursor state for each screen index.
 * Items hold label ids, target menus and pixel positions, and itemStates hold each state's cursor,
 * count, title, soft keys and back and fallback menus. visibleIndex maps display rows to item
 * indices so the list can scroll. allocate must run first because it builds listRect and the
 * arrays. A caller then sizes the list with layoutColumn or setListRect, fills a state with
 * setItem, places the items with setItemLabels, moves the cursor with moveUp or moveDown, draws
 * with paint or paintList and reads the chosen destination with getTargetMenu or getBackMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView {
    /**
     * Shared origin for the wrapped body text that paint and paintList draw on their text-only
     * states.
     */
    public static int textX;
    public static int textY;
    public Rect listRect;
    /**
     * Number of display rows in use, 7 after allocate; visibleIndex and cells always have seven
     * slots.
     */
    public int capacity;
    public int visibleRows;
    public Rect spareRect;
    public Rect backgroundRect;
    public Rect titleRect;
    public Rect highlightRect;
    public Rect cellRect;
    public Rect upArrow;
    public Rect downArrow;
    public Rect footerRect;
    public int itemCount;
    public int stateCount;
    public ListItem[] items;
    public ItemState[] itemStates;
    public ItemCell[] cells;
    Image icons;
    /**
     * 0 is a scrolling vertical column of buttons, 1 shows only the cursor's item in a single cell
     * with up and down arrows; setMode rejects any other value.
     */
    public int mode;
    private GameCanvas owner;
    /**
     * Right shift applied to the row padding to get the gap between rows: 1 (half the padding) on
     * screens taller than 220 pixels, 2 (a quarter) otherwise.
     */
    private int spacingShift;
    /**
     * Entry i is the item index drawn on display row i, or -1 when that row is empty.
     */
    private int[] visibleIndex;
    /**
     * The two step counters cycle 0..3 on each mode-1 paint; on steps 2 and 3 the arrow is drawn
     * shifted 2 pixels, so it bobs.
     */
    private int downArrowStep;
    private int upArrowStep;

    public ListView(GameCanvas owner) {
        this.owner = owner;
        items = null;
        itemStates = null;
        visibleIndex = null;
        cells = null;
        mode = 0;
        capacity = 7;
        if (GameCanvas.screenHeight > 220) {
            spacingShift = 1;
        } else {
            spacingShift = 2;
        }
        titleRect = new Rect();
        // visibleIndex is still null here, so reset skips clearCells and only zeroes visibleRows.
        reset();
    }

    /**
     * Drops the references to the row and item arrays; allocate calls this before building new
     * ones.
     */
    public final void release() {
        if (visibleIndex != null) {
            visibleIndex = null;
        }
        if (cells != null) {
            for (int i = capacity - 1; i >= 0; i--) {
                cells[i] = null;
            }
            cells = null;
        }
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                if (items[i] != null) {
                    items[i] = null;
                }
            }
            items = null;
        }
        if (itemStates != null) {
            for (int i = stateCount - 1; i >= 0; i--) {
                if (itemStates[i] != null) {
                    itemStates[i] = null;
                }
            }
            itemStates = null;
        }
    }

    /**
     * Empties every display row and returns each item and state to its starting values, but keeps
     * the arrays.
     */
    private void reset() {
        if (visibleIndex != null) {
            clearCells();
        }
        visibleRows = 0;
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                items[i].reset();
            }
        }
        if (itemStates != null) {
            for (int i = stateCount - 1; i >= 0; i--) {
                itemStates[i].reset();
            }
        }
    }

    /**
     * Marks each of the capacity rows empty and moves each cell to (-1, -1), so no stale position
     * survives a new setItem.
     */
    private void clearCells() {
        for (int i = capacity - 1; i >= 0; i--) {
            visibleIndex[i] = -1;
            cells[i].x = -1;
            cells[i].y = -1;
        }
        visibleRows = 0;
    }

    /**
     * Scrolls to the top by mapping row i to item i for the first min(capacity, itemCount) rows;
     * rows past that keep their old entries.
     */
    public final void resetVisible() {
        for (int i = 0; i < capacity && i < itemCount; i++) {
            visibleIndex[i] = i;
        }
    }

    /**
     * Copies the four fields instead of keeping the caller's Rect, so later changes to that Rect
     * do not move the list.
     */
    public final void setListRect(Rect rect) {
        listRect.clear();
        listRect.x = rect.x;
        listRect.y = rect.y;
        listRect.width = rect.width;
        listRect.height = rect.height;
    }

    /**
     * Centers a column of up to capacity rows vertically, for example lineHeight 15, shift 1,
     * three items and a screen 320 high: padding 16, spacing 8, height 16 + 48 + 16 = 80, margin
     * 28, y = (320 - 80) >> 1 = 120.
     */
    public final void layoutColumn(int items) {
        listRect.clear();
        if (items > capacity) {
            items = capacity;
        }
        int padding = TextRenderer.lineHeight;
        // Rounds the row padding up to even so the halved spacing and the centering shift lose no
        // pixel.
        if (padding % 2 != 0) {
            padding++;
        }
        int spacing = padding >> spacingShift;
        int margin = TextRenderer.lineHeight;
        // The margin is lineHeight rounded down to even and then doubled; it caps the height so
        // the column always leaves that much of the screen free.
        if (margin % 2 != 0) {
            margin--;
        }
        margin <<= 1;
        if (margin % 2 != 0) {
            margin--;
        }
        listRect.x = 0;
        listRect.width = GameCanvas.screenWidth;
        listRect.height = padding + items * padding + (items - 1) * spacing;
        if (listRect.height > GameCanvas.screenHeight - margin) {
            listRect.height = GameCanvas.screenHeight - margin;
        }
        // An even height keeps the (screenHeight - height) >> 1 centering exact.
        if (listRect.height % 2 != 0) {
            listRect.height--;
        }
        listRect.y = GameCanvas.screenHeight - listRect.height >> 1;
    }

    /**
     * Gives the first count items, minus any -1 entries in labelIds, their screen positions;
     * labelIds is only used to count those -1 entries, not to pick which items are placed.
     */
    public final void setItemLabels(int stateIndex, int[] labelIds, int count) {
        // Restores the top of the list before placement, so visibleIndex again matches the rows
        // placed from item 0.
        resetVisible();
        itemStates[stateIndex].count = count;
        if (count > capacity) {
            count = capacity;
        }
        // The range checks run after itemStates[stateIndex].count has already been stored; a count
        // of 0 or one larger than the item array places nothing.
        if (stateIndex >= 0 && stateIndex < stateCount && count > 0 && count <= itemCount) {
            int padding = TextRenderer.lineHeight;
            if (padding % 2 != 0) {
                padding++;
            }
            int spacing = padding >> spacingShift;
            int skipped = 0;
            if (labelIds != null) {
                for (int i = 0; i < count; i++) {
                    if (labelIds[i] == -1) {
                        skipped++;
                    }
                }
            }
            int placed = count - skipped;
            // The state's count drops by the -1 entries, so moveDown never steps onto a slot that
            // has no label.
            itemStates[stateIndex].count -= skipped;
            switch (mode) {
                // Column layout: x is a quarter of the screen width on screens 240 or wider, an
                // eighth otherwise, and y starts a quarter of the padding below the list top; with
                // padding 16 and shift 1 each row is 16 + 8 = 24 pixels below the one before.
                case 0: {
                    visibleRows = placed;
                    int startX;
                    if (GameCanvas.screenWidth >= 240) {
                        startX = GameCanvas.screenWidth >> 2;
                    } else {
                        startX = GameCanvas.screenWidth >> 3;
                    }
                    int cursorX = listRect.x + startX;
                    int cursorY = (padding >> 2) + listRect.y;
                    
                    for (int i = 0; i < placed; i++) {
                        items[i].x = cursorX;
                        items[i].y = cursorY;
                        cells[i].x = items[i].x;
                        cells[i].y = items[i].y;
                        cursorY += padding + spacing;
                    }
                    return;
                }
                // Single-cell layout: every item gets the same point, the screen's horizontal
                // center and the text line centered in cellRect less one pixel, because only the
                // cursor's item is drawn.
                case 1: {
                    visibleRows = placed;
                    int centerX = GameCanvas.screenWidth >> 1;
                    int cellY = cellRect.y + (cellRect.height - TextRenderer.lineHeight >> 1) - 1;
                    
                    for (int i = 0; i < placed; i++) {
                        items[i].x = centerX;
                        items[i].y = cellY;
                        cells[i].x = items[i].x;
                        cells[i].y = items[i].y;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Loads one state's menu: the parameter itemCount is the number of entries in itemIds, while
     * this.itemCount is the size of the item array.
     */
    public final void setItem(int stateIndex, int[] itemIds, int[] targetMenus, int labelId, int itemCount, int fallback, int backMenu, int leftKey, int rightKey) {
        if (stateIndex >= 0 && stateIndex < stateCount) {
            clearCells();
            for (int i = 0; i < this.itemCount; i++) {
                items[i].reset();
            }
            itemStates[stateIndex].labelId = labelId;
            itemStates[stateIndex].leftKey = leftKey;
            itemStates[stateIndex].rightKey = rightKey;
            // The saved cursor is kept when it still falls inside the new entry count and goes
            // back to 0 otherwise.
            if (itemStates[stateIndex].index < 0 || itemStates[stateIndex].index >= itemCount) {
                itemStates[stateIndex].index = 0;
            }
            int skipped = 0;
            if (itemIds != null) {
                int destIndex = 0;
                // Copies the ids that are not -1 into consecutive slots, each with its target menu
                // at the same source position; ids [3, -1, 8] fill slots 0 and 1 and count one
                // skip.
                for (int i = 0; i < itemCount; i++) {
                    if (itemIds[i] != -1) {
                        items[destIndex].id = itemIds[i];
                        if (targetMenus != null && i < targetMenus.length) {
                            items[destIndex].targetMenu = targetMenus[i];
                        }
                        destIndex++;
                        // The write index stops at the last slot, so ids beyond the array
                        // overwrite that slot instead of running past the array.
                        if (destIndex >= items.length) {
                            destIndex = items.length - 1;
                        }
                    } else {
                        skipped++;
                    }
                }
            } else {
                for (int i = this.itemCount - 1; i >= 0; i--) {
                    // With no ids every slot gets -2, which paintList reads on item 0 as an empty
                    // list, and the count becomes 0.
                    items[i].id = -2;
                }
            }
            if (itemIds != null) {
                itemStates[stateIndex].count = itemCount - skipped;
            } else {
                itemStates[stateIndex].count = 0;
            }
            itemStates[stateIndex].fallback = fallback;
            itemStates[stateIndex].backMenu = backMenu;
        }
    }

    /**
     * Mode 0 wraps from the last item to the first; mode 1 stops at the last item.
     */
    public final void moveDown(int stateIndex) {
        if (mode == 0) {
            if (itemStates[stateIndex].index < itemStates[stateIndex].count - 1) {
                itemStates[stateIndex].index++;
                // When the cursor passes the last visible row the window is rebuilt with the
                // cursor on that row; with 4 rows and 6 items, moving from 3 to 4 gives top 1 and
                // rows 1..4, with the rows past the last item set to -1.
                if (itemStates[stateIndex].index > visibleIndex[visibleRows - 1]) {
                    int topIndex = itemStates[stateIndex].index - (visibleRows - 1);
                    
                    for (int i = 0; i < capacity; i++) {
                        if (topIndex + i < itemStates[stateIndex].count) {
                            visibleIndex[i] = topIndex + i;
                        } else {
                            visibleIndex[i] = -1;
                        }
                    }
                }
            } else {
                // Wrap to the first item and scroll back to the top.
                itemStates[stateIndex].index = 0;
                if (itemStates[stateIndex].count > 0) {
                    resetVisible();
                }
            }
        } else if (mode == 1 && itemStates[stateIndex].index < itemStates[stateIndex].count - 1) {
            itemStates[stateIndex].index++;
        }
    }

    public final void moveUp(int stateIndex) {
        if (mode == 0) {
            if (itemStates[stateIndex].index > 0) {
                itemStates[stateIndex].index--;
                // Moving above the first visible row makes the cursor the new top row, and the
                // rows below fill toward the end of the list.
                if (itemStates[stateIndex].index < visibleIndex[0]) {
                    int topIndex = itemStates[stateIndex].index;
                    
                    for (int i = 0; i < capacity; i++) {
                        if (topIndex + i < itemStates[stateIndex].count) {
                            visibleIndex[i] = topIndex + i;
                        } else {
                            visibleIndex[i] = -1;
                        }
                    }
                }
            } else if (itemStates[stateIndex].count > 1) {
                // Before the first item the cursor wraps to the bottom, and the window fills
                // backward from the end, so the last item sits on the last visible row.
                itemStates[stateIndex].index = itemStates[stateIndex].count - 1;
                // When the whole list already fits in the visible rows the window is left as it
                // is.
                if (itemStates[stateIndex].index > visibleRows - 1) {
                    int topIndex = itemStates[stateIndex].index;
                    
                    for (int i = visibleRows - 1; i >= 0; i--) {
                        visibleIndex[i] = topIndex--;
                    }
                }
            }
        } else if (mode == 1 && itemStates[stateIndex].index > 0) {
            itemStates[stateIndex].index--;
        }
    }

    /**
     * True when the cursor's item has its own target menu or the state has a fallback, matching
     * when getTargetMenu returns something other than -1.
     */
    public final boolean hasTargetMenu(int stateIndex) {
        if (itemStates[stateIndex].index == -1) {
            return false;
        } else if (items[itemStates[stateIndex].index].targetMenu == -1 && itemStates[stateIndex].fallback == -1) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean hasBackMenu(int stateIndex) {
        if (itemStates[stateIndex].backMenu == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The item's own target takes priority over the state's fallback; -1 means no destination.
     */
    public final int getTargetMenu(int stateIndex) {
        if (itemStates[stateIndex].index == -1) {
            return -1;
        } else if (items[itemStates[stateIndex].index].targetMenu != -1) {
            return items[itemStates[stateIndex].index].targetMenu;
        } else if (itemStates[stateIndex].fallback != -1) {
            return itemStates[stateIndex].fallback;
        } else {
            return -1;
        }
    }

    public final int getBackMenu(int stateIndex) {
        if (itemStates[stateIndex].backMenu != -1) {
            return itemStates[stateIndex].backMenu;
        } else {
            return -1;
        }
    }

    /**
     * State -1 draws nothing, state 2 draws a full-screen backdrop with a title and the message
     * widget, states 1 and 3 draw wrapped body text, and every other state draws the button
     * column; all but -1 end with the state's soft keys.
     */
    public final void paintList(Graphics gfx, int stateIndex) {
        if (stateIndex != -1) {
            if (stateIndex == 2) {
                GameCanvas.drawPanel(gfx, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, Constants.backgroundColors, Constants.squareStyle);
                GameCanvas.drawPanel(gfx, backgroundRect.x, backgroundRect.y, Constants.bannerSize[2], Constants.bannerSize[3], Constants.frameColorsB, Constants.squareStyle);
                if (itemStates[stateIndex].labelId != -1) {
                    TextRenderer.renderer.setFont(TextRenderer.titleFont);
                    GameCanvas.drawPanel(
                            gfx,
                            GameCanvas.screenWidth - Constants.buttonSize[2] >> 1,
                            listRect.y + (cellRect.height >> 1),
                            Constants.buttonSize[2],
                            Constants.buttonSize[3],
                            Constants.frameColorsA,
                            Constants.roundedStyle
                    );
                    TextRenderer.renderer.drawString(
                            gfx,
                            TextRenderer.strings.get(itemStates[stateIndex].labelId),
                            GameCanvas.screenWidth >> 1,
                            listRect.y + (cellRect.height >> 1) + (cellRect.height - TextRenderer.lineHeight >> 1) - 1,
                            5
                    );
                }
                owner.messageWidget.paint(gfx, listRect.y + (cellRect.height << 1) + (cellRect.height >> 1));
                // Restores the full-screen clip before the soft keys are drawn.
                gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else if (stateIndex != 1 && stateIndex != 3) {
                int count = visibleRows;
                // An id of -2 in item 0 is how setItem marks a state loaded with no ids, so no
                // rows are drawn.
                if (items[0].id == -2) {
                    count = 0;
                }
                TextRenderer.renderer.setFont(TextRenderer.titleFont);
                // Offset that centers one text line vertically in a cell, less one pixel.
                int textOffset = (cellRect.height - TextRenderer.lineHeight >> 1) - 1;
                
                for (int i = 0; i < count; i++) {
                    // The first empty row or unlabelled item ends the column, so the rows after it
                    // are never drawn.
                    if (visibleIndex[i] == -1) {
                        break;
                    }
                    if (items[visibleIndex[i]].id == -1) {
                        break;
                    }
                    int itemIdx = visibleIndex[i];
                    GameCanvas.drawPanel(
                            gfx,
                            GameCanvas.screenWidth - Constants.buttonSize[2] >> 1,
                            cells[i].y,
                            Constants.buttonSize[2],
                            Constants.buttonSize[3],
                            Constants.frameColorsA,
                            Constants.roundedStyle
                    );
                    // The cursor's row gets a second panel on top only while blinkOn is set, so
                    // the highlight flashes.
                    if (itemStates[stateIndex].index == itemIdx && GameCanvas.blinkOn) {
                        GameCanvas.drawPanel(
                                gfx,
                                GameCanvas.screenWidth - Constants.buttonSize[2] >> 1,
                                cells[i].y + (cellRect.height - Constants.buttonSize[3] >> 1),
                                Constants.buttonSize[2],
                                Constants.buttonSize[3],
                                Constants.frameColorsC,
                                Constants.roundedStyle
                        );
                    }
                    if (items[itemIdx].id != -1 && items[itemIdx].id != -2) {
                        String label = TextRenderer.strings.get(items[itemIdx].id);
                        TextRenderer.renderer.drawString(gfx, label, cells[i].x, cells[i].y + textOffset, 17);
                    }
                }
            } else {
                GameCanvas.drawPanel(gfx, titleRect.x, titleRect.y, Constants.cellSizeB[2], Constants.cellSizeB[3], Constants.frameColorsB, Constants.squareStyle);
                TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                TextRenderer.wrapper.drawWrapped(gfx, textX, textY, 17);
            }
            GameCanvas.drawSoftKeys(gfx, itemStates[stateIndex].leftKey, itemStates[stateIndex].rightKey);
        }
    }

    /**
     * Draws the screens that paintList does not handle: states 4 and 13 get the backdrop screen,
     * states 5, 16, 18 and 19 get wrapped text, and other states draw only in mode 1; in mode 0
     * only the soft keys are drawn.
     */
    public final void paint(Graphics gfx, int stateIndex) {
        int labelId;
        if (stateIndex != -1) {
            String label;
            int itemIdx;
            if (stateIndex != 4 && stateIndex != 13) {
                if (stateIndex != 5 && stateIndex != 16 && stateIndex != 18 && stateIndex != 19) {
                    if (mode == 1) {
                        TextRenderer.renderer.setFont(TextRenderer.titleFont);
                        GameCanvas.drawPanel(
                                gfx,
                                highlightRect.x,
                                highlightRect.y,
                                Constants.dialogSize[2],
                                Constants.dialogSize[3],
                                Constants.frameColorsB,
                                Constants.roundedStyle
                        );
                        GameCanvas.drawPanel(
                                gfx,
                                cellRect.x,
                                cellRect.y,
                                Constants.buttonSize[2],
                                Constants.buttonSize[3],
                                Constants.frameColorsA,
                                Constants.roundedStyle
                        );
                        // Publishes the cursor for other code; the byte cast assumes the index
                        // stays below 128, which the seven item slots ensure.
                        GameCanvas.selectedItem = (byte) itemStates[stateIndex].index;
                        itemIdx = itemStates[stateIndex].index;
                        if (items[itemIdx].id != -1) {
                            if (items[itemIdx].id != -2) {
                                label = TextRenderer.strings.get(items[itemIdx].id);
                                // Labels with ids 5, 6 and 7 are drawn only while blinkOn is set,
                                // so they flash; all other labels stay steady.
                                if (items[itemIdx].id == 5 || items[itemIdx].id == 7 || items[itemIdx].id == 6) {
                                    if (GameCanvas.blinkOn) {
                                        TextRenderer.renderer.drawString(gfx, label, cells[itemIdx].x, cells[itemIdx].y, 17);
                                    }
                                } else {
                                    TextRenderer.renderer.drawString(gfx, label, cells[itemIdx].x, cells[itemIdx].y, 17);
                                }
                            }
                        }
                        // While items lie above the cursor the up arrow bobs; at the first item
                        // the arrow is drawn from the icon row one arrow height lower in the
                        // image.
                        if (itemIdx > 0) {
                            if (++upArrowStep >= 4) {
                                upArrowStep = 0;
                            }
                            if (upArrowStep >= 2) {
                                gfx.drawRegion(icons, 0, 0, upArrow.width, upArrow.height, 2, upArrow.x - 2, upArrow.y, 20);
                            } else {
                                gfx.drawRegion(icons, 0, 0, upArrow.width, upArrow.height, 2, upArrow.x, upArrow.y, 20);
                            }
                        } else {
                            gfx.drawRegion(icons, 0, upArrow.height, upArrow.width, upArrow.height, 2, upArrow.x, upArrow.y, 20);
                        }
                        // The down arrow follows the same rule for the last item and bobs 2 pixels
                        // right instead of left.
                        if (itemIdx < itemStates[stateIndex].count - 1) {
                            if (++downArrowStep >= 4) {
                                downArrowStep = 0;
                            }
                            if (downArrowStep >= 2) {
                                gfx.drawRegion(icons, 0, 0, downArrow.width, downArrow.height, 0, downArrow.x + 2, downArrow.y, 20);
                            } else {
                                gfx.drawRegion(icons, 0, 0, downArrow.width, downArrow.height, 0, downArrow.x, downArrow.y, 20);
                            }
                        } else {
                            gfx.drawRegion(icons, 0, downArrow.height, downArrow.width, downArrow.height, 0, downArrow.x, downArrow.y, 20);
                        }
                    }
                } else {
                    GameCanvas.drawPanel(gfx, titleRect.x, titleRect.y, Constants.cellSizeB[2], Constants.cellSizeB[3], Constants.frameColorsB, Constants.squareStyle);
                    TextRenderer.renderer.setFont(TextRenderer.bodyFont);
                    TextRenderer.wrapper.drawWrapped(gfx, textX, textY, 17);
                }
            } else {
                GameCanvas.drawPanel(gfx, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, Constants.backgroundColors, Constants.squareStyle);
                GameCanvas.drawPanel(gfx, backgroundRect.x, backgroundRect.y, Constants.bannerSize[2], Constants.bannerSize[3], Constants.frameColorsB, Constants.squareStyle);
                labelId = itemStates[stateIndex].labelId;
                if (labelId != -1) {
                    TextRenderer.renderer.setFont(TextRenderer.titleFont);
                    GameCanvas.drawPanel(
                            gfx,
                            GameCanvas.screenWidth - Constants.buttonSize[2] >> 1,
                            listRect.y + (cellRect.height >> 1),
                            Constants.buttonSize[2],
                            Constants.buttonSize[3],
                            Constants.frameColorsA,
                            Constants.roundedStyle
                    );
                    TextRenderer.renderer.drawString(
                            gfx,
                            TextRenderer.strings.get(itemStates[stateIndex].labelId),
                            GameCanvas.screenWidth >> 1,
                            listRect.y + (cellRect.height >> 1) + (cellRect.height - TextRenderer.lineHeight >> 1) - 1,
                            5
                    );
                }
                owner.messageWidget.paint(gfx, listRect.y + (cellRect.height << 1) + (cellRect.height >> 1));
                gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            GameCanvas.drawSoftKeys(gfx, itemStates[stateIndex].leftKey, itemStates[stateIndex].rightKey);
        }
    }

    /**
     * Values above 7 are ignored because visibleIndex and cells have only seven slots.
     */
    public final void setVisibleRows(int rows) {
        if (rows <= 7) {
            capacity = rows;
        }
    }

    public final void setMode(int mode) {
        if (mode < 2 && mode >= 0) {
            this.mode = mode;
        }
    }

    /**
     * A count of 0 leaves the current arrays in place; otherwise everything is rebuilt with seven
     * rows, seven items and stateCount fresh states, and reset then clears every row, now that
     * visibleIndex exists.
     */
    public final void allocate(int stateCount) {
        if (stateCount == 0) {
            return;
        }
        release();
        listRect = new Rect();
        capacity = 7;
        visibleIndex = new int[capacity];
        cells = new ItemCell[capacity];
        for (int i = capacity - 1; i >= 0; i--) {
            cells[i] = new ItemCell();
        }
        itemCount = 7;
        items = new ListItem[7];
        for (int i = 6; i >= 0; i--) {
            items[i] = new ListItem();
        }
        this.stateCount = stateCount;
        itemStates = new ItemState[stateCount];
        for (int i = stateCount - 1; i >= 0; i--) {
            itemStates[i] = new ItemState();
        }
        reset();
    }
}
