package com.ai.ipu.basic.log;

/**
 * 外部库的替代品（stubs/）：日志接口，本项目未调用其方法
 */
public interface ILogger {
}
