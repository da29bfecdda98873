package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.user.entity.Menu;
import cc.ixnelio.framework.user.viewbean.ViewMenuTree;

import java.util.List;

/**
 * <p>Title: 菜单接口</p>
 * <p>Description: </p>
 * 
 *
 */
public interface MenuService {
	/**
	 * 查询用户的菜单
	 * @param tenantId
	 * @param userUuid
	 * @return
	 */
	List<Menu> getMenuListByUserUuid(Long tenantId, String userUuid);
	
	/**
	 * 通过用户查询他的菜单树形结构
	 * @param tenantId
	 * @param userUuid
	 * @return
	 */
	List<ViewMenuTree> getMenuTree(Long tenantId, String userUuid);
}
