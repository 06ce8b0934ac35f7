/*
 * Command-line driver that picks one of five eSign operations from the first argument. It reads
 * that operation's other positional arguments, hands them to EsignApplication, and records the
 * outcome in text files next to the input file. Every output name is the input path with its last
 * extension cut off plus a fixed suffix, so for /data/doc.pdf the request goes to
 * /data/doc_eSignRequestXml.txt and the status line to /data/doc_eSignLog.txt. Options 1, 3, 4 and
 * 5 write an entry marker file, call the generator, and only then open the request and log
 * writers; option 2 opens its response and log writers before signing.
 */
package com.ixrotia.esign2_1.controller;

import com.ixrotia.esign.preverifiedNo.controller.EsignApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;

public class EsignRunnableApplication {
	
	/**
	 * Suffixes appended to the input path without its extension; a PrintWriter opened on an
	 * existing file truncates it, so each run replaces the previous content rather than appending
	 * to it.
	 */
	public static final String REQUESTXML = "_eSignRequestXml.txt";
	public static final String REQUESTXML1 = "_eSignRequestXmlmethodentry.txt";
	public static final String RESPONSEXML = "_eSignResponseXmllog.txt";
	public static final String LOG= "_eSignLog.txt";
	
	public static final String DIR_PATH_WINDOWS="\\";
	public static final String DIR_PATH_LINUX="/";
	
	/**
	 * Read once when the class loads and lower-cased; every check below only asks whether it
	 * contains "windows", and both branches of each such check open identical paths, so output
	 * locations do not depend on the platform.
	 */
	private static String osType = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Public and static, so its value outlives the option that set it; each option assigns the
	 * stripped input path here before opening its request, response or log writer.
	 */
	public static String requestxmlpath;

	/**
	 * The argument layout depends on args[0]: option 1 reads indices up to 21, option 2 up to 14,
	 * option 3 up to 18, option 4 up to 4 and option 5 up to 10. A missing index throws
	 * ArrayIndexOutOfBoundsException inside that option's outer try, which prints the trace and
	 * lets main return normally.
	 */
	public static void main(String[] args) throws Exception {
		
		System.out.println("As per below description enter options");
		System.out.println("1 => for create esign2.1 request xml.");
		System.out.println("2 => for insert signature in pdf.");
		System.out.println("3 => for generating unsigned eSign2.1 request xml.");
		System.out.println("4 => for generating eSign2.1 request xml using private certificate.");
		System.out.println("5 => for generating eSign2.1 request xml using hash.");
		
	
		
		String errormsg = "Enter proper method option";
		
		EsignApplication esignApplication = new EsignApplication();

		// Parsed before the outer try, so an absent or non-numeric first argument leaves main with
		// the exception instead of reaching the wrong-number message at the end.
		int ch = Integer.valueOf(args[0]); // it will take method number from
											// console
		
		try {
			// Option 1 builds a signed request from twenty positional values, including the
			// certificate path, password and alias used for signing.
			if (ch == 1) {
				String err_log="Esign request xml generated successfully";
				try{
				String ekycId = args[1];
				String pdfReadServerPath = args[2];
				String aspId = args[3];
				String authMode = args[4];
				String responseUrl = args[5];
				String p12CertificatePath = args[6];
				String p12CertiPwd = args[7];
				String tickImagePath = args[8];
				int serverTime = Integer.valueOf(args[9]);
				String alias = args[10];
				int pageNumberToInsertSignatureStamp = Integer.valueOf(args[11]);
				String nameToShowOnSignatureStamp = args[12];
				String locationToShowOnSignatureStamp = args[13];
				String reasonForSign = args[14];
				int xCo_ordinates = Integer.valueOf(args[15]);
				int yCo_ordinates = Integer.valueOf(args[16]);
				int signatureWidth = Integer.valueOf(args[17]);
				int signatureHeight = Integer.valueOf(args[18]);
				String pdfPassword = args[19];
				String txn = args[20];
				String respSignatureType = args[21];
				PrintWriter entrywriter=null;
				// The cut is made at the last '.' in the whole path, so "/data.v/doc" with no
				// extension gives "/data". A path with no '.' at all makes lastIndexOf return -1
				// and substring throw, which ends the option in its outer catch before any file is
				// written.
				String methodpath = pdfReadServerPath.substring(0, pdfReadServerPath.lastIndexOf("."));
				
				try{
					
					if (osType.contains("windows")) {
						entrywriter = new PrintWriter(methodpath+REQUESTXML1, "UTF-8");
					} else {
						entrywriter = new PrintWriter(methodpath+REQUESTXML1, "UTF-8");
					}
					
					// The marker file records only that this option began; it is written and
					// closed before the generator runs, so it survives a generator failure.
					entrywriter.write("In getEsignRequestXml method");
					
			
				}catch(Exception e){
					err_log="Error in passing parameters:"+e.getMessage();		
					e.printStackTrace();
					
				} finally {
					// If the PrintWriter constructor threw, entrywriter is still null here.
					if (entrywriter != null) {
						entrywriter.close();
					}
				}
				
				String req="";
				PrintWriter outwriter=null;
				PrintWriter logwriter=null;		
				try {

					 // If this call throws, the catch below runs before either writer is created,
					 // so this run produces no request or log file and any left by an earlier run
					 // stays unchanged.
					 req = esignApplication.getEsignRequestXml(ekycId, pdfReadServerPath, aspId, authMode, responseUrl,
							p12CertificatePath, p12CertiPwd, tickImagePath, serverTime, alias,
							pageNumberToInsertSignatureStamp, nameToShowOnSignatureStamp, locationToShowOnSignatureStamp,
							reasonForSign, xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight, pdfPassword,
							txn);
					System.out.println("req:" + req);
					
					requestxmlpath = pdfReadServerPath.substring(0, pdfReadServerPath.lastIndexOf("."));
					
					if (osType.contains("windows")) {
							outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
							logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					} else {
					 outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
					 logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					}
				
					
					// println ends the XML with a line separator, while the log line uses write
					// and gets no trailing newline.
					outwriter.println(req);
					logwriter.write("Request xml generated successfully");
						
				} catch (Exception e) {
					err_log="Error in passing parameters:"+e.getMessage();		
					e.printStackTrace();
					
				} finally {
					// If getEsignRequestXml throws, neither writer has been opened.
					if (outwriter != null) {
						outwriter.close();
					}
					if (logwriter != null) {
						logwriter.close();
					}
				}
				
				}catch(Exception e){
					err_log="Error in generating unsigned eSign xml:"+e.getMessage();		
					e.printStackTrace();
					
				}

			} else if (ch == 2) {
				
				// Option 2 inserts the signature: args[1] is the response file, args[2] to
				// args[13] describe the PDF and the stamp, and args[14] is an output directory
				// that may be blank.
				String err_log="Esign request xml generated successfully";
				try{
					BufferedReader bufferedReader = null;
					String sCurrentLine = null;
					StringBuffer sb = new StringBuffer();
					String eSignResp="";
					try {

						// args[1] is a file holding the eSign response. Blank lines are dropped
						// and the others are joined with no separator, so line breaks in the
						// response are lost. eSignResp keeps the last joined value and stays "" if
						// the file has no non-blank lines. getSignOnDocument is given the path and
						// reads the file itself.
						bufferedReader= new BufferedReader(new FileReader(args[1]));
						while ((sCurrentLine = bufferedReader.readLine()) != null) {
							if(!sCurrentLine.equalsIgnoreCase("")){
							eSignResp=sb.append(sCurrentLine).toString();
						}}
						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					} 

					String pdfReadServerPath = args[2];
					String tickImagePath = args[3];
					int serverTime = Integer.valueOf(args[4]);
					int pageNumberToInsertSignatureStamp = Integer.valueOf(args[5]);
					String nameToShowOnSignatureStamp = args[6];
					String locationToShowOnSignatureStamp = args[7];
					String reasonForSign = args[8];
					int xCo_ordinates = Integer.valueOf(args[9]);
					int yCo_ordinates = Integer.valueOf(args[10]);
					int signatureWidth = Integer.valueOf(args[11]);
					int signatureHeight = Integer.valueOf(args[12]);
					String pdfPassword = args[13];
					String outputFinalPdfPath = args[14];
					PrintWriter outwriter = null;
					PrintWriter logwriter=null;	
					String finalpdfpath="a";
					String fileNamewithoutExt="a";
					boolean dir_exist=true;
					
					try {
						 // Derived from the PDF path, so the response and log files land beside
						 // the PDF whatever output directory is given.
						 requestxmlpath = pdfReadServerPath.substring(0, pdfReadServerPath.lastIndexOf("."));
						System.out.println("requestxmlpath"+requestxmlpath);
						File f=new File(pdfReadServerPath);
						
					
						// For "doc.pdf" the index is 3 and the length 7, so 3 <= 5 and the base
						// name is "doc"; a leading dot (".pdf", index 0) or a trailing dot
						// ("doc.", index 3 > 2) keeps the placeholder "a".
						int index = f.getName().lastIndexOf('.');
						if (index > 0 && index <= f.getName().length() - 2) {
						    fileNamewithoutExt=f.getName().substring(0, index);
						}
						// A blank or whitespace-only output path keeps dir_exist true and skips
						// the directory check; getSignOnDocument still receives the value exactly
						// as given.
						if(outputFinalPdfPath.trim().length()<1){
							finalpdfpath=requestxmlpath;
						}else{
							// The separator is taken from the first kind found in the given path,
							// with "/" checked before the backslash; only a path containing
							// neither falls back to the os.name property.
							String slash=null;
							if(outputFinalPdfPath.contains("/")){
								slash="/";
							}else if(outputFinalPdfPath.contains("//")){
								slash="//";
							}else if(outputFinalPdfPath.contains("\\")){
								slash="\\";
							}else{
								System.out.println("Path is getting as per OS detection");
								if(System.getProperty("os.name").equalsIgnoreCase("windows")){
									slash="\\";
								}else{
									slash="/";
								}
							}
							// With C:\out the separator is a backslash and the path becomes
							// C:\out\ with a trailing backslash; /srv/out/ already ends in "/" and
							// is left alone. The path with the added separator is the one passed
							// to getSignOnDocument.
							if(!outputFinalPdfPath.endsWith(slash)){
								if(slash=="/"){
								outputFinalPdfPath=outputFinalPdfPath + "/";}
								else{
									 outputFinalPdfPath=outputFinalPdfPath+"\\";
								}
							}
								finalpdfpath=outputFinalPdfPath + fileNamewithoutExt;	
								// Existence is tested on the trimmed path, but the untrimmed one
								// is passed on; when the directory is missing, signing is skipped
								// and the response file gets a fixed message instead.
								File dir=new File(outputFinalPdfPath.trim());
								if(!dir.exists()){
									err_log="Output directory not exist!!!";
									dir_exist=false;
								}
							
						}

						// This default stays when signing is skipped, so the equality test below
						// then writes the failure line to the log.
						String response = "Response xml generated Successfully but Final signed pdf not generated successfully";
						// Both writers are opened before signing, so the response and log files
						// are truncated even if getSignOnDocument throws, and the finally block
						// then closes them empty.
						if (osType.contains("windows")) {
							outwriter = new PrintWriter(requestxmlpath+RESPONSEXML, "UTF-8");
							logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
						} else {
						 outwriter = new PrintWriter(requestxmlpath+RESPONSEXML, "UTF-8");
						 logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
						}
						if(dir_exist){
						 response = esignApplication.getSignOnDocument(args[1],
								pdfReadServerPath, tickImagePath, serverTime, pageNumberToInsertSignatureStamp,
								nameToShowOnSignatureStamp, locationToShowOnSignatureStamp, reasonForSign, xCo_ordinates,
								yCo_ordinates, signatureWidth, signatureHeight, pdfPassword, outputFinalPdfPath);
						
						
						outwriter.println(response);
						
						}else{
							outwriter.println("Output directory not exist!!!");	
						}
						System.out.println("respnose:" + response);
						System.out.println();
						
						// Success is recognised only by this exact string; any other returned text
						// is logged as a failure.
						if (response.equals("Signature inserted successfully")) {
							
							logwriter.println("Response xml and signed Final pdf generated Successfully");
						}else{
							logwriter.println("Signed Final pdf not generated successfully");
						}

					} catch (Exception e) {		
						err_log="Error in passing parameters:"+e.getMessage();		
						e.printStackTrace();
					
					} finally {
						if (outwriter != null) {
							outwriter.close();
						}
						if (logwriter != null) {
							logwriter.close();
						}
						// bufferedReader was already closed after reading. If opening the response
						// file failed, it is null here.
						if (bufferedReader != null) {
							bufferedReader.close();
						}
					}
				}catch(Exception e){
					err_log="Error in generating response xml:"+e.getMessage();	
					e.printStackTrace();
				}
			} else if (ch == 3) {
				
				// Option 3 produces an unsigned request: it takes option 1's inputs without the
				// certificate path, password and alias, so the later indices move down, and it
				// passes respSignatureType to the generator.
				String err_log="Esign request xml generated successfully";
				try{
				String ekycId = args[1];
				String pdfReadServerPath = args[2];
				String aspId = args[3];
				String authMode = args[4];
				String responseUrl = args[5];
				String tickImagePath = args[6];
				int serverTime = Integer.valueOf(args[7]);
				int pageNumberToInsertSignatureStamp = Integer.valueOf(args[8]);
				String nameToShowOnSignatureStamp = args[9];
				String locationToShowOnSignatureStamp = args[10];
				String reasonForSign = args[11];
				int xCo_ordinates = Integer.valueOf(args[12]);
				int yCo_ordinates = Integer.valueOf(args[13]);
				int signatureWidth = Integer.valueOf(args[14]);
				int signatureHeight = Integer.valueOf(args[15]);
				String pdfPassword = args[16];
				String txn = args[17];
				String respSignatureType = args[18];
				PrintWriter entrywriter=null;
					String methodpath = pdfReadServerPath.substring(0, pdfReadServerPath.lastIndexOf("."));

					try {

						if (osType.contains("windows")) {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						} else {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						}

						entrywriter.write("In generateUnsignedEsignRequestXml method");

					} catch (Exception e) {
						err_log = "Error in passing parameters:" + e.getMessage();
						e.printStackTrace();

					} finally {
						if (entrywriter != null) {
							entrywriter.close();
						}
					}
					PrintWriter outwriter=null;
				PrintWriter logwriter=null;		
				try {

			String unsignedrequest = esignApplication.generateUnsignedEsignRequestXml(ekycId, pdfReadServerPath, aspId, authMode,
							responseUrl,  tickImagePath, serverTime,
							pageNumberToInsertSignatureStamp, nameToShowOnSignatureStamp, locationToShowOnSignatureStamp,
							reasonForSign, xCo_ordinates, yCo_ordinates, signatureWidth, signatureHeight, pdfPassword,
							txn, respSignatureType);
					System.out.println("unsignedrequest:" + unsignedrequest);
					
					requestxmlpath = pdfReadServerPath.substring(0, pdfReadServerPath.lastIndexOf("."));
					
					if (osType.contains("windows")) {
							outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
							logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					} else {
					 outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
					 logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					}
					
					
						outwriter.println(unsignedrequest);
						logwriter.write("Unsigned Requestxml generated successfully");
						
				} catch (Exception e) {
					
					err_log="Error in passing parameters:"+e.getMessage();		
					e.printStackTrace();
					
				} finally {
					if (outwriter != null) {
						outwriter.close();
					}
					if (logwriter != null) {
						logwriter.close();
					}
				}
				}catch(Exception e){
					err_log="Error in generating unsigned eSign xml:"+e.getMessage();		
					e.printStackTrace();
					
				}

			} else if (ch == 4) {

				// Option 4 signs an existing request: args[1] is the request file and also the
				// base for the output names, and args[2] to args[4] give the certificate path,
				// password and alias.
				String err_log="Esign request xml generated successfully";
				try{
					
				// The text read here goes no further, but reading it first means a missing or
				// unreadable args[1] ends this option in its outer catch before the marker file is
				// touched; the signer receives the path, not this text.
				String txtFile = FileUtils.readFileToString(new File(args[1]));
				String file_nameOut = args[1];
					String p12CertificatePath = args[2];
					String p12CertiPwd = args[3];
					String alias = args[4];
					PrintWriter entrywriter=null;
					String methodpath = file_nameOut.substring(0, file_nameOut.lastIndexOf("."));

					try {

						if (osType.contains("windows")) {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						} else {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						}

						entrywriter.write("In signRequestXmlUsingPrivateCertificate method");

					} catch (Exception e) {
						err_log = "Error in passing parameters:" + e.getMessage();
						e.printStackTrace();

					} finally {
						if (entrywriter != null) {
							entrywriter.close();
						}
					}
					PrintWriter outwriter=null;
				PrintWriter logwriter=null;	
				
				try {

					 String requestxmlusingp12 = esignApplication.signRequestXmlUsingPrivateCertificate(args[1], p12CertificatePath, p12CertiPwd, alias);
					 System.out.println("requestxmlusingp12:"+requestxmlusingp12);
						
					// A request at /in/req.xml yields /in/req_eSignRequestXml.txt. If args[1] is
					// option 1's output /in/doc_eSignRequestXml.txt, the result goes to
					// /in/doc_eSignRequestXml_eSignRequestXml.txt and the input is not
					// overwritten.
					requestxmlpath = file_nameOut.substring(0, file_nameOut.lastIndexOf("."));
					if (osType.contains("windows")) {
							outwriter = new PrintWriter(requestxmlpath + REQUESTXML, "UTF-8");
							logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					} else {
					 outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
					 logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					}
					
					
						outwriter.println(requestxmlusingp12);
						logwriter.write("Requestxml using private Certificate genrated successfully");

				} catch (Exception e) {
					err_log="Error in passing parameters:"+e.getMessage();		
					e.printStackTrace();
					
				} finally {
					if (outwriter != null) {
						outwriter.close();
					}
					if (logwriter != null) {
						logwriter.close();
					}
				}}catch(Exception e){
					err_log="Error in generating request xml:"+e.getMessage();		
					e.printStackTrace();
					
				}
			}else if(ch == 5){
				
				// Option 5 builds a request from a precomputed hash: args[1] is the eKYC id, and
				// args[3] to args[10] carry the ASP id, auth mode, response URL, certificate path,
				// password, alias, transaction and response signature type.
				String err_log="Esign request xml generated successfully";
				try{
				String ekycId = args[1];
				// Option 5 passes the path of the file holding the document hash, args[2], and
				// generateEsignRequestXmlUsingHash reads the hash from its last line. The trimmed
				// content is only printed here. Outputs are written beside that file.
				String hashFileText = FileUtils.readFileToString(new File(args[2]));
				String file_nameOut = args[2];
				String aspId = args[3];
				String authMode = args[4];
				String responseUrl = args[5];
				String p12CertificatePath = args[6];
				String p12CertiPwd = args[7];
				String alias = args[8];
				String txn = args[9];
				String respSignatureType = args[10];
				String documentHash=hashFileText.trim();
				System.out.println("documentHash1:"+documentHash);
				PrintWriter entrywriter=null;
					String methodpath = file_nameOut.substring(0, file_nameOut.lastIndexOf("."));

					try {

						if (osType.contains("windows")) {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						} else {
							entrywriter = new PrintWriter(methodpath + REQUESTXML1, "UTF-8");
						}

						entrywriter.write("In RequestxmlusingHash method");

					} catch (Exception e) {
						err_log = "Error in passing parameters:" + e.getMessage();
						e.printStackTrace();

					} finally {
						if (entrywriter != null) {
							entrywriter.close();
						}
					}
					PrintWriter outwriter=null;
				PrintWriter logwriter=null;	
				try {

					String requestxmlusinghash = esignApplication.generateEsignRequestXmlUsingHash(ekycId, args[2], aspId, authMode,
							responseUrl, p12CertificatePath, p12CertiPwd, alias, txn, respSignatureType);
					System.out.println("rs:"+requestxmlusinghash);
					
					requestxmlpath = file_nameOut.substring(0, file_nameOut.lastIndexOf("."));
					if (osType.contains("windows")) {
							outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
							logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					} else {
					 outwriter = new PrintWriter(requestxmlpath+REQUESTXML, "UTF-8");
					 logwriter=new PrintWriter(requestxmlpath+LOG, "UTF-8");
					}
					
					
						outwriter.println(requestxmlusinghash);
						logwriter.write("Requestxml using hash generated successfully");
						
				} catch (Exception e) {
					err_log="Error in passing parameters:"+e.getMessage();		
					e.printStackTrace();
					
				} finally {
					if (outwriter != null) {
						outwriter.close();
					}
					if (logwriter != null) {
						logwriter.close();
					}
				}}catch(Exception e){
					err_log="Error in generating request xml:"+e.getMessage();		
					e.printStackTrace();
					
				}
				}else {
				// Any other value, including 0 and negative numbers, ends here after printing the
				// message, and no files are written.
				errormsg = "You have entered wrong method number:" + ch;
				System.out.println(errormsg);

			}
		
			
			
		}catch(Exception e){
			// Each option already catches Exception around its own work, so this handler only sees
			// what escapes those blocks.
			e.printStackTrace();
		}

	}
}
