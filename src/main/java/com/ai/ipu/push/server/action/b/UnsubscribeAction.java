/*
 * Removes one topic subscription from a connected client. It passes the client's channel and the
 * topic to the server manager's two-argument a method and reports the result under X_RESULT_INFO.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

/**
 * 取消订阅
 */
public class UnsubscribeAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        String clientId = params.getString("client_id");
        String topic = params.getString("topic");

        if (topic == null) {
            IpuUtility.error("参数异常：取消订阅主题为空!");
        }

        IData result = new DataMap();

        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        IClientMappedEntity clientMappedEntity = mqttServerManager.d(clientId);

        // If no entity is returned for client_id, nothing is changed and only the not-connected
        // message is returned.
        if (clientMappedEntity == null) {
            result.put("X_RESULT_INFO", clientId + "客户端无连接状态");
        }
        else {
            mqttServerManager.a(clientMappedEntity.getChannel(), topic);

            result.put("X_RESULT_INFO", clientId + "取消订阅主题成功:" + topic);
        }

        return result;
    }

}
