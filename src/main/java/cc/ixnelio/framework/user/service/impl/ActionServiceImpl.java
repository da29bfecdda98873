/*
 * Reads a tenant's actions and menus with SQL that names that tenant's own database, and turns
 * role bindings into checkable tree nodes. Action lists come from the action table, joined or
 * sub-selected against the role-action table; menus come from the role-menu table through the
 * private menu helper. getActionTreeByRoleUuidList ties these together: it loads every action and
 * menu through the multitenant DAO, collects the keys bound to the given roles, and marks the
 * matching nodes. Several list methods log a failed query and return what was gathered instead of
 * throwing.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Action;
import cc.ixnelio.framework.user.entity.Menu;
import cc.ixnelio.framework.user.entity.RoleAction;
import cc.ixnelio.framework.user.entity.RoleMenu;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.ActionService;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.web.query.QueryUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class ActionServiceImpl implements ActionService {
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());
	/**
	 * Used only by the tree method, to load every action and menu of a tenant.
	 */
	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;
	@Autowired
	@Qualifier("jdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	/**
	 * Supplies the user's role bindings, which drive the per-role queries in
	 * getActionListByUserUuid.
	 */
	@Autowired
	private UserService userService;

	@Override
	public List<Action> getActionListByUserUuid(Long tenantId, String userUuid) {
		// Runs one query per bound role and concatenates the results, so an action bound to two of
		// the user's roles appears twice. If a query throws, actions gathered from earlier roles
		// are still returned.
		List<Action> actionList = new ArrayList<Action>();
		try {
			List<UserRole> userRoleList = userService.getUserRoleByUserUuid(tenantId, userUuid);
			for (UserRole userRole : userRoleList) {
				StringBuilder stringBuilder = new StringBuilder("SELECT a.* FROM ");
				stringBuilder.append(DbUtil.getDbname(tenantId)).append(".");
				stringBuilder.append(DbUtil.getTableName(Action.class));
				stringBuilder.append(" a LEFT JOIN ").append(DbUtil.getDbname(tenantId)).append(".");
				stringBuilder.append(DbUtil.getTableName(RoleAction.class));
				// The condition on ar.roleUuid drops action rows with no binding for this role, so
				// only bound actions come back.
				stringBuilder.append(" ar ON a.actionKey=ar.actionKey WHERE ar.roleUuid = ? ");
				List<Action> actions = jdbcTemplate.query(stringBuilder.toString(), new BeanPropertyRowMapper(Action.class),
						new Object[] { userRole.getRoleUuid() });
				actionList.addAll(actions);
			}
			return actionList;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return actionList;
	}

	@Override
	public List<Action> getActionListByRoleUuid(Long tenantId,  String roleUuid) {	
		List<Action>  actions = jdbcTemplate.query("SELECT ua.* FROM "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(Action.class)
                + " ua LEFT JOIN "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(RoleAction.class)
                + " l ON ua.actionKey = l.actionKey WHERE l.roleUuid = ? ", new BeanPropertyRowMapper(Action.class),
                new Object[] { roleUuid });
		
		// Unlike the other list methods, no match yields null rather than an empty list, and query
		// errors are not caught here.
		if (actions == null || actions.size() == 0) {
			return null;
        }
        return actions;
	}

	@Override
	public List<Action> getActionListByRoleUuidList(Long tenantId, List<String> roleUuidList) {
		List<Action> actionList = new ArrayList<Action>();
		List<Object> params = new ArrayList<Object>();
		// QueryUtil puts the role values into params, and that same list is bound below, so the
		// fragment and params.toArray() must stay built together.
		String ins = QueryUtil.inString(" AND roleUuid ", params, roleUuidList);
		StringBuilder builder = new StringBuilder();
		StringBuilder sqlActon = new StringBuilder("SELECT * FROM ").append(DbUtil.getDbname(tenantId)).append(".")
				.append(DbUtil.getTableName(Action.class)).append(" a WHERE a.actionKey IN (");
		sqlActon.append("SELECT l.actionKey FROM ").append(DbUtil.getDbname(tenantId)).append(".")
				.append(DbUtil.getTableName(RoleAction.class)).append(" l");
		
		builder.append(sqlActon.toString());
		// Reads as: actions whose key is among the keys bound to any of the roles. '1 = 1' lets
		// the fragment start with AND, and the IN on keys means an action bound to several roles
		// appears once.
		builder.append(" WHERE 1 = 1 ").append(ins).append(")");

		try {
			// On failure the error is logged and an empty list is returned.
			actionList = jdbcTemplate.query(builder.toString(), new BeanPropertyRowMapper(Action.class), params.toArray());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return actionList;
	}

	@Override
	public List<ViewTree> getActionTreeByRoleUuidList(Long tenantId,List<String> roleUuidList) {
		//响应结果
		List<ViewTree>result=new ArrayList<ViewTree>();
		
		List<Action> allActions = new ArrayList<Action>();
		List<Menu> allMenus = new ArrayList<Menu>();
		
		List<Action> checkedActions = new ArrayList<Action>();
		List<Menu> checkedMenus = new ArrayList<Menu>();
		// If a load throws, the lists loaded so far are kept and the rest stay empty, so the tree
		// may have fewer nodes or none checked.
		try {
			allActions =superDaoMultitenant.getAll(tenantId,Action.class);
			allMenus = superDaoMultitenant.getAll(tenantId, Menu.class);
			
			checkedActions = this.getActionListByRoleUuidList(tenantId, roleUuidList);
			checkedMenus = this.getMenuListByRoleUuidList(tenantId, roleUuidList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} 
		
		// Action and menu keys share one list, so a node is checked whenever its key matches a
		// bound key of either kind.
		List<String>checkedMenuAndActionKeys=new ArrayList<>();
		for(Action a:checkedActions) {
			checkedMenuAndActionKeys.add(a.getActionKey());
		}
		for(Menu m:checkedMenus) {
			checkedMenuAndActionKeys.add(m.getMenuKey());
		}
		
		// Actions become nodes under their menu, with the menu key as pid. Example: roles bound to
		// action A1 and menu M1, with actions A1 and A2 under M1, give A1 checked and A2
		// unchecked, both pid M1.
		for(Action a:allActions) {
			ViewTree tree=new ViewTree();
			tree.setId(a.getActionKey());
			tree.setName(a.getActionName());
			tree.setPid(a.getMenuKey());
			/**
			 * 是否选中，有个成员判定是否在checked列表
			 */
			if(checkedMenuAndActionKeys.contains(a.getActionKey())) {
				tree.setChecked(true);
			}else {
				tree.setChecked(false);
			}
			result.add(tree);
		}
		
		// Menus follow the actions in the same flat list; the tree shape exists only in the id and
		// pid links.
		for(Menu m:allMenus) {
			ViewTree tree=new ViewTree();
			tree.setId(m.getMenuKey());
			tree.setName(m.getMenuName());
			tree.setPid(m.getParentMenuKey());
			
			/**
			 * 是否选中，有个成员判定是否在checked列表
			 */
			if(checkedMenuAndActionKeys.contains(m.getMenuKey())) {
				tree.setChecked(true);
			}else {
				tree.setChecked(false);
			}
			result.add(tree);
		}
		
		return result;
	}

	/**
	 * 获取角色对应的菜单列表
	 * @param tenantId
	 * @param roleUuidList
	 * @return
	 */
	private List<Menu> getMenuListByRoleUuidList(Long tenantId, List<String> roleUuidList){
		List<Menu> menuList = new ArrayList<Menu>();
		List<Object> params = new ArrayList<Object>();
		String ins = QueryUtil.inString(" AND roleUuid ", params, roleUuidList);
		StringBuilder builder = new StringBuilder();
		StringBuilder sqlMenu = new StringBuilder("SELECT * FROM ").append(DbUtil.getDbname(tenantId)).append(".")
		.append(DbUtil.getTableName(Menu.class)).append(" m WHERE m.menuKey IN (");
		// The inner alias m names the role-menu table and hides the outer menu alias inside the
		// subquery, so menuKey and roleUuid there are role-menu columns.
		sqlMenu.append("SELECT m.menuKey FROM ").append(DbUtil.getDbname(tenantId)).append(".")
		.append(DbUtil.getTableName(RoleMenu.class)).append(" m");
		
		builder.append(sqlMenu.toString());
		builder.append(" WHERE 1 = 1 ").append(ins).append(")");

		try {
			menuList = jdbcTemplate.query(builder.toString(), new BeanPropertyRowMapper(Menu.class), params.toArray());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return menuList;
	}
	
	@Override
	public Action getAction(Long tenantId, String actionKey) {
		Action action = null;
		
		String sql = "SELECT * FROM " + DbUtil.getDbname(tenantId) + ".`"
				+ DbUtil.getTableName(Action.class) + "` WHERE actionKey= ?";
		
		try {
			action = (Action)jdbcTemplate.queryForObject(sql, new BeanPropertyRowMapper(Action.class), new Object[] {actionKey});
		}catch(IncorrectResultSizeDataAccessException e) {
			e.getMessage();
		}
		return action;
	}
	
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
