/*
 * Drives the /user controller through MockMvc, using a session that holds the seeded admin user
 * and tenant T, and checks the results through UserService, the DAO and raw JDBC. setUp inserts a
 * department and a role under a random prefix p. Every user a test makes has a login name starting
 * with p, so cleanUp can remove links, users, the department and the role by that prefix. json
 * posts form fields and parses the JSON reply, ok requires a success errCode, query fills every
 * search filter, and save creates a user through /user/save and reloads it. The last test calls
 * service methods directly.
 */
package cc.ixnelio.framework.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.entity.UserDept;
import cc.ixnelio.framework.user.entity.UserRole;
import cc.ixnelio.framework.user.service.UserService;
import cc.ixnelio.framework.user.viewbean.ViewTree;
import cc.ixnelio.framework.user.viewbean.ViewUser;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

/**
 * The user pages (/user through MockMvc with an admin session, tenant 1) and the UserService
 * calls no page makes. Each test names its rows with its own prefix and removes them afterwards.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class UserPagesAndServiceTest {

    /**
     * Every service call and every session is bound to this tenant.
     */
    static final Long T = DbUtil.DEFAULT_TEANT_ID;
    /**
     * Uuid of the seeded headquarters department, used as a second department link and as the
     * target of updates.
     */
    static final String HQ = "headquarters";

    @Autowired WebApplicationContext context;
    @Autowired UserService userService;
    @Autowired SuperDaoMultitenant dao;
    @Autowired JdbcTemplate jdbc;
    @Autowired ConfigService configService;

    /**
     * Both are rebuilt before each test; the password test swaps in a fresh session to log in as
     * the new user.
     */
    MockMvc mvc;
    MockHttpSession session;
    /** p: prefix of the test's login names; dept, role: the test's own department and role. */
    String p, dept, role, db;

    @BeforeEach
    void setUp() {
        // Built from the web application context, so requests reach the controllers configured in
        // spring-context.xml.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        session = new MockHttpSession();
        // The seeded admin user and tenant T go into the session, as they would be after a login.
        session.setAttribute(SessionUtil.CURRENT_USER, userService.getByLoginname(T, "admin"));
        session.setAttribute(SessionUtil.TEANT_ID, T);
        // p is "hu" plus ten hex digits of a random UUID, so the department uuid is p + "d" and
        // the role uuid is p + "r".
        p = "hu" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        dept = p + "d";
        role = p + "r";
        db = "`" + DbUtil.getDbname(T) + "`.";
        // Inserted with raw SQL as a root department (parent '') and a deletable role, so neither
        // depends on the services under test.
        jdbc.update("INSERT INTO " + db + "user_dept (uuid, deptName, parent, canDelete) VALUES (?, ?, '', TRUE)", dept, "研发部" + p);
        jdbc.update("INSERT INTO " + db + "user_role (uuid, roleName, canDelete) VALUES (?, ?, TRUE)", role, "角色" + p);
    }

    @AfterEach
    void cleanUp() {
        // Selects this test's users by login-name prefix. The link deletes that use it must run
        // before the user rows are gone.
        String mine = " IN (SELECT uuid FROM " + db + "user_user WHERE loginName LIKE '" + p + "%')";
        // Also removes links that any user holds to this test's role.
        jdbc.update("DELETE FROM " + db + "user_user_role_link WHERE roleUuid = '" + role + "' OR userUuid" + mine);
        jdbc.update("DELETE FROM " + db + "user_user_dept_link WHERE deptUuid = '" + dept + "' OR userUuid" + mine);
        jdbc.update("DELETE FROM " + db + "user_user WHERE loginName LIKE '" + p + "%'");
        jdbc.update("DELETE FROM " + db + "user_dept WHERE uuid = '" + dept + "'");
        jdbc.update("DELETE FROM " + db + "user_role WHERE uuid = '" + role + "'");
    }

    /**
     * kv alternates field names and values. An odd count throws on kv[i + 1]. The reply must be
     * HTTP 200 before its body is parsed.
     */
    JSONObject json(String url, String... kv) throws Exception {
        var req = post(url).session(session);
        for (int i = 0; i < kv.length; i += 2) {
            req.param(kv[i], kv[i + 1]);
        }
        return JSON.parseObject(mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    void ok(String url, String... kv) throws Exception {
        // The URL serves as the assertion message.
        assertEquals(ErrCode.SUCCESS.getErrcode(), json(url, kv).getString("errCode"), url);
    }

    /**
     * GET requests are checked through the view name and model rather than through a body.
     */
    ModelAndView page(String url) throws Exception {
        return mvc.perform(get(url).session(session)).andExpect(status().isOk()).andReturn().getModelAndView();
    }

    static String[] cat(String[] a, String... b) {
        return Stream.concat(Stream.of(a), Stream.of(b)).toArray(String[]::new);
    }

    /** As the search form of user/user.html posts it: every filter, blank unless given. */
    JSONObject query(String url, String... kv) throws Exception {
        // Map.of is immutable, so it is copied to let the given fields override the blank
        // defaults.
        Map<String, String> form = new HashMap<>(Map.of("id", "", "loginName", "", "nickName", "", "isEnable", "", "deptUuid", "", "roleUuid", ""));
        for (int i = 0; i < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        // Flattens the form back into alternating name and value pairs for json.
        return json(url, form.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new));
    }

    /**
     * Roles and deptNodes are comma-separated, and "" means none. The main department is always
     * this test's. The user is reloaded by login name so that its id and uuid are filled.
     */
    User save(String loginName, String nickName, String password, String roles, String deptNodes) throws Exception {
        ok("/user/save", "loginName", loginName, "nickName", nickName, "passwordChecksum", password, "isEnable", "true",
                "deptUuid", dept, "roleUuidList", roles, "deptNodes", deptNodes);
        return userService.getByLoginname(T, loginName);
    }

    Set<String> roles(User u) {
        return userService.getUserRoleByUserUuid(T, u.getUuid()).stream().map(UserRole::getRoleUuid).collect(toSet());
    }

    Set<String> depts(User u) {
        return userService.getByUserUuid(T, u.getUuid()).stream().map(UserDept::getDeptUuid).collect(toSet());
    }

    /**
     * Reads the row straight from the DAO. The password is posted in plain text as
     * passwordChecksum and must come back stored as its MD5.
     */
    void assertUser(Long id, boolean enabled, String password, String deptUuid, Set<String> roles, Set<String> depts) throws Exception {
        User u = dao.get(T, id, User.class);
        assertEquals(enabled, u.getIsEnable());
        assertEquals(md5(password), u.getPasswordChecksum());
        assertEquals(deptUuid, u.getDeptUuid());
        assertEquals(roles, roles(u));
        assertEquals(depts, depts(u));
    }

    static String md5(String s) throws Exception {
        // BigInteger(1, ...) keeps the digest positive, and %032x pads it to 32 hex digits, so a
        // digest starting with byte 0x0a keeps its leading "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    static List<String> names(JSONObject data) {
        // Login names of the returned rows, in reply order.
        return data.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("loginName")).collect(toList());
    }

    // ---- user pages ----

    @Test
    void indexPageAndEnableTabWrapsItInTheIframeView() throws Exception {
        ModelAndView index = page("/user");
        assertEquals("user/user", index.getViewName());
        // The list must hold at least the seed admin role and this test's role.
        assertTrue(((List<?>) index.getModel().get("roleList")).size() >= 2);
        // The enableTab setting is saved first and restored in finally: deleted, then set again
        // only if it existed, so a failing check leaves the config as it was.
        String before = configService.get("enableTab");
        configService.set("enableTab", "true");
        try {
            ModelAndView tab = page("/user");
            assertEquals("iframe", tab.getViewName());
            assertEquals("user/user", tab.getModel().get("iframecontent"));
        } finally {
            configService.delete("enableTab");
            if (before != null) {
                configService.set("enableTab", before);
            }
        }
    }

    @Test
    void saveStoresMd5PasswordRolesAndDepartmentLinks() throws Exception {
        ModelAndView form = page("/user/showSave");
        assertEquals("user/userSave", form.getViewName());
        // The department tree offered by the form must already include this test's department.
        assertTrue(form.getModel().get("deptTrees").toString().contains(dept));
        // The main department is set apart from deptNodes, which become the department links: here
        // dept and HQ.
        User u = save(p + "a", "张三", "secret", role + ",admin", dept + "," + HQ);
        assertEquals("张三", u.getNickName());
        assertUser(u.getId(), true, "secret", dept, Set.of(role, "admin"), Set.of(dept, HQ));
    }

    @Test
    void getDataPagesFiltersAndOrdersWithDeptAndRoleNames() throws Exception {
        save(p + "a", "张三", "x", role, dept);
        save(p + "b", "李四", "x", "", dept);
        // Filtering by one login name gives one record. Its row carries the joined department
        // name, and a role-name field that contains this test's role.
        JSONObject one = query("/user/getData", "loginName", p + "a");
        assertEquals(1, one.getIntValue("recordsFiltered"));
        JSONObject row = one.getJSONArray("data").getJSONObject(0);
        assertEquals("张三", row.getString("nickName"));
        assertEquals("研发部" + p, row.getString("deptName"));
        assertTrue(row.getString("roleName").contains("角色" + p));

        // Filters by this test's department and sorts column 0, named loginName, descending, so b
        // comes before a.
        String[] desc = {"deptUuid", dept, "datatablesParams.order[0].column", "0", "datatablesParams.order[0].dir", "desc",
                "datatablesParams.columns[0].name", "loginName"};
        assertEquals(List.of(p + "b", p + "a"), names(query("/user/getData", desc)));
        // start 1 and length 1 return the second page of size one, while recordsFiltered still
        // counts both users.
        JSONObject second = query("/user/getData", cat(desc, "datatablesParams.start", "1", "datatablesParams.length", "1"));
        assertEquals(2, second.getIntValue("recordsFiltered"));
        assertEquals(List.of(p + "a"), names(second));
        assertEquals(List.of(p + "a"), names(query("/user/getData", "roleUuid", role)));
    }

    @Test
    void checkAllListsMatchingIdsButNeverAdmin() throws Exception {
        // With blank filters the ids include this user. admin is left out even when searched by
        // its own name, and the department filter leaves only this user.
        User u = save(p + "a", "n", "x", "", "");
        List<Long> ids = query("/user/checkAll").getJSONArray("ids").toJavaList(Long.class);
        assertTrue(ids.contains(u.getId()));
        assertFalse(ids.contains(userService.getByLoginname(T, "admin").getId()));
        assertTrue(query("/user/checkAll", "loginName", "admin").getJSONArray("ids").isEmpty());
        assertEquals(List.of(u.getId()), query("/user/checkAll", "deptUuid", dept).getJSONArray("ids").toJavaList(Long.class));
    }

    @Test
    void batchSaveCreatesTheRangeAndSkipsExistingNames() throws Exception {
        assertEquals("user/userBatchSave", page("/user/showBatchSave").getViewName());
        // Start 1 and stop 3 with the prefix give n1, n2 and n3. n2 already exists, so it is
        // skipped, and the new users take their login name as nick name.
        String prefix = p + "n";
        Long kept = save(prefix + "2", "keep", "old", "", "").getId();
        ok("/user/batchSave", "loginNameAddPrefix", prefix, "loginNameAddStart", "1", "loginNameAddStop", "3", "passwordChecksum", "pw",
                "isEnable", "true", "deptUuid", dept, "roleUuidList", role, "deptNodes", dept);
        for (String n : List.of("1", "3")) {
            User u = userService.getByLoginname(T, prefix + n);
            assertEquals(prefix + n, u.getNickName());
            assertUser(u.getId(), true, "pw", dept, Set.of(role), Set.of(dept));
        }
        // The pre-existing n2 keeps its old password and has no roles or department links, because
        // it was saved with none.
        assertUser(kept, true, "old", dept, Set.of(), Set.of());
        // Two new users plus the kept one.
        assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM " + db + "user_user WHERE loginName LIKE ?", Integer.class, prefix + "%"));
    }

    @Test
    void updateReplacesFieldsRolesAndDepartmentLinks() throws Exception {
        User u = save(p + "a", "张三", "x", role, dept);
        ModelAndView form = page("/user/showUpdate?id=" + u.getId());
        assertEquals("user/userUpdate", form.getViewName());
        assertEquals(p + "a", ((ViewUser) form.getModel().get("user")).getLoginName());
        assertNotNull(form.getModel().get("urList"));
        // No password is posted, so the stored "x" survives while the name, state, main
        // department, roles and department links are replaced.
        ok("/user/update", "id", u.getId().toString(), "loginName", p + "b", "nickName", "王五", "isEnable", "false",
                "deptUuid", HQ, "roleUuidList", "admin", "deptNodes", HQ);
        User after = dao.get(T, u.getId(), User.class);
        assertEquals(p + "b", after.getLoginName());
        assertEquals("王五", after.getNickName());
        assertUser(u.getId(), false, "x", HQ, Set.of("admin"), Set.of(HQ));
    }

    @Test
    void batchUpdateChangesOnlyTheFlaggedFields() throws Exception {
        // Spring's "_" field marker sets each flag to false when no value is posted with it, so
        // only the flags posted as "true" take effect.
        assertEquals("user/userBatchUpdate", page("/user/showBatchUpdate").getViewName());
        Long a = save(p + "a", "n", "p1", role, dept).getId();
        Long b = save(p + "b", "n", "p1", role, dept).getId();
        // as userBatchUpdate.html posts it: "_" markers for all flags, then the ticked ones
        String[] form = {"userIdList", a + "," + b, "passwordChecksum", "p2", "deptUuid", HQ, "deptNodes", HQ,
                "_isBatchUpdatePasswordChecksum", "on", "_isBatchUpdateIsEnable", "on", "_isBatchUpdateDeptUuid", "on",
                "_isBatchUpdateRoleUuidList", "on", "_isBatchUpdateDeptNodes", "on"};
        ok("/user/batchUpdate", cat(form, "isEnable", "false", "roleUuidList", "admin", "isBatchUpdateIsEnable", "true",
                "isBatchUpdateRoleUuidList", "true"));
        for (Long id : List.of(a, b)) {
            assertUser(id, false, "p1", dept, Set.of("admin"), Set.of(dept));
        }
        // The second post flags the password and both department fields. isEnable and the roles
        // are posted unflagged, so they keep the values set by the first post.
        ok("/user/batchUpdate", cat(form, "isEnable", "true", "roleUuidList", role, "isBatchUpdatePasswordChecksum", "true",
                "isBatchUpdateDeptUuid", "true", "isBatchUpdateDeptNodes", "true"));
        for (Long id : List.of(a, b)) {
            assertUser(id, false, "p2", HQ, Set.of("admin"), Set.of(HQ));
        }
    }

    @Test
    void resetPwdLetsTheNewPasswordLogIn() throws Exception {
        User u = save(p + "a", "n", "old", "", "");
        ModelAndView form = page("/user/showResetPwd?id=" + u.getId());
        assertEquals("user/userResetPwd", form.getViewName());
        assertEquals(u.getId(), form.getModel().get("id"));
        ok("/user/resetPwd", "id", u.getId().toString(), "passwordChecksum", "new1");
        // A new session without a current user makes /login run as an anonymous request; after the
        // login succeeds, the session holds the logged-in user.
        session = new MockHttpSession();
        assertEquals(ErrCode.WRONG_PASSWORD.getErrcode(), json("/login", "loginName", p + "a", "password", "old").getString("errCode"));
        ok("/login", "loginName", p + "a", "password", "new1");
        assertEquals(u.getId(), ((User) session.getAttribute(SessionUtil.CURRENT_USER)).getId());
    }

    @Test
    void batchDeleteRemovesUsersAndRoleLinksButKeepsCanDeleteFalseUsers() throws Exception {
        ModelAndView modal = page("/user/showDeleteModal");
        assertEquals("user/deleteModal", modal.getViewName());
        // The modal posts its ids to batchDelete.
        assertEquals("user/batchDelete", modal.getModel().get("url"));
        User u = save(p + "a", "n", "x", role, dept);
        // protected like admin, but our own row, so a broken delete cannot take admin
        User kept = save(p + "k", "n", "x", role, dept);
        // canDelete is set through the DAO, since the save form does not carry it.
        kept.setCanDelete(false);
        dao.update(T, kept);
        // Both ids are sent, but only the deletable user and its role links go.
        ok("/user/batchDelete", "idList", kept.getId() + "," + u.getId());
        assertNull(userService.getByLoginname(T, p + "a"));
        assertTrue(roles(u).isEmpty());
        assertNotNull(userService.getByLoginname(T, p + "k"));
        assertEquals(Set.of(role), roles(kept));
    }

    @Test
    void batchSetEnableStatesSetsEveryListedUser() throws Exception {
        assertEquals("user/batchSetEnableStates", page("/user/showBatchSetEnableStatesModal").getViewName());
        Long a = save(p + "a", "n", "x", "", "").getId();
        Long b = save(p + "b", "n", "x", "", "").getId();
        Long c = save(p + "c", "n", "x", "", "").getId();
        ok("/user/batchSetEnableStates", "idList", a + "," + b, "states", "false");
        // c was not listed, so it stays enabled.
        assertEquals(List.of(false, false, true), Stream.of(a, b, c).map(id -> dao.get(T, id, User.class).getIsEnable()).collect(toList()));
    }

    boolean valid(String... kv) throws Exception {
        // Posts to the validation endpoint and reads its "valid" flag.
        return json("/user/isLoginNameValid", kv).getBooleanValue("valid");
    }

    @Test
    void isLoginNameValidAcceptsFreeOrUnchangedNamesAndRefusesTakenOnes() throws Exception {
        // Without an id, a name is valid only if free. With an id, the user's own current name or
        // a free name is valid, but another user's name is not.
        String id = save(p + "a", "n", "x", "", "").getId().toString();
        assertTrue(valid("loginName", p + "new"));
        assertFalse(valid("loginName", p + "a"));
        assertTrue(valid("id", id, "loginName", p + "a"));
        assertTrue(valid("id", id, "loginName", p + "new"));
        assertFalse(valid("id", id, "loginName", "admin"));
    }

    // ---- UserService calls no page makes ----

    static Set<Object> checkedIds(List<Map<String, Object>> tree) {
        // Boolean.TRUE.equals treats a missing or null "checked" entry as unchecked.
        return tree.stream().filter(n -> Boolean.TRUE.equals(n.get("checked"))).map(n -> n.get("id")).collect(toSet());
    }

    static List<Map<String, Object>> nodes(String... ids) {
        // Each node is a mutable map holding only an id, so the service can add a checked entry to
        // it.
        return Stream.of(ids).map(id -> new HashMap<String, Object>(Map.of("id", id))).collect(toList());
    }

    @Test
    void serviceCallsNoPageMakes() throws Exception {
        User u = save(p + "a", "n", "x", "", "");
        User other = save(p + "b", "n", "x", role, dept);
        String uuid = u.getUuid();
        assertEquals(u.getId(), userService.getByUuid(T, uuid).getId());
        assertNull(userService.getByLoginname(T, p + "none"));
        // getUserList matches users by their main department, and both users were saved with it.
        assertEquals(Set.of(u.getId(), other.getId()), userService.getUserList(T, dept).stream().map(User::getId).collect(toSet()));
        // The plain password is stored as its MD5.
        userService.updatePassword(T, u.getId(), "np");
        assertEquals(md5("np"), userService.getByLoginname(T, p + "a").getPasswordChecksum());

        // The same department links show in the link rows, in getCheckDept and as checked nodes of
        // getDeptTree.
        assertTrue(userService.bindDept(T, uuid, List.of(dept, HQ)));
        assertEquals(Set.of(dept, HQ), depts(u));
        assertEquals(Set.of(dept, HQ), userService.getCheckDept(T, uuid).stream().map(Dept::getUuid).collect(toSet()));
        assertEquals(Set.of(dept, HQ), userService.getDeptTree(T, uuid).stream().filter(ViewTree::getChecked).map(ViewTree::getId).collect(toSet()));
        // An empty uuid still yields the full tree, with this test's department unchecked.
        assertTrue(userService.getDeptTree(T, "").stream().anyMatch(n -> n.getId().equals(dept) && !n.getChecked()));
        // Only the given nodes are returned: dept is linked so it is checked, "other" is not, and
        // HQ is absent because it was not passed.
        assertEquals(Set.of(dept), checkedIds(userService.getCheckedDeptTree(T, uuid, nodes(dept, "other"))));
        assertTrue(userService.unbindDept(T, uuid, List.of(HQ)));
        assertEquals(Set.of(dept), depts(u));

        assertTrue(userService.bindRole(T, uuid, List.of(role, "admin")));
        assertEquals(Set.of(role, "admin"), roles(u));
        assertEquals(Set.of(role), checkedIds(userService.getCheckedRoleTree(T, uuid, nodes(role, "other"))));
        assertTrue(userService.unbindRole(T, uuid, List.of("admin")));
        assertEquals(Set.of(role), roles(u));

        // without a list: every link of this user and no one else's; false once nothing is left
        assertTrue(userService.unbindDept(T, uuid, null));
        assertTrue(userService.unbindRole(T, uuid, null));
        assertTrue(depts(u).isEmpty() && roles(u).isEmpty());
        assertEquals(Set.of(dept), depts(other));
        assertEquals(Set.of(role), roles(other));
        // Once nothing is left, both a null list and an explicit list return false.
        assertFalse(userService.unbindDept(T, uuid, null) || userService.unbindDept(T, uuid, List.of(dept)));
        assertFalse(userService.unbindRole(T, uuid, null) || userService.unbindRole(T, uuid, List.of(role)));

        User off = userService.getByLoginname(T, p + "a");
        off.setIsEnable(false);
        dao.update(T, off);
        // The user is disabled through the DAO; it must appear among the disabled users and not
        // among the enabled ones.
        assertTrue(userService.getUserByEnable(T, false).stream().anyMatch(x -> x.getId().equals(u.getId())));
        assertTrue(userService.getUserByEnable(T, true).stream().noneMatch(x -> x.getId().equals(u.getId())));
    }
}
