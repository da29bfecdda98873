package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.exception.RsException;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserDept;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.user.viewbean.ViewUser;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchSave;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchUpdate;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: 用户管理
 * </p>
 * <p>
 * Description: 用于登录验证，权限管理。
 * </p>
 * 
 *
 */

public interface UserService {

	/**
	 * 检查登录名是否已经存在，存在返回true， 不存在返回false <br>
	 * 
	 * @param tenantId
	 *            过虑条件 租户ID不能少
	 * @param loginName
	 *            登录名
	 * @return true 存在 false 不存在
	 */
	Boolean isLoginNameExist(Long tenantId, String loginName);
	/**
	 * 检查登录名是否可用
	 * @param tenantId
	 * @param loginName
	 * @param id - 要修改的用户ID， 新增时为空
	 * @return
	 */
	Boolean isLoginNameValid(Long tenantId, String loginName, Long id);

	/**
	 * 登录认证
	 * 
	 * @param tenantId
	 * @param loginName
	 * @param password
	 * @return
	 * @throws RsException
	 * @throws NoSuchAlgorithmException
	 */
	User login(Long tenantId, String loginName, String password)
			throws RsException, NoSuchAlgorithmException;

	/**
	 * 修改密码 <br>
	 * 
	 * @param tenantId
	 *            租户ID
	 * @param id
	 *            修改密码的用户ID
	 * @param password
	 *            密码，明文
	 */
	public void updatePassword(Long tenantId, Long id, String password);
	/**
	 * 获取用户绑定的部门树形结构
	 * @param tenantId
	 * @param userUuid
	 * @param deptTree 树形的部门结构
	 * @return
	 */
	List<Map<String, Object>> getCheckedDeptTree(Long tenantId, String userUuid, List<Map<String, Object>> deptTree);
	/**
	 * 获取用户的角色树形结构
	 * @param tenantId
	 * @param userUuid
	 * @param roleTree
	 * @return
	 */
	List<Map<String, Object>> getCheckedRoleTree(Long tenantId, String userUuid,List<Map<String, Object>> roleTree);
	/**
	 * 查询用户部门
	 * @param tenantId
	 * @param userUuid
	 * @return 用户部门绑定列表
	 */
	List<UserDept> getByUserUuid(Long tenantId, String userUuid);
	/**
	 * 解除用户绑定的部门
	 * @param tenantId
	 * @param userUuid 用户
	 * @param deptUuidList 解除绑定的部门列表         
	 */
	Boolean unbindDept(Long tenantId, String userUuid, List<String> deptUuidList);
	/**
	 * 给用户绑定部门
	 * @param tenantId
	 * @param userUuid
	 * @param deptUuidList
	 * @return
	 */
	Boolean bindDept(Long tenantId, String userUuid, List<String> deptUuidList);
	/**
	 * 给用户绑定角色
	 * @param tenantId
	 * @param userUuid
	 * @param roleUuidList
	 * @return
	 */
	Boolean bindRole(Long tenantId, String userUuid, List<String> roleUuidList);
	/**
	 * 解除用户绑定的角色
	 * @param tenantId
	 * @param userUuid 用户uuid
	 * @param roleUuidList 解除绑定的角色列表
	 * @return
	 */
	Boolean unbindRole(Long tenantId, String userUuid, List<String> roleUuidList);
	
	/**
	 * 通过登录名查询用户
	 * @param tenantId
	 * @param loginName
	 * @return User 用户 null 用户不存在
	 */
	User getByLoginname(Long tenantId, String loginName);
 	
	/**
	 * 根据id查询该id对应的用户
	 * @param tenantId
	 * @param userUuid
	 * @return
	 */
	User getByUuid(Long tenantId, String userUuid);

	/**
	 * 通过部门uuid 查询所有用户
	 * @param tenantId
	 * @param deptUuid
	 * @return
	 */
	List<User> getUserList(Long tenantId, String deptUuid);
	/**
	 * 查询用户绑定到的角色
	 * @param tenantId
	 * @param uuid 用户id
	 * @return
	 */
	List<UserRole> getUserRoleByUserUuid(Long tenantId, String uuid);
	/**
	 * 分页 模糊/精确 获取数据
	 * @param tenantId
	 * @param commRequestParams
	 * @param viewUser
	 * @return
	 */
	PageResult<ViewUser> getData(Long tenantId, CommRequestParams commRequestParams, ViewUser viewUser);
	/**
	 * 获取主键ID列表，查询满足条件的ID
	 * @param tenantId
	 * @param viewUser
	 * @return
	 */
	List<String> getPkIdList(Long tenantId, ViewUser viewUser);
	/**
	 * 批量删除
	 * @param tenantId
	 * @param ids
	 */
	List<User> batchDelete(Long tenantId, List<Long> ids);
	/**
	 * 更新用户
	 * @param tenantId
	 * @param viewUser
	 * @return
	 */
	User update(Long tenantId, ViewUser viewUser);

 	/**
 	 * 保存用户
 	 * @param tenantId
 	 * @param viewUser
 	 * @return
 	 */
 	User save(Long tenantId, ViewUser viewUser);
 	/**
	 * 重置密码<br>
	 * **/
	User resetPwd(Long tenantId, Long id, String password);
	/**
	 * 删除用户之前先解除绑定
	 * @param tenantId
	 * @param deptNodes
	 * @param user
	 * @return List<UserDept>
	 */
	List<UserDept> bindJurDept(Long tenantId, String deptNodes, User user);
	
	/**
	 * 通过用户查询树形结构
	 * @param tenantId
	 * @param userUuid
	 * @return
	 */
	List<ViewTree> getDeptTree(Long tenantId, String userUuid);
	/**
	 * 查询用户选中的部门
	 * @param tenantId
	 * @param userUuid
	 * @return
	 */
	List<Dept> getCheckDept(Long tenantId, String userUuid);
	/**
	 * 批量保存用户
	 * @param tenantId
	 * @param viewUserBatchSave
	 * @return
	 */
	List<User> batchSave(Long tenantId, ViewUserBatchSave viewUserBatchSave);
	/**
	 * 批量设置用户启用状态
	 * @param tenantId
	 * @param ids 用户列表
	 * @param enable true开启 false 禁用
	 */
	void batchSetEnableStates(Long tenantId, String[] ids, Boolean enable);
	/**
	 * 批量更新用户
	 * @param tenantId
	 * @param viewUserBatchUpdate 需更新的用户
	 * @return
	 */
	List<User> batchUpdate(Long tenantId, ViewUserBatchUpdate viewUserBatchUpdate);
	
	/**
	 * 通过用户状态查询用户
	 * @param tenantId
	 * @param enable true 启用 false 禁用
	 * @return
	 */
	List<User> getUserByEnable(Long tenantId, Boolean enable);
}
