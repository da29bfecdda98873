/*
 * Carries two lists of Action for the front end, sub actions and parents; both start as empty
 * lists so callers can add to them at once, and the setters replace the list reference.
 */
package cc.ixnelio.framework.user.viewbean;

import cc.ixnelio.framework.user.entity.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示给前台的所有action数据
 *
 */
public class ViewAction {
	
	private List<Action> subActionList = new ArrayList<Action>();
	
	private List<Action> parentList = new ArrayList<Action>();

	public List<Action> getSubActionList() {
		return subActionList;
	}

	public void setSubActionList(List<Action> subActionList) {
		this.subActionList = subActionList;
	}

	public List<Action> getParentList() {
		return parentList;
	}

	public void setParentList(List<Action> parentList) {
		this.parentList = parentList;
	}
	

}
