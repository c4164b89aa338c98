/*
 * Callback interface that receives a page count, byte ranges and data tagged with a code and page
 * number, plus coded messages and bare codes.
 */
package EvdeVan;

public interface RecordVisitor extends VisitorBase
{
	public abstract void onSize(int pages);
	
	public abstract void onRange(int code, long openPos, long closePos, int pageNo);
	
	public abstract void onData(int code, long openPos, int pageNo, byte[] value);	
		
	public abstract void onMessage(int code, String value);
	
	public abstract void onNamedMessage(int code, String name, String value);
	
	public abstract void onCode(int code);	
}
