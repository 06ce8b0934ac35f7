/*
 * Converts between objects and XML strings with JAXB. Each call builds a fresh JAXBContext from
 * the runtime class of the given object, creates a marshaller or unmarshaller, stores it in the
 * matching field through the setter, and uses it. Every failure is rethrown as an IOException.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamResult;

public class XMLConverter {

	/**
	 * Both fields are overwritten on each conversion, so a value set through the setters is
	 * replaced before it is ever used for converting.
	 */
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;

	public Marshaller getMarshaller() {
		return marshaller;
	}

	public void setMarshaller(final Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public Unmarshaller getUnmarshaller() {
		return unmarshaller;
	}

	public void setUnmarshaller(final Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}

	public String convertFromObjectToXML(final Object object) throws IOException {
		String s = "";
		try {
			// A null object throws NullPointerException here, which the general catch wraps in an
			// IOException.
			final JAXBContext jc = JAXBContext.newInstance(object.getClass());
			setMarshaller(jc.createMarshaller());
			final StringWriter sw = new StringWriter();

			// No marshaller properties are set, so JAXB's default unformatted output is produced.
			getMarshaller().marshal(object, new StreamResult(sw));
			s = sw.toString();

		} catch (JAXBException jaxbexception) {
			jaxbexception.printStackTrace();
			throw new IOException(jaxbexception);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new IOException(exception);
		}
		return s;
	}

	/**
	 * The object only supplies its class, and its contents are never read. The caller receives a
	 * newly unmarshalled instance and must cast it.
	 */
	public Object convertFromXMLToObject(final Object object, final String xml) throws IOException {

		try {
			final JAXBContext jc = JAXBContext.newInstance(object.getClass());

			setUnmarshaller(jc.createUnmarshaller());
			// The string is encoded as UTF-8 bytes before parsing. A null xml fails here and is
			// wrapped in an IOException like any other error.
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			return unmarshaller.unmarshal(is);
		} catch (JAXBException jaxbexception) {
			jaxbexception.printStackTrace();
			throw new IOException(jaxbexception);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new IOException(exception);
		}
	}

}
