/*
 * Gathers one instance of each view class into a fixed, ordered list and creates the views by
 * running each one's DDL on a shared Sql connection. The list order is the execution order. So if
 * any view's DDL refers to another view, the referenced view has to appear earlier in the list.
 * Nothing here checks names for duplicates.
 */
package com.syrolio.cpiview.db

import com.syrolio.cpiview.db.sqlview.BpmnActivityPropertySqlView
import com.syrolio.cpiview.db.sqlview.BpmnActivitySqlView
import com.syrolio.cpiview.db.sqlview.BpmnChannelPropertySqlView
import com.syrolio.cpiview.db.sqlview.BpmnChannelSqlView
import com.syrolio.cpiview.db.sqlview.BpmnContentModifierSqlView
import com.syrolio.cpiview.db.sqlview.BpmnGroovyScriptSqlView
import com.syrolio.cpiview.db.sqlview.BpmnMessageMappingSqlView
import com.syrolio.cpiview.db.sqlview.BpmnParticipantSqlView
import com.syrolio.cpiview.db.sqlview.BpmnTimerSqlView
import com.syrolio.cpiview.db.sqlview.BpmnXSLTMappingSqlView
import com.syrolio.cpiview.db.sqlview.ConfigurationSqlView
import com.syrolio.cpiview.db.sqlview.IFlowSqlView
import com.syrolio.cpiview.db.sqlview.MessageMappingSqlView
import com.syrolio.cpiview.db.sqlview.PackageSqlView
import com.syrolio.cpiview.db.sqlview.ResourceSqlView
import com.syrolio.cpiview.db.sqlview.RuntimeSqlView
import com.syrolio.cpiview.db.sqlview.ScriptCollectionSqlView
import com.syrolio.cpiview.db.sqlview.SecKeystoreEntrySqlView
import com.syrolio.cpiview.db.sqlview.SecOAuth2ClientCredentialSqlView
import com.syrolio.cpiview.db.sqlview.SecSecureParameterSqlView
import com.syrolio.cpiview.db.sqlview.SecUserCredentialSqlView
import com.syrolio.cpiview.db.sqlview.ValueMappingSqlView

import groovy.sql.Sql

/**
 * 注册所有 SqlView 定义。
 */
class SqlViewRegistry {
    /**
     * Builds new view instances on every call, so each caller gets its own list that it may
     * reorder or filter without affecting later calls.
     */
    static List<SqlView> all() {
        // Groovy accepts the trailing comma after the last element, so views can be appended
        // without editing the previous line.
        [
            // 包
            new PackageSqlView(),
            // 工件属性
            new IFlowSqlView(),
            new ConfigurationSqlView(),
            new RuntimeSqlView(),
            new MessageMappingSqlView(),
            new ValueMappingSqlView(),
            new ScriptCollectionSqlView(),
            new ResourceSqlView(),
            // 通信渠道
            new BpmnParticipantSqlView(),
            new BpmnChannelSqlView(),
            new BpmnChannelPropertySqlView(),
            // 安全材料摘要
            new SecUserCredentialSqlView(),
            new SecOAuth2ClientCredentialSqlView(),
            new SecSecureParameterSqlView(),
            new SecKeystoreEntrySqlView(),
            // 活动明细（Groovy/Message Map/Content Modifier/XSLT/Timer）
            new BpmnGroovyScriptSqlView(),
            new BpmnActivitySqlView(),
            new BpmnActivityPropertySqlView(),
            new BpmnContentModifierSqlView(),
            new BpmnMessageMappingSqlView(),
            new BpmnXSLTMappingSqlView(),
            new BpmnTimerSqlView(),
        ]
    }

    /**
     * There is no catch or rollback here: an exception from one view's execute stops the loop.
     * Views applied before it stay created, and the ones after it are never run.
     */
    static void applyAll(Sql sql) {
        // Each apply issues its own execute call, so the views are created one statement at a time
        // in list order.
        all().each { it.apply(sql) }
    }
}
