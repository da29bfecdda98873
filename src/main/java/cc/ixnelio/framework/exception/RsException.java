/*
 * Checked exception that carries an error code and a message; the message is also passed to
 * Exception, so getMessage returns errMsg.
 */
package cc.ixnelio.framework.exception;

/**
 * 自定义异常，携带错误码与错误信息
 */
public class RsException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errCode;

	private String errMsg;

	public RsException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
