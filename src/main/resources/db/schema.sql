-- Tables of one tenant's database; run with that database as the current one.
CREATE TABLE IF NOT EXISTS user_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64), loginName VARCHAR(255), passwordChecksum VARCHAR(64), nickName VARCHAR(255),
    deptUuid VARCHAR(64), config TEXT, tstamp DATETIME, deleteFlag INT, isEnable BOOLEAN,
    userfield VARCHAR(1024), adminflag BOOLEAN, canDelete BOOLEAN,
    KEY (uuid), KEY (loginName)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64), roleName VARCHAR(255), tstamp DATETIME, userfield VARCHAR(1024), canDelete BOOLEAN,
    KEY (uuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_dept (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64), deptName VARCHAR(255), deptType VARCHAR(64), parent VARCHAR(64), tstamp DATETIME,
    userfield VARCHAR(1024), canDelete BOOLEAN,
    KEY (uuid), KEY (parent)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64), groupName VARCHAR(255), canDelete BOOLEAN,
    KEY (uuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_action (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    actionKey VARCHAR(128), actionName VARCHAR(255), menuKey VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_menu (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    menuKey VARCHAR(128), menuName VARCHAR(255), parentMenuKey VARCHAR(128), menuSeq INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_user_role_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    userUuid VARCHAR(64), roleUuid VARCHAR(64),
    KEY (userUuid), KEY (roleUuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_user_dept_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    userUuid VARCHAR(64), deptUuid VARCHAR(64),
    KEY (userUuid), KEY (deptUuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_user_group_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    groupUuid VARCHAR(64), userUuid VARCHAR(64),
    KEY (groupUuid), KEY (userUuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_role_action_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    actionKey VARCHAR(128), roleUuid VARCHAR(64),
    KEY (roleUuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_role_menu_link (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    menuKey VARCHAR(128), roleUuid VARCHAR(64),
    KEY (roleUuid)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ext_column (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tableName VARCHAR(128), columnName VARCHAR(128), columnDislpayName VARCHAR(255), columnType VARCHAR(32),
    columnTypeMetaData VARCHAR(2048), defaultValue VARCHAR(1024), columnOrder INT, notNull BOOLEAN,
    display BOOLEAN, indexEnable BOOLEAN, indexName VARCHAR(160), indexType VARCHAR(32), indexAlgorithm VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

-- ConfigServiceImpl (default tenant) and ConfigServiceMultitenantImpl (every tenant)
CREATE TABLE IF NOT EXISTS sys_config (
    configKey VARCHAR(255) PRIMARY KEY, configValue TEXT
) DEFAULT CHARSET = utf8mb4;

-- TenantConfigServiceImpl: one table in the default tenant's database, rows filtered by tenantId
CREATE TABLE IF NOT EXISTS sys_tenant_config (
    tenantId BIGINT NOT NULL, configKey VARCHAR(255) NOT NULL, configValue TEXT,
    PRIMARY KEY (tenantId, configKey)
) DEFAULT CHARSET = utf8mb4;
