/*
 * Layout that, for each cell it lays out, registers a new ClickControl on that cell's grid
 * controller, so double and right clicks work only on row headers.
 */
package fastforward;

import com.zalnenex.blox.DataViewBlox;
import com.zalnenex.blox.uimodel.core.grid.GridCell;
import com.zalnenex.blox.uimodel.tags.layout.AbstractLayout;

/**
 * Layout that restricts grid clicks to row headers.
 */
public class LockedColumnLayout extends AbstractLayout {
   protected String getFormatName() {
      return "Locked Columns Layout";
   }

   protected void layoutCell(GridCell cell, DataViewBlox blox) throws Exception {
      cell.getGrid().getController().addEventHandler(new ClickControl());
   }
}
