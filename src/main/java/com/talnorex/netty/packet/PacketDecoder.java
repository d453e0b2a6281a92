/*
 * Splits the inbound byte stream into Packet objects. A half-read packet is kept in a channel
 * attribute between calls.
 */
package com.talnorex.netty.packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.List;

public class PacketDecoder extends ByteToMessageDecoder {

	private static final AttributeKey<Packet> key = new AttributeKey<>("data-package");

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// The 10-byte header is a 4-byte length, a 4-byte command, a frame byte and a param byte.
		int Headerlen = 10;
		Packet info=null;
		Attribute<Packet> attr = ctx.attr(key);
		info=(Packet) attr.get();
		if(info==null){
			info=new Packet();
			if (in.readableBytes()>= Headerlen){
				info.length=in.readInt();
				if (info.length < 0) {
					throw new CorruptedFrameException("negative packet length: " + info.length);
				}
				info.command=in.readInt();
				info.frame = in.readByte();
				info.param = in.readByte();
				attr.set(info);
			}else{
				return;
			}
		}
		int bodyLength = info.length;
		// For example, with length 20 and only 12 bytes readable this returns. A later call finds
		// the stored header and reads the body once 20 bytes have arrived.
		if (in.readableBytes() >= bodyLength) {
			// A zero length emits the packet with data left null.
			if (info.length > 0) {
				info.data = new byte[info.length];
				in.readBytes(info.data);
			}
			attr.remove();
			out.add(info);
		} else {
			return;
		}
	}
}
