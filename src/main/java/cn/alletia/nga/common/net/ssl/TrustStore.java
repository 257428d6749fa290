/*
 * Loads a fixed BKS keystore from an embedded Base64 string, indexes its certificates by subject
 * name, and offers checks for whether a presented chain leads to one of them. getInstance builds
 * one shared instance lazily under the class lock. cleanupChain keeps the leading run of
 * certificates in which each one signs the one before it, and appends a stored issuer of the last
 * kept certificate if one verifies. It returns that list only if a kept certificate is trusted or
 * such an issuer was found, and otherwise throws CertificateException.
 */
package cn.alletia.nga.common.net.ssl;

import android.content.res.Resources;
import android.util.Base64;

import cn.alletia.nga.common.SdkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

public class TrustStore
{
  /**
   * Created on the first getInstance call; synchronizing getInstance keeps two threads from
   * building it twice.
   */
  private static TrustStore instance;
  final KeyStore keyStore;
  /**
   * Keyed by subject principal, so of two stored certificates with the same subject only the one
   * visited last remains.
   */
  private final HashMap<Principal, X509Certificate> certsByPrincipal;
  /**
   * The keystore is loaded with this password, and it must match the one the embedded store was
   * written with.
   */
  private static final String PASSWORD = "sirius";
  /**
   * Base64 text of the keystore bytes, which loadKeyStore decodes during construction.
   */
  private static final String KEYSTORE_BASE64 = "AAAAAQAAABTmP2qtfb7hnm/+uB7deBVflte7hgAABIwBAAVteWtleQAAAVUlV+EPAAAAAAAFWC41MDkAAAcNMIIHCTCCBfGgAwIBAgIQV3asd3FmWy/2PJTsM0bhMjANBgkqhkiG9w0BAQsFADBEMQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMUR2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTYwNDA1MDAwMDAwWhcNMTkwNDA1MjM1OTU5WjCBkTELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCUd1YW5nZG9uZzESMBAGA1UEBwwJR3Vhbmd6aG91MTAwLgYDVQQKDCflub/lt57niLHkuZ3muLjkv6Hmga/mioDmnK/mnInpmZDlhazlj7gxEDAOBgNVBAsMB0lUIERFUFQxFjAUBgNVBAMMDSoueW91c3VvZGUuY24wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCh4WNaPyNkFlvmG8ISQT+al1Tqld2qBZCtInM13OMC2mYiwygqMyJnEKQJ7A+WbbKHC3HJMEo35Q/l2ucMhdT1eAdhkQOahCrDyo4/QhmFQhs5BQVZ/gzSFsvTHTEFZQF7aCxGEz8dWAGJlMDnzDRW//TEdxwIB01EWOz/Y9MAfYSF3VV3lNxom98EsQvEg2C2mMzm9OFU59iBHvELxvp6k/7g1Bwno8D0AvpmGVK9CL1c5T/evmX01izNQsn5z6xHq1cLkctRkBE1yLKPTkAZV7SAw+zaaU09C3vvKi16pXfWY43QVf79ZtGM5isgfhgkw++UqMM7r8vwvQ/YUR/bAgMBAAGjggOnMIIDozAlBgNVHREEHjAcgg0qLnlvdXN1b2RlLmNuggt5b3VzdW9kZS5jbjAJBgNVHRMEAjAAMA4GA1UdDwEB/wQEAwIFoDArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vZ24uc3ltY2IuY29tL2duLmNybDCBnQYDVR0gBIGVMIGSMIGPBgZngQwBAgIwgYQwPwYIKwYBBQUHAgEWM2h0dHBzOi8vd3d3Lmdlb3RydXN0LmNvbS9yZXNvdXJjZXMvcmVwb3NpdG9yeS9sZWdhbDBBBggrBgEFBQcCAjA1DDNodHRwczovL3d3dy5nZW90cnVzdC5jb20vcmVzb3VyY2VzL3JlcG9zaXRvcnkvbGVnYWwwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMB8GA1UdIwQYMBaAFNJv95b0hT9yPDB9I9qFeJujfFp8MFcGCCsGAQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0cDovL2duLnN5bWNkLmNvbTAmBggrBgEFBQcwAoYaaHR0cDovL2duLnN5bWNiLmNvbS9nbi5jcnQwggH3BgorBgEEAdZ5AgQCBIIB5wSCAeMB4QB3AN3rHSt6DU+mIIuBrYFocH4ujp0B1VyIjT0RxM227L7MAAABU+TKrkwAAAQDAEgwRgIhANee9Jh8wM8kIbLSIOAGUlKl+Q1lPuz0oIcbgNB7Uq7vAiEAwGRvVYAGvBlJE82iOqhkyMqJzh8mwHzkTyZi6VYLNQ8AdgCkuQmQtBhYFIe7E6LMZ3AKPDWYBPkb37jjd80OyA3cEAAAAVPkyq6GAAAEAwBHMEUCIHvcDFwkG8HhXSPkRCLJpb4MxCeaD2LdTwfWwnvaBK/OAiEAjGNc5Xz4ClPn7CNMbls8WZu6bOAVOGB55IVBd6jccZwAdgBo9pj4H2SCvjqM7rkoHUz8cVFdZ5PURNEKZ6y7T0/7xAAAAVPkyq91AAAEAwBHMEUCIFUDkGPWfUn3QDpscR3Oy51QfiAa/C9mbLyJIDvUxsuVAiEA+Sd6e2M+NQKsefPMuKYQDzd/Itc1DGBmSazbNKDol8oAdgDuS723dc5guuFCaR+r4Z5mow9+X7By2IMAxHuJeqj9ywAAAVPkyrBGAAAEAwBHMEUCIQCJR7V8N/XIrkkeaoi9EF8yl0kZRBo7ahorCmy7FzOzWQIgZND2mewFqQWU799uxv+iTzPB1VDMaCnXA0r287kpQq4wDQYJKoZIhvcNAQELBQADggEBAOB4mg45p3meV06z4ODiNAyKhpNOvgs8fdHa7jzhaufLjs8/ipEtnvSP3GpaLlQ8kgmDi2UCCCBC5E8dlpvvQaY2KJ8o54XKfRAqBDIm6/ZCmsVKxNjAOiNy2ffsumjUpBLRGD4djrhLGaCLVNcEn3hV8nqLa6BQFEuWRgR09VgkJ0EjOPVccGRzDimncQSO2nXx4to1EZsDHvqQ5ZEFljt4CvPvPbcmW4wtQydGPzY++dwHRn8aA60o6kvsoSzPsdyvjlAHlNNYfgpoSFcH7AzlmA/8a9nbYfNlqdBwtJ2FgF4RrlhRhnKyknSl+gqcJMEQbVueu4RlHUuQaQtD6RsAPl5gbAX0rWCGlmn6TtcapUsp5p8=";
  
  public static synchronized TrustStore getInstance()
  {
    if (instance == null) {
      instance = new TrustStore();
    }
    return instance;
  }
  
  private TrustStore()
  {
    // Loading fails hard: any keystore error becomes an AssertionError, so getInstance never
    // returns a partly built store.
    KeyStore store = loadKeyStore();
    this.certsByPrincipal = indexByPrincipal(store);
    this.keyStore = store;
  }
  
  public boolean isTrusted(X509Certificate certificate)
  {
    // Trust requires both the subject name and the public key to match a stored certificate, so a
    // certificate with the same subject but a different key is not trusted.
    X509Certificate storedCertificate = this.certsByPrincipal.get(certificate.getSubjectX500Principal());
    return (storedCertificate != null) && (storedCertificate.getPublicKey().equals(certificate.getPublicKey()));
  }
  
  public X509Certificate findIssuer(X509Certificate certificate)
  {
    // The candidate is the stored certificate whose subject equals this certificate's issuer name.
    X509Certificate issuer = this.certsByPrincipal.get(certificate.getIssuerX500Principal());
    // a self-signed certificate has no separate issuer in the store
    if ((issuer == null) || (issuer.getSubjectX500Principal().equals(certificate.getSubjectX500Principal()))) {
      return null;
    }
    try
    {
      // The candidate is returned only if it actually signed the certificate; a failed signature
      // check yields null.
      certificate.verify(issuer.getPublicKey());
      return issuer;
    }
    catch (GeneralSecurityException e) {}
    return null;
  }
  
  private static HashMap<Principal, X509Certificate> indexByPrincipal(KeyStore store)
  {
    try
    {
      HashMap<Principal, X509Certificate> certificates = new HashMap<>();
      Enumeration<String> aliases = store.aliases();
      while (aliases.hasMoreElements())
      {
        // Each alias is read as a certificate entry; aliases with no certificate give null and are
        // skipped.
        X509Certificate certificate = (X509Certificate)store.getCertificate(aliases.nextElement());
        if (certificate != null) {
          certificates.put(certificate.getSubjectX500Principal(), certificate);
        }
      }
      return certificates;
    }
    catch (KeyStoreException e)
    {
      throw new AssertionError(e);
    }
  }
  
  private static KeyStore loadKeyStore()
  {
    try
    {  
    InputStream stream;
    // A runtime without a BKS provider throws KeyStoreException here, which surfaces as an
    // AssertionError.
    KeyStore store=KeyStore.getInstance("BKS");	
    stream =new ByteArrayInputStream(Base64.decode(KEYSTORE_BASE64,Base64.DEFAULT));
    try{
      	// A wrong password or damaged data throws IOException here, which becomes an
      	// AssertionError below; the stream is closed either way.
      	store.load(stream, PASSWORD.toCharArray());
  	} finally {
  						try {
  							stream.close();
  						} catch (IOException e) {
  							// A close failure is only logged, since by then the store has already
  							// loaded or already failed.
  							SdkUtils.logError(e.getMessage());
  						}
  	}
      return store;
    }
    catch (KeyStoreException e)
    {
      throw new AssertionError(e);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AssertionError(e);
    }
    catch (CertificateException e)
    {
      throw new AssertionError(e);
    }
    catch (Resources.NotFoundException e)
    {
      throw new AssertionError(e);
    }
    catch (IOException e)
    {
      throw new AssertionError(e);
    }
    
  }
  
  /**
   * Expects a non-empty chain ordered leaf first, and an empty array fails at chain[0]. Example:
   * with leaf L, an intermediate M that signs L, and an unrelated X, the loop keeps L and M, stops
   * at i = 2, and findIssuer then looks up M's issuer in the store.
   */
  public static X509Certificate[] cleanupChain(X509Certificate[] chain, TrustStore trustStore)
  {
    	boolean trustedInChain = false;
        boolean issuerInStore = false;
             
        LinkedList<X509Certificate> cleanedChain = new LinkedList<>();
		// The leaf alone can make the chain trusted if its subject and key match a stored
		// certificate.
		trustedInChain = trustStore.isTrusted(chain[0]);
	    cleanedChain.add(chain[0]);
	    int i = 1;
	    
	    for (; i < chain.length; i += 1)
	      {
	        // The link check comes before the trust check, so a certificate that does not sign the
	        // one before it cannot make the chain trusted.
	        if (!isIssuerOf(chain[i], chain[(i - 1)])) {
	          break;
	        }
	        if (trustStore.isTrusted(chain[i])) {
	        	trustedInChain = true;
	        }
	        cleanedChain.add(chain[i]);
	      }
	    
	    // i - 1 is the last kept certificate: the one before the break, or the final element when
	    // every link verified.
	    X509Certificate issuer = trustStore.findIssuer(chain[(i - 1)]);
	    if (issuer != null)
	    {
	      // Appended after the kept run, so the result still runs from the leaf toward the stored
	      // issuer.
	      cleanedChain.add(issuer);
	      issuerInStore = true;
	    }
	    if (trustedInChain||issuerInStore) {
	    	
	      return cleanedChain.toArray(new X509Certificate[cleanedChain.size()]);
	    }
	    // thrown without a throws clause on this method
	    throw sneakyThrow(new CertificateException("Didn't find a trust anchor in chain cleanup!"));
  }
  
  /**
   * True only when the names line up and the subject's signature verifies with the issuer's key;
   * any verification error counts as false.
   */
  private static boolean isIssuerOf(X509Certificate issuer, X509Certificate subject)
  {
    boolean signs = false;
    if (issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
      try
      {
        subject.verify(issuer.getPublicKey());
        signs = true;
      }
      catch (GeneralSecurityException e) {}
    }
    return signs;
  }
  
  /**
   * Same unchecked rethrow helper; cleanupChain uses it to raise CertificateException.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    throw (T) throwable;
  }
}
