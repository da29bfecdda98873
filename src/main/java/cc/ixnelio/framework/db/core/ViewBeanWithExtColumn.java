/*
 * Base for read-only view beans that carries only an insertion-ordered map of extra column values,
 * with no id or tenant schema mapping.
 */
package cc.ixnelio.framework.db.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ViewBeanWithExtColumn所有只读实体类（视图）的父类
 *
 */
public class ViewBeanWithExtColumn implements IBeanWithExtColumns {
    /**
     * 额外（扩展）属性
     */
    //不在JPA映射里面
    private Map<String, Object> extColumns = new LinkedHashMap<String, Object>();


    public Map<String, Object> getExtColumns() {
        return extColumns;
    }

    @Override
    public void setExtColumns(Map<String, Object> extColumns) {
        this.extColumns = extColumns;
    }

}
