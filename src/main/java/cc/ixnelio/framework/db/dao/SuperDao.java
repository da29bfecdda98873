package cc.ixnelio.framework.db.dao;

import cc.ixnelio.framework.db.core.BaseEntity;

import java.util.List;

/**
 * 使用默认租户的通用数据访问接口
 */
public interface SuperDao {
    // **************************************************新增**************************************************//

	/**
	 * 新增实体
	 * 
	 * @param entity 要插入的实体
	 */
	public <T extends BaseEntity> T save(T entity);

	/**
	 * 批量新增实体
	 * 
	 * @param entityList 要批量插入的实体list
	 */
	public <T extends BaseEntity> List<T> save(List<T> entityList);

	// **************************************************删除**************************************************//
	/**
	 * 根据ID及实体类进行删除
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param id     Long型id
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> void delete(Long id, Class<T> entityClass);

	/**
	 * 通过id列表删除实体
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param idList     要删除的ids
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> void delete(List<Long> idList, Class<T> entityClass);

	/**
	 * 删除实体
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param entity 要删除的Entity
	 */
	public <T extends BaseEntity> void delete(T entity);

	/**
	 * 批量删除实体
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param entityList 要删除的实体list
	 */
	public <T extends BaseEntity> void delete(List<T> entityList);

	// **************************************************更新**************************************************//
	/**
	 * 更新实体
	 * 
	 * @param entity 要更新的实体
	 */
	public <T extends BaseEntity> T update(T entity);

	/**
	 * 批量更新实体
	 * 
	 * @param entityList 要批量更新的实体list
	 */
	public <T extends BaseEntity> List<T> update(List<T> entityList);

	// **************************************************通过id获取**************************************************//
	/**
	 * 得到单个实体类
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param id id
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> T get(Long id, Class<T> entityClass);

	/**
	 * 得到实体list
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param idList list of id
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> List<T> get(List<Long> idList, Class<T> entityClass);

	/**
	 * 得到全部实体list，比如本表的全部内容
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> List<T> getAll(Class<T> entityClass);

	// **************************************************获取数量相关**************************************************//
	/**
	 * 得到全部实体数量，比如本表的全部数量
	 * 
	 * @param <T> 继承自BaseEntity
	 * @param entityClass BaseEntity的子类
	 */
	public <T extends BaseEntity> Long getCount(Class<T> entityClass);

	/**
	 * 根据条件得到数量
	 * 
	 * @param <T>          继承自BaseEntity
	 * @param conditionSql 条件SQL
	 * @param entityClass  BaseEntity的子类
	 */
	public <T extends BaseEntity> Long getCount(String conditionSql, Class<T> entityClass);
}
