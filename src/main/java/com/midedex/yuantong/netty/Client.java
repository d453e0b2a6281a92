/*
 * Netty handler that passes each received Packet to the supplied DataHandler. When the channel is
 * unregistered or an exception is caught, it broadcasts login "0" to the client processor
 * receiver; registration does nothing.
 */
package com.midedex.yuantong.netty;

import android.content.Intent;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.talnorex.netty.ClientHandler;
import com.talnorex.netty.packet.Packet;

import io.netty.channel.ChannelHandlerContext;

public class Client extends ClientHandler {

    private DataHandler dataHandler;

    public Client(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    @Override
    public void registered(ChannelHandlerContext ctx) {
    }

    @Override
    public void unregistered(ChannelHandlerContext ctx) {
        // Disconnect and error send the same broadcast, so the receiver handles both as a
        // logged-out state.
        Intent intent = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
        Log.e("=====>", "sendBroad-login-0");
        intent.putExtra("login", "0");
        MainApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void caught(ChannelHandlerContext ctx, Throwable cause) {
        Intent intent = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
        Log.e("=====>", "sendBroad-login-0");
        intent.putExtra("login", "0");
        MainApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void read(ChannelHandlerContext ctx, Packet msg) {
        dataHandler.doHandler(ctx, msg);
    }

}
