/*
 * Form listener that points a DataBlox at the data source name the form now holds, connecting when
 * a name is chosen and disconnecting when the value becomes null.
 */
package fastforward;

import com.zalnenex.blox.DataBlox;
import com.zalnenex.blox.form.FormEvent;
import com.zalnenex.blox.form.FormEventListener;

/**
 * Connects the data blox to the data source chosen in a form.
 */
public class DataSourceFormBloxEventListener implements FormEventListener{
    
    private DataBlox dataBlox;
    
    public DataSourceFormBloxEventListener(DataBlox dataBlox){
        super();
        this.dataBlox=dataBlox;
    }
    
    public void valueChanged(FormEvent event) throws Exception {
        String newValue= event.getFormBlox().getFormValue();
        dataBlox.setDataSourceName(newValue);
        // The new value reaches setDataSourceName even when it is null.
        if(newValue != null){
            dataBlox.connect();
        }else{
            dataBlox.disconnect(true);
        }
    }
}
