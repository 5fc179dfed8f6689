/*
 * Builds a horizontal strip of tabs inside a blox model, each tab a text cell framed by images
 * whose file names depend on its position relative to the selected tab. Mutators only record
 * changes and set a dirty flag; updateModel rebuilds the whole model when the flag is set, on the
 * initial render event or through changed(). Clicking an unselected tab passes its stored value to
 * the subclass's handleTab, and only a true result moves the selection and re-renders.
 */
package fastforward;

import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.ComponentContainer;
import com.zalnenex.blox.uimodel.core.Controller;
import com.zalnenex.blox.uimodel.core.HorizontalLayout;
import com.zalnenex.blox.uimodel.core.Image;
import com.zalnenex.blox.uimodel.core.ModelException;
import com.zalnenex.blox.uimodel.core.Static;
import com.zalnenex.blox.uimodel.core.event.ClickEvent;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.blox.uimodel.core.event.InitialRenderEvent;
import com.zalnenex.util.Message;

import java.util.ArrayList;

public abstract class FastForwardTabs extends ContainerBlox {
   /**
    * tabs holds the display names and values the matching handleTab values; both lists are updated
    * at the same index.
    */
   private ArrayList tabs = new ArrayList();
   /**
    * Selected tab index; an out-of-range value is reset to 0 at the next rebuild.
    */
   private int idxFront;
   private String prefix;
   private boolean modelDirty;
   private static String FRONT = "front";
   private static String BACK = "back";
   private static String RIGHT = "right";
   private static String LEFT = "left";
   private static String FTOB = "FtoB";
   private static String BTOF = "BtoF";
   private static String BTOB = "BtoB";

   private static String FRONT_STYLE = "clsFFWDTabFront";
   private static String BACK_STYLE = "clsFFWDTabBack";
   private static String IMAGE_STYLE = "clsFFWDTabImage";
   private static String CNTR_STYLE = "clsFFWDTabs";

   private ArrayList values = new ArrayList();
   private FastForwardResourceBundle resource;

   public FastForwardTabs(FastForwardResourceBundle resource) {
      this.resource = resource;
   }

   protected void initializeBloxModel() throws Exception {
      BloxModel bloxModel = getBloxModel();
      bloxModel.setController(new TabController());
      // Building waits for the initial render event, so tabs added before it are all drawn at
      // once.
      bloxModel.addEventHandler(new IEventHandler() {
         public boolean handleInitialRenderEvent(InitialRenderEvent e) {
            updateModel();
            return false;
         }
      });
      super.initializeBloxModel();
   }

   public void changed() throws ModelException {
      updateModel();
   }

   public void addTab(String name, String value) {
      tabs.add(name);
      values.add(value);
      modelDirty = true;
   }

   public void addTab(int position, String name, String value) {
      tabs.add(position, name);
      values.add(position, value);
      modelDirty = true;
   }

   public void setSelected(int index) {
      idxFront = index;
      modelDirty = true;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
      modelDirty = true;
   }

   public void updateModel() {
      if (!modelDirty) { return;  }
         
      // render the tabs based on the selected index
      BloxModel bloxModel;
      try {
         bloxModel = getBloxModel();
      } catch (ServerBloxException e) {
         new Message(6, "FastForwardTabs", e).send();
         throw new IllegalStateException(resource.getString("ERROR_NO_TABS_MODEL"));
      }

      // The model is cleared and rebuilt from scratch on every update.
      bloxModel.clear();
      bloxModel.setLayout(new HorizontalLayout());

      // Example: with 3 tabs, an index of 5 or -1 becomes 0.
      idxFront = idxFront >=0 && idxFront<=tabs.size()-1 ?
            idxFront : 0;

      try {
         // isNextSelected tells the piece right of a tab that the following tab is in front, and
         // isLeft marks tabs before the selected one so their style and joint image face that way.
         for (int i=0; i<tabs.size(); i++)
            renderTab(bloxModel,  (String) tabs.get(i), i, idxFront==i, i==0, i==tabs.size()-1,
                  i+1==idxFront, i<idxFront);

         bloxModel.changed();
      } catch (ModelException ime) {
         ime.printStackTrace();
      }
      modelDirty = false;
   }
   public abstract boolean handleTab(String value);

   private void renderTab(BloxModel bloxModel, String tabName, int idx,
         boolean isSelected, boolean isFirst, boolean isLast, boolean isNextSelected, boolean isLeft)
   throws ModelException {
      // Only the first tab gets a left edge image, prefix_left_front.jpg when selected and
      // prefix_left_back.jpg otherwise.
      if (isFirst) {
         String fn = (new StringBuffer()).append(prefix).append("_").append(LEFT)
         .append("_").append(isSelected ? FRONT : BACK).append(".jpg").toString();
         Image left = new Image(fn);
         left.setClickable(false);
         left.setThemeClass(IMAGE_STYLE);
         bloxModel.add(left);
      }

      {
         Static text = new Static(tabName);
         
         text.setThemeClass(isSelected ? FRONT_STYLE :
              BACK_STYLE + "_" + (isLeft ? LEFT : RIGHT));
         text.setHeight(32);
         text.setWidth(70);
         ComponentContainer container = new ComponentContainer();
         container.add(text);
         // The selected tab cannot be clicked; the container's name holds the tab index as text,
         // which the controller parses back on a click.
         container.setClickable(!isSelected);
         container.setName(new Integer(idx).toString());
         container.setThemeClass(CNTR_STYLE);
         bloxModel.add(container);
      }

      {
         String backToBack = BTOB  + "_" + (isLeft ? LEFT : RIGHT);
         String fn = null;
         // With 3 tabs and tab 1 selected, tab 0 ends in prefix_BtoF.jpg, tab 1 in prefix_FtoB.jpg
         // and tab 2, being last, in prefix_right_back.jpg; other unselected tabs get
         // prefix_BtoB_left.jpg or prefix_BtoB_right.jpg.
         if (isLast)
            fn = (new StringBuffer()).append(prefix).append("_").append(RIGHT)
            .append("_").append(isSelected ? FRONT : BACK).append(".jpg").toString();
         else
            if (isSelected)
               fn = (new StringBuffer()).append(prefix).append("_").append(FTOB)
                  .append(".jpg").toString();
            else
               fn = (new StringBuffer()).append(prefix).append("_")
                  .append(isNextSelected ? BTOF : backToBack)
                  .append(".jpg").toString();
         Image right = new Image(fn);
         right.setClickable(false);
         right.setThemeClass(IMAGE_STYLE);
         bloxModel.add(right);
      }
   }

   class TabController extends Controller {
      TabController() {
         addEventHandler(new IEventHandler() {
            public boolean handleClickEvent(ClickEvent e) throws ModelException {
               String name = e.getComponent().getName();
               
               // if click is valid then set tab to be selected
               int index = Integer.parseInt(name);
               // setSelected marks the model dirty, which is what makes the following changed()
               // actually rebuild it.
               if (handleTab((String)values.get(index))) {
                  setSelected(index);
                  changed(); // change the model, update tabs
               }
               return false;
            }
         });
      }
   }
}
