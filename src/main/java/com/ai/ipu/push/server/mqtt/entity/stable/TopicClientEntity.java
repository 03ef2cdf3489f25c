/*
 * The subscribers of one topic under manager c: each client ID with its granted QoS.
 */
package com.ai.ipu.push.server.mqtt.entity.stable;

import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主题实体（stable）：订阅该主题的客户端ID及各自的 QoS
 */
public class TopicClientEntity {
    private final String topic;
    private final Map<String, MqttQoS> qosMap = new ConcurrentHashMap<String, MqttQoS>();

    public TopicClientEntity(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * A live key-set view, so removing a client from the QoS map removes it here too; manager c
     * drops the topic once this is empty.
     */
    public Set<String> getClientIds() {
        return qosMap.keySet();
    }

    public Map<String, MqttQoS> getQosMap() {
        return qosMap;
    }
}
