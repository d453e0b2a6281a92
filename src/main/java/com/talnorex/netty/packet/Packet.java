/*
 * Mutable message frame with public header fields followed by data bytes.
 */
package com.talnorex.netty.packet;

public class Packet {
	public int length;
	public int command;
	public byte frame;
	public byte param = 0x03;
	public byte[] data;

}
