/*
 * Rebuilds one named database table from a fixed column list. recreateTable takes an open
 * groovy.sql.Sql connection and a table name, and picks the matching private builder through a
 * string switch. That builder issues exactly two statements in order, DROP TABLE IF EXISTS and
 * then CREATE TABLE, so any rows the table held are discarded and the caller gets an empty table
 * whose columns are all typed TEXT. The class keeps no state, and all database work goes through
 * the Sql argument. A name with no builder fails with IllegalArgumentException before any
 * statement runs.
 */
package com.syrolio.cpiview.db

import groovy.sql.Sql

class DbStoreDDL {

    /**
     * Dispatches over 22 literal table names, one case per private builder. The match is exact and
     * case-sensitive, so 'Iflow' or ' iflow' reaches the default branch. A builder runs only after
     * a literal matched, so the tableName it concatenates into its DROP statement always equals
     * the name hard-coded in its CREATE statement.
     */
    static void recreateTable(Sql sql, String tableName) {
        // Groovy compares a String case label with equality, so a null tableName matches no case
        // and lands in default, giving the message "No fixed DDL defined for table: null".
        switch (tableName) {

            case 'bpmn_activity':
                bpmn_activity(sql, tableName)
                break

            case 'bpmn_activity_property':
                bpmn_activity_property(sql, tableName)
                break

            case 'bpmn_channel':
                bpmn_channel(sql, tableName)
                break

            case 'bpmn_channel_property':
                bpmn_channel_property(sql, tableName)
                break

            case 'bpmn_content_modifier':
                bpmn_content_modifier(sql, tableName)
                break

            case 'bpmn_groovy_script':
                bpmn_groovy_script(sql, tableName)
                break

            case 'bpmn_message_mapping':
                bpmn_message_mapping(sql, tableName)
                break

            case 'bpmn_participant':
                bpmn_participant(sql, tableName)
                break

            case 'bpmn_timer':
                bpmn_timer(sql, tableName)
                break

            case 'bpmn_xslt_mapping':
                bpmn_xslt_mapping(sql, tableName)
                break

            case 'configuration':
                configuration(sql, tableName)
                break

            case 'iflow':
                iflow(sql, tableName)
                break

            case 'message_mapping':
                message_mapping(sql, tableName)
                break

            case 'package':
                // The 'package' label routes to the method spelled Package, and that method still
                // creates the lowercase table package.
                Package(sql, tableName)
                break

            case 'resource':
                resource(sql, tableName)
                break

            case 'runtime':
                runtime(sql, tableName)
                break

            case 'script_collection':
                script_collection(sql, tableName)
                break

            case 'security_keystore_entry':
                security_keystore_entry(sql, tableName)
                break

            case 'security_oauth2_client_credential':
                security_oauth2_client_credential(sql, tableName)
                break

            case 'security_secure_parameter':
                security_secure_parameter(sql, tableName)
                break

            case 'security_user_credential':
                security_user_credential(sql, tableName)
                break

            case 'value_mapping':
                value_mapping(sql, tableName)
                break

            default:
                // Thrown before any SQL runs, so an unknown name leaves the database exactly as it
                // was; callers that loop over names stop at the first unknown one unless they
                // catch this.
                throw new IllegalArgumentException("No fixed DDL defined for table: ${tableName}")
        }
    }

    /**
     * Activity rows tie an id and name to their process (processId, processName), iflowId and
     * packageId, plus type, subtype and component version. Like every builder here, it drops and
     * then creates in two separate execute calls, and nothing in this class opens a transaction.
     * If the CREATE fails after the DROP succeeded, the table is left absent.
     */
    private static void bpmn_activity(Sql sql, String tableName) {
        // IF EXISTS lets the first run, when no table exists yet, go through; a later run resets
        // the table. Without the drop, a plain CREATE TABLE would fail once the table exists.
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        // Declares no primary key, NOT NULL or UNIQUE constraint, so the same id can be inserted
        // any number of times. Every column is TEXT, so captured_at and version values are stored
        // and compared as text: '10' sorts before '9'.
        sql.execute('''
            CREATE TABLE bpmn_activity (
                tenant_id        TEXT,
                captured_at      TEXT,
                id               TEXT,
                name             TEXT,
                processId        TEXT,
                processName      TEXT,
                iflowId          TEXT,
                packageId        TEXT,
                activityType     TEXT,
                subActivityType  TEXT,
                componentVersion TEXT,
                cmdVariantUri    TEXT
            );
        ''')
    }

    /**
     * One row per property of an activity, keyed by the key column. It keeps the value as written
     * (rawValue) next to its resolved form (resolvedValue), so both can be queried side by side.
     * The activity context columns repeat here instead of pointing at bpmn_activity.
     */
    private static void bpmn_activity_property(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_activity_property (
                tenant_id        TEXT,
                captured_at      TEXT,
                packageId        TEXT,
                iflowId          TEXT,
                processId        TEXT,
                processName      TEXT,
                activityId       TEXT,
                activityName     TEXT,
                activityType     TEXT,
                subActivityType  TEXT,
                componentVersion TEXT,
                key              TEXT,
                rawValue         TEXT,
                resolvedValue    TEXT
            );
        ''')
    }

    /**
     * Many connection settings come as pairs, such as address with addressKey, resource with
     * resourceKey and credentialName with credentialNameKey, giving each setting a second column
     * of its own. The participantId and participantName columns link a channel to rows of
     * bpmn_participant by value only; no foreign key is declared.
     */
    private static void bpmn_channel(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_channel (
                tenant_id                TEXT,
                captured_at              TEXT,
                id                       TEXT,
                name                     TEXT,
                type                     TEXT,
                participantId            TEXT,
                participantName          TEXT,
                iflowId                  TEXT,
                packageId                TEXT,
                componentType            TEXT,
                messageProtocol          TEXT,
                transportProtocol        TEXT,
                messageProtocolVersion   TEXT,
                transportProtocolVersion TEXT,
                system                   TEXT,
                address                  TEXT,
                addressKey               TEXT,
                resource                 TEXT,
                resourceKey              TEXT,
                authenticationMethod     TEXT,
                authenticationMethodKey  TEXT,
                credentialName           TEXT,
                credentialNameKey        TEXT,
                keyAlias                 TEXT,
                keyAliasKey              TEXT,
                locationId               TEXT,
                locationIdKey            TEXT
            );
        ''')
    }

    /**
     * Holds the same key, rawValue and resolvedValue triple as bpmn_activity_property, scoped to a
     * channel and its participant instead of an activity.
     */
    private static void bpmn_channel_property(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_channel_property (
                tenant_id       TEXT,
                captured_at     TEXT,
                packageId       TEXT,
                iflowId         TEXT,
                participantId   TEXT,
                participantName TEXT,
                channelId       TEXT,
                channelName     TEXT,
                key             TEXT,
                rawValue        TEXT,
                resolvedValue   TEXT
            );
        ''')
    }

    /**
     * Each row describes one entry of a content modifier through the row* columns. Both rowValue
     * and rowDefault carry a Resolved companion, so a single entry fills four value columns. The
     * activity columns that follow identify which step the entry belongs to.
     */
    private static void bpmn_content_modifier(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_content_modifier (
                tenant_id          TEXT,
                captured_at        TEXT,
                rowTable           TEXT,
                rowAction          TEXT,
                rowType            TEXT,
                rowName            TEXT,
                rowDatatype        TEXT,
                rowValue           TEXT,
                rowValueResolved   TEXT,
                rowDefault         TEXT,
                rowDefaultResolved TEXT,
                activityType       TEXT,
                componentVersion   TEXT,
                id                 TEXT,
                iflowId            TEXT,
                name               TEXT,
                packageId          TEXT,
                processId          TEXT,
                processName        TEXT,
                subActivityType    TEXT
            );
        ''')
    }

    /**
     * Keeps the script text together with its bundle id and the function name, followed by the
     * usual activity context columns.
     */
    private static void bpmn_groovy_script(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_groovy_script (
                tenant_id        TEXT,
                captured_at      TEXT,
                script           TEXT,
                scriptBundleId   TEXT,
                scriptFunction   TEXT,
                activityType     TEXT,
                componentVersion TEXT,
                id               TEXT,
                iflowId          TEXT,
                name             TEXT,
                packageId        TEXT,
                processId        TEXT,
                processName      TEXT,
                subActivityType  TEXT
            );
        ''')
    }

    /**
     * Mapping columns are spelled inconsistently (mappingname, mappinguri, mappingpath beside
     * mappingType, mappingReference). Queries must use the spellings exactly as declared here.
     */
    private static void bpmn_message_mapping(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_message_mapping (
                tenant_id              TEXT,
                captured_at            TEXT,
                packageId              TEXT,
                iflowId                TEXT,
                processId              TEXT,
                processName            TEXT,
                id                     TEXT,
                name                   TEXT,
                activityType           TEXT,
                subActivityType        TEXT,
                componentVersion       TEXT,
                mappingType            TEXT,
                mappingReference       TEXT,
                messageMappingBundleId TEXT,
                mappingname            TEXT,
                mappinguri             TEXT,
                mappingSourceValue     TEXT,
                mappingpath            TEXT
            );
        ''')
    }

    /**
     * The smallest BPMN table, with id, name and type per participant in an iflow and package.
     * Channel tables refer back to it through participantId.
     */
    private static void bpmn_participant(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_participant (
                tenant_id   TEXT,
                captured_at TEXT,
                id          TEXT,
                name        TEXT,
                type        TEXT,
                iflowId     TEXT,
                packageId   TEXT
            );
        ''')
    }

    /**
     * Stores the schedule key in two forms, scheduleKey and scheduleKeyResolved, and keeps the
     * cron expression next to its time zone and a description column. ownerType, ownerId and
     * ownerName identify what the timer belongs to, and triggerId and triggerName identify its
     * trigger.
     */
    private static void bpmn_timer(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_timer (
                tenant_id           TEXT,
                captured_at         TEXT,
                packageId           TEXT,
                iflowId             TEXT,
                type                TEXT,
                ownerType           TEXT,
                ownerId             TEXT,
                ownerName           TEXT,
                triggerId           TEXT,
                triggerName         TEXT,
                componentVersion    TEXT,
                scheduleKey         TEXT,
                scheduleKeyResolved TEXT,
                cronExpression      TEXT,
                timeZone            TEXT,
                cronDescription     TEXT
            );
        ''')
    }

    /**
     * Shares mappingname, mappingpath and mappinguri with bpmn_message_mapping but adds
     * mappingoutputformat and mappingSource. Unlike the message mapping table, it has no bundle id
     * column.
     */
    private static void bpmn_xslt_mapping(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE bpmn_xslt_mapping (
                tenant_id           TEXT,
                captured_at         TEXT,
                mappingoutputformat TEXT,
                mappingname         TEXT,
                mappingpath         TEXT,
                mappinguri          TEXT,
                mappingSource       TEXT,
                activityType        TEXT,
                componentVersion    TEXT,
                id                  TEXT,
                iflowId             TEXT,
                name                TEXT,
                packageId           TEXT,
                processId           TEXT,
                processName         TEXT,
                subActivityType     TEXT
            );
        ''')
    }

    /**
     * Column names switch to leading capitals (IflowId, PackageId) here and in the non-BPMN tables
     * below, while the BPMN tables use iflowId and packageId. A join across the two groups must
     * name each side's column as declared.
     */
    private static void configuration(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE configuration (
                tenant_id      TEXT,
                captured_at    TEXT,
                ParameterKey   TEXT,
                ParameterValue TEXT,
                DataType       TEXT,
                Description    TEXT,
                IflowId        TEXT,
                PackageId      TEXT
            );
        ''')
    }

    /**
     * Keeps artifact metadata such as sender, receiver, and creator and modifier names and times,
     * plus ArtifactContent. Like all the other columns, ArtifactContent is declared TEXT.
     */
    private static void iflow(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE iflow (
                tenant_id       TEXT,
                captured_at     TEXT,
                Id              TEXT,
                Version         TEXT,
                PackageId       TEXT,
                Name            TEXT,
                Description     TEXT,
                Sender          TEXT,
                Receiver        TEXT,
                CreatedBy       TEXT,
                CreatedAt       TEXT,
                ModifiedBy      TEXT,
                ModifiedAt      TEXT,
                ArtifactContent TEXT
            );
        ''')
    }

    /**
     * Has the same column list as script_collection and value_mapping: Id, Version, PackageId,
     * Name, Description and ArtifactContent after the two leading columns. A change to one of the
     * three tables does not carry over to the others.
     */
    private static void message_mapping(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE message_mapping (
                tenant_id       TEXT,
                captured_at     TEXT,
                Id              TEXT,
                Version         TEXT,
                PackageId       TEXT,
                Name            TEXT,
                Description     TEXT,
                ArtifactContent TEXT
            );
        ''')
    }

    /**
     * The widest artifact table. Several columns that might hold flags, dates or lists
     * (PartnerContent, UpdateAvailable, CreationDate, Keywords, Countries) are plain TEXT, so each
     * keeps whatever text form the inserting code writes.
     */
    private static void Package(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE package (
                tenant_id         TEXT,
                captured_at       TEXT,
                Id                TEXT,
                Name              TEXT,
                ResourceId        TEXT,
                Description       TEXT,
                ShortText         TEXT,
                Version           TEXT,
                Vendor            TEXT,
                PartnerContent    TEXT,
                UpdateAvailable   TEXT,
                Mode              TEXT,
                SupportedPlatform TEXT,
                ModifiedBy        TEXT,
                CreationDate      TEXT,
                ModifiedDate      TEXT,
                CreatedBy         TEXT,
                Products          TEXT,
                Keywords          TEXT,
                Countries         TEXT,
                Industries        TEXT,
                LineOfBusiness    TEXT,
                PackageContent    TEXT
            );
        ''')
    }

    /**
     * ResourceSize is TEXT with its unit in a separate ResourceSizeUnit column, so numeric
     * comparisons on size need a cast and a check that the units match. IflowId and PackageId
     * place each resource under its iflow and package.
     */
    private static void resource(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE resource (
                tenant_id              TEXT,
                captured_at            TEXT,
                Name                   TEXT,
                ResourceType           TEXT,
                ReferencedResourceType TEXT,
                ResourceSize           TEXT,
                ResourceSizeUnit       TEXT,
                ResourceContent        TEXT,
                IflowId                TEXT,
                PackageId              TEXT
            );
        ''')
    }

    /**
     * Each row records an Id, Version, Name and Type with DeployedBy, DeployedOn and Status. There
     * is no PackageId column, so rows here cannot be tied to a package by this table alone.
     */
    private static void runtime(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE runtime (
                tenant_id   TEXT,
                captured_at TEXT,
                Id          TEXT,
                Version     TEXT,
                Name        TEXT,
                Type        TEXT,
                DeployedBy  TEXT,
                DeployedOn  TEXT,
                Status      TEXT
            );
        ''')
    }

    /**
     * Identical in columns to message_mapping and value_mapping; only the table name differs.
     */
    private static void script_collection(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE script_collection (
                tenant_id       TEXT,
                captured_at     TEXT,
                Id              TEXT,
                Version         TEXT,
                PackageId       TEXT,
                Name            TEXT,
                Description     TEXT,
                ArtifactContent TEXT
            );
        ''')
    }

    /**
     * Keystore entries carry certificate details: validity bounds, serial number, signature
     * algorithm, curve, subject and issuer DN, and three fingerprint columns. Owner and created
     * and modified metadata follow. Hexalias and Alias are separate columns, and neither is
     * declared unique.
     */
    private static void security_keystore_entry(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE security_keystore_entry (
                tenant_id          TEXT,
                captured_at        TEXT,
                Hexalias           TEXT,
                Alias              TEXT,
                KeyType            TEXT,
                KeySize            TEXT,
                ValidNotBefore     TEXT,
                ValidNotAfter      TEXT,
                SerialNumber       TEXT,
                SignatureAlgorithm TEXT,
                EllipticCurve      TEXT,
                Validity           TEXT,
                SubjectDN          TEXT,
                IssuerDN           TEXT,
                Version            TEXT,
                FingerprintSha1    TEXT,
                FingerprintSha256  TEXT,
                FingerprintSha512  TEXT,
                Type               TEXT,
                Owner              TEXT,
                LastModifiedBy     TEXT,
                LastModifiedTime   TEXT,
                CreatedBy          TEXT,
                CreatedTime        TEXT,
                Status             TEXT
            );
        ''')
    }

    /**
     * Each named client credential keeps its token endpoint, client id and secret, authentication
     * mode, scope with its content type, resource and audience. The Type, DeployedBy, DeployedOn
     * and Status columns follow the same trailing pattern as runtime.
     */
    private static void security_oauth2_client_credential(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE security_oauth2_client_credential (
                tenant_id            TEXT,
                captured_at          TEXT,
                Name                 TEXT,
                Description          TEXT,
                TokenServiceUrl      TEXT,
                ClientId             TEXT,
                ClientSecret         TEXT,
                ClientAuthentication TEXT,
                Scope                TEXT,
                ScopeContentType     TEXT,
                Resource             TEXT,
                Audience             TEXT,
                Type                 TEXT,
                DeployedBy           TEXT,
                DeployedOn           TEXT,
                Status               TEXT
            );
        ''')
    }

    /**
     * Holds one row per named parameter with its description and SecureParam value, followed by
     * the same deployment columns as the other security tables.
     */
    private static void security_secure_parameter(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE security_secure_parameter (
                tenant_id   TEXT,
                captured_at TEXT,
                Name        TEXT,
                Description TEXT,
                SecureParam TEXT,
                DeployedBy  TEXT,
                DeployedOn  TEXT,
                Status      TEXT
            );
        ''')
    }

    /**
     * Stores name, kind, description, user, password and company id, followed by the deployment
     * columns. User is used as a column name exactly as written.
     */
    private static void security_user_credential(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE security_user_credential (
                tenant_id   TEXT,
                captured_at TEXT,
                Name        TEXT,
                Kind        TEXT,
                Description TEXT,
                User        TEXT,
                Password    TEXT,
                CompanyId   TEXT,
                Type        TEXT,
                DeployedBy  TEXT,
                DeployedOn  TEXT,
                Status      TEXT
            );
        ''')
    }

    /**
     * Shares its column list with message_mapping and script_collection. The mapping content
     * itself sits in ArtifactContent as text, not as separate key and value rows.
     */
    private static void value_mapping(Sql sql, String tableName) {
        sql.execute("DROP TABLE IF EXISTS " + tableName)
        sql.execute('''
            CREATE TABLE value_mapping (
                tenant_id       TEXT,
                captured_at     TEXT,
                Id              TEXT,
                Version         TEXT,
                PackageId       TEXT,
                Name            TEXT,
                Description     TEXT,
                ArtifactContent TEXT
            );
        ''')
    }
}
