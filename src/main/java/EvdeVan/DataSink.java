/*
 * Callbacks that receive string values by index, name and value pairs, and byte data either by
 * index and offset or by name.
 */
package EvdeVan;

public interface DataSink extends BaseListener {
   void writeStringEntry(int index, String value);

   void writeStringRow(int index, String value);

   void writeStringNode(int index, String value);

   void writePair(String name, String value);

   void writeBinary(int index, long offset, int length, byte[] data);

   void writeNamedBinary(String name, byte[] data);
}
