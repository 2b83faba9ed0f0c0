/*
 * Turns a Serializable object into a string of letters and back using Java serialization. Each
 * byte is written as two characters from 'a' to 'p', one for each 4-bit half. A null object maps
 * to the empty string, and a null or empty string maps back to null.
 */
package com.weldaza.fma.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility class to serialize and deserialize objects
 */
public class SerializationUtil {

    public static String serializeToHex(Serializable obj) throws IOException {
        if (obj == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        os.close();
        return bytesToHex(out.toByteArray());
    }

    public static Object deserializeFromHex(String s) throws IOException, ClassNotFoundException {
        if (s == null || s.length() == 0) {
            return null;
        } else {
            ByteArrayInputStream in = new ByteArrayInputStream(hexToBytes(s));
            ObjectInputStream is = new ObjectInputStream(in);
            return is.readObject();
        }
    }

    public static String bytesToHex(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xF after the shift drops sign-extension bits, so a negative byte such
            // as 0xC3 gives 12 and then 3, written "m" then "d".
            stringBuffer.append((char) (((data[i] >> 4) & 0xF) + 97));
            stringBuffer.append((char) ((data[i] & 0xF) + 97));
        }
        return stringBuffer.toString();
    }

    public static byte[] hexToBytes(String data) {
        byte[] byteArray = new byte[data.length() / 2];
        for (int i = 0; i < data.length(); i += 2) {
            // Reverses that: "md" gives (12 << 4) + 3 = 195, which the byte cast stores as 0xC3.
            byteArray[i / 2] = (byte) ((data.charAt(i) - 97) << 4);
            byteArray[i / 2] += data.charAt(i + 1) - 97;
        }
        return byteArray;
    }
}
