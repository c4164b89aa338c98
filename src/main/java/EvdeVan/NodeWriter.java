/*
 * Contract for writing output into an XML builder using a connection handle.
 */
package EvdeVan;

public interface NodeWriter {
	
	public void writeTo(ConnectionHandle connection, XmlBuilder results) throws ConnectorException2;
	
}
