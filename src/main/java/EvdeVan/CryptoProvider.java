/*
 * Contract for a cipher component. attach, reset and current manage the listener the provider
 * works with. encrypt and decrypt turn record bytes into their other form, given extra
 * authenticated data, a protocol and a cipher suite. computeMac and verifyMac use the direction
 * and sequence number.
 */
package EvdeVan;

public interface CryptoProvider {
	
	void attach(Listener listener) throws ProtocolException;
	
	void reset();
		
	Listener current();
		
	byte[] encrypt(byte[] plain, boolean encryptAndMacFlag, byte[] additionalData, 
		String protocol, String cipherSuite) throws ProtocolException;

	byte[] decrypt(byte[] cipherText, boolean encryptAndMacFlag, byte[] authenticationData, 
		String protocol, String cipherSuite) throws ProtocolException;
	
	byte[] computeMac(byte[] messageData, String protocol, boolean computingEncryptMac, 
		String direction, int sequenceNumber, boolean isEncryptMessage) throws ProtocolException;
	
	boolean verifyMac(byte[] messageData, byte[] macData, String protocol, boolean verifyingEncryptMac, 
		String direction, int sequenceNumber, boolean isEncryptMessage) throws ProtocolException;
	
}
