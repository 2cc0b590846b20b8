/*
 * Defines a named SQL view whose DDL text is executed as-is on a Groovy Sql connection.
 */
package com.syrolio.cpiview.db

import groovy.sql.Sql

/**
 * SQL 视图 Trait，每个视图实现此 Trait。
 */
trait SqlView {
    abstract String name()
    abstract String ddl()

    void apply(Sql sql) {
        sql.execute(ddl())
    }
}
