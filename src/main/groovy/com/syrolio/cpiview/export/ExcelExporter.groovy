/*
 * Writes a list of SheetData entries into one .xlsx file, one worksheet each. write gives every
 * sheet a bold header row and then its data rows, freezes the header, sizes the header columns and
 * adds a filter; the helpers type cell values, shorten long text, clean sheet names and cap
 * widths. The workbook stays in memory until every sheet is filled, then it is saved.
 */
package com.syrolio.cpiview.export

import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.ss.util.CellRangeAddress

class ExcelExporter {
    /**
     * Excel's per-cell character limit; longer text is cut to 32747 characters plus a 14-character
     * marker (32761).
     */
    private static final int EXCEL_CELL_LIMIT = 32767

    void write(File outFile, List<SheetData> sheets) {
        outFile.parentFile?.mkdirs()
        Workbook wb = new XSSFWorkbook()
        CellStyle headerStyle = headerStyle(wb)

        sheets.each { s ->
            String sheetName = safeSheetName(s.name)
            println("Sheet: " + sheetName)
            Sheet sheet = wb.createSheet(sheetName)

            def hr = sheet.createRow(0)
            s.headers.eachWithIndex { h, c ->
                def cell = hr.createCell(c)
                cell.setCellValue(h)
                cell.setCellStyle(headerStyle)
            }

            // Freezes row 0 so the headers stay visible while scrolling.
            sheet.createFreezePane(0, 1)

            s.rows.eachWithIndex { r, ri ->
                def er = sheet.createRow(ri + 1)
                r.eachWithIndex { v, ci -> writeCell(er.createCell(ci), v) }
            }
            
            // Auto-size columns, at most 50 characters wide
            Integer MAX_COL_CHARS = 50
            // Only columns that have a header are sized, so data cells beyond the headers keep the
            // default width.
            s.headers.size().times { c -> autoSizeWithMaxWidth(sheet, c, MAX_COL_CHARS) }

            // Without headers lastCol would be -1, so no filter is added.
            if (!s.headers.isEmpty()) {
                int lastRow = sheet.getLastRowNum()
                int lastCol = s.headers.size() - 1
                sheet.setAutoFilter(new CellRangeAddress(0, lastRow, 0, lastCol))
            }
        }
        
            outFile.withOutputStream { os -> wb.write(os) }
            wb.close()
    }
    private static void writeCell(Cell cell, Object v) {
        if (v == null) {
            cell.setBlank()
            return
        }
        if (v instanceof Number) {
            cell.setCellValue(((Number) v).doubleValue())
            return
        }
        if (v instanceof Boolean) {
            cell.setCellValue((Boolean) v)
            return
        }

        String text = String.valueOf(v)
        if (text.length() > EXCEL_CELL_LIMIT) {
            String truncated = text.substring(0, EXCEL_CELL_LIMIT - 20)
            cell.setCellValue(truncated + "...(TRUNCATED)")
        } else {
            cell.setCellValue(text)
        }
    }

    private static CellStyle headerStyle(Workbook wb) {
        def style = wb.createCellStyle()
        def font = wb.createFont()
        font.setBold(true)
        style.setFont(font)
        style
    }

    private static String safeSheetName(String name) {
        // Replaces the characters Excel forbids in sheet names and applies its 31-character limit.
        String  s = (name ?: "Sheet").replaceAll(/[:\\\/\?\*\[\]]/, "_")
        if (s.length() > 31)  s = s.substring(0, 31)
        s
    }
    
    /**
     * Auto-size a column with a maximum width limit
     * @param sheet The sheet containing the column
     * @param colIndex Column index to auto-size
     * @param maxChars Maximum width in characters (e.g., 50)
     */
    private static void autoSizeWithMaxWidth(Sheet sheet, int colIndex, int maxChars) {
        sheet.autoSizeColumn(colIndex)
        
        // Extra padding for headers
        final int HEADER_PAD_CHARS = 3
        // Example: an autosized 10-character column gives 2560 + 768 = 3328 units; a 60-character
        // one gives 16128, capped to 12800.
        final int width = sheet.getColumnWidth(colIndex) + (HEADER_PAD_CHARS * 256)
        
        // Calculate max width in Excel units (256 units = 1 character)
        int maxWidth = maxChars * 256
        int actualWidth = Math.min(width, maxWidth)
        sheet.setColumnWidth(colIndex, actualWidth)
    }
    
}
