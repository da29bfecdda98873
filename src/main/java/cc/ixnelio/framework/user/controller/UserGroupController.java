/*
 * Serves the tenant-scoped user group pages and their JSON endpoints under the usergroup path.
 * Each handler first reads the tenant id from the session through SessionUtil and passes it to
 * GroupService, SuperDaoMultitenant or DeptService, so every lookup and write is limited to that
 * tenant. Page handlers fill the Spring Model and return a view name, while the @ResponseBody
 * handlers return JSON text. The write handlers start from a success code and overwrite it in
 * their catch blocks, where they also mark the transaction rollback-only, because a caught
 * exception never reaches Spring's transaction interceptor.
 */
package cc.ixnelio.framework.user.controller;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Group;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.service.DeptService;
import cc.ixnelio.framework.user.service.GroupService;
import cc.ixnelio.framework.user.viewbean.ViewGroup;
import cc.ixnelio.framework.user.viewbean.ViewUserBox;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("usergroup")
public class UserGroupController {
	// 日志
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());
	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;
	@Autowired
	private GroupService groupService;
	@Autowired
	private DeptService deptService;
	@Autowired
	private ConfigService configService;

	//进入用户组管理页面
	@RequestMapping
	public String index(HttpServletRequest request,
			HttpServletResponse response, Model model) {

		// If the session or DAO lookup fails, the error is only logged and the page still renders,
		// but without groupList.
		try {
			//获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
          //获取所有用户组列表
			model.addAttribute("groupList", superDaoMultitenant.getAll(tenantId,Group.class));

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Only the exact text "true" turns tabs on: the view is then "iframe" and the real page
		// path travels in iframecontent; otherwise that page path is itself the view name.
		String enableTab = configService.get("enableTab");
		String iframecontent = "usergroup/userGroup";
		if (enableTab != null && enableTab.equals("true")) {
			model.addAttribute("iframecontent", iframecontent);

			return "iframe";
		} else {
			return iframecontent;
		}
	}

	@RequestMapping("showDeleteModal")
	public String showDeleteModal(HttpServletRequest request,HttpServletResponse response, Model model) {
		try {
			// The modal gets the batchDelete endpoint path as a model attribute rather than naming
			// it in the view.
			String url = "usergroup/batchDelete";
			model.addAttribute("url", url);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "usergroup/deleteModal";
	}

	@RequestMapping("getData")
	@ResponseBody
	public String getData(HttpServletRequest request, HttpServletResponse response, CommRequestParams commRequestParams,ViewGroup viewGroup) {
		
		// Nothing is put before the service call, so on any failure the reply is the empty object
		// {}.
		JSONObject json = new JSONObject();
		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
			//获得用户组列表
			PageResult<ViewGroup> pageResult = groupService.getData(tenantId,commRequestParams, viewGroup);

			// draw is always 0, and recordsFiltered carries the count from PageResult; data is the
			// page of ViewGroup beans as fastjson serializes them.
			json.put("draw", 0);
			json.put("recordsFiltered", pageResult.getCount());
			json.put("data", pageResult.getViewBeanList());

		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
		return json.toString();
	}
     //全选
	@RequestMapping("checkAll")
	@ResponseBody
	public String checkAll(HttpServletRequest request,HttpServletResponse response,ViewGroup viewGroup){
		JSONObject jsonObject = new JSONObject();
		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
			//根据查询条件获得所有用户组编号
			List<String> list = groupService.getPkIdList(tenantId,viewGroup);
			// The id list becomes a JSON array by parsing its toString text, e.g. a list of 12 and
			// 15 prints as [12, 15] and parses to that array; on failure no ids key is written.
			JSONArray jsonArray = JSONArray.parseArray(list.toString());
			jsonObject.put("ids", jsonArray);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toString();
	}
    //删除指定的多个id用户组
	@RequestMapping("batchDelete")
	@ResponseBody
    @Transactional
	public String batchDelete(HttpServletResponse response,HttpServletRequest request,String idList){
		JSONObject jsonObject = new JSONObject();

		// Success is written first, and each catch block replaces both keys, so the reply shows
		// success only when nothing was thrown.
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());

		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
			List<Long> pkIdList = new ArrayList<Long>();
            //字符串分割变成数组变成list
			String idArr[] = idList.split(",");

			List<String> ids = Arrays.asList(idArr);
            //筛选出,填充list元素
			for(String id : ids){
				// Each comma-separated piece must parse as a Long: "3,17" gives [3, 17], while an
				// empty idList or a piece such as " 17" throws NumberFormatException and ends in
				// the EXCEPTION reply.
				pkIdList.add(Long.valueOf(id));
			}
			//批量删除用户组
			groupService.batchDelete(tenantId, pkIdList);
			
			// Logs how many ids were requested, not how many rows were deleted.
			LOGGER.debug("batchDelete-----------------------"+idArr.length);
		} catch(DataAccessException e){
        	// Without this, the caught exception would let the transaction commit any partial
        	// deletes. currentTransactionStatus needs an active transaction, which @Transactional
        	// supplies only when the call goes through the Spring proxy.
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
    		
    		LOGGER.error(e.getMessage(),e);
        } catch (Exception e) {
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
    		
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}

	@RequestMapping("showUpdate")
	public String showUpdate(HttpServletRequest request,HttpServletResponse response, Model model,Long id) {
		try {
			
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
			List<ViewUserBox> allUserList = new ArrayList<ViewUserBox>();
			Group group = new Group();
			List<ViewUserBox> viewCheckuserList = new ArrayList<ViewUserBox>();
			//获得用户下拉框列表
			allUserList = groupService.getUserDeptName(tenantId);
			//根据编号获得一个用户组
			group = superDaoMultitenant.get(tenantId, id,Group.class);
			//获得用户列表
			List<User> checkUserList = groupService.getUsers(tenantId,group.getUuid());
			for(User u : checkUserList){
				ViewUserBox viewUserBox = new ViewUserBox();
				viewUserBox.setId(u.getId()+"");
				viewUserBox.setUserUuid(u.getUuid());
				viewUserBox.setLoginName(u.getLoginName());
				viewUserBox.setNickName(u.getNickName());
				
				// Runs one department lookup per checked user, so if any user's department cannot
				// be resolved, the whole page falls to the catch path.
				viewUserBox.setDeptName(deptService.getByUuid(tenantId,u.getDeptUuid()).getDeptName());
				viewCheckuserList.add(viewUserBox);
			}
			
			// The attributes are added only after every lookup has succeeded, so on failure the
			// same form renders with none of them, e.g. when no group matches id and
			// group.getUuid() fails.
			model.addAttribute("group", group);
			model.addAttribute("allUserList", allUserList);
			model.addAttribute("checkUserList", viewCheckuserList);

			return "usergroup/userGroupUpdate";
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "usergroup/userGroupUpdate";
	}
    //更新用户组信息
	@RequestMapping("update")
	@ResponseBody
	@Transactional
	public String update(HttpServletResponse response,HttpServletRequest request,ViewGroup viewGroup,String userUuidList) {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		
		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);

			List<String> userUuids = new ArrayList<String>();
			
			// An empty userUuidList yields an empty list, and "a,b" yields [a, b]. A null value
			// throws NullPointerException here, which ends in the EXCEPTION reply and a rollback.
			if(userUuidList.length()!=0&&userUuidList.split(",").length>=1)
			{
				
				String userUuidArr[] = userUuidList.split(",");
				// Arrays.asList gives a fixed-size list backed by the split array, so the service
				// cannot add to or remove from it.
				userUuids = Arrays.asList(userUuidArr);
			}

			groupService.update(tenantId, viewGroup,userUuids);

		} catch(DataAccessException e){
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
    		
    		LOGGER.error(e.getMessage(),e);
        } catch (Exception e) {
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
    		
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();


	}
    //新增用户组
	@RequestMapping("showSave")
	public String showSave(HttpServletRequest request,HttpServletResponse response, Model model) {
		try {
			
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
			List<ViewUserBox> allUserList = new ArrayList<ViewUserBox>();
            //获得用户列表
			allUserList = groupService.getUserDeptName(tenantId);
			
			model.addAttribute("allUserList", allUserList);

			return "usergroup/userGroupSave";
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "usergroup/userGroupSave";
	}
    //保存用户组
	@RequestMapping("save")
	@ResponseBody
	@Transactional
	public String save(HttpServletResponse response,HttpServletRequest request,ViewGroup viewGroup,String userUuidList) {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		
		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);
            //用户组包含的用户编号列表
			List<String> userUuids = new ArrayList<String>();
			//筛选字符串变成数组
			if(userUuidList.length()!=0&&userUuidList.split(",").length>=1)
			{
				
				String userUuidArr[] = userUuidList.split(",");
				userUuids = Arrays.asList(userUuidArr);
			}

			groupService.save(tenantId, viewGroup,userUuids);
		} catch(DataAccessException e){
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
    		
    		LOGGER.error(e.getMessage(),e);
        } catch (Exception e) {
        	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        	jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
    		jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
    		
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();


	}
    //判断用户组是否已存在
	@ResponseBody
	@RequestMapping("isGroupNameExist")
	public String isGroupNameExist(HttpServletRequest request,String groupName,Long id)  {
		
		// Starts false, so if the tenant lookup or the service throws, the name is reported as not
		// valid.
		Boolean isGroupNameValid = false;
		JSONObject result = new JSONObject();
		try {
			// 获取租户编号
			Long tenantId = SessionUtil.getTenantId(request);

			isGroupNameValid = groupService.isGroupNameValid(tenantId, groupName, id);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		//日志记录是否合法
		LOGGER.debug("是否合法----"+isGroupNameValid);
		//返回是否合法
		result.put("valid", isGroupNameValid);
		// The reply has the form {"valid":true} or {"valid":false}.
		return result.toString();
	}
}
