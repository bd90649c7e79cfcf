package app.solranex;

import app.core.tagedit.DropListener;
import app.gui.solranex.SolraNexScreen;

/**
 * Hands out the drop handler of one grid cell of the Pages screen (files become the cell's icon,
 * "pmc-" ids place a premade control); DropHandler itself stays package-private.
 */
public final class CellDropHandlers {

    private CellDropHandlers() {
    }

    /** The handler for the cell at column x, row y. */
    public static DropListener create(SolraNexScreen screen, int x, int y) {
        return new DropHandler(screen, x, y);
    }
}
