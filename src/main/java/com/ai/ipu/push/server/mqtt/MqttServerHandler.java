/*
 * Handles decoded MQTT packets for every connection and leaves client and subscription bookkeeping
 * to the single manager from mqtt.b.b. CONNECT must come first: it stores the client ID on the
 * channel, and the SUBSCRIBE and UNSUBSCRIBE handling finds the client through that ID. Open and
 * close events feed the channel counter in metrics.b and the manager's cleanup, so a closed or
 * replaced connection loses its subscriptions.
 */
package com.ai.ipu.push.server.mqtt;

import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.route.ServerRouteManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;

/**
 * MQTT 协议处理：连接、订阅、取消订阅、心跳与断开，通过管理器登记客户端
 */
@ChannelHandler.Sharable
public class MqttServerHandler extends SimpleChannelInboundHandler<MqttMessage> {

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The channel is counted from TCP connect, before any CONNECT packet arrives.
        com.ai.ipu.push.server.metrics.b.a(ctx.channel());
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Runs for every closed channel, including those closed by DISCONNECT or by a reconnect;
        // the manager ignores a channel that is no longer the client's current one.
        com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager().c(ctx.channel());
        super.channelInactive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
        Channel channel = ctx.channel();
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        switch (msg.fixedHeader().messageType()) {
            case CONNECT:
                String clientId = ((MqttConnectMessage) msg).payload().clientIdentifier();
                // Registers the client and closes any older connection with the same ID before the
                // acknowledgement goes out.
                mqttServerManager.b(channel, clientId);
                if (PushConfig.isCluster()) {
                    // The route stores the local address as InetSocketAddress prints it: a slash,
                    // then host and port.
                    ServerRouteManager.registerRouteServer(clientId, channel.localAddress().toString());
                }
                // Every CONNECT is accepted.
                channel.writeAndFlush(MqttMessageBuilders.connAck()
                        .returnCode(MqttConnectReturnCode.CONNECTION_ACCEPTED).build());
                break;
            case SUBSCRIBE:
                MqttSubscribeMessage subscribeMessage = (MqttSubscribeMessage) msg;
                // The SUBACK echoes the SUBSCRIBE packet ID so the client can match it to its
                // request.
                MqttMessageBuilders.SubAckBuilder subAck = MqttMessageBuilders.subAck()
                        .packetId(subscribeMessage.variableHeader().messageId());
                for (MqttTopicSubscription subscription : subscribeMessage.payload().topicSubscriptions()) {
                    mqttServerManager.a(channel, subscription.topicName(), subscription.qualityOfService());
                    // Each subscription is granted exactly the QoS it asked for, in request order.
                    subAck.addGrantedQos(subscription.qualityOfService());
                }
                channel.writeAndFlush(subAck.build());
                break;
            case UNSUBSCRIBE:
                MqttUnsubscribeMessage unsubscribeMessage = (MqttUnsubscribeMessage) msg;
                for (String topic : unsubscribeMessage.payload().topics()) {
                    mqttServerManager.a(channel, topic);
                }
                // The UNSUBACK is sent even when a topic was unknown to the manager.
                channel.writeAndFlush(MqttMessageBuilders.unsubAck()
                        .packetId(unsubscribeMessage.variableHeader().messageId()).build());
                break;
            // The PUBREL reuses the PUBREC variable header, so it carries the same packet ID. MQTT
            // requires the QoS 1 bits in a PUBREL fixed header.
            case PUBREC:
                // QoS 2 的推送：客户端收到后回 PUBREC，服务端以 PUBREL 放行
                channel.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PUBREL, false,
                        MqttQoS.AT_LEAST_ONCE, false, 0), msg.variableHeader()));
                break;
            case PINGREQ:
                channel.writeAndFlush(MqttMessage.PINGRESP);
                break;
            case DISCONNECT:
                // Closing fires channelInactive, which does the cleanup.
                channel.close();
                break;
            // PUBLISH, PUBACK and PUBCOMP sent by clients are ignored.
            default:
                break;
        }
    }
}
