/*
 * Returns the topics that one connected client has subscribed to as a single comma-separated
 * string under "topics". When the server manager has no entity for the client id, it returns an
 * X_RESULT_INFO message instead.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.stable.TopicClientEntity;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.util.Set;

/**
 * 获取指定客户端订阅的主题，以逗号分隔
 */
@NonJavaDoc
public class GetClientTopicsAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        String clientId = params.getString("client_id");
        // A missing client_id is reported through IpuUtility.error before any lookup is made.
        if (clientId == null) {
            IpuUtility.error("参数异常：客户端ID为空!");
        }

        IData result = new DataMap();
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        IClientMappedEntity clientMappedEntity = mqttServerManager.d(clientId);
        if (clientMappedEntity == null) {
            result.put("X_RESULT_INFO", clientId + "客户端无连接状态");
            return result;
        }

        Set<?> topicEntities = clientMappedEntity.getTopics();
        StringBuilder buff = new StringBuilder();
        // The topic set is untyped: TopicClientEntity elements contribute their getTopic() value,
        // and any other element contributes its toString() through append.
        for (Object topic : topicEntities) {
        	if(topic instanceof TopicClientEntity) {
        		buff.append(((TopicClientEntity)topic).getTopic()).append(",");
        	} else {
        		buff.append(topic).append(",");
        	}
        }

        // Drops the trailing comma, so for topics a and b the buffer "a,b," becomes "a,b". An
        // empty set yields an empty string.
        if (buff.length() > 0) {
            buff.setLength(buff.length() - 1);
        }
        result.put("topics", buff.toString());
        return result;
    }

}
