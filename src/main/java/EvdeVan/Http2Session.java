/*
 * Holds the client-side state of one HTTP/2 connection: HPACK encode and decode tables, the
 * settings it advertises, the stream opened by the latest header block, and a send deadline.
 * sendPreface writes the connection preface and the first SETTINGS and WINDOW_UPDATE frames.
 * sendHeaders opens a stream that sendFrame, sendData and flush then use until the next
 * sendHeaders replaces it. Each write through sendData, sendBytes or writeBytes moves the deadline
 * forward by timeout seconds, and checkTimeout cancels the open stream once that deadline has
 * passed. Raw output, options, headers, logging and pings go to the attached Http2Connection.
 */
package EvdeVan;

import java.util.Vector;

class Http2Session {

  private Http2Connection connection = null;

  private HpackTable decodeTable = new HpackTable();
  private HpackTable encodeTable = new HpackTable();
  private Http2Stream openStream = null;

  private boolean settingsSent = false;
  /**
   * Id for the next header block; it starts at 1 and grows by 2, giving the odd ids HTTP/2 uses
   * for client-started streams.
   */
  private int headerStreamId = 1;

  /**
   * 0x1000 is 4096.
   */
  private int maxFrameSize = 0x1000;
  private int priority = 0;
  private int maxConcurrent = 100;

  /**
   * 0x200000 is 2097152. sendPreface advertises it as the initial window size and also adds it to
   * windowSize.
   */
  private int maxWindow = 0x200000;


  private int maxHeaderListSize = 65535;
  /**
   * 0x4000 is 16384; reset leaves this value unchanged.
   */
  private int headerTableSize = 0x4000;
  private int maxHeaderSize = 32768;

  /**
   * sendPreface grows windowSize and reset restores it to 65535; connectionWindow is changed by no
   * method of this class.
   */
  public int windowSize = 65535;
  public int connectionWindow = 65535;

  public int getMaxStreamCount() { return connection.getMaxStreamCount();  }

  public int getMaxFrameSize() { return maxFrameSize; }
  public int getPriority() { return priority; }
  
  public int getMaxWindow() { return maxWindow; }
  public int getMaxConcurrent() { return maxConcurrent; }
  /**
   * Reports maxHeaderListSize; maxHeaderSize is set only through setMaxFrameLimit, and no getter
   * here returns it.
   */
  public int getMaxHeaderSize() { return maxHeaderListSize; }
  
  public HpackTable getDecodeTable() { return decodeTable; }
  public HpackTable getEncodeTable() { return encodeTable; }

  public void setMaxFrameSize(int maxFrameSize) { this.maxFrameSize = maxFrameSize; }
  public void setPriority(int priority) { this.priority = priority; }
  
  public void setMaxConcurrent(int maxConcurrent) { this.maxConcurrent = maxConcurrent; }
  public void setMaxWindow(int maxWindow) { this.maxWindow = maxWindow; }
  public void setMaxHeaderSize(int maxHeaderListSize) { this.maxHeaderListSize = maxHeaderListSize; }
  public void setHeaderTableSize(int headerTableSize) { this.headerTableSize = headerTableSize; }
  public void setMaxFrameLimit(int maxHeaderSize) { this.maxHeaderSize = maxHeaderSize; }
  
  public String getName() { return name; }
  public int getTimeout() { return timeout; }
  
  private String name = "";
  private int timeout = 0;
  
  public void setName(String name) { this.name = name; }
  public void setTimeout(int timeout) { this.timeout = timeout; }

  /**
   * True if the SETTINGS and WINDOW_UPDATE frames have been sent on this
   * connection, which is done when HTTP2 preface is sent.
   */
  public boolean isSettingsSent() { return settingsSent; }

  /**
   * Creates a session attached to the given connection.
   */
  Http2Session(Http2Connection connection) {
    this.connection = connection;
    reset();
  }

  /**
   * Detaches the Http2Session from the connection handler.
   */
  public void detach() {
    // Methods that delegate to connection would then throw NullPointerException.
    connection = null;
  }

  /**
   * Resets the streams in session and related decode/encode tables.
   * Also clears the settingsSent flag.
   */
  public void reset() {
    // maxWindow, headerTableSize, connectionWindow, name, timeout and the deadline keep their
    // values across a reset.
    openStream = null;
    decodeTable.clear();
    encodeTable.clear();
    maxFrameSize = 0x1000;
    priority = 0;
    maxConcurrent = 100;
    maxHeaderListSize = 65535;
    maxHeaderSize = 32768;
    settingsSent = false;
    headerStreamId = 1;
    windowSize = 65535;
  }

  /**
   * Sends the HTTP2 preface followed by the SETTINGS and WINDOW_UPDATE frames.
   */
  public void sendPreface() {
    //PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n

    connection.writeString("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");

    // The raw string above is the HTTP/2 client connection preface. The SETTINGS frame sent next
    // advertises maxConcurrent streams and maxWindow as the initial stream window.
    SettingsFrame settings = new SettingsFrame();

    settings.setMaxConcurrentStreams(maxConcurrent);
    settings.setInitialWindowSize(maxWindow);

    sendBytes(settings.encode());
    log("Send HTTP/2 Frame type is SettingsFrame(" + settings.describe() + ").",
        "HTTP2");

    // The WINDOW_UPDATE also raises the window by maxWindow, so with the defaults windowSize goes
    // from 65535 to 65535 + 2097152 = 2162687.
    TaggedMessage windowUpdateFrame  = new TaggedMessage();
    windowUpdateFrame.setWindowSizeIncrement(maxWindow);
    
    sendBytes(windowUpdateFrame.encode());
    log("Send HTTP/2 Frame type is WindowUpdateFrame(" + windowUpdateFrame.describe() + ").",
        "HTTP2");

    windowSize += maxWindow;

    // Set last, so isSettingsSent turns true only after both frames were sent without an
    // exception.
    settingsSent = true;
  }

  /**
   * Each call replaces openStream, so later frames and data go to the newest stream; ids run 1, 3,
   * 5 across calls until reset.
   */
  public void sendHeaders(Vector headers, boolean lastStream) {
    openStream = new Http2Stream(this);
    openStream.setStreamId(headerStreamId);
    openStream.sendHeaders(headers, lastStream);

    headerStreamId += 2;
  }

  /**
   * Needs a stream opened by sendHeaders; the frame is dropped when that stream has no output.
   */
  public void sendFrame(byte[] frame, int typeOfFrame, int streamId, boolean lastFrame) {
    if(openStream.getOutput() != null)
      openStream.writeFrame(frame, typeOfFrame, streamId, lastFrame);
  }

  public void checkTimeout() {
  // Nothing is checked without a positive timeout, before any write has set a deadline, or with no
  // open stream.
  if(timeout <= 0 || deadline == 0 || openStream == null)
    return;

    if(System.currentTimeMillis() > deadline) {
      openStream.cancel();
    }

  }

  public void flush() {
    if(openStream != null && openStream.getOutput() != null)
      openStream.flush();
  }

  public void resetState() {
    reset();
  }

  public void ping() {
    connection.ping();
  }

/*------------------------------------------------------------------*/

  private long deadline = 0;

  /**
   * Sends data on the open stream.
   */
  public void sendData(byte[] data, int streamId, boolean end) {
    // timeout is in seconds: with timeout 30, each write moves the deadline to 30000 ms from now.
    if(timeout > 0) {
      deadline = System.currentTimeMillis() + (timeout * 1000);
    }

    if(openStream != null && openStream.getOutput() != null)
      openStream.writeData(data, streamId, end);
  }

  /**
   * Writes a whole frame to the connection.
   */
  public void sendBytes(byte [] data) {
    if(timeout > 0) {
      deadline = System.currentTimeMillis() + (timeout * 1000);
    }

    // Sends the whole array as one frame: start 0, limit data.length, count 1.
    writeBytes(data, 0, data.length, 1);
  }

  public void writeBytes(byte[] frame, int ndx, int lim, int frames) {
    if(timeout > 0) {
      deadline = System.currentTimeMillis() + (timeout * 1000);
    }

    connection.writeBytes(frame, ndx, lim, frames);
  }

  public void setOption(int id, Object value) {
    connection.setOption(id, value);
  }

  public void addHeader(String name, String valueString) {
    connection.addHeader(name, valueString);
  }

  public void log(String message, String category) {
    connection.log(message, category);
  }
}
