/*
 * Runs a two-pass PDF eSign flow with PDFBox. In the first pass, the PDF (or a password-protected
 * copy of it) is loaded and given a visible signature field. An incremental save then calls back
 * into sign(), which writes the bytes to be signed to a temp file, hashes them into docHashMap and
 * returns fixed bytes. That hash, with a random document id and a timestamp, goes into an unsigned
 * request XML and two text files. In the second pass, getSignOnPdf rebuilds the same id, sign date
 * and stamp, puts the returned signature in the static PdfSigneture map and saves again, so sign()
 * hands those bytes to PDFBox. Static fields carry the temp location and the signature between
 * callers and sign(), so both incremental saves run under the class lock.
 */
package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.controller.GenrateXMLController;
import com.ixrotia.esign.preverifiedNo.model.SaveIncrementalSignObject;
import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.HashGenerator;
import com.ixrotia.esign.preverifiedNo.util.SignRequestUsingP12Xml;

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
 * The class is its own SignatureInterface: every addSignature call here passes this, so PDFBox
 * calls sign() during the later saveIncremental and not during addSignature.
 */
public class EsignServiceForUnsignedReqXml implements SignatureInterface {

	/**
	 * Signature options of the latest addSignature call. Each pass reassigns them, and all callers
	 * of one instance share them.
	 */
	public SignatureOptions options = null;
	/**
	 * Signature bytes keyed by integer. When key 1 holds bytes, sign() returns them unchanged, so
	 * this map decides whether a save is the hash pass or the final signing pass. It is filled and
	 * cleared only by getSignOnPdf while it holds the class lock, which saveIncrementalForHash
	 * also needs.
	 */
	public static Map<Integer, byte[]> PdfSigneture = new TreeMap<Integer,byte[]>();
	
	/**
	 * Each hash-pass call to sign() replaces this map. Its key is a whole InputHash XML element
	 * carrying the hash, and its value is "0". getUnsignedRequestXml reads it straight after the
	 * save while still holding this instance's lock.
	 */
	public TreeMap<String, String> docHashMap = null;
	

	/**
	 * Suffixes of the two text files written next to the PDF in the first pass; for "a.pdf" they
	 * give "a_calTimeStamp.txt" and "a_documentIds.txt".
	 */
	public final String TIME_STAMP = "_calTimeStamp.txt";
	public final String DOCUMENT_ID = "_documentIds.txt";
	
	/**
	 * Separators used only by sign() to join the temp directory and file name, chosen from the
	 * os.name property.
	 */
	public static final String DIR_PATH_WINDOWS = "\\" ;
	public static final String DIR_PATH_LINUX = "/" ;
	
	/**
	 * saveIncrementalForHash sets these just before saveIncremental and resets them to null in its
	 * finally block. sign() reads them to place its temp file, so they hold usable values only
	 * during a hash-pass save.
	 */
	public static String pdfNameForSigning = null;
	public static String pdfTempPathForSigning = null;
	/**
	 * Recreated on each hash-pass call. It holds the "dir/name" entry only while saveIncremental
	 * runs and is set to null afterwards.
	 */
	private static ArrayList<String> pendingSaves = null;

    /**
     * Runs the hash pass and returns the unsigned request XML. Most failures come back as the
     * exception message or a fixed error text instead of being thrown, so callers must tell a
     * message from XML by its content. On success it has also written the document id and
     * timestamp files that the signing pass depends on.
     */
    public String getUnsignedRequestXml(String aadhaar, String pdfReadServerPath,
        String aspId, String authMode, String responseUrl, String tickImagePath, int serverTime, int pageNumberToInsertStamp, 
        String name, String location, String reasonForSign, int xCo_ordinates, int yCo_ordinates, int signatureWidth, int signatureHeight,
         String pdfPassword,String txn, String respSignatureType) throws IOException, Exception 
        {
        EsignCommonFuntion l_comFunFir = new EsignCommonFuntion();
        String l_slash = new String();
        String pdfFileName = new String();
        String inputWorkingPDFPath = new String();
        List<Long> documentIds = new ArrayList<Long>();
        List<String> calTimeStamp = new ArrayList<String>();
        ConcurrentHashMap<String, String> mapObjectForProcessing = new ConcurrentHashMap<String, String>();
        String pdfAbsolutePath = new String();
        FileOutputStream fos = null;
        String nameToShowInSignature = name;
        String locationToShowInSignature = location;
        String reasonForSignatureSign = reasonForSign;
        
        /*
         * Encrypting PDF if a password is given.
         */
        String pdfPasswordForEncryption = null;
        boolean isPasswordPresent = false;
        /*
         * Check pdf password
         */
        if (pdfPassword != null && !pdfPassword.trim().isEmpty()) {
            pdfPasswordForEncryption = pdfPassword.trim();
            isPasswordPresent = true;
        }
        // Page 1 is the fallback whenever the requested page number is zero or beyond the page
        // count.
        int pageNumToStamp = 1;// set by default 1
       /*
        *  Get the absolute path of the pdf.
        */
        String pdfInputPath = new String(pdfReadServerPath.trim());
        File pdfFile = null;
        // The extension test is case-sensitive: "scan.PDF" is rejected with a message string
        // instead of being processed.
        try {
            /*
             * Create a file object of the pdf. 
             * */
            pdfFile = new File(pdfInputPath);
            /*
             * Check filetype as pdf. Not a very fool proof mechanism but still... 
             * */
            if (!pdfFile.getName().endsWith(".pdf")) {
                System.out.println(pdfFile.getName() + " : Not a pdf File");
                return pdfFile.getName()
                    + " : Not a valid pdf File. Please input proepr & valid qualified pdf path including pdf name with extension.";
            } else {
                // The separator comes from the path itself, and a forward slash wins over a
                // backslash. For example, "/data/in/a.pdf" gives "/" and "C:\docs\a.pdf" gives
                // "\". Only a path with neither falls back to the os.name property.
                if (pdfInputPath.contains("/")) {
                    l_slash = "/";
                } else if (pdfInputPath.contains("//")) {
                    l_slash = "//";
                } else if (pdfInputPath.contains("\\")) {
                    l_slash = "\\";
                } else {
                    System.out.println("Path is getting as per OS detection");
                    if (System.getProperty("os.name").equalsIgnoreCase("windows")) {
                        l_slash = "\\";
                    } else {
                        l_slash = "/";
                    }
                }
            }
        } 
        /*
         * Catch any exception at this stage and return value to the caller.
         */
        catch (Exception e) {
            e.printStackTrace();
            // Errors in this step are returned as the message text, not thrown.
            return e.getMessage();
        }
        
        String pdfPathTemp = new String();
        
        String pdfNameForSigningTemp = new String();
        
         /*
         * Initialize a PDDocument from null. We will load actual PDF in this Object.
         * */
        PDDocument doc = null;
        // This instance's lock is held while the directory is derived and the optional encrypted
        // copy is written. encryptPdf is static synchronized, so copies started from different
        // instances are written one at a time as well.
        synchronized (this){
            /*
             * Work on an encrypted copy of the pdf when a password is given,
             * otherwise on the input pdf itself.
             */
            String pdfOriginalName = new File(pdfInputPath).getName();
            // Directory without its trailing separator, e.g. "/data/in/a.pdf" gives "/data/in". A
            // bare file name has no separator, so lastIndexOf returns -1 and substring throws;
            // this sits outside any try, so the exception leaves the method.
            pdfAbsolutePath = pdfInputPath.substring(0, pdfInputPath.lastIndexOf(l_slash));
            // The encrypted copy is saved in the same directory as "<stem>_encrypt.pdf", e.g.
            // "/data/in/a_encrypt.pdf". All later work in this pass loads that copy instead of the
            // original.
            if (isPasswordPresent) {
                /*
                 * Encrypting Pdf and saving it next to the original pdf.
                 * */
                String encryptInputWorkingPdfPath = encryptPdf(pdfInputPath, pdfAbsolutePath + l_slash,
                    pdfPasswordForEncryption, pdfOriginalName);
                inputWorkingPDFPath = new String(encryptInputWorkingPdfPath);
            } else {
                inputWorkingPDFPath = pdfInputPath;
            }
        }
        /* pkcs7, rawRsa, rawEcdsa*/
        String respSigType = "pkcs7"; //default asp sign type is defined as pkcs7
        System.out.println("ASP provided response signature type:"+respSignatureType);
        // Only the exact lowercase values pkcs7, rawrsa and rawecdsa are accepted; anything else,
        // such as "RawRsa", keeps the default pkcs7.
        if (respSignatureType != null && !respSignatureType.trim().isEmpty()){
        	if(respSignatureType.equals("pkcs7") || respSignatureType.equals("rawrsa") || respSignatureType.equals("rawecdsa")){
        		 respSigType = respSignatureType;
        		 System.out.println("Response signature type: "+respSigType);
        	}
        }
        
        String internalTxn = null;
        // A non-blank transaction id is kept unless it contains &, < or >; otherwise a generated
        // one is used. For example, "T-100" is kept and "A&B" is replaced.
        if (txn != null && !txn.trim().isEmpty()) {
            /* &, < and > are not supported inside the transaction id. */
        	if (txn.contains("&") || txn.contains("<") || txn.contains(">")) {
                System.out.println("False: Calling internal txn");
                txn = EsignCommonFuntion.generateTXN();
            } else {
                System.out.println("True: Calling ASP txn: " + txn);
            }
        } else {
            System.out.println("Empty or blank: Calling internal txn");
            txn = EsignCommonFuntion.generateTXN();
        }
        // From here on txn is never blank, so the trim below always gets a value.
        internalTxn = txn;
        try {
           
            /*
             * Print the file which is been accessed by pdf box.
             * */
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog() + "] :" + 
                "Inside " + "geteSignRequestXml" + " Method " + "- Input by user - inputWorkingPDFPath = [ "
                + inputWorkingPDFPath + " ]");
            /*
             * Ceating OuputTempPdf file names which will be embedded with Watermark or Signature.
             */
            pdfFileName = pdfFile.getName();
            // Recomputed from the working path. The encrypted copy sits in the same directory, so
            // the value stays the same. pdfFileName is still the original name, so temp and text
            // files use the original stem even when the encrypted copy is loaded.
            pdfAbsolutePath = inputWorkingPDFPath.substring(0, inputWorkingPDFPath
                .lastIndexOf(l_slash));
            System.out.println("Inside " + "geteSignRequestXml" + " Method " + "- " + "- pdfAbsolutePath = [ "
                + pdfAbsolutePath.trim() + " ] + pdf Name=[" + pdfFileName.trim() + "]");
            /*
             * Current PDF Name & Its Path is being put on MAP Object mapObjectForProcessing as in
             * Concurrent Env. these values will be remaining in the sameseq due to MAP
             * Object
             */
            mapObjectForProcessing.put(inputWorkingPDFPath, pdfAbsolutePath.trim());
            FileInputStream tickImage = null;
            if ((tickImagePath != null)) {
                // The stream feeds PDVisibleSignDesigner below and is closed right after the
                // designer is built.
                tickImage = new FileInputStream(tickImagePath);
            }
            System.out.println("Output file Path = ["+pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+" ]");
            File input = new File(inputWorkingPDFPath);
            System.out.println();
            System.out.println("Temp PDF file path:" + pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_encryptTemp.pdf");
            // "<stem>_encryptTemp.pdf" receives the incremental save of the hash pass. Opening it
            // here creates or truncates the file before the PDF is even loaded.
            File outFile = new File(pdfAbsolutePath+l_slash+pdfFileName.substring(0, pdfFileName.lastIndexOf("."))+"_encryptTemp.pdf");
            fos = new FileOutputStream(outFile);
            /*
             * Logger statements
             */
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                + "] : Loading pdf document in pdfbox");
            if (isPasswordPresent) {
                // The working copy was encrypted with this password, so loading needs it too.
                doc = PDDocument.load(input, pdfPasswordForEncryption);
            } else {
                doc = PDDocument.load(input);
            }
            /*
             * Initialize the PDSignature Object
             */
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            // With the detached PKCS#7 subfilter, the signature contents hold a PKCS#7 structure
            // over the document's byte ranges, not the document itself.
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            /*
             * Create a default calendar instance to create a time stamp.
             */
            Calendar cal = GregorianCalendar.getInstance();
            SimpleDateFormat p_simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Formatting to yyyyMMdd_HHmmss and parsing back below cuts the time to whole seconds.
            // That is the same value getSignOnPdf rebuilds from the stored string, so both passes
            // can reach an identical sign date.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar
                    .getInstance().getTime());
            try {
                /* origin time */
                cal.setTime(p_simpleDate.parse(timeStamp));
                /*
                 * adding minutes as server time to the origin to get the updated time after every minute
                 */
                cal.add(Calendar.MINUTE, serverTime); 
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calendar's Date.toString text is what the stamp shows as Date.
            String dateToShowInSignature = cal.getTime().toString();
            System.out.println("Original Time:" + p_simpleDate.parse(timeStamp));   
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog() + 
                "] :DateToShowInSignature:"+dateToShowInSignature);
            signature.setSignDate(cal);
            // Random id from 1000 to 9999: Math.random() lies in [0,1), times 9000 gives up to
            // just under 9000, the cast truncates and 1000 is added, so 0.5 gives 5500.
            // getSignOnPdf must set this same id for its bytes to match the hash.
            long docid = (long) (Math.random() * 9000.0D) + 1000L;
            doc.setDocumentId(docid);
            // Each list gets exactly one element in this pass; both are written to the text files
            // below.
            documentIds.add(docid);
            calTimeStamp.add(timeStamp);
            
            /*
             * Modifying the PDF to insert stamp into it.
             * Getting No of pages for checking whether the page number to insert the stamp
             * is not exceeding the Actual Pages in the Pdf.
             */
            PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();
            int noOfPages = doc.getNumberOfPages();
            // Set Stamp only on the page for which the page number is given. If page number is
            // not in pdf page range then stamp will be placed on first page of pdf.
          
            if (pageNumberToInsertStamp <= noOfPages && pageNumberToInsertStamp != 0) {
            	pageNumToStamp = pageNumberToInsertStamp;
                System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                        + "] :[If part] Inserting stamp on the following page number:"
                        + pageNumberToInsertStamp);
            } else {
                System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                    + "] :[Else part-Provided Page No exceed pdf Page No] Inserting stamp on the following page number:" + 1);
            }
            
            String reasonToShowInSignature = null;
            
            /*
             * Creating Rectangle of PDRectangle type to insert it into form field. This field
             * should be added to visual singature.
             */
            Rectangle2D humanRect = new Rectangle2D.Float(xCo_ordinates, yCo_ordinates,
                signatureWidth, signatureHeight);
            PDRectangle rect = createSignatureRect(doc, humanRect,pageNumToStamp);
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                    + "] : creating visible signature for stamping.");
            PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(doc, tickImage, pageNumToStamp);
            // The designer has already read the image, so the stream is closed before the
            // properties are built.
            tickImage.close();
            visibleSig.xAxis(xCo_ordinates) /* CO-ORDINATE X */
                .yAxis(yCo_ordinates) // CO-ORDINATE Y
                .zoom(100).signatureFieldName("signature");
            // These designer properties use fixed literal texts. The text actually drawn in the
            // stamp comes from the parameters passed to createVisibleSignature.
            signatureProperties.signerName("name");// name
            signatureProperties.signerLocation("location"); // location to be
            // shown in stamp
            signatureProperties.signatureReason("Security"); // signature
            // reason to be
            // shown in stamp
            signatureProperties.preferredSize(0);
            // PDFBox page indexes are zero-based, hence the minus one.
            signatureProperties.page(pageNumToStamp-1); //page number
            signatureProperties.visualSignEnabled(true); //true if visual sign is to enabled
            signatureProperties.setPdVisibleSignature(visibleSig);
            signatureProperties.buildSignature();
            try {
                if (signatureProperties.isVisualSignEnabled()) {
                    options = new SignatureOptions();
                    options.setVisualSignature(signatureProperties);
                    options.setPage(signatureProperties.getPage());
                    // This second setVisualSignature replaces the template from
                    // signatureProperties, so the stamp that gets applied is the one
                    // createVisibleSignature builds. options.setPage keeps the zero-based index
                    // from the properties.
                    options.setVisualSignature(createVisibleSignature(doc, pageNumToStamp, rect,
                            tickImagePath,nameToShowInSignature,locationToShowInSignature,dateToShowInSignature,
                            reasonForSignatureSign));
                    // Registers the signature dictionary and this callback; PDFBox calls sign()
                    // only later, during saveIncremental.
                    doc.addSignature(signature, this, options);
                } else {
                    doc.addSignature(signature, this);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                System.out.println("Inside "+"geteSignRequestXml"+" -- Error occured during Singature box creation ---- " + e1.getMessage()); 
                // A failure while building the field is returned as the exception message, with
                // nothing written to the text files.
                return e1.getMessage();
            }
            SaveIncrementalSignObject saveIncrementalObj = null;
            TreeMap<String, String> requestDocHashMap = null;
            // Holding this instance's lock keeps another call on the same instance from replacing
            // docHashMap between the save and the copy of its reference below.
            synchronized (this) {
                saveIncrementalObj = new SaveIncrementalSignObject();
                saveIncrementalObj.setPdfNameForSigning(pdfFileName);
                saveIncrementalObj
                        .setPdfTempPathForSigning(mapObjectForProcessing.get(inputWorkingPDFPath));
                // The static method takes ownership of fos and doc and closes both in its finally
                // block.
                saveIncrementalObj.setFos(fos);
                saveIncrementalObj
                        .setPDDocumentFromFile(doc);
                System.out.println(" Calling saveIncrementalForHash Method for PDF_NAME = [" + saveIncrementalObj.getPdfNameForSigning() 
                    + "] PdfTempPathForSigning = [ " 
                    + saveIncrementalObj.getPdfTempPathForSigning() + " ]");
                try {
                    // saveIncrementalForHash calls doc.saveIncremental, which calls sign() once.
                    // When it returns normally, docHashMap holds the InputHash entry for this
                    // document.
                    saveIncrementalForHash(saveIncrementalObj);
                } catch (Exception e) {
                    System.out.println("Exception in calling sign() method using saveIncrementalForHash() method:");
                    e.printStackTrace();
                    return e.getMessage();
                }
                // Only the reference is kept; a later hash pass replaces docHashMap with a new map
                // instead of changing this one.
                requestDocHashMap = docHashMap;
            }
            
            System.out.println("Inside "+"geteSignRequestXml"+" --- txt document path  ---: " + 
                pdfAbsolutePath + l_slash + pdfFileName.substring(0, pdfFileName.lastIndexOf(".")) 
                + DOCUMENT_ID + "]");
            // The id file is written only after a successful save, one UTF-8 line per id, which is
            // a single line here.
            PrintWriter writer = new PrintWriter(pdfAbsolutePath + l_slash + pdfFileName.substring(0, pdfFileName.lastIndexOf(".")) +DOCUMENT_ID, "UTF-8");
            for (Long docIds : documentIds) {
                writer.println(docIds);
            }
            writer.close();
            
            /*
             *  Persist Timestamp only for HashLogic
             */
                writer = new PrintWriter(pdfAbsolutePath + l_slash + pdfFileName.substring(0, pdfFileName.lastIndexOf(".")) +TIME_STAMP, "UTF-8");
                for (String docIds : calTimeStamp) {
                    writer.println(docIds);
                }
                writer.close();
            /*
             * Generate the unsigned request xml using the document hash.
             */
            try {
               
                System.out
                        .println("[" + EsignCommonFuntion.generateTimeStampForLog()
                                + "] :Inside Service class calling gerenate request xml");
               
                    String unsignedXml = "";
                    
                    // A blank aspId is detected only here, after the temp PDF and text files
                    // already exist, and comes back as a fixed message.
                    if (aspId != null && !aspId.isEmpty()) {
                        // The request carries the trimmed ASP id, response URL and transaction id
                        // together with the hash element from docHashMap.
                        unsignedXml = new GenrateXMLController()
                                .prepareUnsignedRequestXmlUsingHash(aadhaar, aspId.trim(),
                                		authMode, responseUrl.trim(), internalTxn.trim(), requestDocHashMap, respSigType);
                        System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                                + "] : Request xml generated succsfully");
                    } else {
                        return "ASP id should not be blank or not be null";
                    }
                
                return unsignedXml;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Inside "+"geteSignRequestXml"+" -- sub catch Error occured ---- " + e.getMessage() + "]");
                return e.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Inside "+"geteSignRequestXml"+" -- final Catch Error occured ---- " + e.getMessage() + "]");
            return e.getMessage();
        } finally {
            // This runs on every return path. When the hash pass ran, saveIncrementalForHash has
            // already closed fos and doc here.
            if(fos != null){
                fos.flush();
                fos.close();
            }
            if (doc != null) {
                doc.close();
            }
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog() + "] : geteSignRequestXml() method Finally block excuted");
        }
    }
    

    /** 
    * Overrrided method from interface for signing the document
    * 
    * @param content PDF content as inpurstream
    * 
    * @return byte array of the content 
    * 
    * @throws IOException 
    */ 
    @Override 
    public byte[] sign(InputStream content) throws IOException 
    { 
        System.out.println("inside sign method in eauthSignPDF");
        // A fresh map on each call means only the hash from the latest hash-pass save is visible.
        docHashMap = new TreeMap<String,String>();
        String PDFpath = new String();
        // These copy the statics set by saveIncrementalForHash. In the signing pass they are null,
        // but the early return below comes first.
        String l_temp_pdfPathForSign = pdfTempPathForSigning;
        String l_temp_pdfNameForSign = pdfNameForSigning;
        String dirPath = null;
        // Only an os.name equal to "windows", ignoring case, selects the backslash; any other
        // value selects "/".
        if (System.getProperty("os.name").equalsIgnoreCase("windows")) {
        	dirPath = DIR_PATH_WINDOWS;
        } else {
        	dirPath = DIR_PATH_LINUX;
        }
        byte[] bytes = null;
        // A signature under key 1 means this is the signing pass, so those bytes go straight into
        // the signature contents and no hash is made.
        if (PdfSigneture.get(1) != null) {
           System.out.println("inside sign method if block in EsignService class");  
           System.out.println("size of the sign:" + PdfSigneture.get(1).length);   
            return PdfSigneture.get(1);
        }else{
            /* Writing the content to a temp file to generate its hash */
            System.out.println("l_temp_pdfPathForSign [" + l_temp_pdfPathForSign+"] l_temp_pdfPathForSign:"+l_temp_pdfPathForSign); 
            InputStream initialStream = content;
            System.out.println("PDF Path in Sign Method For Sign= [" +l_temp_pdfPathForSign+dirPath+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf]");
            // PDFBox passes the bytes covered by the signature byte range. They are copied to
            // "<dir><sep><stem>_encryptTempSigned.pdf", e.g. "/data/in/a_encryptTempSigned.pdf",
            // and hashed from that file.
            OutputStream outputStream = new FileOutputStream(new File(l_temp_pdfPathForSign+dirPath+l_temp_pdfNameForSign.substring(0, l_temp_pdfNameForSign.lastIndexOf("."))+"_encryptTempSigned.pdf"));
            IOUtils.copy(initialStream, outputStream);
            initialStream.close();
            
            PDFpath = l_temp_pdfPathForSign+dirPath+l_temp_pdfNameForSign.substring(0,
                l_temp_pdfNameForSign.lastIndexOf(".")) + "_encryptTempSigned.pdf";
            try
            {
                String dHash = HashGenerator.genaratePDFHash(PDFpath);
                // The key is a complete InputHash element with id 1 and hashAlgorithm SHA256; the
                // request XML is built from these keys.
                docHashMap.put("<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"Document for eSign\">" + dHash + "</InputHash>", "0");
            }
            catch (IOException e)
            {
                System.out.println("Insid sign() method -- Excecption occured "+e.getMessage());
                e.printStackTrace();
                // An IOException is rethrown, which aborts saveIncremental; any other exception is
                // only printed and leaves docHashMap empty.
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally{
                if(outputStream != null){
                    // The copy is closed even when hashing fails.
                    outputStream.close();
                }
            }
            // These fixed bytes become the signature contents of the hash-pass temp file; the
            // signed file is written later by a separate save.
            bytes = "sdsdf".getBytes();
        }
        return bytes; 
    } 
     
     /** 
     * Insert external sign using saveingIncremental 
     * Initialize the required variables
     * perform syn call on  saveIncremental and perform other tasks.
     * 
     * @param threadSaveIncrementalObj pdf name, temp path, document object {@link PDDocument} and fos for FileOutputStream
     *         
     */ 
    public synchronized static void saveIncrementalForHash(final SaveIncrementalSignObject threadSaveIncrementalObj) throws IOException
    { 
        System.out.println("-------Inside saveIncrementalForHash--------");
        PDDocument doc = null; 
        FileOutputStream fos = null; 
        // As a static synchronized method it holds the class lock, so hash-pass saves across all
        // instances run one at a time and never overlap a signing-pass save.
        pendingSaves = new ArrayList<String>();
        System.out.println("syn pdf name:" + threadSaveIncrementalObj.getPdfNameForSigning());
        System.out.println("syn pdf path:" + threadSaveIncrementalObj.getPdfTempPathForSigning());
        try 
        { 
                // The statics must be set before saving, because saveIncremental calls sign(),
                // which reads them to place its temp file.
                pdfNameForSigning = threadSaveIncrementalObj.getPdfNameForSigning();
                pdfTempPathForSigning = threadSaveIncrementalObj.getPdfTempPathForSigning();
                 
                /* Getting the output file stream*/ 
                fos = threadSaveIncrementalObj.getFos();
                
                doc = threadSaveIncrementalObj.getPDDocumentFromFile();
                /* Save the incremental changes*/ 
                System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()+ 
                "] :Inside saveIncrementalForHash - Before calling actual saveIncremental----");
                pendingSaves.add(threadSaveIncrementalObj.getPdfTempPathForSigning() + "/"
                   + threadSaveIncrementalObj.getPdfNameForSigning());
                // Writes the incremental update to the caller's stream and calls sign() once with
                // the signed byte ranges.
                doc.saveIncremental(fos);
                pendingSaves.remove(threadSaveIncrementalObj.getPdfTempPathForSigning() + "/"
                   + threadSaveIncrementalObj.getPdfNameForSigning());
                System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()+ 
                "] Inside saveIncrementalForHash() - After calling actual saveIncremental----");
        } 
        catch (IOException e) 
        { 
           e.printStackTrace();
           throw e;
        }finally{ 
            try 
            { 
                // The caller's stream and document are closed and the statics cleared on every
                // exit, so the passed object cannot be saved again.
                pendingSaves = null; 
                fos.flush(); 
                if(fos != null){
                    fos.close(); 
                }
                doc.close(); 
                pdfNameForSigning = null;
                pdfTempPathForSigning = null;
            } 
            catch (IOException e) 
            { 
               e.printStackTrace();
            } 
        }
    } 
    
    
    /**
     * Signing pass. It reopens the same working PDF and restores the document id, sign date and
     * stamp from the first pass, so the signed byte ranges match the hash sent in the request. It
     * then saves to "<stem>_signedFinal.pdf" with the signature from responseSignatures. The stamp
     * inputs (page, coordinates, size, name, location, reason, image, serverTime) must match the
     * first pass. Errors are thrown, not returned.
     */
    public void getSignOnPdf(Map<Integer, byte[]> responseSignatures, List<Long> documentIds,
            List<String> calTimeStamp, String originalPdfReadServerPath, String tickImagePath,
            int serverTime, int pageNumberToInsertStamp, String name, String location,
            String reasonForSign, int xCo_ordinates, int yCo_ordinates, int signatureWidth,
            int signatureHeight, String pdfPassword,String internal_outputFinalPdfPath) throws Exception {
        String pdfFileName = new String();
        EsignCommonFuntion l_comFunFir = new EsignCommonFuntion();
        String l_slash = new String();
        String originalPDFPath = new String(originalPdfReadServerPath.trim());
        try {
            // Same separator rule as the first pass: a forward slash wins, then a backslash, then
            // os.name.
            if (originalPDFPath.contains("/")) {
                l_slash = "/";
            } else if (originalPDFPath.contains("//")) {
                l_slash = "//";
            } else if (originalPDFPath.contains("\\")) {
                l_slash = "\\";
            } else {
                System.out.println("Path is getting as per OS detection");
                if (System.getProperty("os.name").equalsIgnoreCase("windows")) {
                    l_slash = "\\";
                } else {
                    l_slash = "/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String pdfPathTemp = new String();
        
        	boolean isCorrectPDFOutputPath = false;
        	String aspOutputPdfServerPath = null;
        	synchronized(this){
				// A non-empty output path that is not an existing regular file is used as the
				// output directory; this includes a path that does not exist yet. For example, an
				// existing directory "/out" gives "/out/a_signedFinal.pdf", while "/out/x.pdf" as
				// an existing file falls back to the working PDF's directory.
				if (internal_outputFinalPdfPath != null && !internal_outputFinalPdfPath.isEmpty()) {
						System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog() + 
								"] :1-->  outputFinalPdfPath is: " + internal_outputFinalPdfPath);
						File checkPDFOutputPath = new File(internal_outputFinalPdfPath);
						// true if File, false if is a diretory
						if (!(checkPDFOutputPath.isFile())) { 
				     		isCorrectPDFOutputPath = true;
				     		aspOutputPdfServerPath = internal_outputFinalPdfPath;
						} else {
							System.out.println("1--> Please provide directory path for outputFinalPdfPath: " + internal_outputFinalPdfPath);
						}
             	         
         		} else {
         			System.out.println(" 1--> outputFinalPdfPath is empty or null: " + internal_outputFinalPdfPath);
         		}
         	}
         
        String pdfPasswordForEncryption = null;
        boolean isPasswordPresent = false;
        String inputWorkingPDFPathForPageCheck;
        synchronized (this) {
            /*
             * Check pdf password
             */
            if (pdfPassword != null && !pdfPassword.trim().isEmpty()) {
                 pdfPasswordForEncryption = pdfPassword.trim();
                 isPasswordPresent = true;
             }
             File file = new File(originalPDFPath);
             String pdfOriginalName = file.getName();
             String pdfAbsolutePath = originalPDFPath.substring(0, originalPDFPath.lastIndexOf(l_slash));
                 
             if (isPasswordPresent) {
                 /*
                  * Encrypting Pdf and saving it next to the original pdf.
                  * */
                 String encryptInputWorkingPdfPath = encryptPdf(originalPDFPath, pdfAbsolutePath + l_slash, 
                     pdfPasswordForEncryption, pdfOriginalName);
                 inputWorkingPDFPathForPageCheck = new String(encryptInputWorkingPdfPath);
              } else {
                  inputWorkingPDFPathForPageCheck = originalPDFPath;
              }
          }
        List<String> unSignedFilesList =  new ArrayList<String>();
        String inputWorkingPDFPath = new String();
        File file=new File(inputWorkingPDFPathForPageCheck);
        pdfFileName = file.getName();
        String pdfAbsolutePath = null;  
        FileOutputStream fos = null;
        String nameToShowInSignature = name;
        String locationToShowInSignature = location;
        String reasonForSignatureSign = reasonForSign;
        PDDocument dDocumentFinal = null;
        try {
          pdfAbsolutePath = inputWorkingPDFPathForPageCheck.substring(0,(inputWorkingPDFPathForPageCheck.lastIndexOf(l_slash)));
          System.out.println("inside getSignOnMethod pdfAbsolutePath:"+pdfAbsolutePath);
          // The list holds one name, so the loop below runs once with i = 0 and reads index 0 of
          // documentIds and calTimeStamp.
          unSignedFilesList.add(pdfFileName);
        System.out.println("inside getSignOnMethod pdfFileName:"+pdfFileName);
        for (int i = 0; i < unSignedFilesList.size(); i++) {
            // The tick image is opened on each iteration and closed once the designer has read it.
            FileInputStream tickImage = new FileInputStream(tickImagePath);
            String PDFpath = pdfAbsolutePath+l_slash+unSignedFilesList.get(i);
            System.out.println("Inside for PDFpath: "+PDFpath);
            // The output name derives from the working file, e.g. "a.pdf" gives
            // "a_signedFinal.pdf", and an encrypted "a_encrypt.pdf" gives
            // "a_encrypt_signedFinal.pdf".
            String signedFileName = unSignedFilesList.get(i).substring(0, unSignedFilesList.get(i).lastIndexOf("."))+"_signedFinal.pdf";
            File outFile = null;
            if (isCorrectPDFOutputPath) {
            		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+
                    "] :if condition Final PDF ouptut Path: "+ aspOutputPdfServerPath +l_slash+signedFileName);
                outFile = new File(aspOutputPdfServerPath+l_slash+signedFileName);
                fos = new FileOutputStream(outFile);
            } else {
            		System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+
                    "] :else condition Final PDF ouptut Path: "+ pdfAbsolutePath +l_slash+signedFileName);
            		outFile = new File(pdfAbsolutePath+l_slash+signedFileName);
            		fos = new FileOutputStream(outFile);
            }
            PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();
            if (isPasswordPresent) {
                dDocumentFinal = PDDocument.load(new File(PDFpath), pdfPasswordForEncryption);
            } else {
                dDocumentFinal = PDDocument.load(new File(PDFpath));
            }
            PDSignature pdsignature = new PDSignature();
            pdsignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            pdsignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            /* date signed */
            Calendar cal = GregorianCalendar.getInstance();
            SimpleDateFormat l_simpleDateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The stored first-pass timestamp is parsed back and shifted by the same serverTime
            // minutes, giving the sign date used when the hash was made.
            String timeStamp = calTimeStamp.get(i);
            try {
                /* origin time */
                cal.setTime(l_simpleDateFormater.parse(timeStamp));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            /*
             * adding minutes as server time to the origin to get the updated time after every minute
             */
            cal.add(Calendar.MINUTE, serverTime);
            pdsignature.setSignDate(cal);
            // Restoring the first-pass document id keeps the written document ID the same as when
            // the hash was computed.
            dDocumentFinal.setDocumentId(documentIds.get(i));
            
            String dateToShowInSignature = cal.getTime().toString();
            System.out.println("original time:" + l_simpleDateFormater.parse(timeStamp));  
            System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :dateToShowInSignature:"+dateToShowInSignature);
            /* pageNumberToInsertStamp */
            int noOfPages = dDocumentFinal.getNumberOfPages();
            // Set Stamp only on the page for which the page number is given. If page number is
            // not in pdf page range then stamp will be placed on first page of pdf.
            int actual_pageNumForStamp = 1;
            // Same page rule as the first pass: zero or a number beyond the page count gives page
            // 1.
            if (pageNumberToInsertStamp <= noOfPages && pageNumberToInsertStamp != 0) {
                actual_pageNumForStamp = pageNumberToInsertStamp;
                System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+
                    "] :[If part] Inserting stamp on the following page number:" + pageNumberToInsertStamp);
            } else {
                System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+
                    "] :[Else part] Inserting stamp on the following page number:" + actual_pageNumForStamp);
            }
            String reasonToShowInSignature = null;
            Rectangle2D humanRect = new Rectangle2D.Float(xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight);
            // Same rectangle arithmetic as the first pass, so the widget lands where the hashed
            // version placed it.
            PDRectangle rect = createSignatureRect(dDocumentFinal, humanRect,actual_pageNumForStamp);
            PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(dDocumentFinal,tickImage, actual_pageNumForStamp);
            tickImage.close();
            visibleSig.xAxis(xCo_ordinates) /* CO-ORDINATE X */
                .yAxis(yCo_ordinates) // CO-ORDINATE Y
                .zoom(-95).signatureFieldName("signature");
            signatureProperties.signerName("name");
            signatureProperties.signerLocation("location");
            signatureProperties.signatureReason("Security");
            signatureProperties.preferredSize(0);
            // Zero-based page index for PDFBox.
            signatureProperties.page(actual_pageNumForStamp-1);
            signatureProperties.visualSignEnabled(true);
            signatureProperties.setPdVisibleSignature(visibleSig);
            signatureProperties.buildSignature();
            /* register signature dictionary and sign interface */
            try {
                System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+
                    "] :Inside getSignOnPdf method try block register signature dictionary and sign interface");
                if (signatureProperties.isVisualSignEnabled()) {
                     options = new SignatureOptions();
                    options.setVisualSignature(signatureProperties);
                    options.setPage(signatureProperties.getPage());
                    // As in the first pass, this replaces the template from signatureProperties
                    // with the one createVisibleSignature builds from the same inputs.
                    options.setVisualSignature(createVisibleSignature(dDocumentFinal, actual_pageNumForStamp, rect, 
                        tickImagePath,nameToShowInSignature,locationToShowInSignature,dateToShowInSignature,
                        reasonForSignatureSign));
                    // This registers the callback only; the returned signature is inserted during
                    // the incremental save below.
                    dDocumentFinal.addSignature(pdsignature, this, options);
    
                } else {
                    dDocumentFinal.addSignature(pdsignature, this);
                }
            } catch (Exception e) {
                System.out.println("Inside getSignOnPdf sub exception block at addSignature:" + e +  "error :" + e.getMessage());
                e.printStackTrace();
                throw e;
            }
            SaveIncrementalSignObject saveIncrementalSignObject = null;
            synchronized (EsignServiceForUnsignedReqXml.class) {
                saveIncrementalSignObject = new SaveIncrementalSignObject();
                saveIncrementalSignObject.setFos(fos);
                saveIncrementalSignObject.setPDDocumentFromFile(dDocumentFinal);
                System.out.println(" Inside getSignOnPdf Method - Calling to the saveIncrementalForSign --------");
                // The incoming signature is copied into the shared signature map just before
                // saving, so sign() returns those bytes on this pass; the map is emptied again
                // before the class lock, which the hash pass also takes, is released.
                PdfSigneture.clear();
                PdfSigneture.putAll(responseSignatures);
                // During this save sign() returns the entry under key 1, the only key it reads, so
                // responseSignatures must hold the signature there.
                saveIncrementalForSign(saveIncrementalSignObject);
                PdfSigneture.clear();
            }
        }
        } catch (Exception e) {
            e.printStackTrace(); 
            System.out.println("Inside getSignOnPdf method -- Exception block" + e.getMessage());
            throw e;
        }finally{
            synchronized (EsignServiceForUnsignedReqXml.class) {
                // Clearing again under the lock covers a failure between putAll and the clear
                // above, so a later hash pass never finds a leftover signature.
                PdfSigneture.clear();
            }
            inputWorkingPDFPath = null;
            // saveIncrementalForSign closes only the document, so this is where the output stream
            // gets closed.
            if(fos != null){
               fos.flush();
               fos.close();
            }
            if (dDocumentFinal != null) {
               dDocumentFinal.close();
            }
        }
    }
    
    
    
    /** 
    * Insert external sign using saveingIncremental 
    * Initialize the required variables
    * perform syn call on  saveIncremental and perform other tasks.
    * 
    * @param p_SaveIncrementalObj document object {@link PDDocument} including fos for FileOutputStream
    *         
    */ 
   public synchronized static void saveIncrementalForSign(final SaveIncrementalSignObject p_SaveIncrementalObj) throws IOException
   { 
       EsignCommonFuntion p_commFun = new EsignCommonFuntion();
       System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :--------Inside saveIncrementalForSign -----");
       PDDocument docFinal = null;
       try 
       { 
               // The class lock taken by this static synchronized method serializes signing saves
               // with hash-pass saves. The stream is not closed here; only the document is, in the
               // finally block.
               docFinal = p_SaveIncrementalObj.getPDDocumentFromFile();
               docFinal.saveIncremental(p_SaveIncrementalObj.getFos());
       } catch (Exception e) 
       { 
           System.out.println("--------Inside saveIncrementalForSign ----- Error "+e.getMessage());
           e.printStackTrace();
           throw e;
       }finally{ 
           try 
           { 
               docFinal.close();
           }catch (Exception e) 
           { 
               System.out.println("--------Inside saveIncrementalForSign ----- Finally "+e.getMessage());
               e.printStackTrace();
           } 
       }
   } 
//   ----------------------------------------------Visual Signature------------------------------
   /**
    * Create a Rectangle using the x,y,width and height parameters.
    *
    * @param doc The document where the Rectangle will be placed.
    * @param humanRect The Rectangle object that is used to store x,y cordinates,width and height parameters.
    * @param pageNumToStamp The page number on which the the Signature Appearance will be displayed.
    *
    * @return The new Rectangle object the PdfRectangel holds same data as humanRect in PdfRectangle need be sure that rectangle is not inverted in the bounding box
    */
   private static PDRectangle createSignatureRect(PDDocument doc, Rectangle2D humanRect,int pageNumToStamp)
   {
       // x counts from the right page edge and y from the bottom. On a 612-wide page with x=100,
       // y=50, width=150 and height=40, the rectangle runs from 362 to 512 in x and from 50 to 90
       // in y.
       float x = (float) humanRect.getX();
       float y = (float) humanRect.getY();
       float width = (float) humanRect.getWidth();
       float height = (float) humanRect.getHeight();
       // Zero-based page lookup; pageNumToStamp has already been checked against the page count by
       // the callers.
       PDPage page = doc.getPage(pageNumToStamp-1);
       PDRectangle pageRect = page.getMediaBox();
       PDRectangle rect = new PDRectangle();
       rect.setUpperRightX(pageRect.getWidth() - x);
       rect.setLowerLeftX(pageRect.getWidth() - x - width);
       rect.setLowerLeftY(y);
       rect.setUpperRightY(y + height);
       return rect;
   }

   /**
    * Create Visible signature
    * 
    * @param srcDoc The internal IO document variable.
    * @param pageNum the page to add the signature to.
    * @param rect The signature rectangle.
    * @param tickImagePath Path of the image shown in the signature box.
    * 
    * @return The ByteArrayInputStream the output data in the
    * form of bytes as returned, or null on error.
    *
    * @throws IOException If we cannot set the visible signature
    */
   private static InputStream createVisibleSignature(PDDocument srcDoc, int pageNum, PDRectangle rect,
           String tickImagePath,String nameToShowInSignature,String locationToShowInSignature,
           String dateToShowInSignature,String reasonForSignatureSign) throws IOException
          {
              System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Creating visual Signature box");
              try
              {
                  
                  // The template is a separate one-page document whose signature widget and
                  // appearance PDFBox copies into the target when addSignature reads this stream.
                  File imageFile = new File(tickImagePath);
                  /*
                   *  Do not load the Orignal pages , else it will encrypt the original pdf while saving the raw pdf bytes.
                   */
                  PDDocument srcDoc2 = new PDDocument();
                  final PDPage origPage = srcDoc.getPage(pageNum - 1);
                  // Create a new PDPage with same size of the signing page number
                  PDPage page = new PDPage(origPage.getMediaBox());
                  srcDoc2.addPage(page); //Added page
                  PDAcroForm acroForm = new PDAcroForm(srcDoc2);
                  srcDoc2.getDocumentCatalog().setAcroForm(acroForm);
                  PDSignatureField signatureField = new PDSignatureField(acroForm);
                  PDAnnotationWidget widget = signatureField.getWidgets().get(0);
                  List<PDField> acroFormFields = acroForm.getFields();
                  // The AcroForm dictionary is marked direct, so PDFBox writes it inline instead
                  // of as a separate indirect object.
                  acroForm.getCOSObject().setDirect(true);
                  acroFormFields.add(signatureField);
     
                  // The widget takes the rectangle from createSignatureRect, placing the stamp on
                  // the page.
                  widget.setRectangle(rect);
     
                  PDStream stream = new PDStream(srcDoc2);
                  PDFormXObject form = new PDFormXObject(stream);
                  PDResources res = new PDResources();
                  form.setResources(res);
                  form.setFormType(1);
                  // The appearance bounding box starts at 0,0 with the widget's size, e.g. 150 by
                  // 40. Drawing coordinates below are relative to the widget's lower-left corner.
                  PDRectangle bbox = new PDRectangle(rect.getWidth(), rect.getHeight());
                  float height = bbox.getHeight();
                  form.setBBox(bbox);
                                     
                  System.out.println("Creating PDAppearance Dictionary class.");
                  PDAppearanceDictionary appearance = new PDAppearanceDictionary();
                  appearance.getCOSObject().setDirect(true);
                  PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());
                  appearance.setNormalAppearance(appearanceStream);
                  // The normal appearance is the form XObject that the content stream below draws
                  // into.
                  widget.setAppearance(appearance);
                  
                  
                  try 
                  {
                      PDPageContentStream cs = new PDPageContentStream(srcDoc2, appearanceStream);
                      cs.addRect(-5000, -5000, 2000, 2000);
                      cs.fill();
                      // show background image
                      // save and restore graphics if the image is too large and needs to be scaled
                      cs.saveGraphicsState();
                      // The quarter scale is wrapped in save and restore so it shrinks only the
                      // image, not the text. An image 400 by 200 in size is drawn 100 by 50 from
                      // the lower-left corner.
                      cs.transform(Matrix.getScaleInstance(.25f, .25f));
                      PDImageXObject img = PDImageXObject.createFromFileByExtension(imageFile, srcDoc2);
                      
                      cs.drawImage(img, 0, 0);
                      cs.restoreGraphicsState();
                      System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Inserting text data in pdf");
                      PDFont font = PDType1Font.TIMES_ITALIC;
                      cs.beginText();
                      cs.setFont(font, 8);
                      // show text
                      cs.newLineAtOffset(8 , height - 8);
                      cs.setLeading(8d);
                      // The "Digitally Signed by" and Name lines appear only for a non-blank name;
                      // Location and Reason lines each need their own non-blank value.
                      if(nameToShowInSignature != null && !nameToShowInSignature.trim().isEmpty()){
                          cs.showText("Digitally Signed by:");
                          cs.newLine();
                          cs.showText("Name:" + nameToShowInSignature);
                      }
                      if(locationToShowInSignature != null && !locationToShowInSignature.trim().isEmpty()){
                          cs.newLine();
                          cs.showText("Location:" + locationToShowInSignature);
                      }
                      if(reasonForSignatureSign != null && !reasonForSignatureSign.trim().isEmpty()){
                          cs.newLine();
                          cs.showText("Reason:" +reasonForSignatureSign);
                      }
                      // The Date line is added only when at least one of name, location or reason
                      // is non-blank, so a stamp with none of them shows only the image.
                      if((nameToShowInSignature != null && !nameToShowInSignature.trim().isEmpty())
                              || (locationToShowInSignature != null && !locationToShowInSignature.trim().isEmpty()) 
                              || (reasonForSignatureSign != null && !reasonForSignatureSign.trim().isEmpty())){
                          cs.newLine();
                          cs.showText("Date:" + dateToShowInSignature.trim());
                       }
                      cs.endText();
                      cs.close();
                      
                      System.out.println("["+EsignCommonFuntion.generateTimeStampForLog()+"] :Data inserted succsfully in signature box");
                  } 
                  catch (Exception e)
                  {
                     
                      // A drawing failure is printed only; the template is still saved with
                      // whatever was drawn before it.
                      e.printStackTrace();
                  }
                  
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  // The template is saved to memory and returned as a stream. If building the
                  // field fails, the outer catch prints the error and null is returned instead.
                  srcDoc2.save(baos);
                  srcDoc2.close();
                  return new ByteArrayInputStream(baos.toByteArray());
              }
              catch (Exception e)
              {
                
                  e.printStackTrace();
              }
              return null;
          }
// ---------------------------------------------------- pdf encryption method--------------------------------------------
   private synchronized static String encryptPdf(String pdfServerPath,
       String savedEncryptedPdfPath, String pdfPassword, String pdfOriginalName)
       throws IOException
   {
       // The copy is named from the original stem in the given directory, e.g. "/data/in/" and
       // "a.pdf" give "/data/in/a_encrypt.pdf".
       String encryptedPdfName = savedEncryptedPdfPath
           + pdfOriginalName.substring(0, pdfOriginalName.lastIndexOf("."))
           + "_encrypt.pdf";
       // Loading an existing PDF document
       PDDocument doc = null;
       try
       {
           // If loading fails, the exception is logged and thrown to the caller.
           doc = PDDocument.load(new File(pdfServerPath));
       }
       catch (IOException e)
       {
           System.out.println("encrypting pdf document");
           e.printStackTrace();
           throw e;
       }
       // A blank password skips protection, and the copy is saved without encryption under the
       // same name.
       if (pdfPassword != null && !pdfPassword.trim().isEmpty())
       {
           /*
            * Creating Access permission object for encrypiton.
            */
           AccessPermission ap = new AccessPermission();
           
           /*
            * To set printing is permitted or not. 
            */
           ap.setCanPrint(false);
           
           /*
            * prepare standard policy for password encryption.
            */
           StandardProtectionPolicy spp = new StandardProtectionPolicy(pdfPassword, pdfPassword, ap);
           /*
            * Key length i.e. 128 bits
            */
           spp.setEncryptionKeyLength(128);
           /*
            * Actually assigning access permission.
            */
           spp.setPermissions(ap);
           /*
            * Assign policy to the documnet.
            */
           doc.protect(spp);
       }
       System.out.println("Original encrypted pdf path:"+encryptedPdfName);
       // Saving overwrites any existing file of that name, which is how the signing pass replaces
       // the first pass's copy.
       doc.save(encryptedPdfName);
       doc.close();
       System.out.println("encrypted succesfully");
       return encryptedPdfName;
   }
   
   /**
    * Signs the unsigned eSign request xml using a p12 certificate.
    *
    * @param unsignedReqXml -> unsigned eSign request xml
    * @param p12CertificatePath -> Complete file path on system rather than use relative file path.
    * @param p12CertiPwd -> Password for p12 certificates
    * @param alias -> alias of the key in the p12 certificate
    * 
    * @return signed xml, or the error message on failure
    */
    public String getSignInReqXmlUsingP12(String unsignedReqXml, String p12CertificatePath, String p12CertiPwd, String alias)
        {
            System.out.println("[" + EsignCommonFuntion.generateTimeStampForLog()
                + "] :In service class signing request xml using p12 certificate");
            try
            {
                // The result is whatever SignRequestUsingP12Xml.signXML returns for the given
                // certificate file, password and alias. Any exception is turned into its message,
                // so errors come back as a string just as in getUnsignedRequestXml.
                return new SignRequestUsingP12Xml().signXML(unsignedReqXml, true, p12CertificatePath, p12CertiPwd, alias);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return e.getMessage();
            }
        }
   
}
