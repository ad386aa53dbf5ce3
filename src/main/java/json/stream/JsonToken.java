package json.stream;

/**
 * Kinds of token a streaming reader reports; END_DOCUMENT means no further tokens remain.
 */
public enum JsonToken {
    /**
     * JSON数组的开始，即左方括号。
     */
    BEGIN_ARRAY,

    /**
     * JSON数组的结束，即右方括号。
     */
    END_ARRAY,

    /**
     * JSON对象的开始，即左大括号。
     */
    BEGIN_OBJECT,

    /**
     * JSON对象的结束，即右大括号。
     */
    END_OBJECT,

    /**
     * JSON属性名称。
     */
    NAME,

    /**
     * 字符串值。
     */
    STRING,

    /**
     * 数值。
     */
    NUMBER,

    /**
     * true或者false。
     */
    BOOLEAN,

    /**
     * JSON的null值。
     */
    NULL,

    /**
     * 表示文档的末尾。
     */
    END_DOCUMENT
}
