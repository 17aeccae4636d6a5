/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): reads a reply's body.
 */
package com.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ResponseUtil {

    /**
     * Reads the stream to its end and closes it, unzipping a gzip body; null stream gives an
     * empty body. The length is only a size hint (-1 when unknown).
     */
    public static byte[] stream2Bytes(InputStream in, long length, String contentEncoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 && length < 1 << 20 ? (int) length : 1024);
        if (in == null) {
            return out.toByteArray();
        }
        InputStream stream = "gzip".equalsIgnoreCase(contentEncoding) ? new GZIPInputStream(in) : in;
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        return out.toByteArray();
    }
}
