/*
 * Visitor interface that writes records as key-value pairs, as binary, array, extended and full
 * entries, and as names, column sets, counts and raw bytes. Each method takes the fields of one
 * record kind as separate parameters, most of them strings.
 */
package EvdeVan;

public abstract interface RecordWriter extends VisitorBase
{
	void writeKeyValue(int documentNumber, String key, String value);
	
	void writeBinaryEntry(int offset, String creationDate, String format, String bitness, String machineType, String s5Boards, long length, byte[] checkSum);
	
	void writeArrayEntry(int offset, String[] batchIds, String processStartDateTime, String processLongId, String resultGroupLongId, String resultGroupIds);
	
	void writeExtendedEntry(int offset, String processId, String displayName, String processVer, String creationDate, String resultGroupShortId, int byLength, String resultType, long paramCount, String batchIds, boolean[] batches);
	
	void writeFullEntry(String name, String buildVersion, String processVer, String continueOnError, String configName, int sequenceId, String firstRow, String[] rows, String quantity, int baseRow);
	
	void writeName(int recordType, String recordId);	
	
	void writeColumns(String keys, String keyNames, String columnNos, String names, boolean[] nulls, String[] updates, boolean[] tags, int[] lengths, String[] values);
	
	void writeCount(String key, int deleted);
	
	/**
	 * The key is passed as raw bytes here, unlike the string keys taken by writeKeyValue and
	 * writeCount.
	 */
	void writeBytes(int offset, byte[] key, int tag, String tagName);
}
