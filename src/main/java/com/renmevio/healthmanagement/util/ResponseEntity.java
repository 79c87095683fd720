package com.renmevio.healthmanagement.util;

import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * An xUtils result that keeps the reply body as text; the annotation names the parser xUtils
 * builds it with.
 */
@HttpResponse(parser = ResponseEntity.Parser.class)
public class ResponseEntity {

    private String result;

    public String getResult() {
        return result;
    }

    public static class Parser implements ResponseParser<String> {

        @Override
        public void beforeRequest(UriRequest request) {
        }

        @Override
        public void afterRequest(UriRequest request) {
        }

        @Override
        public Object parse(Type resultType, Class<?> resultClass, String result) {
            ResponseEntity entity = new ResponseEntity();
            entity.result = result;
            return entity;
        }
    }
}
