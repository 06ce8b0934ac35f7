/*
 * Command-line entry point that picks one of five eSign operations from the first argument. It
 * reads the remaining arguments by fixed position and passes them to a single EsignApplication
 * method, then prints the string that method returns. Options 1, 3 and 5 build request XML: signed
 * from a PDF, unsigned from a PDF, and signed from a hash text file. Option 4 signs an unsigned
 * request file with a PKCS#12 certificate, and option 2 inserts a signature into a document, given
 * an output PDF path. Any exception is printed and exits with status 1, while an unknown option
 * prints a hint and returns normally.
 */
import com.ixrotia.esign.preverifiedNo.controller.EsignApplication;

public class EsignServiceApplication {
    public static void main(String args[]) {

        System.out.println("As per below description enter option with proper parameters ");
        System.out.println("1 => for create esign2.0 request xml.");
        System.out.println("2 => for insert esign2.0 signature in document file.");

        // The initial 6 is never read, because args[0] is parsed before any branch tests opt and a
        // parse failure jumps straight to the catch.
        int opt = 6;
        try {

            // One instance is created before dispatch and shared by whichever branch runs, so a
            // failure here ends every mode.
            EsignApplication esApplication = new EsignApplication();

            // Each mode reads a fixed count of positional arguments. Too few arguments throws
            // ArrayIndexOutOfBoundsException, and a non-numeric value where an int is expected
            // throws NumberFormatException; both are printed by the catch, which exits with status 1.
            opt = Integer.valueOf(args[0]);
            // Option 1 needs 21 arguments (indices 0 to 20); for example, args[9] is serverTime
            // and args[11] the stamp page, both parsed as int.
            if (opt == 1) {
                System.out.println("Preparing to build request xml...");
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

               String req = esApplication.getEsignRequestXml(ekycId,pdfReadServerPath,aspId,authMode,responseUrl, p12CertificatePath,p12CertiPwd,tickImagePath,serverTime,alias,
                            pageNumberToInsertSignatureStamp, nameToShowOnSignatureStamp,locationToShowOnSignatureStamp,reasonForSign, xCo_ordinates,yCo_ordinates,signatureWidth,signatureHeight,pdfPassword,txn);
		
                System.out.println("eSign2.1 request xml:" + req);
            } else if (opt == 2) {
                System.out.println("Preparing to insert eSign signature in document...");
                String eSignRespTxtFilePath = args[1];
                String pdfReadServerPath  = args[2];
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

		String resp = esApplication.getSignOnDocument(eSignRespTxtFilePath, pdfReadServerPath, tickImagePath, serverTime,           pageNumberToInsertSignatureStamp,  nameToShowOnSignatureStamp, locationToShowOnSignatureStamp,  reasonForSign,
                         xCo_ordinates,   yCo_ordinates,   signatureWidth,signatureHeight,pdfPassword,outputFinalPdfPath);
		
                System.out.println("eSign2.1 response :" + resp);
            } else if (opt == 3) {
                // Option 3 needs 19 arguments: the same stamp fields as option 1 but without
                // certificate path, password or alias, plus a response signature type at args[18].
                System.out.println("Preparing to build unSigned request xml...");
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

                String req = esApplication.generateUnsignedEsignRequestXml(ekycId, pdfReadServerPath, aspId, authMode, responseUrl, tickImagePath,serverTime,
                       pageNumberToInsertSignatureStamp,nameToShowOnSignatureStamp, locationToShowOnSignatureStamp, reasonForSign, xCo_ordinates, yCo_ordinates, signatureWidth,
                        signatureHeight,pdfPassword,txn, respSignatureType);

                System.out.println("eSign2.1 unsigned request xml:" + req);
            } else if (opt == 4) {
                // Option 4 needs only 5 arguments: the unsigned request XML file path followed by
                // certificate path, password and alias.
                System.out.println("Preparing to sign request xml...");
                String unsignedReqXmlFilePath = args[1];
               String p12CertificatePath = args[2];
               String p12CertiPwd = args[3];
               String alias = args[4];
			   
               String req = esApplication.signRequestXmlUsingPrivateCertificate(unsignedReqXmlFilePath, p12CertificatePath,p12CertiPwd,alias);
               System.out.println("eSign2.1 request xml:" + req);
   			   
            } else if (opt == 5) {
	
				// Option 5 needs 11 arguments and has no PDF or stamp fields; the document is
				// given as a hash text file path in args[2].
				System.out.println("Preparing to build request xml using hash...");
                String ekycId = args[1];
                String docHashTextFilePath = args[2];
                String aspId = args[3];
                String authMode = args[4];
                String responseUrl = args[5];
                String p12CertificatePath = args[6];
                String p12CertiPwd = args[7];
                String alias = args[8];
                String txn = args[9];
                String respSignatureType = args[10];

               String req = esApplication.generateEsignRequestXmlUsingHash(ekycId, docHashTextFilePath, aspId, authMode, responseUrl, p12CertificatePath, p12CertiPwd, alias,
                    txn, respSignatureType);

                System.out.println("eSign2.1 request xml:" + req);
			}
			else {
                // Any opt outside 1 to 5, including 0 or negatives, lands here, and the process
                // ends with status 0, unlike the catch below.
                System.out.println("Please provide proper option with proper parameter for method selection");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
   }
}
