/*
 * Runs each of the five modes through EsignRunnableApplication.main with string arguments, the
 * mode number first, and then checks the files left beside the input. For an input named name.ext,
 * main writes name_eSignRequestXml.txt and name_eSignLog.txt, and mode 2 also writes
 * name_eSignResponseXmllog.txt, from which its result text is read. Fixtures and signature checks
 * come from EsignTestFiles, and the mode 2 tests run mode 1 on the same PDF first. A last test
 * swaps System.out to catch what an unknown mode number prints.
 */
package com.ixrotia.esign2_1.controller;

import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.ALIAS;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.PASSWORD;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.read;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.verifiedXml;
import static com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixrotia.esign.preverifiedNo.controller.EsignTestFiles;

/** The five modes, each through EsignRunnableApplication.main as its command line runs it. */
class EsignRunnableApplicationTest {

	private static final String URL = "https://asp.example/esign/response";

	@TempDir
	File dir;

	private String keyStore;
	private String stamp;

	@BeforeEach
	void setUp() throws Exception {
		// Fresh paths into this test's temporary folder; main takes only strings, so paths rather
		// than File objects are kept.
		keyStore = EsignTestFiles.keyStore(dir).getPath();
		stamp = EsignTestFiles.stamp(dir).getPath();
	}

	private void mode1(File pdf) throws Exception {
		// Every value, numbers included, is passed as a string, as main receives it from a command
		// line.
		EsignRunnableApplication.main(new String[] { "1", "", pdf.getPath(), "ASP-7", "1", URL, keyStore, PASSWORD,
				stamp, "0", ALIAS, "1", "Signer", "Pune", "Agreement", "50", "50", "150", "60", "", "txn-21", "pkcs7" });
	}

	private String mode2(File response, File pdf, String output) throws Exception {
		// The result is read back from the response log named after the PDF, so a PDF named
		// deed.pdf gives deed_eSignResponseXmllog.txt.
		EsignRunnableApplication.main(new String[] { "2", response.getPath(), pdf.getPath(), stamp, "0", "1", "Signer",
				"Pune", "Agreement", "50", "50", "150", "60", "", output });
		return read(new File(dir, "deed_eSignResponseXmllog.txt"));
	}

	@Test
	void mode1WritesSignedRequestAndLog() throws Exception {
		mode1(EsignTestFiles.pdf(dir, "contract"));

		// The request file may end with a newline, so it is trimmed before the signature check.
		assertEquals("txn-21", verifiedXml(read(new File(dir, "contract_eSignRequestXml.txt")).trim()).getAttribute("txn"));
		assertEquals("Request xml generated successfully", read(new File(dir, "contract_eSignLog.txt")));
	}

	@Test
	void mode2WritesSignedPdfToOutputFolder() throws Exception {
		File pdf = EsignTestFiles.pdf(dir, "deed");
		mode1(pdf);
		File output = new File(dir, "out");
		output.mkdir();

		// Besides the result text, success adds a line to deed_eSignLog.txt and writes the signed
		// PDF into the given output folder.
		assertEquals("Signature inserted successfully", mode2(EsignTestFiles.response(dir, "deed"), pdf, output.getPath()).trim());
		EsignTestFiles.assertSignedPdf(new File(output, "deed_signedFinal.pdf"), "");
		assertTrue(read(new File(dir, "deed_eSignLog.txt")).contains("Response xml and signed Final pdf generated Successfully"));
	}

	@Test
	void mode2WithMissingOutputFolderSignsNothing() throws Exception {
		File pdf = EsignTestFiles.pdf(dir, "deed");
		mode1(pdf);

		// A missing output folder is reported in the response log. The sidecar stays and no signed
		// PDF appears beside the input.
		assertEquals("Output directory not exist!!!", mode2(EsignTestFiles.response(dir, "deed"), pdf, new File(dir, "missing").getPath()).trim());
		assertTrue(new File(dir, "deed_documentIds.txt").exists());
		assertFalse(new File(dir, "deed_signedFinal.pdf").exists());
	}

	@Test
	void mode3WritesUnsignedRequestAndLog() throws Exception {
		File pdf = EsignTestFiles.pdf(dir, "form");
		// Mode 3 takes no key store, password or alias, and its last argument is the signature
		// type written into the request.
		EsignRunnableApplication.main(new String[] { "3", "", pdf.getPath(), "ASP-7", "1", URL, stamp, "0", "1", "Signer",
				"Pune", "Agreement", "50", "50", "150", "60", "", "txn-3", "rawrsa" });

		assertTrue(read(new File(dir, "form_eSignRequestXml.txt")).contains("responseSigType=\"rawrsa\""));
		assertEquals("Unsigned Requestxml generated successfully", read(new File(dir, "form_eSignLog.txt")));
	}

	@Test
	void mode4WritesSignedRequestAndLog() throws Exception {
		File unsigned = write(dir, "request.txt", "<Esign ver=\"2.1\" txn=\"txn-4\" aspId=\"ASP-7\"><Docs></Docs></Esign>\n");
		// Mode 4 takes only the unsigned request file and the key store's path, password and
		// alias.
		EsignRunnableApplication.main(new String[] { "4", unsigned.getPath(), keyStore, PASSWORD, ALIAS });

		assertEquals("txn-4", verifiedXml(read(new File(dir, "request_eSignRequestXml.txt")).trim()).getAttribute("txn"));
		assertEquals("Requestxml using private Certificate genrated successfully", read(new File(dir, "request_eSignLog.txt")));
	}

	@Test
	void mode5WritesSignedRequestAndLog() throws Exception {
		File hash = write(dir, "hash.txt", "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08\n");
		EsignRunnableApplication.main(new String[] { "5", "", hash.getPath(), "ASP-7", "1", URL, keyStore, PASSWORD,
				ALIAS, "txn-5", "pkcs7" });

		assertEquals("txn-5", verifiedXml(read(new File(dir, "hash_eSignRequestXml.txt")).trim()).getAttribute("txn"));
		assertEquals("Requestxml using hash generated successfully", read(new File(dir, "hash_eSignLog.txt")));
	}

	@Test
	void wrongModeNumberIsPrinted() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failing call cannot
		// leave later tests printing into the buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			EsignRunnableApplication.main(new String[] { "7" });
		} finally {
			System.setOut(console);
		}

		// An unknown mode number is reported by printing it, which is why output is captured
		// instead of reading a file.
		assertTrue(printed.toString("UTF-8").contains("You have entered wrong method number:7"));
	}
}
