package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Engine canvas: the frame loop, the current Screen, key mapping, the data-resource reader and static drawing helpers.
 */
public class BaseCanvas extends Canvas {

    // ---- section A ----
    // ---- end A ----
    // ---- section B ----
    // ---- end B ----
    // ---- section C ----
    // ---- end C ----
    // ---- section D ----
    // ---- end D ----
    // ---- section E ----
    // ---- end E ----
}
