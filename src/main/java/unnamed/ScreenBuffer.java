package unnamed;

/**
 * Holds a pixel buffer plus the sprite frames and palette drawn into it; release drops every
 * reference so they can be collected.
 */
public final class ScreenBuffer {
   int[] buffer;
   public SpriteFrame[] sprites;
   public Sprite2 palette;
   public Rect box;

   public ScreenBuffer(int size) {
      this.buffer = new int[size];
   }

   public final void release() {
      this.buffer = null;
      if (this.sprites != null) {
         for(int index = 0; index < this.sprites.length; ++index) {
            this.sprites[index] = null;
         }

         this.sprites = null;
      }

      if (this.palette != null) {
         this.palette = null;
      }

   }
}
