/*
 * Lazily loads an implementation class from a jar at a configurable path and forwards execute
 * calls to it by reflection. The jar is loaded only after its classes.dex entry is shown to be
 * signed with an embedded certificate. The proxy is a singleton, and loading is attempted under
 * its lock on each execute call until it succeeds. The sendInt and sendString helpers write
 * length-prefixed data to an output stream through one shared buffer.
 */
package android.view;

import android.util.Base64;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ObjectFinderEngineProxy {

	public static final String VERSION = "1.0";

	/**
	 * This field is public and not final, so the source path can be changed before the first
	 * execute call triggers loading.
	 */
	public static String CLAYBOX_OFEIMPL_PATH = "/data/data/com.lge.art/files/claybox/clayboxofeimpl.jar";
	private static final String TAG = "ObjectFinderEngineProxy";
	private static final ObjectFinderEngineProxy INSTANCE = new ObjectFinderEngineProxy();

	public static ObjectFinderEngineProxy getInstance() {
		return ObjectFinderEngineProxy.INSTANCE;
	}

	private static final String BASE64_ENCODED_CLAYBOX_CERTIFICATE = "MIIDJDCCAgygAwIBAgIET9A5qzANBgkqhkiG9w0BAQUFADBTMQswCQYDVQQGEwJrbzEMMAoGA1UECBMDbGdlMQwwCgYDVQQHEwNsZ2UxDDAKBgNVBAoTA2xnZTEMMAoGA1UECxMDbGdlMQwwCgYDVQQDEwNsZ2UwIBcNMTIwNjA3MDUxODM1WhgPMjI4NjAzMjMwNTE4MzVaMFMxCzAJBgNVBAYTAmtvMQwwCgYDVQQIEwNsZ2UxDDAKBgNVBAcTA2xnZTEMMAoGA1UEChMDbGdlMQwwCgYDVQQLEwNsZ2UxDDAKBgNVBAMTA2xnZTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOZe8xG85261iyweZIbTu/0oFFlTLGqCF5CRXS+jcs8eHgpEO6H07XX9gVlQ2da5SEjjJeDoEUQhDlygR/z1kSmEDwYwX/s3bDhghKpXHPkOsXIWKj7/hO76e4kPlKtck2KzhdSbjkQEktCXkRRTpNB+mlUc1BQsRFGVKCEyIEiypP0jwtR9+yLjUfsBhgI9V3EWsRP5Af0WJ07wPONgr7rZqBBWzIc3lQP1jX8jk8ycJG22+j5wlAJ5je+gdvxX4JyI9QPlDYQEsExeV8kHopjkL6bGDjmoBLP5h5Z6Q+ht2oBkRrstSm7oXGaBsBZd9Hid3Dx3FGwEixcp9BaQqZ8CAwEAATANBgkqhkiG9w0BAQUFAAOCAQEAX3grEnXhx/QapiBK0FMTRwQXnODncpM7Mqq++DiyTfRC0Yh8ARr2TySRdT8wLKH/bsgwIV/GGKArYUvvvI3bmLsKYskYO38U1PHedBvpKLVHLkTVJ0qVJHpRVPGYOaXzb82MOzxzm9Hn5rg4HQf6k4Wwl5jU8ofwczicdcf/CSQb0SnzJKZJhO1okYqanFTm5WBbb+9WoWlHyQDt7GEm3akDwVd/gdQ8LItmbPGv1gI3Yax+ww0CJVoCvkdtWwwcjCpq0Wb3q+HAEGzbQNOJHLnKBzF/bNdVne3aTkEHpTKjWxnDDms7d/nrqK+Vz2IKLt1Izy3OMvH7OlbC1UZiRA==";

	/**
	 * This field stays null until loadImpl succeeds, and execute checks it to decide whether
	 * loading is still needed.
	 */
	Object mObjectFinderImpl;
	Method mExecuteMethod;
	/**
	 * This buffer is reused by every sendInt call rather than allocated each time.
	 */
	byte[] mRetSize = new byte[4];

	private ObjectFinderEngineProxy() {
	}

	private void loadImpl() {
		// The jar lies in another app's folder: a private copy of it is checked and loaded, so
		// that the jar loaded is the jar checked.
		File jar;
		try {
			jar = Files.createTempFile("clayboxofeimpl", ".jar").toFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			Files.copy(new File(CLAYBOX_OFEIMPL_PATH).toPath(), jar.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			jar.delete();
			e.printStackTrace();
			return;
		}
		// A failed check deletes the copy and leaves mObjectFinderImpl null, so the next execute
		// call tries the whole load again.
		if (false == verifyJarFile(jar.getPath())) {
			jar.delete();
			return;
		}
		try {
			PathClassLoader clayboxClassLoader;
			clayboxClassLoader = new PathClassLoader(jar.getPath(),
					ClassLoader.getSystemClassLoader());
			Class<?> clazz = clayboxClassLoader
					.loadClass("android.view.ObjectFinderEngineImpl");

			if (null != clazz) {
				Method m = clazz.getMethod("getInstance");
				if (null != m) {
					mObjectFinderImpl = m.invoke(null);
				}
				// The parameter types must match exactly, or getMethod throws and the failure is
				// only logged.
				mExecuteMethod = clazz.getMethod("execute", String.class,
						View.class, String.class, OutputStream.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the classes.dex entry carries a certificate that both verifies
	 * against the embedded certificate's key and has identical encoded bytes. Any exception yields
	 * false, including one from a missing entry. For example, with certificates [A, embedded],
	 * verifying A throws first, so the result is false even though the second one matches.
	 */
	private static boolean verifyJarFile(String file_path) {
		JarFile jf = null;

		try {
			jf = new JarFile(new String(file_path));
			if (null == jf)
				return false;

			JarEntry je = jf.getJarEntry("classes.dex");
			InputStream is = jf.getInputStream(je);
			// the entry must be read fully before its certificates are available
			byte[] buf = new byte[1024];
			int length;
			while (is != null && (length = is.read(buf)) >= 0) {
			}

			try {
				byte authCertBytes[] = Base64.decode(
						BASE64_ENCODED_CLAYBOX_CERTIFICATE, Base64.DEFAULT);
				CertificateFactory certificateFactory = CertificateFactory
						.getInstance("X.509");

				InputStream in = new ByteArrayInputStream(authCertBytes);

				Certificate authCert = certificateFactory
						.generateCertificate(in);
				// This is null when the entry is unsigned, in which case the loop is skipped and
				// the method returns false.
				Certificate[] certs = je.getCertificates();

				int i = 0;
				is.close();

				if (null != certs) {
					for (; i < certs.length; ++i) {
						// verify throws when the signature doesn't match, which leaves the loop
						// through the outer catch.
						certs[i].verify(authCert.getPublicKey());
						if (Arrays.equals(certs[i].getEncoded(),
								authCert.getEncoded())) {
							Log.d(TAG, "certificate compare ok!");
							if (jf != null) {
								jf.close();
							}
							return true;
						} else {
							Log.d(TAG, "certificate compare fail!");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			jf.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Every path that has not already returned true ends here and returns false.
		if (jf != null) {
			try {
				jf.close();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Loading happens under the lock, but the reflective call runs outside it. Returns false if
	 * loading failed, or if the call throws or returns a value that isn't a Boolean; the cast or
	 * unboxing error is caught.
	 */
	public boolean execute(String key, View targetView, String msg,
			OutputStream output) {
		boolean result = false;
		synchronized (this) {
			if (null == mObjectFinderImpl) {
				loadImpl();
				if (null == mObjectFinderImpl) {
					return result;
				}
			}
		}

		try {
			Object retObject = mExecuteMethod.invoke(mObjectFinderImpl, key,
					targetView, msg, output);
			result = (Boolean) retObject;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	// writes the value as 4 big-endian bytes
	protected void sendInt(int value, OutputStream output) throws IOException {
		// For example, 258 is written as the bytes 00 00 01 02.
		mRetSize[3] = (byte) (value & 0xFF);
		mRetSize[2] = (byte) ((value >> 8) & 0xFF);
		mRetSize[1] = (byte) ((value >> 16) & 0xFF);
		mRetSize[0] = (byte) ((value >> 24) & 0xFF);

		output.write(mRetSize);
	}

	public void sendString(String value, OutputStream output) {
		try {
			// The prefix counts bytes, not characters. Under UTF-8, Android's default charset,
			// "héllo" is sent as the length 6 followed by 6 bytes.
			sendInt(value.getBytes().length, output);
			output.write(value.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
