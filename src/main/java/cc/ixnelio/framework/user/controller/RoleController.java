/*
 * Serves tenant-scoped role management requests: each handler reads the tenant id from the session
 * through SessionUtil and passes it to RoleService, ActionService or the multitenant DAO. Page
 * handlers fill a Model and return a view name, while the @ResponseBody handlers return JSON text.
 * Read-only handlers log exceptions and still return their page or partly filled JSON. The three
 * writing handlers mark the current transaction rollback-only on failure and report an ErrCode
 * pair. The create and edit pages send the action tree out as id/pId/name/checked objects, and
 * save and update receive the ticked nodes back as a comma-separated string.
 */
package cc.ixnelio.framework.user.controller;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.service.ActionService;
import cc.ixnelio.framework.user.service.RoleService;
import cc.ixnelio.framework.user.viewbean.ViewRole;
import cc.ixnelio.framework.user.viewbean.ViewTree;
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

import org.apache.commons.lang3.StringUtils;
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
@RequestMapping("role")
public class RoleController {
	private static final Logger LOGGER = LoggerFactory.getLogger(RoleController.class);
	
	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;
	@Autowired
	private ActionService actionService;
	@Autowired
	private RoleService roleService;
    @Autowired
	private ConfigService configService;

	/**
	 * Puts every role of the session's tenant into roleList; if loading throws, the page still
	 * renders, just without that attribute.
	 */
	@RequestMapping
	public String index(HttpServletRequest request, HttpServletResponse response, Model model) {
		
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			
			model.addAttribute("roleList", superDaoMultitenant.getAll(tenantId, Role.class));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		String enableTab = configService.get("enableTab");
		String iframecontent = "role/role";
		// Only the exact string "true" selects the iframe wrapper, which then loads role/role as
		// its content; null, "TRUE" or any other value returns role/role directly.
		if( enableTab!=null && enableTab.equals("true")){
			model.addAttribute("iframecontent", iframecontent);
			return "iframe";
		}else return iframecontent;
	}
	
	/**
	 * The delete confirmation modal is given batchDelete as the URL to post the selected ids to.
	 */
	@RequestMapping("showDeleteModal")
	public String showDeleteModal(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			String url = "role/batchDelete";
			model.addAttribute("url", url);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "role/deleteModal";
	}

	@RequestMapping("getData")
	@ResponseBody
	public String getData(HttpServletRequest request, HttpServletResponse response, CommRequestParams commRequestParams, ViewRole viewRole) {
		JSONObject json = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			PageResult<ViewRole> pageResult = roleService.getData(tenantId, commRequestParams, viewRole);
			// draw is always 0 and recordsFiltered carries the service's match count, so the
			// client pages through data using that count; if the service throws, the response is
			// just "{}".
			json.put("draw", 0);
			json.put("recordsFiltered", pageResult.getCount());
			json.put("data", pageResult.getViewBeanList());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return json.toString();
	}
	
	@RequestMapping("checkAll")
	@ResponseBody
	public String checkAll(HttpServletRequest request, HttpServletResponse response, ViewRole viewRole) {
		JSONObject jsonObject = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			List<String> list = roleService.getPkIdList(tenantId, viewRole);
			// The array is built by parsing the list's toString text, so ids ends up as a JSON
			// array of the primary keys that match the filter; on failure the body is "{}".
			JSONArray jsonArray = JSONArray.parseArray(list.toString());
			jsonObject.put("ids", jsonArray);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toString();
	}
	
	@RequestMapping("batchDelete")
	@Transactional
	@ResponseBody
	public String batchDelete(HttpServletRequest request, HttpServletResponse response, String idList) {
		JSONObject jsonObject = new JSONObject();
		// Success codes are preset and are only overwritten in the catch block below.
		jsonObject.put("errCode",ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg",ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			List<Long> pkIdList = new ArrayList<Long>();
			// Splits the posted ids on commas, e.g. "3,7" becomes [3L, 7L]. A null idList, an
			// empty string (split gives [""]) or any non-numeric token throws here, and the catch
			// then reports EXCEPTION.
			String[] array = idList.split(",");
			List<String> ids = Arrays.asList(array);
			for (String id : ids) {
				pkIdList.add(Long.valueOf(id));
			}
			roleService.batchDelete(tenantId, pkIdList);
		} catch (Exception e) {
			// The exception is swallowed, so the @Transactional proxy never sees it; marking
			// rollback-only here keeps any partial deletes from committing.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}
	
	@RequestMapping("showUpdate")
	public String showUpdate(HttpServletRequest request, HttpServletResponse response, Model model, Long id) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			JSONArray actionsTrees = new JSONArray();
			List<String> roleUuidList = new ArrayList<String>();
			Role role = new Role();			
			// Without an id, no role attribute is set and the uuid list stays empty, so the page
			// acts as a blank form; with an id, that role's uuid is passed so the tree can reflect
			// its actions.
			if (id != null) {
				role = superDaoMultitenant.get(tenantId, id, Role.class);
				roleUuidList.add(role.getUuid());
				model.addAttribute("role", role);
			}
			
			List<ViewTree> actionList = actionService.getActionTreeByRoleUuidList(tenantId, roleUuidList);
			
			// A null tree is tolerated and yields "[]". Each node keeps only id, pId, name and
			// checked, the keys the page's tree reads.
			if (actionList != null) {
				for (ViewTree viewTree : actionList) {
					JSONObject actionObject = new JSONObject();
					actionObject.put("id", viewTree.getId());
					actionObject.put("pId", viewTree.getPid());
					actionObject.put("name", viewTree.getName());
					actionObject.put("checked", viewTree.getChecked());
					
					actionsTrees.add(actionObject);
				}
			}
			model.addAttribute("actionsTrees", actionsTrees.toJSONString());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("跳转到角色管理的编辑界面");
		return "role/roleUpdate";
	}
	
	@RequestMapping("update")
	@ResponseBody
	@Transactional
	public String update(HttpServletResponse response, HttpServletRequest request, ViewRole viewRole, String actionNodes) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			String actionNodesArr[] = null;
			
			// The length check matters for input such as ",,": it is not blank, but split drops
			// trailing empty strings and returns zero elements, so actionNodesArr stays null.
			// "5,9" gives ["5","9"], and blank or null input also passes null to the service.
			if(StringUtils.isNotBlank(actionNodes) && actionNodes.split(",").length >= 1){
				actionNodesArr = actionNodes.split(",");
				
			}
			roleService.update(tenantId, viewRole, actionNodesArr);
			
		} catch (DataAccessException e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}
	
	@RequestMapping("showSave")
	public String showSave(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			JSONArray actionsTrees = new JSONArray();
			List<String> roleUuidList = new ArrayList<String>();
			
			// Requests the tree with an empty role uuid list, the same call showUpdate makes when
			// no id is given.
			List<ViewTree> actionList = actionService.getActionTreeByRoleUuidList(tenantId, roleUuidList);
			
			if (actionList != null) {
				for (ViewTree viewTree : actionList) {
					JSONObject actionObject = new JSONObject();
					actionObject.put("id", viewTree.getId());
					actionObject.put("pId", viewTree.getPid());
					actionObject.put("name", viewTree.getName());
					actionObject.put("checked", viewTree.getChecked());
					
					actionsTrees.add(actionObject);
				}
			}
			model.addAttribute("actionsTrees", actionsTrees.toJSONString());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("跳转到角色添加界面");
		return "role/roleSave";
	}
	
	@RequestMapping("save")
	@ResponseBody
	@Transactional
	public String save(HttpServletResponse response, HttpServletRequest request, ViewRole viewRole, String actionNodes) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			String actionNodesArr[] = null;
			
			// Same parsing as update: blank input, or input made only of commas, sends null
			// instead of an array.
			if(StringUtils.isNotBlank(actionNodes) && actionNodes.split(",").length >= 1){
				actionNodesArr = actionNodes.split(",");
				
			}
			roleService.save(tenantId, viewRole, actionNodesArr);
		} catch (DataAccessException e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}
	
	@ResponseBody
	@RequestMapping("isRoleNameExist")
	public String isRoleNameExist(HttpServletRequest request,String roleName, Long id) {
		// Defaults to false, so a missing session tenant or a service exception makes the response
		// {"valid":false}; otherwise the key carries the service's verdict for roleName given id.
		Boolean isRoleNameValid = false;
		JSONObject result = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			isRoleNameValid = roleService.isRoleNameValid(tenantId, roleName, id);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		result.put("valid", isRoleNameValid);
		LOGGER.debug("是否合法----"+isRoleNameValid);
		return result.toString();
	}
	
}
