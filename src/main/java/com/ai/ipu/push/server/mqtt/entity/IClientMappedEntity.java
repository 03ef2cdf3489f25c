/*
 * A connected client as the managers track it.
 */
package com.ai.ipu.push.server.mqtt.entity;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.Map;
import java.util.Set;

/**
 * 一个已连接的客户端：通道、订阅的主题及各主题的 QoS
 */
public interface IClientMappedEntity {

    Channel getChannel();

    /** stable 管理器存 TopicClientEntity，standard 管理器存主题名 */
    Set<Object> getTopics();

    /**
     * Keyed by topic name.
     */
    Map<String, MqttQoS> getQosMap();
}
