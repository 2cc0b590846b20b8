<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()[normalize-space() or *]"/></xsl:copy>
    </xsl:template>
</xsl:stylesheet>
