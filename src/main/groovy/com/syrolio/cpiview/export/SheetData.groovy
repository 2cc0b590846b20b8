/*
 * Holds a named table of header strings and rows of untyped cells, with no check on row lengths.
 */
package com.syrolio.cpiview.export

class SheetData {
    String name
    List<String> headers
    List<List<Object>> rows
}
