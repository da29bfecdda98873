/*
 * Serves the department pages and JSON endpoints under "dept", each scoped to the tenant id that
 * SessionUtil reads from the request. Page handlers fill the Model and return a view name; data
 * handlers return JSON text. The transactional write handlers start from the SUCCESS code. On any
 * exception they mark the current transaction rollback-only and report an error code instead of
 * propagating it. Read handlers log failures and return what they have built so far.
 */
package cc.ixnelio.framework.user.controller;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.service.DeptService;
import cc.ixnelio.framework.user.viewbean.ViewDept;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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
 * <p>
 * dept Controller
 * </p>
 */
@Controller
@RequestMapping("dept")
public class DeptController {
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());

	@Autowired
	private DeptService deptService;

	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;

	@Autowired
	private ConfigService configService;

	@RequestMapping
	public String index(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			// If either lookup throws, the error is only logged and the view renders with whatever
			// attributes were already set.
			model.addAttribute("deptParentLists", deptService.getAllDeptParent(SessionUtil.getTenantId(request)));//部门树所有根节点
			model.addAttribute("deptList", superDaoMultitenant.getAll(SessionUtil.getTenantId(request), Dept.class));//所有部门
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// Only the exact string "true" wraps the page: the model gets iframecontent=dept/dept and
		// the "iframe" view is returned; a missing or other value returns dept/dept directly.
		String enableTab = configService.get("enableTab");
		String iframecontent = "dept/dept";
		if (enableTab != null && enableTab.equals("true")) {
			model.addAttribute("iframecontent", iframecontent);
			return "iframe";
		}
		return iframecontent;
	}

	/**
	 * 批量删除确认框
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	@RequestMapping("showDeleteModal")
	public String showDeleteModal(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			// Tells the delete modal to post to this controller's batchDelete mapping.
			String url = "dept/batchDelete";
			model.addAttribute("url", url);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "dept/deleteModal";
	}

	/**
	 * 部门列表分页
	 * @param request
	 * @param response
	 * @param commRequestParams
	 * @param viewDept
	 * @return
	 */
	@RequestMapping("getData")
	@ResponseBody
	public String getData(HttpServletRequest request, HttpServletResponse response,
			CommRequestParams commRequestParams, ViewDept viewDept) {

		JSONObject json = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			PageResult<ViewDept> pageResult = deptService.getData(tenantId, commRequestParams, viewDept);
			// draw is always 0, recordsFiltered takes the total count and data the current page;
			// on failure the body is an empty {}.
			json.put("draw", 0);
			json.put("recordsFiltered", pageResult.getCount());
			json.put("data", pageResult.getViewBeanList());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return json.toString();
	}

	/**
             * 查询所有符合条件的部门的id
	 * @param request
	 * @param response
	 * @param viewDept
	 * @return
	 */
	@RequestMapping("checkAll")
	@ResponseBody
	public String checkAll(HttpServletRequest request, HttpServletResponse response, ViewDept viewDept) {
		JSONObject jsonObject = new JSONObject();
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			List<String> list = deptService.getPkIdList(tenantId, viewDept);
			// The list's text form is reparsed as JSON, so ids "12" and "15" give the text "[12,
			// 15]" and the array holds the numbers 12 and 15.
			JSONArray jsonArray = JSONArray.parseArray(list.toString());
			jsonObject.put("ids", jsonArray);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toString();
	}

	/**
             * 根据id批量删除
	 * @param response
	 * @param request
	 * @param idList
	 * @return
	 */
	@RequestMapping("batchDelete")
	@ResponseBody
	@Transactional
	public String batchDelete(HttpServletResponse response, HttpServletRequest request, String idList) {
		JSONObject jsonObject = new JSONObject();
		// Starts as success; each catch below overwrites both fields, so the caller always gets a
		// JSON body.
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			List<Long> ids = new ArrayList<>();
			// idList is comma separated, e.g. "3,7" gives [3, 7]; a null value, an empty entry in
			// the middle or a non-number throws before any delete and ends in the generic catch.
			String[] idArr = idList.split(",");
			for (int i = 0; i < idArr.length; i++) {
				ids.add(Long.parseLong(idArr[i]));
			}
			deptService.batchDelete(tenantId, ids);
		}catch (DataAccessException e) {
			// The exception is swallowed, so Spring would not roll back on its own; marking the
			// transaction rollback-only stops its changes from being committed.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.DATAACCESSEXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.DATAACCESSEXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}

	/**
	 * 部门编辑
	 * @param request
	 * @param response
	 * @param model
	 * @param id
	 * @return
	 */
    @RequestMapping("showUpdate")
    public String showUpdate(HttpServletRequest request, HttpServletResponse response, Model model, Long id) {
        try {
            Long tenantId = SessionUtil.getTenantId(request);
            List<Dept> deptList = new ArrayList<>(); //可选的父部门
            Dept currentDept = new Dept(); //当前的部门
            // Without an id the view gets an empty parent list and no dept attribute.
            if (id != null) {
                currentDept = superDaoMultitenant.get(tenantId, id, Dept.class);
                deptList = superDaoMultitenant.getAll(tenantId, Dept.class);
                // Relies on Dept equality to drop the current department. It and, below, all its
                // descendants are removed, so a department cannot pick itself or a child as its
                // parent.
                deptList.remove(currentDept);  //当前部门移除掉
                //子部门的父部门uuid
                String parentOfSubDept = currentDept.getUuid();
                //移除掉所有子部门
                this.removeSubDept(tenantId, parentOfSubDept, deptList);
                model.addAttribute("dept", currentDept);
            }
            model.addAttribute("deptList", deptList);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return "dept/deptUpdate";
    }
    //编辑部门时候不可以选择子部门作为父部门。
    private void removeSubDept(Long tenantId, String parentUuid, List<Dept> depts) {
        // Depth-first over the uuid parent links: for A with child B and grandchild C, the call
        // for A removes B, then recurses with B's uuid and removes C. It stops at departments with
        // no children, making one service call per visited department.
        List<Dept> subDeptList = this.deptService.getDeptChildList(tenantId, parentUuid);
        for (Dept d : subDeptList) {
            String parent = d.getUuid();
            depts.remove(d);
            removeSubDept(tenantId, parent, depts);
        }
    }

	/**
	 * 真正更新部门
	 * @param response
	 * @param request
	 * @param viewDept
	 * @return
	 */
	@RequestMapping("update")
	@ResponseBody
	@Transactional
	public String update(HttpServletResponse response, HttpServletRequest request, ViewDept viewDept) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			this.deptService.update(tenantId, viewDept);
		} catch (Exception e) {
			// Any failure in the service rolls back the update and returns the EXCEPTION code.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}

	/**
	 * 部门新增
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	@RequestMapping("showSave")
	public String showSave(HttpServletRequest request, HttpServletResponse response, Model model) {
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			// Every department of the tenant is offered as a possible parent.
			List<Dept> deptList = superDaoMultitenant.getAll(tenantId, Dept.class);
			model.addAttribute("deptList", deptList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "dept/deptSave";
	}

	/**
	 * 新增部门
	 * @param response
	 * @param request
	 * @param viewDept
	 * @return
	 */
	@RequestMapping("save")
	@ResponseBody
	@Transactional
	public String save(HttpServletResponse response, HttpServletRequest request, ViewDept viewDept) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("errCode", ErrCode.SUCCESS.getErrcode());
		jsonObject.put("errMsg", ErrCode.SUCCESS.getErrmsg());
		try {
			Long tenantId = SessionUtil.getTenantId(request);
			this.deptService.save(tenantId, viewDept);
		} catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonObject.put("errCode", ErrCode.EXCEPTION.getErrcode());
			jsonObject.put("errMsg", ErrCode.EXCEPTION.getErrmsg());
			LOGGER.error(e.getMessage(), e);
		}
		return jsonObject.toJSONString();
	}
    /**
     * Returns {"valid": flag}, where the flag comes from deptService.isDeptNameValid for the
     * tenant, name and id.
     */
    @ResponseBody
    @RequestMapping("isDeptNameExist")
    public String isDeptNameExist(HttpServletRequest request,String deptName,Long id) {
        // Starts as false, so a failed lookup reports the name as not valid.
        Boolean isDeptNameValid = false;
        JSONObject result = new JSONObject();
        try {
            Long tenantId = SessionUtil.getTenantId(request);
            isDeptNameValid = this.deptService.isDeptNameValid(tenantId, deptName, id);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        LOGGER.debug("是否合法----"+isDeptNameValid);
        result.put("valid", isDeptNameValid);
        return result.toString();
    }
}
