package cc.ixnelio.framework.consts;

/**
 * 响应KEY
 *
 */
public class ResponseKey {
    /**
     * 响应错误代码
     */
    public static final String ERRCODE = "errCode";
    /**
     * 错误消息
     */
    public static final String ERRMSG = "errMsg";
}
