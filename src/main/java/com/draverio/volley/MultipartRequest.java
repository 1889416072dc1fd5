/*
 * Volley calls getBodyContentType and getBody to send the request, parseNetworkResponse to read
 * the reply, and deliverResponse to hand it on. The body is built fully in memory, params first
 * and then files. Each part opens with a boundary line, and the whole body ends with the boundary
 * followed by two dashes.
 */
package com.draverio.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request sent as multipart/form-data: one UTF-8 text part per param and one part per file, with
 * the file's name. Either map may be null. The answer is delivered as text, UTF-8 unless the
 * server names another charset.
 */
public class MultipartRequest extends Request<String> {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";

    /**
     * The boundary must not occur inside any part. The current time makes it differ per request,
     * and the same value goes in the header and in the body.
     */
    private final String boundary = "----VolleyBoundary" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final Map<String, File> files;
    private final Response.Listener<String> listener;

    public MultipartRequest(int method, String url, Map<String, String> params, Map<String, File> files,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a boundary line, two header lines, a blank line, the value
                    // and CRLF. For example, name "a" and value "1" give "--" plus the boundary,
                    // the Content-Disposition and Content-Type lines, an empty line, then "1".
                    write(bos, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END
                            + entry.getValue() + LINE_END);
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    write(bos, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // File bytes are copied raw in 8 KB chunks. A missing or unreadable file
                    // throws an IOException, and the stream is closed in every case.
                    InputStream in = new FileInputStream(entry.getValue());
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                    // This CRLF ends the file part before the next boundary line.
                    write(bos, LINE_END);
                }
            }
            // The two trailing dashes mark the last part.
            write(bos, "--" + boundary + "--" + LINE_END);
        } catch (IOException ex) {
            // Unchecked, so Volley hands it to the error listener instead of sending a broken body.
            throw new IllegalStateException(ex);
        }
        return bos.toByteArray();
    }

    /**
     * Headers and text values are encoded in UTF-8.
     */
    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(CHARSET));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when it names none. A name
            // the platform does not know falls back to the default charset below.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException ex) {
            return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, the answer is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
