package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import javax.security.auth.x500.X500Principal;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Round trips through the file, cipher, archive and MIME helpers, using only files in a temporary
 * folder.
 */
class FileHelpersTest
{
  @TempDir
  Path dir;

  /**
   * Only the first key varies between calls; a different fill gives a different key.
   */
  private static ProtectionSettings protection(byte fill)
  {
    ProtectionSettings settings = new ProtectionSettings();
    settings.enabled = true;
    settings.firstKey = new byte[16];
    Arrays.fill(settings.firstKey, fill);
    settings.secondKey = new byte[16];
    return settings;
  }

  @Test
  void protectedFileRoundTripAndWrongKey() throws Exception
  {
    String path = dir.resolve("secret.txt").toString();
    String text = "user=admin\npassword=s3cret \u00e9";
    // With 0 the file is written protected; with 2, used below, it is written as plain text.
    SecureFileIo.writeProtectedFile(protection((byte) 7), text, path, 0, false);

    assertTrue(SecureFileIo.isProtectedFile(path));
    // ISO-8859-1 maps each byte to one char, so the raw file can be searched for the plaintext.
    assertFalse(new String(Files.readAllBytes(Path.of(path)), StandardCharsets.ISO_8859_1).contains("admin"));
    assertEquals(text, SecureFileIo.readProtectedFile(protection((byte) 7), path, 0));

    // A wrong key may fail to decrypt or yield other text; either outcome is accepted.
    try {
      assertNotEquals(text, SecureFileIo.readProtectedFile(protection((byte) 8), path, 0));
    } catch (ConnectorException2 expected) {
    }
    // A protected file can be neither read with 2 nor appended to.
    assertThrows(ConnectorException2.class, () -> SecureFileIo.readProtectedFile(protection((byte) 7), path, 2));
    assertThrows(ConnectorException2.class, () -> SecureFileIo.writeProtectedFile(protection((byte) 7), "more", path, 0, true));
  }

  @Test
  void plainFileWriteAppendRead() throws Exception
  {
    String path = dir.resolve("plain.txt").toString();
    SecureFileIo.writeProtectedFile(protection((byte) 7), "first", path, 2, false);
    SecureFileIo.writeProtectedFile(protection((byte) 7), "second", path, 2, true);

    assertFalse(SecureFileIo.isProtectedFile(path));
    // Reading back gives both writes joined, with one line separator at the end.
    assertEquals("firstsecond" + System.lineSeparator(), SecureFileIo.readProtectedFile(protection((byte) 7), path, 0));
  }

  @Test
  void decryptingStreamEndsWithMinusOneAfterPaddingBlock() throws Exception
  {
    // IV, 8160 bytes of text and one block of padding fill exactly one 8 KB read
    String path = dir.resolve("block.txt").toString();
    // 8192 - 8160 leaves 32 bytes for the IV and the padding block.
    SecureFileIo.writeProtectedFile(protection((byte) 7), "x".repeat(8160), path, 0, false);
    try (InputStream file = new FileInputStream(path)) {
      // The magic header precedes the encrypted data and must be skipped before decrypting.
      file.skip(SecureFileIo.MAGIC_HEADER.length);
      DecryptingInputStream in = new DecryptingInputStream(file, protection((byte) 7).firstKey);
      assertEquals(8160, in.read(new byte[8160], 0, 8160));
      // Once the padding block is consumed the stream reports its end with -1, not 0.
      assertEquals(-1, in.read(new byte[100], 0, 100));
    }
  }

  @Test
  void encryptorDefaultsToARandomIvThatItsReaderTakesBack()
  {
    byte[] text = "same text".getBytes(StandardCharsets.UTF_8);
    byte[][] encrypted = new byte[2][];
    for (int i = 0; i < 2; i++) {
      Encryptor encryptor = new Encryptor();
      encryptor.setKey(new byte[16]);
      // Two encryptors with the same key give different output, so each call uses a fresh IV that
      // the output carries; BlockCipher reads it back.
      encrypted[i] = encryptor.encrypt(text, true);
    }
    assertFalse(Arrays.equals(encrypted[0], encrypted[1]));
    BlockCipher reader = new BlockCipher();
    reader.setKey(new byte[16]);
    assertArrayEquals(text, reader.transform(encrypted[1], true));
  }

  @Test
  void ideaTestVector()
  {
    // The standard IDEA test vector: this key and block encrypt to 11FBED2B01986DE5.
    byte[] key = { 89, 16, 46, 94, 71, 118, 54, 45, 15, 29, 70, 83, 113, 19, 82, 62 };
    byte[] block = { 0, 0, 0, 1, 0, 2, 0, 3 };
    // IDEA uses 52 16-bit subkeys: six for each of eight rounds plus four for the output
    // transform.
    short[] subkeys = new short[52];
    IdeaCipher.expandKey(key, subkeys);
    IdeaCipher.cipherBlock(block, subkeys);
    assertEquals("11FBED2B01986DE5", ByteUtils.toHex(block));

    // The same array is refilled with decryption subkeys, and the same block routine then restores
    // the plaintext.
    IdeaCipher.computeDecryptKey(key, subkeys);
    IdeaCipher.cipherBlock(block, subkeys);
    assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 2, 0, 3 }, block);
  }

  private Path bzip2(String name, String text) throws Exception
  {
    Path file = dir.resolve(name);
    try (OutputStream out = new BZip2CompressorOutputStream(Files.newOutputStream(file))) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return file;
  }

  @Test
  void bzip2ExtractionWithProgressAndPrefix() throws Exception
  {
    // 13 characters times 5000 lines gives 65000 bytes.
    String text = "line of data\n".repeat(5000);
    Path archive = bzip2("data.txt.bz2", text);
    List<Integer> percentages = new ArrayList<Integer>();
    ProgressListener listener = new ProgressListener() {
      public void onError(int result, String message) {
      }

      public void onProgress(long count, int percentage) {
        percentages.add(percentage);
      }
    };

    ArchiveExtractor extractor = new ArchiveExtractor(null, listener);
    // Turns on progress events, which fill percentages.
    extractor.config("writetoprogressevent=true");
    extractor.setFileName(archive.toString());
    extractor.setFolder(dir.resolve("out").toString());
    extractor.extract();
    assertEquals(text, Files.readString(dir.resolve("out").resolve("data.txt")));
    // getProgress counts uncompressed bytes: 65000.
    assertEquals(text.length(), extractor.getProgress());
    // The last event reports 100.
    assertEquals(100, percentages.get(percentages.size() - 1));
    Files.delete(dir.resolve("out").resolve("data.txt"));
    // Extracting again rewrites the deleted file from the same archive.
    extractor.extract();
    assertEquals(text, Files.readString(dir.resolve("out").resolve("data.txt")));

    ArchiveExtractor fromStream = new ArchiveExtractor(null, null);
    try (InputStream in = Files.newInputStream(archive)) {
      fromStream.setInputStream(in);
      fromStream.setFolder(dir.toString());
      // A stream has no file name to derive from, so the prefix names the output file.
      fromStream.setPrefix("renamed.txt");
      fromStream.extract();
    }
    assertEquals(text, Files.readString(dir.resolve("renamed.txt")));
  }

  @Test
  void bzip2ExtractionErrors() throws Exception
  {
    ArchiveExtractor extractor = new ArchiveExtractor(null, null);
    // Extracting with no file or stream set fails with code 119.
    assertEquals(119, assertThrows(ArchiveException.class, extractor::extract).getCode());

    Path notBzip2 = Files.writeString(dir.resolve("plain.bz2"), "not compressed");
    extractor.setFileName(notBzip2.toString());
    extractor.setFolder(dir.resolve("out").toString());
    assertThrows(ArchiveException.class, extractor::extract);
    // Unknown setting names are rejected, not ignored.
    assertThrows(ArchiveException.class, () -> extractor.config("NoSuchSetting=1"));
  }

  @Test
  void jarManifestIsReplacedOtherEntriesKept() throws Exception
  {
    Path jar = dir.resolve("in.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
      out.putNextEntry(new ZipEntry("a/B.class"));
      out.write(new byte[] { (byte) 0xCA, (byte) 0xFE, 1, 2 });
      out.closeEntry();
    }

    ManifestAwareWriter writer = new ManifestAwareWriter(null, null);
    writer.setFileName(jar.toString());
    writer.readManifest();
    assertTrue(writer.getManifest().startsWith("Manifest-Version: 1.0"));
    writer.setManifest("Manifest-Version: 1.0\nMain-Class: a.B");
    Path rewritten = dir.resolve("out.jar");
    writer.write(rewritten.toString());

    try (JarFile result = new JarFile(rewritten.toFile())) {
      assertEquals("a.B", result.getManifest().getMainAttributes().getValue("Main-Class"));
      assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, 1, 2 }, result.getInputStream(result.getEntry("a/B.class")).readAllBytes());
      // Two entries, the manifest and the class, so the manifest was replaced and not added twice.
      assertEquals(2, result.size());
    }
  }

  @Test
  void tarEntryModeTypesSizesAndClone() throws Exception
  {
    TarEntry entry = new TarEntry();
    // The mode field is 8 bytes: octal digits then a NUL.
    assertArrayEquals("0100644\0".getBytes(StandardCharsets.US_ASCII), entry.getModeBytes());
    entry.setPermissions("750");
    assertEquals("750", entry.getPermissionsString());
    // '8' is not an octal digit, and four digits are too many.
    assertThrows(ArchiveException2.class, () -> entry.setPermissions("780"));
    assertThrows(ArchiveException2.class, () -> entry.setPermissions("7500"));

    // Flag 2 marks a symbolic link; 1 does not.
    entry.setTypeFlag(2);
    assertTrue(entry.isSymlink());
    entry.setTypeFlag(1);
    assertFalse(entry.isSymlink());

    entry.setFilePath(Files.writeString(dir.resolve("f.txt"), "12345").toString());
    assertEquals(5, entry.getLength());
    entry.setRealSize(3);
    entry.setDeclaredSize(9);
    // The declared size wins over both the file size and the real size.
    assertEquals(9, entry.getLength());

    entry.setVersionBytes(new byte[] { 1, 2 });
    // Two bytes padded with zeros to 8 bytes, shown as hex.
    assertEquals("0102000000000000", entry.getVersionHex());
    TarEntry copy = (TarEntry) entry.clone();
    assertEquals("750", copy.getPermissionsString());
    // clone copies the mode bytes, so changing the copy leaves the original's permissions as they
    // were.
    copy.getModeBytes()[4] = '1';
    assertEquals("750", entry.getPermissionsString());
  }

  private static ContentSource signer() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    X500Principal name = new X500Principal("CN=oftp test");
    Date now = new Date();
    // A self-signed RSA certificate valid for one day (86400000 ms).
    X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name, keys.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    return new ContentSource(certificate, keys.getPrivate());
  }

  /**
   * Writes the header or reason record for the given version and parses the bytes back into a new
   * record.
   */
  private static VirtualFileRecord parse(VirtualFileRecord record, int version, ContentSource source, boolean reason)
  {
    FieldWriter output = new FieldWriter(false);
    if (reason)
      record.writeReasonRecord(output, version, source, null, false);
    else
      record.writeRecord(output, version, source, null, false);
    VirtualFileRecord parsed = new VirtualFileRecord();
    if (reason)
      parsed.parseReasonHeader(output.toByteArray(), 0, version);
    else
      parsed.parseHeader(output.toByteArray(), 0, version);
    return parsed;
  }

  @Test
  void oftpEndToEndResponses() throws Exception
  {
    VirtualFileRecord v1 = new VirtualFileRecord();
    v1.copyFrom(new VirtualFileHeader("INVOICES", "261211", "093000", "", "O0013000001DEST", "O0013000002ORIG", new byte[0]));
    VirtualFileRecord parsed = parse(v1, 1, null, false);
    assertEquals("INVOICES", parsed.getFileName());
    // Date, time and counter are joined: "261211" + "093000" + "0007" = "2612110930000007".
    assertEquals("2612110930000007", parsed.resolveDateTime("0007"));
    assertEquals("O0013000001DEST", parsed.getDestination());
    assertEquals("O0013000002ORIG", parsed.getOriginator());

    byte[] hash = new byte[] { 1, 2, 3, 4, 5 };
    VirtualFileRecord v3 = new VirtualFileRecord();
    // Version 3 carries an 8-digit date, a 10-digit time and the hash as user data.
    v3.copyFrom(new VirtualFileHeader("INVOICES", "20261211", "0930000001", "", "DEST", "ORIG", hash));
    ContentSource source = signer();
    parsed = parse(v3, 3, source, false);
    // Only the date part of the result is checked.
    assertEquals("20261211", parsed.resolveDateTime("x").substring(0, 8));
    assertEquals("ORIG", parsed.getOriginator());
    assertArrayEquals(hash, parsed.getUserData());
    CMSSignedData signature = new CMSSignedData(parsed.getExtendedData());
    // The signature wraps the encoded header as its signed content and embeds the certificate.
    assertArrayEquals(v3.encodeHeader(3), (byte[]) signature.getSignedContent().getContent());
    SignerInformation signerInfo = signature.getSignerInfos().getSigners().iterator().next();
    assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(source.getCertificate())));
    assertEquals(new JcaX509CertificateHolder(source.getCertificate()), signature.getCertificates().getMatches(null).iterator().next());

    v3.setReasonCode(3);
    // Non-ASCII reason text must round-trip unchanged.
    v3.setReasonText("Datei zu gro\u00df");
    parsed = parse(v3, 3, source, true);
    assertEquals(3, parsed.getReasonCode());
    assertEquals("Datei zu gro\u00df", parsed.getReasonText());
    assertEquals("ORIG", parsed.getCreator());
    assertArrayEquals(hash, parsed.getUserData());
    assertTrue(parsed.getExtendedData().length > 0);

    FieldWriter output = new FieldWriter(false);
    v3.writeRecord(output, 2, null, null, false);
    byte[] truncated = Arrays.copyOf(output.toByteArray(), 60);
    // A header cut to 60 bytes throws IndexOutOfBoundsException rather than a project exception.
    assertThrows(IndexOutOfBoundsException.class, () -> new VirtualFileRecord().parseHeader(truncated, 0, 2));
  }

  @Test
  void mimeAndFormParts() throws Exception
  {
    // title*0* and title*1* are continuation parts joined in order; the charset and language
    // precede the first part's percent-encoded bytes.
    Vector parts = NameValuePair.parseElements("attachment; charset=\"utf-8\"; title*0*=iso-8859-1'de'Gr%FC%DFe; title*1*=%20an%20alle");
    assertEquals("utf-8", NameValuePair.getValueByName(parts, "charset"));
    assertEquals("Gr\u00fc\u00dfe an alle", NameValuePair.getValueByName(parts, "title"));
    String eleven = "inline";
    // Eleven parts numbered 0 to 10; a text sort would put name*10 before name*2, so this checks
    // numeric ordering.
    for (char c = 'a'; c <= 'k'; c++)
      eleven += "; name*" + (c - 'a') + "=" + c;
    assertEquals("abcdefghijk", NameValuePair.getValueByName(NameValuePair.parseElements(eleven), "name"));

    // A comma separates parameters here; a comma inside quotes stays part of the value.
    Vector form = NameValuePair.parseElementsWithSeparator("form-data, name=upload, filename=\"a, b.txt\"", ',');
    assertEquals("upload", NameValuePair.getValueByName(form, "name"));
    assertEquals("a, b.txt", NameValuePair.getValueByName(form, "filename"));
    // "%4" is an incomplete escape and is rejected.
    assertThrows(ArchiveException.class, () -> NameValuePair.parseElements("title*=utf-8''bad%4"));

    MimePart part = new MimePart();
    part.setContentType("application/edi-x12; charset=ISO-8859-1");
    assertEquals("ISO-8859-1", part.getCharset());
    part.setFilePath("/tmp/orders/\"order.edi\"");
    // The file name is the last path part with its quotes removed.
    assertEquals("order.edi", part.getFileName());

    // With an empty file path the value is the content; otherwise the file's content is used.
    assertEquals("value", new String(new StreamPart("field", "", "value").getStream().readAllBytes(), StandardCharsets.UTF_8));
    Path file = Files.writeString(dir.resolve("upload.txt"), "file content");
    try (InputStream in = new StreamPart("upload", file.toString(), "").getStream()) {
      assertEquals("file content", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  void byteStringHelpers()
  {
    // 4294967295 exceeds int, hence the long result.
    assertEquals(0xFFFFFFFFL, ByteStringUtil.hexToLong("FFFFFFFF"));
    // Splits on either ';' or ',', trims pieces and drops empty ones: ",," yields nothing between
    // b and c.
    assertArrayEquals(new String[] { "a", "b", "c" }, ByteStringUtil.splitString(" a ;b,, c", ";,", true, false));
    // The end 9 is past the length and is held to 3, giving the bytes at 1 and 2.
    assertArrayEquals(new byte[] { 2, 3 }, ByteStringUtil.copyRange(new byte[] { 1, 2, 3 }, 1, 9));
    // 1 << 16 is 65536, 0x010000, written as three big-endian bytes with no leading zero byte.
    assertArrayEquals(new byte[] { 0, 0, 1 }, ByteStringUtil.intToMinimalBytes(1 << 16));
  }
}
