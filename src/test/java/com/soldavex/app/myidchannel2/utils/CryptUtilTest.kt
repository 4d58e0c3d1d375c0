/*
 * Round-trips CryptUtil's AES, 3DES and DES on Base64 input, and checks its MD5 and hex helpers.
 */
package com.soldavex.app.myidchannel2.utils

import org.apache.commons.codec.binary.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12, on the Android host: data is Base64 text and comes back zero-padded to a multiple of 16 bytes. */
@RunWith(RobolectricTestRunner::class)
class CryptUtilTest {
    private val plain = "twenty bytes of text" // over 16 bytes: padded to 32
    /**
     * The 20-byte text comes back with 12 zero bytes appended, making 32, the next multiple of 16.
     */
    private val padded = plain.toByteArray() + ByteArray(12)
    private val data = Base64.encodeBase64(plain.toByteArray())

    @Test
    fun aesRoundTrips() {
        val key = "00112233445566778899AABBCCDDEEFF"
        for (iv in listOf("", "1234567890123456")) {
            val code = CryptUtil.encodeAES(String(data), key, iv)
            assertEquals(String(padded), CryptUtil.decodeAES(code, key, iv))
        }
        // The byte-array form returns raw bytes, so they are Base64 encoded before decoding, which
        // takes Base64 input.
        val keyBytes = CryptUtil.hexString2Bytes(key)
        val iv = ByteArray(16)
        val code = CryptUtil.encodeAES(data, keyBytes, iv)
        assertArrayEquals(padded, CryptUtil.decodeAES(Base64.encodeBase64(code), keyBytes, iv))
    }

    @Test
    fun tripleDesAndDesRoundTrip() {
        val key = ByteArray(24) { (it * 7 + 1).toByte() }
        val iv = ByteArray(8) { it.toByte() }
        val code = CryptUtil.encode3DES(data, key, iv)
        assertArrayEquals(padded, CryptUtil.decode3DES(Base64.encodeBase64(code), key, iv))

        // DES takes the first 8 bytes of the 24-byte key.
        val desKey = key.copyOf(8)
        val desCode = CryptUtil.encodeDES(data, desKey)
        assertArrayEquals(padded, CryptUtil.decodeDES(Base64.encodeBase64(desCode), desKey))
    }

    @Test
    fun md5AndHex() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptUtil.byte2HexString(CryptUtil.md5("abc".toByteArray())))
        // Hex parsing accepts either letter case: 0aFF10 gives 0x0a, 0xff and 0x10.
        assertArrayEquals(byteArrayOf(0x0a, 0xff.toByte(), 0x10), CryptUtil.hexString2Bytes("0aFF10"))
    }
}
