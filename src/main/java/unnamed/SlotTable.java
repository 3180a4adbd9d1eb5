/*
 * Holds a fixed number of short slots, each starting at -1, with the count kept as a short.
 */
package unnamed;

public final class SlotTable {
   short size;
   short[] slots;

   public SlotTable(int size) {
      this.size = (short)size;
      this.slots = new short[size];

      for(int index = 0; index < size; ++index) {
         this.slots[index] = -1;
      }

   }
}
