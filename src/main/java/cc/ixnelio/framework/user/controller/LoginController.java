/*
 * Serves the login page for GET on / and /login. On POST /login it checks the credentials through
 * UserService against the default tenant. On success, the returned User and the default tenant ID
 * are stored in the HTTP session. The JSON reply always carries an error code and a message; they
 * start as success and are replaced when login fails.
 */
package cc.ixnelio.framework.user.controller;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.exception.RsException;
import cc.ixnelio.framework.protocol.response.SimpleResponse;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSON;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录：显示登录页面，校验用户名密码后把用户和默认租户放入session
 */
@Controller
public class LoginController {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginController.class);

	@Autowired
	private UserService userService;

	@GetMapping({ "/", "/login" })
	public String index() {
		return "login";
	}

	/**
	 * @return {errCode, errMsg}
	 */
	@PostMapping("/login")
	@ResponseBody
	public String login(HttpServletRequest request, String loginName, String password) {
		SimpleResponse response = new SimpleResponse(ErrCode.SUCCESS.getErrcode(), ErrCode.SUCCESS.getErrmsg());
		try {
			// If login throws, neither session attribute is written, so a failed attempt leaves
			// earlier session state as it was.
			User user = userService.login(DbUtil.DEFAULT_TEANT_ID, loginName, password);
			request.getSession().setAttribute(SessionUtil.CURRENT_USER, user);
			request.getSession().setAttribute(SessionUtil.TEANT_ID, DbUtil.DEFAULT_TEANT_ID);
		} catch (RsException e) {
			// Business failures pass their own code and message to the client. Anything else is
			// logged with its stack trace and reported with the generic exception code.
			response = new SimpleResponse(e.getErrCode(), e.getErrMsg());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response = new SimpleResponse(ErrCode.EXCEPTION.getErrcode(), ErrCode.EXCEPTION.getErrmsg());
		}
		return JSON.toJSONString(response);
	}
}
