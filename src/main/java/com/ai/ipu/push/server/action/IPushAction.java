/*
 * Contract for a push task that takes parameter data and returns result data.
 */
package com.ai.ipu.push.server.action;

import com.ailk.common.data.IData;

/**
 * 推送任务接口，后端调用方按名字执行
 */
public interface IPushAction {

    IData doAction(IData params);
}
