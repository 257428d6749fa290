package com.zenrezo.game.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA256withRSA signs for the Huawei game service. Keys and signs are base64.
 */
public class HuaweiRSAUtil {
	private static final String ALGORITHM = "SHA256withRSA";

	/** Signs data with a PKCS#8 private key. */
	public static String sha256WithRsa(byte[] data, String privateKey) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(data);
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/** Checks a sign over data with an X.509 public key. */
	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initVerify(factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		signature.update(data);
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
