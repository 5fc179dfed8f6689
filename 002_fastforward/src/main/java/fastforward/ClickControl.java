/*
 * Grid handler that lets double and right clicks through only on row header cells; on any other
 * cell it shows a message box explaining the limit and reports the event as handled.
 */
package fastforward;

import com.zalnenex.blox.uimodel.GridBrixCellModel;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.blox.uimodel.core.event.DoubleClickEvent;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.blox.uimodel.core.event.RightClickEvent;

class ClickControl implements IEventHandler {
   public boolean handleDoubleClickEvent(DoubleClickEvent e) throws Exception {
      // The component is cast unchecked, so this handler belongs only where clicks come from grid
      // cell models.
      if (((GridBrixCellModel)e.getComponent()).isRowHeader()) {
         return false;
      }
      MessageBox.message(e.getComponent(), "Double Click", "Double clicking only allowed on row headers for this report");
      return true;
   }

   public boolean handleRightClickEvent(RightClickEvent e) {
      if (((GridBrixCellModel)e.getComponent()).isRowHeader()) {
         return false;
      }
      MessageBox.message(e.getComponent(), "Right Click", "The menu is only available on row headers for this report");
      return true;
   }
}
