/*
 * Base holder for the error code and message shared by response objects, exposed as the properties
 * errCode and errMsg.
 */
package cc.ixnelio.framework.protocol.response;

/**
 * 响应的公共部分：错误码与错误信息
 */
public abstract class AbstractResponse {

	private String errCode;

	private String errMsg;

	public AbstractResponse(String errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
