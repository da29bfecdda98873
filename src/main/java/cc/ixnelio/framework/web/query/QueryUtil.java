/*
 * Builds query conditions by appending a caller-supplied SQL fragment to a StringBuilder and the
 * matching value to an argument list, and skips the condition when the value is absent. Each
 * fragment's ? placeholders must stay in step with what the method adds: one for queryData and
 * dateTime, and one per element for in and inString.
 */
package cc.ixnelio.framework.web.query;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 拼装查询条件，值一律作为绑定参数
 */
public class QueryUtil {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 值不为空时追加条件片段并绑定该值
	 */
	public static void queryData(StringBuilder sql, List<Object> args, Object value, String fragment) {
		// Whitespace-only text counts as absent, and non-string values are judged by their
		// toString.
		if (value != null && StringUtils.isNotBlank(value.toString())) {
			sql.append(fragment);
			args.add(value);
		}
	}

	/**
	 * 日期文本不为空时追加条件片段并绑定解析出的日期
	 */
	public static void dateTime(StringBuilder sql, List<Object> args, String value, String fragment) {
		if (StringUtils.isNotBlank(value)) {
			try {
				// Patterns are tried in order and parsed strictly, so text that matches none of
				// them, or has out-of-range fields, ends in IllegalArgumentException. The fragment
				// is appended only after parsing succeeds.
				Date date = DateUtils.parseDateStrictly(value.trim(), DATE_PATTERNS);
				sql.append(fragment);
				args.add(date);
			} catch (ParseException e) {
				throw new IllegalArgumentException("非法日期: " + value, e);
			}
		}
	}

	/**
	 * 列表不为空时追加 fragment + IN (?,...) 并绑定列表中的值
	 */
	public static void in(StringBuilder sql, List<Object> args, List<?> values, String fragment) {
		// Unlike inString, a null or empty list adds no condition at all, so the query is not
		// filtered.
		if (values != null && values.size() > 0) {
			sql.append(inString(fragment, args, values));
		}
	}

	/**
	 * 返回 fragment + IN (?,...) 并把值加入args；空列表返回不匹配任何行的片段
	 */
	public static String inString(String fragment, List<Object> args, List<?> values) {
		if (values == null || values.size() == 0) {
			// An always-false condition keeps an empty list from matching every row; no arguments
			// are added.
			return " AND 1 = 0 ";
		}
		StringBuilder in = new StringBuilder(fragment).append(" IN (");
		for (Object value : values) {
			in.append("?,");
			args.add(value);
		}
		// The trailing comma becomes the closing parenthesis: the fragment " AND id" with three
		// values yields " AND id IN (?,?,?) " and three arguments.
		in.setCharAt(in.length() - 1, ')');
		return in.append(" ").toString();
	}
}
