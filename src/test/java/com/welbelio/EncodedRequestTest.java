/*
 * Checks that EncodedRequest.encode writes a four-byte big-endian length before the bytes and
 * leaves no data for null input. It also checks that the getters return the request's own array,
 * headers map and params, not copies.
 */
package com.welbelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.junit.Test;

public class EncodedRequestTest {
    @Test
    public void encodeWritesLengthPrefixThenData() {
        EncodedRequest request = new EncodedRequest(null, new RequestConfig());
        request.encode(null);
        assertEquals(0, request.getEncodedData().length);
        request.encode(new byte[] {7, 8, 9});
        // The length 3 written as four bytes, most significant first, followed by the three data
        // bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 3, 7, 8, 9}, request.getEncodedData());
        // The getters hand out the request's own objects.
        request.getEncodedData()[4] = 1;
        assertEquals(1, request.getEncodedData()[4]);
        request.headers = new HashMap<>();
        request.getHeaders().put("k", "v");
        assertEquals("v", request.headers.get("k"));
        assertSame(request.getParams(), request.params);
        assertEquals("", request.getUrl());
    }
}
