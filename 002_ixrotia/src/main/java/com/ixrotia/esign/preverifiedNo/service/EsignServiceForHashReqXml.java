/*
 * Builds a signed eSign request from a document hash passed in by the caller. The public entry
 * point checks the hash length and wraps the escaped hash in a text fragment held in the instance
 * field DocHash. It then settles a transaction ID and hands everything to genrateEsignHashXml,
 * which picks a signature type, assembles the request text around a fresh timestamp and the
 * escaped fields, and signs it through SignRequestUsingP12Xml. A wrong hash length or an Exception
 * comes back as a returned string, not a thrown one. All fixed text comes from lookupStrings,
 * which the static block fills only after intConstants, since the array size and every index come
 * from intConstants.
 */
package com.ixrotia.esign.preverifiedNo.service;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestUsingP12Xml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*
 This program is used to generate a eSign request for Document
 */
public class EsignServiceForHashReqXml {
    /**
     * Per-call hash fragment shared by every caller of one instance. It is only written inside
     * synchronized(this), and the finally block clears it after the try runs.
     */
    private String DocHash = null;
    /**
     * Index table set once at class load. Nearly every array index, the lookupStrings size and the
     * cipher mode and key length below are read from here, so it must be filled before anything
     * else.
     */
    private static int[] intConstants;
    /**
     * Fixed text for markup pieces, log lines and returned messages, filled once at class load and
     * read by index through intConstants.
     */
    private static String[] lookupStrings;

    /**
     * Generates a eSign request using hash value of the document.
     *
     * @param aspId               - Service provider ID
     * @param docData             - hash value of the document (must be 64 characters long)
     * @param signerRef           - Signer reference
     * @param docName             - Name of the document
     * @param authMode            - Authentication mode
     * @param responseUrl         - Response URL
     * @param signerEmail         - Signer's email
     * @param signerMobile        - Signer's mobile
     * @param transactionId       - Transaction ID (forwarded if does not contain invalid characters, otherwise auto generates)
     * @param signatureType       - Signature type
     * @return                    - eSign request element
     * @throws IOException        - On errors
     **/
    public String geteSignRequestXmlUsingHash(String aspId, String docData, String signerRef, String docName,
                                              String authMode, String responseUrl, String signerEmail,
                                              String signerMobile, String transactionId,
                                              String signatureType) throws IOException {
        String requestXml = null;
        String txnId = new String();
        // The lock spans validation, fragment building and signing, so two threads on the same
        // instance can't overwrite each other's DocHash.
        synchronized (this) {
        DocHash = new String();
        // docData must be non-null: trim() on null throws NullPointerException here, before the
        // try, so it reaches the caller instead of becoming a message. Only the trimmed length is
        // checked, so surrounding spaces are allowed but any other length returns early.
        if (!isEqual(docData.trim().length(), intConstants[0])) {
            return EsignServiceForHashReqXml.lookupStrings[intConstants[4]];
        }
        // The fragment is the prefix text, the number 1 (intConstants[2]), more fixed text, the
        // escaped trimmed hash and closing text. For example, a hash holding '&' gets "&amp;" in
        // the fragment.
        DocHash = new StringBuilder(String.valueOf(DocHash)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[1]]).append(intConstants[2]).append(EsignServiceForHashReqXml.lookupStrings[intConstants[2]]).append(escapeXml(docData.trim())).append(EsignServiceForHashReqXml.lookupStrings[intConstants[3]]).toString();
            try {
                // Settled before the XML is built, so the same ID goes into the request and the
                // signature.
                txnId = prepareTransactionId(transactionId);
                // isZero on a 1/0 flag means "the flag is false", so this runs only when DocHash
                // has text; appending the number 1 above already gives it some.
                if (isZero(DocHash.isEmpty() ? 1 : 0)) {
                    requestXml = genrateEsignHashXml(aspId, signerRef, docName, authMode, txnId, responseUrl, signerEmail, DocHash, signerMobile, signatureType);
                    return requestXml;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The caller gets fixed error text followed by the exception message, so a failure
                // still yields a String.
                return new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[6]]).append(e.getMessage()).toString();
            } finally {
                // Runs on both the return and the error path, leaving no hash in the shared field
                // between calls.
                txnId = null;
                DocHash = null;
            }
        }
        return EsignServiceForHashReqXml.lookupStrings[intConstants[5]];
    }

    /**
     * Returns the caller's ID when it is non-null, not blank and free of all three strings looked
     * up at intConstants[7], [8] and [9]; otherwise it asks EsignCommonFuntion.generateTXN for a
     * new one.
     */
    private String prepareTransactionId(String transactionId) {
        // Blank means empty after trim, so "   " counts as missing and falls to the last branch.
        if (isNonNull(transactionId) && isZero(transactionId.trim().isEmpty() ? 1 : 0)) {
            // Each nested isZero(contains ? 1 : 0) passes only when that string is absent; any one
            // match skips the return and drops to the generated-ID path.
            if (isZero(transactionId.contains(EsignServiceForHashReqXml.lookupStrings[intConstants[7]]) ? 1 : 0)) {
                if (isZero(transactionId.contains(EsignServiceForHashReqXml.lookupStrings[intConstants[8]]) ? 1 : 0)) {
                    if (isZero(transactionId.contains(EsignServiceForHashReqXml.lookupStrings[intConstants[9]]) ? 1 : 0)) {
                        // The accepted ID is logged before being returned unchanged, so callers
                        // see their own value in the request.
                        System.out.println(new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[10]]).append(transactionId).toString());
                        return transactionId;
                    }
                }
            }
            // This log line marks an ID rejected for its content, as distinct from the null or
            // blank case below.
            System.out.println(EsignServiceForHashReqXml.lookupStrings[intConstants[11]]);
            final String tempTransactionId = EsignCommonFuntion.generateTXN();
            return tempTransactionId;
        }
        // Reached for null or blank input; it logs different text but generates an ID the same
        // way.
        System.out.println(EsignServiceForHashReqXml.lookupStrings[intConstants[12]]);
        final String tempTransactionId = EsignCommonFuntion.generateTXN();
        return tempTransactionId;
    }

    static {
        // Order matters: initLookupStrings sizes its array with intConstants[39] and indexes with
        // other entries, and the decode helpers read intConstants[3] and [9].
        initIntConstants();
        initLookupStrings();
    }

    /**
     * Fills every slot from 1 to 38 with one of three decoders. Slot 0 is never set and stays
     * null.
     */
    private static void initLookupStrings() {
        (lookupStrings = new String[intConstants[39]])[intConstants[1]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[2]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[3]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[4]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[5]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[6]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[7]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[8]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[9]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[10]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[11]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[12]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[13]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[14]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[15]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[16]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[17]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[18]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[19]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[20]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[21]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[22]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[23]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[24]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[25]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[26]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[27]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[28]] = decodeXorString("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[29]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[30]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[31]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[32]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[33]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[34]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[35]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[36]] = decryptDesWithDigestKey("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[37]] = decryptDesBase64("", "");
        EsignServiceForHashReqXml.lookupStrings[intConstants[38]] = decryptDesWithDigestKey("", "");
    }

    /**
     * Takes the already wrapped hash fragment as docHash and returns the signed XML from
     * SignRequestUsingP12Xml. The local requestXml is built and then reset, and only signedXml is
     * returned.
     */
    private String genrateEsignHashXml(final String aspId,
                                       final String signerRef,
                                       final String docName,
                                       final String authMode,
                                       final String transactionId,
                                       final String responseUrl,
                                       final String signerEmail,
                                       final String docHash,
                                       final String signerMobile,
                                       final String signatureType) {
        // Registers BouncyCastle on every call; Security.addProvider returns -1 and changes
        // nothing when a provider of that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        String requestXml = EsignServiceForHashReqXml.lookupStrings[intConstants[13]];
        String signedXml = EsignServiceForHashReqXml.lookupStrings[intConstants[14]];
        String resolvedSignatureType = new String();
        // The timestamp is taken once, before the XML is built, so one call uses a single value
        // throughout.
        final String timeStamp = EsignCommonFuntion.generateTimeStamp();
        // Picked before building because the chosen type is inserted into the request unescaped.
        resolvedSignatureType = prepareResponseSignatureType(signatureType);
        // the request XML is reset on every exit path
        try {
            try {
                // Each caller value except the signature type is passed through escapeXml between
                // fixed pieces. A null field becomes the text "null", since escapeXml returns null
                // and StringBuilder.append writes "null" for a null String.
                requestXml = new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[15]]).append(timeStamp).append(EsignServiceForHashReqXml.lookupStrings[intConstants[16]]).append(escapeXml(transactionId)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[17]]).append(escapeXml(aspId)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[18]]).append(escapeXml(signerRef)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[19]]).append(escapeXml(docName)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[20]]).append(resolvedSignatureType).append(EsignServiceForHashReqXml.lookupStrings[intConstants[21]]).append(escapeXml(authMode)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[22]]).toString();
                requestXml = new StringBuilder(String.valueOf(requestXml)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[23]]).toString();
                // docHash is added as is because the caller escaped the hash inside it already.
                requestXml = new StringBuilder(String.valueOf(requestXml)).append(docHash).toString();
                requestXml = new StringBuilder(String.valueOf(requestXml)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[24]]).toString();
                requestXml = new StringBuilder(String.valueOf(requestXml)).append(EsignServiceForHashReqXml.lookupStrings[intConstants[25]]).toString();
                // Signing runs under the instance lock, so calls on one instance sign one at a
                // time.
                synchronized (this) {
                    System.out.println(EsignServiceForHashReqXml.lookupStrings[intConstants[26]]);
                    SignRequestUsingP12Xml obj = new SignRequestUsingP12Xml();
                    // intConstants[2] is 1, so the flag passed here is true. The response URL,
                    // email and mobile go to the signer, not into the text built above.
                    signedXml = obj.signXML(requestXml, intConstants[2] != 0, responseUrl, signerEmail, signerMobile);
                }
            } catch (Exception e) {
                // Logs the exception and its message, then rethrows, so
                // geteSignRequestXmlUsingHash turns it into a returned message.
                System.out.println(new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[27]]).append(e).append(EsignServiceForHashReqXml.lookupStrings[intConstants[28]]).append(e.getMessage()).toString());
                requestXml = EsignServiceForHashReqXml.lookupStrings[intConstants[29]];
                throw e;
            }
        } catch (Throwable t) {
            // Any Throwable, including one rethrown by the inner catch, resets requestXml and
            // propagates unchanged.
            requestXml = EsignServiceForHashReqXml.lookupStrings[intConstants[30]];
            throw t;
        }
        requestXml = EsignServiceForHashReqXml.lookupStrings[intConstants[31]];
        return signedXml;
    }

    /**
     * Returns the caller's type only when it exactly equals one of four looked-up strings; null,
     * blank or any other value gets the default at intConstants[32]. The match uses the untrimmed
     * value, so "x " does not match "x".
     */
    private String prepareResponseSignatureType(String signatureType) {
        String tempSignatureType = EsignServiceForHashReqXml.lookupStrings[intConstants[32]];
        // Logs the incoming value, printing "null" for a null argument, before any check.
        System.out.println(new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[33]]).append(signatureType).toString());
        if (isNonNull(signatureType) && isZero(signatureType.trim().isEmpty() ? 1 : 0)) {
            // Only the last test uses isNonZero, but both forms mean "this equals matched", so any
            // one of the four matches is enough.
            if (!isZero(signatureType.equals(EsignServiceForHashReqXml.lookupStrings[intConstants[34]]) ? 1 : 0)
                    || !isZero(signatureType.equals(EsignServiceForHashReqXml.lookupStrings[intConstants[35]]) ? 1 : 0)
                    || !isZero(signatureType.equals(EsignServiceForHashReqXml.lookupStrings[intConstants[36]]) ? 1 : 0)
                    || isNonZero(signatureType.equals(EsignServiceForHashReqXml.lookupStrings[intConstants[37]]) ? 1 : 0)) {
                tempSignatureType = signatureType;
                System.out.println(new StringBuilder(EsignServiceForHashReqXml.lookupStrings[intConstants[38]]).append(tempSignatureType).toString());
                return tempSignatureType;
            }
            // A non-blank value that matches none of the four falls back to the default without a
            // log line.
            return tempSignatureType;
        }
        return tempSignatureType;
    }

    /**
     * Decodes one fixed string: hashes the key text with MessageDigest, keeps the first
     * intConstants[9] bytes as a DES key and decrypts the Base64-decoded input as UTF-8. Any
     * failure prints a stack trace and returns null, so that lookupStrings slot holds null.
     */
    private static String decryptDesWithDigestKey(final String s, final String s2) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("");
            // The key text is hashed as UTF-8 bytes, so the same key text always yields the same
            // key.
            final byte[] byte1 = messageDigest.digest(s2.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest to the given length, or pads with zero bytes if
            // the digest is shorter.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(byte1, intConstants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[3] is 2, which Cipher.init takes as Cipher.DECRYPT_MODE.
            instance.init(intConstants[3], secretKeySpec);
            // The input is Base64 text; a malformed string throws IllegalArgumentException, which
            // the catch below turns into a null result.
            final byte[] process = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
            return new String(instance.doFinal(process), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDesWithDigestKey but uses the whole digest as the key and takes the key
     * and cipher algorithm from the names in the calls; failures likewise print and return null.
     */
    private static String decryptDesBase64(final String s, final String s2) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("");
            final byte[] digest = messageDigest.digest(s2.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intConstants[3], secretKeySpec);
            final byte[] process = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
            return new String(instance.doFinal(process), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 to UTF-8 text, then XORs each character with the key character at the same
     * position modulo the key length. For a key "ab", characters 0, 1 and 2 use 'a', 'b' and 'a'.
     */
    private static String decodeXorString(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = 0;
        for (final char c : s.toCharArray()) {
            // n counts every input character, so the key repeats cyclically across the whole
            // string.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Replaces the five XML special characters with entities so caller values can't break the
     * markup they sit in. For example, "a<b & c" becomes "a&lt;b &amp; c". Other characters pass
     * through.
     */
    private static String escapeXml(final String value) {
        // Null is passed through as null rather than becoming an empty string.
        if (value == null) {
            return null;
        }
        // Sized to the input length, the usual size when nothing needs escaping; the builder grows
        // if entities are added.
        final StringBuilder sb = new StringBuilder(value.length());
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True for any non-zero value, used on 1/0 flags to mean "the condition held".
     */
    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    /**
     * Used on 1/0 flags built from boolean tests, so isZero(x ? 1 : 0) reads as "x is false".
     */
    private static boolean isZero(final int n) {
        return n == 0;
    }

    /**
     * Plain int equality, used for the hash length check.
     */
    private static boolean isEqual(final int n, final int n2) {
        return n == n2;
    }

    /**
     * Fills the 40-entry table that sizes and indexes lookupStrings. Entries 2, 3 and 4 are the
     * literals 1, 2 and 3, and the rest are computed from constant expressions.
     */
    private static void initIntConstants() {
        (intConstants = new int[40])[0] = ((0x7F ^ 0xC) & ~(0x50 ^ 0x63));
        EsignServiceForHashReqXml.intConstants[1] = ((0x8E ^ 0x8F) & ~(0x5B ^ 0x5A));
        EsignServiceForHashReqXml.intConstants[2] = 1;
        EsignServiceForHashReqXml.intConstants[3] = 2;
        EsignServiceForHashReqXml.intConstants[4] = 3;
        EsignServiceForHashReqXml.intConstants[5] = (0x98 ^ 0x9C);
        EsignServiceForHashReqXml.intConstants[6] = 0xba ^ 0xbf;
        EsignServiceForHashReqXml.intConstants[7] = (0x7D ^ 0x7B);
        EsignServiceForHashReqXml.intConstants[8] = 0xaf ^ 0xa8;
        EsignServiceForHashReqXml.intConstants[9] = (0x54 ^ 0x5C);
        EsignServiceForHashReqXml.intConstants[10] = 0x65 ^ 0x30 ^ (5 ^ 0x59);
        EsignServiceForHashReqXml.intConstants[11] = 82 + 44 - 1 + 5 ^ 34 + 117 - 67 + 52;
        EsignServiceForHashReqXml.intConstants[12] = 0x91 ^ 0x9a;
        EsignServiceForHashReqXml.intConstants[13] = 0x4f ^ 0x43;
        EsignServiceForHashReqXml.intConstants[14] = 114 + 62 - 87 + 87 ^ 151 + 27 - 169 + 180;
        EsignServiceForHashReqXml.intConstants[15] = 0xa7 ^ 0xa9;
        EsignServiceForHashReqXml.intConstants[16] = 0x2f ^ 0x7d ^ (0x45 ^ 0x18);
        EsignServiceForHashReqXml.intConstants[17] = 0xe4 ^ 0x93 ^ (0xd2 ^ 0xb5);
        EsignServiceForHashReqXml.intConstants[18] = 0x8c ^ 0x9d;
        EsignServiceForHashReqXml.intConstants[19] = 0x86 ^ 0x94;
        EsignServiceForHashReqXml.intConstants[20] = 0xa4 ^ 0xb7;
        EsignServiceForHashReqXml.intConstants[21] = 0x27 ^ 0x33;
        EsignServiceForHashReqXml.intConstants[22] = 0x4a ^ 0x5f;
        EsignServiceForHashReqXml.intConstants[23] = 0xba ^ 0xac;
        EsignServiceForHashReqXml.intConstants[24] = 0x6f ^ 0x71 ^ (0x14 ^ 0x1d);
        EsignServiceForHashReqXml.intConstants[25] = 0x63 ^ 0x7b;
        EsignServiceForHashReqXml.intConstants[26] = 0x84 ^ 0x9d;
        EsignServiceForHashReqXml.intConstants[27] = 0xfc ^ 0xb1 ^ (0x1e ^ 0x49);
        EsignServiceForHashReqXml.intConstants[28] = 0x5e ^ 8 ^ (0xc0 ^ 0x8d);
        EsignServiceForHashReqXml.intConstants[29] = 0x39 ^ 0x25;
        EsignServiceForHashReqXml.intConstants[30] = 34 + 117 - 77 + 57 ^ 35 + 129 - 127 + 121;
        EsignServiceForHashReqXml.intConstants[31] = 0x23 ^ 0x61 ^ (0xc8 ^ 0x94);
        EsignServiceForHashReqXml.intConstants[32] = 94 + 1 - 88 + 173 ^ 23 + 53 - 31 + 126;
        EsignServiceForHashReqXml.intConstants[33] = 0xac ^ 0xb4 ^ (0xa1 ^ 0x99);
        EsignServiceForHashReqXml.intConstants[34] = 0x80 ^ 0x94 ^ (0x4c ^ 0x79);
        EsignServiceForHashReqXml.intConstants[35] = "  ".length() ^ (0x58 ^ 0x78);
        EsignServiceForHashReqXml.intConstants[36] = 131 + 104 - 68 + 13 ^ 142 + 74 - 117 + 52;
        EsignServiceForHashReqXml.intConstants[37] = 0x36 ^ 0x12;
        EsignServiceForHashReqXml.intConstants[38] = 0x42 ^ 0x67;
        EsignServiceForHashReqXml.intConstants[39] = 0xe2 ^ 0x8c ^ (0x71 ^ 0x39);
    }

    /**
     * Null test used before trim or other calls on caller strings.
     */
    private static boolean isNonNull(final Object o) {
        return o != null;
    }
}
