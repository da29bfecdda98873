package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.viewbean.ViewRole;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.util.List;

/**
 * <p>Title: 角色接口</p>
 * <p>Description: </p>
 * 
 *
 */
public interface RoleService {
	/**
	 * 分页模糊查询
	 * @param tenantId
	 * @param commRequestParams
	 * @param viewRole
	 * @return
	 */
	PageResult<ViewRole> getData(Long tenantId, CommRequestParams commRequestParams, ViewRole viewRole);
	/**
	 * 获取主键ID， 满足条件都数据
	 * @param tenantId
	 * @param viewRole
	 * @return
	 */
	List<String> getPkIdList(Long tenantId, ViewRole viewRole);
	/**
	 * 角色名称是否可用
	 * @param tenantId
	 * @param roleName 角色名称
	 * @param id 角色ID
	 * @return
	 */
	Boolean isRoleNameValid(Long tenantId, String roleName, Long id);
	
	/**
	 * 更新角色数据
	 * @param tenantId
	 * @param viewRole
	 * @param uuids - 群组、部门、用户
	 * @return
	 */
	Role update(Long tenantId, ViewRole viewRole, String[] uuids);
	/**
	 * 保存数据
	 * @param tenantId
	 * @param viewRole
	 * @param uuids - 用户、部门、群组
	 */
	Role save(Long tenantId, ViewRole viewRole, String[] uuids);
	
	/**
	 * 为角色绑定操作
	 * @param tenantId
	 * @param roleUuid
	 * @param actionUuidList
	 * @return
	 */
	int[] bindAction(Long tenantId, String roleUuid, List<String> actionUuidList);	
	/**
	 *  解绑操作解除绑定
	 * @param tenantId
	 * @param roleUuid
	 * @return
	 */
	int unbindAction(Long tenantId, String roleUuid);
	
	/**
	 * 为角色绑定菜单
	 * @param tenantId
	 * @param roleUuid
	 * @param menuUuidList
	 * @return
	 */
	int[] bindMenu(Long tenantId, String roleUuid, List<String> menuUuidList);	
	/**
	 *  解除菜单绑定
	 * @param tenantId
	 * @param roleUuid
	 * @return
	 */
	int unbindMenu(Long tenantId, String roleUuid);
	/**
	 * 批量删除
	 * @param tenantId
	 * @param ids
	 */
	public void batchDelete(Long tenantId, List<Long> ids);
}
