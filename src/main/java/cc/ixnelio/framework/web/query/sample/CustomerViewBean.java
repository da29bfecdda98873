/*
 * Sample query criteria whose fields default to empty strings, so a criterion that is never set
 * reads blank rather than null. The birthday is kept as text.
 */
package cc.ixnelio.framework.web.query.sample;

/**
 * 示例查询条件
 */
public class CustomerViewBean {

	private String customerName = "";

	// 生日，文本格式如 yyyy-MM-dd
	private String birthday = "";

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
