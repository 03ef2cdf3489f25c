package com.ai.ipu.basic.util;

/**
 * 外部库的替代品（stubs/）：抛出业务异常的工具
 */
public class IpuUtility {

    /** 以该消息抛出非受检异常，中止当前任务 */
    public static void error(String message) {
        throw new RuntimeException(message);
    }
}
