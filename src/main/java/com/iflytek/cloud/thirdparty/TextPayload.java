/*
 * Holds text as a char array alongside a separate String field, plus a status enum for results.
 * getText builds its string only from the char array.
 */
package com.iflytek.cloud.thirdparty;

/**
 * 文本数据。
 */
public abstract class TextPayload {

    /**
     * 文本数据的字符数组。
     */
    public char[] textChars = null;

    /**
     * 文本数据。
     */
    public String text = null;

    /**
     * The ordinals are fixed by position (hasResult=0, noResult=2, resultOver=5), so the undefined
     * entries hold those slots and inserting or reordering would shift every later ordinal.
     */
    public enum ResultStatus {

        /**
         * 有结果
         */
        hasResult,

        /**
         * 未定义
         */
        undefined_1,

        /**
         * 结果为空
         */
        noResult,

        /**
         * 未定义
         */
        undefined_3,

        /**
         * 未定义
         */
        undefined_4,

        /**
         * 结果结束
         */
        resultOver
    };

    /**
     * 获取文本数据。
     * @return 文本数据，字符数组为空时返回null。
     */
    public String getText() {
        // Only textChars is read, so a payload with just the text field set returns null, and each
        // call builds a new String.
        if (null == textChars) {
            return null;
        }

        return new String(textChars);
    }
}
