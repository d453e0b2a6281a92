/*
 * Client-side layer over NettyProcessor that connects, uploads GPS data as JSON packets and builds
 * the two heartbeat packets. Each packet it builds sets the param byte to 0x03.
 */
package com.talnorex.netty;

import com.google.gson.GsonBuilder;
import com.talnorex.api.entity.PathModel;
import com.talnorex.netty.packet.Packet;

public class ClientProcessor extends NettyProcessor {

	public ClientProcessor(ClientHandler clientHandler) {
		super(clientHandler);
	}

	/**
	 * socket连接服务器
	 * @param ip
	 * @param port
	 */
	public void connectServer(String ip,int port){
		try {
			System.out.println("ip---" + ip +"port"+port);
			// The int result of connectCenter is dropped and exceptions are only printed, so
			// callers must check getConnectState to learn whether the connection succeeded.
			super.connectCenter(ip, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * socket上传GPS数据
	 * @param data
	 */
	public void uploadGPS(PathModel data){
		try {
			String gpsStr =  new GsonBuilder().create().toJson(data);
			Packet info=new Packet();
			info.command = 2;
			info.frame =0x00;
			info.param = 0x03;
			// length counts UTF-8 bytes, not characters; for example, two Chinese characters give
			// a length of 6.
			info.length = gpsStr.getBytes("utf-8").length;
			info.data = gpsStr.getBytes("utf-8");
			super.send(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Packet requestHeartbeatPacket(){
        String content = "ok";
        Packet p = new Packet();
		p.length = content.getBytes().length;
		p.command = 255;
		p.frame =0x01;
		p.param = 0x03;
		p.data = content.getBytes();
        return p;
    }

    /**
     * Differs from requestHeartbeatPacket only in its payload, ping instead of ok. Both use
     * command 255 and frame 0x01.
     */
    public static Packet sendheartbeatPacket(){
    	String content = "ping";
	    Packet p = new Packet();
	    p.length = content.getBytes().length;
	    p.command = 255;
	    p.frame =0x01;
	    p.param = 0x03;
	    p.data = content.getBytes();
	    return p;
    }
}
