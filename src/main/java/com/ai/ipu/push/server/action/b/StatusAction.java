/*
 * Builds a status map of three counts: channel_count, the size of the manager's client entity map,
 * and the size of its topic entity map.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.push.server.action.IPushAction;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

/**
 * 获取在线状态的任务
 */
public class StatusAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        IData result = new DataMap();
        result.put("channel_count", com.ai.ipu.push.server.metrics.b.l());
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        result.put("channel_entity_count", mqttServerManager.getClientMappedEntitys().size());
        // Which topic map is counted depends on the manager's type. A d exposes topic-channel
        // entities, and any other manager is cast to c for its topic-client entities.
        if (mqttServerManager instanceof com.ai.ipu.push.server.mqtt.b.d) {
            result.put("topic_entity_count",
                    ((com.ai.ipu.push.server.mqtt.b.d) mqttServerManager).getTopicChannelEntitys().size());
        }
        else {
            result.put("topic_entity_count",
                    ((com.ai.ipu.push.server.mqtt.b.c) mqttServerManager).getTopicClientEntitys().size());
        }
        return result;
    }
}
