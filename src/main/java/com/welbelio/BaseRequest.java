package com.welbelio;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A request made with a context and a config. process() gives the prefix that is written before
 * a payload: the payload's length as four big-endian bytes.
 */
public abstract class BaseRequest {
    protected final Context context;
    protected final RequestConfig config;

    protected BaseRequest(Context context, RequestConfig config) {
        this.context = context;
        this.config = config;
    }

    public abstract byte[] getData();

    public abstract Map<String, String> getParams();

    public abstract Map<String, String> getHeaders();

    public abstract String getUrl();

    public abstract byte[] getEncodedData();

    public abstract boolean isCompressed();

    public abstract String getContentType();

    protected abstract boolean isEncrypted();

    byte[] process(byte[] data) {
        return ByteBuffer.allocate(4).putInt(data.length).array();
    }
}
