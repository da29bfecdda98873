/*
 * Drives the login flow through the Spring web configuration loaded from spring-context.xml,
 * sending each request through a MockMvc that is rebuilt before every test. Requests share state
 * only when the same MockHttpSession is passed to them, so each test creates its own session and
 * then reads what the login stored in it. The tests cover four things: the login page, a
 * successful login followed by a protected page, the error codes for bad credentials, and the
 * redirects the interceptor gives when no user is in the session.
 */
package cc.ixnelio.framework.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.exception.ErrCode;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.web.util.SessionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Logging in through the real configuration: the login page, POST /login and the interceptor.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class LoginTest {

    /**
     * The Spring test extension injects this context, and setUp needs it to build mvc.
     */
    @Autowired
    WebApplicationContext context;

    MockMvc mvc;

    @BeforeEach
    void setUp() {
        // The MockMvc is built from the full web application context, so the configured
        // interceptor and controllers take part in every request.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * Posts the credentials as form parameters into the given session and parses the response body
     * as JSON. Callers read the errCode and errMsg fields from the result.
     */
    JSONObject login(MockHttpSession session, String loginName, String password) throws Exception {
        return JSON.parseObject(mvc.perform(post("/login").session(session).param("loginName", loginName).param("password", password))
                .andReturn().getResponse().getContentAsString());
    }

    @Test
    void adminLogsInAndReachesTheUserPage() throws Exception {
        // With no session, the root path renders the login view.
        MvcResult page = mvc.perform(get("/")).andExpect(status().isOk()).andReturn();
        assertEquals("login", page.getModelAndView().getViewName());
        // The rendered page must contain the loginName input field that the login helper posts to.
        assertTrue(page.getResponse().getContentAsString().contains("name=\"loginName\""));

        MockHttpSession session = new MockHttpSession();
        // The error code confirms success first. The next two lines check what the login put into
        // the session: the user whose uuid is "admin", and the default TEANT_ID value.
        assertEquals(ErrCode.SUCCESS.getErrcode(), login(session, "admin", "admin").getString("errCode"));
        assertEquals("admin", ((User) session.getAttribute(SessionUtil.CURRENT_USER)).getUuid());
        assertEquals(DbUtil.DEFAULT_TEANT_ID, session.getAttribute(SessionUtil.TEANT_ID));

        // The same session now passes the interceptor, and /user resolves to the user/user view.
        assertEquals("user/user", mvc.perform(get("/user").session(session)).andExpect(status().isOk()).andReturn().getModelAndView().getViewName());
    }

    @Test
    void wrongPasswordAndUnknownNameGiveTheirCodes() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Both failures go through one session, so the final null check covers a wrong password
        // and an unknown name together.
        JSONObject wrong = login(session, "admin", "nope");
        assertEquals(ErrCode.WRONG_PASSWORD.getErrcode(), wrong.getString("errCode"));
        assertEquals(ErrCode.WRONG_PASSWORD.getErrmsg(), wrong.getString("errMsg"));
        assertEquals(ErrCode.LOGIN_NAME_NOT_EXIST.getErrcode(), login(session, "nobody", "admin").getString("errCode"));
        // Neither failed attempt may leave a user in the session.
        assertNull(session.getAttribute(SessionUtil.CURRENT_USER));
    }

    @Test
    void requestsWithoutASessionUserAreSentToTheLoginPage() throws Exception {
        // Without a session user, both GET and POST requests are redirected to the root.
        mvc.perform(get("/user")).andExpect(redirectedUrl("/"));
        mvc.perform(post("/role/getData")).andExpect(redirectedUrl("/"));
        // The /login path itself is not redirected, so a login can be posted without a session.
        mvc.perform(get("/login")).andExpect(status().isOk());
        // Under the context path /app, the redirect target keeps that prefix.
        mvc.perform(get("/app/user").contextPath("/app")).andExpect(redirectedUrl("/app/"));
    }
}
