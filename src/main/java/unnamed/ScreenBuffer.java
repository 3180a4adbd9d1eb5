package unnamed;

/**
 * Holds the slot values of a level plus the slot/token Sprite2 and its part frames; release drops
 * every reference so they can be collected.
 */
public final class ScreenBuffer {
   int[] slotValues;
   public SpriteFrame[] parts;
   public Sprite2 sprites;
   public Rect box;

   public ScreenBuffer(int size) {
      this.slotValues = new int[size];
   }

   public final void release() {
      this.slotValues = null;
      if (this.parts != null) {
         for(int index = 0; index < this.parts.length; ++index) {
            this.parts[index] = null;
         }

         this.parts = null;
      }

      this.sprites = null;

   }
}
