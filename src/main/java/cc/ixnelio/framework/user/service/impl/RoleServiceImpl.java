/*
 * Manages a tenant's roles and each role's links to action keys and menu keys, aiming every query
 * at the tenant's database name from DbUtil. Paged lists and id lists run SQL from a shared
 * RoleSqlBuilder on the JdbcTemplate, while single-row reads, saves and deletes go through
 * SuperDaoMultitenant. Save and update write the role row first, then sort each submitted key into
 * a role-action or a role-menu row by asking ActionService whether it names an action. Links carry
 * the role's uuid, so update and batch delete clear old links by uuid.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.entity.RoleAction;
import cc.ixnelio.framework.user.entity.RoleMenu;
import cc.ixnelio.framework.user.service.ActionService;
import cc.ixnelio.framework.user.service.RoleService;
import cc.ixnelio.framework.user.sql.RoleSqlBuilder;
import cc.ixnelio.framework.user.viewbean.ViewRole;
import cc.ixnelio.framework.util.UUIDUtil;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class RoleServiceImpl implements RoleService {
	
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());
	
	@Autowired
	@Qualifier("jdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
    private SuperDaoMultitenant superDaoMultitenant;
	
	@Autowired
	private ActionService actionService;
	
	/**
	 * Shared by every instance; the builder holds only static constants, so calls share no
	 * changing state.
	 */
	private static RoleSqlBuilder sqlBuilder = new RoleSqlBuilder();
	
	/**
	 * For a new role (id null) the name is valid only if no row has it; for an edit it is also
	 * valid when it is unchanged. Example: editing id 5 stored as "ops" with "ops" gives true with
	 * no count query, while renaming it to "dev" when a row named "dev" exists gives false.
	 */
	@Override
	public Boolean isRoleNameValid(Long tenantId, String roleName, Long id) {
		if ( id == null ) {// add
			if (!isRoleNameExist(tenantId, roleName)) {
				return true;
			}
		}else {// edit
			if (roleName
					.equals(superDaoMultitenant.get(tenantId, id, Role.class).getRoleName())) {
				return true;
			} else {
				if (!isRoleNameExist(tenantId, roleName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Counts rows in the tenant's role table with exactly this name, which is bound as a
	 * parameter; any count above zero means the name exists.
	 */
	public Boolean isRoleNameExist(Long tenantId, String roleName) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT COUNT(*) FROM ")
				.append("`" + DbUtil.getDbname(tenantId) + "`").append(".`")
				.append(DbUtil.getTableName(Role.class)).append("` ")
				.append("WHERE roleName = ? ");
		Integer num = jdbcTemplate.queryForObject(sql.toString(),
				Integer.class, roleName);
		if(num != 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts one role-action row per key in a single JDBC batch, all with the same roleUuid, and
	 * returns one update count per key; an empty list runs a batch of size zero.
	 */
	@Override
	public int[] bindAction(final Long tenantId, final String roleUuid, 
							final List<String> actionKeyList){
		StringBuilder batchSql = new StringBuilder();
		batchSql.append(" INSERT INTO ")
				.append(DbUtil.getDbname(tenantId)).append(".")
				.append("`" + DbUtil.getTableName(RoleAction.class) + "`").append(" ")
				.append("(`actionKey`, `roleUuid`) VALUES (?, ?);");
		int [] ret = jdbcTemplate.batchUpdate(batchSql.toString() ,new BatchPreparedStatementSetter() {
	         public void setValues(PreparedStatement ps, int i) throws SQLException {
		         ps.setString(1, actionKeyList.get(i));
		         ps.setString(2, roleUuid);
	         }
	         public int getBatchSize() {
		         return actionKeyList.size();
	         }
     	});
		return ret;
	}
	
	/**
	 * Same batch as bindAction, but into the role-menu table.
	 */
	@Override
	public int[] bindMenu(final Long tenantId, final String roleUuid, 
			final List<String> menuKeyList){
			StringBuilder batchSql = new StringBuilder();
			batchSql.append(" INSERT INTO ")
					.append(DbUtil.getDbname(tenantId)).append(".")
					.append("`" + DbUtil.getTableName(RoleMenu.class) + "`").append(" ")
					.append("(`menuKey`, `roleUuid`) VALUES (?, ?);");
			int [] ret = jdbcTemplate.batchUpdate(batchSql.toString() ,new BatchPreparedStatementSetter() {
		         public void setValues(PreparedStatement ps, int i) throws SQLException {
			      ps.setString(1, menuKeyList.get(i));
			      ps.setString(2, roleUuid);
		         }
		         public int getBatchSize() {
			         return menuKeyList.size();
		         }
	     	});
			return ret;
	}
	
	/**
	 * Deletes every action link of the role and returns how many rows were removed; the role row
	 * itself stays.
	 */
	@Override
	public int unbindAction(Long tenantId, String roleUuid){
		return jdbcTemplate.update(""
            + " DELETE FROM "
            + " " + DbUtil.getDbname(tenantId) + "."
            + DbUtil.getTableName(RoleAction.class)
            + " WHERE roleUuid = ? ", roleUuid);
	}
	
	@Override
	public int unbindMenu(Long tenantId, String roleUuid){
		return jdbcTemplate.update(""
            + " DELETE FROM "
            + " " + DbUtil.getDbname(tenantId) + "."
            + DbUtil.getTableName(RoleMenu.class)
            + " WHERE roleUuid = ? ", roleUuid);
	}
	
	/**
	 * Runs the page query, mapping columns onto ViewRole properties by name, then the count query
	 * built from the same filters. Any exception is logged and null is returned rather than a
	 * partial result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PageResult<ViewRole> getData(Long tenantId, CommRequestParams commRequestParams, ViewRole viewRole) {
		PageResult<ViewRole> pageResult = null;
		List<ViewRole> list = null;
		Long count = 0L;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId, commRequestParams, viewRole);
			list = jdbcTemplate.query(sqlAndArgs.getSql(), new BeanPropertyRowMapper(ViewRole.class), sqlAndArgs.getArgs().toArray());
			
			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(tenantId, commRequestParams, viewRole);
			count = jdbcTemplate.queryForObject(countSqlAndArgs.getSql(), countSqlAndArgs.getArgs().toArray(), Long.class);
			pageResult = new PageResult<ViewRole>(list, count);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}
	
	/**
	 * Ids come back as strings; on any exception this logs and returns null.
	 */
	@Override
	public List<String> getPkIdList(Long tenantId, ViewRole viewRole) {
		List<String> list = null;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildCheckedIdListSql(tenantId, viewRole);
			list = jdbcTemplate.queryForList(sqlAndArgs.getSql(), sqlAndArgs.getArgs().toArray(), String.class);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}
	
	/**
	 * Overwrites the name, timestamp and user field of the role found by the numeric id, then
	 * replaces all of its links; with a null array the role ends with no links.
	 */
	@Transactional
	@Override
	public Role update(Long tenantId, ViewRole viewRole, String [] actionNodesArr) {
		Role role = new Role();
		try {
			role = superDaoMultitenant.get(tenantId, Long.valueOf(viewRole.getId()), Role.class);
			role.setRoleName(viewRole.getRoleName());
			role.setTstamp(new Date());
			role.setUserfield(viewRole.getUserField());
			role = superDaoMultitenant.update(tenantId, role);
			
			//清空原权限授权
	    	unbindAction(tenantId, role.getUuid());
			unbindMenu(tenantId, role.getUuid());
			//权限授权
        	if (actionNodesArr != null) {
				// A key that ActionService resolves becomes a role-action row, and any other key
				// becomes a role-menu row. With keys a and b where only a is an action, a gets a
				// RoleAction and b a RoleMenu.
				for (String key : actionNodesArr) {
					//是actionKey,一个权限项
					if (actionService.getAction(tenantId, key) != null) {
						RoleAction roleAction = new RoleAction();
						roleAction.setActionKey(key);
						roleAction.setRoleUuid(role.getUuid());
						
						superDaoMultitenant.save(tenantId, roleAction);
					}else {//是menuKey,即menu菜单
						RoleMenu roleMenu = new RoleMenu();
						roleMenu.setMenuKey(key);
						roleMenu.setRoleUuid(role.getUuid());
						
						superDaoMultitenant.save(tenantId, roleMenu);
					}
				}
			}
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// The method declares no checked exceptions, so only unchecked ones reach here;
			// rethrowing them lets Spring's transaction roll back the role and link writes
			// together.
			throw e;
		}
		return role;
	}
	
	/**
	 * Uses the same key sorting as update, on a new role with a fresh uuid; the links take the
	 * uuid of the role the DAO returns.
	 */
	@Transactional
	@Override
	public Role save(Long tenantId, ViewRole viewRole, String [] actionNodesArr) {
		Role role = new Role();
		try {
			role.setUuid(UUIDUtil.randomUUIDNoBar());
			role.setRoleName(viewRole.getRoleName());
			role.setTstamp(new Date());
			role.setUserfield(viewRole.getUserField());
			role = superDaoMultitenant.save(tenantId, role);
			
			//权限授权
        	if (actionNodesArr != null) {
				for (String key : actionNodesArr) {
					//是actionKey,一个权限项
					if (actionService.getAction(tenantId, key) != null) {
						RoleAction roleAction = new RoleAction();
						roleAction.setActionKey(key);
						roleAction.setRoleUuid(role.getUuid());
						
						superDaoMultitenant.save(tenantId, roleAction);
					}else {//是menuKey,即menu菜单
						RoleMenu roleMenu = new RoleMenu();
						roleMenu.setMenuKey(key);
						roleMenu.setRoleUuid(role.getUuid());
						
						superDaoMultitenant.save(tenantId, roleMenu);
					}
				}
			}
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
		return role;
	}
	
	/**
	 * Only roles whose canDelete is true are deleted, the rest are skipped silently, and only
	 * their links are cleared. With ids 1, 2 and 3 where role 2 is not deletable, roles 1 and 3
	 * and their links are removed.
	 */
	@Transactional
	@Override
	public void batchDelete(Long tenantId, List<Long> pkIdList){
		List<Role> rolelist = superDaoMultitenant.get(tenantId, pkIdList, Role.class); 
		//能删除的Role,需要内置的删除限定
		List<Role> rolelistTemp = new ArrayList<Role>();
		for (Role role : rolelist) {
			if (role.getCanDelete()) {
				rolelistTemp.add(role);
			}
		}
		superDaoMultitenant.delete(tenantId, rolelistTemp); 
		for (Role role : rolelistTemp) {
			unbindAction(tenantId, role.getUuid());
			unbindMenu(tenantId, role.getUuid());
		}
	}
}
