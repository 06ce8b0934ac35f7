/*
 * Drives EsignApplication's five modes end to end inside a JUnit temporary folder, using a
 * generated PKCS#12 key, a stamp image and single-page PDFs from EsignTestFiles. Mode 1 builds a
 * signed request and leaves the _documentIds.txt and _calTimeStamp.txt sidecars beside the PDF,
 * along with a temporary signed copy. EsignTestFiles.response signs that copy as the provider
 * would, and mode 2 then embeds the signature into the out folder, so every mode 2 test runs mode
 * 1 on the same PDF first. Results are checked by verifying the XML signature against the test
 * certificate, by verifying the PDF's CMS, and by the exact status strings the application
 * returns.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.ALIAS;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.PASSWORD;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.assertSignedPdf;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.read;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.verifiedXml;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** The five modes, called on EsignApplication with the arguments EsignServiceApplication reads. */
class EsignApplicationTest {

	private static final String URL = "https://asp.example/esign/response";
	/**
	 * A 64-character hex string, the length mode 5 accepts; mode5RefusesHashThatIsNot64Characters
	 * drops its first character to get 63.
	 */
	private static final String HASH = "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08";

	/**
	 * JUnit gives each test a fresh folder, so sidecar files and outputs left by one test cannot
	 * be seen by another.
	 */
	@TempDir
	File dir;

	private EsignApplication application;
	private File keyStore;
	private File stamp;
	private File output;

	@BeforeEach
	void setUp() throws Exception {
		application = new EsignApplication();
		keyStore = EsignTestFiles.keyStore(dir);
		stamp = EsignTestFiles.stamp(dir);
		// Mode 2 writes its signed PDF here, and the folder must already exist when it runs.
		output = new File(dir, "out");
		output.mkdir();
	}

	/**
	 * Passes mode 1 its fixed arguments in the order the application takes them, varying only the
	 * PDF, its password and the transaction id, and returns the request XML or the error text.
	 */
	private String mode1(File pdf, String pdfPassword, String txn) {
		return application.getEsignRequestXml("", pdf.getPath(), "ASP-7", "1", URL, keyStore.getPath(), PASSWORD,
				stamp.getPath(), 0, ALIAS, 1, "Signer", "Pune", "Agreement", 50, 50, 150, 60, pdfPassword, txn);
	}

	/** deed.pdf after mode 1, ready for mode 2 */
	private File deedAfterMode1(String pdfPassword) throws Exception {
		// Only the side effects of mode 1 matter here: the sidecars and the temporary signed copy
		// that response and mode 2 read. The returned XML is discarded.
		File pdf = EsignTestFiles.pdf(dir, "deed");
		mode1(pdf, pdfPassword, "txn-2");
		return pdf;
	}

	private String mode2(File response, File pdf, String pdfPassword) throws Exception {
		return application.getSignOnDocument(response.getPath(), pdf.getPath(), stamp.getPath(), 0, 1, "Signer",
				"Pune", "Agreement", 50, 50, 150, 60, pdfPassword, output.getPath());
	}

	private String mode5(String hash, String txn) throws Exception {
		// The hash is written with a trailing newline, and mode5BuildsSignedRequestAroundHash
		// still finds it unchanged in InputHash, so the newline does not count against the
		// 64-character check.
		File hashFile = write(dir, "hash.txt", hash + "\n");
		return application.generateEsignRequestXmlUsingHash("", hashFile.getPath(), "ASP-7", "1", URL,
				keyStore.getPath(), PASSWORD, ALIAS, txn, "pkcs7");
	}

	@Test
	void mode1BuildsSignedRequestForPdf() throws Exception {
		// verifiedXml fails the test unless the enveloped signature verifies against the test
		// certificate.
		Element esign = verifiedXml(mode1(EsignTestFiles.pdf(dir, "contract"), "", "txn-42"));

		assertEquals("txn-42", esign.getAttribute("txn"));
		assertEquals("ASP-7", esign.getAttribute("aspId"));
		assertEquals("1", esign.getAttribute("AuthMode"));
		// The sidecars are named after the PDF, so contract.pdf gives contract_documentIds.txt,
		// which holds only digits. The timestamp file holds eight digits, an underscore and six
		// digits.
		assertTrue(read(new File(dir, "contract_documentIds.txt")).trim().matches("\\d+"));
		assertTrue(read(new File(dir, "contract_calTimeStamp.txt")).trim().matches("\\d{8}_\\d{6}"));
	}

	@Test
	void mode1RefusesFileThatIsNotPdf() throws Exception {
		// A non-PDF input is rejected through the returned message, not through an exception.
		assertTrue(mode1(write(dir, "contract.txt", "text"), "", "txn-42").contains("Not a valid pdf File"));
	}

	@Test
	void mode2InsertsSignatureOfResponse() throws Exception {
		File pdf = deedAfterMode1("");

		assertEquals("Signature inserted successfully", mode2(EsignTestFiles.response(dir, "deed"), pdf, ""));
		assertSignedPdf(new File(output, "deed_signedFinal.pdf"), "");
		// After a successful mode 2 both sidecars that mode 1 left are gone.
		assertFalse(new File(dir, "deed_documentIds.txt").exists());
		assertFalse(new File(dir, "deed_calTimeStamp.txt").exists());
	}

	@Test
	void mode1And2WithPdfPasswordWorkOnEncryptedCopy() throws Exception {
		// With a PDF password the output name gains _encrypt, and the signed PDF must open with
		// that same password.
		File pdf = deedAfterMode1("pdf-pass");

		assertEquals("Signature inserted successfully",
				mode2(EsignTestFiles.response(dir, "deed"), pdf, "pdf-pass"));
		assertSignedPdf(new File(output, "deed_encrypt_signedFinal.pdf"), "pdf-pass");
	}

	@Test
	void mode2EmbedsFirstOfSeveralSignatures() throws Exception {
		File pdf = deedAfterMode1("");
		File response = EsignTestFiles.response(dir, "deed");
		// A second DocSignature with placeholder bytes is added after the real one; the PDF still
		// verifies, so the first signature is the one embedded.
		write(dir, response.getName(), read(response).replace("</DocSignature>",
				"</DocSignature><DocSignature id=\"2\" sigHashAlgorithm=\"SHA256\">AAAA</DocSignature>"));

		assertEquals("Signature inserted successfully", mode2(response, pdf, ""));
		assertSignedPdf(new File(output, "deed_signedFinal.pdf"), "");
	}

	@Test
	void mode2ReportsFailureAndKeepsSidecarFiles() throws Exception {
		File pdf = deedAfterMode1("");
		// Ten thousand zero bytes serve as the signature. Both this response and a missing
		// response file must come back as error text rather than exceptions, and the sidecar must
		// remain afterwards.
		byte[] tooLarge = new byte[10000];
		File response = write(dir, "response.txt", "<EsignResp status=\"1\"><Signatures><DocSignature id=\"1\">"
				+ Base64.getEncoder().encodeToString(tooLarge) + "</DocSignature></Signatures></EsignResp>");

		assertTrue(mode2(new File(dir, "missing.txt"), pdf, "").startsWith("Error occure because of :"));
		assertTrue(mode2(response, pdf, "").startsWith("Error occure because of :"));
		assertTrue(new File(dir, "deed_documentIds.txt").exists());
	}

	@Test
	void mode2RefusesResponseWithoutSuccessStatus() throws Exception {
		File pdf = deedAfterMode1("");
		// A response with status 0 is turned away before anything is written: out stays empty and
		// the sidecar remains.
		File response = write(dir, "response.txt",
				"<EsignResp ver=\"2.1\" status=\"0\" errCode=\"ESP-102\" errMsg=\"Signing failed\"></EsignResp>");

		assertEquals("Please input proper valid success response for stamping process.",
				mode2(response, pdf, ""));
		assertArrayEquals(new String[0], output.list());
		assertTrue(new File(dir, "deed_documentIds.txt").exists());
	}

	@Test
	void mode1And5ReportWrongKeyPassword() throws Exception {
		// With a wrong key-store password, mode 1 returns exactly the fixed signing error, while
		// mode 5 returns text that contains it.
		String mode1 = application.getEsignRequestXml("", EsignTestFiles.pdf(dir, "contract").getPath(), "ASP-7", "1",
				URL, keyStore.getPath(), "wrong", stamp.getPath(), 0, ALIAS, 1, "Signer", "Pune", "Agreement", 50, 50,
				150, 60, "", "txn-1");
		File hashFile = write(dir, "hash.txt", HASH);
		String mode5 = application.generateEsignRequestXmlUsingHash("", hashFile.getPath(), "ASP-7", "1", URL,
				keyStore.getPath(), "wrong", ALIAS, "txn-5", "pkcs7");

		assertEquals("Error while digitally signing the XML document", mode1);
		assertTrue(mode5.contains("Error while digitally signing the XML document"), mode5);
	}

	@Test
	void mode3CarriesAskedSignatureTypeAndFallsBackToPkcs7() throws Exception {
		File pdf = EsignTestFiles.pdf(dir, "form");
		// Mode 3 needs no key store and returns an unsigned request that carries the requested
		// type, here rawrsa.
		String rawrsa = application.generateUnsignedEsignRequestXml("", pdf.getPath(), "ASP-7", "1", URL,
				stamp.getPath(), 0, 1, "Signer", "Pune", "Agreement", 50, 50, 150, 60, "", "txn-3", "rawrsa");
		// An unrecognised type such as RSA is replaced by pkcs7, as the assertion below checks.
		String unknown = application.generateUnsignedEsignRequestXml("", pdf.getPath(), "ASP-7", "1", URL,
				stamp.getPath(), 0, 1, "Signer", "Pune", "Agreement", 50, 50, 150, 60, "", "txn-3", "RSA");

		assertTrue(rawrsa.contains("responseSigType=\"rawrsa\""), rawrsa);
		// No Signature element appears, confirming the request stays unsigned.
		assertFalse(rawrsa.contains("<Signature"));
		assertTrue(unknown.contains("responseSigType=\"pkcs7\""), unknown);
	}

	@Test
	void mode4SignsUnsignedRequestFile() throws Exception {
		// Mode 4 reads the unsigned request from this file and also writes its signed form to
		// request_eSignRequestXml.txt beside it; that file must equal the returned text once
		// trimmed.
		File unsigned = write(dir, "request.txt", "<Esign ver=\"2.1\" sc=\"Y\" ts=\"2026-01-01T10:00:00\" txn=\"txn-4\""
				+ " ekycId=\"\" ekycIdType=\"A\" aspId=\"ASP-7\" AuthMode=\"1\" responseSigType=\"pkcs7\" responseUrl=\""
				+ URL + "\"><Docs></Docs></Esign>\n");

		String signed = application.signRequestXmlUsingPrivateCertificate(unsigned.getPath(), keyStore.getPath(),
				PASSWORD, ALIAS);

		assertEquals("txn-4", verifiedXml(signed).getAttribute("txn"));
		assertEquals(signed, read(new File(dir, "request_eSignRequestXml.txt")).trim());
	}

	@Test
	void mode4WithWrongKeyPasswordSignsNothing() throws Exception {
		File unsigned = write(dir, "request.txt", "<Esign ver=\"2.1\" txn=\"txn-4\"><Docs></Docs></Esign>");

		String result = application.signRequestXmlUsingPrivateCertificate(unsigned.getPath(), keyStore.getPath(),
				"wrong", ALIAS);

		assertEquals("Error while digitally signing the XML document", result);
	}

	@Test
	void mode4ReportsKeyStoreThatCannotSign() throws Exception {
		File unsigned = write(dir, "request.txt", "<Esign ver=\"2.1\" txn=\"txn-4\"><Docs></Docs></Esign>");

		// A missing key-store file yields text that names the file, while an EC key yields only
		// the fixed signing error.
		String missing = application.signRequestXmlUsingPrivateCertificate(unsigned.getPath(),
				new File(dir, "missing.p12").getPath(), PASSWORD, ALIAS);
		String ecKey = application.signRequestXmlUsingPrivateCertificate(unsigned.getPath(),
				EsignTestFiles.ecKeyStore(dir).getPath(), PASSWORD, ALIAS);

		assertTrue(missing.contains("missing.p12"), missing);
		assertEquals("Error while digitally signing the XML document", ecKey);
	}

	@Test
	void mode4And5ReportMissingInputFile() throws Exception {
		String missing = new File(dir, "missing.txt").getPath();

		// For a missing input file, both mode 4 and mode 5 return text starting with the generic
		// error prefix.
		assertTrue(application.signRequestXmlUsingPrivateCertificate(missing, keyStore.getPath(), PASSWORD, ALIAS)
				.startsWith("Error occure because of :"));
		assertTrue(application.generateEsignRequestXmlUsingHash("", missing, "ASP-7", "1", URL, keyStore.getPath(),
				PASSWORD, ALIAS, "txn-5", "pkcs7").startsWith("Error occure because of :"));
	}

	@Test
	void mode5StampsRequestWithTimeMovedBack55Seconds() throws Exception {
		// Waits while the current second is 50 or more. The ts attribute must then lie strictly
		// between 60 and 50 seconds before now. For example, with now at 10:00:20.3, 09:59:25 (55
		// seconds back) passes, but 09:59:31 does not.
		while (LocalTime.now().getSecond() >= 50) {
			Thread.sleep(200);
		}
		LocalDateTime now = LocalDateTime.now();

		LocalDateTime stamp = LocalDateTime.parse(verifiedXml(mode5(HASH, "txn-5")).getAttribute("ts"));

		assertTrue(stamp.isAfter(now.minusSeconds(60)) && stamp.isBefore(now.minusSeconds(50)), stamp + " at " + now);
	}

	@Test
	void mode5BuildsSignedRequestAroundHash() throws Exception {
		Element esign = verifiedXml(mode5(HASH, "txn-5"));

		assertEquals("txn-5", esign.getAttribute("txn"));
		// The hash appears unchanged as the InputHash text.
		assertEquals(HASH, esign.getElementsByTagName("InputHash").item(0).getTextContent());
		assertTrue(new File(dir, "hash_eSignRequestXml.txt").exists());
	}

	@Test
	void mode5RefusesHashThatIsNot64Characters() throws Exception {
		// A 63-character hash is refused through a message, not an exception.
		assertTrue(mode5(HASH.substring(1), "txn-5").startsWith("Your provided hash is not correct"));
	}

	@Test
	void mode5ReplacesTxnHoldingAmpersand() throws Exception {
		// When the txn contains an ampersand, mode 5 substitutes its own id beginning with
		// UKC:eSign:, and the request still verifies.
		assertTrue(verifiedXml(mode5(HASH, "txn&5")).getAttribute("txn").startsWith("UKC:eSign:"));
	}
}
