/*
 * End-to-end tests of the view command. After analyze has run on a tenant written by
 * Cli.writeTenant, view must build the SQLite file <tenant>/<tenant>.db, whose views join channels
 * with iflow names and hold the configuration rows. It must also write 22 workbooks named
 * t1_*.xlsx into the output folder. The second test covers a missing input folder, an input with
 * no tenants, and a tenant that has no analysis.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.Cli
import groovy.sql.Sql
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

class ViewCommandTest {

    @TempDir
    File tmp

    @Test
    void loadsDatabaseAndWritesOneWorkbookPerView() {
        File input = new File(tmp, 'input')
        File output = new File(tmp, 'output')
        Cli.writeTenant(input, 't1', [Host: 'https://erp.example.com', Cred: 'erp_user'])
        // The analyze output is the input of view; the result of analyze is not checked here.
        Cli.run('analyze', '-i', input.path)

        Cli cli = Cli.run('view', '-d', input.path, '-o', output.path)

        assertEquals(0, cli.exitCode, cli.err)
        Sql sql = Sql.newInstance('jdbc:sqlite:' + new File(input, 't1/t1.db').path)
        try {
            def row = sql.firstRow('SELECT chn_iflow_name, chn_address FROM v_bpmn_channel')
            assertEquals(['Flow One', 'https://erp.example.com/api'], [row.chn_iflow_name, row.chn_address])
            // The two configuration parameters, Host and Cred, give two rows.
            assertEquals(2, sql.firstRow('SELECT COUNT(*) AS c FROM v_configuration').c)
        } finally {
            sql.close()
        }
        assertEquals(22, output.listFiles().count { it.name.startsWith('t1_') && it.name.endsWith('.xlsx') })
        // Each workbook has a sheet named after its view. Row 0 is the header, so lastRowNum 1
        // means exactly one data row, and the address column is found by its header text rather
        // than by position.
        new XSSFWorkbook(new File(output, 't1_iflow_channel.xlsx')).withCloseable { wb ->
            def sheet = wb.getSheet('v_bpmn_channel')
            assertEquals(1, sheet.lastRowNum)
            int addressColumn = sheet.getRow(0).find { it.stringCellValue == 'chn_address' }.columnIndex
            assertEquals('https://erp.example.com/api', sheet.getRow(1).getCell(addressColumn).stringCellValue)
        }
    }

    @Test
    void reportsMissingInputNoTenantsAndSkipsTenantWithoutAnalysis() {
        assertTrue(Cli.run('view', '-d', new File(tmp, 'absent').path).err.contains('Input directory not found'))
        assertTrue(Cli.run('view', '-d', tmp.path).out.contains('No tenant folders found'))

        // t2 has downloaded data but no analysis, so view skips it and creates no output folder.
        Cli.writeTenant(tmp, 't2', [:])
        Cli skipped = Cli.run('view', '-d', tmp.path, '-o', new File(tmp, 'out').path)
        assertTrue(skipped.out.contains("Skip tenant 't2'"))
        assertFalse(new File(tmp, 'out').exists())
    }
}
