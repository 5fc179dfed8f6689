/*
 * Stores parameters as a map from name to an array of values, filled either by setParameter or by
 * parseParameters from XML param entries. Single-value reads return the first element of the
 * array. clone gives a separate map that still shares the value arrays.
 */
package fastforward;

import com.zalnenex.util.HTMLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParameterSet implements ParameterSupport, Cloneable {

    private Map parameters = new HashMap();

    public ParameterSet() {}

    public void setParameter(String name, String value) {
        // A null single value removes the name rather than storing a null entry.
        if (value == null) {
            setParameter(name, (String[])null);
            return;
        }
        parameters.put(name, new String[] { value });
    }

    public void setParameter(String name, String[] values) {
        if (values == null) {
            parameters.remove(name);
            return;
        }
        parameters.put(name, values);
    }

    public String getParameter(String name) {
        String[] values = (String[])parameters.get(name);
        // Missing names and names mapped to an empty array both read as null.
        if (values != null && values.length > 0)
            return values[0];
        return null;
    }

    public void parseParameters(NodeList paramEntries) throws XmlParseException {
        try {
            for (int i=0; i < paramEntries.getLength(); i++) {
                Node paramEntry = paramEntries.item(i);
                // Each entry yields its name from the text under param-name and one value for each
                // node under param-value.
                Node paramNameNode = XPathAPI.selectSingleNode(paramEntry,"param-name/node()");   
                String name = paramNameNode.getNodeValue();           
                NodeList paramValueNodes = XPathAPI.selectNodeList(paramEntry,"param-value/node()");
                if (paramValueNodes != null) {
                    String[] paramValues = new String[paramValueNodes.getLength()];
                    for (int j=0; j < paramValueNodes.getLength(); j++) {
                        Node paramValueNode = paramValueNodes.item(j);
                        String value = paramValueNode.getNodeValue();
                        paramValues[j] = HTMLUtils.translateString(HTMLUtils.translateCDATA(value));
                    }
                    // A name already present, whether from an earlier entry or an earlier
                    // setParameter call, fails the parse. That exception, like any other, is
                    // caught below and rethrown wrapped in a new XmlParseException, and entries
                    // stored before the failure stay in the map.
                    if (parameters.containsKey(name)) {
                        throw new XmlParseException("Duplicate param entry found for "+name);
                    }
                    parameters.put(name, paramValues);
                }
            }
        } catch (Exception e) {
            throw new XmlParseException(e);
        }
    }

    public String getParameter(String name, String defaultValue) {
        String value = getParameter(name);
        return (value != null) ? value : defaultValue;
    }


    public String[] getParameterValues(String name) {
        return (String[])parameters.get(name);
    }

    public String[] getParameterNames() {
        String[] names = new String[parameters.size()];
        Object[] keys = parameters.keySet().toArray(names);
        for (int i=0; i < keys.length; i++) {
            names[i] = (String)keys[i];
        }
        return names;
    } 

    protected Object clone() {
        ParameterSet result = new ParameterSet();
        // Only the map is copied: the value arrays are shared, so changing an element through one
        // set's getParameterValues shows in the other.
        result.parameters.putAll(parameters);
        return result;
    }

    public void clear() {
        parameters.clear();
    }
}
