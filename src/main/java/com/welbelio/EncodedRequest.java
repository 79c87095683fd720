/*
 * Holds the settings of one outgoing request (URL, query parameters, headers, raw body, content
 * type and compression/encryption flags) and hands them to the BaseRequest machinery through
 * overridden getters. encode() builds a separate encoded payload from a key, and getEncodedData()
 * returns it.
 */
package com.welbelio;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class EncodedRequest extends BaseRequest {
    /**
     * The fields are package-private and start as null, empty or false; the getters return them as
     * they stand.
     */
    Map<String, String> params = null;
    String url = "";
    byte[] data = null;
    byte[] encodedData = null;
    boolean compressed = false;
    String contentType = null;
    Map<String, String> headers = null;
    boolean encrypted = false;

    public EncodedRequest(Context context, RequestConfig requestConfig) {
        super(context, requestConfig);
    }

    @Override
    public final byte[] getData() {
        return this.data;
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }

    // Stores the processed prefix followed by the raw bytes as the encoded payload.
    public final void encode(byte[] keyData) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            if (keyData != null) {
                byte[] encKey = this.process(keyData);
                try {
                    os.write(encKey);
                    os.write(keyData);
                } catch (IOException e) {
                }
            }
            // Example: 16 key bytes whose processed form is 32 bytes give a 48-byte payload. If
            // process() throws, the outer catch only logs, and the earlier encodedData stays.
            this.encodedData = os.toByteArray();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final byte[] getEncodedData() {
        // This is null until encode() has run.
        return this.encodedData;
    }

    @Override
    public final boolean isCompressed() {
        return this.compressed;
    }

    @Override
    public final String getContentType() {
        return this.contentType;
    }

    @Override
    protected final boolean isEncrypted() {
        return this.encrypted;
    }
}
