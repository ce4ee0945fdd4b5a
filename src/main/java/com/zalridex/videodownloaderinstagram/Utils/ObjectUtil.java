/*
 * Turns a Serializable object into a single line of text by Java serialization followed by Base64.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectUtil {

    /**
     * Java-serializes the object and returns the bytes as Base64 text.
     */
    public static String serializeObjectToString(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // close flushes the stream's buffered bytes before toByteArray reads them; NO_WRAP leaves
        // out line breaks, so the result is one line.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
