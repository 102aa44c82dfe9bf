/*
 * Builds a CA and a CA-signed server certificate with the JDK keytool, installs the CA file under
 * its subject-hash name in the cacerts directory, and runs a local TLS server. It then checks that
 * getCertFromAndroid returns the CA certificate when connecting to that server, and null when
 * nothing answers.
 */
package com.android.server.location;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LgeGpsCertTest {

    /**
     * Runs the JDK keytool from the given directory with its output discarded, and fails the test
     * unless it exits with 0.
     */
    private static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    @Test
    public void findsTheRootCertificateOfATlsServer() throws Exception {
        File dir = Files.createTempDirectory("supl").toFile();
        String pw = "secret";
        // bc:c marks the generated certificate as a CA, so it can sign the server request below.
        keytool(dir, "-genkeypair", "-keyalg", "RSA", "-alias", "ca", "-dname", "CN=Test SUPL Root,O=Test",
                "-ext", "bc:c", "-keystore", "ca.p12", "-storepass", pw);
        keytool(dir, "-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-file", "ca.der");
        keytool(dir, "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=localhost",
                "-keystore", "server.p12", "-storepass", pw);
        keytool(dir, "-certreq", "-alias", "server", "-keystore", "server.p12", "-storepass", pw, "-file", "server.csr");
        keytool(dir, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-infile", "server.csr",
                "-outfile", "server.der", "-ext", "san=dns:localhost");
        // The CA is imported before the signed server certificate because keytool can import a
        // certificate reply only when it can build the chain up to a certificate already in the
        // keystore.
        keytool(dir, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.der", "-keystore", "server.p12",
                "-storepass", pw);
        keytool(dir, "-importcert", "-alias", "server", "-file", "server.der", "-keystore", "server.p12",
                "-storepass", pw);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, pw.toCharArray());
        }
        X509Certificate ca = (X509Certificate) ks.getCertificate("ca");
        // The device keeps its CAs by the old OpenSSL subject hash
        byte[] md5 = MessageDigest.getInstance("MD5").digest(ca.getSubjectX500Principal().getEncoded());
        // The first four digest bytes are read as a little-endian int and printed as eight hex
        // digits; for example, a digest starting 12 34 56 78 gives the file name 78563412.0.
        String hash = String.format("%08x", (md5[0] & 0xff) | (md5[1] & 0xff) << 8 | (md5[2] & 0xff) << 16
                | (md5[3] & 0xff) << 24);
        Path cacerts = Paths.get("/system/etc/security/cacerts");
        Files.createDirectories(cacerts);
        Files.copy(new File(dir, "ca.der").toPath(), cacerts.resolve(hash + ".0"));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The server keystore, which holds the CA, also serves as the trust store.
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The previous default context is kept so finally can restore it, and later tests do not
        // inherit this CA.
        SSLContext before = SSLContext.getDefault();
        SSLContext.setDefault(tls);
        // Port 0 asks for a free ephemeral port, which getLocalPort reports below.
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0)) {
            Thread serve = new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.startHandshake();
                    // Reading one byte keeps the connection open until the client closes it;
                    // errors are ignored because the client may disconnect at any time.
                    s.getInputStream().read();
                } catch (Exception ignored) {
                }
            });
            serve.start();
            assertArrayEquals(ca.getEncoded(), new LgeGpsCert().getCertFromAndroid("localhost", server.getLocalPort()));
            // The join is bounded so a client that never connects cannot hang the test.
            serve.join(5000);
        } finally {
            SSLContext.setDefault(before);
        }
        // Port 1 is expected to have no listener, so the lookup yields null instead of throwing.
        assertNull(new LgeGpsCert().getCertFromAndroid("localhost", 1));
    }
}
