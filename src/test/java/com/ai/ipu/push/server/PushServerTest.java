/*
 * Runs the shared cases, plus push, close and reconnect cases, against manager d with cluster
 * routing off.
 */
package com.ai.ipu.push.server;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * standard 管理器上的推送服务测试
 */
public class PushServerTest extends PushTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start("standard", "false");
    }

    @Test
    public void pushToClientOnItsOwnTopic() throws Exception {
        Client a = new Client("a");
        expect("PushToClient?client_id=a&msg=hi", "200 {\"msg\":\"推送消息给指定人的任务成功\"}");
        assertEquals("a 0 hi", a.next());
        // An unknown client is reported in the response body; expect only checks that the text is
        // contained.
        expect("PushToClient?client_id=nobody&msg=hi", "[nobody]客户端不存在");
    }

    @Test
    public void pushToAll() throws Exception {
        Client a = new Client("a");
        Client b = new Client("b");
        expect("PushToAll?msg=hi", "推送消息给所有人的任务成功");
        assertEquals("all 0 hi", a.next());
        assertEquals("all 0 hi", b.next());
    }

    @Test
    public void closeAllConnections() throws Exception {
        Client a = new Client("a");
        Client b = new Client("b");
        expect("CloseAllConnections", "断开所有连接的任务成功");
        assertEquals("lost", a.next());
        assertEquals("lost", b.next());
        // The channel group drops closed channels, so the count reaches 0 once both connections
        // close.
        expect("Status", "\"channel_count\":0");
    }

    @Test
    public void reconnectReplacesTheOldConnection() throws Exception {
        Client old = new Client("a");
        old.subscribe("t", 0);
        Client renewed = new Client("a");
        // A second client with the same ID closes the first connection.
        assertEquals("lost", old.next());
        expect("PushToClient?client_id=a&msg=hi", "任务成功");
        assertEquals("a 0 hi", renewed.next());
        // Only the new connection remains, and its predecessor's subscription to t was dropped.
        expect("Status", "\"channel_entity_count\":1");
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        new Client("a");
        expect("Subscribe?client_id=a", "500 参数异常：订阅主题为空!");
        expect("Subscribe?client_id=nobody&topic=t", "nobody客户端无连接状态");
        expect("GetClientTopics?client_id=nobody", "nobody客户端无连接状态");
        // The 404 status shows up as the prefix that call adds.
        expect("Nothing", "404 ");
    }
}
