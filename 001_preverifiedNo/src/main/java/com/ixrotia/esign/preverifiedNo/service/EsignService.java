/*
 * Prepares a PDF for eSign in two passes that share state through this class. The hash pass,
 * geteSignRequestXmlForASP, optionally copies the PDF under a password and adds a visible
 * signature field. It then saves incrementally, which makes PDFBox call sign(); sign() writes the
 * bytes to be signed to a temp file, hashes them into docHashMap, and the request XML is built
 * from that map. Each document ID and timestamp goes to a text file. The signing pass,
 * getSignOnPdf, must receive those values and the same page, position and delay. It rebuilds the
 * same signature dictionary and puts the returned signature in the static PdfSigneture map, so
 * that sign() embeds it into <name>_signedFinal.pdf. The static name and path fields and
 * PdfSigneture are read inside sign() while the class lock is held.
 */
package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.controller.GenrateXMLController;
import com.ixrotia.esign.preverifiedNo.model.SaveIncrementalSignObject;
import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.HashGenerator;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Matrix;

/**
 * Each addSignature call passes this object as the SignatureInterface, so PDFBox calls sign() on
 * it from inside saveIncremental. The object therefore also carries the options and docHashMap of
 * the call in progress.
 */
public class EsignService implements SignatureInterface  {
	/**
	 * Replaced on every addSignature that uses a visual signature, so it only holds the options of
	 * the latest call on this object.
	 */
	public SignatureOptions options = null;
	/**
	 * Static and shared by every instance. sign() returns the entry under key 1 as the signature
	 * when it is present, and computes a hash otherwise. getSignOnPdf fills and clears it under
	 * the EsignService.class lock, the same lock held by the static synchronized save methods that
	 * trigger sign().
	 */
	public static Map<Integer, byte[]> PdfSigneture	=	new TreeMap<Integer, byte[]>();
	/** Map to store the Document hash with the Document for Signing */
	public TreeMap<String, String> docHashMap	= 	null;
	/** The time stamp id */
	public final String TIME_STAMP = "_calTimeStamp.txt";
	/** The Document ID */
	public final String DOCUMENT_ID = "_documentIds.txt";
	
	/**
	 * Used when a path contains a backslash but no forward slash, or when os.name equals "windows"
	 * ignoring case.
	 */
	public static final String DIR_PATH_WINDOWS = "\\";

	public static final String DIR_PATH_LINUX = "/";
	
	/**
	 * Static. It is set by saveIncrementalForHash just before saveIncremental and reset to null in
	 * its finally, so sign() sees a value only while a hash save is running.
	 */
	public static String pdfNameForSigning = null;
	
	/**
	 * Directory (without trailing separator) that sign() writes the _encryptTempSigned.pdf file
	 * into; same lifetime as pdfNameForSigning.
	 */
	public static String pdfTempPathForSigning = null;
	
	/**
	 * Recreated at the start of each saveIncrementalForHash, holds the path being saved only while
	 * saveIncremental runs, and is set back to null in its finally.
	 */
	private static ArrayList<String> pendingPaths = null;

	/**
	 * This method generates the hash and the eSign request XML and returns it to
	 * the ASP.
	 * @param p_aadhaar the aadhaar number of the user
	 * @param p_pdfReadServerPath the input pdf file for which eSign request has to be 
	 * generated
	 * @param p_responseUrl the response URL provided by the ASP on which the 
	 * eSign response has to be posted.
	 * @param p_txn the Transaction ID given by the ASP; generated internally
	 * when blank or containing &amp;, &lt; or &gt;
	 * @param p_p12CertificatePath the P12 certificate path of the ASP
	 * @param p_p12CertiPwd the P12 certificate password of the ASP
	 * @return the eSign request XML as String, or an error message
	 * @throws java.lang.Exception if any exception occurs.
	 */
	public String geteSignRequestXmlForASP(String p_aadhaar, String p_pdfReadServerPath,
			String p_aspId,String p_authMode,String p_responseUrl,String p_p12CertificatePath, String p_p12CertiPwd,
			String p_tickImagePath,int applyTimeDelay,String p_Alias,int p_pageNumberToInsertStamp,String p_name, String p_location,String p_reasonForSign, 
			int p_xCo_ordinates,int p_yCo_ordinates,int p_signatureWidth,int p_signatureHeight,String p_pdfPassword, String p_txn)  throws Exception {
		// Separator picked from the input path; it splits the directory from the file name and
		// joins every derived file path below.
		String l_slash = new String();
		String pdfName		= new String();
		String finalMSG		= new String();
		List<Long> docIds = new ArrayList<Long>();
		List<String> ls_calTimeStamp = new ArrayList<String>();
		// Maps the working PDF path to its directory; read back when the SaveIncrementalSignObject
		// is filled.
		Map<String,String> mapObjectForProcessing = new ConcurrentHashMap<String,String>();
		FileOutputStream fos = null;
        String nameToShowInSignature		= p_name;
		String locationToShowInSignature 	= p_location;
		String reasonForSignatureSign 		= p_reasonForSign;
		// Success text by default; catch blocks overwrite it, and the outer finally writes it to
		// <name>_eSignLog.txt.
		finalMSG="Request xml generated successfully."; 
		String ls_pdfPassword=null;
		boolean isPasswordPresent=false;
		// A null, empty or whitespace-only password counts as no password, so "  " leaves the PDF
		// unprotected and loaded without one.
		if(p_pdfPassword!=null && !p_pdfPassword.trim().isEmpty()){
			ls_pdfPassword=p_pdfPassword.trim();
			isPasswordPresent=true;
		}else{
			ls_pdfPassword=null;
		}
		
		// Stays 1 unless the requested page passes the range check after loading.
		int pageNumToStamp	=	1;
		String originalPDFPath = p_pdfReadServerPath.trim();
		File inputPdFile=null;
		
		try{
			inputPdFile	= new File(originalPDFPath);
			// Only the name is checked, case-sensitively: "a.PDF" is rejected here, and a missing
			// "a.pdf" passes and fails later at load. The rejection is returned as text, so
			// callers must tell an error message from XML.
			if(inputPdFile!=null && inputPdFile.getName().endsWith(".pdf")){
				
			}else{
				System.out.println(inputPdFile.getName()+" : Not a pdf File");
				return inputPdFile.getName()+" : Not a valid pdf File. Please input proepr & valid qualified pdf path including pdf name with extension.";
			}
			 
			 // A forward slash anywhere wins, so "C:/docs\\a.pdf" uses "/". A backslash is used
			 // only when no forward slash is present, and a bare file name falls back to the OS.
			 if (originalPDFPath.contains("/")){
				 l_slash = DIR_PATH_LINUX;
			 }else if (originalPDFPath.contains("//")){
				 l_slash = "//";
			 }else if (originalPDFPath.contains("\\")){
				 l_slash = DIR_PATH_WINDOWS;
			 }else{
				 System.out.println("Path is getting as per OS detection");
				 
				 if(System.getProperty("os.name").equalsIgnoreCase("windows")){
					 l_slash = DIR_PATH_WINDOWS;
					}else{
						l_slash = DIR_PATH_LINUX;
					}
				}
			
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
		
		
		String pdfAbsolutePath = new String();
		String inputWorkingPDFPath = new String();
		
		
		// Holds this object's lock while the working file is chosen; encryptPdf also takes the
		// class lock.
		synchronized (EsignService.this) {	
			String pdfOriginalName=inputPdFile.getName();
			// Directory is everything before the last separator, e.g. "/data/in/a.pdf" gives
			// "/data/in". With no separator in the path, substring(0, -1) throws, and the
			// exception leaves the method because this block is outside the try.
			pdfAbsolutePath	= originalPDFPath.substring(0, originalPDFPath.lastIndexOf(l_slash));
			if(isPasswordPresent){
				// With a password, the rest of the method works on a protected copy
				// <name>_encrypt.pdf written beside the original.
				inputWorkingPDFPath=encryptPdf(originalPDFPath,pdfAbsolutePath+l_slash, ls_pdfPassword, pdfOriginalName);
				}else{
				inputWorkingPDFPath=originalPDFPath;
				}
		}
		
		
		/** check for the transaction ID */
		String txn = "";
		// An ASP transaction ID is kept only if it is non-blank and free of &, < and >, which have
		// meaning in XML. For example, "T1&2" or "  " both get an internally generated ID.
		if (p_txn != null && !p_txn.trim().equals("")) {
			txn = p_txn;
			if (txn.contains("&") || txn.contains("<") || txn.contains(">")) {
				System.out.println("False: Calling internal txn");
				txn = EsignCommonFuntion.generateTXN();
			}else{
				System.out.println("True: Calling ASP txn: "+txn);
			}
		} else {
			System.out.println("Empty or blank: Calling internal txn");
			/** Generate the internal transaction ID */
			txn = EsignCommonFuntion.generateTXN();
		}
		PDDocument document = null;
		FileInputStream tickImageStream = null;
		PrintWriter writer =null;
		try {			
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +
					"] : Inside geteSignRequestXml Method - Input by user - inputWorkingPDFPath = [ "+inputWorkingPDFPath+" ]");
			
			// Taken from the original file, so derived files keep the original base name even when
			// the working file is the _encrypt copy, e.g. "a.pdf" gives "a_encryptTemp.pdf".
			pdfName	= inputPdFile.getName();	
			/** Input PDF File path */
			pdfAbsolutePath	= inputWorkingPDFPath.substring(0, inputWorkingPDFPath.lastIndexOf(l_slash));
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : Inside geteSignRequestXml Method - - pdfAbsolutePath = [ "+pdfAbsolutePath.trim()+" ] + pdf Name=["+pdfName.trim()+"]");
			mapObjectForProcessing.put(inputWorkingPDFPath, pdfAbsolutePath.trim());

			// The tick image stream is only opened when a path is given; otherwise the designer
			// receives null.
			if(p_tickImagePath!=null){
				tickImageStream = new FileInputStream(p_tickImagePath);
			}
			System.out.println("Output file Path = ["+pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+" ]");
			//create PDF doc from the input file
			File inFile	= new File(inputWorkingPDFPath);
			File outFile = null;
			System.out.println();
			System.out.println("Temp PDF file path:" + pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+"_encryptTemp.pdf");
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : Loading pdf document in pdfbox");

			if(isPasswordPresent){
				document = PDDocument.load(inFile, ls_pdfPassword);
				}else{
				document = PDDocument.load(inFile);
				}
				
			// Target of the incremental save in this pass, e.g. "/data/in/a.pdf" gives
			// "/data/in/a_encryptTemp.pdf".
			outFile	= new File(pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+"_encryptTemp.pdf");
			fos=new FileOutputStream(outFile); 
			PDSignature signature = new PDSignature();
			// Detached PKCS#7: the signature covers the file's byte ranges outside the signature
			// contents, which is what sign() receives.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			// The time is formatted to whole seconds and parsed back, so the sign date has no
			// milliseconds. The same string, stored in _calTimeStamp.txt, lets getSignOnPdf
			// rebuild an identical date.
			Calendar cal = Calendar.getInstance();
			/** yyyyMMdd_HHmmss is the date formation*/
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp 	= simpleDate.format(Calendar.getInstance().getTime());
			try{
				cal.setTime(simpleDate.parse(timeStamp));
				/** applyTimeDelay is added here in minutes **/
				cal.add(Calendar.MINUTE, applyTimeDelay);
			  } catch (ParseException e) {
				e.printStackTrace();
			  }
			// The visible date uses Date.toString(), independent of the stored yyyyMMdd_HHmmss
			// form.
			String dateToShowInSignature = cal.getTime().toString();
			System.out.println("time:" + simpleDate.parse(timeStamp));
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : dateToShowInSignature:" + dateToShowInSignature);
			signature.setSignDate(cal);
			// Random ID
			Double docId = Math.random() * (9000) + 1000;
			document.setDocumentId(docId.longValue());
			docIds.add(docId.longValue());
			ls_calTimeStamp.add(timeStamp);
			PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();
			int noOfPages = 	document.getNumberOfPages();
			// The requested page is used only if it is non-zero and not above the page count, e.g.
			// page 7 of a 5-page file falls back to page 1. The signing pass applies the same
			// rule.
			if(p_pageNumberToInsertStamp<=noOfPages && p_pageNumberToInsertStamp!=0){			
				pageNumToStamp	=	p_pageNumberToInsertStamp;
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : [If part] Inserting stamp on the following page number:"+p_pageNumberToInsertStamp);
			}else{
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : [Else part-Provided Page No exceed pdf Page No] Inserting stamp on the following page number:"+1);
			}
			
			Rectangle2D.Float humanRect = new Rectangle2D.Float(p_xCo_ordinates,p_yCo_ordinates,p_signatureWidth,p_signatureHeight);
			// Converts the caller's box into page coordinates with x measured from the right edge.
			PDRectangle rect = createSignatureRect(document, humanRect,pageNumToStamp);
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : creating visible signature for stamping.");
		    PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(document, tickImageStream, pageNumToStamp);
		    visibleSig.xAxis(p_xCo_ordinates).yAxis(p_yCo_ordinates).zoom(100.0F).signatureFieldName("signature");
			// These literal signer fields only feed the designer template; the text drawn in the
			// box comes from p_name, p_location and p_reasonForSign through createVisualSignature.
			signatureProperties.signerName("name").signerLocation("location")
			.signatureReason("Security").preferredSize(0).page(pageNumToStamp-1)
			.visualSignEnabled(true).setPdVisibleSignature(visibleSig)
			.buildSignature();
			try {
				
				//below code is for visble signature
				if (signatureProperties.isVisualSignEnabled()) {
				    // The designer template is set first and then replaced by the
				    // createVisualSignature stream, so that stream gives the appearance; the
				    // properties still supply the zero-based page.
				    options = new SignatureOptions();
				    options.setVisualSignature(signatureProperties);
				    options.setPage(signatureProperties.getPage());
				    options.setVisualSignature(createVisualSignature(document, pageNumToStamp, rect, p_tickImagePath, nameToShowInSignature, locationToShowInSignature, dateToShowInSignature, reasonForSignatureSign));
					// Only registers the signature; sign() runs later, inside saveIncremental.
					document.addSignature(signature, this, options);
				}else{
					document.addSignature(signature, this);
				}
			} catch (Exception ex) {
				finalMSG="Exception in pdf visible signature properties:-"+ex.getMessage();
				ex.printStackTrace();
				System.out.println("Inside geteSignRequestXml -- Error occured during Singature box creation ---- "+ex.getMessage());
				return ex.getMessage();
			}
				
			// saveIncrementalForHash closes both fos and the document. It must run before the
			// request XML is built, because the XML is built from docHashMap, which only sign()
			// fills. The map is taken while the lock is held, so another call on this object
			// cannot replace it before the request is built.
			TreeMap<String, String> requestDocHashMap = null;
			// The instance lock is held here, and saveIncrementalForHash adds the class lock,
			// which keeps this hash save apart from any signing pass that has PdfSigneture filled.
			synchronized (EsignService.this) {
				
				SaveIncrementalSignObject mapObject= new SaveIncrementalSignObject();
				mapObject.setPdfNameForSigning(pdfName);
				mapObject.setPdfTempPathForSigning(mapObjectForProcessing.get(inputWorkingPDFPath));
				mapObject.setFos(fos);
				mapObject.setPDDocumentFromFile(document);
				System.out.println(" Inside saveIncrementalForHash Method for PDF_NAME = ["+mapObject.getPdfNameForSigning()+"] PdfTempPathForSigning = [ "+mapObject.getPdfTempPathForSigning()+" ]");
				try{
					// On success this closes fos and the document and leaves docHashMap filled by
					// sign().
					saveIncrementalForHash(mapObject);
				}catch(Exception e){
					
					finalMSG="Exception in Generating hash using saveIncrmental:-"+e.getMessage();
					System.out.println("Exception in calling sign() method:");
					e.printStackTrace();
					return e.getMessage();
				}
				requestDocHashMap = docHashMap;
			}
			
			
			/** Writing the document ids and time stamps into text files */
			System.out.println("Inside geteSignRequestXml -- txt document path  ---- "+pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+"_documentIds.txt]");
			// One ID per line; each call writes exactly one, into <name>_documentIds.txt,
			// replacing any earlier file of that name.
			writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+DOCUMENT_ID, "UTF-8");
			Iterator<Long> iterator = docIds.iterator();
	        while(iterator.hasNext()){
	        	Long pdfDocIds = iterator.next();
	        	writer.println(pdfDocIds);
		     }
        	writer.close();
        	// Stores the yyyyMMdd_HHmmss string that getSignOnPdf parses back for the sign date.
        	writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+TIME_STAMP, "UTF-8");
			Iterator<String> iteratorTS = ls_calTimeStamp.iterator();
	        while(iteratorTS.hasNext()){
	        	String pdfDocIds = iteratorTS.next();
	        	writer.println(pdfDocIds);
		     }
        	writer.close();
			String signedEsignRequestXml= null;
			try {
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : Inside Service class preparing esign request xml");
				// Checked only after the temp PDF and text files exist; a blank ASP id returns
				// this message and leaves those files in place.
				if (p_aspId == null || p_aspId.isEmpty()) {
					return "ASP id should not be blank or not be null";
				}
				/** Generate the eSign request */
				GenrateXMLController genrateXML = new GenrateXMLController();
				String unSignedDocXml = null;
				// The response URL, certificate path, password and alias are trimmed, so a null in
				// any of them raises an exception that the catch below turns into the returned
				// message.
				unSignedDocXml = genrateXML.genrateEsignDocXML(
						p_aadhaar, p_aspId.trim(), p_authMode,p_responseUrl.trim(),
						txn.trim(), p_p12CertificatePath.trim(), p_p12CertiPwd.trim(),
						requestDocHashMap, p_Alias.trim());
				try {
					/** Writing the eSign request into a text file */
					writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+"_eSignRequestXml.txt", "UTF-8");
					writer.println(unSignedDocXml);
					writer.close();
				} catch(Exception e) {
					finalMSG="Exception in writing eSign request xml:-"+e.getMessage();
					e.printStackTrace();
				}				
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : Request xml generated successfully.");
				/** Returning the eSign request */
				signedEsignRequestXml = unSignedDocXml;
				
			} catch (Exception e) {
				finalMSG="Exception in writing eSign request xml:-"+e.getMessage();
				e.printStackTrace();
				return e.getMessage();
			}
			return signedEsignRequestXml;
		} catch (Exception e) {
			e.printStackTrace();
			finalMSG="Inside geteSignRequestXml -- final Catch Error occured ---- "+e.getMessage()+"]";
			return e.getMessage();
		} finally {
			try {
				// Runs for every exit after the main try starts, recording finalMSG in
				// <name>_eSignLog.txt.
				writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfName.substring(0,pdfName.lastIndexOf("."))+"_eSignLog.txt", "UTF-8");
				writer.println(finalMSG);
				writer.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Covers exits before saveIncrementalForHash ran and closed these.
			if(fos!=null){
			fos.flush();
			fos.close();
			}
			if(document!=null){
			document.close();	
			}
			if(tickImageStream!=null){
			tickImageStream.close();
			}
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : geteSignRequestXml() method Finally block excuted");
		}
	}
	
	/**
	 * PDFBox passes the content to be signed: the saved revision's bytes outside the signature
	 * contents.
	 */
	@Override
	public byte[] sign(InputStream ins) throws IOException  {
		System.out.println("Sign() method starting...");
		// Replaced on each call, so the map only holds the hash of this object's latest save.
		docHashMap = new TreeMap<String, String>();
		String DIR_PATH=null;
		// Static values from saveIncrementalForHash. In the signing pass they are null, which
		// works only because PdfSigneture then holds key 1 and the branch that uses them is
		// skipped.
		String l_temp_pdfPathForSign = pdfTempPathForSigning; //finding base path of the PDF
		String l_temp_pdfNameForSign	= pdfNameForSigning;
		byte[] signatureBytes = null;
		 // The separator here comes from the OS name, not from the input path as in the callers.
		 if(System.getProperty("os.name").equalsIgnoreCase("windows")){
				DIR_PATH = DIR_PATH_WINDOWS;
			}else{
				DIR_PATH = DIR_PATH_LINUX;
			}
		// Key 1 is present only during a signing pass, and the caller's signature bytes are
		// returned unchanged.
		if(PdfSigneture.get(1)!=null){
			System.out.println("inside if sign() method");
			System.out.println("size of the sign:"+PdfSigneture.get(1).length);
			signatureBytes = PdfSigneture.get(1);
		}else{
			System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :l_temp_pdfPathForSign ["+l_temp_pdfPathForSign+"] l_temp_pdfPathForSign:"+l_temp_pdfPathForSign);
			OutputStream outputStream = null;
			
			System.out.println("PDF Path in Sign Method For Sign= [" +l_temp_pdfPathForSign+ DIR_PATH+l_temp_pdfNameForSign.substring(0,l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf]");
			// Writes the byte ranges to <base>_encryptTempSigned.pdf, e.g.
			// "/data/in/a_encryptTempSigned.pdf" for "a.pdf" on a non-Windows host.
			outputStream = new FileOutputStream(
			new File(l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0,l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf"));
			IOUtils.copy(ins, outputStream);
			ins.close();
			String PDFpath = l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0,l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf"; 
				try {
					// The hash of that file becomes an InputHash element keyed in docHashMap, the
					// map GenrateXMLController turns into the request.
					String dHash = HashGenerator.genaratePDFHash(PDFpath);
					docHashMap.put("<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"Document for eSign\">"+dHash+"</InputHash>", "0");
				} catch (IOException e1) {
					System.out.println("Insid sign() method -- Excecption occured "+e1.getMessage());
					e1.printStackTrace();
					// An IOException aborts saveIncremental; any other failure is only printed and
					// leaves docHashMap empty.
					throw e1;
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally{
					outputStream.close();
				}
				// placeholder content; the real signature is taken from PdfSigneture when getSignOnPdf signs
			signatureBytes = "sdsdf".getBytes();
		}
		return signatureBytes;
	}
	
	/**
	 * Static synchronized, so it holds the EsignService.class lock. Only one hash save runs at a
	 * time across instances, and none runs while getSignOnPdf has PdfSigneture filled.
	 */
	public static synchronized void saveIncrementalForHash(SaveIncrementalSignObject threadSaveIncrementalObj) throws IOException{
		System.out.println("-------Inside saveIncrementalForHash--------");
		PDDocument document=null;
		FileOutputStream fos = null;
		pendingPaths=new ArrayList<String>();
		System.out.println("syn pdf name:"+threadSaveIncrementalObj.getPdfNameForSigning());
		System.out.println("syn pdf path:"+threadSaveIncrementalObj.getPdfTempPathForSigning());
			try {
				// Set before saveIncremental because sign(), called from inside it, reads them to
				// name its temp file.
				pdfNameForSigning=threadSaveIncrementalObj.getPdfNameForSigning();
				pdfTempPathForSigning=threadSaveIncrementalObj.getPdfTempPathForSigning();
				fos = threadSaveIncrementalObj.getFos();
				document=threadSaveIncrementalObj.getPDDocumentFromFile();
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :Inside saveIncrementalForHash() - Before calling actual saveIncremental----");
				// Joined with "/" whatever separator the caller used.
				pendingPaths.add(threadSaveIncrementalObj.getPdfTempPathForSigning()+"/"+threadSaveIncrementalObj.getPdfNameForSigning());
				// Triggers sign() on the object that added the signature, writing the new revision
				// to fos.
				document.saveIncremental(fos);
				pendingPaths.remove(threadSaveIncrementalObj.getPdfTempPathForSigning()+"/"+threadSaveIncrementalObj.getPdfNameForSigning());
				System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] Inside saveIncrementalForHash() - After calling actual saveIncremental----");
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}finally{
			    try {
			    	// Closes the stream and document and clears the static name and path so a
			    	// later sign() does not reuse them.
			    	pendingPaths=null;
			    	fos.flush();
			    	if(fos!=null){
			    	fos.close();
			    	}
					document.close();
					pdfNameForSigning=null;
					pdfTempPathForSigning=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
	
	/**
	 * The signing pass rebuilds the same signature dictionary as the hash pass, using the stored
	 * document ID and timestamp at each index and the same page and rectangle. It then embeds the
	 * signature from responseSignatures under key 1. The output is <name>_signedFinal.pdf.
	 */
	public void getSignOnPdf(Map<Integer,byte[]> responseSignatures,List<Long> docIds,List<String> ls_calTimeStamp,String originalPdfReadServerPath,String p_tickImagePath,int applyTimeDelay,int p_pageNumberToInsertStamp,String p_name, String p_location,String p_reasonForSign, int p_xCo_ordinates,int p_yCo_ordinates,int p_signatureWidth,int p_signatureHeight,String p_pdfPassword,String internal_outputFinalPdfPath) throws Exception {
   
       	// Same separator rule as the hash pass, so both passes resolve the same directory and file
       	// names.
       	String l_slash = new String();
		String originalPDFPath = originalPdfReadServerPath.trim();
		try{
			 if (originalPDFPath.contains("/")){
				 l_slash = DIR_PATH_LINUX;
			 }else if (originalPDFPath.contains("//")){
				 l_slash = "//";
			 }else if (originalPDFPath.contains("\\")){
				 l_slash = DIR_PATH_WINDOWS;
			 }else{
				 System.out.println("Path is getting as per OS detection");
				 if(System.getProperty("os.name").equalsIgnoreCase("windows")){
					 l_slash = DIR_PATH_WINDOWS;
					}else{
					 l_slash = DIR_PATH_LINUX;
					}
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}	
		File file = null;
		String pdfAbsolutePath = new String();
		boolean isCorrectPDFOutputPath=false;
		String aspOutputPdfServerPath=null;
		List<String> unSignedFilesList=new ArrayList<String>();

		synchronized (EsignService.this){
				// The output directory is used only if it is non-blank and not an existing regular
				// file. A path that does not exist also passes, so the output file's directory
				// must already exist. An existing file path is ignored and output goes beside the
				// input.
				if(internal_outputFinalPdfPath!=null && !internal_outputFinalPdfPath.trim().isEmpty()){
					System.out.println("1-->  outputFinalPdfPath is: "+internal_outputFinalPdfPath);
					file	= new File(internal_outputFinalPdfPath);
				    if(!file.isFile()){
				    	isCorrectPDFOutputPath=true;	
				    	aspOutputPdfServerPath=internal_outputFinalPdfPath;
				    }else{
				    	System.out.println("1--> Please provide directory path for outputFinalPdfPath: "+internal_outputFinalPdfPath);
					}
				}else{
					System.out.println(" 1--> outputFinalPdfPath is empty or null: "+internal_outputFinalPdfPath);
				}
		}
		
			
		
		String pdfAbsolutePath1 = new String();
		String inputWorkingPDFPath = new String();
		String ls_pdfPassword=null;
		boolean isPasswordPresent=false;
		

		synchronized (EsignService.this) {
			// Same password handling as the hash pass; with a password, the original is copied
			// again to <name>_encrypt.pdf and that copy is signed.
			if(p_pdfPassword!=null && !p_pdfPassword.trim().isEmpty()){
				ls_pdfPassword=p_pdfPassword.trim();
				isPasswordPresent=true;
			}else{
				ls_pdfPassword=null;
			}
			
			file	= new File(originalPDFPath);
			String pdfOriginalName=file.getName();
		    pdfAbsolutePath1	= originalPDFPath.substring(0, originalPDFPath.lastIndexOf(l_slash));

			if(isPasswordPresent){
				inputWorkingPDFPath=encryptPdf(originalPDFPath,pdfAbsolutePath1+l_slash, ls_pdfPassword, pdfOriginalName);
					}else{
				inputWorkingPDFPath=originalPDFPath;
					}
			}
		int actual_pageNumForStamp=1;
		
		// loading pdf for signing
		File inFile= new File(inputWorkingPDFPath);
		// Name of the working file, e.g. "a.pdf", or "a_encrypt.pdf" when a password is given.
		String pdfName= inFile.getName();
		
		FileOutputStream fos = null;
        String nameToShowInSignature		= p_name;
		String locationToShowInSignature 	= p_location;
		String reasonForSignatureSign 		= p_reasonForSign;
		PDDocument documentFinal = null;
		try {
		   
	            pdfAbsolutePath	= inputWorkingPDFPath.substring(0, inputWorkingPDFPath.lastIndexOf(l_slash));
	            System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :inside getSignOnMethod pdfAbsolutePath:"+pdfAbsolutePath);
				 // The list holds exactly one name, so the loop runs once. Index i also reads
				 // docIds and ls_calTimeStamp, whose entry 0 must be the values written by the
				 // hash pass.
				 unSignedFilesList.add(pdfName);
				 System.out.println("inside getSignOnMethod pdfFileName:"+pdfName);
				documentFinal	= null;
				PDSignature pdsignature = null;
				FileInputStream tickImageStream=null;
				for(int i=0;i<unSignedFilesList.size();i=i+1){
					 // Opened on each pass of the loop and closed right after the designer reads
					 // it; p_tickImagePath is needed here.
					 tickImageStream = new FileInputStream(p_tickImagePath);
					 String PDFpath = pdfAbsolutePath+l_slash+unSignedFilesList.get(i);
					 System.out.println("Inside for PDFpath: "+PDFpath);
					 // Output name, e.g. "a.pdf" gives "a_signedFinal.pdf" and "a_encrypt.pdf"
					 // gives "a_encrypt_signedFinal.pdf".
					 pdfName =	unSignedFilesList.get(i).substring(0,unSignedFilesList.get(i).lastIndexOf("."))+"_signedFinal.pdf";
					 System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :finalOutputPdfName:"+pdfName);
					 File outFile = null;
					 if(isCorrectPDFOutputPath){
						 System.out.println("if condition Final signed PDF ouptut Path: "+aspOutputPdfServerPath+l_slash+pdfName);
						 outFile= new File(aspOutputPdfServerPath+l_slash+pdfName);
					 	 fos=new FileOutputStream(outFile);
					 }else{
						 System.out.println("else condition Final signed PDF ouptut Path: "+pdfAbsolutePath+l_slash+pdfName);
						 outFile= new File(pdfAbsolutePath+l_slash+pdfName);
				 	     fos=new FileOutputStream(outFile);
					 }
					//visible signature input
						PDVisibleSigProperties visibleSignatureProp = new PDVisibleSigProperties();
						if(isPasswordPresent){
							documentFinal  = PDDocument.load(new File(PDFpath),ls_pdfPassword);
							}else{
							documentFinal  = PDDocument.load(new File(PDFpath));
							}
					
					//pdsignature fields set individually
					 pdsignature = new PDSignature();
					 pdsignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
					 pdsignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
					 Calendar cal = Calendar.getInstance();
	        		SimpleDateFormat l_simpleDateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
	        		// The stored timestamp plus the same applyTimeDelay reproduces the hash pass's
	        		// sign date. If parsing fails, only a trace is printed and the calendar keeps
	        		// the current time.
	        		String timeStamp=ls_calTimeStamp.get(i);	        		
	        		try {
						cal.setTime(l_simpleDateFormater.parse(timeStamp));	
					} catch (ParseException e) {
							e.printStackTrace();
					}
					cal.add(Calendar.MINUTE, applyTimeDelay);
	        		  
					 pdsignature.setSignDate(cal);
					 // Same document ID as the hash pass, read from the same index.
					 documentFinal.setDocumentId(docIds.get(i));
	        		 String dateToShowInSignature = cal.getTime().toString();
	        		 System.out.println("original time:" + l_simpleDateFormater.parse(timeStamp));
	     			 System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :dateToShowInSignature:" + dateToShowInSignature);
					 int noOfPages = documentFinal.getNumberOfPages();
					 // Same page fallback as the hash pass, so the field lands on the page that
					 // was hashed.
					 if(p_pageNumberToInsertStamp<=noOfPages && p_pageNumberToInsertStamp!=0){			
						 actual_pageNumForStamp=p_pageNumberToInsertStamp;
						 System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] : [If part] Inserting stamp on the following page number:"+p_pageNumberToInsertStamp);
					 }else{
							System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :[Else part] Inserting stamp on the following page number:"+actual_pageNumForStamp);
					 }
					 
					 Rectangle2D.Float humanRect = new Rectangle2D.Float(p_xCo_ordinates,p_yCo_ordinates,p_signatureWidth,p_signatureHeight);
					 PDRectangle rect = createSignatureRect(documentFinal, humanRect,actual_pageNumForStamp);
					 PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(documentFinal, tickImageStream, actual_pageNumForStamp);
					 tickImageStream.close();
					 // As in the hash pass, the designer template is replaced below by the
					 // createVisualSignature stream.
					 visibleSig.xAxis(p_xCo_ordinates).yAxis(p_yCo_ordinates).zoom(-95.0F).signatureFieldName("signature");
                     visibleSignatureProp.signerName("name").signerLocation("location")
						.signatureReason("Security").preferredSize(0).page(actual_pageNumForStamp-1)
						.visualSignEnabled(true).setPdVisibleSignature(visibleSig)
						.buildSignature();
					 try {
						 //below code is for visble signature
						 System.out.println("Inside getSignOnPdf method try block register signature dictionary and sign interface");
							if (visibleSignatureProp.isVisualSignEnabled()) {
							    options = new SignatureOptions();
							    options.setVisualSignature(visibleSignatureProp);
							    options.setPage(visibleSignatureProp.getPage());
							    options.setVisualSignature(createVisualSignature(documentFinal, actual_pageNumForStamp, rect,p_tickImagePath ,nameToShowInSignature, locationToShowInSignature, dateToShowInSignature, reasonForSignatureSign));
								documentFinal.addSignature(pdsignature, this, options);	   
						}else{
							documentFinal.addSignature(pdsignature, this);
						}
					 } catch (Exception e) {
							System.out.println("Inside getSignOnPdf sub exception block at addSignature:"+e+"error :"+e.getMessage());
							e.printStackTrace();
							throw e;
					}
					 
					 synchronized (EsignService.class) {
						 // Only the stream and document are set; the static name and path are not
						 // needed because sign() finds key 1.
						 SaveIncrementalSignObject p_SaveIncrementalObj= new SaveIncrementalSignObject();
						 p_SaveIncrementalObj.setFos(fos);
						 p_SaveIncrementalObj.setPDDocumentFromFile(documentFinal);
						 System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :  Inside getSignOnPdf Method - Calling to the saveIncrementalForSign --------");
						 // Copying in the caller's signature makes sign() find key 1 and return the
						 // real signature rather than computing a hash. The class lock keeps any hash
						 // pass out until the shared map is emptied again.
						 PdfSigneture.clear();
						 PdfSigneture.putAll(responseSignatures);
						 saveIncrementalForSign(p_SaveIncrementalObj);
						 PdfSigneture.clear();
					 }
				}
			} catch(Exception e){
				e.printStackTrace();
				System.out.println("Inside getSignOnPdf method -- Exception block"+e.getMessage());
				throw e;
			}finally {
				// Also clears the map after a failure, so a later hash pass computes a hash
				// instead of embedding a stale signature.
				synchronized (EsignService.class) {
					PdfSigneture.clear();
				}
				// The document was already closed by saveIncrementalForSign on success; this
				// covers earlier failures.
				if(fos!=null){
				fos.flush();
				fos.close();
			    }
				if(documentFinal!=null){
				documentFinal.close();
				}
			}
	}
    
    
	/**
	 * Holds the class lock, which getSignOnPdf's synchronized block already holds (Java locks are
	 * reentrant). sign() therefore reads PdfSigneture while it is filled. The document is always
	 * closed here; the stream is left to the caller.
	 */
	public static synchronized void saveIncrementalForSign(SaveIncrementalSignObject p_SaveIncrementalObj) throws IOException{
		System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :--------Inside saveIncrementalForSign -----");
		PDDocument documentFinal=null;
		try {
			documentFinal	= p_SaveIncrementalObj.getPDDocumentFromFile();
			documentFinal.saveIncremental(p_SaveIncrementalObj.getFos());
		} catch (Exception e) {
			System.out.println("--------Inside saveIncrementalForSign ----- Error "+e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
		    try {
				documentFinal.close();
			} catch (Exception e) {
				System.out.println("--------Inside saveIncrementalForSign ----- Finally "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	

	/**
     * Create a signature rectangle
     * <p/>
	 * @param humanRect 
     * @param doc
     * @param pageNumToStamp 
     * @return
     */
    private static PDRectangle createSignatureRect(PDDocument doc, Rectangle2D humanRect, int pageNumToStamp)
    {
        // For a page 595 units wide with x=50, width=150, y=40 and height=60, the box spans
        // 395..545 across and 40..100 up. The page number is 1-based.
        float x = (float) humanRect.getX();
        float y = (float) humanRect.getY();
        float width = (float) humanRect.getWidth();
        float height = (float) humanRect.getHeight();
        PDPage page = doc.getPage(pageNumToStamp-1);
        PDRectangle pageRect = page.getMediaBox();
        PDRectangle rect = new PDRectangle();
        // x is measured from the right edge of the page
        rect.setUpperRightX(pageRect.getWidth() - x);
        rect.setLowerLeftX(pageRect.getWidth() - x - width);
        rect.setLowerLeftY(y);
        rect.setUpperRightY(y + height);
        return rect;
    }
    
        
	/**
     * Create the visual signature for the PDF.
     *
     * @param srcDoc
     * @param pageNum
     * @param rect
     * @return
     * @throws java.io.IOException
     */
	private static InputStream createVisualSignature(PDDocument srcDoc,
            int pageNum, PDRectangle rect,String tickImagePath,String nameToShowInSignature,String locationToShowInSignature,String dateToShowInSignature,String reasonForSignatureSign) throws IOException {
	        // Builds a one-page template PDF with the target page's media box and a signature
	        // field whose widget has a form XObject appearance. It returns the saved bytes, which
	        // SignatureOptions uses as the visual signature. Drawing errors are only printed, and
	        // the template is still returned; any other failure returns null.
	        System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :Creating visual Signature box");
		    PDDocument doc = new PDDocument();
		    try {
		        File imageFile = new File(tickImagePath);
		        PDPage page = new PDPage(srcDoc.getPage(pageNum - 1).getMediaBox());
		        doc.addPage(page);  // a valid PDF document must have at least 1 page

		        PDAcroForm acroForm = new PDAcroForm(doc);
		        doc.getDocumentCatalog().setAcroForm(acroForm);

		        PDSignatureField signatureField = new PDSignatureField(acroForm);
		        PDAnnotationWidget widget = signatureField.getWidgets().get(0);
		        List<PDField> acroFormFields = acroForm.getFields();
		        // The AcroForm and appearance dictionaries are set direct, so they are written
		        // inline rather than as separate indirect objects.
		        acroForm.getCOSObject().setDirect(true);
		        acroFormFields.add(signatureField);
		        widget.setRectangle(rect);
		        PDStream stream = new PDStream(doc);
		        PDFormXObject form = new PDFormXObject(stream);
		        PDResources res = new PDResources();
		        form.setResources(res);
		        form.setFormType(1);
		        // The box starts at 0,0 with the rectangle's size, so drawing below is relative to
		        // the widget, and height positions the first text line.
		        PDRectangle bbox = new PDRectangle(rect.getWidth(), rect.getHeight());
		        float height = bbox.getHeight();
		        form.setBBox(bbox);
		        System.out.println("Creating PDAppearance Dictionary class.");
		        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
		        appearance.getCOSObject().setDirect(true);
		        PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());
		        appearance.setNormalAppearance(appearanceStream);
		        widget.setAppearance(appearance);

		        try {
		                PDPageContentStream cs = new PDPageContentStream(doc, appearanceStream);

		                // show a black rectangle
		                cs.addRect(-5000, -5000, 2000, 2000);
		                cs.fill();

		                //show the image scaled down
		                cs.saveGraphicsState();
		                // The image is drawn at its own size under a 0.25 scale, e.g. a 200×120
		                // image covers 50×30 units from the box origin.
		                cs.transform(Matrix.getScaleInstance(0.25f, 0.25f));
		                PDImageXObject img = PDImageXObject.createFromFileByExtension(imageFile, doc);
		                cs.drawImage(img, 0,0);
		                // Restoring the state keeps the quarter scale from shrinking the text.
		                cs.restoreGraphicsState();
		                System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :Inserting text data in pdf");
		                PDFont font = PDType1Font.TIMES_ITALIC;
		                // show text
		                  cs.beginText();
		                  cs.setFont(font, 8);
		                  // The first baseline is 8 units from the left and 8 below the top, and
		                  // each newLine moves down 8. For a box 60 high the lines sit at 52, 44,
		                  // 36, 28 and 20.
		                  cs.newLineAtOffset(8, height - 8);
		                  cs.setLeading(8f);  // set line height

		                // The heading and the name appear only for a non-blank name; the location
		                // and reason lines follow the same rule.
		                if (nameToShowInSignature!=null && !nameToShowInSignature.trim().isEmpty()) {
		                	cs.showText("Digitally Signed by:");
		                    cs.newLine();
		                    cs.showText("Name:" + nameToShowInSignature);
		                }
		                if (locationToShowInSignature!=null && !locationToShowInSignature.trim().isEmpty()) {
		                	cs.newLine();
		                    cs.showText("Location:" + locationToShowInSignature);
		                }
		                if (reasonForSignatureSign!=null && !reasonForSignatureSign.trim().isEmpty()) {
		                	cs.newLine();
		                    cs.showText("Reason:" + reasonForSignatureSign);
		                }
		                // The date line is drawn only if at least one of the three texts is
		                // present, and then dateToShowInSignature must be non-null.
		                if ((nameToShowInSignature!=null && !nameToShowInSignature.trim().isEmpty())||(locationToShowInSignature!=null && !locationToShowInSignature.trim().isEmpty())||(reasonForSignatureSign!=null && !reasonForSignatureSign.trim().isEmpty())) {
		                	cs.newLine();
		                    cs.showText("Date:" + dateToShowInSignature.trim());
		                }		     
		                cs.endText();
		                cs.close();
		                System.out.println("["+ EsignCommonFuntion.generateTimeStampForLog() +"] :Data inserted succsfully in signature box");
		            } catch(Exception e) {
						e.printStackTrace();
		            }

           ByteArrayOutputStream baos = new ByteArrayOutputStream();
            doc.save(baos);
            return new ByteArrayInputStream(baos.toByteArray());
		   }catch(Exception e){
		    	e.printStackTrace();
		    	return null;
		   } finally{
		       doc.close();
		   }
    }	
  
	
	/**
	 * This method encrypts the PDF.
	 * @param pdfServerPath the path of the pdf file
	 * @param savedEncryptedPdfPath the directory (with trailing separator) for the encrypted pdf
	 * @param pdfPassword the password of the pdf
	 * @param pdfOriginalName the name of the pdf
	 * @return encryptedPdfName with path and return
	 */
	private static synchronized String encryptPdf(String pdfServerPath,String savedEncryptedPdfPath,String pdfPassword,String pdfOriginalName) throws IOException{	
		// savedEncryptedPdfPath must end with a separator, e.g. "/data/in/" with "a.pdf" gives
		// "/data/in/a_encrypt.pdf".
		String encryptedPdfName=savedEncryptedPdfPath+pdfOriginalName.substring(0,pdfOriginalName.lastIndexOf("."))+"_encrypt.pdf";
		PDDocument doc=null;
		
		
		//Loading an existing pdf document
		try {
			// Loaded without a password, so the source file must open without one.
			doc = PDDocument.load(new File(pdfServerPath));
		} catch (IOException e) {
			System.out.println("encrypting pdf document");
			e.printStackTrace();
			throw e;
		}
		
		// The same password is used as owner and user password with printing denied and a 128-bit
		// key.
		if(pdfPassword!=null && !pdfPassword.trim().isEmpty()){
			AccessPermission ap = new AccessPermission();
			//creating access permisiion object
			ap.setCanPrint(false); 
			//setting permission to user
			StandardProtectionPolicy spp = new StandardProtectionPolicy(pdfPassword, pdfPassword, ap);
			spp.setEncryptionKeyLength(128); 
			//setting the length of the key
			spp.setPermissions(ap);
			doc.protect(spp);
		}
		

		System.out.println("Original encrypted pdf path:"+encryptedPdfName);
		
		//saving the document
		doc.save(encryptedPdfName);

		//Closing the document
		doc.close();
		System.out.println("encrypted succesfully");
	return encryptedPdfName;	
	}
}
