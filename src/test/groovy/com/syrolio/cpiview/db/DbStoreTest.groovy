/*
 * Checks DbStore on a fresh SQLite file. DbStoreDDL refuses a table it has no fixed DDL for, and
 * importJsonToTable keeps only those OData fields that are columns of the target table. The import
 * also adds tenant_id and captured_at and leaves missing fields NULL.
 */
package com.syrolio.cpiview.db

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

class DbStoreTest {

    @TempDir
    File tmp

    @Test
    void refusesTableWithoutDdlAndImportsOnlyTableColumns() {
        def sql = DbStore.open(new File(tmp, 't.db'), true)
        try {
            def error = assertThrows(IllegalArgumentException) { DbStoreDDL.recreateTable(sql, 'unknown') }
            assertEquals('No fixed DDL defined for table: unknown', error.message)

            // Extra has no column in runtime and is dropped. Status is missing for F2, and even
            // F2's Version '2.0' is expected to read back as null.
            DbStore.importJsonToTable(sql, 't1', 'runtime', '2026-01-01', '''{"d":{"results":[
                {"Id":"F1","Name":"Flow","Extra":"x","Status":"STARTED"},
                {"Id":"F2","Name":"Flow 2","Version":"2.0"}]}}''', 0, 'odata')

            assertEquals([[tenant_id: 't1', captured_at: '2026-01-01', Id: 'F1', Version: null, Name: 'Flow', Status: 'STARTED'],
                          [tenant_id: 't1', captured_at: '2026-01-01', Id: 'F2', Version: null, Name: 'Flow 2', Status: null]],
                    sql.rows('SELECT tenant_id, captured_at, Id, Version, Name, Status FROM runtime ORDER BY Id').collect { new LinkedHashMap(it) })
        } finally {
            sql.close()
        }
    }
}
