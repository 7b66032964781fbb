// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.http.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text and file parameters of a multipart/form-data request.
 */
public class RequestParams {

    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        stringParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        fileParams.put(key, file);
    }

    /**
     * Writes the parameters as a multipart/form-data body with the given boundary.
     */
    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                    + entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(entry.getValue());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append("=file:").append(entry.getValue().getPath());
        }
        return sb.toString();
    }
}
