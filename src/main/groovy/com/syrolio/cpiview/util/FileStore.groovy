/*
 * Reads and writes files under a base directory by relative path. Each write goes to a temp file
 * in the target's own directory and is then moved over the target, so a reader sees either the old
 * content or the complete new content. Reads return null when the path is missing or is not a
 * regular file.
 */
package com.syrolio.cpiview.util

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

class FileStore {
    /** 텍스트 저장. 항상 원자적 쓰기(임시파일 → rename). */
    static File writeText(File baseDir, String relativePath, String content) {
        File outFile = new File(baseDir, relativePath)
        outFile.parentFile.mkdirs()
        Path target = outFile.toPath()
        // The temp file sits beside the target because an atomic move needs both on one
        // filesystem; for example, data.json gets data.json.<random>.tmp.
        Path tmp = Files.createTempFile(outFile.parentFile.toPath(), outFile.name + '.', '.tmp')
        try {
            Files.writeString(tmp, content, StandardCharsets.UTF_8)
            // If the filesystem can't move atomically, this throws instead of falling back to a
            // plain copy.
            Files.move(tmp, target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE)
        } finally {
            Files.deleteIfExists(tmp)
        }
        return outFile
    }

    /** 바이트 저장. 항상 원자적 쓰기(임시파일 → rename). */
    static File writeBytes(File baseDir, String relativePath, byte... bytes) {
        File outFile = new File(baseDir, relativePath)
        outFile.parentFile.mkdirs()
        Path target = outFile.toPath()
        Path tmp = Files.createTempFile(outFile.parentFile.toPath(), outFile.name + '.', '.tmp')
        try {
            Files.write(tmp, bytes)
            Files.move(tmp, target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE)
        } finally {
            Files.deleteIfExists(tmp)
        }
        return outFile
    }

    static String readText(File baseDir, String relativePath) {
        File inFile = new File(baseDir, relativePath)
        // A missing file or a directory gives null rather than an exception.
        if (!inFile.exists() || !inFile.isFile()) return null
        return Files.readString(inFile.toPath(), StandardCharsets.UTF_8)
    }

    static byte[] readBytes(File baseDir, String relativePath) {
        File inFile = new File(baseDir, relativePath)
        if (!inFile.exists() || !inFile.isFile()) return null
        return Files.readAllBytes(inFile.toPath())
    }
}
