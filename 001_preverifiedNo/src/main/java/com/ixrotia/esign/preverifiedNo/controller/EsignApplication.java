/*
 * Builds eSign request XML in three ways and, once the provider has responded, inserts the
 * returned signatures into a pdf. The first way signs a request with a p12 certificate in one
 * step. The second produces an unsigned request that signRequestXmlUsingPrivateCertificate later
 * signs from a text file. The third builds a request from a document hash read from a text file.
 * Every method creates a fresh service object per call and reports most failures as a returned
 * string rather than an exception. The only shared state is files: getSignOnDocument needs the
 * "<pdfname>_documentIds.txt" and "<pdfname>_calTimeStamp.txt" files to already sit next to the
 * pdf, and it deletes them after a successful signing pass.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import com.ixrotia.esign.preverifiedNo.model.EsignResp;
import com.ixrotia.esign.preverifiedNo.service.EsignService;
import com.ixrotia.esign.preverifiedNo.service.EsignServiceForHashReqXml;
import com.ixrotia.esign.preverifiedNo.service.EsignServiceForUnsignedReqXml;
import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.XMLConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * EsignApplication class has methods to generate eSign request xml
 * and to insert the signature into the pdf
 * after getting the eSign response from the service provider.
 */
public class EsignApplication {

	/**
	 * Path separators used to split the pdf path into directory and file name and to rebuild paths
	 * for the files beside it.
	 */
	public static final String DIR_PATH_WINDOWS = "\\";
	public static final String DIR_PATH_LINUX = "/";
	/**
	 * Suffixes appended to the pdf base name, without ".pdf", to locate the timestamp and document
	 * id files; both end in ".txt".
	 */
	public static final String TIME_STAMP = "_calTimeStamp.txt";
	public static final String DOCUMENT_ID = "_documentIds.txt";

	/**
	 * Empty main method.
	 * 
	 * @param args
	 */
	public static void main(final String[] args) throws Exception {		
	
	}
	
	
	

	/**
	 *<p>
	 * Constructor that throws exception
	 */
	public EsignApplication() throws Exception
	{
		
	}	

	/**
	 * Delegates to EsignService.geteSignRequestXmlForASP and never throws; any exception becomes a
	 * string starting with "Error occure because of :", so callers must check that prefix to tell
	 * an error from XML.
	 */
	public String getEsignRequestXml(final String ekycId, final String pdfReadServerPath,
			final String aspId, final String authMode, final String responseUrl, final String p12CertificatePath,
			final String p12CertiPwd, final String tickImagePath, final int serverTime, final String alias,
			final int pageNumberToInsertSignatureStamp, final String nameToShowOnSignatureStamp,
			final String locationToShowOnSignatureStamp, final String reasonForSign, final int xCo_ordinates,
			final int yCo_ordinates, final int signatureWidth, final int signatureHeight, final String pdfPassword,
			final String txn) {		
	
		System.out.println("[" +EsignCommonFuntion.generateTimeStampForLog() + "] :calling geteSignRequestXml() method...");
		
		String resultOfgeteSignRequestXml = null;

		System.out.println("pdfServerPath:" + pdfReadServerPath + "\n private certificate path:" + p12CertificatePath + " \n server time:" + serverTime);

		final EsignService esignService = new EsignService();		
		try {
			resultOfgeteSignRequestXml = esignService.geteSignRequestXmlForASP(ekycId, pdfReadServerPath, aspId,
					authMode, responseUrl, p12CertificatePath, p12CertiPwd, tickImagePath, serverTime, alias,
					pageNumberToInsertSignatureStamp, nameToShowOnSignatureStamp, locationToShowOnSignatureStamp,
					reasonForSign, xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight, pdfPassword, txn);
		} catch (final Exception e) {
			e.printStackTrace();
			resultOfgeteSignRequestXml = "Error occure because of :" + e.getMessage();
		}


		return resultOfgeteSignRequestXml;
	}



	/**
	 * @method description :
	 *         <p>
	 *         Method to fetch signature on signed document from eSign response
	 *         text document and output pdf to the path as given
	 * 
	 * @param eSignRespTxtFilePath
	 * @param pdfReadServerPath
	 * @param tickImagePath
	 * @param serverTime
	 * @param pageNumberToInsertSignatureStamp
	 * @param nameToShowOnSignatureStamp
	 * @param locationToShowOnSignatureStamp
	 * @param reasonForSign
	 * @param xCo_ordinates
	 * @param yCo_ordinates
	 * @param signatureWidth
	 * @param signatureHeight
	 * @param pdfPassword
	 * @param outputFinalPdfPath
	 * @return
	 * @throws Exception
	 */
	public String getSignOnDocument(final String eSignRespTxtFilePath, final String pdfReadServerPath,
			final String tickImagePath, final int serverTime, final int pageNumberToInsertSignatureStamp,
			final String nameToShowOnSignatureStamp, final String locationToShowOnSignatureStamp,
			final String reasonForSign, final int xCo_ordinates, final int yCo_ordinates, final int signatureWidth,
			final int signatureHeight, final String pdfPassword, final String outputFinalPdfPath) throws Exception {

		// Log file parts and finalMessage live outside the try blocks so the finally block can
		// write the outcome to "<dir><slash><name>_eSignLog.txt".
		String validMessage = null;
		String p_pdfFileName = new String();
		String p_documentIDFile = new String();
		String p_pdfAbsolutePath = new String();
		String p_timeStampFile = new String();
		String l_inputPdfServerPath = pdfReadServerPath;
		final XMLConverter xmlConverter = new XMLConverter();
		EsignResp l_eSignResponse = new EsignResp();
		String finalMessage = new String();
		String eSignResp = null;
		String l_slash = new String();

		BufferedReader br = null;
		/** Pick the path separator used in the input pdf path */

		if (!l_inputPdfServerPath.contains(DIR_PATH_LINUX)) {
			if (l_inputPdfServerPath.contains(DIR_PATH_LINUX + DIR_PATH_LINUX)) {
				l_slash = DIR_PATH_LINUX + DIR_PATH_LINUX; // linux path input
			}

			else if (l_inputPdfServerPath.contains(DIR_PATH_WINDOWS)) {
				l_slash = DIR_PATH_WINDOWS;// windows path input
			}

			else {
				System.out.println("Path is getting as per OS detection");
				if ( (System.getProperty("os.name")).equalsIgnoreCase("windows") ) {
					l_slash = DIR_PATH_WINDOWS;// windows path input explicitly
															// OS detected as window
				}

				else {
					l_slash = DIR_PATH_LINUX; // linux path input explicitly OS
											// detected as linux

				}
			}

		}

		else {

			l_slash = DIR_PATH_LINUX; // linux path input
		}

		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() + "] :calling getSignOnDocument() method");
		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Statrted to read eSign response text file");

		// A missing response file returns before the try that owns the finally block, so in that
		// case no log file is written.
		final File file = new File(eSignRespTxtFilePath);

		try {
			br = new BufferedReader(new FileReader(file));
		} catch (final FileNotFoundException notFound) {
			System.out.println("Exception in read eSign response text document");
			finalMessage = notFound.getMessage();
			notFound.printStackTrace();
			return "Error occure because of :" + notFound.getMessage();
		}

		String eSignRespText = null;

		try {
			// Only the last line read is kept, so the response XML must be on a single line; an
			// empty file leaves eSignResp null and the length call below throws, which the outer
			// catch turns into an error string.
			while ((eSignRespText = br.readLine()) != null) {
				eSignResp = eSignRespText;
			}
			br.close();
			System.out.println("eSign response text file read succesfully");

		} catch (final IOException ex) {
			// On a read error, eSignResp keeps whatever line was read last and processing
			// continues with it.
			eSignRespText = null;
			finalMessage = ex.getMessage();
			System.out.println("Exception in read eSign response text file");
			ex.printStackTrace();
		}

		try {
			System.out.println(" Inside getSignOnDocument - eSignResp:" + eSignResp.length());
			System.out.println(" Inside getSignOnDocument method - l_inputPdfServerPath : = [ " + l_inputPdfServerPath + " ]");

			try {
				// The parsed response fills an EsignResp; a parse failure returns the bare
				// exception message, without the "Error occure" prefix, and the finally block
				// still logs it.
				l_eSignResponse = (EsignResp) xmlConverter.convertFromXMLToObject(l_eSignResponse, eSignResp.trim());
			} catch (final Exception ex) {
				finalMessage = ex.getMessage();
				System.out
						.println(" Inside getSignOnDocument Method - First Exception occured at eSign response digestion:"
								+ ex + "error :" + ex.getMessage());
				return ex.getMessage();

			}

			final String osName = System.getProperty("os.name");
			String l_pdfName = null;
			System.out.println("Inside getSignOnDocument method  - JAR OS type = " + osName);

			/**
			 * Log file path: pdf directory + l_slash + pdf name without
			 * extension + _eSignLog.txt
			 */

			final File pdfFile = new File(l_inputPdfServerPath);

			// The check is case-sensitive, so "A.PDF" is rejected with a message rather than
			// signed.
			if (pdfFile.getName().endsWith(".pdf")) {

				p_pdfFileName = pdfFile.getName();
				// Worked example with "/data/in/contract.pdf" and slash "/": the directory is
				// "/data/in", the base name is "contract", and the id file is
				// "/data/in/contract_documentIds.txt".
				p_pdfAbsolutePath = (l_inputPdfServerPath.substring(0, l_inputPdfServerPath.lastIndexOf(l_slash)));

				System.out.println("Inside getSignOnDocument Method p_pdfAbsolutePath = [ " + p_pdfAbsolutePath + " ]");
				System.out.println("Inside getSignOnDocument Method pdfFileName = [ " + p_pdfFileName + " ]");

				l_pdfName = p_pdfFileName.substring(0, p_pdfFileName.lastIndexOf("."));
				System.out.println("Inside getSignOnDocument Method l_pdfName = [ " + l_pdfName + " ]");

				System.out.println("Inside getSignOnDocument Method pdfAbsolutePathh = [" + p_pdfAbsolutePath + " ]");

				p_documentIDFile = p_pdfAbsolutePath + l_slash + l_pdfName + DOCUMENT_ID;
				p_timeStampFile = p_pdfAbsolutePath + l_slash + l_pdfName + TIME_STAMP;

				System.out.println("Inside getSignOnDocument Method documentIDFilePath = [ " + p_documentIDFile + " ]");
				System.out.println("Inside getSignOnDocument Method timeStampFilePath = [ " + p_timeStampFile + " ]");

				// Only status "1" leads to signing; any other status returns a message without
				// touching the pdf.
				if (l_eSignResponse.getStatus().equalsIgnoreCase("1")) {
					// The TreeMap keeps signatures ordered by their 1-based index whatever order
					// they are put in.
					final Map<Integer, byte[]> responseSignatures = new TreeMap<Integer, byte[]>();
					String sCurrentLine = new String();
					final List<Long> documentIds = new ArrayList<Long>();
					final List<String> calTimeStamp = new ArrayList<String>();				
					
					try {
						br = new BufferedReader(new FileReader(p_documentIDFile));

						// Blank lines are skipped and every other line must parse as a long; a
						// non-numeric line throws NumberFormatException, which is caught below and
						// returned as the bare message.
						while ((sCurrentLine = br.readLine()) != null) {

							if (!sCurrentLine.equalsIgnoreCase("")) {
								documentIds.add(Long.parseLong(sCurrentLine));
							}
						}

						br.close();
					} catch (final Exception ex) {
						System.out.println("Inside getSignOnDocument() Exception occured during timestamp read operation." + ex.getMessage());
						finalMessage = ex.getMessage();
						ex.printStackTrace();
						br.close();
						return ex.getMessage();
					}

					// The timestamp read starts from a fresh reader; each non-blank line is kept
					// as text, in file order.
					br = null;
					try {
						br = new BufferedReader(new FileReader(p_timeStampFile));

						while ((sCurrentLine = br.readLine()) != null) {

							if (!sCurrentLine.equalsIgnoreCase("")) {
								calTimeStamp.add(sCurrentLine);
							}
						}

						br.close();
					} catch (final Exception ex) {
						finalMessage = ex.getMessage();
						ex.printStackTrace();
						System.out.println("Inside getSignOnDocument Exception occured during timestamp read operation." + ex.getMessage());
						return ex.getMessage();
					}

					try {
						for (int idx = 0; idx < l_eSignResponse.getSignatures().getDocSignature().length; idx++) {
							// Each signature is stored under its position from 1, so key 1, which
							// the signing pass reads, holds the first DocSignature; an empty array
							// leaves the map empty.
							responseSignatures.put(idx + 1, l_eSignResponse.getSignatures().getDocSignature()[idx].getValue());
						}

						System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() + "] :Calling internal Esign service method:");

						final EsignService esignService = new EsignService();

						// The signatures, document ids and timestamps are handed over together
						// with the stamp layout; the signed pdf is written to outputFinalPdfPath.
						esignService.getSignOnPdf(responseSignatures, documentIds, calTimeStamp, l_inputPdfServerPath,
								tickImagePath, serverTime, pageNumberToInsertSignatureStamp, nameToShowOnSignatureStamp,
								locationToShowOnSignatureStamp, reasonForSign, xCo_ordinates, yCo_ordinates,
								signatureWidth, signatureHeight, pdfPassword, outputFinalPdfPath);
						finalMessage = "Signature inserted successfully";
						// Delete the document id and timestamp text files.
						try {
							System.out.println("File to be remove: \n" + p_documentIDFile + " \n" + p_timeStampFile);

							// Both paths are built with ".txt" suffixes, so this check passes
							// whenever this point is reached; a failed delete returns false and is
							// not reported.
							if (p_documentIDFile.endsWith(".txt") || p_timeStampFile.endsWith(".txt")) {
								new File(p_documentIDFile).delete();
								new File(p_timeStampFile).delete();
							}

						} catch (final Exception e) {
							e.printStackTrace();
							System.out.println("Error at Deleting file" + e.getMessage());
							throw e;
						}

						// The success text also stays in finalMessage, so the finally block logs
						// it.
						return "Signature inserted successfully";
					} catch (final IOException ex) {
						finalMessage = ex.getMessage();
						ex.printStackTrace();
						System.out.println("In getSignOnDocument Method Exception occured = " + ex.getMessage());
						// The rethrown IOException is caught by the outer catch below and returned
						// as an "Error occure because of :" string instead of leaving the method.
						throw ex;
					}

				}

				else {
					// The text logged here differs from the text returned to the caller.
					finalMessage = "Please provide success esign response for stamping process.";
					return "Please input proper valid success response for stamping process.";
				}

			} 
			
			else {
				System.out.println("Inside getSignOnDocument method -- : Not a valid pdf File -- " + pdfFile.getName());
				validMessage = pdfFile.getName() + " : Not a valid pdf File. " + "Please input proepr & valid" + " qualified pdf path including pdf name with extension for stamping.";
				return validMessage;
			}

		} catch (final Exception ex) {
			finalMessage = ex.getMessage();
			ex.printStackTrace();
			System.out.println("In getSignOnDocument Method Exception occured = " + ex.getMessage());
			validMessage = "Error occure because of :" + ex.getMessage();
			return validMessage;
		}

		finally {
			// PrintWriter replaces any earlier log file of the same name. The log is only written
			// once the ".pdf" branch has set p_pdfFileName. Otherwise the name is empty,
			// substring(0, -1) throws, and the catch below only prints the exception.
			PrintWriter writer = null;

			try {
				writer = new PrintWriter(p_pdfAbsolutePath + l_slash + p_pdfFileName.substring(0, p_pdfFileName.lastIndexOf(".")) + "_eSignLog.txt", "UTF-8");
			writer.println(finalMessage);
			writer.close();

			}
			catch( final Exception ex )
			{
				ex.printStackTrace();
			}			

		}

	}


	
	
	
	
	
	

	/**
	 * Builds the request without a certificate by delegating to
	 * EsignServiceForUnsignedReqXml.getUnsignedRequestXml. Service failures are returned as an
	 * "Error occure because of :" string despite the throws clause.
	 */
	public String generateUnsignedEsignRequestXml(final String ekycId, final String pdfReadServerPath,
			final String aspId, final String authMode, final String responseUrl, final String tickImagePath,
			final int serverTime, final int pageNumberToInsertSignatureStamp, final String nameToShowOnSignatureStamp,
			final String locationToShowOnSignatureStamp, final String reasonForSign, final int xCo_ordinates,
			final int yCo_ordinates, final int signatureWidth, final int signatureHeight, final String pdfPassword,
			final String txn, final String respSignatureType) throws Exception {

		String unsignedEsignRequestXml = new String();

		
		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() + "] :calling generateUnsignedEsignRequestXml() method");

		System.out.println("pdfServerPath:" + pdfReadServerPath + "\n Signature stamp image path:" + tickImagePath
				+ " \n server time:" + serverTime + " \n response signature type:" + respSignatureType);

		final EsignServiceForUnsignedReqXml esignServiceXml = new EsignServiceForUnsignedReqXml();

		try {
			unsignedEsignRequestXml = esignServiceXml.getUnsignedRequestXml(ekycId, pdfReadServerPath, aspId, authMode,
					responseUrl, tickImagePath, serverTime, pageNumberToInsertSignatureStamp,
					nameToShowOnSignatureStamp, locationToShowOnSignatureStamp, reasonForSign, xCo_ordinates,
					yCo_ordinates, signatureWidth, signatureHeight, pdfPassword, txn, respSignatureType);
		} catch (final Exception e) {
			e.printStackTrace();
			unsignedEsignRequestXml = "Error occure because of :" + e.getMessage();
		}

		return unsignedEsignRequestXml;
	}

	
	
	
	
	/**
	 * METHOD TO GENRATE E-SIGN REQUEST XML HAVING SIGNATURE
	 * 
	 * @param unsignedReqXmlFilePath
	 * @param p12CertificatePath
	 * @param p12CertiPwd
	 * @param alias
	 * @return signedEsignXml
	 */
	public String signRequestXmlUsingPrivateCertificate(final String unsignedReqXmlFilePath,
			final String p12CertificatePath, final String p12CertiPwd, final String alias) {
		// Reads an unsigned request from a text file, signs it with the p12 key under the given
		// alias, and writes both the signed XML and a log beside the input file.
		String unsignedReqXml = null;
		String outputFilePathWithName = null;
		String finalMessage = new String();
		final String inter_unsigReqTextPath = unsignedReqXmlFilePath;

		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() + "] :Inside EsignApplication class : signRequestXmlUsingPrivateCertificate() method Begins");
		final File file = new File(inter_unsigReqTextPath);

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));

			String unSignReq = null;
			// As with the response file, only the last line survives, so the unsigned XML must be
			// stored on one line.
			while ((unSignReq = br.readLine()) != null)
				unsignedReqXml = unSignReq;

			br.close();
			System.out.println("unsigned request xml file read succesfully");

		} catch (final IOException ex) {
			finalMessage = ex.getMessage();
			System.out.println("Exception in reading unsigned xml file: " + unsignedReqXmlFilePath);
			ex.printStackTrace();
			return "Error occure because of :" + ex.getMessage();
		}

		// The input path must contain a dot, because the base name is everything before the last
		// one. For example "/tmp/req.txt" gives "/tmp/req", so the output is
		// "/tmp/req_eSignRequestXml.txt" and the log is "/tmp/req_eSignLog.txt".
		outputFilePathWithName = inter_unsigReqTextPath.substring(0, inter_unsigReqTextPath.lastIndexOf("."));
		System.out.println("Unsigned request xml length :" + unsignedReqXml.length());

		final EsignServiceForUnsignedReqXml esignServiceXml = new EsignServiceForUnsignedReqXml();
		String signedEsignXml = null;
		try {
			signedEsignXml = esignServiceXml.getSignInReqXmlUsingP12(unsignedReqXml, p12CertificatePath, p12CertiPwd,
					alias);

			// writing of E-sign request xml into text file

			try {
				// A failure to write the output file does not change the result; the signed XML is
				// still returned and only the log records the write error.
				final PrintWriter writer = new PrintWriter(outputFilePathWithName + "_eSignRequestXml.txt", "UTF-8");
				writer.println(signedEsignXml);
				writer.close();
				finalMessage = "Request xml signed successfully.";
			} catch (final Exception e) {
				finalMessage = e.getMessage() + "\n Exception in writing request xml into following file path: "
						+ outputFilePathWithName;
				e.printStackTrace();
			}

			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() + "] :Request xml signed successfully.");

			return signedEsignXml;

		} catch (final Exception e) {
			finalMessage = e.getMessage();
			e.printStackTrace();

			return "Error occure because of :" + e.getMessage();

		} finally {
			// The log is skipped when the base name is blank, as for a path such as ".txt" where
			// the last dot is the first character.
			if (outputFilePathWithName != null && !outputFilePathWithName.trim().isEmpty()) {
				try {
					final PrintWriter writer = new PrintWriter(outputFilePathWithName + "_eSignLog.txt", "UTF-8");
					writer.println(finalMessage);
					writer.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}

			} else {
				System.out.println("eSign log file name is emtpy or blank: " + outputFilePathWithName);
			}

		}
	}

	
	
	
	
	
	/**
	 * @method description :
	 * 
	 *         Metthod to generate request xml using hash value of document.
	 * @param ekycId
	 * @param docHashTextFilePath
	 * @param aspId
	 * @param authMode
	 * @param responseUrl
	 * @param p12CertificatePath
	 * @param p12CertiPwd
	 * @param alias
	 * @param txn
	 * @param respSignatureType
	 * @return
	 */
	public String generateEsignRequestXmlUsingHash(final String ekycId, final String docHashTextFilePath,
			final String aspId, final String authMode, final String responseUrl, final String p12CertificatePath,
			final String p12CertiPwd, final String alias, final String txn, final String respSignatureType) {

		// Builds a request from a document hash instead of the document, signing it with the p12
		// certificate. Reading, output file naming and logging follow the same pattern as
		// signRequestXmlUsingPrivateCertificate.
		System.out.println("[" +EsignCommonFuntion.generateTimeStampForLog() + "] :In EsignApplication generateEsignRequestXmlUsingHash() method Begins..");

		String originalHash = null;
		String outputFilePathWithName = null;
		String finalMessage = new String();

		final String inter_unsigReqTextPath = docHashTextFilePath;
		final File file = new File(inter_unsigReqTextPath);

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));

			String unSignReq = null;
			// The hash is taken from the last line of the text file, so any earlier lines are
			// ignored.
			while ((unSignReq = br.readLine()) != null)
				originalHash = unSignReq;

			br.close();
			System.out.println("Text file read succesfully");

		} catch (final IOException ex) {
			finalMessage = ex.getMessage();
			System.out.println("Exception in reading text file: " + docHashTextFilePath);
			ex.printStackTrace();
			return "Error occure because of :" + ex.getMessage();
		}

		// The hash file path must contain a dot; its text before the last dot names the
		// "_eSignRequestXml.txt" output and the "_eSignLog.txt" log.
		outputFilePathWithName = inter_unsigReqTextPath.substring(0, inter_unsigReqTextPath.lastIndexOf("."));
		System.out.println("Document Hash length is:" + originalHash.length());

		final EsignServiceForHashReqXml esignServiceXml = new EsignServiceForHashReqXml();
		String signDocRequestXml = null;

		try {

			// Delegates to EsignServiceForHashReqXml.geteSignRequestXmlUsingHash; any exception is
			// returned as an "Error occure because of :" string after the finally block logs it.
			signDocRequestXml = esignServiceXml.geteSignRequestXmlUsingHash(ekycId, originalHash, aspId, authMode,
					responseUrl, p12CertificatePath, p12CertiPwd, alias, txn, respSignatureType);

			// writing of E-sign request xml into text file
			try {
				final PrintWriter writer = new PrintWriter(outputFilePathWithName + "_eSignRequestXml.txt", "UTF-8");
				writer.println(signDocRequestXml);
				writer.close();
				// The success message is set only after the file write succeeds; if the write
				// fails, the log holds the write error even though the XML is still returned.
				finalMessage = "Using hash request xml generated successfully.";
			} catch (final Exception e) {
				finalMessage = e.getMessage() + "\n Exception in writing request xml into following file path: "
						+ outputFilePathWithName;
				e.printStackTrace();
			}

			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() + "] :Using hash request xml generated successfully.");

			return signDocRequestXml;

		} catch (final Exception e) {
			finalMessage = e.getMessage();
			e.printStackTrace();

			return "Error occure because of :" + e.getMessage();

		} finally {
			if (outputFilePathWithName != null && !outputFilePathWithName.trim().isEmpty()) {
				try {
					final PrintWriter writer = new PrintWriter(outputFilePathWithName + "_eSignLog.txt", "UTF-8");
					writer.println(finalMessage);
					writer.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("eSign log file name is emtpy or blank: " + outputFilePathWithName);
			}
		}
	}

}
