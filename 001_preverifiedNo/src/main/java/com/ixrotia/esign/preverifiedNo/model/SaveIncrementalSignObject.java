/*
 * Holds the name and path of a temporary PDF for signing, an open FileOutputStream and a loaded
 * PDFBox document, so they can be passed as one object. The getters and setters make no checks and
 * copy nothing.
 */
package com.ixrotia.esign.preverifiedNo.model;

import java.io.FileOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Carries the document, its output stream and the temp file name and path into the
 * saveIncremental calls of the eSign services.
 */
public class SaveIncrementalSignObject {

	private String pdfNameForSigning;
	private String pdfTempPathForSigning;
	/**
	 * The stream is only stored here and nothing in this class closes it, so the caller that set
	 * it still has to close it; the same holds for the document below.
	 */
	private FileOutputStream fos;
	private PDDocument PDDocumentFromFile;

	public String getPdfNameForSigning() {
		return pdfNameForSigning;
	}

	public void setPdfNameForSigning(String pdfNameForSigning) {
		this.pdfNameForSigning = pdfNameForSigning;
	}

	public String getPdfTempPathForSigning() {
		return pdfTempPathForSigning;
	}

	public void setPdfTempPathForSigning(String pdfTempPathForSigning) {
		this.pdfTempPathForSigning = pdfTempPathForSigning;
	}

	public FileOutputStream getFos() {
		return fos;
	}

	public void setFos(FileOutputStream fos) {
		this.fos = fos;
	}

	public PDDocument getPDDocumentFromFile() {
		return PDDocumentFromFile;
	}

	public void setPDDocumentFromFile(PDDocument PDDocumentFromFile) {
		this.PDDocumentFromFile = PDDocumentFromFile;
	}
}
