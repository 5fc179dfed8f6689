// Stand-in for the application server's grid cell (com.zalnenex.blox.uimodel.core.grid).
package com.zalnenex.blox.uimodel.core.grid;

import com.zalnenex.blox.uimodel.core.Component;
import com.zalnenex.blox.uimodel.core.ComponentContainer;

public class GridCell extends Component {
    /** The grid is the container the cell is in. */
    public ComponentContainer getGrid() {
        return getParent();
    }
}
