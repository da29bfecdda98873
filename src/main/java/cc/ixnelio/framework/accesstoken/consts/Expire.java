package cc.ixnelio.framework.accesstoken.consts;

/**
 * access token有效期
 */
public class Expire {
	//一小时
	public static final Long EXPIRE = 3600*1000L;
}
