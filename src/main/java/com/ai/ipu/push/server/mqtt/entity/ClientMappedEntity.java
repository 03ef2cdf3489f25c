/*
 * Holds a connected client's channel, fixed at construction, with concurrent collections for its
 * topics and per-topic QoS.
 */
package com.ai.ipu.push.server.mqtt.entity;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端实体
 */
public class ClientMappedEntity implements IClientMappedEntity {
    private final Channel channel;
    /**
     * Holds TopicClientEntity objects under manager c and topic names under manager d.
     */
    private final Set<Object> topics = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
    /**
     * Filled by manager d and keyed by topic name; manager c stores QoS on TopicClientEntity
     * instead.
     */
    private final Map<String, MqttQoS> qosMap = new ConcurrentHashMap<String, MqttQoS>();

    public ClientMappedEntity(Channel channel) {
        this.channel = channel;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public Set<Object> getTopics() {
        return topics;
    }

    @Override
    public Map<String, MqttQoS> getQosMap() {
        return qosMap;
    }
}
