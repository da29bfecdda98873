/*
 * Covers the role, department and user-group admin pages end to end through the Spring MVC stack,
 * checking each effect in three places. These are the page model and view name, the JSON returned
 * by the data and check endpoints, and the rows left in the tenant's database. The helpers turn
 * alternating name and value arguments into request parameters, require HTTP 200, and read back
 * the model, the HTML, or the errCode and valid fields of the JSON. Cleanup after each test finds
 * this run's rows by the RUN suffix and deletes link rows before the roles, groups and users they
 * point to. The last test builds tenant 4 with link tables that cannot be written, and checks what
 * a failed save or update leaves behind.
 */
package cc.ixnelio.framework.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.util.TenantDatabase;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.Group;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.user.viewbean.ViewUserBox;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The role, department and group pages through MockMvc on the real configuration, logged in as
 * admin on the default tenant, posting the parameters the templates post. Names made here end in
 * RUN (and carry Chinese text, which must round-trip); they are removed after each test, the seed
 * never.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class AdminPagesTest {

    /**
     * The default tenant, used for the session and for every database check except the last test.
     */
    static final Long T = DbUtil.DEFAULT_TEANT_ID;
    /**
     * A base-36 nanoTime suffix that differs from run to run, so the LIKE patterns in cleanup
     * match only names made by this run.
     */
    static final String RUN = "_p" + Long.toString(System.nanoTime(), 36);

    @Autowired
    WebApplicationContext context;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    SuperDaoMultitenant dao;
    @Autowired
    UserService userService;
    @Autowired
    TenantDatabase tenantDatabase;

    /**
     * Rebuilt for each test from the web application context.
     */
    MockMvc mvc;
    MockHttpSession session = new MockHttpSession();

    @BeforeEach
    void logIn() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // The controllers take the logged-in user and the tenant from these two session
        // attributes; the last test switches the tenant.
        session.setAttribute(SessionUtil.CURRENT_USER, userService.getByUuid(T, "admin"));
        session.setAttribute(SessionUtil.TEANT_ID, T);
    }

    @AfterEach
    void removeWhatThisRunMade() {
        // In each statement, $. stands for the quoted database name filled in by db(), and every ?
        // takes the pattern %RUN.
        String[] sql = {
                "DELETE FROM $.user_role_action_link WHERE roleUuid IN (SELECT uuid FROM $.user_role WHERE roleName LIKE ?)",
                "DELETE FROM $.user_role_menu_link WHERE roleUuid IN (SELECT uuid FROM $.user_role WHERE roleName LIKE ?)",
                "DELETE FROM $.user_role WHERE roleName LIKE ?",
                "DELETE FROM $.user_user_group_link WHERE userUuid LIKE ? OR groupUuid IN (SELECT uuid FROM $.user_group WHERE groupName LIKE ?)",
                "DELETE FROM $.user_group WHERE groupName LIKE ?", "DELETE FROM $.user_dept WHERE deptName LIKE ?",
                "DELETE FROM $.user_user WHERE uuid LIKE ?" };
        for (String s : sql) {
            // Binds one %RUN argument per ? by counting the statement's question marks; the
            // group-link statement has two.
            jdbc.update(db(s), s.chars().filter(c -> c == '?').mapToObj(c -> "%" + RUN).toArray());
        }
    }

    // ---- helpers

    static String db(String sql) {
        return sql.replace("$.", "`" + DbUtil.getDbname(T) + "`.");
    }

    /**
     * One string column of a query on the default tenant's database.
     */
    List<String> col(String sql, Object... args) {
        return jdbc.queryForList(db(sql), String.class, args);
    }

    /**
     * Looks up an id by exact name; queryForObject throws unless exactly one row matches, so a
     * missing or duplicated name fails the test here.
     */
    Long idOf(String table, String nameColumn, String name) {
        return jdbc.queryForObject(db("SELECT id FROM $." + table + " WHERE " + nameColumn + " = ?"), Long.class, name);
    }

    MvcResult call(MockHttpServletRequestBuilder request, Object... params) throws Exception {
        // Arguments alternate name and value; String.valueOf lets ids and strings be passed alike.
        for (int i = 0; i < params.length; i += 2) {
            // param adds a value instead of replacing one, so a name can repeat as saveGroup
            // needs.
            request.param((String) params[i], String.valueOf(params[i + 1]));
        }
        // The same session goes with every request so the login set in logIn applies.
        return mvc.perform(request.session(session)).andExpect(status().isOk()).andReturn();
    }

    /** GETs a page, checks its view (also when wrapped in the iframe view) and returns its model. */
    Map<String, Object> page(String url, String view, Object... params) throws Exception {
        MvcResult result = call(get(url), params);
        Map<String, Object> model = result.getModelAndView().getModel();
        String name = result.getModelAndView().getViewName();
        // A page wrapped in the iframe view names its real template in the iframecontent
        // attribute, so both forms are compared to the same view name.
        assertEquals(view, "iframe".equals(name) ? model.get("iframecontent") : name);
        // The rendered HTML is put into the returned model under html so tests can search it.
        model.put("html", result.getResponse().getContentAsString());
        return model;
    }

    JSONObject json(String url, Object... params) throws Exception {
        return JSON.parseObject(call(post(url), params).getResponse().getContentAsString());
    }

    void ok(String url, Object... params) throws Exception {
        // The url is the assertion message, naming the endpoint whose errCode was not success.
        assertEquals(ErrCode.SUCCESS.getErrcode(), json(url, params).getString("errCode"), url);
    }

    boolean valid(String url, Object... params) throws Exception {
        return json(url, params).getBooleanValue("valid");
    }

    List<Long> ids(JSONObject json) {
        return json.getJSONArray("ids").toJavaList(Long.class);
    }

    @SuppressWarnings("unchecked")
    <E> Set<String> keys(Object list, Function<E, String> key) {
        // The model attribute arrives as Object and is cast to a list of E; collecting into a
        // TreeSet gives duplicate-free keys for set comparisons.
        return ((List<E>) list).stream().map(key).collect(Collectors.toCollection(TreeSet::new));
    }

    static Set<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    // ---- roles

    Role saveRole(String name, String actionNodes) throws Exception {
        // actionNodes is one comma list mixing menu keys and action keys; the assertions below
        // show the controller splitting it between the two link tables.
        ok("/role/save", "roleName", name, "userField", "备注", "actionNodes", actionNodes);
        return dao.get(T, idOf("user_role", "roleName", name), Role.class);
    }

    List<String> roleLinks(String table, String column, Role role) {
        // Sorted so list comparisons do not depend on insert order.
        return col("SELECT " + column + " FROM $." + table + " WHERE roleUuid = ? ORDER BY " + column, role.getUuid());
    }

    /** The actionsTrees JSON of a role form as node id to checked. */
    Map<String, Boolean> tree(Map<String, Object> model) {
        Map<String, Boolean> nodes = new TreeMap<>();
        // actionsTrees is a JSON array string, and each node becomes an entry mapping its id to
        // its checked flag.
        for (Object n : JSONArray.parseArray((String) model.get("actionsTrees"))) {
            nodes.put(((JSONObject) n).getString("id"), ((JSONObject) n).getBoolean("checked"));
        }
        return nodes;
    }

    Set<String> checked(Map<String, Boolean> tree) {
        // Only the ids whose flag is true.
        return tree.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void rolesAreSavedWithTheirBindingsAndListed() throws Exception {
        String name = "角色甲" + RUN;
        // From user_manage,user,role_manage, the keys role_manage and user_manage go to the
        // action-link table and user goes to the menu-link table.
        Role role = saveRole(name, "user_manage,user,role_manage");
        assertEquals("备注", role.getUserfield());
        assertEquals(Arrays.asList("role_manage", "user_manage"), roleLinks("user_role_action_link", "actionKey", role));
        assertEquals(Arrays.asList("user"), roleLinks("user_role_menu_link", "menuKey", role));

        Map<String, Object> index = page("/role", "role/role");
        // 管理员 is the seeded admin role, listed alongside the new one.
        assertTrue(keys(index.get("roleList"), Role::getRoleName).containsAll(set(name, "管理员")));
        assertTrue(((String) index.get("html")).contains(name));

        // Filtering getData by the role's id returns exactly that one record.
        JSONObject data = json("/role/getData", "id", role.getId());
        assertEquals(1, data.getIntValue("recordsFiltered"));
        assertEquals(name, data.getJSONArray("data").getJSONObject(0).getString("roleName"));
        assertEquals(role.getUuid(), data.getJSONArray("data").getJSONObject(0).getString("uuid"));
    }

    @Test
    void roleTreeChecksTheRolesKeysAndUpdateReplacesTheBindings() throws Exception {
        Role role = saveRole("角色乙" + RUN, "user_manage,user");

        // A new-role form shows the tree with nothing checked.
        Map<String, Boolean> fresh = tree(page("/role/showSave", "role/roleSave"));
        assertTrue(fresh.keySet().containsAll(set("user", "role", "dept", "usergroup", "user_manage", "dept_manage")), fresh::toString);
        assertEquals(set(), checked(fresh));

        Map<String, Object> form = page("/role/showUpdate", "role/roleUpdate", "id", role.getId());
        assertEquals(role.getRoleName(), ((Role) form.get("role")).getRoleName());
        Map<String, Boolean> edit = tree(form);
        // The edit form offers the same nodes as the new-role form; only the checked set differs.
        assertEquals(fresh.keySet(), edit.keySet());
        assertEquals(set("user", "user_manage"), checked(edit));

        // update replaces the bindings: after it, only dept_manage and dept remain and the earlier
        // user_manage and user links are gone.
        ok("/role/update", "id", role.getId(), "roleName", "角色乙改" + RUN, "userField", "新备注", "actionNodes", "dept_manage,dept");
        Role updated = dao.get(T, role.getId(), Role.class);
        assertEquals("角色乙改" + RUN, updated.getRoleName());
        assertEquals("新备注", updated.getUserfield());
        assertEquals(Arrays.asList("dept_manage"), roleLinks("user_role_action_link", "actionKey", role));
        assertEquals(Arrays.asList("dept"), roleLinks("user_role_menu_link", "menuKey", role));
    }

    @Test
    void roleBatchDeleteDropsRolesAndBindingsButKeepsAdmin() throws Exception {
        Role role = saveRole("角色丙" + RUN, "user_manage,user");
        Role admin = dao.get(T, idOf("user_role", "uuid", "admin"), Role.class);

        // The list includes the admin role, which batchDelete skips while deleting the other role
        // and its links.
        ok("/role/batchDelete", "idList", role.getId() + "," + admin.getId());
        assertTrue(col("SELECT uuid FROM $.user_role WHERE id = ?", role.getId()).isEmpty());
        assertTrue(roleLinks("user_role_action_link", "actionKey", role).isEmpty());
        assertTrue(roleLinks("user_role_menu_link", "menuKey", role).isEmpty());
        assertEquals("管理员", dao.get(T, admin.getId(), Role.class).getRoleName());
        // containsAll, since the seeded admin role may hold more keys than these.
        assertTrue(roleLinks("user_role_action_link", "actionKey", admin).containsAll(Arrays.asList("role_manage", "user_manage")));
        assertTrue(roleLinks("user_role_menu_link", "menuKey", admin).containsAll(Arrays.asList("role", "user")));
    }

    @Test
    void roleCheckAllNeverOffersAdmin() throws Exception {
        Role role = saveRole("角色丁" + RUN, "");
        Long admin = idOf("user_role", "uuid", "admin");
        // checkAll gives the ids a bulk action may select; admin is never among them, even when
        // asked for by its uuid.
        List<Long> all = ids(json("/role/checkAll"));
        assertTrue(all.contains(role.getId()));
        assertFalse(all.contains(admin));
        assertEquals(Arrays.asList(role.getId()), ids(json("/role/checkAll", "uuid", role.getUuid())));
        assertTrue(ids(json("/role/checkAll", "uuid", "admin")).isEmpty());
    }

    @Test
    void roleNameCheck() throws Exception {
        Role role = saveRole("角色戊" + RUN, "");
        assertTrue(valid("/role/isRoleNameExist", "roleName", "新角色" + RUN));
        assertFalse(valid("/role/isRoleNameExist", "roleName", role.getRoleName()));
        // Passing id marks an edit, so the role's own name or an unused name is valid, while
        // another role's name is not.
        assertTrue(valid("/role/isRoleNameExist", "roleName", role.getRoleName(), "id", role.getId()));
        assertTrue(valid("/role/isRoleNameExist", "roleName", "新角色" + RUN, "id", role.getId()));
        assertFalse(valid("/role/isRoleNameExist", "roleName", "管理员", "id", role.getId()));
    }

    // ---- departments

    Dept saveDept(String name, String parentUuid) throws Exception {
        // On save the parent dept goes in the uuid parameter, and an empty string makes a
        // top-level dept whose stored parent is empty.
        ok("/dept/save", "deptName", name, "deptType", "类型", "uuid", parentUuid, "deptField", "字段");
        return dao.get(T, idOf("user_dept", "deptName", name), Dept.class);
    }

    @Test
    void deptsAreSavedUnderTheirParentAndListed() throws Exception {
        Dept parent = saveDept("上级部门" + RUN, "");
        Dept child = saveDept("下级部门" + RUN, parent.getUuid());
        assertEquals("", parent.getParent());
        assertEquals(parent.getUuid(), child.getParent());
        assertEquals("类型", child.getDeptType());
        assertEquals("字段", child.getUserfield());
        assertTrue(keys(page("/dept/showSave", "dept/deptSave").get("deptList"), Dept::getUuid).contains(parent.getUuid()));

        Map<String, Object> index = page("/dept", "dept/dept");
        // headquarters is a seeded dept.
        assertTrue(keys(index.get("deptList"), Dept::getUuid).containsAll(set("headquarters", parent.getUuid(), child.getUuid())));
        // deptParentLists holds the new parent but not its leaf child.
        Set<String> parents = keys(index.get("deptParentLists"), Dept::getUuid);
        assertTrue(parents.contains(parent.getUuid()));
        assertFalse(parents.contains(child.getUuid()));
        assertTrue(((String) index.get("html")).contains(child.getDeptName()));

        JSONObject data = json("/dept/getData", "parent", parent.getUuid());
        assertEquals(1, data.getIntValue("recordsFiltered"));
        JSONObject row = data.getJSONArray("data").getJSONObject(0);
        assertEquals(child.getDeptName(), row.getString("deptName"));
        assertEquals(parent.getDeptName(), row.getString("parentName"));
        assertEquals("字段", row.getString("deptField"));
        // A top-level dept reports an empty parentName.
        assertEquals("", json("/dept/getData", "id", parent.getId()).getJSONArray("data").getJSONObject(0).getString("parentName"));
    }

    @Test
    void deptEditFormLeavesOutTheSubtreeAndUpdateMovesTheDept() throws Exception {
        Dept top = saveDept("甲部门" + RUN, "");
        Dept mid = saveDept("乙部门" + RUN, top.getUuid());
        Dept low = saveDept("丙部门" + RUN, mid.getUuid());
        Dept other = saveDept("丁部门" + RUN, "");

        Map<String, Object> form = page("/dept/showUpdate", "dept/deptUpdate", "id", top.getId());
        assertEquals(top.getDeptName(), ((Dept) form.get("dept")).getDeptName());
        Set<String> offered = keys(form.get("deptList"), Dept::getUuid);
        assertTrue(offered.containsAll(set("headquarters", other.getUuid())), offered::toString);
        // The edit form for top offers neither top nor anything below it, so none of them can be
        // chosen as top's parent.
        assertFalse(offered.contains(top.getUuid()) || offered.contains(mid.getUuid()) || offered.contains(low.getUuid()), offered::toString);

        // On update the new parent goes in the parent parameter, not in uuid as on save.
        ok("/dept/update", "id", mid.getId(), "deptName", "乙部门改" + RUN, "parent", other.getUuid());
        Dept moved = dao.get(T, mid.getId(), Dept.class);
        assertEquals("乙部门改" + RUN, moved.getDeptName());
        assertEquals(other.getUuid(), moved.getParent());
        // Moving and renaming keep the dept's uuid.
        assertEquals(mid.getUuid(), moved.getUuid());
    }

    @Test
    void deptCheckAllAndBatchDeleteKeepUndeletableDepts() throws Exception {
        Dept parent = saveDept("父部门" + RUN, "");
        Dept gone = saveDept("删部门" + RUN, parent.getUuid());
        Dept kept = saveDept("留部门" + RUN, parent.getUuid());
        // Marks kept undeletable directly in the table.
        jdbc.update(db("UPDATE $.user_dept SET canDelete = FALSE WHERE id = ?"), kept.getId());

        List<Long> ids = ids(json("/dept/checkAll", "parent", parent.getUuid()));
        // checkAll still offers the undeletable dept, listed after gone; only batchDelete leaves
        // it in place.
        assertEquals(Arrays.asList(gone.getId(), kept.getId()), ids);
        assertTrue(ids(json("/dept/checkAll")).containsAll(ids));

        ok("/dept/batchDelete", "idList", gone.getId() + "," + kept.getId());
        assertEquals(Arrays.asList(kept.getUuid()), col("SELECT uuid FROM $.user_dept WHERE parent = ?", parent.getUuid()));
    }

    @Test
    void deptNameCheck() throws Exception {
        Dept dept = saveDept("名称部门" + RUN, "");
        assertTrue(valid("/dept/isDeptNameExist", "deptName", "新部门" + RUN));
        assertFalse(valid("/dept/isDeptNameExist", "deptName", dept.getDeptName()));
        // 总部 is the seeded headquarters dept's name, as the group form test below shows, and it is
        // taken whether or not an id is passed.
        assertFalse(valid("/dept/isDeptNameExist", "deptName", "总部"));
        assertTrue(valid("/dept/isDeptNameExist", "deptName", dept.getDeptName(), "id", dept.getId()));
        assertFalse(valid("/dept/isDeptNameExist", "deptName", "总部", "id", dept.getId()));
    }

    // ---- user groups

    User user(String name) {
        // Saved straight through the DAO into the headquarters dept; uuid and login name carry RUN
        // so cleanup finds the user.
        User u = new User();
        u.setUuid(name + RUN);
        u.setLoginName(name + RUN);
        u.setNickName("成员" + name);
        u.setDeptUuid("headquarters");
        return dao.save(T, u);
    }

    /** Posts the members as the form does: one value per selected option, then the empty hidden field. */
    Group saveGroup(String name, User... members) throws Exception {
        Object[] params = { "groupName", name };
        for (User u : members) {
            params = Arrays.copyOf(params, params.length + 2);
            params[params.length - 2] = "userUuidList";
            params[params.length - 1] = u.getUuid();
        }
        // The trailing empty userUuidList value must not become a member, as the empty-group check
        // in the next test confirms.
        params = Arrays.copyOf(params, params.length + 2);
        params[params.length - 2] = "userUuidList";
        params[params.length - 1] = "";
        ok("/usergroup/save", params);
        return dao.get(T, idOf("user_group", "groupName", name), Group.class);
    }

    Set<String> members(Group group) {
        // Member uuids read from the link table, not from the page.
        return new TreeSet<>(col("SELECT userUuid FROM $.user_user_group_link WHERE groupUuid = ?", group.getUuid()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void groupsAreSavedWithMembersAndListedWithUserCount() throws Exception {
        User one = user("one");
        User two = user("two");
        Map<String, Object> form = page("/usergroup/showSave", "usergroup/userGroupSave");
        // orElseThrow fails the test if the new user is missing from the member picker; its dept
        // name comes from the headquarters dept.
        ViewUserBox box = ((List<ViewUserBox>) form.get("allUserList")).stream().filter(b -> b.getUserUuid().equals(one.getUuid())).findFirst().orElseThrow();
        assertEquals("总部", box.getDeptName());

        String name = "用户组甲" + RUN;
        Group group = saveGroup(name, one, two);
        assertEquals(set(one.getUuid(), two.getUuid()), members(group));

        Map<String, Object> index = page("/usergroup", "usergroup/userGroup");
        assertTrue(keys(index.get("groupList"), Group::getGroupName).contains(name));
        assertTrue(((String) index.get("html")).contains(name));

        JSONObject data = json("/usergroup/getData", "id", group.getId());
        assertEquals(1, data.getIntValue("recordsFiltered"));
        assertEquals(name, data.getJSONArray("data").getJSONObject(0).getString("groupName"));
        // userCount counts both members linked on save.
        assertEquals(2, data.getJSONArray("data").getJSONObject(0).getIntValue("userCount"));
        // A group posted with only the empty hidden value ends up with no members.
        assertEquals(set(), members(saveGroup("用户组空" + RUN)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void groupEditShowsTheMembersAndUpdateReplacesThem() throws Exception {
        User one = user("three");
        User two = user("four");
        Group group = saveGroup("用户组乙" + RUN, one);

        Map<String, Object> form = page("/usergroup/showUpdate", "usergroup/userGroupUpdate", "id", group.getId());
        assertEquals(group.getGroupName(), ((Group) form.get("group")).getGroupName());
        // The edit form marks only the current member as checked while still listing other users.
        List<ViewUserBox> checkedUsers = (List<ViewUserBox>) form.get("checkUserList");
        assertEquals(1, checkedUsers.size());
        assertEquals(one.getUuid(), checkedUsers.get(0).getUserUuid());
        assertEquals("总部", checkedUsers.get(0).getDeptName());
        assertTrue(keys(form.get("allUserList"), ViewUserBox::getUserUuid).contains(two.getUuid()));

        // The update posts the group's uuid as well as its id, then the new member list with its
        // empty trailing value.
        ok("/usergroup/update", "id", group.getId(), "uuid", group.getUuid(), "groupName", "用户组乙改" + RUN,
                "userUuidList", two.getUuid(), "userUuidList", "");
        assertEquals("用户组乙改" + RUN, dao.get(T, group.getId(), Group.class).getGroupName());
        // Members are replaced, not added to.
        assertEquals(set(two.getUuid()), members(group));
    }

    @Test
    void groupCheckAllAndBatchDeleteUnbindMembersButKeepUndeletableGroups() throws Exception {
        User one = user("five");
        Group gone = saveGroup("用户组丙" + RUN, one);
        Group kept = saveGroup("用户组丁" + RUN, one);
        // Marks kept undeletable directly in the table.
        jdbc.update(db("UPDATE $.user_group SET canDelete = FALSE WHERE id = ?"), kept.getId());

        assertTrue(ids(json("/usergroup/checkAll")).containsAll(Arrays.asList(gone.getId(), kept.getId())));
        // Asking checkAll for one uuid narrows the result to that group.
        assertEquals(Arrays.asList(gone.getId()), ids(json("/usergroup/checkAll", "uuid", gone.getUuid())));

        // batchDelete removes the deletable group and its member links, while the undeletable
        // group keeps both.
        ok("/usergroup/batchDelete", "idList", gone.getId() + "," + kept.getId());
        assertTrue(col("SELECT uuid FROM $.user_group WHERE id = ?", gone.getId()).isEmpty());
        assertEquals(set(), members(gone));
        assertEquals(kept.getGroupName(), dao.get(T, kept.getId(), Group.class).getGroupName());
        assertEquals(set(one.getUuid()), members(kept));
    }

    @Test
    void groupNameCheck() throws Exception {
        Group group = saveGroup("用户组名" + RUN);
        Group other = saveGroup("用户组他" + RUN);
        assertTrue(valid("/usergroup/isGroupNameExist", "groupName", "新用户组" + RUN));
        assertFalse(valid("/usergroup/isGroupNameExist", "groupName", group.getGroupName()));
        assertTrue(valid("/usergroup/isGroupNameExist", "groupName", group.getGroupName(), "id", group.getId()));
        // With id given, the group's own name is valid but another group's name is not.
        assertFalse(valid("/usergroup/isGroupNameExist", "groupName", other.getGroupName(), "id", group.getId()));
    }

    // ---- users, roles and groups: a save or update whose binding fails in the database keeps nothing

    @Test
    void aFailingBindingUndoesTheWholeSaveOrUpdate() throws Exception {
        // Tenant 4 is dropped and rebuilt here for this test only; the cleanup after each test
        // works on the default tenant alone.
        Long t = 4L;
        String d = "`" + DbUtil.getDbname(t) + "`.";
        // substring drops the trailing dot, leaving the quoted database name.
        jdbc.execute("DROP DATABASE IF EXISTS " + d.substring(0, d.length() - 1));
        tenantDatabase.create(t);
        // One role with one action link and one group with admin as a member, so the final counts
        // can tell these seeded rows from anything the calls add.
        jdbc.update("INSERT INTO " + d + "user_role (uuid, roleName, canDelete) VALUES ('r', '角色', TRUE)");
        jdbc.update("INSERT INTO " + d + "user_role_action_link (actionKey, roleUuid) VALUES ('user_manage', 'r')");
        jdbc.update("INSERT INTO " + d + "user_group (uuid, groupName, canDelete) VALUES ('g', '组', TRUE)");
        jdbc.update("INSERT INTO " + d + "user_user_group_link (groupUuid, userUuid) VALUES ('g', 'admin')");
        for (String table : new String[] { "user_user_dept_link", "user_role_menu_link", "user_user_group_link" }) {
            // Each table a binding writes gets an extra NOT NULL column, so that the binding
            // inserts fail after the main row has been written.
            jdbc.execute("ALTER TABLE " + d + table + " ADD COLUMN broken INT NOT NULL");
        }
        // From here on the controllers work on tenant 4.
        session.setAttribute(SessionUtil.TEANT_ID, t);

        // Each row is a URL followed by name and value pairs. The updates use id 1, the role and
        // group seeded above as the first rows of their fresh tables.
        String[][] calls = {
                { "/user/save", "loginName", "u", "passwordChecksum", "pw", "roleUuidList", "r", "deptNodes", "headquarters" },
                { "/role/save", "roleName", "新角色", "actionNodes", "user_manage,user" },
                { "/role/update", "id", "1", "roleName", "改名", "actionNodes", "user" },
                { "/usergroup/save", "groupName", "新组", "userUuidList", "admin" },
                { "/usergroup/update", "id", "1", "uuid", "g", "groupName", "改组", "userUuidList", "admin" } };
        for (String[] c : calls) {
            // copyOfRange drops the URL, and the cast passes the rest as the varargs array rather
            // than as one element.
            assertFalse(ErrCode.SUCCESS.getErrcode().equals(json(c[0], (Object[]) Arrays.copyOfRange(c, 1, c.length)).getString("errCode")), c[0]);
        }
        // $ becomes the quoted database name with its dot.
        String[] left = { "SELECT COUNT(*) FROM $user_user", "SELECT COUNT(*) FROM $user_user_role_link",
                "SELECT GROUP_CONCAT(roleName) FROM $user_role", "SELECT GROUP_CONCAT(CONCAT(actionKey, roleUuid)) FROM $user_role_action_link",
                "SELECT GROUP_CONCAT(groupName) FROM $user_group", "SELECT GROUP_CONCAT(userUuid) FROM $user_user_group_link" };
        // No users and no user-role links are left, and only the seeded role, group and links
        // remain. user_manager is actionKey user_manage joined to roleUuid r, so the role calls
        // left no extra action links even though that table was not altered.
        assertEquals(Arrays.asList("0", "0", "角色", "user_manager", "组", "admin"),
                Arrays.stream(left).map(q -> jdbc.queryForObject(q.replace("$", d), String.class)).collect(Collectors.toList()));
    }
}
