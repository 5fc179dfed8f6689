// Stand-in for the application server's loader of UI resources (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A UI resource is an XML file whose elements are components: the element's name is the class
 * name in this package (Toolbar, ToolbarButton, ComponentContainer, Static, Edit, DropDownList,
 * Button; Dialog as the root of a dialog), its attributes name and title set the component's,
 * and the elements inside a container are its components.
 */
public class ModelResource {
    /**
     * Builds the component of the resource's root element, with all it holds. The application's
     * UI resources come in one language, so the locales pick nothing.
     */
    public static Component loadResource(String path, Locale[] locales) throws Exception {
        return create(read(path));
    }

    static Element read(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    }

    private static Component create(Element element) throws Exception {
        Component component = (Component)Class.forName("com.zalnenex.blox.uimodel.core." + element.getTagName()).newInstance();
        fill(component, element);
        return component;
    }

    static void fill(Component component, Element element) throws Exception {
        if (element.hasAttribute("name")) {
            component.setName(element.getAttribute("name"));
        }
        component.setTitle(element.getAttribute("title"));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                ((ComponentContainer)component).add(create((Element)n));
            }
        }
    }
}
