package cc.ixnelio.framework.user.service;

import cc.ixnelio.framework.user.entity.Group;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.viewbean.ViewGroup;
import cc.ixnelio.framework.user.viewbean.ViewUserBox;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.util.List;

/**
 * <p>Title: 用户组-接口</p>
 * <p>Description: </p>
 * 
 *
 */
public interface GroupService {
	/**
	 * 为用户组绑定用户
	 * @param tenantId
	 * @param groupUuid
	 * @param userUuidList
	 * @return
	 */
	int[] bindUser(Long tenantId, String groupUuid, List<String> userUuidList);
	
	/**
	 * 解除用户组绑定的用户
	 * @param tenantId
	 * @param groupUuid
	 * @param userUuidList
	 * @return
	 */
	int unbindUser(Long tenantId, String groupUuid, List<String> userUuidList);
	
	/**
	 * 查询用户组对应的用户列表
	 * @param tenantId
	 * @param groupUuid
	 * @return
	 */
	List<User> getUsers(Long tenantId, String groupUuid);
	
	/**
	 * 根据id获取用户组
	 * @param tenantId
	 * @param groupUuid
	 * @return
	 */
	Group getGroup(Long tenantId, String groupUuid);
	/**
	 * 分页 模糊 获取用户组列表
	 * @param tenantId
	 * @param commRequestParams
	 * @param viewGroup
	 * @return
	 */
	PageResult<ViewGroup> getData(Long tenantId, CommRequestParams commRequestParams, ViewGroup viewGroup);
	/**
	 * 获取主键ID列表， 查询符合条件的ID
	 * @param tenantId
	 * @param viewGroup
	 * @return
	 */
	List<String> getPkIdList(Long tenantId, ViewGroup viewGroup);
	/**
	 * 获取用户名和部门名称
	 * @param tenantId
	 * @return
	 */
	List<ViewUserBox> getUserDeptName(Long tenantId);
	/**
	 * 查询组名是否可用
	 * @param tenantId
	 * @param groupName
	 * @param id
	 * @return
	 */
	Boolean isGroupNameValid(Long tenantId, String groupName, Long id);
	/**
	 * 更新数据
	 * @param tenantId
	 * @param viewGroup
	 * @param userUuidList
	 * @return
	 */
	Group update(Long tenantId, ViewGroup viewGroup, List<String> userUuidList);
	/**
	 * 保存用户组数据
	 * @param tenantId
	 * @param viewGroup
	 * @param userUuidList
	 * @return
	 */
	Group save(Long tenantId, ViewGroup viewGroup, List<String> userUuidList);
	/**
	 * 批量删除
	 * @param tenantId
	 * @param ids
	 */
	public void batchDelete(Long tenantId, List<Long> ids);
}
