/*
 * Returns only the direct Element children whose local name, or plain node name when no local name
 * exists, equals the given name; text, comments and deeper descendants are skipped.
 */
package com.eltetec.base.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * DOM 辅助方法
 */
public class DomUtils {

    /**
     * 返回 ele 的直接子元素中标签名为 childEleName 的元素（不含更深层的后代）
     */
    public static List<Element> findChildElementsByTagName(Element ele, String childEleName) {
        List<Element> childEles = new ArrayList<Element>();
        NodeList nl = ele.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node instanceof Element && childEleName.equals(nodeName(node))) {
                childEles.add((Element) node);
            }
        }
        return childEles;
    }

    /**
     * Without namespace-aware parsing the local name is null, so a prefixed tag such as ns:item
     * matches only "ns:item".
     */
    private static String nodeName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
