/*
 * Manages users in a multitenant store: password login, login-name uniqueness checks, password
 * changes, user-department and user-role link rows, paged listing, and single and batch create,
 * update and delete. Each SQL statement names its table by joining the tenant database name from
 * DbUtil, a dot, and the entity's table name, then runs through the shared JdbcTemplate, while
 * entity-level get/save/update/delete goes through SuperDaoMultitenant. Link rows are replaced as
 * a whole: bindJurDept and the role loops in update and batchUpdate delete a user's existing links
 * before saving the new set. Several readers catch exceptions and return null, so callers must
 * allow for null.
 */
package cc.ixnelio.framework.user.service.impl;

import cc.ixnelio.framework.cipher.EncryptUtil;
import cc.ixnelio.framework.cipher.MD5Util;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.exception.RsException;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserDept;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.user.sql.UserSqlBuilder;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.user.viewbean.ViewUser;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchSave;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchUpdate;
import cc.ixnelio.framework.util.UUIDUtil;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;

import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public  class UserServiceImpl implements UserService {
	
    /**
     * Each instance gets its own logger, named after the runtime class.
     */
    private  final Logger LOGGER = LoggerFactory.getLogger(getClass());
    
    /**
     * The qualifier picks the bean named "jdbcTemplate". It runs every hand-written SQL statement
     * in this class.
     */
    @Autowired
    @Qualifier("jdbcTemplate")
    private  JdbcTemplate jdbcTemplate;

    /**
     * Used for entity-level reads and writes keyed by tenant, and for deletes by id list.
     */
    @Autowired
    private SuperDaoMultitenant superDaoMultitenant;
    
    /**
     * One builder is shared by all instances. It supplies the page, count and id-list queries used
     * by getData and getPkIdList.
     */
    private  static UserSqlBuilder sqlBuilder = new UserSqlBuilder();
    
    /**
     * Resolves the user by login name, then compares the stored checksum with the md5 digest of
     * the supplied password. The two failure cases raise different error codes so the caller can
     * tell an unknown name from a wrong password.
     */
    @Override
    public  User login(
            Long tenantId, String loginName, String password)
            throws RsException, NoSuchAlgorithmException {
        // getByLoginname returns null on any DataAccessException, including no row and more than
        // one row, so all of these end up as LOGIN_NAME_NOT_EXIST.
        User user =  getByLoginname(tenantId, loginName);
        if (user != null) {
            String pswdChecksumInDB = user.getPasswordChecksum();
            String userInputPswdChecksum = EncryptUtil.encryptString("md5", password);
            if (pswdChecksumInDB.equals(userInputPswdChecksum)) {
                return user;
            } else {
                throw new RsException(
                        ErrCode.WRONG_PASSWORD.getErrcode(),
                        ErrCode.WRONG_PASSWORD.getErrmsg());
            }
        } else {
            throw new RsException(
                ErrCode.LOGIN_NAME_NOT_EXIST.getErrcode(),
                ErrCode.LOGIN_NAME_NOT_EXIST.getErrmsg());
        }
    }

    /**
     * Hashes the new password with MD5Util and writes it to the passwordCheckSum column of the row
     * with primary key userid. The affected-row count from update is ignored, so an unknown id
     * completes silently.
     */
    @Override
    public  void updatePassword(
            Long tenantId, Long userid, String password) {
        String passwordCheckSum = MD5Util.md5sum(password);
        jdbcTemplate.update("UPDATE "
               + DbUtil.getDbname(tenantId)
               + "."
               + DbUtil.getTableName(User.class) + " SET passwordCheckSum = ? WHERE id = ? ",
               new Object[] {
                    passwordCheckSum,
                    userid});
    }

    /**
     * COUNT(*) always returns exactly one row, so queryForObject never fails for lack of a row
     * here. The match on loginName is exact. Schema and table names are quoted with backticks.
     */
    @Override
    public  Boolean isLoginNameExist(Long tenantId, String loginName){
        // 获取当前数量
        Integer num = jdbcTemplate.queryForObject(" SELECT COUNT(*) FROM `"
           + DbUtil.getDbname(tenantId)
           + "`.`"
           + DbUtil.getTableName(User.class)
           + "` " + "WHERE loginName"
           + " = ? ", Integer.class,new Object[] {
                   loginName});
        // Any count above zero, including duplicates from earlier data, means the name is taken.
        if (num != 0) {
            return true;
        }
        else {
            return false;
        }
    }    

    /**
     * With no id this is a create check: the name is valid only if no row has it. With an id it is
     * an edit check: keeping the user's current name is valid, and any other name is valid only if
     * no row has it. Example: user 5 named "alice" submitting "alice" returns true without a count
     * query, while submitting "bob" when "bob" exists returns false.
     */
    @Override
    public  Boolean isLoginNameValid(
        Long tenantId, String loginName, Long id){
        Boolean valid = true;
        
        if (id == null) {
            if (!isLoginNameExist(tenantId, loginName)) {
                return valid;
            }
        } else {
            // loginName is the receiver of equals, so it must be non-null. The DAO loads the
            // stored row for the comparison.
            if (loginName.equals(
                 (superDaoMultitenant.
                 get(tenantId, id, User.class)).getLoginName())) {
                return valid;
            } else {
                if(!isLoginNameExist(tenantId, loginName)){
                    return valid;
                }
            }
        }
        valid = false;
        return valid;      
    }

    /**
     * Inserts one (userUuid, deptUuid) row per list element in a single JDBC batch. getBatchSize
     * sets how many times setValues runs, with i from 0 to size-1. An empty list sends an empty
     * batch. The result is always true, and insert errors come out as DataAccessException from
     * batchUpdate.
     */
    @Override
    public  Boolean bindDept(
            Long tenantId, String userUuid, List<String> deptUuidList) {
       
        String sql = "INSERT INTO "
         + DbUtil.getDbname(tenantId)
         + "." + DbUtil.getTableName(UserDept.class)
         + " (userUuid,deptUuid) values(?,?)";                
        jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter(){              
           public  void setValues(PreparedStatement ps, int i)  throws SQLException {
               ps.setString(1, userUuid);
               ps.setString(2, deptUuidList.get(i));            
           }
           public  int getBatchSize() {
               return deptUuidList.size();
           }
         });
        return true;
    }
        
    /**
     * A null list deletes every department link of the user with one statement. Otherwise each
     * (user, dept) pair is deleted in a batch. Returns false when the check below finds nothing
     * removed.
     */
    @Override
    public  Boolean unbindDept(
            Long tenantId, String userUuid, List<String>  deptUuidList) {
        int num = 0;
        // Starting with a one-element array holding 0 lets the null-list branch pass the batch
        // half of the check below, so the outcome then depends on num alone.
        int[] batchResult = new int[1];
        if(deptUuidList == null) {
              num = jdbcTemplate.update("DELETE FROM "           
                  + DbUtil.getDbname(tenantId)
                  + "." + DbUtil.getTableName(UserDept.class)
                  + " WHERE userUuid = ?", new Object[] { userUuid });
        } else{
            String sql =  "DELETE FROM "
                    + DbUtil.getDbname(tenantId)
                    + "."
                    + DbUtil.getTableName(UserDept.class)
                    + " WHERE userUuid = ? AND deptUuid = ? ";
                batchResult = jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter(){
                public  void setValues(PreparedStatement ps, int i) 
                   throws SQLException {
                   ps.setString(1, userUuid);
                   ps.setString(2, deptUuidList.get(i));
                }
              
                public  int getBatchSize() {
                    return deptUuidList.size();
                }
          
            });            
        }
            // In the batch branch only the first statement's count is inspected. For example,
            // batchResult [0, 1] gives false and [1, 0] gives true. An empty list yields a
            // zero-length array and returns false.
            if (num == 0 && (batchResult.length == 0 || batchResult[0] == 0)) {
            return false;
        }
            return true;
    }
    
    
    /**
     * Same batching as bindDept, but writes user-role link rows. The result is always true, and
     * failures propagate from batchUpdate.
     */
    @Override
    public  Boolean bindRole(
             Long tenantId, String userUuid, List<String> roleUuidList) {
         
        String sql = "INSERT INTO "
            + DbUtil.getDbname(tenantId)
            + "."
            + DbUtil.getTableName(UserRole.class)
            + " (userUuid,roleUuid) value (?,?) ";                
        jdbcTemplate.batchUpdate(sql,new BatchPreparedStatementSetter() {                      
            public  void setValues(PreparedStatement ps, int i) 
                throws SQLException {
                ps.setString(1, userUuid);
                ps.setString(2, roleUuidList.get(i));
            }
            
            public  int getBatchSize() {
                return roleUuidList.size();
            }
        });
        return true;
    }

    /**
     * Mirrors unbindDept for role links: a null list clears all of the user's roles, otherwise the
     * listed pairs are deleted in a batch.
     */
    @Override
    public  Boolean unbindRole(
            Long tenantId, String userUuid, List<String> roleUuidList) {
        int num = 0;
        int[] batchResult = new int[1];
        if (roleUuidList==null) {
            num = jdbcTemplate.update("DELETE FROM "
                    + DbUtil.getDbname(tenantId)
                    + "."
                    + DbUtil.getTableName(UserRole.class)
                    + " WHERE userUuid = ?", new Object[] { userUuid });
        } else {
            String sql = "DELETE FROM "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(UserRole.class)
                + " WHERE userUuid = ? AND roleUuid = ? ";
             batchResult = jdbcTemplate.batchUpdate(sql,new BatchPreparedStatementSetter() { 
                public  void setValues(
                        PreparedStatement ps, int i) throws SQLException {
                    ps.setString(1, userUuid);
                    ps.setString(2, roleUuidList.get(i));
                }
                public  int getBatchSize() {
                    return roleUuidList.size();
                }
            });
       }                
       // As in unbindDept, a zero-length batch or a first count of 0 (after no single delete)
       // returns false.
       if (num==0 && (batchResult.length==0 || batchResult[0]==0)){
            return false;
       }
       return true;
    }

    /**
     * Returns every department link row of the user. The list is empty when there are none and
     * null when the query throws DataAccessException.
     */
    @Override
    public  List<UserDept> getByUserUuid(Long tenantId, String userUuid){
        String sql = "SELECT * FROM "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(UserDept.class)
                + " WHERE userUuid = ?";
        List<UserDept> result = null;
        try{
         // BeanPropertyRowMapper fills UserDept properties from the result columns, matched by
         // name.
         result = jdbcTemplate.query(sql,new BeanPropertyRowMapper(UserDept.class), new Object[] { userUuid });
        }catch (DataAccessException e) {
            LOGGER.error(e.getMessage(),e);
        }
        return result;
    }

    /**
     * queryForObject throws EmptyResultDataAccessException for no row and
     * IncorrectResultSizeDataAccessException for several rows. Both are caught below, logged with
     * the same message, and turned into null.
     */
    @Override
    public  User getByLoginname(Long tenantId, String loginname){
        String sql = "SELECT * FROM "
             + DbUtil.getDbname(tenantId)
             + "."
             + DbUtil.getTableName(User.class)
             + " WHERE loginName = ?";
        User user = null;
        try{
           user = (User) jdbcTemplate.queryForObject(sql, new BeanPropertyRowMapper(User.class), new Object[] { loginname });
        }catch(DataAccessException e){
            LOGGER.error("-------------登录名不存在-------------");
        }
       return user;
    }

    /**
     * Lists users whose deptUuid column equals the argument. Unlike the neighbouring readers,
     * query errors propagate to the caller.
     */
    @Override
    public List<User> getUserList(Long tenantId, String deptUuid) {
        List<User> list = new ArrayList<>();
        String sql = "SELECT * FROM "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(User.class)
                + " WHERE deptUuid = ?";
        list = jdbcTemplate.query(sql,new BeanPropertyRowMapper(User.class) , new Object[]{deptUuid});
        return list;
    }
    /**
     * Loads one user by uuid. A missing row or duplicate rows are caught and give null.
     */
    @Override
    public  User getByUuid(Long tenantId, String uuid){
        String sql = "SELECT * FROM "
             + DbUtil.getDbname(tenantId)
             + "."
             + DbUtil.getTableName(User.class)
             + " WHERE uuid = ?";
         User user = null;
         try{
            user = (User) jdbcTemplate.queryForObject(sql, new BeanPropertyRowMapper(User.class), new Object[] { uuid });
         }catch(DataAccessException e){
             LOGGER.error(e.getMessage(),e);
         }
        return user;
    }

	/**
	 * Returns the role link rows of a user, or null on DataAccessException. batchDelete, update
	 * and batchUpdate iterate the result directly.
	 */
	@Override
	public  List<UserRole> getUserRoleByUserUuid(
	                    Long tenantId, String userUuid) {
        String sql = "SELECT * FROM "
                + DbUtil.getDbname(tenantId)
                + "."
                + DbUtil.getTableName(UserRole.class)
                + " WHERE userUuid = ?";
	    List<UserRole> result = null;
	    try{
	        result = jdbcTemplate.query(sql, new BeanPropertyRowMapper(UserRole.class), new Object[] { userUuid });
        }catch(DataAccessException e){
            LOGGER.error(e.getMessage(),e);
        }
	    return result;
	}

	/**
	 * Marks department nodes the user is linked to by putting checked=true into the caller's own
	 * map objects. The returned list holds those same maps in input order, and unmatched nodes get
	 * no "checked" key. Example: links {d1} and tree [{id:d1},{id:d2}] give
	 * [{id:d1,checked:true},{id:d2}].
	 */
	@Override
	public  List<Map<String, Object>> getCheckedDeptTree(
	        Long tenantId, String userUuid, List<Map<String, Object>> deptTree) {
	
        Set<String> userDept = new HashSet<>();
        List<UserDept> uds = getByUserUuid(tenantId, userUuid);
        // A null result from a failed lookup is treated the same as having no links.
        if(uds != null && uds.size() > 0){
            for (UserDept ud:uds) {
                userDept.add(ud.getDeptUuid());
            }
        }
        List<Map<String, Object>> deptListMap = new ArrayList<>();
        for (int n = 0; n < deptTree.size(); n++) {
            Map<String, Object> map = deptTree.get(n);
            // HashSet.contains uses equals, so a node matches only if its "id" value is a String
            // equal to the stored deptUuid.
            if (userDept.contains(map.get("id"))) {
                map.put("checked", true);
            } 
            deptListMap.add(map);
        }
        return deptListMap;
	}

	/**
	 * Same marking as getCheckedDeptTree, but against the user's role link rows. The input maps
	 * are changed in place.
	 */
	@Override
	public  List<Map<String, Object>> getCheckedRoleTree(
	          Long tenantId, String userUuid, List<Map<String, Object>> roleTree) {     
        Set<String> userRole = new HashSet<>();
        List<UserRole> urs = getUserRoleByUserUuid(tenantId, userUuid);
        if(urs != null && urs.size()>0){
            for (UserRole ur:urs){
                userRole.add(ur.getRoleUuid());
            }
        }
        List<Map<String, Object>> roleListMap = new ArrayList<>();
        for (int n = 0; n < roleTree.size(); n++) {
            Map<String, Object> map = roleTree.get(n);
            if (userRole.contains(map.get("id"))) {
                map.put("checked", true);
            }
            roleListMap.add(map);
        }
        return roleListMap;
	}

	/**
	 * Runs the builder's page query, fills each row's roleName from a separate lookup, then runs
	 * the builder's count query with the same filters, so the total does not depend on the page.
	 * Any exception is logged and null is returned.
	 */
	@Override
	public  PageResult<ViewUser> getData(
	        Long tenantId, CommRequestParams commRequestParams, ViewUser viewUser) {
		
	    PageResult<ViewUser> pageResult = null;
	    List<ViewUser> list = null;
	    Long count = 0L;
	    try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId,commRequestParams, viewUser);
			list = jdbcTemplate.query(
			              sqlAndArgs.getSql(),
			              new BeanPropertyRowMapper(ViewUser.class),
			              sqlAndArgs.getArgs().toArray());
			for (ViewUser v : list) {		    
			   // The LEFT JOIN starts from the user's link rows, so a link whose role row is
			   // missing yields a null name in the list.
			   String sql = "SELECT r.roleName FROM(SELECT l.roleUuid FROM "
			        + DbUtil.getDbname(tenantId)
			        + ".`"
			        + DbUtil.getTableName(UserRole.class)
			        + "` l WHERE l.userUuid = ?) t LEFT JOIN "
			        + DbUtil.getDbname(tenantId)
			        + "."
			        + DbUtil.getTableName(Role.class)
			        + " r ON r.uuid = t.roleUuid";  
			   // One extra query runs for each user on the page.
			   List<String> roleNameList = jdbcTemplate.queryForList(sql, String.class, new Object[]{v.getUuid()});
			   // The list is stored in List.toString form, for example "[Admin, Auditor]". Users
			   // without roles keep whatever roleName the row mapper set.
			   if(roleNameList.size()>0){
				   v.setRoleName(roleNameList.toString()); 
			   }
	       }
            // 获取总记录数
			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(
			                   tenantId, commRequestParams, viewUser);
			// The argument order (sql, args array, type) selects the queryForObject overload with
			// positional parameters.
			count = jdbcTemplate.queryForObject(
			             countSqlAndArgs.getSql(),
			             countSqlAndArgs.getArgs().toArray(),
			             Long.class);
			LOGGER.debug(String.valueOf(count));
			
			pageResult = new PageResult<>(list, count);
			return pageResult;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}

	/**
	 * Returns the values selected by the builder's id-list query as strings. On any exception it
	 * logs and returns null.
	 */
	@Override
	public  List<String> getPkIdList(
	             Long tenantId, ViewUser viewUser) {
	    List<String> list = null;
		try {
          SqlAndParams sqlAndArgs = 
              sqlBuilder.buildCheckedIdListSql(tenantId, viewUser);
          list = jdbcTemplate.queryForList(
                  sqlAndArgs.getSql(),
                  sqlAndArgs.getArgs().toArray(),
                  String.class);	
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}
	/**
	 * Loads the requested users, keeps only those whose canDelete is true, and collects their role
	 * links. It then deletes those users and their links in one transaction. Ids that are not
	 * found, and users that may not be deleted, are skipped without error. The returned list holds
	 * only the deleted users.
	 */
	@Transactional
	@Override
	public  List<User> batchDelete(
	        Long tenantId, List<Long> pkIdList) {
	    List<UserRole> urLists = new ArrayList<>();
	    List<User> userList =
	         superDaoMultitenant.get(tenantId, pkIdList, User.class);
	    List<User> userListTemp = new ArrayList<>();
	    for (User user : userList){
	        if(user.getCanDelete()){
	            userListTemp.add(user);
	            List<UserRole> urList = 
	                    getUserRoleByUserUuid(tenantId, user.getUuid());
	            for(UserRole userRole:urList){
	                urLists.add(userRole);
	            }
	        }
	    }
		// Users are deleted before their role links. Within the transaction a runtime failure in
		// either delete rolls back both.
		superDaoMultitenant.delete(tenantId, userListTemp);
		superDaoMultitenant.delete(tenantId, urLists);
		return userListTemp;
	}

	/**
	 * Copies loginName, nickName, isEnable and deptUuid onto the stored user and leaves the
	 * password untouched. It then replaces the department links with deptNodes and replaces all
	 * role links with the comma-separated roleUuidList. A blank role list leaves the user with no
	 * roles.
	 */
	@Transactional
	@Override
	public  User update(Long tenantId, ViewUser vu) {
		User user = null;
		try {
			List<String> roleList = new ArrayList<>();
			if (StringUtils.isNoneBlank(vu.getRoleUuidList())) {
				// String.split keeps inner empty parts and drops trailing ones. For example,
				// "r1,,r2" yields three entries including "", while "r1,r2," yields two.
				roleList = Arrays.asList(vu.getRoleUuidList().split(","));
			}
			// The DAO get must find the row; the setters below assume a non-null user.
			user = superDaoMultitenant.get(tenantId, vu.getId(), User.class);
			user.setLoginName(vu.getLoginName());
			user.setNickName(vu.getNickName());
			user.setIsEnable(vu.getIsEnable());
			user.setDeptUuid(vu.getDeptUuid());
			user = superDaoMultitenant.update(tenantId, user);
			bindJurDept(tenantId, vu.getDeptNodes(), user);
			List<UserRole> urList = getUserRoleByUserUuid(tenantId, user.getUuid());
			// Every existing role link is deleted one by one before the new set is saved, so the
			// final set equals roleList.
			if (urList.size() != 0) {
				for (UserRole ur : urList) {
					superDaoMultitenant.delete(tenantId, ur);
				}
			}

			if (roleList.size() > 0) {
				for (String uuid : roleList) {
					UserRole ur = new UserRole();
					ur.setUserUuid(user.getUuid());
					ur.setRoleUuid(uuid);
					superDaoMultitenant.save(tenantId, ur);
				}
			}

		} catch (Exception e) {
			LOGGER.error("UserController——updateUser---" + e.getMessage());
			// Rethrowing keeps the exception visible to the @Transactional proxy, which rolls back
			// on runtime exceptions. Only unchecked exceptions can reach here, so no throws clause
			// is needed.
			throw e;
		}
		return user;
	}

	/**
	 * Creates a user with a fresh dashless UUID and the current time as tstamp. The incoming
	 * passwordChecksum field holds the raw value, which is hashed before storing. A role link is
	 * saved for each comma-separated role uuid. No department links or login-name check happen
	 * here.
	 */
	@Transactional
	@Override
	public  User save(Long tenantId, ViewUser vu) {
		User u = null;
		try {
			User user = new User();
			Date tstamp = new Date(System.currentTimeMillis());
			List<String> roleList = new ArrayList<>();
			if (StringUtils.isNoneBlank(vu.getRoleUuidList())) {
				roleList = Arrays.asList(vu.getRoleUuidList().split(","));
			}
			user.setUuid(UUIDUtil.randomUUIDNoBar());
			user.setLoginName(vu.getLoginName());
			user.setPasswordChecksum(MD5Util.md5sum(vu.getPasswordChecksum()));
			user.setNickName(vu.getNickName());
			user.setIsEnable(vu.getIsEnable());
			user.setDeptUuid(vu.getDeptUuid());
			user.setTstamp(tstamp);
			// Role links use the uuid on the returned entity, so they point at the row the DAO
			// actually saved.
			u = superDaoMultitenant.save(tenantId, user);
			if (roleList.size() > 0) {
				for (String uuid : roleList) {
					UserRole ur = new UserRole();
					ur.setUserUuid(u.getUuid());
					ur.setRoleUuid(uuid);
					superDaoMultitenant.save(tenantId, ur);
				}
			}
		} catch (Exception e) {
			LOGGER.error("UserController---save---" + e.getMessage());
			throw e;
		}
		return u;
	}
    /**
    * 批量创建用户：登录名为前缀加上起止序号，已存在的登录名跳过。
    * @param: [tenantId, vu]
    * @return: java.util.List<cc.ixnelio.framework.user.entity.User>
    */
    @Transactional
    @Override
    public List<User> batchSave(
            Long tenantId, ViewUserBatchSave vu) {
        // Names run from start to stop inclusive, with the number appended as parsed. Prefix "u"
        // with "1" to "3" gives u1, u2, u3, and a start of "01" also begins at u1. Each user gets
        // the prefixed name as nickname, the shared password, dept and enable flag, the department
        // links from deptNodes, and the listed roles.
        List<User> userList = new ArrayList<>();
        String loginNameAddPrefix = vu.getLoginNameAddPrefix();
        String loginNameAddStart = vu.getLoginNameAddStart();
        String loginNameAddStop = vu.getLoginNameAddStop();
        String passwordChecksum =vu.getPasswordChecksum();
        String deptUuid = vu.getDeptUuid();
        Boolean isEnable = vu.getIsEnable();
        String roleUuidList = vu.getRoleUuidList();
        String deptNodes = vu.getDeptNodes();       
        // Both bounds are parsed outside the per-name try, so a non-numeric bound throws
        // NumberFormatException to the caller before anything is saved. The stop bound is parsed
        // again on each pass.
        for (Long i = Long.parseLong(loginNameAddStart); i <= Long.parseLong(loginNameAddStop); i++){
        // Each name has its own try, so a failure is logged and the loop moves on to the next
        // number.
        try{
            String loginName = loginNameAddPrefix + i;
            // Names that already exist are skipped and do not appear in the returned list.
            Boolean exist = isLoginNameExist(tenantId, loginName);
            if(!exist){
             User user = new User();
             Date tstamp = new Date(System.currentTimeMillis());
             List<String> roleList = new ArrayList<>();
               if (StringUtils.isNoneBlank(roleUuidList)) {
                   roleList = Arrays.asList(roleUuidList.split(","));
               }
               user.setUuid(UUIDUtil.randomUUIDNoBar());
               user.setLoginName(loginName);
               user.setPasswordChecksum(MD5Util.md5sum(passwordChecksum));
               user.setNickName(loginName);
               user.setDeptUuid(deptUuid);
               user.setIsEnable(isEnable);
               user.setTstamp(tstamp);
               user = superDaoMultitenant.save(tenantId, user);
               // For a brand-new uuid the delete step in bindJurDept finds nothing, so this only
               // inserts the deptNodes links.
               bindJurDept(tenantId, deptNodes, user);
               if(roleList.size() > 0){
                    for (String uuid : roleList) {
                        UserRole ur = new UserRole();
                        ur.setUserUuid(user.getUuid());
                        ur.setRoleUuid(uuid);
                        superDaoMultitenant.save(tenantId, ur);                       
                    }
                }
               userList.add(user);
            }
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
        }
        
       }
        return userList;
    }

    @Override
    public  User resetPwd(Long tenantId, Long id, String passwordChecksum) {
		User user = null;
		try {
			User u = superDaoMultitenant.get(tenantId, id, User.class);
			u.setPasswordChecksum(MD5Util.md5sum(passwordChecksum));
			user = superDaoMultitenant.update(tenantId, u);
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw e;
		}
		return user;
	}

	/**
	 * Replaces a user's department links: selects the ids of existing link rows, deletes them by
	 * id, then saves one row per comma-separated uuid in deptNodes. Example: "d1,d2" leaves
	 * exactly two links. Returns the newly saved rows.
	 */
	@Override
	public  List<UserDept> bindJurDept(
    		Long tenantId, String deptNodes, User user) {
		List<UserDept> userDeptList = new ArrayList<UserDept>();
		try {
			String sql = "SELECT udl.id FROM " + DbUtil.getDbname(tenantId) + ".`"
					+ DbUtil.getTableName(UserDept.class)
					+ "` udl WHERE udl.userUuid= ? ";
			List<Long> oldUserDeptIdList = jdbcTemplate.queryForList(sql, Long.class,new Object[] { user.getUuid() });
			// The delete comes before the blank check, so blank or null deptNodes clears every
			// link and returns an empty list.
			superDaoMultitenant.delete(tenantId, oldUserDeptIdList, UserDept.class);
			if (StringUtils.isBlank(deptNodes)) {
				return userDeptList;
			}
			String[] deptUuidArr = deptNodes.split(",");
			for (String uuid : deptUuidArr) {
				UserDept userDept = new UserDept();
				userDept.setUserUuid(user.getUuid());
				userDept.setDeptUuid(uuid);
				superDaoMultitenant.save(tenantId, userDept);
				userDeptList.add(userDept);
			}

		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw e;
		}
		return userDeptList;
	}

	/**
	 * Builds a flat node list of every department in the tenant, each with id=uuid, name,
	 * pid=parent and checked set when the user is linked to it. On an exception it logs at debug
	 * level and returns the nodes built so far.
	 */
	@Override
	public  List<ViewTree> getDeptTree(Long tenantId, String userUuid) {
		List<ViewTree> result = new ArrayList<ViewTree>();
		try {
			List<String> checkedDepts = new ArrayList<String>();
			List<Dept> allDepts = superDaoMultitenant.getAll(tenantId, Dept.class);
			// A null result from a failed lookup raises NullPointerException in the loop below.
			// The catch then turns it into an empty result.
			List<Dept> checkDepts = getCheckDept(tenantId, userUuid);
			for (Dept a : checkDepts) {
				checkedDepts.add(a.getUuid());
			}
			for (Dept dept : allDepts) {
				ViewTree viewTree = new ViewTree();
				viewTree.setId(dept.getUuid());
				viewTree.setName(dept.getDeptName());
				viewTree.setPid(dept.getParent());
				if (checkedDepts.contains(dept.getUuid())) {
					viewTree.setChecked(true);
				} else {
					viewTree.setChecked(false);
				}
				result.add(viewTree);
			}
			return result;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Selects departments whose uuid appears among the user's link rows. Any exception is logged
	 * at debug level and gives null.
	 */
	@Override
	public  List<Dept> getCheckDept(Long tenantId, String userUuid) {
		List<Dept> result = null;
		try {
			String sql = "SELECT * FROM " + DbUtil.getDbname(tenantId) + "."
					+ DbUtil.getTableName(Dept.class) + " d WHERE d.uuid IN ( SELECT udl.deptUuid FROM "
					+ DbUtil.getDbname(tenantId) + ".`" + DbUtil.getTableName(UserDept.class)
					+ "` udl WHERE udl.userUuid= ? )";
			result = jdbcTemplate.query(sql, new BeanPropertyRowMapper(Dept.class), new Object[] { userUuid });
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
		}
		return result;
	}
    
	/**
	 * Parses every id first, so one non-numeric entry throws NumberFormatException before any
	 * database access. It then loads the users, sets the same enable flag on each, and writes them
	 * all with one DAO update. Ids that are not found are simply absent.
	 */
	@Override
	@Transactional()
    public  void batchSetEnableStates(
              Long tenantId, String[] idArr, Boolean states) {
		List<Long> idList = new ArrayList<>();
		for (String idString : idArr) {
			Long id = Long.parseLong(idString);
			idList.add(id);
		}

		List<User> userList = 
		    superDaoMultitenant.get(tenantId, idList, User.class);

		for (User user : userList) {
			user.setIsEnable(states);
		}
		superDaoMultitenant.update(tenantId, userList);
	}

    /**
     * rollbackFor Exception.class makes checked exceptions roll back too, not only runtime ones.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public  List<User> batchUpdate(
            Long tenantId, ViewUserBatchUpdate vu) {
        List<User> userList = new ArrayList<>();
        List<Long> userIdLongList = new ArrayList<>();
        String userIdList = vu.getUserIdList();
        String passwordChecksum = vu.getPasswordChecksum();
        String deptUuid = vu.getDeptUuid();
        Boolean isEnable = vu.getIsEnable();
        String roleUuidList = vu.getRoleUuidList();
        String deptNodes = vu.getDeptNodes();
        // A blank userIdList skips all work and returns an empty list.
        if (StringUtils.isNoneBlank(userIdList)) {
            String[] idArr = userIdList.split(",");
            for (String stringId : idArr) {
                userIdLongList.add(Long.parseLong(stringId));
            }
            userList = superDaoMultitenant.get(tenantId, userIdLongList,
                    User.class);
            // Each isBatchUpdate* flag decides whether its field is applied. Example: only
            // isBatchUpdateIsEnable true changes isEnable and leaves password, department and
            // links as they were.
            for (User user : userList) {
                // The role list is parsed again for every user but is the same each time.
                List<String> roleList = new ArrayList<>();
                if (StringUtils.isNoneBlank(roleUuidList)) {
                    roleList = Arrays.asList(roleUuidList.split(","));
                }
                if (vu.getIsBatchUpdateIsEnable()) {
                    user.setIsEnable(isEnable);
                }
                if (vu.getIsBatchUpdateDeptUuid()) {
                    user.setDeptUuid(deptUuid);
                }
                if (vu.getIsBatchUpdatePasswordChecksum()) {
                    // Every selected user gets the same stored checksum, computed from the one
                    // supplied password.
                    user.setPasswordChecksum(MD5Util.md5sum(passwordChecksum));
                }
                // Roles and departments are written after the user update and use the uuid on the
                // returned entity.
                user = superDaoMultitenant.update(tenantId, user);
                // When selected, roles are fully replaced: all existing links are deleted, then
                // one is saved per listed uuid, and a blank list removes every role.
                if (vu.getIsBatchUpdateRoleUuidList()) {
                    List<UserRole> urList = getUserRoleByUserUuid(tenantId,
                            user.getUuid());
                    if (urList.size() != 0) {
                        for (UserRole ur : urList) {
                            superDaoMultitenant.delete(tenantId, ur);
                        }
                    }
                    if (roleList.size() > 0) {
                        for (String uuid : roleList) {
                            UserRole ur = new UserRole();
                            ur.setUserUuid(user.getUuid());
                            ur.setRoleUuid(uuid);
                            superDaoMultitenant.save(tenantId, ur);
                        }
                    }
                }
                // bindJurDept replaces department links, and a blank deptNodes clears them.
                if (vu.getIsBatchUpdateDeptNodes()) {
                    bindJurDept(tenantId, deptNodes, user);
                }
            }
        }
        return userList;
    }

	/**
	 * Returns users whose isEnable column equals the flag, using backtick-quoted names. Query
	 * errors propagate to the caller.
	 */
	@Override
	public  List<User> getUserByEnable(
	         Long tenantId, Boolean enable) {
        String sql = "SELECT * FROM " + "`"
              + DbUtil.getDbname(tenantId) + "`.`"
              + DbUtil.getTableName(User.class)
              + "` u WHERE u.isEnable = ?;";
      return jdbcTemplate.query(
               sql,
               new BeanPropertyRowMapper(User.class),
                    new Object[] { enable });
	}

}
