/*
 * Sets up and draws a grid screen. initLayout sizes square cells, a six-slot tray and the header
 * boxes from the canvas size. startLevel fills the tray with sprite ids chosen from the
 * character's flagged values, scatters copies of each over the grid, then fills every free cell
 * with sprites the tray does not hold. paint draws grid, tray and header from that state,
 * updateScroll keeps the cursor in view, and consumeItem lowers the stock behind a slot in state
 * 2. sprites must be assigned before initLayout, initLayout must run before startLevel, and both
 * are needed again after release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 {
   /**
    * Flag bits for the first four character values, matched by index to Character.values; only indices
    * 0 to 3 are read.
    */
   private byte[] bitMasks = new byte[]{1, 2, 4, 8, 16};
   GameCanvas canvas;
   /**
    * Points value for the current level, taken from pointsTableC in startLevel; nothing else in
    * this class reads it.
    */
   short scoreRate;
   /**
    * Sprite frames indexed by spriteId; must be set before initLayout, whose spriteCount is this
    * length, and startLevel picks every id below that length.
    */
   SpriteFrame[] sprites;
   private Rect tileRow;
   private Rect timerBox;
   Rect moneyBox;
   private short timerX;
   private short timerY;
   Character character;
   private short boardWidth;
   private short boardHeight;
   private short cellWidth;
   private short cellHeight;
   /**
    * Grid size in cells, from the board size divided by the 26 px cell and cast to byte.
    */
   byte rows;
   byte cols;
   /**
    * Pixel offsets that centre the grid horizontally and place it below the header; added to every
    * cell position.
    */
   private byte offsetX;
   private byte offsetY;
   private byte spriteCount;
   byte placedCount;
   /**
    * Pixel scroll of the grid, subtracted when drawing the cursor, cells and hint panel, and
    * clamped by updateScroll.
    */
   private short scrollX;
   private short scrollY;
   private short viewWidth;
   private short viewHeight;
   /**
    * Grid cell states, rows by cols; while startLevel scatters copies, spriteId -1 marks a cell
    * that is still free.
    */
   SelectionState[][] cells;
   /**
    * Six tray slots; only the first placedCount get sprites and positions, and only those are
    * drawn.
    */
   SelectionState[] slots;
   /**
    * Copies of slot i's sprite scattered over the grid: four each for the first two slots, three
    * for the next two, then two and one, 17 in all.
    */
   private int[] copiesPerSlot = new int[]{4, 4, 3, 3, 2, 1};
   /**
    * Sprite ids held by the tray, -1 for unused slots, so the filler pass in startLevel can skip
    * them.
    */
   private int[] slotIds;
   int cursorRow;
   int cursorCol;
   /**
    * Screen mode; startLevel sets 5, which paint draws as a full-screen panel with the message,
    * and soft key 12 is drawn only in modes other than 1, 2, 3 and 5.
    */
   int mode;
   private int targetX;
   private int targetY;
   /**
    * Cursor pixel position at the previous updateScroll; its difference from the new target is the
    * step that scrolling follows.
    */
   private int lastTargetX;
   private int lastTargetY;
   /**
    * Offset of the last fully visible column and row; the cursor moving past it scrolls the view.
    */
   private int marginX;
   private int marginY;
   int moves;
   private int timeLimit;
   /**
    * Remaining time in milliseconds, shown as mm:ss and warned under 5000; startLevel sets it to
    * the level's limit.
    */
   int timeLeft;
   int endCountdown;
   private int slotGap;
   private int slotWidth;
   private int slotHeight;
   /**
    * Arrow animation state; paint draws atlas frame 7 + arrowFrame while the canvas alarm is
    * active.
    */
   int arrowTicks;
   int arrowFrame;
   /**
    * Hint blink counter; the hint panel is drawn only while it is above half of
    * Constants.startDelay.
    */
   int blinkTimer = Constants.endDelay;
   /**
    * Hinted cell and slot, -1 when there is no hint; startLevel clears all three.
    */
   byte hintRow = -1;
   byte hintCol = -1;
   byte hintSlot = -1;

   public GameScreen2(GameCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * Cells are square at slotWidth on each side, so the grid fills the canvas minus 50 px of
    * header and tray and the height of the soft-key plates, which the tray sits above. On a
    * 240 x 320 canvas with 16 px plates that gives 254 / 26 = 9 rows and 240 / 26 = 9 cols,
    * offsetX = (240 - 234) / 2 = 3. The sprites array must be set before this call, since its
    * length fixes spriteCount.
    */
   public final void initLayout() {
      // Resets the shared canvas view and redraw flag before the layout is computed.
      GameCanvas.viewX = 0;
      GameCanvas.viewY = 0;
      GameCanvas.redrawPending = false;
      this.slotGap = 6;
      this.slotWidth = 26;
      this.slotHeight = 25;
      this.cellWidth = (short)this.slotWidth;
      this.cellHeight = (short)this.slotWidth;
      this.arrowTicks = 0;
      this.arrowFrame = 0;
      this.viewWidth = (short)GameCanvas.screenWidth;
      int plates = BaseCanvas.softKeyHeight();
      this.viewHeight = (short)(GameCanvas.screenHeight - 50 - plates);
      this.boardWidth = this.viewWidth;
      this.boardHeight = this.viewHeight;
      this.rows = (byte)(this.boardHeight / this.cellHeight);
      this.cols = (byte)(this.boardWidth / this.cellWidth);
      this.offsetX = (byte)(this.viewWidth - this.cols * this.cellWidth >> 1);
      // The grid starts 25 px down plus half the leftover height; on 240 x 320 with 16 px plates
      // that is (254 - 234) / 2 + 25 = 35.
      this.offsetY = (byte)((this.viewHeight - this.rows * this.cellHeight >> 1) + 25);
      this.cells = new SelectionState[this.rows][this.cols];

      for(int row = 0; row < this.rows; ++row) {
         for(int col = 0; col < this.cols; ++col) {
            this.cells[row][col] = new SelectionState();
         }
      }

      this.slots = new SelectionState[6];

      for(int slot = 0; slot < this.slots.length; ++slot) {
         this.slots[slot] = new SelectionState();
      }

      // Fixes the id range used by startLevel for both the four flag blocks and the filler.
      this.spriteCount = (byte)this.sprites.length;
      this.slotIds = new int[6];
      this.tileRow = new Rect();
      this.tileRow.x = 28;
      // Six slots and six gaps: 6 * 26 + 6 * 6 = 192 px wide, starting at x 28.
      this.tileRow.width = this.slotWidth * 6 + this.slotGap * 6;
      this.tileRow.height = this.slotHeight;
      // The tray sits on the soft-key plates with half a gap below: 320 - 25 - 3 - 16 = 276 on a
      // 240 x 320 canvas with 16 px plates.
      this.tileRow.y = GameCanvas.screenHeight - this.tileRow.height - (this.slotGap >> 1) - plates;
      this.timerBox = new Rect();
      this.timerBox.width = 45;
      this.timerBox.height = Constants.hintBoxRect[3];
      // Subtraction binds before the shift, so this is (21 - height) / 2, centring the box in the
      // 21 px header bar that paint draws.
      this.timerBox.y = 21 - this.timerBox.height >> 1;
      this.timerBox.x = this.slotGap >> 1;
      this.moneyBox = new Rect();
      this.moneyBox.width = Constants.moneyBoxRect[2];
      this.moneyBox.height = this.timerBox.height;
      this.moneyBox.y = 21 - this.timerBox.height >> 1;
      // Centres the money box horizontally; the same precedence applies.
      this.moneyBox.x = GameCanvas.screenWidth - this.moneyBox.width >> 1;
      TextRenderer.renderer.setFont(TextRenderer.bodyFont);
      // Measures a full four-digit time so the mm:ss text drawn at timerX is centred in the timer
      // box.
      int width = TextRenderer.renderer.stringWidth("99:99");
      this.timerX = (short)(this.timerBox.x + (this.timerBox.width - width >> 1));
      this.timerY = (short)(this.timerBox.y + (this.timerBox.height - TextRenderer.fontHeight >> 1));
      int visibleCols = this.viewWidth / this.cellWidth;
      int visibleRows = this.viewHeight / this.cellHeight;
      // With 9 visible columns of 26 px this is 8 * 26 = 208.
      this.marginX = (visibleCols - 1) * this.cellWidth;
      this.marginY = (visibleRows - 1) * this.cellHeight;
      this.timeLimit = Constants.gridTimeLimits[GameCanvas.level];
      this.endCountdown = 2000;
      Animator.start();
   }

   /**
    * Resets every counter, cell and slot for the current level, then builds the board in three
    * passes: tray slots with their scattered copies, filler for each free cell, and tray
    * positions. Needs initLayout first, since cells, slots, slotIds, tileRow and spriteCount come
    * from it.
    */
   public final void startLevel(Character character) {
      this.character = character;
      this.timeLimit = Constants.gridTimeLimits[GameCanvas.level];
      this.scoreRate = Constants.pointsTableC[GameCanvas.level];
      this.timeLeft = this.timeLimit;
      this.endCountdown = 2000;
      this.mode = 5;
      this.canvas.showMessage(91, TextRenderer.bodyFont);
      this.moves = 0;
      this.scrollX = 0;
      this.scrollY = 0;
      this.cursorRow = 0;
      this.cursorCol = 0;
      this.hintSlot = -1;
      this.hintCol = -1;
      this.hintRow = -1;
      // The cursor starts at the top-left cell, and lastTarget equals target so the first
      // updateScroll sees no step.
      this.targetX = this.cursorCol * this.cellWidth;
      this.targetY = this.cursorRow * this.cellHeight;
      this.lastTargetX = this.targetX;
      this.lastTargetY = this.targetY;

      int row;
      int col;
      for(row = 0; row < this.rows; ++row) {
         for(col = 0; col < this.cols; ++col) {
            this.cells[row][col].reset();
         }
      }

      for(row = 0; row < this.slots.length; ++row) {
         this.slots[row].reset();
      }

      for(row = 0; row < this.slotIds.length; ++row) {
         // Marks every tray id unused before the uniqueness checks below read them.
         this.slotIds[row] = -1;
      }

      int placed = 0;
      // Sprites split into four equal blocks, one per flag; with 40 sprites each block is 10 ids,
      // so flag index 1 gets first 10 and last 19.
      int blockSize = this.spriteCount / 4;

      // At most six slots are filled, but the inner while does not recheck placed, so character counts
      // over six in total would overrun slots.
      for(int bit = 0; bit < 4 && placed < 6; ++bit) {
         if (this.character.hasFlag(this.bitMasks[bit])) {
            // The character value for this flag is how many tray slots draw from its block.
            int count = this.character.values[bit];
            int found = 0;

            while(found < count) {
               int first = bit * blockSize;
               int last = first + blockSize - 1;
               int id;
               boolean unique;
               // draw ids from this flag's block until one that no slot holds yet
               do {
                  id = Collision.pick(first, last);
                  unique = true;
                  // Compares against every slot's id, so no two slots share a sprite.
                  for(int index = 0; index < this.slots.length; ++index) {
                     if (this.slots[index].spriteId == id) {
                        unique = false;
                        break;
                     }
                  }
               } while(!unique);

               this.slots[placed].spriteId = id;
               // Stores the flag bit, not an index; consumeItem maps it back to a character value.
               this.slots[placed].flag = this.bitMasks[bit];
               this.slotIds[placed] = this.slots[placed].spriteId;

               // scatter copies of the slot's sprite over free cells
               for(int copy = 0; copy < this.copiesPerSlot[placed]; ++copy) {
                  // The remainder of a random int lies in -(rows - 1) to rows - 1, so Math.abs
                  // gives a row in 0 to rows - 1; likewise for cols.
                  int pickRow = Math.abs(Collision.random.nextInt() % this.rows);
                  int pickCol = Math.abs(Collision.random.nextInt() % this.cols);
                  // Retries until a free cell turns up; at most 17 copies go out, fewer than the
                  // 81 cells of a 9 x 9 grid.
                  while(this.cells[pickRow][pickCol].spriteId != -1) {
                     pickRow = Math.abs(Collision.random.nextInt() % this.rows);
                     pickCol = Math.abs(Collision.random.nextInt() % this.cols);
                  }

                  this.cells[pickRow][pickCol].spriteId = this.slots[placed].spriteId;
                  // x and y hold the pixel position that centres the sprite in its cell.
                  this.cells[pickRow][pickCol].x = pickCol * this.cellWidth + this.offsetX + (this.cellWidth - this.sprites[this.cells[pickRow][pickCol].spriteId].frameWidth >> 1);
                  this.cells[pickRow][pickCol].y = pickRow * this.cellHeight + this.offsetY + (this.cellHeight - this.sprites[this.cells[pickRow][pickCol].spriteId].frameHeight >> 1);
               }

               ++placed;
               ++found;
            }
         }
      }

      // placedCount bounds the tray drawing in paint and the position pass below.
      this.placedCount = (byte)placed;

      for(row = 0; row < this.rows; ++row) {
         for(col = 0; col < this.cols; ++col) {
            if (this.cells[row][col].spriteId == -1) {
               int id;
               boolean unique;
               // fill the rest with sprites the slots do not ask for
               do {
                  // Filler ids come from 0 to spriteCount - 1 minus the tray's ids, so tray
                  // sprites appear on the grid only as the scattered copies.
                  id = Math.abs(Collision.random.nextInt() % this.spriteCount);
                  unique = true;
                  for(int index = 0; index < this.slotIds.length; ++index) {
                     if (this.slotIds[index] == id) {
                        unique = false;
                        break;
                     }
                  }
               } while(!unique);

               this.cells[row][col].spriteId = id;
               this.cells[row][col].x = col * this.cellWidth + this.offsetX + (this.cellWidth - this.sprites[this.cells[row][col].spriteId].frameWidth >> 1);
               this.cells[row][col].y = row * this.cellHeight + this.offsetY + (this.cellHeight - this.sprites[this.cells[row][col].spriteId].frameHeight >> 1);
            }
         }
      }

      for(row = 0; row < this.placedCount; ++row) {
         // Slot i starts at tileRow.x + i * 32 with its sprite centred in the 26 px slot; slot 2
         // starts at 28 + 64 = 92.
         this.slots[row].x = this.tileRow.x + row * this.slotWidth + row * this.slotGap + (this.slotWidth - this.sprites[this.slots[row].spriteId].frameWidth >> 1);
         this.slots[row].y = this.tileRow.y + (this.tileRow.height - this.sprites[this.slots[row].spriteId].frameHeight >> 1);
      }

   }

   /**
    * Clears sprites, cells, slots and two layout rects; startLevel and paint then need a new
    * sprites array and initLayout again.
    */
   public final void release() {
      if (this.sprites != null) {
         for(int index = 0; index < this.sprites.length; ++index) {
            this.sprites[index] = null;
         }

         this.sprites = null;
      }

      int row;
      if (this.cells != null) {
         for(row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
               this.cells[row][col] = null;
            }
         }

         this.cells = null;
      }

      if (this.slots != null) {
         for(row = 0; row < this.slots.length; ++row) {
            this.slots[row] = null;
         }

         this.slots = null;
      }

      this.slotIds = null;
      this.tileRow = null;
      this.timerBox = null;
   }

   /**
    * Draws in layers, each over the last: background, cursor panel, grid cells, tray strip and
    * slot frames, tray sprites, soft keys, hint panel, the mode 5 cover and message, the alarm
    * arrow, then the header with timer, hints and money.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(Constants.backgroundColors[0]);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // The cursor panel is one pixel larger than its cell on every side and moves with the
      // scroll.
      GameCanvas.drawPanel(graphics, this.cursorCol * this.cellWidth + this.offsetX - 1 - this.scrollX, this.cursorRow * this.cellHeight - 1 - this.scrollY + this.offsetY, this.cellWidth + 2, this.cellHeight + 2, Constants.highlightColors, Constants.roundedStyle);

      int row;
      int col;
      SelectionState cell;
      for(row = 0; row < this.rows; ++row) {
         for(col = 0; col < this.cols; ++col) {
            if ((cell = this.cells[row][col]).spriteId != -1) {
               int x;
               int y;
               // State 0 draws the sprite, states 1 and 3 draw an atlas animation centred on the
               // cell at frames 4 + frame and 0 + frame, and state 2 draws nothing.
               switch(cell.state) {
               case 0:
                  this.sprites[cell.spriteId].draw(graphics, cell.x - this.scrollX, cell.y - this.scrollY, 0);
                  break;
               case 1:
                  // Centres the atlas frame on the sprite's centre, sized by atlas frame 6 for
                  // state 1 and frame 3 for state 3.
                  x = cell.x + (this.sprites[cell.spriteId].frameWidth >> 1) - (this.canvas.gameScreen.spriteSheet.getBounds(6).width >> 1);
                  y = cell.y + (this.sprites[cell.spriteId].frameHeight >> 1) - (this.canvas.gameScreen.spriteSheet.getBounds(6).height >> 1);
                  this.canvas.gameScreen.spriteSheet.paint(graphics, 4 + cell.frame, x, y, 0);
                  break;
               case 2:
               default:
                  break;
               case 3:
                  x = cell.x + (this.sprites[cell.spriteId].frameWidth >> 1) - (this.canvas.gameScreen.spriteSheet.getBounds(3).width >> 1);
                  y = cell.y + (this.sprites[cell.spriteId].frameHeight >> 1) - (this.canvas.gameScreen.spriteSheet.getBounds(3).height >> 1);
                  this.canvas.gameScreen.spriteSheet.paint(graphics, cell.frame, x, y, 0);
               }
            }
         }
      }

      graphics.setColor(11762493);
      graphics.fillRect(0, this.tileRow.y + 6, GameCanvas.screenWidth, this.tileRow.height);
      graphics.setColor(3675916);

      // All six slot frames are drawn, even when fewer slots were filled.
      for(row = 0; row < 6; ++row) {
         BaseCanvas.drawFrame(graphics, this.tileRow.x + row * this.slotWidth + row * this.slotGap, this.tileRow.y, this.slotWidth, this.slotHeight, this.slotHeight / 3, this.slotHeight / 3);
      }

      for(row = 0; row < this.placedCount; ++row) {
         if ((cell = this.slots[row]).spriteId != -1) {
            this.sprites[cell.spriteId].draw(graphics, cell.x, cell.y, 0);
            // A slot in state 2 keeps its sprite and gets the mark drawn over it.
            if (cell.state == 2) {
               int x = cell.x + (this.sprites[cell.spriteId].frameWidth >> 1) - (this.canvas.gameScreen.spriteSheet.getBounds(6).width >> 1);
               // The mark for a consumed slot sits on the bottom edge of the tray.
               int y = this.tileRow.y + this.tileRow.height - this.canvas.gameScreen.spriteSheet.getBounds(6).height;
               this.canvas.gameScreen.spriteSheet.paint(graphics, 4 + cell.frame, x, y, 0);
            }
         }
      }

      if (this.mode == 0) {
         GameCanvas.drawSoftKeys(graphics, -1, 10);
      }

      // The hint panel sits over the hinted cell, drawn only in the upper half of blinkTimer's
      // range.
      if (this.hintCol >= 0 && this.hintRow >= 0 && this.blinkTimer > Constants.startDelay >> 1) {
         GameCanvas.drawPanel(graphics, this.hintCol * this.cellWidth + this.offsetX - 1 - this.scrollX, this.hintRow * this.cellHeight - 1 - this.scrollY + this.offsetY, this.cellWidth + 2, this.cellHeight + 2, Constants.paletteF, Constants.roundedStyle);
      }

      if (this.mode == 5) {
         GameCanvas.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, Constants.backgroundColors, Constants.squareStyle);
      }

      // The message and footer show in mode 5, and in mode 2 once Animator reports finished.
      if (this.mode == 2 && Animator.isFinished() || this.mode == 5) {
         this.canvas.paintMessage(graphics, TextRenderer.bodyFont);
         GameCanvas.drawFooter(graphics, false);
      }

      if (this.canvas.alarmActive) {
         // Centres the arrow frame on the screen just above the tray, less the offsets in the slot
         // map's box.
         int panelX = (GameCanvas.screenWidth - this.canvas.unitRoster.slotMap.box.width >> 1) - this.canvas.unitRoster.slotMap.box.x;
         int panelY = this.tileRow.y - this.canvas.unitRoster.slotMap.box.height - this.canvas.unitRoster.slotMap.box.y;
         this.canvas.unitRoster.slotMap.sprites.paint(graphics, 7 + this.arrowFrame, panelX, panelY, 0);
      }

      if (this.mode != 5) {
         if (this.mode != 2 && this.mode != 3 && this.mode != 1) {
            GameCanvas.drawSoftKeys(graphics, 12, -1);
         }

         // header bar
         graphics.setColor(Constants.rankColors[0]);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, 21);
         graphics.setColor(Constants.rankColors[1]);
         graphics.fillRect(0, 19, GameCanvas.screenWidth, 2);
         TextRenderer.renderer.setFont(TextRenderer.bodyFont);
         // Converts milliseconds to mm:ss: 125000 ms gives 125 s, minutes 2 and remainder 5, shown
         // as 02:05; under 60 s minutes stays 0.
         int totalSeconds = this.timeLeft / 1000;
         int minutes = 0;
         int remainder = totalSeconds;
         if (totalSeconds >= 60) {
            minutes = totalSeconds / 60;
            remainder = totalSeconds % 60;
         }

         String minutesStr;
         if (minutes < 10) {
            minutesStr = new StringBuffer("0").append(minutes).toString();
         } else {
            minutesStr = (new StringBuffer()).append(minutes).toString();
         }

         String secondsStr;
         if (remainder < 10) {
            secondsStr = new StringBuffer("0").append(remainder).toString();
         } else {
            secondsStr = (new StringBuffer()).append(remainder).toString();
         }

         GameCanvas.drawPanel(graphics, this.timerBox.x, this.timerBox.y, this.timerBox.width, this.timerBox.height, Constants.glowColors, Constants.roundedStyle);
         if (this.mode == 0) {
            // Under five seconds left in mode 0, the warning panel is drawn over the normal one.
            if (this.timeLeft < 5000) {
               GameCanvas.drawPanel(graphics, this.timerBox.x, this.timerBox.y, this.timerBox.width, this.timerBox.height, Constants.warningColors, Constants.roundedStyle);
               TextRenderer.renderer.drawString(graphics, (new StringBuffer(minutesStr)).append(":").append(secondsStr).toString(), this.timerX, this.timerY, 20);
            } else {
               TextRenderer.renderer.drawString(graphics, (new StringBuffer(minutesStr)).append(":").append(secondsStr).toString(), this.timerX, this.timerY, 20);
            }
         } else {
            TextRenderer.renderer.drawString(graphics, (new StringBuffer(minutesStr)).append(":").append(secondsStr).toString(), this.timerX, this.timerY, 20);
         }

         // The hint box is right-aligned with half a gap of margin, and its icon sits just to its
         // left.
         int hintBoxX = GameCanvas.screenWidth - Constants.hintBoxRect[2] - (this.slotGap >> 1);
         GameCanvas.drawPanel(graphics, hintBoxX, this.timerBox.y, Constants.hintBoxRect[2], Constants.hintBoxRect[3], Constants.glowColors, Constants.roundedStyle);
         // Icon 10 shows while hints remain, icon 9 at zero.
         if (this.canvas.stats.hints > 0) {
            this.canvas.gameScreen.hudIcons[10].draw(graphics, hintBoxX - (this.slotGap >> 1) - this.canvas.gameScreen.hudIcons[10].frameWidth, 21 - this.canvas.gameScreen.hudIcons[10].frameHeight >> 1, 0);
         } else {
            // The no-hints icon is placed using icon 10's size, so both icons share one
            // position.
            this.canvas.gameScreen.hudIcons[9].draw(graphics, hintBoxX - (this.slotGap >> 1) - this.canvas.gameScreen.hudIcons[10].frameWidth, 21 - this.canvas.gameScreen.hudIcons[10].frameHeight >> 1, 0);
         }

         String hintStr = (new StringBuffer()).append(this.canvas.stats.hints).toString();
         int hintX = hintBoxX + (Constants.hintBoxRect[2] >> 1);
         TextRenderer.renderer.drawString(graphics, hintStr, hintX, this.timerY, 17);
         // highlightHud lasts one frame: it is cleared as soon as the accent panel has been drawn.
         if (GameCanvas.highlightHud) {
            GameCanvas.drawPanel(graphics, this.moneyBox.x, this.moneyBox.y, this.moneyBox.width, this.moneyBox.height, Constants.accentColors, Constants.squareStyle);
            GameCanvas.highlightHud = false;
         } else {
            GameCanvas.drawPanel(graphics, this.moneyBox.x, this.moneyBox.y, this.moneyBox.width, this.moneyBox.height, Constants.glowColors, Constants.roundedStyle);
         }

         int iconWidth = this.canvas.gameScreen.hudIcons[6].frameWidth;
         int dx = this.canvas.gameScreen.hudIcons[6].getDrawX(0);
         int dy = this.canvas.gameScreen.hudIcons[6].getDrawY(0);
         // The money icon ends at the box's left edge, shifted by the frame's own draw offsets.
         this.canvas.gameScreen.hudIcons[6].draw(graphics, this.moneyBox.x - iconWidth - dx, this.moneyBox.y + 1 - dy, 0);
         String moneyStr = (new StringBuffer(" $")).append(this.canvas.stats.coins).toString();
         int moneyX = this.moneyBox.x;
         TextRenderer.renderer.drawString(graphics, moneyStr, moneyX, this.timerY, 20);
      }

   }

   /**
    * Moves the scroll by the cursor's last step only when the cursor is past the margin and still
    * moving out, or behind the scroll edge and moving back, then clamps. Example: marginX 208,
    * scrollX 0, cursor from col 8 to 9 gives targetX 234, dx 234 > 208 and ddx 26, so scrollX
    * becomes 26 before clamping.
    */
   public final void updateScroll() {
      this.targetY = this.cursorRow * this.cellHeight;
      this.targetX = this.cursorCol * this.cellWidth;
      int dx = this.targetX - this.scrollX;
      int dy = this.targetY - this.scrollY;
      int ddx = this.targetX - this.lastTargetX;
      int ddy = this.targetY - this.lastTargetY;
      if (dx > this.marginX && ddx > 0 || dx < 0 && ddx < 0) {
         this.scrollX = (short)(this.scrollX + ddx);
      }

      if (dy > this.marginY && ddy > 0 || dy < 0 && ddy < 0) {
         this.scrollY = (short)(this.scrollY + ddy);
      }

      // With the layout from initLayout the grid never exceeds the view, e.g. 9 * 26 = 234 against
      // 240, so this sets scrollX to -6 and the check below brings it to 0.
      if (this.scrollX + this.viewWidth > this.cols * this.cellWidth) {
         this.scrollX = (short)(this.cols * this.cellWidth - this.viewWidth);
      }

      if (this.scrollY + this.viewHeight > this.rows * this.cellHeight) {
         this.scrollY = (short)(this.rows * this.cellHeight - this.viewHeight);
      }

      if (this.scrollX < 0) {
         this.scrollX = 0;
      }

      if (this.scrollY < 0) {
         this.scrollY = 0;
      }

      // Saved on every call, or the next step would span several cursor moves.
      this.lastTargetX = this.targetX;
      this.lastTargetY = this.targetY;
   }

   /**
    * Only a slot in state 2 uses up an item. Its flag bit picks the character value and matching
    * inventory count to lower by one, and nothing is lowered when the character value is already 0.
    */
   public final void consumeItem(int index) {
      if (this.slots[index].state == 2) {
         int count1;
         if (this.slots[index].flag == 1 && (count1 = this.character.values[0]) > 0) {
            --this.canvas.stats.stat0;
            --count1;
            this.character.values[0] = count1;
         }

         int count2;
         if (this.slots[index].flag == 2 && (count2 = this.character.values[1]) > 0) {
            --this.canvas.stats.stat1;
            --count2;
            this.character.values[1] = count2;
         }

         int count3;
         // Flag 4 pairs values[2] with stat3, and flag 8 pairs values[3] with stat2.
         if (this.slots[index].flag == 4 && (count3 = this.character.values[2]) > 0) {
            --this.canvas.stats.stat3;
            --count3;
            this.character.values[2] = count3;
         }

         int count4;
         if (this.slots[index].flag == 8 && (count4 = this.character.values[3]) > 0) {
            --this.canvas.stats.stat2;
            --count4;
            this.character.values[3] = count4;
         }
      }

   }
}
