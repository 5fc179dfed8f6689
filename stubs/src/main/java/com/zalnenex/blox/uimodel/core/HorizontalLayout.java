// Stand-in for the application server's horizontal layout of a container's components
// (com.zalnenex.blox.uimodel.core): such a container shows its components in one row.
package com.zalnenex.blox.uimodel.core;

public class HorizontalLayout {
}
