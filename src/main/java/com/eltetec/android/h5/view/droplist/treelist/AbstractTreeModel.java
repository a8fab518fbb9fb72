/*
 * Finds a node by a depth-first, pre-order search from getRoot(), returning the first node whose
 * named attribute equals the value, or null.
 */
package com.eltetec.android.h5.view.droplist.treelist;

/**
 *         TreeModel接口的基本实现。
 */
public abstract class AbstractTreeModel implements TreeModel {

    @Override
    public TreeItem findItem(String attrName, Object attributeValue) {
        return findItemInternal(getRoot(), attrName, attributeValue);
    }

    /**
     * A node is checked before its children, so a matching ancestor wins; children are tried in
     * array order.
     */
    private TreeItem findItemInternal(TreeItem node, String attrName, Object attributeValue) {
        if (node.getAttribute(attrName).equals(attributeValue)) {
            return node;
        }
        TreeItem[] children = node.getChildren();
        for (TreeItem child : children) {
            TreeItem temp = findItemInternal(child, attrName, attributeValue);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

}
