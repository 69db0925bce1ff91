/*
 * Converts a Serializable object to a string of letters and back, using Java object serialization
 * plus a two-letters-per-byte code. serialize returns an empty string for null and null on any
 * failure. deserialize returns null for null, empty or unreadable input, so callers cannot tell a
 * stored null apart from an error.
 */
package com.game.pisti.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Nesneleri String formata ve String formattan geri nesneye dönüştürür
public class ObjectSerializer {

    // String formata dönüştürme işlemi gerçekleşecek method
    public static String serialize(Serializable object) {

        if (object == null)
            return "";

        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);
            // Closing flushes the object stream, so every written byte is in the buffer before
            // toByteArray reads it.
            objectOutputStream.close();

            return encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {

            return null;
        }
    }

    // String formatta gelen nesneyi tekrar nesneye çevirme işlemi
    public static Object deserialize(String str) {

        if (str == null || str.length() == 0)
            return null;

        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes(str));
            final ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

            return objectInputStream.readObject();
        } catch (Exception e) {

            return null;
        }
    }

    /* Her byte'ı 'a'-'p' arasındaki iki harfe çevirir */
    public static String encodeBytes(byte[] bytes) {

        final StringBuffer strBuff = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first, then the low nibble, each added to 'a'. For example,
            // byte 0x3C becomes 'd' (3) then 'm' (12). Masking with 0xF drops the sign bits that
            // negative bytes carry after shifting.
            strBuff.append((char) (((bytes[i] >> 4) & 0xF) + 'a'));
            strBuff.append((char) (((bytes[i]) & 0xF) + 'a'));
        }

        return strBuff.toString();
    }

    /* Byte olarak giriş yapılan karakterlerin decode metodu */
    public static byte[] decodeBytes(String str) {

        // Expects an even-length string produced by encodeBytes, and each pair rebuilds one byte.
        // For example, "dm" gives (3 << 4) + 12 = 0x3C. With an odd length, the final charAt(i +
        // 1) is out of range.
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            bytes[i / 2] += (c - 'a');
        }

        return bytes;
    }
}
