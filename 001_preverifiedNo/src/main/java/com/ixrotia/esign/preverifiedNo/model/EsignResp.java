package com.ixrotia.esign.preverifiedNo.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * The eSign response of the eSign service provider, as read by XMLConverter. Attributes and
 * elements not named here are ignored.
 */
@XmlRootElement(name = "EsignResp")
@XmlAccessorType(XmlAccessType.FIELD)
public class EsignResp {

	/**
	 * Read as text and not parsed; stays null when the attribute is absent. The tests send "1" for
	 * success and "0" for failure.
	 */
	@XmlAttribute
	private String status;

	/**
	 * Stays null when the response has no Signatures element, as in the failure responses the
	 * tests send.
	 */
	@XmlElement(name = "Signatures")
	private Signatures signatures;

	public String getStatus() {
		return status;
	}

	public Signatures getSignatures() {
		return signatures;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Signatures {

		/**
		 * Starts empty rather than null. When several DocSignature elements arrive, the tests
		 * expect only the first to be embedded.
		 */
		@XmlElement(name = "DocSignature")
		private DocSignature[] docSignature = new DocSignature[0];

		public DocSignature[] getDocSignature() {
			return docSignature;
		}
	}

	/** One signature; its text is base64 and value holds the decoded bytes. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DocSignature {

		@XmlValue
		private byte[] value;

		public byte[] getValue() {
			return value;
		}
	}
}
