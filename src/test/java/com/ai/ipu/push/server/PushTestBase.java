/*
 * Each subclass starts one server in its class setup. Every test reaches that server through a
 * Paho MQTT client and plain HTTP task calls, and uses the Status task as its probe of server
 * state. expect retries because disconnects and cleanup happen asynchronously. Cases defined here
 * run once per subclass, so once per manager kind.
 */
package com.ai.ipu.push.server;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 测试基类：在空闲端口上启动推送服务，用 MQTT 客户端和任务接口验证；这里的用例按管理器种类各跑一次
 */
public abstract class PushTestBase {
    /**
     * Every Client registers here so the after-test cleanup can reach it.
     */
    static final List<Client> clients = new ArrayList<Client>();
    static int mqttPort;
    static int httpPort;

    static void start(String manager, String cluster) throws Exception {
        mqttPort = freePort();
        httpPort = freePort();
        // System properties override push.properties, and they must be set before main because
        // ports and manager are read at startup.
        System.setProperty("push.mqtt.port", String.valueOf(mqttPort));
        System.setProperty("push.http.port", String.valueOf(httpPort));
        System.setProperty("push.mqtt.manager", manager);
        System.setProperty("push.cluster", cluster);
        PushServer.main(new String[0]);
    }

    private static int freePort() throws IOException {
        // Port 0 asks the OS for a free port; the socket is closed before the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** 调用任务接口，返回“状态码 内容” */
    static String call(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/" + path)
                .openConnection();
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on error statuses, so non-200 bodies come
        // from the error stream.
        Scanner scanner = new Scanner(code == 200 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
        // The \A delimiter makes the whole body one token, giving e.g. 200 followed by the JSON.
        return code + " " + scanner.useDelimiter("\\A").next();
    }

    /** 调用任务接口直到结果含有 expected，断开等异步的结果最多等 5 秒 */
    static void expect(String path, String expected) throws Exception {
        String result = call(path);
        // Up to 50 retries, 100 ms apart, allow about 5 seconds before the assertion fails.
        for (int i = 0; i < 50 && !result.contains(expected); i++) {
            Thread.sleep(100);
            result = call(path);
        }
        assertThat(result, containsString(expected));
    }

    @After
    public void disconnectClients() throws Exception {
        for (Client client : clients) {
            // A client the server already dropped is only closed, since Paho throws when
            // disconnecting a disconnected client.
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        }
        clients.clear();
        // All tests of the class share one server, so each test waits until its clients and topics
        // are cleaned up.
        expect("Status", "\"channel_entity_count\":0");
        expect("Status", "\"topic_entity_count\":0");
    }

    @Test
    public void statusCountsChannelsClientsAndTopics() throws Exception {
        new Client("a").subscribe("t", 0);
        new Client("b").subscribe("t", 0);
        // Two clients on the same topic give 2 channels, 2 client entities and 1 topic.
        expect("Status", "\"channel_count\":2");
        expect("Status", "\"channel_entity_count\":2");
        expect("Status", "\"topic_entity_count\":1");
    }

    @Test
    public void pushToTopicAtEachSubscribersQos() throws Exception {
        Client a = new Client("a");
        Client b = new Client("b");
        a.subscribe("t", 1);
        b.subscribe("t", 2);
        expect("PushToTopic?topic=t&msg=hi", "200 {\"msg\":\"推送消息给指定主题的任务成功\"}");
        // Each subscriber receives the push at its own QoS: 1 for a, 2 for b.
        assertEquals("t 1 hi", a.next());
        assertEquals("t 2 hi", b.next());
        expect("PushToTopic?topic=none&msg=hi", "无推送主题");
    }

    @Test
    public void subscribeAClientThatThenGetsPushes() throws Exception {
        Client a = new Client("a");
        // QoS is passed as the MqttQoS constant name; AT_LEAST_ONCE yields pushes at QoS 1.
        expect("Subscribe?client_id=a&topic=t&qos=AT_LEAST_ONCE", "a订阅主题成功:t");
        expect("GetClientTopics?client_id=a", "{\"topics\":\"t\"}");
        expect("PushToTopic?topic=t&msg=hi", "任务成功");
        assertEquals("t 1 hi", a.next());
    }

    @Test
    public void unsubscribeAClient() throws Exception {
        new Client("a").subscribe("t", 0);
        expect("Unsubscribe?client_id=a&topic=t", "a取消订阅主题成功:t");
        expect("GetClientTopics?client_id=a", "{\"topics\":\"\"}");
        expect("PushToTopic?topic=t&msg=hi", "无推送主题");
    }

    /** 连接服务的 MQTT 客户端，收到的消息记为“主题 QoS 内容”，断线记为 lost */
    static class Client extends MqttClient implements MqttCallback {
        /**
         * Filled from Paho's callback thread; next waits up to 5 seconds and returns null on
         * timeout.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

        Client(String clientId) throws MqttException {
            super("tcp://127.0.0.1:" + mqttPort, clientId, new MemoryPersistence());
            clients.add(this);
            setCallback(this);
            // connect blocks until CONNACK, which the server sends after registering the client.
            connect();
        }

        String next() throws InterruptedException {
            return received.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void connectionLost(Throwable cause) {
            received.add("lost");
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // MqttMessage.toString gives the payload as text, so a push reads like t 1 hi.
            received.add(topic + " " + message.getQos() + " " + message);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
