/*
 * Encodes and decodes byte arrays with the LZMA coder from the 7-Zip SDK, and extracts every entry
 * of a zip file into a directory in two ways: random access with ZipFile, or sequentially with
 * ZipInputStream. Both extractors create the target directory and pass each entry name through
 * entryFile, which rejects names that resolve outside it. When an output file already exists, they
 * either replace it or write beside it under a "copy_" prefix. EncodeLZMA puts the coder
 * properties before the data, and DecodeLZMA reads them back first, so the two work as a pair.
 */
package com.soldavex.app.myidchannel2.utils

import SevenZip.Compression.LZMA.Decoder
import SevenZip.Compression.LZMA.Encoder
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object CompressUtil {
    /**
     * Canonicalizes dir and dir/name, which resolves "..", and throws IOException unless the
     * target equals dir or lies under it; e.g. dir "/sdcard/out" with name "../x" resolves to
     * "/sdcard/x", which lacks the prefix "/sdcard/out/" and is rejected. The added separator
     * stops "/sdcard/outer" from matching. The File returned is the non-canonical one.
     */
    private fun entryFile(dir: String, name: String): File {
        val base = File(dir + File.separator).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val target = File(dir + File.separator + name)
        val canonical = target.canonicalPath
        if (canonical != base && !canonical.startsWith(prefix)) {
            throw IOException("Zip entry is outside of the target dir: $name")
        }
        return target
    }

    /**
     * 7z.lzma 编码
     */
    fun EncodeLZMA(content: ByteArray): ByteArray {
        // Only a starting capacity: input size plus 10% plus 16384, e.g. 1000 bytes gives 17484;
        // the stream still grows if the output is larger.
        val outBufferLen = (content.size * 1.1 + 16384).toInt()
        val encoder = Encoder()
        val inputStream = ByteArrayInputStream(content)
        val outputStream = ByteArrayOutputStream(outBufferLen)
        // With the end marker on and sizes given as -1, the stream stores no length, and the
        // decoder stops at the marker; this is why DecodeLZMA also passes -1.
        encoder.SetEndMarkerMode(true)
        // Writes the 5 property bytes before the compressed data.
        encoder.WriteCoderProperties(outputStream)
        encoder.Code(inputStream, outputStream, -1L, -1L, null)
        return outputStream.toByteArray()
    }

    /**
     * 7z.lzma 解码
     */
    fun DecodeLZMA(code: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(code)
        val outputStream = ByteArrayOutputStream()
        val decoder = Decoder()
        val props = ByteArray(5)
        // Takes the 5 property bytes that EncodeLZMA wrote, so the decoder then starts on the
        // compressed data itself.
        inputStream.read(props, 0, 5) // read stream properties
        decoder.SetDecoderProperties(props)
        decoder.Code(inputStream, outputStream, -1L)
        return outputStream.toByteArray()
    }

    /**
     * 解压缩功能.
     * 将path下的压缩包的所有文件解压到dir目录下.
     * path形如 /sdcard/temp.zip
     * dir形如 /sdcard, 或 /sdcard/
     */
    fun decompressZipFile(path: String?, dir: String, override: Boolean = false) {
        // A null path makes the File constructor throw NullPointerException; a missing file makes
        // the call do nothing.
        val f = File(path)
        if (f.exists()) {
            val baseDir = File(dir)
            if (!baseDir.exists()) {
                baseDir.mkdirs()
            }
            val ziparch = ZipFile(path)
            val e = ziparch.entries()
            while (e.hasMoreElements()) {
                val ze = e.nextElement()
                if (ze.isDirectory) {
                    // Directory entry names end in "/", which is stripped before the name is
                    // resolved.
                    val folder = entryFile(dir, ze.name.substring(0, ze.name.length - 1))
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    continue
                }
                var ofile = entryFile(dir, ze.name)
                val parent = File(ofile.parent)
                if (!parent.exists()) {
                    parent.mkdirs()
                }
                if (ofile.exists()) {
                    if (!override)
                        // Keeps the existing file and writes to "copy_" plus its name, in the same
                        // folder, instead.
                        ofile = File(ofile.parent, "copy_"+ofile.name)
                    else
                        ofile.delete()
                }
                // If the "copy_" name already exists, createNewFile leaves it in place and
                // FileOutputStream then truncates and overwrites it.
                ofile.createNewFile()
                // Copies the entry in 1024-byte chunks until read returns -1.
                val ins = BufferedInputStream(ziparch.getInputStream(ze))
                val fos = FileOutputStream(ofile)
                val buf = ByteArray(1024)
                var len = ins.read(buf)
                while (len != -1) {
                    fos.write(buf, 0, len)
                    fos.flush()
                    len = ins.read(buf)
                }
                fos.close()
                ins.close()
            }
            ziparch.close()
        }
    }

    /**
     * Does the same job as decompressZipFile, but any exception, including an entryFile rejection,
     * is printed and ends extraction of the remaining entries, and the stream is still closed in
     * finally.
     */
    fun decompressZipInputStream(path: String?, dir: String, override: Boolean = false) {
        val f = File(path)
        if (f.exists()) {
            val baseDir = File(dir)
            if (!baseDir.exists()) {
                baseDir.mkdirs()
            }
            val zipinput = ZipInputStream(FileInputStream(path))
            try {
                var ze: ZipEntry? = zipinput.nextEntry
                while (ze != null) {
                    if (ze.isDirectory) {
                        val folder = entryFile(dir, ze.name.substring(0, ze.name.length - 1))
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        ze = zipinput.nextEntry
                        continue
                    }
                    val ofile = entryFile(dir, ze.name).let {
                        if (it.exists()) {
                            if (!override)
                                File(it.parent, "copy_"+it.name)
                            else {
                                it.delete()
                                it
                            }
                        } else {
                            it
                        }
                    }
                    File(ofile.parent).mkdirs()
                    ofile.createNewFile()
                    val fos = FileOutputStream(ofile)
                    val buf = ByteArray(1024)
                    // Here read returns -1 at the end of the current entry, not of the archive;
                    // nextEntry then moves on to the next entry.
                    var len = zipinput.read(buf)
                    while (len != -1) {
                        fos.write(buf, 0, len)
                        fos.flush()
                        len = zipinput.read(buf)
                    }
                    fos.close()

                    ze = zipinput.nextEntry
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                zipinput.close()
            }
        }
    }
}
