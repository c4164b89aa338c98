package EvdeVan;

import java.nio.charset.StandardCharsets;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

// Builds a CMS signed-data message over a body
class MessageBuilder
{
	private Object sync;
	private boolean detached = true;
	private boolean includeHeaders = true;
	private boolean chunked = true;
	private ContentSource source;
	private byte[] body = new byte[0];
	private byte[] message = new byte[0];

	public MessageBuilder(Object owner, Object sync)
	{
		// Without a lock object, build() synchronizes on the builder itself.
		this.sync = (sync == null) ? this : sync;
	}

	// a detached signature leaves the body out of the message
	public void setDetached(boolean detached)
	{
		this.detached = detached;
	}

	// a setting such as "IncludeHeaders=false"
	public void addHeader(String setting)
	{
		PropertyItem item = new PropertyItem(setting);
		// Only IncludeHeaders is read; every other setting is ignored.
		if (item.nameIs("IncludeHeaders"))
			includeHeaders = item.readBool();
	}

	public void setSource(ContentSource source)
	{
		this.source = source;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	// a chunked message is BER encoded, otherwise DER
	public void setChunked(boolean chunked)
	{
		this.chunked = chunked;
	}

	public void build()
	{
		synchronized (sync)
		{
			try
			{
				String keyAlgorithm = source.getPrivateKey().getAlgorithm();
				// An EC key signs as SHA256withECDSA; any other algorithm name is appended as it
				// stands, e.g. RSA gives SHA256withRSA.
				ContentSigner signer = new JcaContentSignerBuilder("SHA256with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm)).build(source.getPrivateKey());
				CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
				generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, source.getCertificate()));
				generator.addCertificate(new JcaX509CertificateHolder(source.getCertificate()));
				// The second argument encapsulates the body, so a detached message holds only the
				// signer info and the certificate.
				CMSSignedData signed = generator.generate(new CMSProcessableByteArray(body), !detached);
				message = signed.getEncoded(chunked ? "BER" : "DER");
			} catch (Exception e)
			{
				// Any failure, including a missing source or an unsupported key algorithm,
				// surfaces as ArchiveException.
				throw new ArchiveException(e);
			}
		}
	}

	public byte[] toBytes()
	{
		// Before build() runs, message is empty, so only the headers would come back.
		if (!includeHeaders)
			return message;
		// The blank line ends the MIME header block before the binary message.
		byte[] headers = "Content-Type: application/pkcs7-mime; smime-type=signed-data\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
		byte[] result = new byte[headers.length + message.length];
		System.arraycopy(headers, 0, result, 0, headers.length);
		System.arraycopy(message, 0, result, headers.length, message.length);
		return result;
	}
}
