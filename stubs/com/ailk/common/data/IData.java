package com.ailk.common.data;

/**
 * 外部库的替代品（stubs/）：数据对象接口，只含本项目调用的成员
 */
public interface IData {

    /** 取字符串值，不存在时返回 null */
    String getString(String name);

    Object put(String name, Object value);
}
