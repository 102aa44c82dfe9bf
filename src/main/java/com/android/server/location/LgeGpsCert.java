/*
 * Finds the system CA file for a TLS server's chain and returns that certificate's DER bytes.
 * getCertFromAndroid connects with the default socket factory and checks the host with the default
 * verifier. It then takes the issuer of the last certificate the peer sent, hashes its DER-encoded
 * name with MD5, reads the first four digest bytes as a little-endian int, and formats that as
 * eight lowercase hex digits plus ".0" to name the file. readCert parses that file as X.509 and
 * re-encodes it. Errors are printed and turn into a null result.
 */
package com.android.server.location;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.x500.X500Principal;

public class LgeGpsCert {

	private static final String TAG = "LgeGpsCert";
	private static final boolean DEBUG = true;

	/**
	 * The first four digest bytes are read little-endian. For example, a digest starting 12 34 56
	 * 78 gives the int 0x78563412. A missing algorithm is raised as an AssertionError rather than
	 * returned.
	 */
	private static int X509_NAME_hash(X500Principal principal, String algorithm) {

		int result = 0;
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(principal.getEncoded());
			result = peekInt(bytes, 0, ByteOrder.LITTLE_ENDIAN);
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
		return result;

	}

	private String getHash(X500Principal p) {
		// A minimum length of 8 keeps leading zeros, so a hash of 0x0000abcd becomes "0000abcd".
		return intToHexString(X509_NAME_hash(p, "MD5"), false, 8);
	}

	/**
	 * Only the first sixteen digits are ever used, because each step masks one nibble. The 8-char
	 * buffer fits a 32-bit value; minLength must not exceed 8 or the index goes below zero.
	 */
	private static String intToHexString(int n, boolean upperCase, int minLength) {
		int bufLen = 8;
		char[] buf = new char[bufLen];

		char[] digits = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 
				'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
				'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 
				'w', 'x', 'y', 'z'
		};

		if (upperCase) {
			digits = new char[] {
					'0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 
					'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
					'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 
					'W', 'X', 'Y', 'Z'
			};
		}

		int cp = bufLen;
		do {
			buf[--cp] = digits[n & 0xf];
			// The unsigned shift means a negative n still reaches 0 after eight nibbles. Example:
			// n=0x1f with minLength 8 writes 'f', then '1', then six '0's, giving "0000001f".
			n >>>= 4;
		} while (n != 0 || (bufLen - cp) < minLength);

		return new String(buf, cp, (bufLen - cp));
	}

	/**
	 * Needs at least four bytes from offset, or it throws ArrayIndexOutOfBoundsException; an MD5
	 * digest has sixteen.
	 */
	private static int peekInt(byte[] bytes, int offset, ByteOrder endianness) {
		int value;
		if (endianness == ByteOrder.BIG_ENDIAN) {
			int i = offset;
			value = (bytes[i++] & 0xff) << 24 | (bytes[i++] & 0xff) << 16
					| (bytes[i++] & 0xff) << 8 | (bytes[i++] & 0xff) << 0;
		} else {
			int i = offset;
			value = (bytes[i++] & 0xff) << 0 | (bytes[i++] & 0xff) << 8
					| (bytes[i++] & 0xff) << 16 | (bytes[i++] & 0xff) << 24;
		}

		return value;
	}

	/**
	 * Returns null when the file is missing or does not parse, and the stream is closed in finally
	 * on every path.
	 */
	private byte[] readCert(String fullpath) {

		BufferedInputStream in = null;
		byte[] cert = null;
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			in = new BufferedInputStream(new FileInputStream(fullpath));
			X509Certificate x509 = (X509Certificate) factory.generateCertificate(in);
			cert = x509.getEncoded();
			if (DEBUG)
				Log.d(TAG, "cert size=" + ((cert != null) ? cert.length : "null"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cert;
	}

	private void writeCert(byte[] cert, String fileName) {
		String fullpath = "/data/test/" + fileName;

		FileOutputStream o = null;
		try {
			o = new FileOutputStream(fullpath);
			// Failures are printed, not thrown, so callers cannot tell whether the file was
			// written.
			o.write(cert);
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (o != null) {
				try {
					o.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public byte[] getCertFromAndroid(String server, int port) {
		byte[] cert = null;
		SSLSocket socket = null;

		try {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			socket = (SSLSocket) factory.createSocket(server, port);

			if (socket == null) {
				Log.d(TAG, "failed to create socket");
				return null;
			}

			HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			// getSession runs the TLS handshake if needed. A verifier mismatch throws, which the
			// catch below turns into null.
			SSLSession session = socket.getSession();
			if (!defaultVerifier.verify(server, session)) {
				throw new SSLHandshakeException("Expected " + server
						+ " found " + session.getPeerPrincipal());
			}
			java.security.cert.Certificate[] peer = socket.getSession().getPeerCertificates();
			// copyOf throws ArrayStoreException if any peer certificate is not X.509; that is
			// caught and yields null.
			X509Certificate[] chain = java.util.Arrays.copyOf(peer, peer.length, X509Certificate[].class);
			// An empty chain makes chain[N - 1] throw, and the catch returns null.
			int N = chain.length;
			for (int i = 0; i < N; i++) {
				Log.d(TAG, "SubjectDN=" + chain[i].getSubjectDN());
				Log.d(TAG, "issuerDN=" + chain[i].getIssuerDN());
				Log.d(TAG, "hash=" + getHash(chain[i].getIssuerX500Principal()));
			}
			// The system CA store names certificates by issuer hash plus ".0"
			String certName = getHash(chain[N - 1].getIssuerX500Principal());
			certName += ".0";
			Log.d(TAG, "cert=" + certName);
			String fullpath = "/system/etc/security/cacerts/" + certName;
			Log.d(TAG, "fullpath" + fullpath);

			cert = readCert(fullpath);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, and the socket is still closed by the finally block.
			return null;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					Log.d(TAG, "exception while socket close");
				}
			}
		}

		return cert;
	}
}
