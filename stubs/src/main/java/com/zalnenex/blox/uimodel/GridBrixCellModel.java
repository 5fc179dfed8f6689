// Stand-in for the application server's model of a grid cell (com.zalnenex.blox.uimodel): the
// component a grid's double and right clicks come from.
package com.zalnenex.blox.uimodel;

import com.zalnenex.blox.uimodel.core.grid.GridCell;

public class GridBrixCellModel extends GridCell {
    private boolean rowHeader;

    /** @param rowHeader whether the cell heads a row */
    public GridBrixCellModel(boolean rowHeader) {
        this.rowHeader = rowHeader;
    }

    public boolean isRowHeader() {
        return rowHeader;
    }
}
