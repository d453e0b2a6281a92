/*
 * Checks the push socket's frame codec through Netty's EmbeddedChannel. Hand-built frames go to
 * PacketDecoder whole, split over several writes, and joined in one buffer. PacketEncoder's output
 * is then fed back to a decoder and compared field by field.
 */
package com.talnorex.netty.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * The push socket's frame: int32 body length, int32 command, frame byte, param byte, body.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /**
     * The header is 10 bytes (4 + 4 + 1 + 1), and the length counts UTF-8 bytes rather than
     * characters, so "中文" gives 6. The frame and param bytes are fixed at 1 and 3, which
     * assertPacket expects.
     */
    private static ByteBuf frame(int command, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        return Unpooled.buffer().writeInt(data.length).writeInt(command).writeByte(1).writeByte(3).writeBytes(data);
    }

    private static void assertPacket(Object msg, int command, String body) {
        Packet p = (Packet) msg;
        assertEquals(command, p.command);
        assertEquals(1, p.frame);
        assertEquals(3, p.param);
        assertEquals(body, new String(p.data, StandardCharsets.UTF_8));
    }

    @Test
    public void decoderReadsWholeSplitAndJoinedFrames() {
        EmbeddedChannel ch = new EmbeddedChannel(new PacketDecoder());
        ch.writeInbound(frame(1, "{\"result\":1}"));
        assertPacket(ch.readInbound(), 1, "{\"result\":1}");

        // Split inside the header and again inside the body: nothing until the last piece.
        ByteBuf split = frame(4, "{\"taskId\":\"T-1\"}");
        // The body is 16 bytes. The first 6 bytes stop inside the command, and the next 8 reach 4
        // bytes into the body, so the decoder must keep both pieces and emit nothing.
        ch.writeInbound(split.readBytes(6));
        ch.writeInbound(split.readBytes(8));
        assertNull(ch.readInbound());
        ch.writeInbound(split);
        assertPacket(ch.readInbound(), 4, "{\"taskId\":\"T-1\"}");

        // Two frames and the start of a third in one read.
        ByteBuf joined = Unpooled.wrappedBuffer(frame(255, "ok"), frame(5, "中文"), frame(6, "tail").readBytes(5));
        // The third frame's 5 bytes cover only its length and one command byte, so exactly two
        // packets come out and the rest waits.
        ch.writeInbound(joined);
        assertPacket(ch.readInbound(), 255, "ok");
        assertPacket(ch.readInbound(), 5, "中文");
        assertNull(ch.readInbound());
    }

    @Test
    public void encoderOutputDecodesToTheSamePacket() {
        Packet sent = new Packet();
        sent.data = "{\"carId\":\"c1\",\"userId\":\"u1\"}".getBytes(StandardCharsets.UTF_8);
        sent.length = sent.data.length;
        sent.command = 1;
        sent.frame = 1;
        EmbeddedChannel out = new EmbeddedChannel(new PacketEncoder());
        out.writeOutbound(sent);
        ByteBuf bytes = (ByteBuf) out.readOutbound();
        // Param is never set, so the round trip compares its default value on both sides.
        assertEquals(10 + sent.length, bytes.readableBytes());

        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder());
        in.writeInbound(bytes);
        Packet got = (Packet) in.readInbound();
        assertEquals(sent.length, got.length);
        assertEquals(sent.command, got.command);
        assertEquals(sent.param, got.param);
        assertArrayEquals(sent.data, got.data);
    }
}
