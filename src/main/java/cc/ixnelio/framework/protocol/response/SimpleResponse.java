/*
 * Concrete response that only passes an error code and message to its parent constructor.
 */
package cc.ixnelio.framework.protocol.response;

public class SimpleResponse extends AbstractResponse {
	
	public SimpleResponse(String errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
