package cc.ixnelio.framework.consts;

/**
 * 参数KEY
 *
 */
public class ConfigKeys {
    /**
     * 启用Tab页
     */
    public static final String enableTab = "enableTab";
}
