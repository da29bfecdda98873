/*
 * Manages a tenant's departments: paged listing, name checks, parent and child lookups, and
 * create, edit and delete. Raw queries name the tenant's database and run through the JDBC
 * template, while single-row loads and writes go through the multitenant DAO. Paged SQL and its
 * matching count come from one shared DeptSqlBuilder, and getData fills each row's parent name by
 * calling getByUuid per row.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.service.DeptService;
import cc.ixnelio.framework.user.sql.DeptSqlBuilder;
import cc.ixnelio.framework.user.viewbean.ViewDept;
import cc.ixnelio.framework.util.UUIDUtil;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class DeptServiceImpl implements DeptService {
	/**
	 * Static, so one builder is shared by every instance of this service.
	 */
	private static DeptSqlBuilder sqlBuilder = new DeptSqlBuilder();
	
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());
	@Autowired
	@Qualifier("jdbcTemplate")
	protected JdbcTemplate jdbcTemplate;
	@Autowired
	@Qualifier("superDaoMultitenant")
	private SuperDaoMultitenant superDaoMultitenant;
	
	/**
	 * A new department (null id) is valid only if no department has the name. For an edit, keeping
	 * the current name is valid without a query; otherwise the name must be unused. Example:
	 * department 5 named Sales renamed to Sales gives true, renamed to HR while HR exists gives
	 * false.
	 */
	@Override
	public boolean isDeptNameValid(Long tenantId, String deptName, Long id) {
		// 主键id不存在
        if (id == null) {
            if (!isDeptNameExist(tenantId, deptName)) {
                return true;
            }
        }
        // 主键id存在
        else {
        	Dept dept = superDaoMultitenant.get(tenantId, id, Dept.class);
            if (deptName.equals(dept.getDeptName())) {
                return true;
            }
            if (!isDeptNameExist(tenantId, deptName)) {
                return true;
            }
        }
        return false;
	}
	
	private Boolean isDeptNameExist(Long tenantId, String deptName) {
		// The count covers the whole tenant table, so a department with the same name at any level
		// counts as a clash.
		StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM `");
		stringBuilder.append(DbUtil.getDbname(tenantId)).append("`.`");
		stringBuilder.append(DbUtil.getTableName(Dept.class)).append("` WHERE deptName = ? ");
		Integer num = jdbcTemplate.queryForObject(stringBuilder.toString(), Integer.class, new Object[] { deptName });
        if (num != 0) {
            return true;
        }
        return false;
	}
	
	@Override
	public boolean haveUser(Long tenantId, String deptUuid) {
		// Counts users whose own deptUuid column points at the department; any count above zero
		// means true.
		StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM ");
		stringBuilder.append(DbUtil.getDbname(tenantId)).append(".");
		stringBuilder.append(DbUtil.getTableName(User.class)).append(" WHERE deptUuid = ?");
		Integer num = jdbcTemplate.queryForObject(stringBuilder.toString(), Integer.class, new Object[] { deptUuid });
        if (num != 0) {
            return true;
        }
        return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Dept> getAllDeptParent(Long tenantId) {
		// Selects departments whose uuid appears in some department's parent column, that is,
		// those with at least one child.
		StringBuilder stringBuilder = new StringBuilder("SELECT * FROM ");
		stringBuilder.append(DbUtil.getDbname(tenantId)).append(".user_dept t WHERE t.uuid in (");
		stringBuilder.append("SELECT distinct parent FROM ").append(DbUtil.getDbname(tenantId)).append(".");
		stringBuilder.append(DbUtil.getTableName(Dept.class)).append(")");
		List<Dept> depts = jdbcTemplate.query(stringBuilder.toString(), new BeanPropertyRowMapper(Dept.class));
        return depts;
	}

	@Override
	public Dept getByUuid(Long tenantId, String deptUuid) {
		Dept dept = new Dept();
		// Any failure, including no matching row, is swallowed and the newly built empty Dept is
		// returned, so callers get an empty object instead of an exception.
		try {
			StringBuilder stringBuilder = new StringBuilder("SELECT * FROM ");
			stringBuilder.append(DbUtil.getDbname(tenantId)).append(".");
			stringBuilder.append(DbUtil.getTableName(Dept.class)).append(" t WHERE t.uuid = ?");
			dept = jdbcTemplate.queryForObject(stringBuilder.toString(), new BeanPropertyRowMapper<Dept>(Dept.class), new Object[] {deptUuid});
		}catch(Exception e) {
			// 查询不到时返回空的部门对象
		}
		return dept;
	}

	@Override
	public List<Dept> getDeptChildList(Long tenantId, String parentUuid) {
		List<Dept> list = new ArrayList<Dept>();
		StringBuilder sbf = new StringBuilder("SELECT * FROM ");
		String sql = sbf.append(DbUtil.getDbname(tenantId)).append(".").append(DbUtil.getTableName(Dept.class)).append(" WHERE parent = ?").toString();
		// Only direct children are returned; deeper levels need further calls.
		list = jdbcTemplate.query(sql, new BeanPropertyRowMapper(Dept.class), new Object[]  {parentUuid});
		return list;
	}

	@Override
	public PageResult<ViewDept> getData(Long tenantId, CommRequestParams commRequestParams, ViewDept viewDept) {
		PageResult<ViewDept> pageResult = null;
		List<ViewDept> list = null;
		Long count = 0L;
		try {
			// Two statements with the same filters run: the page itself and a count of all
			// matches, which PageResult carries.
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId, commRequestParams, viewDept);
			list = jdbcTemplate.query(sqlAndArgs.getSql(), new BeanPropertyRowMapper(ViewDept.class),
					sqlAndArgs.getArgs().toArray());
			List<ViewDept> viewDeptList = new ArrayList<ViewDept>();
			for(ViewDept vd :list) {
				String parent = vd.getParent();
				// One extra query per row; a parent uuid with no matching department yields an
				// empty Dept, so the row gets that object's name value.
				Dept dept = this.getByUuid(tenantId,parent);
				
				vd.setParentName(dept.getDeptName());
				viewDeptList.add(vd);
			}
			
			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(tenantId, commRequestParams, viewDept);
			count = jdbcTemplate.queryForObject(countSqlAndArgs.getSql(), countSqlAndArgs.getArgs().toArray(), Long.class);
			pageResult = new PageResult<ViewDept>(viewDeptList, count);
		} catch (Exception e) {
			// Any failure is logged and null is returned instead of a page, so callers must handle
			// null.
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}

	@Override
	public List<String> getPkIdList(Long tenantId, ViewDept viewDept) {
		List<String> list = null;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildCheckedIdListSql(tenantId, viewDept);
			list = jdbcTemplate.queryForList(sqlAndArgs.getSql(), sqlAndArgs.getArgs().toArray(), String.class);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Null on failure, as with getData.
		return list;
	}

	@Override
	public Dept update(Long tenantId, ViewDept viewDept) {
		Dept dept = new Dept();
		try {
			// If the lookup or update throws, the error is logged and thrown on.
			dept = superDaoMultitenant.get(tenantId, viewDept.getId().longValue(), Dept.class);
			// Only the name and parent are copied from the view; every other column keeps the
			// value loaded from the database.
			dept.setDeptName(viewDept.getDeptName());
			dept.setParent(viewDept.getParent());
			dept = superDaoMultitenant.update(tenantId, dept);
		}catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
		return dept;
	}

	@Override
	public Dept save(Long tenantId, ViewDept viewDept) {
		Dept dept = new Dept();
		try {
			// Each save generates a new uuid for the department itself.
			String deptUuid  = UUIDUtil.randomUUIDNoBar();
			dept.setUuid(deptUuid);
			dept.setDeptName(viewDept.getDeptName());
			dept.setDeptType(viewDept.getDeptType());
			// For a new department, the view's uuid field carries the parent department's uuid.
			dept.setParent(viewDept.getUuid());
			dept.setTstamp(new Date());
			dept.setUserfield(viewDept.getDeptField());
			dept = superDaoMultitenant.save(tenantId, dept);
		}catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
		return dept;
	}

	@Override
	public void batchDelete(Long tenantId, List<Long> ids) {
		List<Dept> deptList = superDaoMultitenant.get(tenantId, ids, Dept.class);
		List<Dept> deptListTemp = new ArrayList<>();
		// Departments whose canDelete flag is false are left in place and only the rest go to the
		// DAO, so some requested ids can outlast the call.
		for (Dept dept : deptList) {
			if (dept.getCanDelete()) {
				deptListTemp.add(dept);
			}
		}
		superDaoMultitenant.delete(tenantId, deptListTemp);
	}
}
