// Stand-in for the application server's DataBlox: a connection to one of the server's data sources.
package com.zalnenex.blox;

import com.zalnenex.server.Server;

public class DataBlox extends Blox {
    private String dataSourceName;
    private boolean connected;

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /** Connects to the named data source; it must be one the server's settings list. */
    public void connect() throws ServerBloxException {
        String[] names = Server.getServer().getSettingList("dataSources");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(dataSourceName)) {
                connected = true;
                return;
            }
        }
        throw new ServerBloxException("Unknown data source: " + dataSourceName);
    }

    public void disconnect(boolean release) {
        connected = false;
    }

    /** Host call (tests): the data source name set last. */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /** Host call (tests): whether connect succeeded since the last disconnect. */
    public boolean isConnected() {
        return connected;
    }
}
