package cc.ixnelio.framework.db.core;

import java.util.Map;

/**
 * 带有额外（扩展）属性的对象
 *
 */
public interface IBeanWithExtColumns {
    /**
     * 设置扩展列
     *
     * @param extColumns 扩展列，KEY为列名
     */
    public void setExtColumns(Map<String, Object> extColumns);
}
