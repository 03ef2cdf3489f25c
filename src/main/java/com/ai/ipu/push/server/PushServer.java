/*
 * Starts two Netty servers on the configured ports. One is an MQTT listener whose connections all
 * share one MqttServerHandler. The other is an HTTP task endpoint that turns each request into an
 * IPushAction call. main returns once both ports are bound; the non-daemon event loop threads keep
 * the process alive. Each HTTP request goes through doAction, which resolves the task from the
 * path, passes the first value of each query parameter, and answers with the JSON result or an
 * error text before the connection is closed.
 */
package com.ai.ipu.push.server;

import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.action.PushActionManager;
import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.mqtt.MqttServerHandler;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.google.gson.Gson;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.Map;

/**
 * 推送服务启动类：在配置的端口上启动 MQTT 服务和任务接口（HTTP）
 */
public class PushServer {

    public static void main(String[] args) throws Exception {
        // One handler instance serves all MQTT connections. This works only because
        // MqttServerHandler is marked Sharable; otherwise Netty would reject adding it to a second
        // pipeline.
        final MqttServerHandler mqttServerHandler = new MqttServerHandler();
        // PushConfig returns null for an unset port, which makes parseInt throw and stops startup
        // before anything is bound.
        bind(Integer.parseInt(PushConfig.get("push.mqtt.port")), new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new MqttDecoder(), MqttEncoder.INSTANCE, mqttServerHandler);
            }
        });
        bind(Integer.parseInt(PushConfig.get("push.http.port")), new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                // The aggregator merges each request into one FullHttpRequest, capping its content
                // at 65536 bytes, so the handler never sees partial messages.
                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                        new SimpleChannelInboundHandler<FullHttpRequest>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                                // Every response closes the connection once written, so each task
                                // call needs a fresh connection.
                                ctx.writeAndFlush(doAction(request)).addListener(ChannelFutureListener.CLOSE);
                            }
                        });
            }
        });
        System.out.println("推送服务已启动");
    }

    private static void bind(int port, ChannelHandler childHandler) throws InterruptedException {
        // The group is never shut down; its threads serve this port for the life of the process.
        EventLoopGroup group = new NioEventLoopGroup();
        // sync waits for the bind, so a port already in use throws here and aborts main.
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(childHandler)
                .bind(port).sync();
    }

    /** GET /名字?参数：执行该任务，结果以 JSON 返回；未知任务 404，任务异常 500 */
    private static FullHttpResponse doAction(FullHttpRequest request) {
        QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
        // For /Status?x=1 the path is /Status and the name looked up is Status.
        IPushAction action = PushActionManager.getAction(decoder.path().substring(1));
        HttpResponseStatus status = HttpResponseStatus.OK;
        String body;
        if (action == null) {
            status = HttpResponseStatus.NOT_FOUND;
            body = "未知的任务:" + decoder.path();
        }
        else {
            IData params = new DataMap();
            // Only the first value of a repeated key is kept: a=1&a=2 gives a=1.
            for (Map.Entry<String, List<String>> parameter : decoder.parameters().entrySet()) {
                params.put(parameter.getKey(), parameter.getValue().get(0));
            }
            try {
                body = new Gson().toJson(action.doAction(params));
            }
            catch (Exception e) {
                status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                // A null exception message becomes the text null.
                body = String.valueOf(e.getMessage());
            }
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(body, CharsetUtil.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE,
                status == HttpResponseStatus.OK ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        // Content-Length lets the client read the whole body before the server closes the
        // connection.
        response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
        return response;
    }
}
