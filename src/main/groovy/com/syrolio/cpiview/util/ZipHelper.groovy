/*
 * Reads entries from a zip archive held in memory as a byte array. Each lookup opens a new
 * ZipInputStream over those bytes and scans entries in archive order, so no state is shared and
 * calls can come in any order. Raw entry bytes feed the UTF-8 string reader, which feeds the
 * Base64 decoder, and the extension listing supplies the entry name for the first-match reader.
 */
package com.syrolio.cpiview.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ZipHelper {

    // Returns the bytes of the named file entry, or null when the archive has no such entry
    static byte[] readEntryBytes(byte[] zipBytes, String entryName) {
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes))
        try {
            ZipEntry entry
            while ((entry = zis.nextEntry) != null) {
                try {
                    // Names must match exactly, including case, and the first match in archive
                    // order is returned.
                    if (!entry.isDirectory() && entry.name == entryName) {
                        return readCurrentEntryBytes(zis)
                    }
                } finally {
                    // This also runs when the match is returned, so the entry is finished before
                    // the stream is closed.
                    zis.closeEntry()
                }
            }
            return null
        } finally {
            zis.close()
        }
    }

    static String readEntryString(byte[] zipBytes, String entryName) {
        byte[] entryBytes = readEntryBytes(zipBytes, entryName)
        if (entryBytes == null) return null
        // Trimming drops surrounding whitespace such as a trailing newline, which the basic Base64
        // decoder would otherwise reject.
        return new String(entryBytes, StandardCharsets.UTF_8).trim()
    }

    static String readEntryBase64Decoded(byte[] zipBytes, String entryName) {
        def base64Text = readEntryString(zipBytes, entryName)
        if (base64Text == null) return null
        byte[] decoded = Base64.decoder.decode(base64Text)
        return new String(decoded, StandardCharsets.UTF_8)
    }

    static byte[] readCurrentEntryBytes(ZipInputStream zis) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream()
        byte[] buffer = new byte[8192]
        int len = 0
        // The loop stops at the end of the current entry, not of the archive, because
        // ZipInputStream returns -1 there.
        while ((len = zis.read(buffer)) > 0) {
            bos.write(buffer, 0, len)
        }
        return bos.toByteArray()
    }

    // The extension is matched case-insensitively; a leading dot is added when missing
    static List<String> listEntryNamesByExtension(byte[] zipBytes, String extension) {
        // For example, "xml" becomes ".xml", which then matches "src/Flow.XML".
        String ext = extension.startsWith('.') ? extension : ('.' + extension)
        String lowerExt = ext.toLowerCase()
        List names = []

        new ZipInputStream(new ByteArrayInputStream(zipBytes)).withCloseable { zis ->
            ZipEntry entry
            while ((entry = zis.nextEntry) != null) {
                if (!entry.isDirectory() && entry.name.toLowerCase().endsWith(lowerExt)) {
                    names << entry.name
                }
            }
        }
        return names
    }

    static String readFirstEntryStringByExtension(byte[] zipBytes, String extension) {
        List names = listEntryNamesByExtension(zipBytes, extension)
        if (names.isEmpty()) {
            return null
        }
        // The archive is scanned twice: once to list the names, and again to read the first one
        // found.
        return readEntryString(zipBytes, names.first())
    }

    static String stripZipExtension(String filename) {
        // For example, "flow.ZIP" becomes "flow"; only a trailing extension is removed, and null
        // stays null.
        return filename?.replaceFirst(/(?i)\.zip$/, '')
    }
}
