/*
 * Abstract JPA superclass that gives each entity a database-generated Long id and an unmapped,
 * insertion-ordered map of extra column values. The EclipseLink annotations place each tenant's
 * tables in their own schema, chosen by the "tenantSchema" context property.
 */
package cc.ixnelio.framework.db.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Multitenant;
import org.eclipse.persistence.annotations.MultitenantType;
import org.eclipse.persistence.annotations.TenantTableDiscriminator;
import org.eclipse.persistence.annotations.TenantTableDiscriminatorType;

/**
 * BaseEntity所有实体类的父类，每个租户使用独立的schema
 */
@MappedSuperclass
@Multitenant(MultitenantType.TABLE_PER_TENANT)
@TenantTableDiscriminator(type = TenantTableDiscriminatorType.SCHEMA, contextProperty = "tenantSchema")
public abstract class BaseEntity implements IBeanWithExtColumns {
    /**
     * Under the IDENTITY strategy the id stays null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id = null;

    /**
     * 额外（扩展）属性，不参与JPA映射
     */
    @Transient
    private Map<String, Object> extColumns = new LinkedHashMap<String, Object>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, Object> getExtColumns() {
        return extColumns;
    }

    /**
     * Swaps the map reference rather than copying entries, so later changes to the caller's map
     * show through getExtColumns. Passing null leaves the field null.
     */
    @Override
    public void setExtColumns(Map<String, Object> extColumns) {
        this.extColumns = extColumns;
    }

}
