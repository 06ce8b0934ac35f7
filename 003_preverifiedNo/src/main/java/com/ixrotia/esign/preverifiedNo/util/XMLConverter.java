package com.ixrotia.esign.preverifiedNo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamResult;

public class XMLConverter {


        private Marshaller marshaller;
        private Unmarshaller unmarshaller;

    public Unmarshaller getUnmarshaller() {
        return unmarshaller;
    }

    public void setUnmarshaller(Unmarshaller unmarshaller) {
        this.unmarshaller = unmarshaller;
    }

    public Marshaller getMarshaller() {
        return marshaller;
    }

    public void setMarshaller(Marshaller marshaller) {
        this.marshaller = marshaller;
    }

    /**
     * This method converts the Object to the XML format. Used to generate the XML format by marshalling the contents of
     * an object garph
     *
     * @param obj The object which needs to be converted to the XML format
     * @return converted XML value for an object
     */
    public String convertFromObjectToXML(Object obj) throws IOException {

        /**
         * Get JAXB Context of Object
         */
        JAXBContext context = null;
        // Starts as the first decoded string, so that value is what callers get back if
        // marshalling fails, including when obj is null.
        String output = decodedStrings[intConstants[0]]; // the output variable to store the output

        try {
            /**
             * Initialize JAXBContext with the class to be marshalled
             */
            context = JAXBContext.newInstance(obj.getClass());

            /**
             * Initialize Marshaller from the context
             */
            Marshaller marshaller = context.createMarshaller();
            // Each call builds a fresh marshaller for the runtime class of obj and replaces the
            // one stored on this instance.
            setMarshaller(marshaller);

            /**
             * Instantiate a string writer
             */
            StringWriter stringWriter = new StringWriter();

            /**
             * Marshal the object into the StringWriter
             */
            getMarshaller().marshal(obj, new StreamResult(stringWriter));
            // Only reached when marshalling succeeds; any exception leaves the starting value in
            // output.
            output = stringWriter.toString(); // convert the stringWriterObject to string to be returned
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Method to convert the XML string into an Object. This is based on Unmarshalling
     *
     * @param obj    The object in which the format is to whichthe XML content will be converted
     * @param string The XMl string to be converted into the Objector which it will unmarshalled
     * @return The object with the respective values
     * @throws IOException
     */
    public Object convertFromXMLToObject(Object obj, String string) throws IOException {

        /**
         * Get JAXB Context of Object
         */
        JAXBContext context = null;

        try {
            /**
             * Initialize JAXBContext with the class of the object to be used
             */
            context = JAXBContext.newInstance(obj.getClass());

            /**
             * Initialize Unmarshaller from the context
             */
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // Each call replaces the stored unmarshaller with one bound to the runtime class of
            // obj.
            setUnmarshaller(unmarshaller);

            /**
             * Instantiate a string writer
             */
            StringWriter strWriter = new StringWriter();
            strWriter.write(string);

            // The charset name comes from the second decoded string; an unknown name throws and
            // ends up in the catch below.
            byte[] bytes1 = strWriter.toString().getBytes(decodedStrings[intConstants[1]]);
            InputStream is = new ByteArrayInputStream(bytes1);

            // obj is only a template for its class; its own field values are not merged into the
            // result.
            obj = unmarshaller.unmarshal(is);

        }catch (Exception e) {
            /**
             * Catch the exception as stack trace and return the input string back to the requestor.
             */
            e.printStackTrace();
            // On any failure the raw input String comes back instead of an unmarshalled object, so
            // callers must check the returned type before casting.
            return string;
        }
        return obj;
    }

// Decodes a Base64 Blowfish-encrypted string using an MD5 hash of the key
private static String decryptBlowfish(String encryptedText, String applnKey) {
        String decryptedText = null;
        byte[] decodedByteArray = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, so the Blowfish key is 128 bits whatever the length of
            // applnKey.
            byte[] encodedPassword = md.digest(applnKey.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(encodedPassword, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into a null
            // result.
            decodedByteArray = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            decryptedText = new String(cipher.doFinal(decodedByteArray), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return decryptedText;
    }

// Decodes a Base64 DES-encrypted string using the first 8 bytes of an MD5 hash of the key
private static String decryptDes(String encryptedText, String applnKey) {
    String decryptedText = null;
    byte[] decodedByteArray = null;
    byte[] keyBytes = null;
    try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        keyBytes = md.digest(applnKey.getBytes(StandardCharsets.UTF_8));
        // Keeps the first 8 bytes of the 16-byte MD5 digest, the key length DES requires.
        keyBytes = Arrays.copyOf(keyBytes, intConstants[3]);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        decodedByteArray = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
        decryptedText = new String(cipher.doFinal(decodedByteArray), StandardCharsets.UTF_8);

    }
    catch (Exception ex) {
        ex.printStackTrace();
        // Any failure here yields null, so the matching entry in decodedStrings may be null.
        return null;
    }
    return decryptedText;
}

private static int[] intConstants;
private static void initIntConstants() {
        // Index 3 (value 8) sets the DES key length; indexes 0 and 1 select entries in
        // decodedStrings.
        intConstants = new int[]{0, 1, 2, 8};
    }

private static String[] decodedStrings;
private static void initDecodedStrings() {
    decodedStrings = new String[2];
    decodedStrings[0] = decryptBlowfish("BFVqPRaSyIw=", "rCuZx");
    decodedStrings[1] = decryptDes("NUcqtGoR9UY=", "LjeFW");
}

static {
    initIntConstants();
    initDecodedStrings();
}
}
