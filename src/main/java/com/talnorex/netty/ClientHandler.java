package com.talnorex.netty;

import com.talnorex.netty.packet.Packet;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Base of the push socket's handler: turns the channel's events into the four calls a subclass
 * implements. It keeps no state of a channel, so the one instance may sit in every pipeline that
 * ClientInitializer builds.
 */
@ChannelHandler.Sharable
public abstract class ClientHandler extends SimpleChannelInboundHandler<Packet> {

    public abstract void registered(ChannelHandlerContext ctx);

    public abstract void unregistered(ChannelHandlerContext ctx);

    public abstract void caught(ChannelHandlerContext ctx, Throwable cause);

    public abstract void read(ChannelHandlerContext ctx, Packet msg);

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        super.channelRegistered(ctx);
        registered(ctx);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        super.channelUnregistered(ctx);
        unregistered(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        caught(ctx, cause);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet msg) throws Exception {
        read(ctx, msg);
    }
}
