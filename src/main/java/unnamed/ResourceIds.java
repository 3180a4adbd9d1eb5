/*
 * Two static tables of integer resource ids: seven entries, then two.
 */
package unnamed;

public final class ResourceIds {

    public static int[] sheetIds = {
        47105, 47106, 47107, 47108, 47110, 47109, 47104};
    public static int[] panelIds = {59393, 59394};
}
