/*
 * Pairs one page of view beans with the total row count across all pages; both are set once
 * through the constructor, and there are no setters.
 */
package cc.ixnelio.framework.web.query;

import java.util.List;

/**
 * 分页查询结果：当前页数据与总数
 */
public class PageResult<T> {

	private List<T> viewBeanList;

	private Long count;

	public PageResult(List<T> viewBeanList, Long count) {
		this.viewBeanList = viewBeanList;
		this.count = count;
	}

	public List<T> getViewBeanList() {
		return viewBeanList;
	}

	public Long getCount() {
		return count;
	}
}
