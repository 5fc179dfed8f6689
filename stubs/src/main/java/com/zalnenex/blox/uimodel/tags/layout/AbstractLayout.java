// Stand-in for the application server's grid layout base class (com.zalnenex.blox.uimodel.tags.layout).
package com.zalnenex.blox.uimodel.tags.layout;

import com.zalnenex.blox.DataViewBlox;
import com.zalnenex.blox.uimodel.core.grid.GridCell;

public abstract class AbstractLayout {
    protected abstract void layoutCell(GridCell cell, DataViewBlox blox) throws Exception;

    /** Host hook: lays out the cells of the blox's grid, one call of layoutCell a cell. */
    public void layout(GridCell[] cells, DataViewBlox blox) throws Exception {
        for (int i = 0; i < cells.length; i++) {
            layoutCell(cells[i], blox);
        }
    }
}
