/*
 * Owns one Netty client connection. The constructor builds the Bootstrap and event loop group
 * once, connectCenter blocks until the connect attempt ends, and the sending methods turn JSON
 * maps into Packet objects written to the channel. connectState is 1 after a successful connect
 * and 0 after a failed one or once the channel closes, and close sets it to -1. close also shuts
 * the event loop group down, and init runs only from the constructor, so connecting after close
 * needs a new instance.
 */
package com.talnorex.netty;

import android.util.Log;

import com.google.gson.Gson;
import com.talnorex.netty.packet.Packet;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 主要处理 与服务器的通信 连接与断开、读写操作
 * 
 */
public class NettyProcessor  {

	private ClientHandler clientHandler;
	private ChannelFuture cf;
	private Channel ch;
	private EventLoopGroup group;
	private Bootstrap boot;
	private int connectState;
	public NettyProcessor(ClientHandler clientHandler) {
		this.clientHandler=clientHandler;
		this.init();
	}


	/**
	 * 初始化客户端Bootstrap
	 **/
	private void init() {
		Log.e("=========>", "init");
		// The group's threads run the channel pipeline and the close listener below, so
		// setConnectState is called from them as well as from the caller's thread.
		this.group = new NioEventLoopGroup();
		this.boot = new Bootstrap();
		this.boot.group(this.group);
		// 设置Socket类型。
		this.boot.channel(NioSocketChannel.class);
		// 设置通道初始化处理器
		this.boot.handler(new ClientInitializer(clientHandler));
		// 连接超时时间（毫秒）
		this.boot.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);

	}

	/**
	 * 连接服务器
	 * 
	 * @return 0:连接失败 1:已连接
	 * @throws Exception
	 */
	public int connectCenter(String ip,int port) throws Exception {
		int resultCode = 0;
		Log.e("=====>", "connectCenter");
		this.cf = this.boot.connect(ip,port);
		// awaitUninterruptibly blocks the calling thread for up to the 10000 ms connect timeout
		// set in init. Calling it from a Netty event loop thread makes Netty throw a
		// blocking-operation error.
		this.ch = this.cf.awaitUninterruptibly().channel();
		Log.e("=====>", "222");
		// After the await the future is always done, so only isSuccess decides the result.
		if (this.cf.isDone()) {
			Log.e("=====>", "111");
			if (this.cf.isSuccess()) {
				this.setConnectState(1);
				// A channel that drops later reads as not connected.
				this.ch.closeFuture().addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture future) {
						setConnectState(0);
					}
				});
				Log.e("=====>", "333");
				Log.i("=====>", "【Socket】Connected is ok...");
				resultCode = 0x01;
			} else {
				Log.e("=====>", "444");
				this.setConnectState(0x00);
				Log.i("", "【Socket】Connected is failed...");
			}
		}
		return resultCode;
	}

	/**
	 * 登录服务器
	 * @param carId
	 * @param userId
	 */
	public void loginServer(String carId, String userId) {
		// When not connected, the login is skipped silently and nothing is queued for later.
		if (this.getConnectState() >= 1) {
			Log.e("=====>", "loginServer");
			Log.e("===carId==>", carId);
			Log.e("===userId==>", userId);

			Map<String,String> map = new HashMap<String,String>();
			map.put("carId", carId);
			map.put("userId", userId);

			String loginStr=new Gson().toJson(map);
			Packet info=new Packet();
			info.length = loginStr.getBytes().length;
			info.command = 0x01;
			info.frame =0x01;
			info.param = 0x03;
			info.data = loginStr.getBytes();

			this.send(info);
		}
	}

	/**
	 * 给服务器发送已读信息
	 * @param msgId
	 * @param userId
	 */
	public void sendHasBeenReadMsg(String msgId, String userId) {
		Log.e("===msgId==>", msgId);
		Log.e("===userId==>", userId);

		Map<String,String> map = new HashMap<String,String>();
		map.put("msgId", msgId);
		map.put("userId", userId);

		String loginStr=new Gson().toJson(map);
		Packet info=new Packet();
		info.length = loginStr.getBytes().length;
		// Command codes used across these classes are 0x01 for login, 2 for GPS upload, 0x03 for a
		// read receipt and 255 for heartbeat.
		info.command = 0x03;
		info.frame =0x01;
		info.param = 0x03;
		info.data = loginStr.getBytes();

		this.send(info);
	}
	/**
	 * 主动关闭连接
	 */
	public void close() {
		Log.e("=====>", "close");
		this.setConnectState(-1);
		if (this.ch != null && this.ch.isOpen()) {
			this.ch.close();
			this.cf.cancel(true);
		}
		// The group is shut down even when no channel was ever opened.
		this.group.shutdownGracefully();
	}

	/**
	 * 发送命令数据
	 * 
	 */
	public void send(Packet info) {
		// Packets are dropped without notice when no channel is active. The write future is
		// ignored, so write failures are not reported back.
		if (this.cf != null && this.ch != null && this.ch.isActive()) {
			this.ch.writeAndFlush(info);
		}
	}

	
	
	public int getConnectState() {
		return connectState;
	}

	
	public synchronized void setConnectState(int connectState) {
		this.connectState = connectState;
	}



}
