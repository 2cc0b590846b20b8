/*
 * Walks the BPMN call activities of each top-level process and its direct subprocesses, and turns
 * every Enricher activity into one flat BpmnActivityEnricher record per header or property row.
 * Activity properties come from BpmnProcessActivityAnalyzer.extractProperties. Component version
 * 1.1 stores rows as delimited text under prefixed keys, while other versions store XML row
 * fragments in headerTable and propertyTable. Each record gets shared fields from
 * BpmnActivityMapper.baseMap before its row cells are copied in, and all records land in one list.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivityEnricher
import com.syrolio.cpiview.util.XmlHelper

class BpmnActivityEnricherAnalyzer {

    /**
     * The root is navigated by GPath child names, so it must be the parsed element holding the
     * bpmn2:process nodes; iflowId and packageId pass through only to baseMap.
     */
    static List<BpmnActivityEnricher> analyze(root, String iflowId, String packageId) {
        List<BpmnActivityEnricher> enrichers = []
        (root.'bpmn2:process' + root.'bpmn2:process'.'bpmn2:subProcess').each { process ->
            process.'bpmn2:callActivity'.each { activity ->
                Map props = BpmnProcessActivityAnalyzer.extractProperties(activity)

                String activityType = props['activityType']
                if (BpmnProcessActivityAnalyzer.equalsIgnoreCase(activityType, 'Enricher')) {
                    BpmnActivityEnricher enricher = null

                    // This is an exact string match, so only '1.1' takes the text path and every
                    // other version, including null, falls to the XML path.
                    if (props['componentVersion'] == '1.1') {
                        // Header & Property in text format
                        def addEnricherByText = { String table, String prefix ->
                            props.each { key, value ->
                                if (key.startsWith(prefix)) {
                                    // Each property key that starts with the prefix gives one
                                    // record, and startsWith is case-sensitive.
                                    enricher = new BpmnActivityEnricher()

                                    enricher.rowTable = table
                                    BpmnActivityMapper.baseMap(enricher, process, activity, props, iflowId, packageId)

                                    // Cells are split on ':;' and each cell on ':=:'; for example
                                    // "Action:=:Create:;Name:=:h1" sets rowAction to Create and
                                    // rowName to h1, and unknown cell keys are ignored.
                                    value.split(':;').each {
                                        def cellSplit = it.split(':=:')
                                        def cellKey = cellSplit[0]
                                        def cellValue = null
                                        // A cell without ':=:' leaves its field null.
                                        if (cellSplit.size() > 1) cellValue = cellSplit[1]

                                        if (cellKey == 'Action') enricher.rowAction = cellValue
                                        if (cellKey == 'Type') enricher.rowType = cellValue
                                        if (cellKey == 'Name') enricher.rowName = cellValue
                                        if (cellKey == 'Datatype') enricher.rowDatatype = cellValue
                                        if (cellKey == 'Value') enricher.rowValue = cellValue
                                        if (cellKey == 'Default') enricher.rowDefault = cellValue
                                    }

                                    enrichers.add(enricher)
                                }
                            }
                        }

                        addEnricherByText('header', 'HEADER_')
                        addEnricherByText('property', 'property_')
                        // This return only ends the closure call for this activity, skipping the
                        // XML path; iteration goes on with the next activity.
                        return
                    }

                    // Header & Property in XML format
                    def addEnricherByXml = { String table, String tableXml ->
                        if (tableXml != null && tableXml.startsWith('<row>')) {
                            // Wrapping in rows gives the concatenated row fragments one root so
                            // they parse together; null or non-row values yield no records.
                            def rows = XmlHelper.parse('<rows>' + tableXml + '</rows>')
                            rows.row.each { row ->
                                enricher = new BpmnActivityEnricher()

                                enricher.rowTable = table
                                BpmnActivityMapper.baseMap(enricher, process, activity, props, iflowId, packageId)

                                // Cells are matched by their id attribute, so a row lacking a cell
                                // leaves that field unset.
                                row.cell.each { cell ->
                                    if (cell.@id == 'Action') enricher.rowAction = cell.text()
                                    if (cell.@id == 'Type') enricher.rowType = cell.text()
                                    if (cell.@id == 'Name') enricher.rowName = cell.text()
                                    if (cell.@id == 'Datatype') enricher.rowDatatype = cell.text()
                                    if (cell.@id == 'Value') enricher.rowValue = cell.text()
                                    if (cell.@id == 'Default') enricher.rowDefault = cell.text()
                                }
                                enrichers.add(enricher)
                            }
                        }
                    }

                    addEnricherByXml('header', props['headerTable'])
                    addEnricherByXml('property', props['propertyTable'])
                }
            }
        }

        // The list is empty when no Enricher activity or row is found.
        return enrichers
    }
}
