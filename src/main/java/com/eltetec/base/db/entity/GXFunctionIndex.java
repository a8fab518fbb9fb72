/*
 * Holds the sort position and hidden flag of one function as a row of GX_FUNCTION_INDEX, keyed by
 * function ID. The annotated getters name each column through the constants. The boxed Integer and
 * Boolean let a row carry no index or no hide value.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

@Entity(table = GXFunctionIndex.TABLE_NAME)
public class GXFunctionIndex implements Serializable {
    public static final String TABLE_NAME = "GX_FUNCTION_INDEX";

    public static final String FUNCTION_ID = "FUNCTION_ID";
    public static final String FUNCTION_INDEX = "FUNCTION_INDEX";
    public static final String HIDE = "HIDE";

    /**
     * 功能ID
     */
    private String functionId;
    /**
     * 功能排序指标
     */
    private Integer functionIndex;
    /**
     * 功能是否隐藏
     */
    private Boolean hide;

    /**
     * 功能ID
     *
     * @return 功能ID
     */
    @Id(FUNCTION_ID)
    public String getFunctionId() {
        return functionId;
    }

    /**
     * 功能排序指标
     *
     * @return 功能排序指标
     */
    @Column(FUNCTION_INDEX)
    public Integer getFunctionIndex() {
        return functionIndex;
    }

    /**
     * 功能是否隐藏
     *
     * @return true:功能隐藏 false:功能正常显示
     */
    @Column(HIDE)
    public Boolean getHide() {
        return hide;
    }

    //******************************* setter *******************************//

    public void setFunctionIndex(Integer functionIndex) {
        this.functionIndex = functionIndex;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * A null hide is stored as is. This class does not replace it with false.
     */
    public void setHide(Boolean hide) {
        this.hide = hide;
    }
}
