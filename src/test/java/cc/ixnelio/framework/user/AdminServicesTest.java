/*
 * Tests department, group, role, menu and action service calls against the default tenant, using
 * the Spring context. Each test creates rows with the DAO through small builders (dept, user,
 * role, grant), then checks what the services read back. Every builder keys its rows through id(),
 * so the after-each hook can delete them by the per-run suffix across the user and link tables.
 * role() binds its actions right after saving, so a role's actions exist before any test reads
 * them. Several assertions also rely on seed rows: a headquarters department, an admin role
 * holding user_manage and dept_manage, and the user, role, dept and usergroup menus.
 */
package cc.ixnelio.framework.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Action;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.Group;
import cc.ixnelio.framework.user.entity.Menu;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.ActionService;
import cc.ixnelio.framework.user.service.DeptService;
import cc.ixnelio.framework.user.service.GroupService;
import cc.ixnelio.framework.user.service.MenuService;
import cc.ixnelio.framework.user.service.RoleService;
import cc.ixnelio.framework.user.viewbean.ViewMenuTree;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.user.viewbean.ViewUserBox;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * Department, group, role, menu and action service calls on the default tenant.
 * Every uuid and key made here ends in RUN, so the rows are found and removed by that suffix and
 * the seed rows are never touched.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class AdminServicesTest {

    /**
     * Every DAO and service call passes this tenant id, and cleanup resolves the tenant's schema
     * name from it through DbUtil.getDbname.
     */
    static final Long T = DbUtil.DEFAULT_TEANT_ID;
    /**
     * The suffix is "_s" plus nanoTime in base 36, so a nanoTime of 1295 gives "_szz". It is
     * static, so all tests of one class load share it.
     */
    static final String RUN = "_s" + Long.toString(System.nanoTime(), 36);

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    SuperDaoMultitenant dao;
    @Autowired
    DeptService deptService;
    @Autowired
    GroupService groupService;
    @Autowired
    RoleService roleService;
    @Autowired
    MenuService menuService;
    @Autowired
    ActionService actionService;

    @AfterEach
    void removeWhatThisRunMade() {
        // Each pair gives a table and the column that carries the suffix. Link tables are matched
        // through the uuid of the side this class creates, so group links go by groupUuid and also
        // catch seed users bound into a test group. Menus are matched by menuKey, because the menu
        // rows made here set only a key.
        String[][] owned = { { "user_user", "uuid" }, { "user_role", "uuid" }, { "user_dept", "uuid" },
                { "user_group", "uuid" }, { "user_menu", "menuKey" }, { "user_user_role_link", "userUuid" },
                { "user_user_group_link", "groupUuid" }, { "user_role_action_link", "roleUuid" },
                { "user_role_menu_link", "roleUuid" } };
        for (String[] t : owned) {
            // The pattern "%" + RUN matches rows whose key ends in this run's suffix.
            jdbc.update("DELETE FROM `" + DbUtil.getDbname(T) + "`." + t[0] + " WHERE " + t[1] + " LIKE ?", "%" + RUN);
        }
    }

    /**
     * Used for uuids, login names and menu keys alike, so that cleanup can find every row by the
     * same suffix.
     */
    String id(String name) {
        return name + RUN;
    }

    <E> Set<String> keys(List<E> list, Function<E, String> key) {
        // Collects the keys into a TreeSet, so comparisons ignore order and duplicates. A null
        // list gives null and an empty list gives an empty set, which the empty-child and
        // empty-role-list checks rely on.
        return list == null ? null : list.stream().map(key).collect(Collectors.toCollection(TreeSet::new));
    }

    Set<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    /**
     * The parent is stored as given, so "" makes a root and a parent uuid must already carry the
     * suffix. Callers use the returned entity for its uuid.
     */
    Dept dept(String uuid, String name, String parent) {
        Dept d = new Dept();
        d.setUuid(id(uuid));
        d.setDeptName(name + RUN);
        d.setParent(parent);
        return dao.save(T, d);
    }

    /**
     * The login name equals the suffixed uuid. The nick name uses the bare uuid, so "one" gives
     * the nick name checked in the group test. deptUuid is not suffixed, so the seed
     * "headquarters" can be used.
     */
    User user(String uuid, String deptUuid, boolean enabled) {
        User u = new User();
        u.setUuid(id(uuid));
        u.setLoginName(id(uuid));
        u.setNickName("昵称" + uuid);
        u.setDeptUuid(deptUuid);
        u.setIsEnable(enabled);
        return dao.save(T, u);
    }

    /**
     * The role is saved before its actions are bound, and an empty vararg binds an empty list. The
     * saved object itself is returned, not the result of dao.save.
     */
    Role role(String uuid, String... actionKeys) {
        Role r = new Role();
        r.setUuid(id(uuid));
        r.setRoleName("角色" + id(uuid));
        dao.save(T, r);
        roleService.bindAction(T, r.getUuid(), Arrays.asList(actionKeys));
        return r;
    }

    /**
     * Writes one user-role link per role straight through the DAO, so user-side lookups (menus,
     * actions) see the grant without any RoleService call.
     */
    void grant(User u, Role... roles) {
        for (Role r : roles) {
            UserRole link = new UserRole();
            link.setUserUuid(u.getUuid());
            link.setRoleUuid(r.getUuid());
            dao.save(T, link);
        }
    }

    /**
     * Reads a role's link rows sorted by the column, so assertions can compare ordered lists.
     */
    List<String> linked(String table, String column, String roleUuid) {
        return jdbc.queryForList("SELECT " + column + " FROM `" + DbUtil.getDbname(T) + "`." + table
                + " WHERE roleUuid = ? ORDER BY " + column, String.class, roleUuid);
    }

    @Test
    void deptServiceWalksTheTreeAndFindsUsers() {
        Dept root = dept("root", "根部门", "");
        Dept child = dept("child", "子部门", root.getUuid());
        Dept leaf = dept("leaf", "叶部门", child.getUuid());

        assertEquals("子部门" + RUN, deptService.getByUuid(T, child.getUuid()).getDeptName());
        assertEquals(root.getUuid(), deptService.getByUuid(T, child.getUuid()).getParent());
        // An unknown uuid yields an entity with a null id, not a null reference.
        assertNull(deptService.getByUuid(T, id("missing")).getId());

        // Parents are departments that have children. Seed parents may be in the result too, hence
        // containsAll; leaf has no child and must be absent.
        Set<String> parents = keys(deptService.getAllDeptParent(T), Dept::getUuid);
        assertTrue(parents.containsAll(set(root.getUuid(), child.getUuid())), parents::toString);
        assertFalse(parents.contains(leaf.getUuid()));

        // Only direct children are returned: leaf hangs under child, so it is not listed under
        // root.
        assertEquals(set(child.getUuid()), keys(deptService.getDeptChildList(T, root.getUuid()), Dept::getUuid));
        assertEquals(set(), keys(deptService.getDeptChildList(T, leaf.getUuid()), Dept::getUuid));

        // The department has no user until one is saved with that deptUuid. The seed headquarters
        // department already has users.
        assertFalse(deptService.haveUser(T, child.getUuid()));
        user("member", child.getUuid(), true);
        assertTrue(deptService.haveUser(T, child.getUuid()));
        assertTrue(deptService.haveUser(T, "headquarters"));
    }

    @Test
    void groupServiceBindsUnbindsAndListsMembers() {
        User one = user("one", "headquarters", true);
        User two = user("two", "headquarters", true);
        User off = user("off", "headquarters", false);
        Group g = new Group();
        g.setUuid(id("group"));
        g.setGroupName("用户组" + RUN);
        dao.save(T, g);

        assertEquals("用户组" + RUN, groupService.getGroup(T, g.getUuid()).getGroupName());
        assertNull(groupService.getGroup(T, id("missing")));

        // bindUser returns one count per uuid in the order given. getUsers then lists one before
        // two, although they were bound as two, one.
        assertArrayEquals(new int[] { 1, 1 }, groupService.bindUser(T, g.getUuid(), Arrays.asList(two.getUuid(), one.getUuid())));
        List<User> members = groupService.getUsers(T, g.getUuid());
        assertEquals(Arrays.asList(one.getUuid(), two.getUuid()), members.stream().map(User::getUuid).collect(Collectors.toList()));
        assertEquals("昵称one", members.get(0).getNickName());

        // With a list, the result is the number of links deleted. With null, every member of the
        // group goes: after rebinding one, two links remain, so it returns 2.
        assertEquals(1, groupService.unbindUser(T, g.getUuid(), Collections.singletonList(one.getUuid())));
        assertEquals(set(two.getUuid()), keys(groupService.getUsers(T, g.getUuid()), User::getUuid));
        groupService.bindUser(T, g.getUuid(), Collections.singletonList(one.getUuid()));
        assertEquals(2, groupService.unbindUser(T, g.getUuid(), null));
        assertTrue(groupService.getUsers(T, g.getUuid()).isEmpty());

        // the member picker: enabled users only, each with its department's name
        List<ViewUserBox> boxes = groupService.getUserDeptName(T);
        // The picker lists all enabled users, so this test's user is searched for. Its box id is
        // the numeric user id as a string.
        ViewUserBox box = boxes.stream().filter(b -> one.getUuid().equals(b.getUserUuid())).findFirst().orElseThrow();
        assertEquals("总部", box.getDeptName());
        assertEquals(one.getLoginName(), box.getLoginName());
        assertEquals(String.valueOf(one.getId()), box.getId());
        assertFalse(keys(boxes, ViewUserBox::getUserUuid).contains(off.getUuid()));
    }

    @Test
    void roleServiceBindsAndUnbindsActionsAndMenus() {
        Role r = role("binder");
        // role("binder") bound no actions, so these two keys are its only action links and each
        // returns a count of 1.
        assertArrayEquals(new int[] { 1, 1 }, roleService.bindAction(T, r.getUuid(), Arrays.asList("user_manage", "dept_manage")));
        assertArrayEquals(new int[] { 1 }, roleService.bindMenu(T, r.getUuid(), Collections.singletonList("user")));
        assertEquals(Arrays.asList("dept_manage", "user_manage"), linked("user_role_action_link", "actionKey", r.getUuid()));
        assertEquals(Arrays.asList("user"), linked("user_role_menu_link", "menuKey", r.getUuid()));

        // Both unbind calls drop every link of the role and return the rows removed: 2 actions and
        // 1 menu.
        assertEquals(2, roleService.unbindAction(T, r.getUuid()));
        assertEquals(1, roleService.unbindMenu(T, r.getUuid()));
        assertTrue(linked("user_role_action_link", "actionKey", r.getUuid()).isEmpty());
        assertTrue(linked("user_role_menu_link", "menuKey", r.getUuid()).isEmpty());
        // The seed admin role keeps its links, so the delete reaches only the given role uuid.
        assertTrue(linked("user_role_action_link", "actionKey", "admin").containsAll(Arrays.asList("dept_manage", "user_manage")));
    }

    /**
     * Prints each node's key without the suffix, then its children in brackets, with siblings
     * joined by commas; b with children d (holding f, e) and c renders as "b[d[f,e],c]".
     */
    String render(List<ViewMenuTree> trees) {
        return trees.stream().map(t -> t.getCurrentMenuNode().getMenuKey().replace(RUN, "")
                + (t.getSubMenuTree().isEmpty() ? "" : "[" + render(t.getSubMenuTree()) + "]")).collect(Collectors.joining(","));
    }

    @Test
    void menuTreeNestsByParentMenuKeyAndOrdersByMenuSeq() {
        User u = user("menus", "headquarters", true);
        Role r = role("menus");
        grant(u, r);
        // saved out of menuSeq order; "x" belongs to no role of the user
        String[][] menus = { { "a", "", "20" }, { "b", "", "10" }, { "c", "b", "3" }, { "d", "b", "1" }, { "e", "d", "5" },
                { "f", "d", "2" }, { "x", "", "0" } };
        // Each row holds a key, a parent key ("" for a root) and a menuSeq.
        for (String[] m : menus) {
            Menu menu = new Menu();
            menu.setMenuKey(id(m[0]));
            menu.setMenuName("菜单" + m[0]);
            // Parent keys get the suffix so that they match the saved menu keys; roots keep "".
            menu.setParentMenuKey(m[1].isEmpty() ? "" : id(m[1]));
            menu.setMenuSeq(Integer.valueOf(m[2]));
            dao.save(T, menu);
        }
        // Every menu except x is bound, so x must appear in neither the list nor the tree.
        roleService.bindMenu(T, r.getUuid(), Arrays.asList(id("a"), id("b"), id("c"), id("d"), id("e"), id("f")));

        assertEquals(set(id("a"), id("b"), id("c"), id("d"), id("e"), id("f")),
                keys(menuService.getMenuListByUserUuid(T, u.getUuid()), Menu::getMenuKey));
        // Roots a(20) and b(10) give b first; under b, d(1) precedes c(3); under d, f(2) precedes
        // e(5). So each level is sorted by ascending menuSeq.
        assertEquals("b[d[f,e],c],a", render(menuService.getMenuTree(T, u.getUuid())));

        assertTrue(keys(menuService.getMenuListByUserUuid(T, "admin"), Menu::getMenuKey).containsAll(set("user", "role", "dept", "usergroup")));
        // A uuid with no roles yields an empty tree.
        assertTrue(menuService.getMenuTree(T, id("nobody")).isEmpty());
    }

    @Test
    void actionsFollowTheRolesOfAUser() {
        User u = user("actions", "headquarters", true);
        Role r1 = role("r1", "user_manage", "role_manage");
        Role r2 = role("r2", "role_manage", "dept_manage");
        Role none = role("none");
        // r1 and r2 share role_manage, so the user's actions are the union of three keys.
        grant(u, r1, r2);
        // Binding menu "user" to r1 makes that menu node come back checked in the action tree.
        roleService.bindMenu(T, r1.getUuid(), Collections.singletonList("user"));

        Action userManage = actionService.getAction(T, "user_manage");
        assertEquals("管理用户", userManage.getActionName());
        // The seeded user_manage action hangs under menu "user".
        assertEquals("user", userManage.getMenuKey());
        assertNull(actionService.getAction(T, id("missing")));

        Set<String> all = set("user_manage", "role_manage", "dept_manage");
        assertEquals(all, keys(actionService.getActionListByUserUuid(T, u.getUuid()), Action::getActionKey));
        assertTrue(actionService.getActionListByUserUuid(T, id("nobody")).isEmpty());
        assertEquals(set("user_manage", "role_manage"), keys(actionService.getActionListByRoleUuid(T, r1.getUuid()), Action::getActionKey));
        // A role with no actions yields null here, while the list variant given an empty list
        // yields an empty list.
        assertNull(actionService.getActionListByRoleUuid(T, none.getUuid()));
        assertEquals(all, keys(actionService.getActionListByRoleUuidList(T, Arrays.asList(r1.getUuid(), r2.getUuid())), Action::getActionKey));
        assertEquals(set(), keys(actionService.getActionListByRoleUuidList(T, Collections.emptyList()), Action::getActionKey));

        // the listed actions are the rows of user_action themselves, not of the link table
        for (List<Action> list : Arrays.asList(actionService.getActionListByUserUuid(T, u.getUuid()),
                actionService.getActionListByRoleUuid(T, r1.getUuid()),
                actionService.getActionListByRoleUuidList(T, Collections.singletonList(r1.getUuid())))) {
            for (Action a : list) {
                // The failing action key is passed as the assertion message.
                assertEquals(actionService.getAction(T, a.getActionKey()).getId(), a.getId(), a.getActionKey());
            }
        }

        // The tree mixes menu nodes and action nodes; checked are r1's two actions and the menu
        // bound to r1.
        List<ViewTree> tree = actionService.getActionTreeByRoleUuidList(T, Collections.singletonList(r1.getUuid()));
        assertEquals(set("user_manage", "role_manage", "user"),
                keys(tree.stream().filter(ViewTree::getChecked).collect(Collectors.toList()), ViewTree::getId));
        ViewTree node = tree.stream().filter(n -> n.getId().equals("user_manage")).findFirst().orElseThrow();
        // An action node's pid is its menu key, and a top-level menu's pid is "".
        assertEquals("user", node.getPid());
        assertEquals("管理用户", node.getName());
        assertEquals("", tree.stream().filter(n -> n.getId().equals("user")).findFirst().orElseThrow().getPid());
    }
}
