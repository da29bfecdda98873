package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.viewbean.ViewDept;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.util.List;

/**
 * Department queries and changes. Every method is scoped to one tenant by tenantId.
 */
public interface DeptService {
	/**
	 * 分页、模糊、精确查询
	 * @param tenantId
	 * @param commRequestParams
	 * @param viewDept
	 * @return
	 */
	PageResult<ViewDept> getData(Long tenantId, CommRequestParams commRequestParams, ViewDept viewDept);
	/**
	 * 查询符合条件的主键ID列表
	 * @param tenantId
	 * @param viewDept
	 * @return
	 */
	List<String> getPkIdList(Long tenantId, ViewDept viewDept);
	/**
	 * 检查部门名称是否可用
	 * @param tenantId
	 * @param deptName
	 *            部门名称
	 * @param id
	 *            修改的部门ID
	 * @return true 可以使用 false 不能使用
	 */
	boolean isDeptNameValid(Long tenantId, String deptName, Long id);
	
	/**
	 * Only the name and parent are copied onto the stored department. All other fields keep their
	 * stored values.
	 */
	Dept update(Long tenantId, ViewDept viewDept);
	
	/**
	 * Gives the new department a fresh uuid. The view bean's uuid becomes its parent.
	 */
	Dept save(Long tenantId, ViewDept viewDept);
	
	/**
	 * Departments whose canDelete flag is false are skipped silently.
	 */
	void batchDelete(Long tenantId, List<Long> ids);
	/**
	 * 通过uuid查询
	 * @param tenantId
	 * @param deptUuid
	 */
	Dept getByUuid(Long tenantId, String deptUuid);
	
	/**
	 * 查询所有作为父级的部门
	 * @param tenantId
	 * @return
	 */
	List<Dept> getAllDeptParent(Long tenantId);
	/**
	 * 获取子部门
	 * @param tenantId
	 * @param parentUuid
	 * @return
	 */
	List<Dept> getDeptChildList(Long tenantId,String parentUuid);
	/**
	 * 判断部门下是否有用户
	 * @param tenantId
	 * @param deptUuid
	 * @return true 有 false 没有
	 */
	boolean haveUser(Long tenantId, String deptUuid);
}
