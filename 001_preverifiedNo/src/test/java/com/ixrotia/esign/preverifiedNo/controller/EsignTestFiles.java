/*
 * Builds the fixtures the eSign tests share and checks their results. A static block makes one
 * 2048-bit RSA key pair and a self-signed certificate valid from one minute ago for one day. Every
 * key store, provider response and verification in a test run uses that pair, so a response is
 * signed with the same key the XML and PDF checks verify against. Files are written into the
 * folder the caller passes; response also depends on mode 1 having left its temporary signed PDF
 * there.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Test files made on the fly: the ASP's PKCS#12 key, a PDF, a stamp image, the eSign service
 * provider's response, and checks of the XML and PDF signatures. Shared with 002's tests.
 */
public class EsignTestFiles {

	public static final String ALIAS = "asp";
	public static final String PASSWORD = "secret";

	/**
	 * Generated once when the class loads and reused by every test that calls these helpers,
	 * including those of EsignRunnableApplicationTest.
	 */
	private static final KeyPair KEYS;
	private static final X509Certificate CERTIFICATE;

	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KEYS = generator.generateKeyPair();
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate());
			X500Name name = new X500Name("CN=Test ASP");
			long now = System.currentTimeMillis();
			// Issuer and subject are the same name and the serial is 1. The validity starts 60000
			// ms (one minute) back and ends 86400000 ms (one day) ahead.
			CERTIFICATE = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), name, KEYS.getPublic())
							.build(signer));
		} catch (Exception e) {
			// Rethrowing makes a key or certificate failure surface when the class first loads, so
			// every test using it fails.
			throw new IllegalStateException(e);
		}
	}

	public static File keyStore(File dir) throws Exception {
		// Always writes asp.p12 holding the shared RSA key and certificate.
		return keyStore(dir, "asp.p12", KEYS.getPrivate(), CERTIFICATE);
	}

	/** A key store whose key is an EC key, which the request's rsa-sha1 signature cannot use */
	public static File ecKeyStore(File dir) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test ASP EC");
		long now = System.currentTimeMillis();
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
		return keyStore(dir, "asp-ec.p12", keys.getPrivate(), certificate);
	}

	private static File keyStore(File dir, String fileName, PrivateKey key, X509Certificate certificate)
			throws Exception {
		// Stores the key under ALIAS, using PASSWORD as both the entry and the store password,
		// with a chain of only the given certificate. Loading with null first creates an empty
		// store.
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry(ALIAS, key, PASSWORD.toCharArray(), new Certificate[] { certificate });
		File file = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			store.store(out, PASSWORD.toCharArray());
		}
		return file;
	}

	public static File pdf(File dir, String name) throws Exception {
		File file = new File(dir, name + ".pdf");
		// A blank single-page PDF is enough for the signing flow; try-with-resources closes the
		// document after it is saved.
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(file);
		}
		return file;
	}

	public static File stamp(File dir) throws Exception {
		File file = new File(dir, "tick.png");
		// A new TYPE_INT_RGB image is all zeros, so the stamp is a black 40 by 40 PNG.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// UTF-8 is used in both write and read, so text such as the response XML round-trips
		// unchanged.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Plays the eSign service provider: signs the bytes that mode 1 left in
	 * <name>_encryptTempSigned.pdf, name being the PDF's own without .pdf, as a detached CMS and
	 * writes the one-line response.
	 */
	public static File response(File dir, String name) throws Exception {
		// The whole temporary signed file is the signed content. Passing false to generate makes
		// the CMS detached, so it carries the signature but not the bytes.
		byte[] signedBytes = Files.readAllBytes(new File(dir, name + "_encryptTempSigned.pdf").toPath());
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate()), CERTIFICATE));
		// The certificate is embedded so assertSignedPdf can find it by the signer's id.
		generator.addCertificates(new JcaCertStore(java.util.Collections.singletonList(CERTIFICATE)));
		byte[] cms = generator.generate(new CMSProcessableByteArray(signedBytes), false).getEncoded();
		// Of this response, EsignResp binds only the status attribute and the base64 DocSignature
		// text; the other attributes are filler.
		return write(dir, name + "_response.txt", "<EsignResp ver=\"2.1\" status=\"1\" ts=\"2026-01-01T10:00:00\" txn=\"t\" resCode=\"r\" errCode=\"NA\" errMsg=\"NA\"><Signatures><DocSignature id=\"1\" sigHashAlgorithm=\"SHA256\">"
				+ Base64.getEncoder().encodeToString(cms) + "</DocSignature></Signatures></EsignResp>\n");
	}

	/** Checks the enveloped XML signature against the test certificate and returns the root element. */
	public static Element verifiedXml(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for getElementsByTagNameNS to find the XML-DSig
		// Signature element.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
		DOMValidateContext context = new DOMValidateContext(CERTIFICATE.getPublicKey(),
				document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		// the request is signed with rsa-sha1, which Java's secure validation refuses
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// Only the first Signature element is checked; validate fails unless both the reference
		// digests and the signature value match the certificate's key.
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
		return document.getDocumentElement();
	}

	/** Checks that the PDF's last signature is a CMS that verifies over its signed byte ranges. */
	public static void assertSignedPdf(File pdf, String pdfPassword) throws Exception {
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// pdfPassword opens an encrypted PDF; an empty string is passed for unencrypted ones.
		try (PDDocument document = PDDocument.load(bytes, pdfPassword)) {
			PDSignature signature = document.getLastSignatureDictionary();
			// getSignedContent joins the byte ranges the signature covers, and getContents
			// extracts the CMS bytes; the detached CMS is verified over the joined ranges.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
					new ByteArrayInputStream(signature.getContents(bytes)));
			// Only the first signer, and the first certificate matching its id, are verified.
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID())
					.iterator().next();
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
		}
	}
}
