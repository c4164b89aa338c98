package EvdeVan;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class Http2Connection {
    private final Socket socket;
    private final OutputStream output;
    private final DataInputStream input;
    private int maxStreamCount = 100;
    final Vector<String[]> headers = new Vector<String[]>();
    final Vector<String> log = new Vector<String>();

    public Http2Connection(String host, int port) throws IOException {
        socket = new Socket(host, port);
        output = socket.getOutputStream();
        input = new DataInputStream(socket.getInputStream());
    }

    public int getMaxStreamCount() {
        return maxStreamCount;
    }

    public void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        writeBytes(bytes, 0, bytes.length, 0);
    }

    public void writeBytes(byte[] data, int offset, int length, int frames) {
        try {
            output.write(data, offset, length);
            output.flush();
        } catch (IOException ex) {
            throw new Http2Exception(2, "INTERNAL_ERROR: " + ex.getMessage());
        }
    }

    public void ping() {
        Http2Frame frame = new Http2Frame();
        frame.setType(6);
        BinaryBuffer payload = new BinaryBuffer();
        payload.writeInt((int) (System.currentTimeMillis() >> 32));
        payload.writeInt((int) System.currentTimeMillis());
        frame.setData(payload.toByteArray());
        sendFrame(frame);
    }

    public void setOption(int id, Object value) {
        SettingsFrame settings = new SettingsFrame();
        settings.put(id, ((Integer) value).intValue());
        sendFrame(settings);
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void log(String message, String category) {
        log.add(category + ": " + message);
    }

    private void sendFrame(Http2Frame frame) {
        byte[] bytes = frame.encode();
        writeBytes(bytes, 0, bytes.length, 1);
    }

    /**
     * Reads the next frame from the server. SETTINGS and PING are answered here, and the
     * fields of a HEADERS frame are handed to the session.
     */
    public byte[] readFrame(Http2Session session) throws IOException {
        byte[] header = new byte[9];
        input.readFully(header);
        int length = (header[0] & 255) << 16 | (header[1] & 255) << 8 | (header[2] & 255);
        byte[] frame = new byte[9 + length];
        System.arraycopy(header, 0, frame, 0, 9);
        input.readFully(frame, 9, length);
        Http2Frame decoded = new Http2Frame();
        decoded.decode(frame);
        boolean ack = (decoded.getFlags() & 1) == 1;
        if (decoded.getType() == 4 && !ack) {
            BinaryBuffer settings = new BinaryBuffer(decoded.getData());
            for (int i = 0; i + 6 <= length; i += 6) {
                int id = (settings.readByte() & 255) << 8 | (settings.readByte() & 255);
                int value = settings.readInt();
                if (id == 3) {
                    maxStreamCount = value;
                }
            }
            Http2Frame answer = new Http2Frame();
            answer.setType(4);
            answer.setFlags(1);
            sendFrame(answer);
        } else if (decoded.getType() == 6 && !ack) {
            decoded.setFlags(1);
            sendFrame(decoded);
        } else if (decoded.getType() == 1) {
            // PADDED puts the pad length before the header block and the padding after it, PRIORITY five bytes before it
            int padded = (decoded.getFlags() & 8) != 0 ? 1 : 0;
            int start = padded + ((decoded.getFlags() & 0x20) != 0 ? 5 : 0);
            int padding = padded == 1 ? decoded.getData()[0] & 255 : 0;
            for (Object field : EntryParser.parse(decoded.getData(), start, length - start - padding, session.getDecodeTable())) {
                session.addHeader(((String[]) field)[0], ((String[]) field)[1]);
            }
        }
        return frame;
    }

    public void close() throws IOException {
        socket.close();
    }
}
