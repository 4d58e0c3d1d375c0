/*
 * Tests CompressUtil's LZMA round trip and its two zip unpackers on zip files that zip builds in a
 * temporary folder made for each test instance.
 */
package com.soldavex.app.myidchannel2.utils

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Job 11. */
class CompressUtilTest {
    private val dir = Files.createTempDirectory("compress").toFile()

    /**
     * Writes the pairs as entries of one test.zip, overwriting it on each call. A null text gives
     * an empty entry, used here for a folder name ending in a slash.
     */
    private fun zip(vararg entries: Pair<String, String?>): String {
        val file = File(dir, "test.zip")
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                text?.let { out.write(it.toByteArray()) }
                out.closeEntry()
            }
        }
        return file.path
    }

    @Test
    fun lzmaRoundTrip() {
        val content = "myIDChannel2 ".repeat(500).toByteArray()
        val code = CompressUtil.EncodeLZMA(content)
        // Text repeated 500 times must come out smaller under LZMA.
        assert(code.size < content.size)
        assertArrayEquals(content, CompressUtil.DecodeLZMA(code))
    }

    @Test
    fun zipsUnpackNestedEntriesAndCopyOrOverride() {
        // Both unpackers run the same checks, each into its own folder named after the function.
        for (unzip in listOf(CompressUtil::decompressZipFile, CompressUtil::decompressZipInputStream)) {
            val out = File(dir, unzip.name)
            // "d/e.txt" comes with no entry for its folder
            unzip(zip("a/" to null, "a/b.txt" to "b", "top.txt" to "1", "d/e.txt" to "e"), out.path, false)
            assertEquals("b", File(out, "a/b.txt").readText())
            assertEquals("e", File(out, "d/e.txt").readText())

            // Unpacking again without override keeps the old file and writes a copy_ prefixed one
            // beside it: top.txt stays 1 and copy_top.txt gets 2, also inside subfolders.
            unzip(zip("top.txt" to "2", "a/b.txt" to "c"), out.path, false)
            assertEquals("1", File(out, "top.txt").readText())
            assertEquals("2", File(out, "copy_top.txt").readText())
            assertEquals("c", File(out, "a/copy_b.txt").readText())

            // With override on, the file itself is replaced.
            unzip(zip("top.txt" to "3"), out.path, true)
            assertEquals("3", File(out, "top.txt").readText())
        }
    }

    @Test
    fun entriesOutsideTheTargetAreRefused() {
        val out = File(dir, "out")
        val evil = zip("../evil.txt" to "x")
        try {
            // An entry that escapes the target through .. makes decompressZipFile throw
            // IOException. decompressZipInputStream returns without throwing but must write
            // nothing outside the target.
            CompressUtil.decompressZipFile(evil, out.path)
            throw AssertionError("no IOException")
        } catch (expected: IOException) {
        }
        CompressUtil.decompressZipInputStream(evil, out.path)
        assertFalse(File(dir, "evil.txt").exists())
    }
}
