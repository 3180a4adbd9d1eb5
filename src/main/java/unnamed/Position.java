/*
 * Holds a short x, y position and an active flag that starts true.
 */
package unnamed;

public final class Position {
   short x;
   short y;
   boolean active;

   public Position(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
      this.active = true;
   }
}
