/*
 * Manages user groups and their user memberships per tenant, with every SQL string prefixing its
 * table names with the tenant's database name from DbUtil. Group rows are read and written through
 * the multitenant DAO, while membership links in the UserGroup table are inserted and deleted in
 * batches through JdbcTemplate. save and update write the group first and then write its
 * memberships, and batchDelete clears a group's memberships before deleting the group. Most read
 * methods catch failures and log them or return null, zero or an empty list, while the write
 * methods log and rethrow so the transaction can roll back.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.Group;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserGroup;
import cc.ixnelio.framework.user.service.GroupService;
import cc.ixnelio.framework.user.sql.GroupSqlBuilder;
import cc.ixnelio.framework.user.viewbean.ViewGroup;
import cc.ixnelio.framework.user.viewbean.ViewUserBox;
import cc.ixnelio.framework.util.UUIDUtil;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class GroupServiceImpl implements GroupService {

	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());

	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;

	@Autowired
	@Qualifier("jdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	/**
	 * Static and shared by all instances; it builds the filtered page, count and checked-id SQL
	 * used by getData and getPkIdList.
	 */
	private static GroupSqlBuilder sqlBuilder = new GroupSqlBuilder();

	@Override
	@Transactional
	public int[] bindUser(Long tenantId, String groupUuid, List<String> userUuidList) {
		// Inserts one (group, user) link row per uuid in the list; the returned array holds one
		// update count per batched statement.
		String sql = "INSERT INTO " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(UserGroup.class) + " (groupUuid,userUuid) value (?,?) ";
		return jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, groupUuid);
				ps.setString(2, userUuidList.get(i));
			}

			public int getBatchSize() {
				return userUuidList.size();
			}
		});
	}

	/**
	 * With a null list, removes every membership of the group in one DELETE; otherwise deletes
	 * each listed pair in a batch.
	 */
	@Override
	@Transactional
	public int unbindUser(Long tenantId, String groupUuid, List<String> userUuidList) {
		int num = 0;
		int[] batchResult = new int[1];
		if (userUuidList == null) {
			// Here the result is the number of rows actually deleted.
			num = jdbcTemplate.update("DELETE FROM " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(UserGroup.class) + " WHERE groupUuid = ?", groupUuid);
		} else {
			String sql = "DELETE FROM " + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(UserGroup.class) + " WHERE groupUuid = ? AND userUuid = ? ";

			batchResult = jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {

				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setString(1, groupUuid);
					ps.setString(2, userUuidList.get(i));
				}

				public int getBatchSize() {
					return userUuidList.size();
				}
			});
			// Here the result is the batch size, not the rows removed: for 3 uuids of which one
			// was never linked, it still returns 3.
			num = batchResult.length;
		}
		return num;
	}

	@Override
	public List<User> getUsers(Long tenantId, String groupUuid) {
		List<User> result = new ArrayList<User>();
		// Joins users to the group through the link table; only users linked to the given group
		// uuid are returned.
		String sql = "SELECT u.* FROM " + DbUtil.getDbname(tenantId) + "."
				+ DbUtil.getTableName(User.class) + " u," + DbUtil.getDbname(tenantId) + "."
				+ DbUtil.getTableName(Group.class) + " g," + DbUtil.getDbname(tenantId) + "."
				+ DbUtil.getTableName(UserGroup.class)
				+ " ug WHERE g.uuid=ug.groupUuid AND u.uuid=ug.userUuid AND g.uuid= ? ORDER BY id";
		result = jdbcTemplate.query(sql, new BeanPropertyRowMapper<User>(User.class), groupUuid);
		return result;
	}

	@Override
	public Group getGroup(Long tenantId, String groupUuid) {
		Group group = null;
		// Reads the table name straight from the entity's @Table annotation instead of through
		// DbUtil.
		String tableName = Group.class.getAnnotation(Table.class).name();
		String sql = "SELECT * FROM " + DbUtil.getDbname(tenantId) + "."
				+ tableName + " WHERE uuid= ?";
		try {
			// Any failure, including no matching row, leaves group null, so callers must handle
			// null.
			group = jdbcTemplate.queryForObject(sql, new BeanPropertyRowMapper<Group>(Group.class), groupUuid);
		} catch (Exception e) {
		}
		return group;
	}

	/**
	 * Counts the link rows of one group; returns 0 on any failure.
	 */
	private Integer getUserCountInUserGroup(Long tenantId, String groupUuid) {
		Integer userCount = 0;
		String sql = "SELECT COUNT(*) FROM "
				+ DbUtil.getDbname(tenantId) + "."
				+ DbUtil.getTableName(UserGroup.class) + " WHERE groupUuid=?";
		try {
			userCount = jdbcTemplate.queryForObject(sql, Integer.class, groupUuid);
		} catch (Exception e) {
			; // 出现错误的时候，返回0
		}
		return userCount;
	}

	@Override
	public PageResult<ViewGroup> getData(Long tenantId, CommRequestParams commRequestParams, ViewGroup viewGroup) {
		PageResult<ViewGroup> pageResult = null;
		List<ViewGroup> list = null;
		Long count = 0L;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId, commRequestParams, viewGroup);
			list = jdbcTemplate.query(sqlAndArgs.getSql(), new BeanPropertyRowMapper<ViewGroup>(ViewGroup.class),
					sqlAndArgs.getArgs().toArray());

			// 补充ViewGroup对象的userCount属性
			List<ViewGroup> viewGroupList = new ArrayList<ViewGroup>();
			for (ViewGroup vg : list) {
				Long userCount = (long) this.getUserCountInUserGroup(tenantId, vg.getUuid());
				vg.setUserCount(userCount);
				viewGroupList.add(vg);
			}

			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(tenantId, commRequestParams, viewGroup);
			count = jdbcTemplate.queryForObject(countSqlAndArgs.getSql(), countSqlAndArgs.getArgs().toArray(), Long.class);
			pageResult = new PageResult<ViewGroup>(viewGroupList, count);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}

	@Override
	public List<String> getPkIdList(Long tenantId, ViewGroup viewGroup) {
		List<String> list = null;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildCheckedIdListSql(tenantId, viewGroup);
			list = jdbcTemplate.queryForList(sqlAndArgs.getSql(), sqlAndArgs.getArgs().toArray(), String.class);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}

	@Override
	public List<ViewUserBox> getUserDeptName(Long tenantId) {
		List<ViewUserBox> viewUserBoxList = new ArrayList<ViewUserBox>();
		// Only enabled users whose deptUuid matches a department row appear; on failure the empty
		// list is returned.
		String sql = "SELECT d.deptName,u.id,u.uuid AS userUuid,u.loginName,u.nickName from " + DbUtil.getDbname(tenantId) + "."
				+ DbUtil.getTableName(User.class) + " u," + DbUtil.getDbname(tenantId) + "." + DbUtil.getTableName(Dept.class)
				+ " d WHERE u.deptUuid=d.uuid AND u.isEnable = true";
		try {
			viewUserBoxList = jdbcTemplate.query(sql, new BeanPropertyRowMapper<ViewUserBox>(ViewUserBox.class));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return viewUserBoxList;
	}

	@Override
	public Boolean isGroupNameValid(Long tenantId, String groupName, Long id) {

		if (id == null) { // 新增的时候
			if (!this.isGroupNameExist(tenantId, groupName)) {
				return true;
			}
		} else { // 修改的时候
			Group groupOld = superDaoMultitenant.get(tenantId, id, Group.class);
			if (groupName.equals(groupOld.getGroupName())) { // 新旧不变，说明通过校验
				return true;
			} else { // 新旧有变化
				if (!this.isGroupNameExist(tenantId, groupName)) { // 不存在，通过校验
					return true;
				}
			}
		}
		return false; // 默认不通过校验
	}

	/**
	 * Returns true when the name is already taken.
	 */
	private Boolean isGroupNameExist(Long tenantId, String groupName) {
		// Names are backtick-quoted; any non-zero count means the name is taken.
		Integer num = jdbcTemplate.queryForObject(
				" SELECT COUNT(*) FROM `" + DbUtil.getDbname(tenantId) + "`.`"
						+ DbUtil.getTableName(Group.class) + "` WHERE groupName = ? ",
				Integer.class, groupName);
		if (num != 0) { // 存在
			return true;
		}
		return false;
	}

	@Override
	@Transactional
	public Group update(Long tenantId, ViewGroup viewGroup, List<String> userUuidList) {
		Group group = new Group();
		try {
			group = superDaoMultitenant.get(tenantId, viewGroup.getId().longValue(), Group.class);
			group.setGroupName(viewGroup.getGroupName());
			group = superDaoMultitenant.update(tenantId, group);
			if (userUuidList.size() >= 0) { // 先解绑全部用户，再重新绑定
				// These are calls through this, so the @Transactional on unbindUser and bindUser
				// does not apply here; this method's own transaction makes them one unit.
				this.unbindUser(tenantId, viewGroup.getUuid(), null);
				this.bindUser(tenantId, viewGroup.getUuid(), userUuidList);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// The method declares no checked exceptions, so only unchecked exceptions reach here,
			// and rethrowing them lets Spring roll back the transaction.
			throw e;
		}
		return group;
	}

	@Override
	@Transactional
	public Group save(Long tenantId, ViewGroup viewGroup, List<String> userUuidList) {
		Group group = new Group();
		try {
			String uuid = UUIDUtil.randomUUIDNoBar();
			group.setUuid(uuid); // 填充uuid
			group.setGroupName(viewGroup.getGroupName());
			group = superDaoMultitenant.save(tenantId, group);
			if (userUuidList.size() != 0) { // userUuidList为空时不绑定
				this.bindUser(tenantId, group.getUuid(), userUuidList);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
		return group;
	}

	/**
	 * Groups whose canDelete flag is false are skipped without error; the others have their
	 * memberships removed before the group rows are deleted.
	 */
	@Override
	@Transactional
	public void batchDelete(Long tenantId, List<Long> pkIdList) {
		List<Group> groupList = superDaoMultitenant.get(tenantId, pkIdList, Group.class);
		List<Group> groupListTemp = new ArrayList<Group>();
		for (Group group : groupList) {
			if (group.getCanDelete()) {
				this.unbindUser(tenantId, group.getUuid(), null);
				groupListTemp.add(group);
			}
		}
		superDaoMultitenant.delete(tenantId, groupListTemp);
	}

}
