/*
 * Example of the paged query flow. The controller method reads the tenant id from the session,
 * sets example query conditions and passes them to demoServiceMethod. That method runs the
 * builder's page query and count query through JdbcTemplate, wraps both results in a PageResult,
 * and the controller returns it as a JSON string.
 */
package cc.ixnelio.framework.web.query.sample;

import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public class Sample {

	private static final Logger LOGGER = LoggerFactory.getLogger(Sample.class);

	/**
	 * 正常情况Controller方法，示范按当前租户查询数据表
	 * */
	@RequestMapping("/some/url")
	@ResponseBody
	public String demoControllerMethod(HttpServletRequest request, HttpServletResponse response, CommRequestParams commParams,
			CustomerViewBean queryCondition) {
		Long tenantId = SessionUtil.getTenantId(request); // 当前租户的id，从session中获取

		queryCondition.setCustomerName("Tom"); // 查询名字是Tom的人
		queryCondition.setBirthday("1990-01-01"); // 查询出生日期大于等于1990-01-01

		PageResult<CustomerViewBean> result = demoServiceMethod(tenantId, commParams, queryCondition);
		return JSON.toJSONString(result);
	}

	/**
	 * The builder keeps no per-call state (each build method uses only locals), so one static
	 * instance is shared by every call.
	 */
	private static CustomerSqlBuilder sqlBuilder = new CustomerSqlBuilder(); // sql构建器

	private JdbcTemplate jdbcTemplate;

	/**
	 * 正常情况Controller调用的Service方法
	 * */
	public PageResult<CustomerViewBean> demoServiceMethod(Long tenantId, CommRequestParams commParams, CustomerViewBean queryCondition) {

		PageResult<CustomerViewBean> pageResult = null;
		List<CustomerViewBean> list = null;
		Long count = 0l;
		try {
			// 构建查询sql和参数
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId, commParams, queryCondition);
			// BeanPropertyRowMapper fills each CustomerViewBean by matching column names to bean
			// properties. The argument list becomes the varargs for the "?" placeholders.
			list = jdbcTemplate.query(sqlAndArgs.getSql(), new BeanPropertyRowMapper<CustomerViewBean>(CustomerViewBean.class), sqlAndArgs.getArgs().toArray());

			// 构建查询数量的sql和参数
			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(tenantId, commParams, queryCondition);
			// The count query reuses the same conditions as the page query, so the total matches
			// the filtered rows without their LIMIT and OFFSET.
			count = jdbcTemplate.queryForObject(countSqlAndArgs.getSql(), countSqlAndArgs.getArgs().toArray(), Long.class);

			pageResult = new PageResult<CustomerViewBean>(list, count);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}
}
