/*
 * Builds and sends PUBLISH packets.
 */
package com.ai.ipu.push.server.util;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.util.CharsetUtil;

/**
 * MQTT 消息工具
 */
public class NettyMqttUtil {

    /** 以 UTF-8 内容创建 PUBLISH 消息 */
    public static MqttPublishMessage createMqttPublishMessage(String topic, int messageId, String content, MqttQoS qos) {
        // The encoder computes the remaining length itself, so 0 is passed; dup and retain are
        // false.
        return new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, qos, false, 0),
                new MqttPublishVariableHeader(topic, messageId), Unpooled.copiedBuffer(content, CharsetUtil.UTF_8));
    }

    public static void publishMessage(Channel channel, MqttPublishMessage publishMessage) {
        // writeAndFlush releases the message buffer after writing, so one message cannot go to
        // several channels unless it is retained or copied first.
        channel.writeAndFlush(publishMessage);
    }
}
