// Stand-in for the application server's DataViewBlox: a Blox that shows data (grid, chart) laid out by a layout.
package com.zalnenex.blox;

public class DataViewBlox extends ContainerBlox {
}
