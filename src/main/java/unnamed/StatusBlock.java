/*
 * Listener base built with type byte 0; setBoth writes values 12 and 13 and zeroes 14.
 */
package unnamed;

public abstract class StatusBlock extends Listener {

    public StatusBlock() {
        super((byte) 0);
    }

    public final void setBoth(int first, int second) {
        values[12] = first;
        values[13] = second;
        values[14] = 0;
    }
}
