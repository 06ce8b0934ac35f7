/*
 * Builds an eSign request for a PDF, and later embeds the returned signature into that PDF, using
 * PDFBox external signing in two passes over the same document. In the request pass,
 * geteSignRequestXml optionally encrypts the input, adds a visible PKCS7-detached signature, and
 * saves incrementally. PDFBox then calls sign(), which writes the bytes to be signed to a side
 * file, hashes them into docHashMap, and returns placeholder bytes. The method then writes the
 * document id and timestamp to text files and builds the request XML. In the signing pass,
 * getSignOnPdf rebuilds the signature with that id and timestamp, fills the static PdfSigneture
 * map, and saves again, so sign() returns the real signature.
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
import java.util.GregorianCalendar;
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
 * PDFBox calls sign() on this object while saving a document that was registered here through
 * addSignature. Whether sign() hashes the content or returns a stored signature depends only on
 * whether PdfSigneture holds a value under key 1.
 */
public class EsignService implements SignatureInterface {
	/**
	 * Set anew for each visible signature just before addSignature; it carries the zero-based page
	 * index and the appearance stream that PDFBox uses while saving.
	 */
	public SignatureOptions options = null;
	/**
	 * Shared by every instance. During the signing pass, sign() returns the value under key 1 as
	 * the signature bytes. getSignOnPdf fills and empties it only while holding the class lock.
	 */
	public static Map<Integer, byte[]> PdfSigneture = new TreeMap<Integer, byte[]>();
	/**
	 * Replaced by sign() on each hashing call with a map holding exactly one InputHash entry.
	 */
	public TreeMap<String, String> docHashMap = null; 
	/**
	 * File-name suffixes appended to the PDF's base name; the files are written in the same
	 * directory as the PDF.
	 */
	public final String TIME_STAMP = "_calTimeStamp.txt";
	public final String DOCUMENT_ID = "_documentIds.txt";
	public final static String DIR_PATH_WINDOWS = "\\";
	public final static String DIR_PATH_LINUX = "/";
	/**
	 * Set by saveIncrementalForHash just before saving and reset to null in its finally block;
	 * sign() reads them to name the file it writes the content to.
	 */
	public static String pdfNameForSigning = null;
	public static String pdfTempPathForSigning = null;
	/**
	 * Holds the current path only while saveIncremental runs, and is set back to null afterwards.
	 */
	private static ArrayList<String> signedPaths = null;
	
	/**
	 * API to generate Request for PDF eSigning
	 * @param p_aadhaar
	 * @param p_pdfReadServerPath
	 * @param p_aspId
	 * @param p_authMode
	 * @param p_responseUrl
	 * @param p_p12CertificatePath
	 * @param p_p12CertiPwd
	 * @param p_tickImagePath
	 * @param p_serverTime
	 * @param p_alias
	 * @param p_pageNumberToInsertStamp
	 * @param p_name
	 * @param p_location
	 * @param p_reasonForSign
	 * @param pdfPassword
	 * @return GeneratedXml String
	 * @throws IOException
	 */
	public String geteSignRequestXml(String p_aadhaar,
								     String p_pdfReadServerPath,
								     String p_aspId,
								     String p_authMode,
									 String p_responseUrl,
									 String p_p12CertificatePath,
									 String p_p12CertiPwd,
									 String p_tickImagePath,
									 int p_serverTime,
									 String p_alias,
								     int p_pageNumberToInsertStamp,
								     String p_name,
								     String p_location,
								     String p_reasonForSign,
								     int p_x_ordinates, 
						 			 int p_y_ordinates,
						 			 int p_signatureWidth, 
						 			 int p_signatureHeight,
								     String pdfPassword) throws IOException, Exception {
		
		/* Local variables */
		int l_pageNumberToInsertStamp;
		// Each list gets exactly one entry per call; they are written one value per line to the
		// _documentIds and _calTimeStamp files.
		List<Long> l_documentIds = new ArrayList<Long>();
		List<String> l_calTimeStamp = new ArrayList<String>();
		ConcurrentHashMap<String,String> l_mapObjectForProcessing = new ConcurrentHashMap<String, String>();
		File pdfFile= null;
		String l_nameToShowInSignature = p_name;
		String l_locationToShowInSignature = p_location;
		String l_reasonForSignatureSign = p_reasonForSign;
		boolean isPasswordPresent = false;
		
		String l_pdfPasswordForEncrypt;
		// A blank or whitespace-only password counts as no password, so the PDF is then neither
		// encrypted nor opened with a password.
		if(pdfPassword != null && !pdfPassword.trim().isEmpty())
		{
			l_pdfPasswordForEncrypt = pdfPassword.trim();
			isPasswordPresent = true;
		}else
		{
			l_pdfPasswordForEncrypt = null;
		}
		int actual_pageNumForStamp = 1;
		// Trimmed copy of the input path; the separator detection and every later path are derived
		// from it.
		String l_temp_pdfReadServerPath = new String(p_pdfReadServerPath.trim());
		/*Getting path separator*/
		String l_slash = new String();
		try
		{
			pdfFile= new File(l_temp_pdfReadServerPath);
			// The check is case-sensitive, so a name ending in ".PDF" also gets this message. The
			// message is returned in place of the request XML rather than thrown.
			if(!pdfFile.getName().endsWith(".pdf"))
			{
				System.out.println(pdfFile.getName()+" : Not a pdf File");
				return pdfFile.getName()+" : Not a valid pdf File. Please input proepr & valid qualified pdf path including pdf name with extension.";
			}
			// A forward slash anywhere in the path wins; a backslash is used only when there is no
			// forward slash. For example, "C:\docs\a.pdf" gives "\" and "/srv/docs/a.pdf" gives
			// "/".
			if(l_temp_pdfReadServerPath.contains("/")) {l_slash = "/";}
			else if (l_temp_pdfReadServerPath.contains("//")) {l_slash = "//";}
			else if (l_temp_pdfReadServerPath.contains("\\")) {l_slash = "\\";}
			else {
				System.out.println("Path is getting as per OS detection");
				// Only an os.name equal to "windows", ignoring case, selects the backslash; any
				// other value selects "/".
				if(System.getProperty("os.name").equalsIgnoreCase("windows"))
				{
					l_slash = "\\";
				}
				else
				{
					l_slash = "/";
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		/*---------------------------------------------------------------- */
		
		
		String l_pdfOriginalName = new String();
		String l_pdfReadServerPath = new String();
		 // Encryption happens under the instance lock, so two calls on the same object do not
		 // write the same _encrypt.pdf file at once.
		 synchronized (this) {
				 l_pdfOriginalName = pdfFile.getName();
				 // Directory part of the path up to the last separator; it has no trailing
				 // separator, so one is appended before it is passed on.
				 String l_pdfAbsolutePath = l_temp_pdfReadServerPath.substring(0,l_temp_pdfReadServerPath.lastIndexOf(l_slash));
				if(isPasswordPresent)
				{
					// Writes "<base>_encrypt.pdf" next to the original and switches all later
					// reading to that copy. For example, "/d/a.pdf" with a password is read as
					// "/d/a_encrypt.pdf".
					l_pdfReadServerPath = encryptPdf(l_temp_pdfReadServerPath, l_pdfAbsolutePath+l_slash, l_pdfPasswordForEncrypt, l_pdfOriginalName );
				}else
				{
					l_pdfReadServerPath = l_temp_pdfReadServerPath;
				}
		 }
			
		try
		{
			System.out.println("Inside geteSignRequestXml Method - Input by user - l_pdfReadServerPath = [ "+l_pdfReadServerPath+" ]");
			String l_pdfName = pdfFile.getName();
			// Taken from the path actually read; the encrypted copy is placed in the original's
			// directory, so both give the same directory.
			String l_pdfAbsolutePath = l_pdfReadServerPath.substring(0,l_pdfReadServerPath.lastIndexOf(l_slash));
			System.out.println("Inside geteSignRequestXml Method - - l_pdfAbsolutePath = [ "+l_pdfAbsolutePath.trim()+" ] + pdf Name=["+l_pdfName.trim()+"]");
			// Maps the file being read to its directory; the directory becomes the temp path that
			// sign() uses for its side file.
			l_mapObjectForProcessing.put(l_pdfReadServerPath, l_pdfAbsolutePath.trim());
			FileInputStream tickImageStream;
			if (p_tickImagePath != null) {
				tickImageStream = new FileInputStream(p_tickImagePath);
			} else {
				tickImageStream = null;
			}
			
			l_pageNumberToInsertStamp = p_pageNumberToInsertStamp;
		
			System.out.println("Output file Path = ["+l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+" ]");
			File inFile = new File(l_pdfReadServerPath);
			System.out.println();
			System.out.println("pdddf"+l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+"_encryptTemp"+".pdf");
			File outFile;
			// The output name is built from the original name, not the encrypted one. For example,
			// "/d/a.pdf" gives "/d/a_encryptTemp.pdf", whether or not a password is given.
			outFile = new File(l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+"_encryptTemp"+".pdf");
			// Opened here and handed to saveIncrementalForHash, which writes the incremental save
			// into it and closes it.
			FileOutputStream fos = new FileOutputStream(outFile);
			
			PDSignature signature;
			PDDocument document;
			if(isPasswordPresent)
			{
				// The encrypted copy uses the same password as user and owner password, so it
				// opens with that password.
				document = PDDocument.load(inFile, l_pdfPasswordForEncrypt);	
			}else
			{
				document = PDDocument.load(inFile);
			}
				
			signature = new PDSignature();

			// Adobe PPKLite with a detached PKCS7 subfilter: the signature is computed outside
			// PDFBox over the byte ranges that PDFBox passes to sign().
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			Calendar cal = GregorianCalendar.getInstance();
			
		    SimpleDateFormat p_simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String ORIGINAL_TIME_FORMAT = "yyyyMMdd_HHmmss"; // original format
			// The current time is formatted to whole seconds and parsed back, which drops
			// milliseconds. The same string can later be parsed to the identical instant in
			// getSignOnPdf.
			String timeStamp = new SimpleDateFormat(ORIGINAL_TIME_FORMAT).format(Calendar.getInstance().getTime());
			try
			{
				cal.setTime(p_simpleDate.parse(timeStamp));
				// Shifts the sign date by p_serverTime minutes. For example, a time of 10:15:30
				// with p_serverTime 5 gives 10:20:30; a negative value moves it back.
				cal.add(Calendar.MINUTE, p_serverTime);
			}catch(ParseException e)
			{
				e.printStackTrace();
			}
			// Human-readable form of the shifted date; it is printed in the visible box as the
			// "Date:" line.
			String dateToShowInSignature = cal.getTime().toString();
			
			System.out.println("time:"+p_simpleDate.parse(timeStamp));
			System.out.println("dateToShowInSignature:"+dateToShowInSignature);
			signature.setSignDate(cal);
			// Math.random() * 9000 is cast to a long between 0 and 8999, and 1000 is added, so the
			// id is a four-digit number from 1000 to 9999.
			long docid = ((long) (Math.random() * 9000)+ 1000);
			// The id is saved with the timestamp so the signing pass can set the same document id
			// on the rebuilt document.
			document.setDocumentId(docid);
			l_documentIds.add(docid);
			l_calTimeStamp.add(timeStamp);
	        PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();
	        
	        int noOfPages;
	        noOfPages = document.getNumberOfPages();
	        // A page number of 0, or one above the page count, falls back to page 1. For example,
	        // asking for page 7 in a 3-page PDF stamps page 1.
	        if(l_pageNumberToInsertStamp > noOfPages || l_pageNumberToInsertStamp == 0)
	        {
	        	actual_pageNumForStamp = 1;
	        	System.out.println("[Else part-Provided Page No exceed pdf Page No] Inserting stamp on the following page number:"+actual_pageNumForStamp);
	        }
	        else
	        {
	        	actual_pageNumForStamp = l_pageNumberToInsertStamp;
	        	System.out.println("[If part] Inserting stamp on the following page number:"+String.valueOf(l_pageNumberToInsertStamp));
	        }
	        InputStream ins = null;
	        Rectangle2D humanRect = new Rectangle2D.Float(p_x_ordinates, p_y_ordinates ,p_signatureWidth,p_signatureHeight);
	        float z = 100f;
	        int s = 0;
	        // Converts the caller's box into PDF coordinates on the chosen page; see
	        // createSignatureRectangle for how x is measured.
	        PDRectangle rect = EsignService.createSignatureRectangle(document, humanRect, actual_pageNumForStamp);
	        
			PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(document, tickImageStream, actual_pageNumForStamp);
			tickImageStream.close();
			visibleSig.xAxis(p_x_ordinates).yAxis(p_y_ordinates).zoom(z).signatureFieldName("signature");
		    String value = "name";
		    String value1 = "location";
			// page() takes a zero-based index, so a one-based page 3 becomes index 2.
			signatureProperties.signerName(value).signerLocation(value1).signatureReason("Security").preferredSize(s)
			    .page(actual_pageNumForStamp - 1).visualSignEnabled(true).setPdVisibleSignature(visibleSig).buildSignature();
			
			try
			{
				if (signatureProperties.isVisualSignEnabled())
				{
					options = new SignatureOptions();
					options.setVisualSignature(signatureProperties);
					options.setPage(signatureProperties.getPage());
					// The second setVisualSignature call replaces the appearance taken from
					// signatureProperties. The box drawn is therefore the one built by
					// createVisualSignatureBox, while signatureProperties still supplies the page
					// index.
					options.setVisualSignature(createVisualSignatureBox(document, actual_pageNumForStamp, rect,p_tickImagePath,l_nameToShowInSignature,l_locationToShowInSignature, dateToShowInSignature,l_reasonForSignatureSign));
					// Only registers the signature and this interface; sign() runs later, inside
					// saveIncremental.
					document.addSignature(signature, this, options);
				}
				else
				{
					document.addSignature(signature, this);
				}		
			}catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("Inside geteSignRequestXml -- Error occured during Singature box creation ---- "+e.getMessage());
				throw e;
			}
			/*Hashing PDF Document*/
			SaveIncrementalSignObject l_saveIncrementalObj;
			// saveIncrementalForHash stores the file name and directory in static fields that
			// sign() reads. The call must happen while those fields are set and before docHashMap
			// is read below, so the map is taken while the lock is held.
			TreeMap<String, String> l_docHashMap = null;
			synchronized (this)
			{
				l_saveIncrementalObj = new SaveIncrementalSignObject();
				l_saveIncrementalObj.setPdfNameForSigning(l_pdfName);
				l_saveIncrementalObj.setPdfTempPathForSigning(l_mapObjectForProcessing.get(l_pdfReadServerPath));
				l_saveIncrementalObj.setFos(fos);
				l_saveIncrementalObj.setPDDocumentFromFile(document);
				System.out.println(" Inside saveIncrementalForHash Method for PDF_NAME = ["+l_saveIncrementalObj.getPdfNameForSigning()+"] PdfTempPathForSigning = [ "+l_saveIncrementalObj.getPdfTempPathForSigning()+" ]");
				// Exceptions from the save, including those raised inside sign(), are logged and
				// rethrown, so no text files or XML are produced.
				try {
					/*External Signature that generate Hash*/
					saveIncrementalForHash(l_saveIncrementalObj);
				}catch(Exception e)
				{
					System.out.println("Exception in calling sign() method:");
					e.printStackTrace();
					throw e;
				}
				l_docHashMap = docHashMap;
			}
			System.out.println("Inside geteSignRequestXml -- txt document path  ---- "+l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+DOCUMENT_ID+"]");
			// Writes "<base>_documentIds.txt" next to the PDF, one id per line; with a single id,
			// for example 4821, the file holds just that line.
			PrintWriter writer = new PrintWriter(l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+DOCUMENT_ID, "UTF-8");
			for(Long l_docId : l_documentIds)
		    {
				writer.println(l_docId);
		    }
			writer.close();
			// Writes "<base>_calTimeStamp.txt" in the same way, holding the unshifted
			// yyyyMMdd_HHmmss string. The shift by p_serverTime is applied again when the string
			// is read back.
			writer = new PrintWriter(l_pdfAbsolutePath+l_slash+l_pdfName.substring(0, l_pdfName.lastIndexOf("."))+TIME_STAMP, "UTF-8");
			for(String l_timestamp : l_calTimeStamp)
		    {
				writer.println(l_timestamp);
		    }
			writer.close();
			try
			{
				System.out.println("Inside Service class calling gerenate request xml");
				String txn = EsignCommonFuntion.generateTXN();
				// The hash map from the hashing pass is turned into the request XML; the Aadhaar,
				// ASP id, URL, certificate path, password and alias are trimmed, while the auth
				// mode is passed as given.
				String l_docInfo = new GenrateXMLController().genrateEsignDocXML(p_aadhaar.trim(), p_aspId.trim(), p_authMode, p_responseUrl.trim(), txn.trim(), p_p12CertificatePath.trim(), p_p12CertiPwd.trim(), l_docHashMap, p_alias.trim());
				return l_docInfo;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Inside geteSignRequestXml -- sub catch Error occured ---- "+e.getMessage()+"]");
				throw e;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Inside geteSignRequestXml -- final Catch Error occured ---- "+e.getMessage()+"]");
			throw e;
		}
		
		}
	/**
	 * Signing the document for hash - Public method
	 */
	public byte[] sign(InputStream content) throws IOException
	{
		System.out.println("inside sign method in eauthSignPDF");
		// A new map is made on every call, so docHashMap holds only the entry from the latest
		// hashing pass, or nothing if hashing failed.
		docHashMap = new TreeMap<String,String>();
		String dHash;
		byte[] pdfBytes = null;
		String l_temp_pdfPathForSign = new String();
		String l_temp_pdfNameForSign = new String();
		String DIR_PATH;
		OutputStream outputStream = null;
		l_temp_pdfPathForSign = pdfTempPathForSigning;
		l_temp_pdfNameForSign = pdfNameForSigning;
		// Here the separator is chosen only from os.name, not from the path; the rule is the same
		// as in geteSignRequestXml's fallback.
		if(System.getProperty("os.name").equalsIgnoreCase("windows"))
		{
			DIR_PATH = DIR_PATH_WINDOWS;
		}
		else
		{
			DIR_PATH = DIR_PATH_LINUX;
		}
		// Key 1 selects the signing pass. The stored bytes are returned unchanged, and the content
		// stream is neither read nor written to disk.
		if(PdfSigneture.get(1)!=null)
		{
			System.out.println("inside sign method if block in EsignService class");
			System.out.println("size of the sign:"+PdfSigneture.get(1).length);
			pdfBytes = PdfSigneture.get(1);
		}
		else
		{
		System.out.println("l_temp_pdfPathForSign ["+l_temp_pdfPathForSign+"] l_temp_pdfPathForSign:"+l_temp_pdfPathForSign);
		System.out.println("PDF Path in Sign Method For Sign= ["+l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned"+".pdf]");
		// The content passed by PDFBox, the bytes the signature must cover, is copied to
		// "<base>_encryptTempSigned.pdf" in the temp directory set by saveIncrementalForHash.
		outputStream = new FileOutputStream(new File(l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned"+".pdf"));
		IOUtils.copy(content, outputStream);
		content.close();

		String PDFpath = l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned"+".pdf";
			try
	        {
				// The hash is computed from the side file just written, so the stream must be
				// fully copied and closed before this line.
				dHash = HashGenerator.genaratePDFHash(PDFpath);
				// The whole InputHash element is used as the key, with "0" as the value; the
				// request XML is built from these keys.
				docHashMap.put("<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"document for esign\">"+dHash+"</InputHash>", "0");
	        } catch (IOException l_excep) {
	        	System.out.println("Insid sign() method -- Excecption occured "+l_excep.getMessage());
	        	 l_excep.printStackTrace();
	        	 throw l_excep;
			} catch (Exception l_e) {
				l_e.printStackTrace();
			}finally {
				if(outputStream!=null)
				{
					outputStream.close();
				}
			}
		/* placeholder bytes; the actual signature is embedded later in getSignOnPdf */
		pdfBytes = "sdsdf".getBytes();
		}
        return pdfBytes;
	}
	/*Static method to save incremental information for HASH Document*/
	public static synchronized void saveIncrementalForHash(SaveIncrementalSignObject p_SaveIncrementalObj) throws IOException
	{
		System.out.println("-------Inside saveIncrementalForHash--------");
		PDDocument documentFinal = null;
		// Being static and synchronized, this method holds the class lock for the whole save, so
		// only one hashing save at a time can set the static name and path fields.
		signedPaths = new ArrayList<String>();
		System.out.println("syn pdf name:"+p_SaveIncrementalObj.getPdfNameForSigning());
		System.out.println("syn pdf path:"+p_SaveIncrementalObj.getPdfTempPathForSigning());
		FileOutputStream fos;
		try {
			// These static fields must be set before saveIncremental, because that call runs
			// sign(), which reads them to build the side file path.
			pdfNameForSigning = p_SaveIncrementalObj.getPdfNameForSigning();
			pdfTempPathForSigning = p_SaveIncrementalObj.getPdfTempPathForSigning();
			fos = p_SaveIncrementalObj.getFos();
			documentFinal = p_SaveIncrementalObj.getPDDocumentFromFile();
			System.out.println("Inside saveIncrementalForHash - Before calling actual saveIncremental----");
			signedPaths.add(p_SaveIncrementalObj.getPdfTempPathForSigning()+"/"+p_SaveIncrementalObj.getPdfNameForSigning());
			// Writes the incremental update to fos; during this call PDFBox invokes sign() on the
			// interface given to addSignature.
			documentFinal.saveIncremental(fos);
			signedPaths.remove(p_SaveIncrementalObj.getPdfTempPathForSigning()+"/"+p_SaveIncrementalObj.getPdfNameForSigning());
			
			System.out.println("Inside saveIncrementalForHash - Before calling actual saveIncremental----");
			// The caller's stream is closed here, so the caller must not reuse it.
			fos.close();
			System.out.println("after documentFinal calling");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally {
			try {
				// The fields are cleared even when saving fails, so a later sign() call never sees
				// a stale name or path. The document is also closed here.
				signedPaths = null;
				documentFinal.close();
				pdfNameForSigning = null;
				pdfTempPathForSigning = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	}
	/*Method to call at the time of signing Data*/
    public void getSignOnPdf(Map<Integer, byte[]> p_responseSignatures, List<Long> p_documentIds, List<String> p_calTimeStamp, String p_originalPdfReadServerPath,
    		String p_tickImagePath, int p_serverTime, int p_pageNumberToInsertStamp, String p_name, String p_location, String p_reasonForSign,
    		int x_ordinates, int y_ordinates, int width, int height, String p_pdfPassword) throws Exception
    {
    	String l_slash = new String();
    	String l_temp_pdfReadServerPath = new String(p_originalPdfReadServerPath.trim());
    	try {
    		// Same separator rule as in geteSignRequestXml: a forward slash first, then a
    		// backslash, then os.name.
    		if(l_temp_pdfReadServerPath.contains("/")) {l_slash = "/";}
    		else if (l_temp_pdfReadServerPath.contains("//")) {l_slash = "//";}
    		else if (l_temp_pdfReadServerPath.contains("\\")) {l_slash = "\\";}
    		else {
    			System.out.println("Path is getting as per OS detection");
    			if(System.getProperty("os.name").equalsIgnoreCase("windows"))
    			{
    				l_slash = "\\";
    			}
    			else
    			{
    				l_slash = "/";
    			}
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	String l_pdfOriginalName = new String();
    	String l_pdfReadServerPath = new String();
    	boolean isPasswordPresent = false;
    	String l_pdfPasswordForEncrypt;
    	File pdfNewFile;
		 synchronized (this) {
			 // As in the request pass, a blank password counts as none. Encryption is run again
			 // from the original file, rewriting "<base>_encrypt.pdf" before it is loaded.
			 if(p_pdfPassword != null && !p_pdfPassword.trim().isEmpty())
				{
					l_pdfPasswordForEncrypt = p_pdfPassword.trim();
					isPasswordPresent = true;
				}else
				{
					l_pdfPasswordForEncrypt = null;
				}
			 pdfNewFile= new File(l_temp_pdfReadServerPath);
			 l_pdfOriginalName = pdfNewFile.getName();
			 
			 String l_pdfAbsolutePath = l_temp_pdfReadServerPath.substring(0,l_temp_pdfReadServerPath.lastIndexOf(l_slash));
			if(isPasswordPresent)
			{
				l_pdfReadServerPath = encryptPdf(l_temp_pdfReadServerPath, l_pdfAbsolutePath+l_slash, l_pdfPasswordForEncrypt, l_pdfOriginalName );
			}else
			{
				l_pdfReadServerPath = l_temp_pdfReadServerPath;
			}
		 }
    	
		// Holds only the name of the file being read, so the loop below runs once, with i equal to
		// 0. That index selects the matching id and timestamp.
		List<String> unSignedFilesList = new ArrayList<String>();
		TreeMap<String, String> docHashMap = new TreeMap<String,String>();
		String l_nameToShowInSignature = new String();
		String l_locationToShowInSignature = new String();
		String l_reasonForSignatureSign = new String();
		int actual_pageNumForStamp = 1;
		// With a password this is the _encrypt.pdf copy, so the signed output is named after it;
		// for example "/d/a.pdf" gives "/d/a_encrypt_signedFinal.pdf".
		File pdfFile = new File(l_pdfReadServerPath);
		String pdfFileName = pdfFile.getName();
		String pdfAbsolutePath = "";
		String documentPathFinal = "";
		
		l_nameToShowInSignature = p_name;
		l_locationToShowInSignature = p_location;
		l_reasonForSignatureSign = p_reasonForSign;
		try
		{
			pdfAbsolutePath = l_pdfReadServerPath.substring(0,l_pdfReadServerPath.lastIndexOf(l_slash));
			System.out.println("inside getSignOnMethod pdfAbsolutePath:"+pdfAbsolutePath);
    		unSignedFilesList.add(pdfFileName);
    		System.out.println("inside getSignOnMethod pdfFileName:"+pdfFileName);
    		for(int i=0;i<unSignedFilesList.size();i++)
	    	{
	    		FileInputStream tickImageStream = new FileInputStream(p_tickImagePath);
	    		String PDFpath = pdfAbsolutePath+l_slash+unSignedFilesList.get(i);
	    		System.out.println("Inside for PDFpath: "+PDFpath);
	    		// The final output is "<base>_signedFinal.pdf" in the same directory; for example
	    		// "a.pdf" without a password gives "a_signedFinal.pdf".
	    		File outFile2 = new File(pdfAbsolutePath+l_slash+unSignedFilesList.get(i).substring(0, unSignedFilesList.get(i).lastIndexOf("."))+"_signedFinal"+".pdf");
	    		FileOutputStream fos = new FileOutputStream(outFile2);
	    		documentPathFinal = pdfAbsolutePath+l_slash+unSignedFilesList.get(i).substring(0, unSignedFilesList.get(i).lastIndexOf("."))+"_signedFinal"+".pdf";
	    		System.out.println("documentPathFinal:"+documentPathFinal);
				PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();
				PDDocument documentFinal;
				if(isPasswordPresent)
				{
					documentFinal = PDDocument.load(new File(PDFpath), l_pdfPasswordForEncrypt);
				}else
				{
					documentFinal = PDDocument.load(new File(PDFpath));
				}
				
				PDSignature pdsignature;

				
				pdsignature = new PDSignature();
	
				pdsignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				pdsignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);

				Calendar cal = GregorianCalendar.getInstance();
			    SimpleDateFormat l_simpleDateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss");
			    // Reuses the timestamp saved by the request pass and applies the same p_serverTime
			    // shift, so the sign date matches the one used when hashing if p_serverTime is
			    // unchanged.
			    String timeStamp = p_calTimeStamp.get(i);
			    try {
			    	
					cal.setTime(l_simpleDateFormater.parse(timeStamp));
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    cal.add(Calendar.MINUTE, p_serverTime);
			    pdsignature.setSignDate(cal);
			    // Sets the document id recorded by the request pass, so the rebuilt document
			    // carries the same id as the one that was hashed.
			    documentFinal.setDocumentId(p_documentIds.get(i));
			    
				String dateToShowInSignature = cal.getTime().toString();
				System.out.println("original time:"+l_simpleDateFormater.parse(timeStamp));
				System.out.println("dateToShowInSignature:"+dateToShowInSignature);

				
				int noOfPages;
		        noOfPages = documentFinal.getNumberOfPages();
		        // Same page rule as the request pass: 0 or a number above the page count keeps the
		        // initial value of 1.
		        if(p_pageNumberToInsertStamp > noOfPages || p_pageNumberToInsertStamp == 0)
		        {
		        	System.out.println("[Else part] Inserting stamp on the following page number:"+actual_pageNumForStamp);
		        }
		        else
		        {
		        	actual_pageNumForStamp = p_pageNumberToInsertStamp;
		        	System.out.println("[If part] Inserting stamp on the following page number:"+String.valueOf(actual_pageNumForStamp));
		        }
				

		        InputStream ins = null;

		        Rectangle2D humanRect = new Rectangle2D.Float(x_ordinates,y_ordinates,width,height);
		        // The zoom differs from the request pass, but the appearance is then replaced by
		        // createVisualSignatureBox, as in geteSignRequestXml.
		        float z = -95f;
		        int s = 0;
		        PDRectangle rect = EsignService.createSignatureRectangle(documentFinal, humanRect, actual_pageNumForStamp);
		        
				PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(documentFinal, tickImageStream, actual_pageNumForStamp);
				tickImageStream.close();
				visibleSig.xAxis(x_ordinates).yAxis(y_ordinates).zoom(z).signatureFieldName("signature");
			    String value = "name";
			    String value1 = "location";
				signatureProperties.signerName(value).signerLocation(value1).signatureReason("Security").preferredSize(s)
				    .page(actual_pageNumForStamp - 1).visualSignEnabled(true).setPdVisibleSignature(visibleSig).buildSignature();
				
				try
				{
					System.out.println("Inside getSignOnPdf method try block register signature dictionary and sign interface");
					if(signatureProperties.isVisualSignEnabled())
					{
						options = new SignatureOptions();
						options.setVisualSignature(signatureProperties);
						options.setPage(signatureProperties.getPage());
						// The box is rebuilt with the same rectangle, text and date string as in
						// the request pass.
						options.setVisualSignature(createVisualSignatureBox(documentFinal, actual_pageNumForStamp, rect,p_tickImagePath,l_nameToShowInSignature,l_locationToShowInSignature, dateToShowInSignature,l_reasonForSignatureSign));
						documentFinal.addSignature(pdsignature, this, options);
					}
					else
					{
						documentFinal.addSignature(pdsignature, this);
					}
				}catch (Exception exc)
		    	{
 		    		System.out.println("Inside getSignOnPdf sub exception block at addSignature:"+exc+"error :"+exc.getMessage());
		    		exc.printStackTrace();
		    		throw exc;
		    	}
				
				// The class lock is the same lock that the static synchronized save methods use.
				// PdfSigneture is therefore filled, used and emptied without another save running
				// in between.
				synchronized (EsignService.class) {
					SaveIncrementalSignObject l_saveIncrementalSignObject = new SaveIncrementalSignObject();
					l_saveIncrementalSignObject.setFos(fos);
					l_saveIncrementalSignObject.setPDDocumentFromFile(documentFinal);
					System.out.println(" Inside getSignOnPdf Method - Calling to the saveIncrementalForSign --------");
					/*sign() returns the supplied signature bytes while saving*/
					PdfSigneture.clear();
					
					// The caller's signatures are copied in; sign() looks only at key 1, so the
					// signature for this document must be stored there.
					PdfSigneture.putAll(p_responseSignatures);
					// Runs under the class lock, as the hash pass does, so no other save sees the
					// signature before the shared map is emptied again.
					saveIncrementalForSign(l_saveIncrementalSignObject);
					PdfSigneture.clear();
				}
	    	
	    	}
		} catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Inside getSignOnPdf method -- Exception block"+e.getMessage());
			throw e;
		}finally {
			// Empties the shared map again on any exit, so a later hashing pass is not mistaken
			// for a signing pass.
			synchronized (EsignService.class) {
				PdfSigneture.clear();
			}
		}
    }
    /*Synchronized static method to sign on pdf document*/
    public static synchronized void saveIncrementalForSign(SaveIncrementalSignObject p_SaveIncrementalObj) throws IOException
    {
    	System.out.println("--------Inside saveIncrementalForSign -----");
    	PDDocument documentFinal = null;
    	try {
		documentFinal = p_SaveIncrementalObj.getPDDocumentFromFile();
		documentFinal.saveIncremental(p_SaveIncrementalObj.getFos());
    	}catch(Exception e)
    	{
    		System.out.println("--------Inside saveIncrementalForSign ----- Error "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	} finally {
    		try {
				documentFinal.close();
			} catch (Exception e) {
				System.out.println("--------Inside saveIncrementalForSign ----- Finally "+e.getMessage());
				e.printStackTrace();
			}
    		
    	}
    }
    /*Private Static Methods*/
    /*
     * Method to Create Singature rectangle on the page
     */
    private static PDRectangle createSignatureRectangle(PDDocument doc, Rectangle2D humanRect, int pageNumToStamp)
    {
        // x is measured from the page's right edge, and y from the bottom. For example, on a page
        // 595 wide, x=100, y=50, width=150 and height=60 give a rectangle from (345,50) to
        // (495,110).
        float x = (float) humanRect.getX();
        float y = (float) humanRect.getY();
        float width = (float) humanRect.getWidth();
        float height = (float) humanRect.getHeight();
        // The page number is one-based, hence the minus one.
        PDPage page = doc.getPage(pageNumToStamp - 1);
        PDRectangle pageRect = page.getMediaBox();
        PDRectangle rect = new PDRectangle();
        rect.setUpperRightX(pageRect.getWidth() - x);
        rect.setLowerLeftX(pageRect.getWidth() - x - width);
        rect.setLowerLeftY(y);
        rect.setUpperRightY(y + height);
        return rect;
    }
    /*
     * To create box to signature
     */
    private static InputStream createVisualSignatureBox(PDDocument srcDoc, int pageNum, PDRectangle rect, 
    		String p_tickImagePath, String p_nameToShowInSignature, String p_locationToShowInSignature,
    		String p_dateToShowInSignature, String p_reasonForSignatureSign)
            throws IOException
    {
    	// Builds a one-page in-memory PDF holding a signature field whose widget has the given
    	// rectangle and a drawn appearance. PDFBox takes the appearance from this document. Any
    	// exception is logged and null is returned.
    	System.out.println("Creating visual Signature box");
    	try {
    		File imageFile = new File(p_tickImagePath);
	        PDDocument doc = new PDDocument();
	        // create a new page with the size of the src page
	        PDPage page = new PDPage(srcDoc.getPage(pageNum - 1).getMediaBox());
	        // The page copies the media box of the target page, so the widget rectangle lands at
	        // the same position.
	        doc.addPage(page);
	        PDAcroForm acroForm = new PDAcroForm(doc);
	        doc.getDocumentCatalog().setAcroForm(acroForm);
	        // add an empty signature field appearance
	        PDSignatureField signatureField = new PDSignatureField(acroForm);
	        PDAnnotationWidget widget = signatureField.getWidgets().get(0);
	        List<PDField> acroFormFields = acroForm.getFields();
	        // The AcroForm and appearance dictionaries are made direct objects, so they are
	        // written inline rather than as separate indirect objects.
	        acroForm.getCOSObject().setDirect(true);
	        acroFormFields.add(signatureField);
	        widget.setRectangle(rect);
	        
	        // set a Streamwidget
	        PDStream stream = new PDStream(doc);
	        PDFormXObject form = new PDFormXObject(stream);
	        PDResources res = new PDResources();
	        
	        form.setResources(res);
	        form.setFormType(1);
	        // The form's bounding box has the rectangle's size with its origin at 0,0, so drawing
	        // below uses coordinates relative to the box's lower-left corner.
	        PDRectangle bbox = new PDRectangle(rect.getWidth(), rect.getHeight());
	        float height = bbox.getHeight();
	        form.setBBox(bbox);

	        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
	        appearance.getCOSObject().setDirect(true);
	        PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());
	        appearance.setNormalAppearance(appearanceStream);
	        widget.setAppearance(appearance);

	        try {
	        	PDPageContentStream cs = new PDPageContentStream(doc, appearanceStream);
	        	cs.addRect(-5000, -5000, 2000, 2000);
	        	cs.fill();

	        	cs.saveGraphicsState();
	        	// The tick image is drawn at a quarter of its pixel size from the lower-left
	        	// corner; for example, a 400x200 image covers 100x50 units.
	        	cs.transform(Matrix.getScaleInstance(.25f, .25f));
	            PDImageXObject img = PDImageXObject.createFromFileByExtension(imageFile, doc);
	            cs.drawImage(img, 0, 0);
	            cs.restoreGraphicsState();
	            PDFont font = PDType1Font.TIMES_ITALIC;
	            cs.beginText();
                cs.setFont(font, 8);
                // Text starts 8 units from the left and 8 below the top, in 8-point type with an
                // 8-unit line step.
                cs.newLineAtOffset(8, height - 8);
                cs.setLeading(8);
                // The header and Name lines appear only for a non-blank name. For example, a name
                // "A", a blank location and a reason "R" give the lines "Digitally Signed by:",
                // "Name:A", "Reason:R" and then "Date:".
                if (p_nameToShowInSignature != null && !p_nameToShowInSignature.trim().isEmpty())
                {
                    cs.showText("Digitally Signed by:");
                    cs.newLine();
                    cs.showText("Name:" + p_nameToShowInSignature);
                }
                if (p_locationToShowInSignature != null && !p_locationToShowInSignature.trim().isEmpty())
                {
                    cs.newLine();
                    cs.showText("Location:" + p_locationToShowInSignature);
                }
                if (p_reasonForSignatureSign != null && !p_reasonForSignatureSign.trim().isEmpty())
                {
                    cs.newLine();
                    cs.showText("Reason:" + p_reasonForSignatureSign);
                }
                // The Date line is printed only when at least one of name, location or reason is
                // non-blank; with all three blank the box shows only the image.
                if ((p_nameToShowInSignature != null && !p_nameToShowInSignature.trim().isEmpty()) || (p_locationToShowInSignature != null && !p_locationToShowInSignature.trim().isEmpty()) || (p_reasonForSignatureSign != null && !p_reasonForSignatureSign.trim().isEmpty()))
                {
                    cs.newLine();
                    cs.showText("Date:"+p_dateToShowInSignature.trim());
                }
                cs.endText();
                cs.close();
                System.out.println("Data inserted succsfully in signature box");
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        

	        // The finished document is serialized and handed back as a stream, which PDFBox reads
	        // as the visual signature template.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        doc.save(baos);
	        return new ByteArrayInputStream(baos.toByteArray());
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return null;
        
    }
    /*Private method for encrypt pdf password*/
    private static synchronized String encryptPdf(String p_pdfServerPath, String p_savedEncryptedPdfPath, String p_pdfPassword, String p_pdfOriginalName) throws IOException
    {
    	
    	// The directory argument must already end with a separator, because the file name is
    	// appended directly; for example "/d/" and "a.pdf" give "/d/a_encrypt.pdf".
    	String l_encryptPdfPath = p_savedEncryptedPdfPath+p_pdfOriginalName.substring(0, p_pdfOriginalName.lastIndexOf("."))+"_encrypt.pdf";
    	/*=====Start of code for encrypting the pdf document using password*/
		PDDocument doc = null;
		try
		{
			// If loading fails, the exception is logged and thrown to the caller.
			doc = PDDocument.load(new File(p_pdfServerPath));
		}
		catch(IOException l_io)
		{
			System.out.println("encrypting pdf document");
			l_io.printStackTrace();
			throw l_io;
		}
		// Both callers pass a password only when it is non-blank, so for them this branch always
		// runs.
		if(p_pdfPassword != null && !p_pdfPassword.trim().isEmpty())
		{
			AccessPermission ap = new AccessPermission();
			ap.setCanPrint(false);
			// The same string is used as owner and user password; printing is disallowed and the
			// key length is 128 bits.
			StandardProtectionPolicy spp = new StandardProtectionPolicy(p_pdfPassword, p_pdfPassword, ap);
			spp.setEncryptionKeyLength(128);
			spp.setPermissions(ap);
			doc.protect(spp);
		}
		System.out.println("Original encrypted pdf path:"+l_encryptPdfPath);
		// An existing file with this name is overwritten, which is why both passes can call this
		// on the same original.
		doc.save(l_encryptPdfPath);
		doc.close();
		System.out.println("encrypted succesfully");
		return l_encryptPdfPath;
    }
}
