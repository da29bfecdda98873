/*
 * Stores the Spring ApplicationContext in a static field when Spring initializes this bean, so
 * code that Spring does not manage can reach it. Until that happens, getApplicationContext returns
 * null.
 */
package cc.ixnelio.framework.springutil;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

/**
 * 在Spring创建此bean时保存ApplicationContext，供非Spring管理的类取bean
 */
public class ApplicationHelper implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Web应用的上下文路径，非Web环境下为""
	 */
	public static String getContextPath() {
		// A null context or a non-web context fails this check, and a web context may have no
		// ServletContext; both cases fall back to the empty string.
		if (applicationContext instanceof WebApplicationContext) {
			ServletContext servletContext = ((WebApplicationContext) applicationContext).getServletContext();
			if (servletContext != null) {
				return servletContext.getContextPath();
			}
		}
		return "";
	}
}
