/*
 * Opens a SQLite database through JDBC and loads JSON exports into its tables. open creates the
 * parent folder, enables foreign keys and WAL journaling, optionally drops every user view and
 * table, then applies the registered SQL views. importJsonToTable parses the JSON, calls
 * DbStoreDDL.recreateTable, reads the table's real columns, and inserts all rows inside one
 * transaction, so an insert failure rolls back the batch.
 */
package com.syrolio.cpiview.db

import groovy.json.JsonSlurper
import groovy.sql.Sql
import java.sql.Connection
import java.sql.DriverManager

class DbStore {

    static Sql open(File dbFile) {
        return open(dbFile, false)
    }
    static Sql open(File dbFile, boolean reset) {
        //create path if it does not exist
        dbFile.parentFile?.mkdirs()

        String url = "jdbc:sqlite:${dbFile.absolutePath}"
        Connection conn = DriverManager.getConnection(url)
        conn.createStatement().withCloseable { st ->
            st.execute("PRAGMA foreign_keys = ON;")
            st.execute("PRAGMA journal_mode = WAL;")
        }
        Sql sql = new Sql(conn)
        if (reset) {
            resetDatabase(sql)
        }
        // (re)apply SQL-defined views
        SqlViewRegistry.applyAll(sql)
        return sql
    }
    static void resetDatabase(Sql sql) {
        // Drop all user views
        sql.rows("SELECT name FROM sqlite_master WHERE type = 'view'").each { row ->
            String name = row.name
            // Objects whose names start with sqlite_ belong to SQLite and are kept.
            if (name != null && !name.startsWith('sqlite_')) {
                sql.execute("DROP VIEW IF EXISTS " + qIdent(name))
            }
        }
        // Drop all user tables
        sql.rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'").each { row ->
            String name = row.name
            sql.execute("DROP TABLE IF EXISTS " + qIdent(name))
        }
    }
    static String qIdent(String name) {
        // Quotes are doubled, so a"b becomes "a""b".
        return '"' + name.replace('"', '""') + '"'
    }
    static void importJsonToTable(Sql sql, String tenantId, String tableName, String capturedAt, String jsonText, int logEvery = 5000, String origin) {
        def root = new JsonSlurper().parseText(jsonText)
        def rows = []
        Long total = 0

        // Any origin other than odata or bpmn leaves rows empty, so the table is created but gets
        // no data.
        if (origin == "odata") {
            // OData format: { "d": { "results": rows } }
            rows = root?.d?.results ?: []
        }
        if (origin == "bpmn") {
            rows = root ?: []
        }

        total = rows.size()

        DbStoreDDL.recreateTable(sql, tableName)
        Set tableColumns = getTableColumns(sql, tableName)

        // Determine columns: tenant_id and captured_at always come first, then the keys of the first row that exist in the table
        def fixedColumns = ["tenant_id", "captured_at"]
        def jsonColumns = []
        if (total > 0) {
            // Only the first row's keys pick the columns: keys the table lacks are dropped, and
            // keys found only in later rows are ignored.
            jsonColumns = rows[0].keySet().findAll{ tableColumns.contains(it) }
        }
        def columns = fixedColumns + jsonColumns

        // If there is no data, do not insert
        if (total == 0) {
            println "Table ${tableName}: 0 rows (empty JSON), table created but no data inserted."
            return
        }

        String colList = columns.join(', ')
        String placeholders = columns.collect { '?' }.join(', ')
        String sqlInsert = "INSERT INTO ${qIdent(tableName)} (${colList}) VALUES (${placeholders})"

        long t0 = System.currentTimeMillis()
        sql.withTransaction {
            Long inserted = 0
            rows.each { r ->
                def values = [tenantId, capturedAt] + jsonColumns.collect { c -> r[c]?.toString() }
                sql.execute(sqlInsert, values)
                inserted++
                if (logEvery > 0 && inserted % logEvery == 0) {
                    println "Table ${tableName}: ${inserted}/${total} rows inserted."
                }
            }
        }
        long t1 = System.currentTimeMillis()
        println "Table ${tableName}: ${total}/${total} rows inserted in ${t1-t0} ms."
    }

    static Set<String> getTableColumns(Sql sql, String tableName) {
        def rows = sql.rows("PRAGMA table_info(" + qIdent(tableName) + ")")
        return rows.collect { it.name as String }.findAll { it != null }.toSet()
    }
}
