/*
 * Builds an eSign request for a PDF in two passes around PDFBox's external-signing hook.
 * getUnsignedRequestXml can first save a password-protected copy of the PDF. It then adds a
 * signature field with a drawn stamp and saves incrementally, and PDFBox calls sign, which writes
 * the bytes to be signed to a file, hashes them into docHashMap and returns placeholder bytes;
 * that hash is wrapped into request XML, and the document id and stamp time are written to text
 * files beside the PDF. getSignOnPdf later rebuilds the signature with those recorded values,
 * loads the returned signature bytes into the static PdfSigneture map and saves again, so sign
 * hands those bytes to PDFBox for embedding. The static path fields and PdfSigneture are shared by
 * all instances and are set and cleared inside class-locked sections.
 */
package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.controller.GenrateXMLController;
import com.ixrotia.esign.preverifiedNo.model.SaveIncrementalSignObject;
import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.HashGenerator;
import com.ixrotia.esign.preverifiedNo.util.SignRequestXml;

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
 * Serves as the SignatureInterface passed to addSignature in both passes; which pass is running is
 * decided inside sign by whether PdfSigneture holds an entry under key 1.
 */
public class EsignServiceForUnsignedReqXml implements SignatureInterface
{	
	/**
	 * Recreated on every signing call and shared by all calls on the same instance; holds the
	 * visual-signature settings handed to addSignature.
	 */
	public SignatureOptions options = null;	
	/**
	 * Static map of signature bytes keyed by integer; getSignOnPdf fills it from the response just
	 * before the final incremental save and clears it afterwards, and sign returns the entry under
	 * key 1 when one is present.
	 */
	public static Map<Integer,byte[]> PdfSigneture = new TreeMap<Integer, byte[]>();
	/**
	 * Replaced by sign on each call; during the hash pass it receives one InputHash element as key
	 * with "0" as value, and is read back under synchronized(this) right after the save that
	 * triggered sign.
	 */
	public TreeMap<String, String> docHashMap = null;	
	
	/**
	 * File-name suffixes appended to the PDF's base name for the stamp-time and document-id lists
	 * written by the hash pass.
	 */
	public final String TIME_STAMP = "_calTimeStamp.txt";
	public final String DOCUMENT_ID = "_documentIds.txt"; 
	/**
	 * Separators used only by sign, which picks one from os.name.
	 */
	public final static String DIR_PATH_WINDOWS = "\\";
	public final static String DIR_PATH_LINUX = "/";
	
	/**
	 * Set by saveIncrementalForHash just before saveIncremental and reset to null in its finally
	 * block, so sign can read them only while that save is running.
	 */
	public static String pdfNameForSigning=null;
	public static String pdfTempPathForSigning=null;
	
	/**
	 * Holds the temp path of the PDF while its hash save runs; recreated at the start of each hash
	 * save and set to null at its end.
	 */
	private static ArrayList<String> savingPaths=null;
	
	
	/**
	 * Runs the hash pass and returns the unsigned request XML; on most failures it returns the
	 * exception message or a short notice instead, so the caller receives a String either way.
	 * Artifacts are written next to the working PDF: the _encryptTemp.pdf output, the id and
	 * timestamp lists, a copy of the request XML and a log holding finalMessage.
	 */
	public String getUnsignedRequestXml(String aadhaar,String pdfReadServerPath,String aspId,String authMode,
			String responseUrl,String tickImagePath,int serverTime,
			int pageNumberToInsertStamp,String name,String location,String reasonForSign,int xCo_ordinates,int yCo_ordinates,
			int signatureWidth,int signatureHeight,String pdfPassword,String txn,String respSignatureType) throws IOException, Exception
	{		
		  String pdfFileName = new String();
		  String pdfAbsolutePath = "";
		  List<Long> documentIds = new ArrayList<Long>();
		  List<String> calTimeStamp = new ArrayList<String>();
		  ConcurrentHashMap<String,String>  mapObjectForProcessing = new ConcurrentHashMap<String,String>();
		  String pdfPasswordForEncryption = null;
		  String inputWorkingPDFPath = new String();
		  String nameToShowInSignature = name;
		  String locationToShowInSignature = location;
		  String reasonForSignatureSign = reasonForSign;
		  String finalMessage = "Request xml generated successfully.";
		  
		   // if pdf password is not blank then setting this pdfpassword to decrypt current pdf
      
		  boolean isPasswordPresent = false;
	      // A blank or whitespace-only password counts as none, so the PDF is used without
	      // encryption.
	      if(pdfPassword!=null && !pdfPassword.trim().isEmpty())
	      {
	    	  pdfPasswordForEncryption = pdfPassword.trim();
	    	  isPasswordPresent = true;
	      }	     
	      
	      // Page 1 is the fallback used when the requested page is out of range.
	      int pageNumToStamp = 1;
	    
       //checking pdf path is valid or not 
	    
	    String originalPDFPath = pdfReadServerPath.trim();	    
	    File pdfFile = null;
	    
	      
	    String l_slash;
        
       	try 
       	{
       		         			
       			pdfFile = new File(originalPDFPath);
       			// The check is case-sensitive on the file name, so "Doc.PDF" is rejected by
       			// returning a message rather than by throwing.
       			if(!pdfFile.getName().endsWith(".pdf"))
       			{	       				       						       					
       				 System.out.println(pdfFile.getName()+" : Not a pdf File");
                     return pdfFile.getName()+" : Not a valid pdf File. Please input proepr & valid qualified pdf path including pdf name with extension.";
       			}
       		
		       	    // The separator is taken from the path itself so the directory can be cut at
		       	    // its last occurrence; only a path with no separator at all falls back to the
		       	    // os.name check.
		       	    if(originalPDFPath.contains("/"))
		            {
		                   l_slash="/";
		     
		            } 
       			    else if(originalPDFPath.contains("//"))
		            {
		                   l_slash="//";
		     
		            }        
		            else if(originalPDFPath.contains("\\"))
		            {
		                   l_slash="\\";
		            }
       			
       		else
       		{
       			System.out.println("Path is getting as per OS detection");
       			
       				String osName = System.getProperty("os.name");
       				
       				  if(osName.equalsIgnoreCase("windows"))
       				  {
       					  
       					 l_slash="\\";
       				  }
       				
       				else
       				{
       					l_slash="/";
       					
       				}
       		     	
       		}
       		
		}
       	catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
          	
    	String saveEncryptedPdfInsFinalPdf = new String();
		String encryptInputWorkingPdfPath = new String();
		
		// Encryption writes a file named after the original beside it, and this lock keeps two
		// calls on this instance from doing so at once; encryptPdf also locks the class.
		synchronized (this) 
        {	
		
        String pdfOriginalName=pdfFile.getName();
	    // Directory of the original, e.g. "/data/in/a.pdf" gives "/data/in", and the encrypted
	    // copy is later saved there as a_encrypt.pdf.
	    String pdfAbsolutePathEncrypt=originalPDFPath.substring(0,originalPDFPath.lastIndexOf(l_slash));
	    saveEncryptedPdfInsFinalPdf=new StringBuilder(pdfAbsolutePathEncrypt).append(l_slash).toString();
        
	    //if pdf password is present, encrypting the pdf and using this as input pdf for processing  
	    
        if(isPasswordPresent)    
		{	      	
        	// From here on the working PDF is the password-protected copy, so every later load
        	// must supply the same password.
        	encryptInputWorkingPdfPath = encryptPdf(originalPDFPath, saveEncryptedPdfInsFinalPdf, pdfPasswordForEncryption, pdfOriginalName);
            inputWorkingPDFPath = encryptInputWorkingPdfPath;
		}	
        
        else
        {
        	inputWorkingPDFPath = originalPDFPath;
        }
        
        }

        
		String signatureTypeInput = respSignatureType;
		// Defaults to pkcs7; only the exact lowercase values pkcs7, rawrsa or rawecdsa supplied by
		// the caller replace it.
		String respSigTypeValue = "pkcs7";	
		System.out.println("ASP provided response signature type:"+signatureTypeInput);
		
		if(signatureTypeInput!=null && !signatureTypeInput.trim().isEmpty())
		{
			if(signatureTypeInput.equals("pkcs7") || signatureTypeInput.equals("rawrsa") || signatureTypeInput.equals("rawecdsa"))
			{
				respSigTypeValue = signatureTypeInput;
				System.out.println("Response signature type: "+respSigTypeValue);
			}
		}		
		
		 String txnValue="";
		 
		 
		// if txn is not blank, and not null and if it not have <, >, & special character then using it as a txn otherwise calling internal txn generation method 
		
		 
		if(txn!=null && !txn.trim().isEmpty())
		{
			if(txn.contains("&") || txn.contains("<") || txn.contains(">"))
			{
				System.out.println("False: Calling internal txn");
				txnValue = EsignCommonFuntion.generateTXN();
			}			
			else{
				System.out.println("True: Calling ASP txn: "+txn);
				txnValue = txn;					
			}					
		}
		
		else{
			System.out.println("Empty or blank: Calling internal txn");
			txnValue = EsignCommonFuntion.generateTXN();
		}
		
        
		try 
		{	
			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Inside geteSignRequestXml Method - Input by user - inputWorkingPDFPath = [ "+inputWorkingPDFPath+" ]");
			
			// Taken from the original file even when the working copy is the encrypted one, so
			// every artifact of this pass uses the original base name.
			pdfFileName = pdfFile.getName();
			// Directory of the working PDF; all artifacts of this pass go here, and
			// mapObjectForProcessing only carries this value into the save object.
			pdfAbsolutePath = inputWorkingPDFPath.substring(0,inputWorkingPDFPath.lastIndexOf(l_slash));
			
			System.out.println("Inside geteSignRequestXml Method - - pdfAbsolutePath = [ "+pdfAbsolutePath.trim()+" ] + pdf Name=["+pdfFileName.trim()+"]");
						
			mapObjectForProcessing.put(inputWorkingPDFPath, pdfAbsolutePath.trim());
			
				
			FileInputStream tickImageStream = null;
	        if(tickImagePath!= null)
	        {
		        tickImageStream = new FileInputStream(tickImagePath);
	        }	
	     
	             
	        System.out.println("Output file Path = ["+pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+" ]");
	        
	        
	        File inFile = new File(inputWorkingPDFPath);
		    System.out.println();
		    System.out.println("Temp PDF file path:"+pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_encryptTemp.pdf");
	        // Receives the full incremental save, including the signature placeholder; the stream
	        // is closed by saveIncrementalForHash.
	        File outFile = new File(pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_encryptTemp.pdf");
	        FileOutputStream fos = new FileOutputStream(outFile);
	        PDDocument document = null;
	        
	        System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] : Loading pdf document in pdfbox");	       
		    
	        if(isPasswordPresent)
		    {
		    	// An encrypted working copy must be opened with the password it was protected
		    	// with.
		    	document = PDDocument.load(inFile, pdfPasswordForEncryption);
		    }      
		    
		    else{
		    	document = PDDocument.load(inFile);
		    }  
	              
	        	        	  		        
	        // Declared as a detached PKCS#7 signature under the PPKLite handler; getSignOnPdf sets
	        // the same filter and subfilter when it rebuilds the signature.
	        PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);		
			Calendar cal = GregorianCalendar.getInstance();
			// The time is formatted to whole seconds and parsed back, so this Calendar has the
			// same value that getSignOnPdf later rebuilds from the stored string.
			SimpleDateFormat l_simpleDateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// Generating Current Time
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());		
		
			// Adding tagging time for stamp with server time in minutes 
			try 
			{
				// serverTime shifts the parsed time by that many minutes, e.g. 30 moves the sign
				// date half an hour later and a negative value moves it earlier.
				cal.setTime(l_simpleDateFormater.parse(timeStamp));
				cal.add(Calendar.MINUTE, serverTime);
			} 
			catch (ParseException e1) {
				e1.printStackTrace();
			}
			// This text is what the stamp shows on its Date line.
			String dateToShowInSignature = cal.getTime().toString();
			System.out.println("Original Time:"+l_simpleDateFormater.parse(timeStamp));
			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :DateToShowInSignature:" + dateToShowInSignature);		
			
			
			signature.setSignDate(cal);		
			
			// Random id from 1000 to 9999, e.g. Math.random() of 0.5 gives 4500 + 1000 = 5500; it
			// is stored in documentIds so getSignOnPdf can give the rebuilt document the same id.
			long docid= (long) (Math.random()*9000) + 1000;
			document.setDocumentId(docid);				
			
			// Each list holds one entry here, later written to the _documentIds and _calTimeStamp
			// files.
			documentIds.add(docid);
			calTimeStamp.add(timeStamp);			
			PDVisibleSigProperties signatureProperties= new PDVisibleSigProperties();
		

	        int noOfPages=document.getNumberOfPages();
	        
	        // if page number is less the noOfPages and not equal to zero
	        
	        if(pageNumberToInsertStamp<= noOfPages && pageNumberToInsertStamp!=0)
	        {
	        	// Reached only for a page from 1 to the page count; e.g. page 7 of a 5-page PDF,
	        	// or page 0, takes the else branch and keeps page 1.
	        	pageNumToStamp = pageNumberToInsertStamp;
	        	
	        	System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :[If part] Inserting stamp on the following page number:"+pageNumberToInsertStamp);
	        }	        
	        else
	        {	        	
	        	System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :[Else part-Provided Page No exceed pdf Page No] Inserting stamp on the following page number:"+pageNumToStamp);
	        }	        
				
			// The caller's x is measured from the right edge of the page; createStampRect does the
			// conversion.
			Rectangle2D humanRect = new Rectangle2D.Float(xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight);
	        PDRectangle rect = createStampRect(document, humanRect, pageNumToStamp);		
			
			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] : creating visible signature for stamping.");
		
			PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(document, tickImageStream, pageNumToStamp);
			tickImageStream.close();
			
	        // Setting the co-ordinates of signature
			
	        visibleSig.xAxis(xCo_ordinates).yAxis(yCo_ordinates).zoom(100.0f).signatureFieldName("signature");

	        // The page is passed 0-based here while the designer and createStampRect take it
	        // 1-based. The fixed signer strings only fill the template, which the stream passed to
	        // setVisualSignature below replaces, so the stamp text comes from the caller's values.
	        signatureProperties.signerName("name").signerLocation("location").signatureReason("Security").preferredSize(0).page(pageNumToStamp - 1).visualSignEnabled(true).setPdVisibleSignature(visibleSig).buildSignature();
			try
	        {
				if (signatureProperties.isVisualSignEnabled())
		        {
					options = new SignatureOptions();			
					options.setVisualSignature(signatureProperties);
					options.setPage(signatureProperties.getPage());
					// Builds a one-page PDF whose widget carries the drawn stamp; setting it
					// replaces the template taken from signatureProperties.
					InputStream stream = createVisualSignature(document, pageNumToStamp, rect, tickImagePath,nameToShowInSignature,locationToShowInSignature,dateToShowInSignature,reasonForSignatureSign);					
					options.setVisualSignature(stream);					
					// addSignature only registers the signature and this instance; sign is not
					// called until the incremental save.
					document.addSignature(signature, this, options);
		        }
		        else 
		        {
		            document.addSignature(signature, this);
		        }						
			} 
	        catch(Exception e)
	        {	
	        	finalMessage = "Exception in pdf visible signature properties:-"+e.getMessage();
	        	e.printStackTrace();
	        	System.out.println("Inside geteSignRequestXml -- Error occured during Singature box creation ---- "+e.getMessage());
	        	// The document and the temp output stream are released here because the save that
	        	// would close them is never reached.
	        	document.close();
	        	fos.close();
	        	return e.getMessage();
			}
	        
			TreeMap<String, String> requestDocHashMap = null;
			// docHashMap is read inside the same lock that ran the save, so another hash pass on
			// this instance cannot replace it in between.
			synchronized (this) 
			{	
			SaveIncrementalSignObject saveIncrementalObj = new SaveIncrementalSignObject();
						
			saveIncrementalObj.setPdfNameForSigning(pdfFileName);
			saveIncrementalObj.setPdfTempPathForSigning(mapObjectForProcessing.get(inputWorkingPDFPath));
			saveIncrementalObj.setFos(fos);
			saveIncrementalObj.setPDDocumentFromFile(document);
					
			System.out.println(" Calling saveIncrementalForHash Method for PDF_NAME = ["+saveIncrementalObj.getPdfNameForSigning()+"] PdfTempPathForSigning = [ "+saveIncrementalObj.getPdfTempPathForSigning()+" ]");		
			try 
			{
				// Sets the static path fields, saves incrementally, which makes PDFBox call sign,
				// and then closes fos and the document.
				saveIncrementalForHash(saveIncrementalObj);
			} 
			catch (Exception e) 
			{
				finalMessage = "Exception in Generating hash using saveIncrmental:-"+e.getMessage();
				System.out.println("Exception in calling sign() method using saveIncrementalForHash() method:");
				e.printStackTrace();
				return e.getMessage();
			}			
			// Local reference taken inside the lock and used after the lock is released.
			requestDocHashMap = docHashMap;
		}
			
			
		PrintWriter writer = null;
		
		System.out.println("Inside geteSignRequestXml --- txt document path  ---: "+pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_documentIds.txt]");
		
		// copying documentid, which we are generating during signature stamping. 
		
		writer = new PrintWriter (pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+DOCUMENT_ID, "UTF-8");
		for(Long docIds:documentIds)
		{
			writer.println(docIds);
		}
		writer.close();
		
		
		// copying  timestamp, which we are taking as a date during signature stamping.
		
		writer = new PrintWriter (pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+TIME_STAMP, "UTF-8");
		for(String docIds:calTimeStamp)
		{
			writer.println(docIds);
		}
		writer.close();
	
		
		//Calling eSignRequest Xml gerneration method
		
		try
		{
			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Inside Service class calling gerenate request xml");	
			
			// A null or empty aspId returns a notice instead of XML, and no request file is
			// written.
			if(aspId!=null && !aspId.isEmpty())
			{
				// The map from sign supplies the InputHash element; aspId, responseUrl and txn are
				// trimmed before use.
				String esignRequestXml = new GenrateXMLController().prepareUnsignedRequestXmlUsingHash(aadhaar,aspId.trim(),authMode,responseUrl.trim(),txnValue.trim(),requestDocHashMap,respSigTypeValue);
				
				// copying esign request xml, calling eSignRequest Xml gerneration method
				
				try
				{
					// A failure while writing this copy only changes the log message; the XML is
					// still returned.
					writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_eSignRequestXml.txt", "UTF-8");
					writer.println(esignRequestXml);
					writer.close();
				}
				catch(Exception e)
				{
					finalMessage = "Exception in writing eSign request xml:-"+e.getMessage();
					e.printStackTrace();
				}
                
				System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] : Request xml generated successfully.");	
                
				// returning the request xml as response 
				
				return esignRequestXml;	
			}
			else
			{
				return "ASP id should not be blank or not be null";
			}							
		}
		catch(Exception e)
		{
			finalMessage = "Exception in writing eSign request xml:-"+e.getMessage();
			e.printStackTrace();
			System.out.println("Inside geteSignRequestXml -- sub catch Error occured ---- "+e.getMessage()+"]");	
			return e.getMessage();
		}	                	        
	} 
	catch(Exception e)
	{
		e.printStackTrace();
		finalMessage = "Inside geteSignRequestXml -- final Catch Error occured ---- "+e.getMessage()+"]";
    	System.out.println("Inside geteSignRequestXml -- final Catch Error occured ---- "+e.getMessage()+"]");
		return e.getMessage();
	}
	
	finally
	{
		try
		{
			// Runs on every exit from the outer try, including error returns, and writes whatever
			// finalMessage holds at that point to _eSignLog.txt.
			PrintWriter writer = new PrintWriter(pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_eSignLog.txt", "UTF-8");
			writer.println(finalMessage);
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
	
	
	
	/**
	 * 
	 *This method is called to get the document byte array for hash generation.
	 *
	 */
	
	@Override
	public byte[] sign(InputStream stream) throws IOException
	{		
		// Called by PDFBox during saveIncremental with the content to be signed. In the final pass
		// the key 1 entry of PdfSigneture is returned and embedded. Otherwise the content is
		// written to <base>_encryptTempSigned.pdf, hashed by HashGenerator and stored in
		// docHashMap.
		System.out.println("inside sign method in eauthSignPDF");		
		// A new map on every call, including final-pass calls, so docHashMap reflects only the
		// latest sign call on this instance.
		docHashMap=new TreeMap<String, String>();						
		String dHash=null;
		String PDFpath=null;
		
		// These statics are non-null only while saveIncrementalForHash runs, so the hash branch
		// depends on being reached from that save.
		String l_temp_pdfPathForSign=pdfTempPathForSigning;
		String l_temp_pdfNameForSign=pdfNameForSigning;	
		
		String DIR_PATH = null;
		
		   String osName = System.getProperty("os.name");
			
			  // Matches only an os.name equal to "windows" ignoring case; any other value selects
			  // "/".
			  if(osName.equalsIgnoreCase("windows"))
			  {
				  DIR_PATH = DIR_PATH_WINDOWS;
			  }
			
			else
			{
				DIR_PATH = DIR_PATH_LINUX;
			}
		
		// The key 1 entry is the response signature loaded by getSignOnPdf; PDFBox writes these
		// bytes into the signature placeholder.
		if (PdfSigneture.get(1) != null)
		{			
			System.out.println("inside sign method if block in EsignService class");
			System.out.println("size of the sign:"+PdfSigneture.get(1).length);
			return PdfSigneture.get(1);
			
		} 
		else 
		{			
			System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :l_temp_pdfPathForSign ["+l_temp_pdfPathForSign+"] l_temp_pdfPathForSign:"+l_temp_pdfPathForSign);			
			
			System.out.println("PDF Path in Sign Method For Sign= [" +l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf]");
			
			// The stream holds only the signed byte ranges, so this file is exactly the input the
			// hash covers.
			OutputStream outputStream = new FileOutputStream(new File(l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf"));
		    IOUtils.copy(stream, outputStream);			
			stream.close();		    
		   		    
		    PDFpath= l_temp_pdfPathForSign+DIR_PATH+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf";		    
		   
	   		try 
	   		{
	   			// An IOException here is rethrown and aborts the save; any other exception is only
	   			// logged and leaves docHashMap empty.
	   			dHash=HashGenerator.genaratePDFHash(PDFpath);
	   			// The whole InputHash element, with id 1 and SHA256, is stored as the map key and
	   			// "0" as the value; this map is what the request builder receives.
	   			docHashMap.put("<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"Document for eSign\">"+dHash+"</InputHash>","0");
	   		} 
	   		catch(IOException e)
	   		{	   			
	   			System.out.println("Insid sign() method -- Excecption occured "+e.getMessage());	
	   			e.printStackTrace();
	   			throw e;
			}
	   		catch(Exception ex)
	   		{	   			
	   			ex.printStackTrace();	   			
			}
	   		finally
	   		{	   			
	   			outputStream.close();
	   		}
		}		
		
		// placeholder signature bytes; the document hash is kept in docHashMap
		
		return "sdsdf".getBytes();
		
	}
	
		
		/**
		 *This method is using for  saving hash generated pdf.
		 * 
		 */
	
		public static synchronized void saveIncrementalForHash(SaveIncrementalSignObject threadSaveIncrementalObj) throws IOException
		{
			// Static synchronized, so hash saves across all instances run one at a time, which the
			// shared static path fields need. It publishes the name and directory, runs
			// saveIncremental, which calls sign, and in finally flushes and closes the stream,
			// closes the document and clears the statics.
			System.out.println("-------Inside saveIncrementalForHash--------");
			PDDocument document=null;
			FileOutputStream fos = null;
			savingPaths=new ArrayList<String>();
			System.out.println("syn pdf name:"+threadSaveIncrementalObj.getPdfNameForSigning());
			System.out.println("syn pdf path:"+threadSaveIncrementalObj.getPdfTempPathForSigning());
			
		    try 
		    {
		    			    	
		    	pdfNameForSigning=threadSaveIncrementalObj.getPdfNameForSigning();
		    	pdfTempPathForSigning=threadSaveIncrementalObj.getPdfTempPathForSigning();
				fos = threadSaveIncrementalObj.getFos();    	
			    document = threadSaveIncrementalObj.getPDDocumentFromFile();			        		        	   		        	        	    	  		     	       	
		       			        
			    System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() +"] :Inside saveIncrementalForHash - Before calling actual saveIncremental----");			    
			    // The entry is built with "/" whatever the platform and removed once the save
			    // returns; on failure the whole list is dropped in finally.
			    savingPaths.add(threadSaveIncrementalObj.getPdfTempPathForSigning()+"/"+threadSaveIncrementalObj.getPdfNameForSigning());
				// PDFBox calls sign from inside this save, so the statics set above must already
				// be in place.
				document.saveIncremental(fos);
				savingPaths.remove(threadSaveIncrementalObj.getPdfTempPathForSigning()+"/"+threadSaveIncrementalObj.getPdfNameForSigning());
				System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() +"] : Inside saveIncrementalForHash - Before calling actual saveIncremental----");			   	
			 					    	
			} 
			catch (IOException e) 
			{				
				e.printStackTrace();
				throw e;
			}
		    finally
			{
				try {
					savingPaths=null;
					fos.flush();		
			    	if (fos != null)
			    	{
			            fos.close();
					}
			        document.close();
			        // Reset so a sign call outside this method finds no path.
			        pdfNameForSigning=null;
			        pdfTempPathForSigning=null;
		        
				} catch (IOException e) {					
					e.printStackTrace();
				}				
			}
			 
		}
		
		/**
		 *This method taking care of saving signed pdf.
		 *
		 */
		
		
		public void getSignOnPdf(Map<Integer,byte[]> responseSignatures,List<Long> documentIds,List<String> calTimeStamp,String originalPdfReadServerPath,String tickImagePath,int serverTime,
				int pageNumberToInsertStamp,String name,String location,String reasonForSign,int xCo_ordinates,int yCo_ordinates,
				int signatureWidth,int signatureHeight,String pdfPassword,String internal_outputFinalPdfPath) throws Exception
		{			
			 // Final pass: rebuilds the signature with the document id and stamp time recorded by
			 // the hash pass and the same page, box and serverTime, then saves with
			 // responseSignatures loaded so that sign embeds them. The output is
			 // <base>_signedFinal.pdf, placed in the given directory or next to the working PDF.
			 FileOutputStream fos=null;		
		     String pdfAbsolutePath=null;
		     
		       String l_slash=new String();
		       String  originalPDFPath = originalPdfReadServerPath.trim();   
		      
		     try 
		   	{		   		
		        	       	    // Same separator rules as in getUnsignedRequestXml.
		        	       	    if(originalPDFPath.contains("/"))
		                    {
		                           l_slash="/";
		             
		                    } 
		            	    else if(originalPDFPath.contains("//"))
		                    {
		                           l_slash="//";
		             
		                    }        
		                    else if(originalPDFPath.contains("\\"))
		                    {
		                           l_slash="\\";
		                    }
	           		
	           		else
	           		{
	           			System.out.println("Path is getting as per OS detection");
	           			
	           				String osName = System.getProperty("os.name");
        				
        				  if(osName.equalsIgnoreCase("windows"))
        				  {
        					 l_slash="\\";
        				  }
        				
        				else
        				{
        					l_slash="/";
        				}
	           		     	
	           		}
	           		
			}
		   	catch(Exception e)
			{
				e.printStackTrace();
			}
		     
	        List<String> unSignedFilesList = new ArrayList<String>();

			 
			 int actual_pageNumForStamp=1;
			 FileInputStream tickImageStream=null;
			 
		         File inFile=null;
			         boolean isCorrectPDFOutputPath = false;
		         String aspOutputPdfServerPath = null;
		         
			     String pdfReadServerPath = originalPdfReadServerPath;	
			     
			     inFile = new File(pdfReadServerPath);
				 String pdfFileName = inFile.getName();
				 
				 String signedFileName="";
				 String PDFpath="";

			/**
			 * If condition check if access have gives pathname to save final file or not
			 */
				 
				 synchronized (this) 
	     	     { 
	     	    	// A non-empty output path that is not an existing regular file is used as the
	     	    	// output directory; an existing file, null or empty leaves the output beside
	     	    	// the working PDF.
	     	    	if(internal_outputFinalPdfPath!=null && !internal_outputFinalPdfPath.isEmpty())
				     {
				   	 
				    	 System.out.println("1-->  outputFinalPdfPath is: "+internal_outputFinalPdfPath);
				   	   	   
				    	 inFile = new File(internal_outputFinalPdfPath);
			       	   
					         if(!inFile.isFile())
				             {
					        	 // internal_outputFinalPdfPath is not a file this is a path
					        	 
				        	 	isCorrectPDFOutputPath = true;
					        	aspOutputPdfServerPath =  internal_outputFinalPdfPath;
				             }
				        
				         else
				     	 {
						    // pdf path
							
				         	System.out.println("1--> Please provide directory path for outputFinalPdfPath: "+internal_outputFinalPdfPath);
				         }        
				     }
				    
				     else
				     {
				   	System.out.println(" 1--> outputFinalPdfPath is empty or null: "+internal_outputFinalPdfPath);
				     }
				 	 
	     	     }
	     	    
				 
				/**
				 * setting password in local variables
				 */

				 boolean isPasswordPresent = false;
				 String pdfPasswordForEncryption;
				 
				 synchronized (this) 
	     	     {     	    
					 if(pdfPassword!=null && !pdfPassword.trim().isEmpty())
				     {
				    	 
						 pdfPasswordForEncryption = pdfPassword.trim();
				    	 isPasswordPresent = true;
				     }
				     
				     else{				    	 
				    	 pdfPasswordForEncryption = null;				    	 
				     }
					 
					 
					/**
					 * encrypting orignal pdf, using this encrypted pdf for processing all documents
					 */
					 
					 File pdfFile=null;
					
					 pdfFile = new File(originalPDFPath);
					    
					String pdfOriginalName=pdfFile.getName();
				    String pdfAbsolutePathEncrypt=originalPDFPath.substring(0,originalPDFPath.lastIndexOf(l_slash));	    
				    
				    String pdfReadServerPathForEncrypt="";
				    
					// With a password the original is protected again into <base>_encrypt.pdf
					// beside it, and that copy is signed, following the same steps as the hash
					// pass.
					if(isPasswordPresent)
					{
			    	String encryptInputWorkingPdfPath = encryptPdf(originalPDFPath, pdfAbsolutePathEncrypt+l_slash, pdfPasswordForEncryption, pdfOriginalName);
			        pdfReadServerPathForEncrypt = encryptInputWorkingPdfPath;
			        
					}
					else
					{
						pdfReadServerPathForEncrypt = originalPDFPath;
					}
					
					
					 pdfReadServerPath = pdfReadServerPathForEncrypt;
					 inFile = new File(pdfReadServerPath);
				     // Unlike the hash pass, the name here comes from the working copy, so with a
				     // password "a.pdf" ends up as a_encrypt_signedFinal.pdf.
				     pdfFileName = inFile.getName();
				 
	     	     }
				
				 String nameToShowInSignature = name;
				 String locationToShowInSignature = location;
				 String reasonForSignatureSign = reasonForSign;
				
			        int i=0;	     
			     		
			        try
			        {	
			        	pdfAbsolutePath = pdfReadServerPath.substring(0,pdfReadServerPath.lastIndexOf(l_slash));
			 	        System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :inside getSignOnMethod pdfAbsolutePath:"+pdfAbsolutePath);
			 	        
			 	        unSignedFilesList.add(pdfFileName);		 	    
		 	        
			 	        System.out.println("inside getSignOnMethod pdfFileName:"+pdfFileName);
					 
					 // The list holds one file, so i is 0 and selects the first entry of
					 // documentIds and calTimeStamp; those entries are expected to be the values
					 // the hash pass recorded for this PDF.
					 for(i=0;i<unSignedFilesList.size();i++)
					 {	
						 // A fresh image stream is opened per file because each one is closed
						 // right after the designer is built.
						 tickImageStream=new FileInputStream(tickImagePath);
						 					 
						 PDFpath= pdfAbsolutePath+l_slash+unSignedFilesList.get(i);	 
						 signedFileName=unSignedFilesList.get(i).substring(0,unSignedFilesList.get(i).lastIndexOf("."))+"_signedFinal.pdf";
						 						
						System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Final signed pdf path: "+signedFileName);
						
						
						// Checking provided finla PDF output path is directory path, save output file in direcotory
						
						if(isCorrectPDFOutputPath)
						{
							 System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :if condition Final PDF ouptut Path: "+aspOutputPdfServerPath+l_slash+signedFileName);
								
							 inFile = new File(aspOutputPdfServerPath+l_slash+signedFileName);
				        	 fos=new FileOutputStream(inFile);	
						}
						
						// Otherwise save output file in the directory of the input pdf
						
						else
						{
							System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :else condition Final PDF ouptut Path: "+pdfAbsolutePath+l_slash+signedFileName);
							
							inFile = new File(pdfAbsolutePath+l_slash+signedFileName);
				        	 fos=new FileOutputStream(inFile);		 
						}						
						
						 PDVisibleSigProperties visibleSignatureProp = new PDVisibleSigProperties();	 
						 PDDocument documentFinal = null;
						
						 if(isPasswordPresent)
						 {
							 documentFinal = PDDocument.load(new File(PDFpath), pdfPasswordForEncryption);
						 }
						 else{						
							 documentFinal = PDDocument.load(new File(PDFpath));
						 }
						    
						 PDSignature pdsignature = new PDSignature();
						  
						 pdsignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
						 pdsignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
							
						 Calendar cal = GregorianCalendar.getInstance();
						 SimpleDateFormat l_simpleDateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss");
						 
						 // The sign date is rebuilt from the stored string and then shifted by
						 // serverTime, as in the hash pass, instead of being taken from the
						 // current time.
						 String timeStamp = calTimeStamp.get(i);
						
						 try 
						 {
							cal.setTime(l_simpleDateFormater.parse(timeStamp));
	
						 }
						 catch (ParseException e) 
						 {
								e.printStackTrace();
						}
					
						cal.add(Calendar.MINUTE, serverTime);			
						pdsignature.setSignDate(cal);
						// Reuses the recorded id rather than drawing a new random one.
						documentFinal.setDocumentId(documentIds.get(i));		
						
						String dateToShowInSignature = cal.getTime().toString();
						
						System.out.println("original time:"+l_simpleDateFormater.parse(timeStamp));
						System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :dateToShowInSignature:"+ dateToShowInSignature);						
						
						 
		                int noOfPages=documentFinal.getNumberOfPages();
		                
		                // Same page rule as in the hash pass: only a page from 1 to the page count
		                // replaces page 1.
		                if(pageNumberToInsertStamp<= noOfPages && pageNumberToInsertStamp!=0)
				        {				        	
				        	actual_pageNumForStamp = pageNumberToInsertStamp;
				        	
				        	System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :[If part] Inserting stamp on the following page number:"+pageNumberToInsertStamp);
				        }	        
				        else
				        {
				        	System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :[Else part] Inserting stamp on the following page number:"+actual_pageNumForStamp);
				        }
				        
			    		Rectangle2D humanRect = new Rectangle2D.Float(xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight);	    		
			            PDRectangle rect = createStampRect(documentFinal, humanRect, actual_pageNumForStamp);					            	  
			                	            
			            PDVisibleSignDesigner signatureDesigner = new PDVisibleSignDesigner(documentFinal, tickImageStream, actual_pageNumForStamp);						    
			            tickImageStream.close();
			            signatureDesigner.xAxis(xCo_ordinates).yAxis(yCo_ordinates).zoom(-95.0f).signatureFieldName("signature");
			            			            
						visibleSignatureProp.signerName("name").signerLocation("location").signatureReason("Security").preferredSize(0).page(actual_pageNumForStamp - 1).visualSignEnabled(true).setPdVisibleSignature(signatureDesigner).buildSignature();
						 
						try
						{
						    System.out.println("Inside getSignOnPdf method try block register signature dictionary and sign interface");
						    if (visibleSignatureProp.isVisualSignEnabled())
						    {
						        options = new SignatureOptions();			
						       
						        options.setVisualSignature(visibleSignatureProp);
						        options.setPage(visibleSignatureProp.getPage());
						        InputStream stream = createVisualSignature(documentFinal, actual_pageNumForStamp, rect, tickImagePath,nameToShowInSignature,locationToShowInSignature,dateToShowInSignature,reasonForSignatureSign);
						        options.setVisualSignature(stream);
								// Registers the signature; sign runs later, inside
								// saveIncrementalForSign.
								documentFinal.addSignature(pdsignature, this, options);
						     }
						     else
						     {
						    	 
						         documentFinal.addSignature(pdsignature, this);
						     }					    
						}
						catch(Exception ex)
						{
						    System.out.println("Inside getSignOnPdf sub exception block at addSignature:"+ex+"error :"+ex.getMessage());
						    ex.printStackTrace();
						    throw ex;
						}
						
						
						// The class lock covers loading, saving and clearing PdfSigneture, and
						// saveIncrementalForSign locks the same class object, so no other final
						// pass can swap the map while sign reads key 1.
						synchronized (EsignServiceForUnsignedReqXml.class) 
						{
										
						SaveIncrementalSignObject saveIncrementalSignObject = new SaveIncrementalSignObject();					
						
						saveIncrementalSignObject.setFos(fos);				
						saveIncrementalSignObject.setPDDocumentFromFile(documentFinal);					
				 		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog() +"] :Inside getSignOnPdf Method - Calling to the saveIncrementalForSign --------");	
						// Cleared first so only this response's entries are present during the
						// save.
						PdfSigneture.clear();						
					    PdfSigneture.putAll(responseSignatures);
						saveIncrementalForSign(saveIncrementalSignObject);
						PdfSigneture.clear();
						
						}
					}	         
				
				} 
			        
			        catch(Exception e)
		            {
		    			e.printStackTrace();	     
		    			System.out.println("Inside getSignOnPdf method -- Exception block"+e.getMessage());
		    			throw e;		    		    			
		    		}
			        
			        finally
					{
						// Cleared again in finally so leftover bytes never reach a later hash
						// pass, where a key 1 entry would make sign return them and skip hashing.
						synchronized (EsignServiceForUnsignedReqXml.class)
						{
							PdfSigneture.clear();
						}
				    	// The output stream is closed here because saveIncrementalForSign closes
				    	// only the document.
				    	if (fos != null)
				    	{
				    		fos.flush();
				            fos.close();
						}
					}		
			        
			} 
	
		
		

		/**
		 *This method is using to save signed pdf incrementally.
		 * 
		 */
		
		public static synchronized void saveIncrementalForSign(SaveIncrementalSignObject p_SaveIncrementalObj) throws IOException
		{
			// Writes the document and the signature supplied by sign to the stream as an
			// incremental update, then closes the document even on failure; errors from the save
			// are rethrown to getSignOnPdf.
			System.out.println("--------Inside saveIncrementalForSign -----");
			PDDocument documentFinal=null;
			try {
				
				
				documentFinal = p_SaveIncrementalObj.getPDDocumentFromFile();					
			    documentFinal.saveIncremental(p_SaveIncrementalObj.getFos());
			    
			    
			} 
			
			catch(Exception e)
			{
				System.out.println("--------Inside saveIncrementalForSign ----- Error "+e.getMessage());
				e.printStackTrace();				
				throw e;
			}
			finally{
				try {
					documentFinal.close();
				} catch (Exception e) {
					System.out.println("--------Inside saveIncrementalForSign ----- Finally "+e.getMessage());
					e.printStackTrace();
				}
				
			}
		}
	
		
		
		/**
		 *This method is using for creating signature box.
		 * 
		 */
		
		private static PDRectangle createStampRect( PDDocument doc,Rectangle2D humanRect,int pageNumToStamp)
		{
	        // Converts the caller's box into PDF coordinates on the 1-based page, with x counted
	        // from the right edge of the media box and y from the bottom. E.g. a 595-wide page
	        // with x 100, width 150, y 50 and height 40 gives lower-left (345, 50) and upper-right
	        // (495, 90).
	        float x = (float) humanRect.getX();
	        float y = (float) humanRect.getY();
	        float width = (float) humanRect.getWidth();
	        float height = (float) humanRect.getHeight();

	        PDPage page = doc.getPage(pageNumToStamp - 1);
	        PDRectangle pageRect = page.getMediaBox();
	        PDRectangle rect = new PDRectangle();

	        rect.setUpperRightX(pageRect.getWidth() - (x));
	        rect.setLowerLeftX(pageRect.getWidth() - x - width);
	        rect.setLowerLeftY(y);
	        rect.setUpperRightY(y + height);
	        
	        return rect;
	    }
		
		@SuppressWarnings("deprecation")
		private static InputStream createVisualSignature(PDDocument srcDoc,int pageNum,PDRectangle rect,String tickImagePath,String nameToShowInSignature,String locationToShowInSignature,
				String dateToShowInSignature,String reasonForSignatureSign) throws IOException
	    {
					// Builds a separate one-page PDF, sized like the target page, whose only field
					// is a signature widget at rect with a drawn appearance; PDFBox takes it as
					// the visual template. Returns null if building fails, while errors during
					// drawing are only logged and the partly drawn template is still returned.
					System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Creating visual Signature box");			
				
					PDDocument doc = new PDDocument();
					
					try 
					{
					File imageFile = new File(tickImagePath);
					
					PDPage page = new PDPage(srcDoc.getPage(pageNum - 1).getMediaBox());
					doc.addPage(page);
					
					// Create a new empty signature field and add it to the document
				        
				    PDAcroForm acroForm = new PDAcroForm(doc);
				    doc.getDocumentCatalog().setAcroForm(acroForm);
				    PDSignatureField widget_signatureField = new PDSignatureField(acroForm);
				    PDAnnotationWidget widget = widget_signatureField.getWidgets().get(0);
			        List<PDField> acroFormFields = acroForm.getFields();
			        acroForm.getCOSObject().setDirect(true);
			        acroFormFields.add(widget_signatureField);
			
			
				        // set the widget
			        	
					widget.setRectangle(rect);
					
					 // set and scale form image
					
					PDStream stream = new PDStream(doc);
					PDFormXObject form = new PDFormXObject(stream);
					PDResources res = new PDResources();
					form.setResources(res);
					form.setFormType(1);
					// The form's bounding box starts at the origin with the widget's size, so
					// drawing uses coordinates local to the stamp, and height places the first
					// text line near its top.
					PDRectangle bbox = new PDRectangle(rect.getWidth(), rect.getHeight());
					float height = bbox.getHeight();
					form.setBBox(bbox);
					
					System.out.println("Creating PDAppearance Dictionary class.");
					
					// set the appearance dictionary/Stream 
					
					PDAppearanceDictionary appearance = new PDAppearanceDictionary();
					appearance.getCOSObject().setDirect(true);
					PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());	
	        		appearance.setNormalAppearance(appearanceStream);
	        		widget.setAppearance(appearance);	
							
					try 
					{	
							
						PDPageContentStream cs = new PDPageContentStream(doc, appearanceStream);		
						
						cs.addRect(-5000, -5000, 2000, 2000);
						cs.fill();
						cs.saveGraphicsState();	
						// The tick image is drawn at a quarter of its size from the box's
						// lower-left corner, inside a saved graphics state so the scaling does not
						// carry over to the text.
						float scalingFactor = .25f;
			            cs.transform(Matrix.getScaleInstance(scalingFactor, scalingFactor));
			            PDImageXObject img = PDImageXObject.createFromFileByExtension(imageFile, doc);
			            cs.drawImage(img, 0, 0);
			            cs.restoreGraphicsState();				    
					    System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Inserting text data in pdf");	
			            PDFont font = PDType1Font.TIMES_ITALIC; 
			            cs.beginText();
			            cs.setFont(font, 8);			    
			            // Text starts 8 points from the left and 8 below the top with 8-point
			            // leading, e.g. a 40-high box puts the first baseline at y 32 and later
			            // lines at 24, 16 and 8.
			            cs.newLineAtOffset(8,height-8);
			            cs.setLeading(8);					            
					      
					    // Each line is written only when its value is non-blank; the heading and
					    // the name appear together.
					    if(nameToShowInSignature!=null && !nameToShowInSignature.trim().isEmpty())
					    {	
					    	cs.showText("Digitally Signed by:");	
						    cs.newLine();					    	
						    cs.showText("Name:"+nameToShowInSignature);					        
					    } 
					    
					    if(locationToShowInSignature!=null && !locationToShowInSignature.trim().isEmpty())
					    {					        
					    	 cs.newLine();
					        cs.showText("Location:"+locationToShowInSignature);
					    }
					    
					    if(reasonForSignatureSign!=null && !reasonForSignatureSign.trim().isEmpty())
					    {					        
					    	 cs.newLine();
					        cs.showText("Reason:"+reasonForSignatureSign);
					    }
				
					   
					    // The date line is added only if name, location or reason was shown, so a
					    // stamp with none of them shows the image alone.
					    if((nameToShowInSignature!=null && !nameToShowInSignature.trim().isEmpty()) || (locationToShowInSignature!=null && !locationToShowInSignature.trim().isEmpty()) || (reasonForSignatureSign!=null && !reasonForSignatureSign.trim().isEmpty()))
					    {
					     cs.newLine();
					     cs.showText("Date:"+ dateToShowInSignature.trim());
					    }					           
					    cs.endText();
					    cs.close();
					    System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Data inserted succsfully in signature box");	
					    
			        	} 
					catch(Exception e) 
					{
						e.printStackTrace();
	        		}
					
		        		
		        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        	// The template is serialized to memory and handed back as a stream, so closing
		        	// doc in finally does not affect the returned bytes.
		        	doc.save(baos);
		        	return new ByteArrayInputStream(baos.toByteArray());
					} 
					catch(Exception e)
					{
						e.printStackTrace();
						return null;
					}
					finally
					{
						doc.close();
					}		        
				}	

		
		/***
		 *this method taking care of pdf encryption,
		 * 
		 * 
		 */
		
		private static synchronized String encryptPdf(String pdfServerPath, String savedEncryptedPdfPath,String pdfPassword,String pdfOriginalName)
		throws IOException
		{					
			
            // Writes <base>_encrypt.pdf into savedEncryptedPdfPath, which must end with a
            // separator, e.g. "/data/in/" and "a.pdf" give "/data/in/a_encrypt.pdf". The source is
            // loaded without a password, and the class lock lets only one encryption run at a
            // time.
            String encryptedPdfName = savedEncryptedPdfPath+pdfOriginalName.substring(0, pdfOriginalName.lastIndexOf(".")) + "_encrypt.pdf";	    
            PDDocument doc=null;		    
				try 
				{
					doc = PDDocument.load(new File(pdfServerPath));
				} 
				catch (IOException e) 
				{	
					System.out.println("encrypting pdf document");
					e.printStackTrace();
					throw e;
				}		    
			    
			    if(pdfPassword!=null && !pdfPassword.trim().isEmpty())
			    {			    	
			    	// The same password serves as owner and user password, with a 128-bit key and
			    	// printing denied; with a blank password the copy is saved unprotected under
			    	// the same name.
			    	AccessPermission ap = new AccessPermission();	    	    
					ap.setCanPrint(false);			
					
					// Create the Standard protection policy
					
					StandardProtectionPolicy spp = new StandardProtectionPolicy(pdfPassword, pdfPassword, ap);
					
					// Define the length of the key used to encrypt document.
					spp.setEncryptionKeyLength(128);
					spp.setPermissions(ap);
					
					 // Protect/encrypt the document with the given password as owner and user password
					doc.protect(spp);				    	    
			    }
				
				System.out.println("Original encrypted pdf path:"+encryptedPdfName);
					doc.save(encryptedPdfName);				
					doc.close();
				    System.out.println("encrypted succesfully");	 
				    return encryptedPdfName;    
				}			
				
				
				/**
				 * Signs the request XML with the key under alias in the PKCS#12 file through
				 * SignRequestXml; on failure the exception message is returned in place of the
				 * signed XML.
				 */
				public String getSignInReqXmlUsingP12(String unsignedReqXml, String p12CertificatePath,
						String p12CertiPwd, String alias) 
				{
					 String signedEsignRequestXml;
					 
					 SignRequestXml signRequestXml;
					try {
						
						signRequestXml = new SignRequestXml();
						
						
						signedEsignRequestXml =  signRequestXml.signXML(unsignedReqXml, true, p12CertificatePath, p12CertiPwd, alias);	
						
					} catch (Exception e) {
						e.printStackTrace();
						return e.getMessage();
					}
					
					return signedEsignRequestXml;
				}	

		

}
