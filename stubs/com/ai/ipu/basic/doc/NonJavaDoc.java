package com.ai.ipu.basic.doc;

/**
 * 外部库的替代品（stubs/）：标记不生成文档的类
 */
public @interface NonJavaDoc {
}
