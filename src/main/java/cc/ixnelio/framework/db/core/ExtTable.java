/*
 * Holds the display name and the BaseEntity subclass of an extension table. The constructor sets
 * both through the setters, and either can be changed afterwards.
 */
package cc.ixnelio.framework.db.core;

/**
 * 扩展表对象
 *
 */
public class ExtTable {
    /**
     * 表显示名称
     */
    private String tableDisplayName = "";

    /**
     * 扩展表实体类，继承自BaseEntity
     */
    private Class<? extends BaseEntity> extendEntityClass = null;

    /**
     * @param tableDisplayName  表显示名称
     * @param extendEntityClass 扩展表实体类
     */
    public ExtTable(String tableDisplayName, Class<? extends BaseEntity> extendEntityClass) {
        // Neither argument is checked, so a null name or class is stored as given.
        this.setTableDisplayName(tableDisplayName);
        this.setExtendEntityClass(extendEntityClass);
    }

    public String getTableDisplayName() {
        return tableDisplayName;
    }

    public void setTableDisplayName(String tableDisplayName) {
        this.tableDisplayName = tableDisplayName;
    }

    public Class<? extends BaseEntity> getExtendEntityClass() {
        return extendEntityClass;
    }

    public void setExtendEntityClass(Class<? extends BaseEntity> extendEntityClass) {
        this.extendEntityClass = extendEntityClass;
    }

}
