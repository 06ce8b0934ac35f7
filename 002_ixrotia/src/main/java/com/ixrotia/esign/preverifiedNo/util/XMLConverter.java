/*
 * Converts between JAXB-bound objects and XML text. Each call builds a new JAXBContext from the
 * argument's runtime class and stores the marshaller or unmarshaller it creates in an instance
 * field through the setter. A static block fills an int table and then a string table through two
 * private decoders. Those string entries supply the starting XML value and the charset used when
 * reading XML. Any failure in either conversion is printed and rethrown as IOException.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamResult;

public class XMLConverter {

	/**
	 * Replaced on every convertFromObjectToXML call, so this holds only the marshaller from the
	 * latest conversion.
	 */
	private Marshaller marshaller;
	private static String[] decodedStrings;
	private Unmarshaller unmarshaller;
	private static int[] intConstants;
	
    static {
		// Must run first, because initStrings sizes and indexes its array with intConstants and
		// both decoders read that table.
		initIntConstants();
		initStrings();
	}
	
	/**
	 * @return the marshaller
	 */
	public Marshaller getMarshaller() {
		return marshaller;
	}

	private static void initStrings(){
		decodedStrings = new String[intConstants[2]];
        decodedStrings[intConstants[0]] = xorDecode("","");
        decodedStrings[intConstants[1]] = decryptBlowfish("", "");
	}
	
	private static boolean lessThan(int x, int y) {
        return x < y;
    }

	@SuppressWarnings("unused")
	public String convertFromObjectToXML(Object objectToConvert) throws IOException {
		Marshaller marshaller = null;
		// Replaced by the marshalled text on success; on failure the method throws, so this
		// starting value is never returned.
		String xml = decodedStrings[intConstants[0]];
		JAXBContext jaxbContext =null;
		try {
			// Uses the runtime class, so a null argument fails here with NullPointerException,
			// which the catch wraps in IOException.
			jaxbContext = JAXBContext.newInstance(objectToConvert.getClass());
			marshaller = jaxbContext.createMarshaller();
			setMarshaller(marshaller);
			StringWriter writer = new StringWriter();
			getMarshaller().marshal(objectToConvert, new StreamResult(writer));
			xml = writer.toString();

		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		return xml;
	}
	
	/**
	 * @param unmarshaller the unmarshaller to set
	 */
	public void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}

	private static void initIntConstants() {
		intConstants = new int[3];
        // Evaluates to 0; the next two lines give 1 and 2. Index 2 serves both as the string
        // table's length and as the cipher mode value 2, which is Cipher.DECRYPT_MODE.
        intConstants[0] = ((2 & ~2) | 0 & 0);
        intConstants[1] = (1 | (0 & 0)) & ~(0 & ~1);
        intConstants[2] = (1 & 0) | (2 & ~0);
	}
	
	public Object convertFromXMLToObject(Object objectToConvert, String xml)
			throws IOException {
		Unmarshaller unmarshaller = null;
		JAXBContext jaxbContext =null;
		
		Object resultObject = null;
		
		try{
			// objectToConvert only supplies the class to bind; its field values are not read.
			jaxbContext = JAXBContext.newInstance(objectToConvert.getClass());
			unmarshaller = jaxbContext.createUnmarshaller();
			setUnmarshaller(unmarshaller);
			StringWriter sw = new StringWriter();
			sw.write(xml);
			// Entry 1 of the string table is the charset name used to encode the text into bytes
			// before the reader parses them.
			byte[] array = sw.toString().getBytes(decodedStrings[intConstants[1]]);
			InputStream is = new ByteArrayInputStream(array);
			// parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(is);
			resultObject = (Object)unmarshaller.unmarshal(reader);
		} catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		return resultObject;
	}
	
	private static String decryptBlowfish(String to_decrypt, String strkey) {
        try {
            // The key bytes are a digest of the UTF-8 key string, not the string itself.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("" ).digest(strkey.getBytes(StandardCharsets.UTF_8)), "Blowfish" );
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intConstants[2], key);
            // The input is Base64 text, which is decoded, decrypted and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(to_decrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null rather than an error.
        return null;
    }

	public Unmarshaller getUnmarshaller() {
		return unmarshaller;
	}

	/**
	 * @param marshaller the marshaller to set
	 */
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}
	
	private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keys = key.toCharArray();
        int i = intConstants[0];
        char[] chars;
        // i and j both start at 0 and advance together, so the character at position j is XORed
        // with key character j mod key length; with a 3-character key, position 4 uses keys[1].
        for(int length = (chars = encoded.toCharArray()).length, j = intConstants[0]; lessThan(j, length);) {
            char letter = chars[j];
            decoded.append((char)(letter ^ keys[i % keys.length]));
            ++i;
            ++j;
        }
        return String.valueOf(decoded);
    }
	
}
