/*
 * Spring MVC interceptor that lets requests through only when the session holds a current user,
 * except for the root and "/login" paths. Other unauthenticated requests are redirected to the
 * context root and their handler never runs. The post-handle and completion callbacks do nothing.
 */
package cc.ixnelio.framework.web.interceptor;

import cc.ixnelio.framework.springutil.ApplicationHelper;
import cc.ixnelio.framework.web.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class MvcInterceptor implements HandlerInterceptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(MvcInterceptor.class);

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		Boolean result = true;
		// The context path is cut off so the checks below see an application-relative path; with
		// context "/app", a request for "/app/login" becomes "/login".
		String uri = request.getRequestURI().substring(ApplicationHelper.getContextPath().length());
		LOGGER.debug(uri);

		/*
		 * 
		 * 如果访问的uri为"/"或者""或者"/login"，则不过滤，需要跳转到登录页面
		 * 其余请求均需已登陆
		 * 
		 */
		if (uri.equals("/") || uri.equals("") || uri.equals("/login")) {
			// 不过滤,需要跳转到登录页面
			LOGGER.debug("根目录不过滤");
			result = true;
		} else {
			if (request.getSession().getAttribute(SessionUtil.CURRENT_USER) == null) {
				// 尚未登陸
				LOGGER.debug("尚未登陆");
				result = false;
			}

		}
		// 如果没有登陸，回到登录页面
		if (!result) {
			// Returning false stops Spring from invoking the handler, so this redirect is the
			// whole response.
			response.sendRedirect(request.getContextPath() + "/");
		}
		return result;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {

	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception e)
			throws Exception {

	}
}
