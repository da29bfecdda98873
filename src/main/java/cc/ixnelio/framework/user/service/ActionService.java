package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.user.entity.Action;
import cc.ixnelio.framework.user.viewbean.ViewTree;

import java.util.List;

/**
 * <p>
 * Title: 操作接口
 * </p>
 * <p>
 * Description: 和用户，角色有关
 * </p>
 * 
 *
 */
public interface ActionService {
	/**
	 *  查询指定用户下的所有操作
	 * @param tenantId
	 * @param userUuid
	 * @return 操作列表
	 */
	List<Action> getActionListByUserUuid(Long tenantId, String userUuid);
	/**
	 * 查询指定用户角色对应的操作
	 * @param tenantId
	 * @param roleUuid
	 * @return
	 */
	List<Action> getActionListByRoleUuid(Long tenantId, String roleUuid);
	/**
	 * 查询角色对应的所有操作
	 * @param tenantId
	 * @param roleUuidList
	 * @return
	 */
	List<Action> getActionListByRoleUuidList(Long tenantId, List<String> roleUuidList);
	/**
	 * 通过角色id 查询角色操作树
	 * @param tenantId
	 * @param roleUuidList
	 * @return
	 */
	List<ViewTree> getActionTreeByRoleUuidList(Long tenantId,List<String> roleUuidList);
	
	/**
	 * Looks up one action by its key in the tenant's database. The implementation returns null
	 * when no row matches, so callers must check for null; a failing query throws.
	 */
	Action getAction(Long tenantId ,String actionKey);
}
