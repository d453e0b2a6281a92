package com.talnorex.netty;

import com.talnorex.netty.packet.PacketDecoder;
import com.talnorex.netty.packet.PacketEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

/**
 * Builds the pipeline of each connection: frames in, frames out, then the app's handler.
 */
public class ClientInitializer extends ChannelInitializer<SocketChannel> {

    private ClientHandler clientHandler;

    public ClientInitializer(ClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // The decoder keeps a half-read packet per channel, so each channel gets its own.
        pipeline.addLast("decoder", new PacketDecoder());
        pipeline.addLast("encoder", new PacketEncoder());
        pipeline.addLast("handler", clientHandler);
    }
}
