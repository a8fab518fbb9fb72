package com.eltetec.android.h5.view.droplist.treelist;

/**
 * 树结构节点对象。
 */
public interface TreeItem extends ListItem {

    /**
     * 判断当前项是否能被选中。
     *
     * @return 返回true则能被选中，否则不能。
     */
    boolean allowSelect();

    /**
     * 是否叶子节点（没有子节点）。
     *
     * @return 返回true说明没有子节点，否则说明有子节点。
     */
    boolean isLeaf();

    /**
     * 获取父节点对象。
     *
     * @return 父节点对象。
     */
    TreeItem getParent();

    /**
     * 获取子节点列表。
     *
     * @return 子节点列表。
     */
    TreeItem[] getChildren();

}
