package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

/**
 * 外部库的替代品（stubs/）：以 Map 存放数据的 IData
 */
public class DataMap extends HashMap<String, Object> implements IData {

    @Override
    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
