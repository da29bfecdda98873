/*
 * A recursive menu tree node: each node wraps one Menu and holds child nodes of the same type, so
 * a hierarchy is built by adding nodes to subMenuTree, which starts empty.
 */
package cc.ixnelio.framework.user.viewbean;

import cc.ixnelio.framework.user.entity.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 *返回给前台的menu信息的对象 
 *
 */
public class ViewMenuTree {
	
	
	

	//当前菜单
	private Menu currentMenuNode = null;
	
	//存储子菜单对象
	private List<ViewMenuTree> subMenuTree = new ArrayList<ViewMenuTree>();
	
	/**
	 * The constructor sets the menu but leaves the child list empty; children are added afterward.
	 */
	public ViewMenuTree(Menu currentMenuNode) {
		setCurrentMenuNode(currentMenuNode);
	}

	public Menu getCurrentMenuNode() {
		return currentMenuNode;
	}

	public void setCurrentMenuNode(Menu currentMenuNode) {
		this.currentMenuNode = currentMenuNode;
	}

	public List<ViewMenuTree> getSubMenuTree() {
		return subMenuTree;
	}

	public void setSubMenuTree(List<ViewMenuTree> subMenuTree) {
		this.subMenuTree = subMenuTree;
	}

	
}
