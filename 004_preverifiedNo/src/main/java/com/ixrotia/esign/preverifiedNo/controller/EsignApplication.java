/*
 * Drives the two steps of signing a PDF through an eSign service. geteSignRequestXml passes its
 * arguments to EsignService to build the request XML. getSignOnDocument takes the service's XML
 * response and reads two text files stored beside the PDF: one holds document ids, the other holds
 * timestamps. It hands these to EsignService.getSignOnPdf together with the signature values, then
 * deletes the two text files. Some failures come back as plain message strings and others are
 * thrown.
 */
package com.ixrotia.esign.preverifiedNo.controller;

import com.ixrotia.esign.preverifiedNo.model.EsignResp;
import com.ixrotia.esign.preverifiedNo.service.EsignService;
import com.ixrotia.esign.preverifiedNo.util.XMLConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
*  This model provides methods related to eSign process
*  with Preverified No
*/
public class EsignApplication
{
	/**
	 * path separator for windows
	 */
	public static final String DIR_PATH_WINDOWS="\\";

	/**
	 * path separator for linux
	 */
	public static final String DIR_PATH_LINUX="/";

	/**
	 * suffix of the file holding the calculated timestamps
	 */
	public static final String TIME_STAMP="_calTimeStamp.txt";

	/**
	 * suffix of the file holding the document ids
	 */
	public static final String DOCUMENT_ID="_documentIds.txt";

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
	}
	
	
	/**
	 * @param aadhaar
	 * @param pdfReadServerPath
	 * @param aspId
	 * @param authMode
	 * @param responseUrl
	 * @param p12CertificatePath
	 * @param p12CertiPwd
	 * @param tickImagePath
	 * @param serverTime
	 * @param alias
	 * @param pageNumberToInsertSignatureStamp
	 * @param nameToShowOnSignatureStamp
	 * @param locationToShowOnSignatureStamp
	 * @param reasonForSign
	 * @param xCo_ordinates
	 * @param yCo_ordinates
	 * @param signatureWidth
	 * @param signatureHeight
	 * @param pdfPassword
	 * @return String
	 * @throws Exception 
	 */
	public String geteSignRequestXml(String aadhaar, String pdfReadServerPath,String aspId, 
			String authMode, String responseUrl, String p12CertificatePath, String p12CertiPwd,
			String tickImagePath,int  serverTime,String alias, int pageNumberToInsertSignatureStamp,
			String nameToShowOnSignatureStamp, String locationToShowOnSignatureStamp,
			String reasonForSign, int xCo_ordinates,int yCo_ordinates, int signatureWidth,
			int signatureHeight, String pdfPassword) throws Exception
	{
		// Stays null if the service call throws, because the exception below is only printed.
		String signDocRequestXml                            = null;
		EsignService esignService                           = null;
		
		
		// Logs the PDF path, certificate path and server time, but not the certificate password.
		System.out.println("pdfServerPath:"+pdfReadServerPath+"\n private certificate path:"+p12CertificatePath+" \n server time:"+serverTime);

		esignService                                        = new EsignService();
		
		
		try
		{
			// Passes every argument on unchanged and in the same order, so a new parameter has to
			// be threaded through both signatures.
			signDocRequestXml=esignService.geteSignRequestXml(aadhaar,pdfReadServerPath,aspId,authMode,responseUrl,p12CertificatePath,p12CertiPwd,tickImagePath,
				serverTime,alias,pageNumberToInsertSignatureStamp,nameToShowOnSignatureStamp,locationToShowOnSignatureStamp,reasonForSign, 
				xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight, pdfPassword);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Callers get null instead of an exception when building or signing the request fails.
		return signDocRequestXml;
	}
	
	
	
	/**
	 * @param eSignResp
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
	 * @return String
	 * @throws Exception 
	 */
	public  String getSignOnDocument(String eSignResp,String pdfReadServerPath,
			String tickImagePath,int  serverTime,int pageNumberToInsertSignatureStamp,
			String nameToShowOnSignatureStamp, String locationToShowOnSignatureStamp,
			String reasonForSign, int xCo_ordinates, int yCo_ordinates, int signatureWidth,
			int signatureHeight, String pdfPassword) throws Exception
	{
		String l_inputPdfServerPath                        = null;
		String inputWorkingPDFPath                         = null;
		String l_slash                                     = null;
		XMLConverter xmlConverter                          = null;
		EsignResp l_eSignResponse                          = null;
		String pdfFileName                                 = null;
		String p_pdfAbsolutePath                           = null;
		String l_pdfName                                   = null;
		String documentIDFilePath                          = null;
		String timeStampFilePath                           = null;
		
		//collection is to store signatures
		Map<Integer, byte[]> PdfSigneture                  = new TreeMap<Integer,byte[]>();
		//collection is to store documentId as per input
		List<Long> documentIds                             = new ArrayList<Long>();
		//collection is to store timeStamp as per input
		List<String> calTimeStamp                          = new ArrayList<String>();
		String sCurrentLine                                = new String();
		BufferedReader br                                  = null;
		
		
		// Two copies of the input path are kept: one for choosing the separator and one for
		// splitting out the folder and file name.
		l_inputPdfServerPath                               =new String(pdfReadServerPath);
		xmlConverter                                       =new XMLConverter();
		inputWorkingPDFPath                                =new String(pdfReadServerPath);
		
		
		l_eSignResponse                                    =new EsignResp();
		l_slash                                            =new String();
		p_pdfAbsolutePath                                  =new String();
		
		
		//Finding out the slash type
		if(inputWorkingPDFPath.contains("/"))
		{
		  // The forward slash is tested first, so any path containing "/" splits on "/". For
		  // example, "/data/in/a.pdf" gives "/".
		  l_slash     =DIR_PATH_LINUX;
		}
		else if(inputWorkingPDFPath.contains("//"))
		{
		  l_slash     ="//";
		}
		else if(inputWorkingPDFPath.contains("\\"))
		{
		  // A path such as "C:\in\a.pdf", with no forward slash, splits on a backslash.
		  l_slash     =DIR_PATH_WINDOWS;
		}
		else
		{
			System.out.println("Path is getting as per OS detection");
			
		// The fallback only picks the backslash when os.name equals "windows", ignoring case; any
		// other value gives "/".
		if(System.getProperty("os.name").equalsIgnoreCase("windows"))
	    	{
			l_slash   = DIR_PATH_WINDOWS;
	    	}
	    	else 
	    	{
			l_slash   = DIR_PATH_LINUX;
	    	}
	    	
		}
		
		
		
		try
		{
			// A null response fails here, and the outer catch prints and rethrows the exception.
			System.out.println(" Inside getSignOnDocument - eSignResp:"+eSignResp.length());
			
			System.out.println(" Inside getSignOnDocument method - l_inputPdfServerPath : = [ "+l_inputPdfServerPath+" ]");
			
			try
			{
				// A parse failure is reported by returning the exception message as the result,
				// not by throwing.
				l_eSignResponse     = (EsignResp) xmlConverter.convertFromXMLToObject(l_eSignResponse, eSignResp.trim());
			}
			catch (Exception e) 
			{
				System.out.println(" Inside getSignOnDocument Method - First Exception occured at eSign response digestion:"+e+"error :"+e.getMessage());
				return e.getMessage();
			}
			
			 System.out.println("Inside getSignOnDocument method  - JAR OS type = "+System.getProperty("os.name"));
	                         File file = null;
			//Getting Document name by using input path
			if((file =  new File(l_inputPdfServerPath)).getName().endsWith(".pdf"))
			{
				 // For "/data/in/a.pdf": pdfFileName is "a.pdf", p_pdfAbsolutePath is "/data/in"
				 // and l_pdfName is "a".
				 pdfFileName      	= file.getName();
				 p_pdfAbsolutePath     	= l_inputPdfServerPath.substring(0, l_inputPdfServerPath.lastIndexOf(l_slash));
					
				 System.out.println("Inside getSignOnDocument Method p_pdfAbsolutePath = [ "+p_pdfAbsolutePath+" ]");
				 System.out.println("Inside getSignOnDocument Method pdfFileName = [ "+pdfFileName+" ]");
				 
				 l_pdfName      	= pdfFileName.substring(0, pdfFileName.lastIndexOf("."));
				 
				 
				 System.out.println("Inside getSignOnDocument Method l_pdfName = [ "+l_pdfName+" ]");
				 
				System.out.println("Inside getSignOnDocument Method pdfAbsolutePathh = ["+ p_pdfAbsolutePath+" ]");
				
				// Continuing the example, the files are "/data/in/a_documentIds.txt" and
				// "/data/in/a_calTimeStamp.txt".
				documentIDFilePath= p_pdfAbsolutePath+ l_slash+l_pdfName+ DOCUMENT_ID;
				timeStampFilePath= p_pdfAbsolutePath+ l_slash+l_pdfName+ TIME_STAMP;
				
				System.out.println("Inside getSignOnDocument Method documentIDFilePath = [ "+documentIDFilePath+" ]");
				System.out.println("Inside getSignOnDocument Method timeStampFilePath = [ "+timeStampFilePath+" ]");
				
				
				
				// Only status "1" goes on to stamping; any other status returns a fixed message.
				if(l_eSignResponse.getStatus().equalsIgnoreCase("1"))
				{
					
					
					try
					{
						// Each non-blank line is parsed as a long. A missing file or a bad line is
						// only printed, so stamping goes on with the ids read so far.
						br = new BufferedReader(new FileReader(documentIDFilePath));
					
						while ((sCurrentLine = br.readLine()) != null) 
						{
							if(!sCurrentLine.equalsIgnoreCase(""))
							{
								documentIds.add(Long.parseLong(sCurrentLine) );
							}
						}
						
						br.close();
						
					}
					catch (Exception e) 
					{
						 e.printStackTrace();
						 if (br != null)
						 {
							 br.close();
						 }
					}
					
					try
					{
						// Each non-blank line is kept as text, in file order. Unlike the id file,
						// a read failure here is rethrown and stops the process.
						br = new BufferedReader(new FileReader(timeStampFilePath));
					
						while ((sCurrentLine = br.readLine()) != null) 
						{
							if(!sCurrentLine.equalsIgnoreCase(""))
							{
								calTimeStamp.add(sCurrentLine);
							}
						}

						br.close();
						
					}
					catch (Exception e) 
					{
						 e.printStackTrace();
						 System.out.println("Inside getSignOnDocument Exception occured during timestamp read operation."+e.getMessage());
						 throw e;
					}
					
					// Signature values are keyed 1 to n in response order. The TreeMap keeps the
					// keys ascending, so the first signature is under key 1.
					for(int i=0;i<l_eSignResponse.getSignatures().getDocSignature().length;i++)
					{
						PdfSigneture.put(i + 1, l_eSignResponse.getSignatures().getDocSignature()[i].getValue());
					}
					
					try
					{
						System.out.println("Calling Esign service method:");
						
						// If stamping throws an IOException, it is logged and rethrown, and the
						// text files are left in place.
						new EsignService().getSignOnPdf(PdfSigneture,documentIds,calTimeStamp,l_inputPdfServerPath,
								tickImagePath,serverTime,pageNumberToInsertSignatureStamp,nameToShowOnSignatureStamp,
								locationToShowOnSignatureStamp,reasonForSign,xCo_ordinates,yCo_ordinates,signatureWidth,
								signatureHeight,pdfPassword);
						
						
						File timeStampTobeRemove;
						File documentIDTobeRemove;
						//added for deleting files
						String timeStampFilePathRemove=timeStampFilePath ;
						String documentIDFilePathRemove=documentIDFilePath ;
						
						System.out.println("File to be remove: \n"+documentIDFilePathRemove+" \n"+timeStampFilePathRemove);
						
						try
						{
							// if the text files were read then it will delete them
							if(documentIDFilePathRemove.endsWith(".txt") || timeStampFilePathRemove.endsWith(".txt"))
							{
								
								documentIDTobeRemove =new File(documentIDFilePathRemove);
								documentIDTobeRemove.delete();
								
								timeStampTobeRemove=new File(timeStampFilePathRemove);
								timeStampTobeRemove.delete();
								
								return "Signature inserted successfully";
								
							}
							else
							{
								return "Signature inserted successfully";
							}
						}
						catch (Exception e) 
						{
							 e.printStackTrace();
							 System.out.println("Error at Deleting file"+e.getMessage());
							 // A failure while deleting still reports success, because the PDF has
							 // already been stamped.
							 return "Signature inserted successfully";
						}
					}
					catch (IOException e) 
					{
						e.printStackTrace();
						System.out.println("In getSignOnDocument Method Exception occured = "+e.getMessage());
						
						throw e;
					}
				}
				else
				{
					return "Please input proper valid success response for stamping process.";
				}
			}
			else {

				System.out.println("Inside getSignOnDocument method -- : Not a valid pdf File -- "+file.getName());
				
				
				// Reached when the path's last name does not end in ".pdf"; the check is
				// case-sensitive, so "a.PDF" is rejected.
				return file.getName()+" : Not a valid pdf File. Please input proepr & valid qualified pdf path including pdf name with extension for stamping.";
			}
		}
		
		catch(Exception e)
		{
			// Catches any exception not handled above, including ones thrown from the inner
			// blocks, then prints and rethrows it.
			e.printStackTrace();
			System.out.println("In getSignOnDocument Method Exception occured = "+e.getMessage());
			throw e;
		}
	}

	
}
