/*
 * Holds a SQL text and its bind arguments, which must be in the same order as the ? placeholders.
 * Both start non-null, as an empty string and an empty list.
 */
package cc.ixnelio.framework.web.query;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句及其绑定参数
 */
public class SqlAndParams {

	private String sql = "";

	private List<Object> args = new ArrayList<Object>();

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object> getArgs() {
		return args;
	}

	public void setArgs(List<Object> args) {
		this.args = args;
	}
}
