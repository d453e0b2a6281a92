// Stand-in for the push server: a netty socket on localhost speaking the app's frame (int32 body length, int32 command, byte frame, byte param, UTF-8 body) that logs drivers in, answers heartbeats, keeps GPS points and read receipts, and pushes commands to a connected driver.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.AttributeKey;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Commands from the app: 1 login {carId, userId} (answered with command 1 and an ApiJsonResult),
 * 2 GPS (PathModel JSON), 3 read receipt {msgId, userId}, 255 heartbeat (answered with 254).
 * One channel per logged-in driver receives the pushes (6, 7, 8, 16, 18, 119, 136, 153).
 */
final class PushServer {
    private static final AttributeKey<String> USER = AttributeKey.valueOf("standin-user");

    private final Backend backend;
    private final Map<String, Channel> drivers = new ConcurrentHashMap<>();
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel server;

    PushServer(Backend backend) {
        this.backend = backend;
    }

    /** Binds localhost:port (0 picks a free port) and returns the port bound. */
    int start(int port) {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap b = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The length field counts the body only; the 6 bytes of command, frame and param follow it.
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 6, 0), new Handler());
                    }
                });
        server = b.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).syncUninterruptibly().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    void stop() {
        if (server != null) server.close().awaitUninterruptibly();
        for (Channel ch : drivers.values()) ch.close();
        drivers.clear();
        if (workers != null) workers.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly();
        if (boss != null) boss.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly();
    }

    /** Sends one frame to the driver's channel; false when the driver is not connected. */
    boolean send(String userId, int command, String body) {
        Channel ch = drivers.get(userId);
        if (ch == null || !ch.isActive()) return false;
        write(ch, command, body);
        return true;
    }

    /** Sends one frame to every connected driver and returns how many got it. */
    int broadcast(int command, String body) {
        int n = 0;
        for (String userId : drivers.keySet()) if (send(userId, command, body)) n++;
        return n;
    }

    List<String> online() {
        return new ArrayList<>(drivers.keySet());
    }

    private static void write(Channel ch, int command, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ByteBuf buf = ch.alloc().buffer(10 + data.length);
        buf.writeInt(data.length).writeInt(command).writeByte(0x01).writeByte(0x03).writeBytes(data);
        ch.writeAndFlush(buf);
    }

    private final class Handler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf in) {
            int length = in.readInt();
            int command = in.readInt();
            in.skipBytes(2);
            String body = in.toString(in.readerIndex(), length, StandardCharsets.UTF_8);
            Channel ch = ctx.channel();
            try {
                switch (command) {
                    case 1: {
                        JsonObject login = JsonParser.parseString(body).getAsJsonObject();
                        String userId = Backend.s(login, "userId");
                        Map<String, Object> answer = backend.pushLogin(userId, Backend.s(login, "carId"));
                        if (Integer.valueOf(1).equals(answer.get("result"))) {
                            ch.attr(USER).set(userId);
                            Channel old = drivers.put(userId, ch);
                            if (old != null && old != ch) old.close();
                        }
                        write(ch, 1, backend.gson.toJson(answer));
                        break;
                    }
                    case 2:
                        backend.gps(JsonParser.parseString(body).getAsJsonObject());
                        break;
                    case 3: {
                        JsonObject receipt = JsonParser.parseString(body).getAsJsonObject();
                        backend.read(Backend.s(receipt, "msgId"));
                        JsonObject data = new JsonObject();
                        data.addProperty("msgId", Backend.s(receipt, "msgId"));
                        write(ch, 3, backend.gson.toJson(Backend.ok(data)));
                        break;
                    }
                    case 255:
                        write(ch, 254, "pong");
                        break;
                    default:
                        System.out.println("[standin] push: unknown command " + command);
                }
            } catch (RuntimeException e) {
                System.out.println("[standin] push: bad frame " + command + ": " + e);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String userId = ctx.channel().attr(USER).get();
            if (userId != null) drivers.remove(userId, ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
