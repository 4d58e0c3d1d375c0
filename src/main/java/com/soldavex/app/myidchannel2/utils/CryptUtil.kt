/*
 * Encrypts and decrypts byte data with AES, DES or 3DES through the standard JCE Cipher, using
 * NoPadding transformations, and also offers MD5 digests and hex/byte conversion. Every
 * encode/decode wrapper routes into one of the two cryptES overloads, which Base64-decode and
 * zero-fill the input, build a key with keyGenerator and run a single doFinal. The String
 * overloads take the key as hex text, which hexString2Bytes turns into bytes before the key is
 * built. AES keys are derived from a double SHA-1 of the key bytes, while DES and 3DES keys go
 * through a SecretKeyFactory.
 */
package com.soldavex.app.myidchannel2.utils

import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base64

/**
 * 加解密工具类 noPadding
 */
object CryptUtil {

    val ENCRYPT_MODE = Cipher.ENCRYPT_MODE
    val DECRYPT_MODE = Cipher.DECRYPT_MODE

    //DES密钥算法
    val DES_KEY_ALGORITHM = "DES";
    //AES密钥算法
    val AES_KEY_ALGORITHM = "AES";
    //3DES密钥算法
    val TRIPLE_DES_KEY_ALGORITHM = "DESede";

    //DES加密转换
    val DES_CIPHER_ALGORITHM_TRANSFORMATION = "DES/ECB/NoPadding";
    //AES加密转换
    val AES_CIPHER_ALGORITHM_TRANSFORMATION = "AES/ECB/NoPadding";
    //3DES加密转换
    val TRIPLE_DES_CIPHER_ALGORITHM_TRANSFORMATION = "DESede/CBC/NoPadding";

    /**
     * 加解密
     * NoPadding 时先对 data 做 Base64 解码，并补零到至少 16 字节
     */
    @Throws(Exception::class)
    fun cryptES(data: ByteArray, key: ByteArray, iv: ByteArray?, ALGORITHM: String, TRANSFORMATION: String, mode: Int): ByteArray {
        // For NoPadding transformations, which all three constants here are, the input is treated
        // as Base64 text and decoded first, in both encrypt and decrypt mode.
        var content = data
        if (TRANSFORMATION.contains("NoPadding")) {
            val b64 = Base64.decodeBase64(data)
            // Rounds the length up to a multiple of 16, with a minimum of 16: a decoded length of
            // 5 gives 16, 16 gives 16 and 17 gives 32. The extra bytes stay zero, and because 16
            // is divisible by both the 8-byte DES block and the 16-byte AES block, NoPadding
            // accepts the result.
            content = ByteArray(if (16 < b64.size) (b64.size + 15) / 16 * 16 else 16)
            System.arraycopy(b64, 0, content, 0, b64.size)
        }
        val cryptKey = keyGenerator(key, ALGORITHM)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is used only for non-ECB transformations, so the AES and DES paths ignore any iv
        // and only the 3DES CBC path applies it.
        if (iv != null && !TRANSFORMATION.contains("/ECB/")) {
            val paramSpec = IvParameterSpec(iv)
            cipher.init(mode, cryptKey, paramSpec)
        } else {
            cipher.init(mode, cryptKey)
        }
        return cipher.doFinal(content)
    }

    /**
     * 加解密，key 为十六进制字符串
     */
    @Throws(Exception::class)
    fun cryptES(data: ByteArray, key: String, iv: ByteArray?, ALGORITHM: String, TRANSFORMATION: String, mode: Int): ByteArray {
        // Same steps as the byte-key overload, except that the key arrives as hex text and
        // keyGenerator decodes it.
        val cryptKey = keyGenerator(key, ALGORITHM)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        var content = data
        if (TRANSFORMATION.contains("NoPadding")) {
            val b64 = Base64.decodeBase64(data)
            content = ByteArray(if (16 < b64.size) (b64.size + 15) / 16 * 16 else 16)
            System.arraycopy(b64, 0, content, 0, b64.size)
        }
        if (iv != null && !TRANSFORMATION.contains("/ECB/")) {
            val paramSpec = IvParameterSpec(iv)
            cipher.init(mode, cryptKey, paramSpec)
        } else {
            cipher.init(mode, cryptKey)
        }
        return cipher.doFinal(content)
    }


    //======================= AES ======================================

    @Throws(Exception::class)
    fun encodeAES(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        return cryptES(data, key, iv, AES_KEY_ALGORITHM, AES_CIPHER_ALGORITHM_TRANSFORMATION, ENCRYPT_MODE)
    }

    @Throws(Exception::class)
    fun decodeAES(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        return cryptES(data, key, iv, AES_KEY_ALGORITHM, AES_CIPHER_ALGORITHM_TRANSFORMATION, DECRYPT_MODE)
    }

    /**
     * The data must already be Base64 text, because cryptES decodes it. The ciphertext comes back
     * Base64-encoded, and an empty iv becomes null, which the ECB path ignores anyway.
     */
    @Throws(Exception::class)
    fun encodeAES(data: String, key: String, iv: String): String {
        val bytes = data.toByteArray()
        val mIv: ByteArray? = if (StringUtil.isNullOrEmpty(iv)) null else iv.toByteArray()
        return String(Base64.encodeBase64(cryptES(bytes, key, mIv, AES_KEY_ALGORITHM, AES_CIPHER_ALGORITHM_TRANSFORMATION, ENCRYPT_MODE)))
    }

    @Throws(Exception::class)
    fun decodeAES(data: String, key: String, iv: String): String {
        val bytes = data.toByteArray()
        val mIv: ByteArray? = if (StringUtil.isNullOrEmpty(iv)) null else iv.toByteArray()
        // The decrypted bytes are turned straight into a String, so the zero fill added before
        // encryption stays at the end of the text.
        return String(cryptES(bytes, key, mIv, AES_KEY_ALGORITHM, AES_CIPHER_ALGORITHM_TRANSFORMATION, DECRYPT_MODE))
    }

    //======================= 3DES ======================================

    @Throws(Exception::class)
    fun encode3DES(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        return cryptES(data, key, iv, TRIPLE_DES_KEY_ALGORITHM, TRIPLE_DES_CIPHER_ALGORITHM_TRANSFORMATION, ENCRYPT_MODE)
    }

    @Throws(Exception::class)
    fun decode3DES(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        return cryptES(data, key, iv, TRIPLE_DES_KEY_ALGORITHM, TRIPLE_DES_CIPHER_ALGORITHM_TRANSFORMATION, DECRYPT_MODE)
    }

    //======================= DES ======================================
    @Throws(Exception::class)
    fun encodeDES(data: ByteArray, key: ByteArray): ByteArray {
        return cryptES(data, key, null, DES_KEY_ALGORITHM, DES_CIPHER_ALGORITHM_TRANSFORMATION, ENCRYPT_MODE)
    }

    @Throws(Exception::class)
    fun decodeDES(data: ByteArray, key: ByteArray): ByteArray {
        return cryptES(data, key, null, DES_KEY_ALGORITHM, DES_CIPHER_ALGORITHM_TRANSFORMATION, DECRYPT_MODE)
    }

    // =====================  md5 ==========================================
    /**
     * MD5摘要 生成16字节md5码
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(data: ByteArray): ByteArray {
        // MD5 always yields a 16-byte digest, whatever the input length.
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(data)
        return md5.digest()
    }

    /**
     * 生成密钥，keyStr 为十六进制字符串
     */
    @Throws(Exception::class)
    private fun keyGenerator(keyStr: String, KEY_ALGORITHM: String): Key {
        // Decodes the hex text to raw bytes, then delegates to the byte-array overload.
        return keyGenerator(hexString2Bytes(keyStr), KEY_ALGORITHM)
    }

    /**
     * 生成密钥
     */
    @Throws(Exception::class)
    private fun keyGenerator(key: ByteArray, KEY_ALGORITHM: String): Key {
        val dks: Key

        // Compared by reference, so this branch runs when the caller passes the AES_KEY_ALGORITHM
        // constant itself, as every caller in this object does.
        if (AES_KEY_ALGORITHM === KEY_ALGORITHM) {
            // The 128 bits that a SHA1PRNG seeded with key gives first: SHA-1 of SHA-1 of key. Android's
            // SHA1PRNG ignores the seed, so a key asked of it could never decrypt.
            val sha1 = MessageDigest.getInstance("SHA-1")
            // Keeps the first 16 of SHA-1's 20 bytes, giving a 128-bit AES key for an input key of
            // any length.
            val enCodeFormat = sha1.digest(sha1.digest(key)).copyOf(16)
            dks = SecretKeySpec(enCodeFormat, KEY_ALGORITHM)
        } else {
            //实例化密钥
            val spec = SecretKeySpec(key, KEY_ALGORITHM)
            //实例化密钥工厂
            val factory = SecretKeyFactory.getInstance(KEY_ALGORITHM)
            //生成密钥
            dks = factory.generateSecret(spec)
        }

        return dks

    }

    /**
     * Reads two hex characters per output byte, so a trailing odd character is ignored. For
     * example, "A1" becomes 0xA1, which is -95 as a signed byte.
     */
    fun hexString2Bytes(hexstr: String): ByteArray {
        val b = ByteArray(hexstr.length / 2)
        var j = 0
        val length = b.size
        for (i in 0 until length) {
            val c0 = hexstr[j++]
            val c1 = hexstr[j++]
            b[i] = (parse(c0) shl 4 or parse(c1)).toByte()
        }
        return b
    }

    fun byte2HexString(buf: ByteArray): String {
        val sb = StringBuffer()
        for (b in buf) {
            // Masking with 0xFF gives the unsigned value, so -1 becomes "ff" and then "FF". A
            // single digit such as "f" for 0x0F is padded to "0F".
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                hex = '0' + hex
            }
            sb.append(hex.toUpperCase())
        }
        return sb.toString()
    }

    /**
     * Accepts both letter cases. Any other character is masked to its low four bits, so 'g' gives
     * 16 and 0x0f, which is 0.
     */
    private fun parse(c: Char): Int {
        return if (c >= 'a')
            c - 'a' + 10 and 0x0f
        else
            if (c >= 'A')
                c - 'A' + 10 and 0x0f
            else
                c - '0' and 0x0f
    }
}
