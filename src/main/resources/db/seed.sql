-- The default tenant's first data: admin (password "admin", stored as MD5) with the admin role,
-- one department, the menus of the four admin pages with one action each, and enableTab off.
INSERT INTO user_dept (uuid, deptName, deptType, parent, tstamp, userfield, canDelete)
    VALUES ('headquarters', '总部', '', '', NOW(), '', TRUE);
INSERT INTO user_user (uuid, loginName, passwordChecksum, nickName, deptUuid, config, tstamp, deleteFlag, isEnable, userfield, adminflag, canDelete)
    VALUES ('admin', 'admin', '21232f297a57a5a743894a0e4a801fc3', '管理员', 'headquarters', '', NOW(), 0, TRUE, '', TRUE, FALSE);
INSERT INTO user_user_dept_link (userUuid, deptUuid) VALUES ('admin', 'headquarters');
INSERT INTO user_role (uuid, roleName, tstamp, userfield, canDelete) VALUES ('admin', '管理员', NOW(), '', FALSE);
INSERT INTO user_user_role_link (userUuid, roleUuid) VALUES ('admin', 'admin');
INSERT INTO user_menu (menuKey, menuName, parentMenuKey, menuSeq) VALUES
    ('user', '用户管理', '', 1), ('role', '角色管理', '', 2), ('dept', '部门管理', '', 3), ('usergroup', '用户组管理', '', 4);
INSERT INTO user_action (actionKey, actionName, menuKey) VALUES
    ('user_manage', '管理用户', 'user'), ('role_manage', '管理角色', 'role'),
    ('dept_manage', '管理部门', 'dept'), ('usergroup_manage', '管理用户组', 'usergroup');
INSERT INTO user_role_menu_link (menuKey, roleUuid) SELECT menuKey, 'admin' FROM user_menu;
INSERT INTO user_role_action_link (actionKey, roleUuid) SELECT actionKey, 'admin' FROM user_action;
INSERT INTO sys_config (configKey, configValue) VALUES ('enableTab', 'false');
