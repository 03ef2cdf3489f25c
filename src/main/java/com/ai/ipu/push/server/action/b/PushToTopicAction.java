/*
 * Publishes the msg parameter to every subscriber of one topic, using one of two lookup paths
 * chosen by the runtime type of the server manager. For a d, the entity returned for the topic
 * holds channels, and each channel's QoS is read from its client entity's map. For a c, the topic
 * entity holds client ids, each id is resolved to a channel, and the QoS comes from the topic
 * entity's own map. Each subscriber is published to in its own task on PushActionManager's thread
 * pool, so the success message returns before any delivery.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.action.PushActionManager;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.stable.TopicClientEntity;
import com.ai.ipu.push.server.mqtt.entity.standard.TopicChannelEntity;
import com.ai.ipu.push.server.util.IpUtil;
import com.ai.ipu.push.server.util.NettyAttrUtil;
import com.ai.ipu.push.server.util.NettyMqttUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.util.internal.ConcurrentSet;

import java.util.Set;

/**
 * 给指定主题推送消息的任务
 */
public class PushToTopicAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        final String content = params.getString("msg");
        final String topic = params.getString("topic");
        IData result = new DataMap();

        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        if (mqttServerManager instanceof com.ai.ipu.push.server.mqtt.b.d) {
            TopicChannelEntity topicChannelEntity = ((com.ai.ipu.push.server.mqtt.b.d) mqttServerManager).g(topic);
            // A topic with no entity returns "无推送主题" immediately and schedules nothing; the c
            // branch below does the same.
            if (topicChannelEntity == null) {
                result.put("msg", "无推送主题");
                return result;
            }
            ConcurrentSet<Channel> channels = topicChannelEntity.getChannels();

            // The channel set is iterated on the calling thread; only the publish for each channel
            // runs on the pool.
            for (final Channel channel : channels) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        int messageId = IpUtil.getRemotePort(channel);
                        // The client id is read from the channel's attributes through
                        // NettyAttrUtil when the task runs. A client whose entity is gone by then
                        // is skipped without logging.
                        IClientMappedEntity clientMappedEntity = mqttServerManager.d(NettyAttrUtil
                                .takeClientId(channel));
                        if (clientMappedEntity == null) {
                            return;
                        }
                        // QoS comes from the client entity's map, keyed by this topic.
                        MqttQoS qos = clientMappedEntity.getQosMap().get(topic);
                        MqttPublishMessage publishMessage = NettyMqttUtil.createMqttPublishMessage(topic, messageId,
                                content, qos);
                        try {
                            NettyMqttUtil.publishMessage(channel, publishMessage);
                        }
                        catch (Exception e) {
                            IpuUtility.error("推送消息给topic的任务失败:" + e.getMessage());
                        }
                    }
                };
                PushActionManager.executeActionByThreadPool(command);
            }
        }
        else if (mqttServerManager instanceof com.ai.ipu.push.server.mqtt.b.c){
            TopicClientEntity topicClientEntity = ((com.ai.ipu.push.server.mqtt.b.c) mqttServerManager).f(topic);
            if (topicClientEntity == null) {
                result.put("msg", "无推送主题");
                return result;
            }
            Set<String> clientIds = topicClientEntity.getClientIds();

            for (final String clientId : clientIds) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        // The channel is resolved from the client id inside the task, and a null
                        // channel means that client is skipped without logging.
                        Channel channel = ((com.ai.ipu.push.server.mqtt.b.c) mqttServerManager).e(clientId);
                        if (channel == null) {
                            return;
                        }
                        int messageId = IpUtil.getRemotePort(channel);
                        // Here QoS is keyed by client id in the topic entity's map. This is the
                        // reverse of the d branch, where it is keyed by topic in the client's map.
                        MqttQoS qos = topicClientEntity.getQosMap().get(clientId);
                        MqttPublishMessage publishMessage = NettyMqttUtil.createMqttPublishMessage(topic, messageId,
                                content, qos);
                        try {
                            NettyMqttUtil.publishMessage(channel, publishMessage);
                        }
                        catch (Exception e) {
                            IpuUtility.error("推送消息给topic的任务失败:" + e.getMessage());
                        }
                    }
                };
                PushActionManager.executeActionByThreadPool(command);
            }
        }

        // Reached after scheduling in either branch. It is also reached when the manager is
        // neither type, in which case nothing was scheduled.
        result.put("msg", "推送消息给指定主题的任务成功");
        return result;
    }

}
