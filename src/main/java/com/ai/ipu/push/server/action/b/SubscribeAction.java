/*
 * Subscribes a connected client to a topic at a requested QoS. It passes the client's channel, the
 * topic and the QoS to the server manager's three-argument a method, and reports the outcome under
 * X_RESULT_INFO.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * 指定客户端订阅主题
 */
public class SubscribeAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        String clientId = params.getString("client_id");
        String topic = params.getString("topic");
        String qos = params.getString("qos");


        // A missing topic is reported through IpuUtility.error.
        if (topic == null) {
            IpuUtility.error("参数异常：订阅主题为空!");
        }

        IData result = new DataMap();

        MqttQoS mqttQoS;
        try {
            // qos must be the name of an enum constant, so "AT_LEAST_ONCE" is accepted. "1", any
            // other text, or a missing value (valueOf(null) throws NullPointerException) falls
            // back to AT_MOST_ONCE.
            mqttQoS = MqttQoS.valueOf(qos);
        }
        catch (Exception e) {
            mqttQoS = MqttQoS.AT_MOST_ONCE;
        }
        
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        IClientMappedEntity clientMappedEntity = mqttServerManager.d(clientId);

        if (clientMappedEntity == null) {
            result.put("X_RESULT_INFO", clientId + "客户端无连接状态");
        }
        else {
            mqttServerManager.a(clientMappedEntity.getChannel(), topic, mqttQoS);

            result.put("X_RESULT_INFO", clientId + "订阅主题成功:" + topic);
        }

        return result;
    }

}
