/*
 * Serves the user-administration screens and their AJAX calls for the tenant in the current
 * session. Page handlers fill the Model with the tenant's departments, roles and a flattened
 * department tree, then return a view name. The @ResponseBody handlers hand request data to
 * UserService and return a JSON string. Handlers that touch data read tenantId from the request
 * through SessionUtil and pass it to every DAO and service call, so each lookup and write is
 * scoped to that tenant. No handler lets an exception escape: failures are logged, and the JSON
 * handlers report them through errCode/errMsg instead of an HTTP error.
 */
package cc.ixnelio.framework.user.controller;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.user.viewbean.ViewUser;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchSave;
import cc.ixnelio.framework.user.viewbean.ViewUserBatchUpdate;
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

/**
 * Every mapping below is relative to "user", so for example getData answers at user/getData.
 */
@Controller
@RequestMapping("user")
public class UserController {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UserController.class);
	
	/**
	 * Used only for tenant-scoped reads here: getAll for whole Dept and Role lists and get for a
	 * single User by id.
	 */
	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;
	
	@Autowired
	private UserService userService;

	/**
	 * Read only in index, to choose between the plain view and the iframe wrapper.
	 */
	@Autowired
	private ConfigService configService;

	/**
	 * 查询用户的页面{user/user.html}
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	@RequestMapping
	public String index(HttpServletRequest request, HttpServletResponse response, Model model){
		// A failure while loading the lists is logged and swallowed, so the page still renders,
		// just without deptList or roleList.
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			model.addAttribute("deptList", superDaoMultitenant.getAll(tenantId, Dept.class));
			model.addAttribute("roleList", superDaoMultitenant.getAll(tenantId, Role.class));
		}catch (Exception e){
			LOGGER.error(e.getMessage(), e);
		}

		// Only the exact string "true" turns on the wrapper: "true" returns view "iframe" with
		// iframecontent "user/user", while null, "TRUE" or "false" return "user/user" directly.
		String enableTab = configService.get("enableTab");
		String iframecontent="user/user";
		if (enableTab!=null&&enableTab.equals("true")){
			model.addAttribute("iframecontent",iframecontent);
			return "iframe";
		}
		return iframecontent;
	}

	/**
	 * 删除的确认页面
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	@RequestMapping("showDeleteModal")
	public String showDeleteModal(HttpServletRequest request, HttpServletResponse response, Model model){
		try{
			// The delete modal takes its target from this attribute, so confirming it posts to
			// batchDelete in this controller.
			String url = "user/batchDelete";
			model.addAttribute("url",url);
		}catch (Exception e){
			LOGGER.error(e.getMessage(), e);
		}
		return "user/deleteModal";
	}

	/**
	 * 批量设置用户启用状态模态框
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	@RequestMapping("showBatchSetEnableStatesModal")
	public String showSetBatchEnableStatesModal(HttpServletRequest request, HttpServletResponse response, Model model){
		// Returns the modal view without adding any model data; the chosen ids and state are later
		// posted to batchSetEnableStates.
		return "user/batchSetEnableStates";
	}
	/**
	 * 分页查询用户的JSON数据
	 * @param request
	 * @param response
	 * @return 结果{json格式}
	 */
	@RequestMapping("getData")
	@ResponseBody
	public String getData(HttpServletRequest request, HttpServletResponse response,
			CommRequestParams commRequestParams, ViewUser viewUser) {
		// If the service throws, nothing is put into json and the response is "{}", with no draw,
		// recordsFiltered or data keys.
		JSONObject json = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			PageResult<ViewUser> pageResult = userService.getData(tenantId,commRequestParams, viewUser);
			//在分页查询的JSON数据中，draw表示操作的计数器，默认为0，recordsFiltered表示查询的对象总数
			json.put("draw", 0);
			// recordsFiltered carries the full match count from PageResult, while data holds only
			// the view beans of the requested page.
			json.put("recordsFiltered", pageResult.getCount());
			json.put("data", pageResult.getViewBeanList());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return json.toString();
	}

	/**
	 * 显示更新界面
	 * @param request
	 * @param response
	 * @param model
	 * @param id 唯一id
	 * @return 用户的更新界面
	 */
	@RequestMapping("showUpdate")
	public String showUpdate(HttpServletRequest request, HttpServletResponse response,
			Model model, Long id) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			// The view bean is filled field by field from the entity, so only id, loginName,
			// deptUuid, nickName and isEnable reach the form.
			ViewUser vu = new ViewUser();
			// If this lookup yields null, the next user.getUuid() call throws and the catch leaves
			// the model without any of the attributes below.
			User user = superDaoMultitenant.get(tenantId, id, User.class);

			// Each ViewTree node is flattened into an object with keys id, pId, name and checked,
			// and the array is handed to the view as one JSON string. Passing the user's uuid lets
			// the service set checked per node, and the flag is copied unchanged.
			JSONArray deptTrees = new JSONArray();
			List<ViewTree> deptNodes = userService.getDeptTree(tenantId, user.getUuid());
			if (deptNodes != null) {
				for (ViewTree viewTree : deptNodes) {
					JSONObject deptObject = new JSONObject();
					deptObject.put("id", viewTree.getId());
					deptObject.put("pId", viewTree.getPid());
					deptObject.put("name", viewTree.getName());
					deptObject.put("checked", viewTree.getChecked());
					deptTrees.add(deptObject);
				}
			}

			model.addAttribute("deptTrees", deptTrees.toJSONString());
			vu.setId(id);
			vu.setLoginName(user.getLoginName());
			vu.setDeptUuid(user.getDeptUuid());
			vu.setNickName(user.getNickName());
			vu.setIsEnable(user.getIsEnable());

			List<UserRole> urList = userService.getUserRoleByUserUuid(tenantId, user.getUuid());
			List<Role> rList = superDaoMultitenant.getAll(tenantId, Role.class);
			List<Dept> dList = superDaoMultitenant.getAll(tenantId, Dept.class);
			// urList is added only when non-empty, so the template sees the attribute as absent
			// for a user with no roles. A null list would throw here and skip the remaining
			// attributes.
			if (urList.size() != 0){
				model.addAttribute("urList", urList);
			}
			model.addAttribute("user", vu);
			model.addAttribute("rList", rList);
			model.addAttribute("dList", dList);
		} catch (Exception e) {
			// Only the message is logged, not the stack trace, and the update view is still
			// returned below with whatever the model holds.
			LOGGER.error("UserController——redirectUpdateUser---" + e.getMessage());
		}
		LOGGER.debug("跳转到用户的更新界面");
		return "user/userUpdate";
	}

	/**
	 * 根据ViewUser页面传递的实体类进行更新
	 * @param request
	 * @param response
	 * @param vu
	 * @return
	 */
	@RequestMapping("update")
	@Transactional
	@ResponseBody
	public String update(HttpServletRequest request, HttpServletResponse response, ViewUser vu){
		// Success is preset, and each catch overwrites both keys, so the caller gets exactly one
		// outcome.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			userService.update(tenantId, vu);
		}catch (DataAccessException e) {
			// The exception is caught rather than rethrown, so without marking rollback-only the
			// @Transactional boundary would commit partial writes. currentTransactionStatus()
			// needs the active transaction that the annotation opens. DataAccessException must be
			// caught before Exception so it reports its own error code.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			// 数据访问异常
			jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			// 异常
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}

	/**
	 * 根据id返回该用户的重置密码界面
	 * @param request
	 * @param response
	 * @param model
	 * @param id
	 * @return 返回某id用户的重置密码界面
	 */
	@RequestMapping("showResetPwd")
	public String showResetPwd(HttpServletRequest request, HttpServletResponse response, Model model, Long id){
		try{
			// The id is echoed into the form so that its submit to resetPwd carries the same user
			// id back.
			model.addAttribute("id", id);
		}catch (Exception e){
			LOGGER.error(e.getMessage());
		}
		return "user/userResetPwd";
	}

	/**
	 * 重置用户的密码
	 * @param request
	 * @param response
	 * @param id
	 * @param passwordChecksum
	 * @return
	 */
	@RequestMapping("resetPwd")
	@ResponseBody
	public String resetPwd(HttpServletRequest request, HttpServletResponse response, Long id, String passwordChecksum){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// passwordChecksum is passed to the service exactly as received; this method opens no
			// transaction and marks no rollback itself.
			userService.resetPwd(tenantId, id, passwordChecksum);
		}catch (Exception e) {
			// 异常
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}

	/**
	 * 跳转保存用户的页面
	 * @param request
	 * @param response
	 * @param model
	 * @return 用户的保存界面
	 */
	@RequestMapping("showSave")
	public String showSave(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			JSONArray deptTrees = new JSONArray();
			// An empty uuid is passed because a new user has no departments yet; the tree is
			// flattened into the same id/pId/name/checked shape as in showUpdate.
			List<ViewTree> deptNodes = userService.getDeptTree(tenantId, "");
			if (deptNodes != null) {
				for (ViewTree viewTree : deptNodes) {
					JSONObject deptObject = new JSONObject();
					deptObject.put("id", viewTree.getId());
					deptObject.put("pId", viewTree.getPid());
					deptObject.put("name", viewTree.getName());
					deptObject.put("checked", viewTree.getChecked());
					deptTrees.add(deptObject);
				}
			}
			// The role and department lists feed the form's selection controls.
			List<Role> rList = superDaoMultitenant.getAll(tenantId, Role.class);
			List<Dept> dList = superDaoMultitenant.getAll(tenantId, Dept.class);
			model.addAttribute("deptTrees", deptTrees.toJSONString());
			model.addAttribute("rList", rList);
			model.addAttribute("dList", dList);
		} catch (Exception e) {
			LOGGER.error("UserController——redirectAddUser---" + e.getMessage());
		}
		LOGGER.debug("跳转到用户的添加界面");
		return "user/userSave";
	}

	/**
	 * 跳转批量保存用户的页面
	 * @param request
	 * @param response
	 * @param model
	 * @return 用户的批量保存界面
	 */
	@RequestMapping("showBatchSave")
	public String showBatchSave(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			JSONArray deptTrees = new JSONArray();
			// Builds the same model as showSave and differs only in the view returned.
			List<ViewTree> deptNodes = userService.getDeptTree(tenantId, "");
			if (deptNodes != null) {
				for (ViewTree viewTree : deptNodes) {
					JSONObject deptObject = new JSONObject();
					deptObject.put("id", viewTree.getId());
					deptObject.put("pId", viewTree.getPid());
					deptObject.put("name", viewTree.getName());
					deptObject.put("checked", viewTree.getChecked());
					deptTrees.add(deptObject);
				}
			}
			List<Role> rList = superDaoMultitenant.getAll(tenantId, Role.class);
			List<Dept> dList = superDaoMultitenant.getAll(tenantId, Dept.class);
			model.addAttribute("deptTrees", deptTrees.toJSONString());
			model.addAttribute("rList", rList);
			model.addAttribute("dList", dList);
		} catch (Exception e) {
			LOGGER.error("UserController——redirectAddUser---" + e.getMessage());
		}
		LOGGER.debug("跳转到用户的添加界面");
		return "user/userBatchSave";
	}
	/**
	 * 跳转批量编辑用户的页面
	 * @param request
	 * @param response
	 * @param model
	 * @return 用户的批量编辑界面
	 */
	@RequestMapping("showBatchUpdate")
	public String showBatchUpdate(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			JSONArray deptTrees = new JSONArray();
			// Builds the same tree and lists as the other forms, with an empty uuid, so no node is
			// tied to an existing user.
			List<ViewTree> deptNodes = userService.getDeptTree(tenantId, "");
			if (deptNodes != null) {
				for (ViewTree viewTree : deptNodes) {
					JSONObject deptObject = new JSONObject();
					deptObject.put("id", viewTree.getId());
					deptObject.put("pId", viewTree.getPid());
					deptObject.put("name", viewTree.getName());
					deptObject.put("checked", viewTree.getChecked());
					deptTrees.add(deptObject);
				}
			}
			List<Role> rList = superDaoMultitenant.getAll(tenantId, Role.class);
			List<Dept> dList = superDaoMultitenant.getAll(tenantId, Dept.class);
			model.addAttribute("deptTrees", deptTrees.toJSONString());
			model.addAttribute("rList", rList);
			model.addAttribute("dList", dList);
		} catch (Exception e) {
			LOGGER.error("UserController——redirectAddUser---" + e.getMessage());
		}
		LOGGER.debug("跳转到用户的批量编辑界面");
		return "user/userBatchUpdate";
	}

	/**
	 * 用户的保存
	 * @param request
	 * @param response
	 * @param vu
	 * @return
	 */
	@RequestMapping("save")
	@Transactional
	@ResponseBody
	public String save(HttpServletRequest request, HttpServletResponse response, ViewUser vu, String deptNodes){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// The user must be saved first because bindJurDept receives the returned User.
			// deptNodes is passed as the raw request string. If the binding fails, setRollbackOnly
			// below also undoes the user insert.
			User user = userService.save(tenantId, vu);
			userService.bindJurDept(tenantId, deptNodes, user);
		}catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("用户的保存");
		return jsonObject.toJSONString();
	}
	/**
	 * 用户的批量保存
	 * @param request
	 * @param response
	 * @param vu
	 * @return
	 */
	@RequestMapping("batchSave")
	@ResponseBody
	public String batchSave(HttpServletRequest request, HttpServletResponse response, ViewUserBatchSave vu){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// This method is not @Transactional and marks no rollback, so on failure any rows
			// already written stay unless the service itself handles it.
			userService.batchSave(tenantId, vu);
		}catch (Exception e) {
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("用户的保存");
		return jsonObject.toJSONString();
	}

	/**
	 * 用户的批量更新
	 * @param request
	 * @param response
	 * @param vu
	 * @return
	 */
	@RequestMapping("batchUpdate")
	@ResponseBody
	public String batchUpdate(HttpServletRequest request, HttpServletResponse response, ViewUserBatchUpdate vu){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// As with batchSave, there is no rollback marking here; errors only switch the
			// response to the EXCEPTION code.
			userService.batchUpdate(tenantId, vu);
		}catch (Exception e) {
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("用户的保存");
		return jsonObject.toJSONString();
	}

	/**
	 * 批量删除用户,
	 * @param request
	 * @param response
	 * @param idList
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping("batchDelete")
	@ResponseBody
	public String batchDelete(HttpServletRequest request, HttpServletResponse response, String idList){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// Converts the comma list to Longs: "3,7,12" becomes [3, 7, 12], and "3,7," also gives
			// [3, 7] because split drops trailing empty strings. A leading comma, a non-numeric
			// part or a null idList throws before the service is called, and the response reports
			// EXCEPTION.
			List pkIdList = new ArrayList();
			String idArr[] = idList.split(",");
			List<String> ids = Arrays.asList(idArr);
			for (String id : ids) {
				pkIdList.add(Long.valueOf(id));
			}
			userService.batchDelete(tenantId, pkIdList);
		}catch (Exception e) {
			// 异常
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("批量删除用户");
		return jsonObject.toJSONString();
	}
	/**
	 * 批量设置用户的启用状态
	 * @param request
	 * @param response
	 * @param idList
	 * @return
	 */
	@RequestMapping("batchSetEnableStates")
	@ResponseBody
	public String batchSetEnableStates(HttpServletRequest request, HttpServletResponse response, String idList, Boolean states){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try{
			Long tenantId = SessionUtil.getTenantId(request);
			// Unlike batchDelete, the ids go to the service as raw strings. states is a Boolean
			// object and is passed through even when the request omits it.
			String idArr[] = idList.split(",");
			userService.batchSetEnableStates(tenantId, idArr,states);
		}catch (Exception e) {
			// 异常
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		LOGGER.debug("批量设置用户状态");
		return jsonObject.toJSONString();
	}
	/**
	 * 全选功能实现
	 * @param request
	 * @param response
	 * @return json结果
	 */
	@RequestMapping("checkAll")
	@ResponseBody
	public String checkAll(HttpServletRequest request, HttpServletResponse response, ViewUser viewUser) {
		JSONObject jsonObject = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			// The id list is turned into JSON through List.toString(): for example ["5","9"]
			// becomes the text [5, 9], which parses to numbers 5 and 9 rather than strings. If
			// anything fails, the response is "{}" with no ids key.
			List<String> list = userService.getPkIdList(tenantId, viewUser);
			JSONArray jsonArray = JSONArray.parseArray(list.toString());
			jsonObject.put("ids", jsonArray);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toString();
	}
	/**
	 * 判断登录名是否可用
	 * @param request
	 * @param response
	 * @param id
	 * @param loginName
	 * @return
	 */
	@RequestMapping("isLoginNameValid")
	@ResponseBody
	public String isLoginNameValid(HttpServletRequest request, HttpServletResponse response, Long id, String loginName) {
		// Starts as false, so if the lookup throws, the response reports {"valid":false}. id is
		// passed to the service together with loginName.
		Boolean isLoginNameValid = false;
		JSONObject result = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			isLoginNameValid = userService.isLoginNameValid(tenantId, loginName, id);
		} catch (Exception e) {
			LOGGER.error("UserController——isLoginNameValid---" + e.getMessage());
		}
		result.put("valid", isLoginNameValid);
		return result.toString();
	}
}
