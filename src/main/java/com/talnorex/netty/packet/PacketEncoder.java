package com.talnorex.netty.packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a packet in the frame that PacketDecoder reads: body length (int), command (int),
 * frame (byte), param (byte), then the body. Netty's ByteBuf writes ints big-endian.
 */
public class PacketEncoder extends MessageToByteEncoder<Packet> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Packet msg, ByteBuf out) throws Exception {
		out.writeInt(msg.length);
		out.writeInt(msg.command);
		out.writeByte(msg.frame);
		out.writeByte(msg.param);
		if (msg.data != null) {
			out.writeBytes(msg.data);
		}
	}
}
