package com.eltetec.android.h5.view.droplist.treelist;

/**
 *
 *         最顶层的数据节点，抽象所有的列表节点类型。只包含一个获取节点属性的方法，其它公共的业务属性由读体二次封装。
 */
public interface ListItem {

    /**
     * 获取节点属性值。
     */
    Object getAttribute(String name);

}
