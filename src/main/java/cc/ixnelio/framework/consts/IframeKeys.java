package cc.ixnelio.framework.consts;

/**
 * Iframe里面元素的KEY
 *
 */
public class IframeKeys {
    /**
     * Iframe内容元素的KEY
     */
    public static final String iframecontent = "iframecontent";
}
