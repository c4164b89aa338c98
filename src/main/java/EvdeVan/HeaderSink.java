/*
 * Callback that receives one header as a numeric code and its string value.
 */
package EvdeVan;

public interface HeaderSink {
		
	void onHeader(int code, String value);
	
}
