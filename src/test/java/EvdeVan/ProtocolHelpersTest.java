package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.stream.XMLStreamException;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.junit.jupiter.api.Test;

class ProtocolHelpersTest {

    /**
     * Each int is narrowed to a byte, so values above 127 such as 0xd1 can be written without
     * casts.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    void http2SessionExchangesARequestWithAServer() throws Exception {
        Server server = new Server();
        // HTTP2C is cleartext HTTP/2 with no upgrade step, so the client opens with the connection
        // preface.
        ServerConnector connector = new ServerConnector(server, new HTTP2CServerConnectionFactory(new HttpConfiguration()));
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        server.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                String body = Content.Source.asString(request, StandardCharsets.UTF_8);
                response.getHeaders().put("x-echo", "yes");
                Content.Sink.write(response, true, request.getMethod() + " " + Request.getPathInContext(request) + " " + body, callback);
                return true;
            }
        });
        // The connector is bound to port 0, and the real port is assigned only once start() has
        // run.
        server.start();
        Http2Connection connection = new Http2Connection("127.0.0.1", connector.getLocalPort());
        try {
            Http2Session session = new Http2Session(connection);
            session.setTimeout(30);
            session.checkTimeout();
            session.flush();
            session.sendPreface();
            Vector<String[]> headers = new Vector<String[]>();
            headers.add(new String[] { ":method", "POST" });
            headers.add(new String[] { ":scheme", "http" });
            headers.add(new String[] { ":path", "/echo" });
            headers.add(new String[] { ":authority", "127.0.0.1:" + connector.getLocalPort() });
            headers.add(new String[] { "content-type", "text/plain" });
            session.sendHeaders(headers, false);
            // Stream 1 is the first client-initiated stream, which carries the HEADERS just sent.
            // END_STREAM is set on this DATA frame.
            session.sendData("hello h2".getBytes(StandardCharsets.UTF_8), 1, true);
            session.checkTimeout();
            session.flush();
            session.ping();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean pingAnswered = false;
            boolean ended = false;
            // A PING ACK and the final DATA frame can arrive in either order, so the loop runs
            // until both have been seen.
            while (!ended || !pingAnswered) {
                byte[] raw = connection.readFrame(session);
                Http2Frame frame = new Http2Frame();
                frame.decode(raw);
                // In HTTP/2, type 6 is PING and flag 1 on it is ACK. On a DATA frame (type 0),
                // flag 1 is END_STREAM.
                pingAnswered |= frame.getType() == 6 && frame.getFlags() == 1;
                if (frame.getType() == 0 && frame.getStreamId() == 1) {
                    FramePayload data = new FramePayload();
                    data.decode(raw);
                    body.write(data.getPayload());
                    ended = (frame.getFlags() & 1) == 1;
                }
            }
            assertEquals("POST /echo hello h2", body.toString(StandardCharsets.UTF_8));
            // Pseudo-headers must come before regular ones, so :status is the first decoded
            // header.
            assertEquals(":status", connection.headers.get(0)[0]);
            assertEquals("200", connection.headers.get(0)[1]);
            boolean echoed = false;
            for (String[] header : connection.headers) {
                echoed |= header[0].equals("x-echo") && header[1].equals("yes");
            }
            assertTrue(echoed);
        } finally {
            connection.close();
            server.stop();
        }
    }

    @Test
    void http2PaddedHeadersWithPriorityAreDecoded() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The client connects into the backlog of one before accept; building the connection
            // after accept would block forever.
            Http2Connection connection = new Http2Connection("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                // HEADERS with END_HEADERS, PADDED and PRIORITY: pad length 2, dependency and weight, ":status: 200", padding
                peer.getOutputStream().write(bytes(0, 0, 9, 1, 0x2c, 0, 0, 0, 1, 2, 0, 0, 0, 0, 15, 0x88, 0, 0));
                connection.readFrame(new Http2Session(connection));
                assertEquals(1, connection.headers.size());
                assertArrayEquals(new String[] { ":status", "200" }, connection.headers.get(0));
            } finally {
                connection.close();
            }
        }
    }

    @Test
    void http2FramesDecodeAndEncodeBack() {
        // This is a DATA frame (type 0) with the PADDED flag (8) on stream 3. Its length of 9 is 1
        // pad-length byte, 5 bytes of "hello" and 3 bytes of padding.
        byte[] data = bytes(0, 0, 9, 0, 8, 0, 0, 0, 3, 3, 'h', 'e', 'l', 'l', 'o', 0, 0, 0);
        FramePayload payload = new FramePayload();
        payload.decode(data);
        assertEquals("hello", new String(payload.getPayload(), StandardCharsets.US_ASCII));
        assertEquals(3, payload.getPaddingLength());
        assertTrue(payload.isPadded());
        assertArrayEquals(data, payload.encode());
        // A pad length of 2 leaves no room in a 2-byte payload that also holds the pad-length
        // byte, so decoding fails with code 1 (PROTOCOL_ERROR).
        Http2Exception error = assertThrows(Http2Exception.class, () -> new FramePayload().decode(bytes(0, 0, 2, 0, 8, 0, 0, 0, 1, 2, 0)));
        assertEquals(1, error.getCode());

        TaggedMessage update = new TaggedMessage();
        update.setWindowSizeIncrement(0x200000);
        byte[] encoded = update.encode();
        // This is a WINDOW_UPDATE (type 8) on stream 0 with a 4-byte body. The increment 0x200000
        // is written big-endian as 00 20 00 00.
        assertArrayEquals(bytes(0, 0, 4, 8, 0, 0, 0, 0, 0, 0, 0x20, 0, 0), encoded);
        TaggedMessage decoded = new TaggedMessage();
        decoded.decode(encoded);
        assertEquals(0x200000, decoded.getWindowSizeIncrement());

        // RFC 7541 C.4.1: GET http / with a Huffman-coded :authority, padded by 2.
        byte[] promise = bytes(0, 0, 24, 5, 12, 0, 0, 0, 1, 2, 0, 0, 0, 2,
            0x82, 0x86, 0x84, 0x41, 0x8c, 0xf1, 0xe3, 0xc2, 0xe5, 0xf2, 0x3a, 0x6b, 0xa0, 0xab, 0x90, 0xf4, 0xff, 0, 0);
        // The frame is a PUSH_PROMISE (type 5) with flags 12, which is END_HEADERS plus PADDED.
        // Its length of 24 is 1 pad-length byte, a 4-byte promised stream id, a 17-byte header
        // block and 2 bytes of padding.
        ExtendedHeaderRecord record = new ExtendedHeaderRecord(new HpackTable());
        record.decode(promise);
        assertTrue(record.isEndHeaders());
        Vector entries = record.getEntries();
        assertEquals(4, entries.size());
        // The entries are :method, :scheme, :path and :authority in block order, so :scheme sits
        // at index 1.
        assertArrayEquals(new String[] { ":scheme", "http" }, (String[]) entries.get(1));
        assertArrayEquals(new String[] { ":authority", "www.example.com" }, (String[]) entries.get(3));
        assertArrayEquals(promise, record.encode());
    }

    @Test
    void http3FramesEncodeAndDecodeBack() {
        Http3Headers headers = new Http3Headers();
        headers.setBytes(bytes(0, 0, 0xd1, 0xd7));
        byte[] encoded = headers.encode();
        // The encoded form is frame type 1 (HEADERS), a varint length of 4, then the four header
        // bytes unchanged.
        assertArrayEquals(bytes(1, 4, 0, 0, 0xd1, 0xd7), encoded);
        Http3Headers headersBack = new Http3Headers();
        headersBack.decode(encoded);
        assertArrayEquals(headers.getBytes(), headersBack.getBytes());
        assertTrue(headersBack.toString().contains("00 00 D1 D7"));

        Http3Settings settings = new Http3Settings();
        settings.setQpackMaxTableCapacity(4096);
        settings.setQpackMaxBlockedStreams(100);
        Http3Settings settingsBack = new Http3Settings();
        settingsBack.decode(settings.encode());
        assertEquals(4096, settingsBack.getQpackMaxTableCapacity());
        assertEquals(100, settingsBack.getQpackMaxBlockedStreams());

        // This is a SETTINGS frame (type 4) of length 7. Setting 6 takes the 4-byte varint 0x80 00
        // 40 00, which is 0x4000 = 16384. Setting 7 takes the value 3, giving 1+4+1+1 = 7 bytes.
        settingsBack.decode(bytes(4, 7, 6, 0x80, 0, 0x40, 0, 7, 3));
        assertEquals(16384, settingsBack.getMaxFieldSectionSize());
        assertEquals(3, settingsBack.getQpackMaxBlockedStreams());
    }

    @Test
    void lengthPrefixedMessagesAreSentAndReassembled() {
        final boolean[] closed = { false };
        ByteArrayOutputStream stream = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        LengthPrefixedWriter writer = new LengthPrefixedWriter(stream, new ChunkHandler() {
            public void onChunk(byte[] chunk, Object session, Object source) {
                received.write(chunk, 0, chunk.length);
            }

            public void onError(int code, String message) {
            }
        });
        writer.sendLengthPrefixed("abc".getBytes(StandardCharsets.US_ASCII));
        // The prefix is a two-byte big-endian length: "abc" gets 00 03.
        assertArrayEquals(bytes(0, 3, 'a', 'b', 'c'), stream.toByteArray());

        byte[] payload = new byte[300];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        // 300 is 0x012C. Only the high length byte arrives here, so the reader has to hold a split
        // prefix across calls.
        writer.onData(bytes(1), false);
        byte[] second = new byte[101];
        // The low length byte 0x2C leads this chunk, followed by the first 100 payload bytes.
        second[0] = 0x2C;
        System.arraycopy(payload, 0, second, 1, 100);
        writer.onData(second, false);
        // The stream stays open until a chunk arrives with the end flag set.
        assertFalse(closed[0]);
        byte[] rest = new byte[200];
        System.arraycopy(payload, 100, rest, 0, 200);
        writer.onData(rest, true);
        assertArrayEquals(payload, received.toByteArray());
        assertTrue(closed[0]);
    }

    @Test
    void hl7BatchIsParsedIntoMessagesSegmentsAndFields() {
        String batch = "FHS|^~\\&|SND|FAC|RCV|RFAC|20240101||file1||F001\r"
            + "BHS|^~\\&|SND|FAC|RCV|RFAC|20240101||batch1||B001\r"
            + "MSH|^~\\&|LAB|HOSP|EHR|CLINIC|20240101120000||ADT^A01^ADT_A01|MSG001|P|2.5\r"
            + "PID|1||12345^^^HOSP||Doe^John\r"
            + "MSH|^~\\&|LAB|HOSP|EHR|CLINIC|20240101120500||ORU^R01|MSG002|P|2.5.1\r"
            + "PID|1||67890^^^HOSP||Roe^Jane\r"
            + "OBX|1|NM|GLU||5.4\r"
            + "BTS|2\r"
            + "FTS|1\r";
        Hl7SegmentParser parser = new Hl7SegmentParser();
        // The tree nests as file (FHS/FTS), then batch (BHS/BTS), then messages. Each group keeps
        // its header and trailer as segments 0 and 1.
        MessageGroup root = parser.parse(null, batch);
        MessageGroup file = root.groups.get(0);
        assertEquals("FHS", file.getName());
        assertEquals("FTS", file.segments.get(1).getName());
        MessageGroup bhs = file.groups.get(0);
        assertEquals("BTS.1", bhs.segments.get(1).getField(0).getName());
        assertEquals(2, bhs.groups.size());

        MessageGroup first = bhs.groups.get(0);
        AttributeMap msh = first.segments.get(0);
        assertEquals("ADT^A01^ADT_A01", first.getName());
        assertEquals("ADT^A01^ADT_A01", parser.getMessageType(msh));
        assertEquals("MSG001", parser.getControlId(msh));
        assertEquals("MSG001", msh.getAttribute("MSH.10").getValue());
        // The field separator itself counts as MSH.1, so getField(n) is MSH.(n+1): index 11 is
        // MSH.12, the version.
        assertEquals("|", msh.getField(0).getValue());
        assertEquals("^~\\&", msh.getField(1).getValue());
        assertEquals("2.5", msh.getField(11).getComponent(0));

        MessageGroup second = bhs.groups.get(1);
        assertEquals(3, second.segments.size());
        // Index 4 is PID.5, because non-MSH segments also count fields from zero after the segment
        // name.
        Attribute name = second.segments.get(1).getField(4);
        assertEquals("Roe", name.getComponent(0));
        assertEquals("Jane", name.getComponent(1));
        // The version reported is the one from the last message parsed, not the first.
        assertEquals("2.5.1", parser.getVersionId());

        // Separators come from each header, so here '#' splits fields and '*' splits components.
        MessageGroup own = parser.parse(null, "MSH#*~\\&#A#B#C#D#2024#S1*K#ORM*O01#X7#P#2.3\rPID#1##99*X\r").groups.get(0);
        assertEquals("X7", parser.getControlId(own.segments.get(0)));
        // MSH.8 holds "S1*K", and its components come back joined by '_'.
        assertEquals("S1_K", parser.getSecurityValue(own.segments.get(0)));
        assertEquals("X", own.segments.get(1).getField(2).getComponent(1));

        // A header that stops after MSH.4 fails to parse, with code 1102.
        ArchiveException error = assertThrows(ArchiveException.class, () -> parser.parse(null, "MSH|^~\\&|A|B\r"));
        assertEquals(1102, error.getCode());
    }

    /**
     * PathNode double that holds its children in a Vector and exposes them in insertion order.
     */
    static class Node extends PathNode {
        final String name;
        final AttributeMap attributes = new AttributeMap("");
        final Vector<Node> children = new Vector<Node>();

        Node(String name, String... pairs) {
            this.name = name;
            for (int i = 0; i < pairs.length; i += 2) {
                attributes.add(new Attribute(pairs[i], pairs[i + 1], new String[0]));
            }
        }

        /**
         * Before appending, the child gets its parent set and the previous last child is linked to
         * it as next sibling.
         */
        Node add(Node child) {
            child.setParent(this);
            if (!children.isEmpty()) {
                children.lastElement().setNextSibling(child);
            }
            children.add(child);
            return this;
        }

        public int getChildCount() {
            return children.size();
        }

        public PathNode getFirstChild() {
            return children.isEmpty() ? null : children.firstElement();
        }

        public PathNode getLastChild() {
            return children.isEmpty() ? null : children.lastElement();
        }

        public String getLocalName() {
            return name;
        }

        public AttributeMap getAttributeMap() {
            return attributes;
        }
    }

    @Test
    void documentsAreNavigated() throws Exception {
        JsonNode json = new JsonNode(null, null) {
        };
        json.processResponse("{\"store\": {\"name\": \"A \\\"B\\\"\", \"book\": [{\"t\": 1}, {\"t\": 2, \"n\": null}]}}".getBytes(StandardCharsets.UTF_8));
        assertEquals("/json", json.config("XPath"));
        // Array positions in paths count from 1, while XChildName and XChildXText indexes count
        // from 0.
        json.config("XPath=/json/store/book/[2]");
        assertEquals("book", json.config("XElement"));
        assertEquals("/json/store/book", json.config("XParent"));
        assertEquals("{\"t\": 2, \"n\": null}", json.config("XSubTree"));
        assertEquals("2", json.config("XChildCount"));
        assertEquals("n", json.config("XChildName[1]"));
        assertEquals("2", json.config("XChildXText[0]"));
        json.setPath("/json/store/name");
        assertEquals("A \"B\"", json.getText());
        DataBuffer value = new DataBuffer();
        // copyValue reads by path without moving the current position, so getPath still returns
        // the name path afterwards.
        assertTrue(json.copyValue("/json/store/book/[1]/t", value));
        assertEquals("1", new String(value.toBytes(), StandardCharsets.UTF_8));
        assertEquals("/json/store/name", json.getPath());
        // There are only two books, so position 3 yields false.
        assertFalse(json.copyValue("/json/store/book/[3]", value));
        assertThrows(ArchiveException.class, () -> json.config("XNothing"));

        Node doc = new Node("doc").add(new Node("item", "id", "1")).add(new Node("item", "id", "2", "kind", "x"))
            .add(new Node("other")).add(new Node("item", "id", "3"));
        Node second = doc.children.get(1);
        Node third = doc.children.get(3);
        assertSame(second, doc.select(new PathStep("doc/item[2]"), true));
        assertSame(third, doc.select(new PathStep("doc/item[@id='3']"), true));
        // The doc has three items, so last()-1 is 2; the "other" node does not count toward item
        // positions.
        assertSame(second, doc.select(new PathStep("doc/item[last()-1]"), true));
        assertSame(second, doc.select(new PathStep("doc/item[kind]"), true));
        assertSame(doc.children.get(0), doc.select(new PathStep("doc/item[id=\"1\"]"), true));
        assertNull(doc.select(new PathStep("doc/item[5]"), true));
        // The path index counts only same-named siblings, so the fourth child is item[3].
        assertEquals("/item[3]", third.getPath());

        NamespaceTracker tracker = new NamespaceTracker();
        XmlScanner scanner = new XmlScanner("<a:root xmlns:a='urn:a'><b:child xmlns:b='urn:b'/></a:root>");
        tracker.applyTo(scanner);
        assertEquals("a:root", scanner.nextElement());
        assertEquals("b:child", scanner.nextElement());
        XmlScanner withEntity = new XmlScanner("<!DOCTYPE a [<!ENTITY e \"<b/>\">]><a>&e;</a>");
        assertEquals("a", withEntity.nextElement());
        // The internal entity is not expanded into a <b/> element; reaching it raises an error
        // instead.
        assertThrows(XMLStreamException.class, withEntity::nextElement);
        TextBuffer ns = new TextBuffer();
        // A prefix matches only if the scanner declared it, and its namespace URI is written into
        // ns.
        assertTrue(tracker.matches("a:x", ns));
        assertEquals("urn:a", ns.toString());
        assertTrue(tracker.matches("b:child", ns));
        assertEquals("urn:b", ns.toString());
        assertFalse(tracker.matches("c:y", ns));
        tracker.pushNs("a");
        tracker.pushNs("b");
        tracker.pushNs("a");
        // Pushing "a" twice still counts as one used prefix.
        assertEquals(2, tracker.usedNsCount());
        // A single pop removes "a" even though it was pushed twice.
        tracker.popNs("a");
        assertFalse(tracker.isUsed("a"));
        StringList used = new StringList();
        tracker.copyUsedNs(used);
        assertEquals("b", used.toString());

        AttributeMap group = new AttributeMap("GS");
        FgNodeWrapper wrapper = new FgNodeWrapper(group);
        assertEquals("FG", wrapper.getType());
        assertEquals("GS", wrapper.getName());
        assertSame(group, wrapper.getNode());
    }
}
