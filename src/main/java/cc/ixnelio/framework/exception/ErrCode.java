/*
 * Pairs each outcome with a string code and a Chinese message. SUCCESS is "0" and every other code
 * is negative, such as "-2" for a data access failure.
 */
package cc.ixnelio.framework.exception;

public enum ErrCode {
	
	LOGIN_NAME_NOT_EXIST("-10000","用户名不存在"),

	WRONG_PASSWORD("-10001","密码错误"),

	UNKNOW_ERROR("-99999","未知错误"),
	
	SUCCESS("0","操作成功"),

	EXCEPTION("-1","未知错误"),

	PERSISTENCEEXCEPTION("-3","JPA操作数据库失败"),

	RSEXCEPTION("-4","自定义异常"),

	ILLEGALARGUMENTEXCEPTION("-5","JPA查询对象不存在"),

	PASSWORDERROR("-6","密码错误"),

	IOEXCEPTION("-7","文件操作失败"),

	HTTPREQUESTEXCEPTION("-8","Http请求错误"),

	DATAACCESSEXCEPTION("-2","数据库操作异常");

	private String errcode;

	private String errmsg;

	private ErrCode(String errcode,String errmsg){
		this.errcode=errcode;
		this.errmsg=errmsg;
	}

	public String getErrcode() {
		return errcode;
	}

	/**
	 * The setters change the constant itself, which is shared across the whole JVM, so every later
	 * user sees the change.
	 */
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

}
