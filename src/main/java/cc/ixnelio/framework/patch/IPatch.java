/*
 * Contract for one patch step, run through its no-argument patch method.
 */
package cc.ixnelio.framework.patch;

public interface IPatch {

	/**
	 * 打补丁的方法，别忘了捕获异常
	 */
	public void patch();
}
