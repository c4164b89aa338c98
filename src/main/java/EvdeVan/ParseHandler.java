/*
 * Callback contract, extending EventSink, through which a parser reports errors, warnings and info
 * tied to a line number or position, and announces elements, data, ranges and names;
 * implementations decide what flush does.
 */
package EvdeVan;

public interface ParseHandler extends EventSink {
	public void reportError(int lineNumber, String msgText);

	public void reportErrorAt(String errorCode, int position, String cdataTag);

	public void reportWarning(int lineNumber, String msgText);

	public void reportInfo(int lineNumber, String msgText);

	public void flush();

	public void startElement(int lineNumber, String elementName,
			String scopePrefix);

	public void startData(int parseControl, String id, int data, byte[] text,
			boolean number, boolean target);

	public void startRange(String e, int attrs, int xpos);

	public void startName(String lineNum, int charIdx);

	public void setPosition(int type, int nodeIdx, int errType, int upper);

	public void endData(int parseControl, String condition, int value,
			byte[] text, boolean diff, boolean original);
}
