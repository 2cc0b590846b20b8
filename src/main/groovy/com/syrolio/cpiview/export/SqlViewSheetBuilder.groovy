/*
 * Reads every column of a view, or at most limit rows when limit is positive, into a SheetData
 * whose headers come from the first row's keys, so an empty view gives no headers.
 */
package com.syrolio.cpiview.export

import groovy.sql.Sql

class SqlViewSheetBuilder {
    static SheetData fromView(Sql sql, String viewName, int limit = 0) {
        long count = sql.firstRow("SELECT COUNT(*) AS c FROM " + viewName).c
        print "${count} rows"
        String q = "SELECT * FROM ${viewName}"
        if (limit > 0) q += " LIMIT ${limit}"
        def rowsRaw = sql.rows(q)
        def headers = rowsRaw ? rowsRaw[0].keySet().toList() : []
        // Each row becomes a list of values in header order, so all rows line up with the same
        // columns.
        def rows    = rowsRaw.collect { r -> headers.collect { h -> r[h] } }
        return new SheetData(name: viewName, headers: headers, rows: rows)
    }
}
