/*
 * Tests TrustStore.cleanupChain, which cuts a server chain down to certificates the embedded key
 * store trusts and throws CertificateException when it cannot, and the pinning trust manager,
 * which accepts a chain only when a configured pin matches. Foreign certificates are built with
 * BouncyCastle's v3 generator from one fresh RSA key pair, and the store's first alias supplies
 * the genuine leaf.
 */
package cn.alletia.nga.common.net.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.alletia.nga.TestSupport;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chain cleanup against the embedded store and the pinning trust manager. */
@RunWith(RobolectricTestRunner.class)
public class TrustStoreTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** A certificate for subject, signed by signer's key under the issuer name. */
    private static X509Certificate cert(X500Principal subject, KeyPair keys, X500Principal issuer, KeyPair signer)
            throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Valid from the epoch to one day ahead (86400000 ms is 24 hours), so the validity dates
        // never cause a rejection.
        generator.setSerialNumber(BigInteger.ONE);
        generator.setSubjectDN(subject);
        generator.setIssuerDN(issuer);
        generator.setNotBefore(new Date(0));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(signer.getPrivate());
    }

    private static void assertRejected(X509Certificate[] chain) {
        // A throw of any other exception type also fails, through the instanceof check.
        try {
            TrustStore.cleanupChain(chain, TrustStore.getInstance());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof CertificateException);
        }
    }

    @Test
    public void cleanupKeepsStoredLeafAndRejectsForeignChains() throws Exception {
        TrustStore store = TrustStore.getInstance();
        // The leaf the store trusts, taken from its first alias.
        X509Certificate leaf = (X509Certificate) store.keyStore.getCertificate(store.keyStore.aliases().nextElement());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X500Principal foreign = new X500Principal("CN=foreign");
        X509Certificate selfSigned = cert(foreign, keys, foreign, keys);
        // sameName copies the leaf's subject but has its own key; underLeafName names the leaf as
        // issuer but is signed with the foreign key.
        X509Certificate sameName = cert(leaf.getSubjectX500Principal(), keys, foreign, keys);
        X509Certificate underLeafName = cert(foreign, keys, leaf.getSubjectX500Principal(), keys);

        assertArrayEquals(new X509Certificate[] {leaf}, TrustStore.cleanupChain(new X509Certificate[] {leaf}, store));
        // A trailing untrusted certificate after the stored leaf is dropped rather than rejected.
        assertArrayEquals(new X509Certificate[] {leaf},
                TrustStore.cleanupChain(new X509Certificate[] {leaf, selfSigned}, store));
        assertRejected(new X509Certificate[] {selfSigned});
        // The leaf does not rescue a chain that starts with an untrusted certificate.
        assertRejected(new X509Certificate[] {selfSigned, leaf});
        // Matching the subject name alone is not enough to be trusted.
        assertFalse(store.isTrusted(sameName));
        assertRejected(new X509Certificate[] {sameName});
        // Naming the leaf as issuer does not make the store return an issuer for a certificate the
        // leaf's key did not sign.
        assertNull(store.findIssuer(underLeafName));
        assertRejected(new X509Certificate[] {underLeafName});

        StringBuilder pin = new StringBuilder();
        // The pin is lowercase hex of the SHA-1 of the leaf's encoded public key, giving 40
        // characters.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(leaf.getPublicKey().getEncoded())) {
            // Masking with 0xFF keeps each byte in 0 to 255, so each one gives exactly two hex
            // digits.
            pin.append(String.format("%02x", b & 0xFF));
        }
        PinnedSocketFactory.PinningTrustManager manager =
                new PinnedSocketFactory.PinningTrustManager(Arrays.asList(pin.toString()));
        manager.checkServerTrusted(new X509Certificate[] {leaf}, "RSA");
        // Neither the self-signed certificate nor the one with the same name carries the pinned
        // key.
        for (X509Certificate[] chain : new X509Certificate[][] {{selfSigned}, {sameName}}) {
            try {
                manager.checkServerTrusted(chain, "RSA");
                fail();
            } catch (CertificateException expected) {
            }
        }
        try {
            // A pin of "00" matches no key, so even the genuine leaf is refused.
            new PinnedSocketFactory.PinningTrustManager(Arrays.asList("00")).checkServerTrusted(
                    new X509Certificate[] {leaf}, "RSA");
            fail();
        } catch (CertificateException expected) {
        }
    }
}
