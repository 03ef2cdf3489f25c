package com.ai.ipu.basic.log;

/**
 * 外部库的替代品（stubs/）：日志工厂
 */
public class IpuLoggerFactory {

    public static ILogger createLogger(Class<?> clazz) {
        return new ILogger() {
        };
    }
}
