package com.eltetec.android.h5.view.droplist.treelist;

/**
 * 树结构列表的数据模型接口
 */
public interface TreeModel {

    /**
     * 获取根节点对象。
     *
     * @return 根节点对象。
     */
    TreeItem getRoot();


    /**
     * 判断给定的节点是否根节点。
     *
     * @param item 节点对象。
     * @return 返回true则是根节点。
     */
    boolean isRoot(TreeItem item);

    /**
     * 按指定的属性名查找节点对象。
     *
     * @param attrName 属性名。
     * @param attributeValue 属性值。
     * @return 返回相应的节点对象。
     */
    TreeItem findItem(String attrName, Object attributeValue);

}
