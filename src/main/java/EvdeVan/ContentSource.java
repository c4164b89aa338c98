package EvdeVan;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

// The signer of a message: its certificate and private key
public class ContentSource
{
	private X509Certificate certificate;
	private PrivateKey privateKey;

	public ContentSource(X509Certificate certificate, PrivateKey privateKey)
	{
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
