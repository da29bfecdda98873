/*
 * Builds a user's menu tree: a flat query collects the distinct menus reachable from the user
 * through role links, menus with a blank parent key become roots, and loadMenuTree recursively
 * attaches each menu under the menu whose key matches its parent key. Roots and every level of
 * children are ordered by the hash code of menuSeq.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Menu;
import cc.ixnelio.framework.user.entity.RoleMenu;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.MenuService;
import cc.ixnelio.framework.user.viewbean.ViewMenuTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * <p>Description: 注册用户相关的服务，例如用户的获取的登录菜单</p>
 */
public class MenuServiceImpl implements MenuService{

	private final Logger LOGGER = LoggerFactory.getLogger(getClass());

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 
	 * <p>Description: 通过用户的uuid和多租户的id获取到自己的全部菜单,用压平的思想处理</p>
	 */
	@Override
	public List<Menu> getMenuListByUserUuid(Long tenantId, String userUuid) {
		List<Menu> menus = new ArrayList<Menu>();
		// DISTINCT collapses a menu reached through several of the user's roles into one row;
		// WHERE on u.uuid keeps only rows that reach the user. On failure the error is logged and
		// an empty list is returned.
		String sql = "SELECT \t" + "DISTINCT m.* FROM " + DbUtil.getDbname(tenantId)
				+ "." + DbUtil.getTableName(Menu.class) + " m "
				+ "LEFT JOIN " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(RoleMenu.class) + " mr ON m.menuKey = mr.menuKey "
				+ "LEFT JOIN " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(UserRole.class) + " rl ON rl.roleUuid = mr.roleUuid "
				+ "LEFT JOIN " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(User.class) + " u ON u.uuid = rl.userUuid " + "WHERE u.uuid= ? ";
		try {
			menus.addAll(jdbcTemplate.query(sql, new BeanPropertyRowMapper<Menu>(Menu.class), userUuid));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return menus;
	}

	/**
	 * 
	 * <p>Description: 通过用户的uuid和多租户的id获取到自己的全部菜单,将菜单装配成树状结构的对象</p>
	 */
	@Override
	public List<ViewMenuTree> getMenuTree(Long tenantId, String userUuid) {
		// 根节点的性质：parentMenuKey 属性为空
		List<ViewMenuTree> menuTreeList = new ArrayList<ViewMenuTree>();

		List<Menu> flatMenuList = this.getMenuListByUserUuid(tenantId, userUuid);

		// 将菜单划分为顶级菜单与下级
		List<Menu> topMenuList = new ArrayList<Menu>();
		List<Menu> subMenuList = new ArrayList<Menu>();
		for(Menu menu : flatMenuList) {
			// A null or whitespace-only parent key marks a root; a sub menu that never matches a
			// reachable parent is left out of the tree.
			if(StringUtils.isBlank(menu.getParentMenuKey())) {
				topMenuList.add(menu);
			}else {
				subMenuList.add(menu);
			}
		}

		// 将菜单树装配
		for(Menu menu : topMenuList) {
			ViewMenuTree menuTree = loadMenuTree(menu, subMenuList);
			menuTreeList.add(menuTree);
		}

		// 排序
		menuTreeList.sort(new Comparator<ViewMenuTree>() {

			@Override
			public int compare(ViewMenuTree o1, ViewMenuTree o2) {
				// Sorts ascending by the hash codes of menuSeq; equal hashes compare as 0, and
				// List.sort keeps such entries in their existing order.
				int hash1 = o1.getCurrentMenuNode().getMenuSeq().hashCode();
				int hash2 = o2.getCurrentMenuNode().getMenuSeq().hashCode();
				if (hash2 < hash1) {
					// 如果要按照hashCode降序排序这里return -1即可
					return 1;
				} else if (hash2 == hash1) {
					return 0;
				} else {
					return -1;
				}
			}
		});
		return menuTreeList;
	}

	/**
	 * Recursively builds the subtree of one node from the candidate list, which holds only menus
	 * with non-blank parent keys, so the equals call never sees a null key.
	 */
	private ViewMenuTree loadMenuTree(Menu currentMenuNode, List<Menu> subMenuInput) {
		ViewMenuTree menuTree = new ViewMenuTree(currentMenuNode);
		List<ViewMenuTree> subMenusOfCurrentMenu = new ArrayList<ViewMenuTree>();	// 当前节点的下一层级

		List<Menu> subMenuInputTemp = new ArrayList<Menu>(subMenuInput);

		for(Menu menu : subMenuInput) {
			if(menu.getParentMenuKey().equals(currentMenuNode.getMenuKey())) {
				// Each matched child is removed from the working copy before recursing, so deeper
				// levels search a list without that child or siblings matched before it.
				subMenuInputTemp.remove(menu);
				subMenusOfCurrentMenu.add(loadMenuTree(menu, subMenuInputTemp));
			}
		}
		// 排序
		subMenusOfCurrentMenu.sort(new Comparator<ViewMenuTree>() {

			@Override
			public int compare(ViewMenuTree o1, ViewMenuTree o2) {
				int hash1 = o1.getCurrentMenuNode().getMenuSeq().hashCode();
				int hash2 = o2.getCurrentMenuNode().getMenuSeq().hashCode();
				if (hash2 < hash1) {
					// 如果要按照hashCode降序排序这里return -1即可
					return 1;
				} else if (hash2 == hash1) {
					return 0;
				} else {
					return -1;
				}
			}
		});
		menuTree.setSubMenuTree(subMenusOfCurrentMenu);
		return menuTree;
	}

}
