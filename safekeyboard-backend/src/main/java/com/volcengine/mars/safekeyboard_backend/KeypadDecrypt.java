/*
 * Decrypts keypad input strings tagged "sm2_" or "rsa_" with one private key, parsed from PEM text
 * in the constructor, and splits the plaintext into password, timestamp and nonce fields. decrypt
 * picks the cipher by prefix, Base64-decodes the rest and passes the bytes to getPassword. Each
 * cipher helper prints its failure and returns null, which getPassword turns into an exception.
 * Both paths share the same key field, so SM2 input needs an EC key and RSA input an RSA key.
 */
package com.volcengine.mars.safekeyboard_backend;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class KeypadDecrypt {
    private final PrivateKey mPrivateKey;

    public KeypadDecrypt(final String privateKey) throws IOException {
        Security.addProvider(new BouncyCastleProvider());

        System.out.println(Charset.defaultCharset());

        // The first PEM object must be a key pair; any other object type makes the cast below
        // throw ClassCastException.
        PEMParser pemReader = new PEMParser(new StringReader(privateKey));
        PEMKeyPair pemKeyPair = (PEMKeyPair) pemReader.readObject();
        pemReader.close();
        // Selecting "BC" by name depends on the provider registered at the start of this
        // constructor.
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        KeyPair keyPair = converter.getKeyPair(pemKeyPair);
        mPrivateKey = keyPair.getPrivate();
    }

    public DecryptResult decrypt(String in) throws Exception {
        if (in.startsWith("sm2_")) {
            // Drops the four-character prefix; the basic Base64 decoder throws
            // IllegalArgumentException on characters outside its alphabet.
            String base64content = in.substring(4);
            byte[] decodedBytes = Base64.getDecoder().decode(base64content);
            byte[] resultBytes = sm2Decrypt(decodedBytes);
            return getPassword(resultBytes);
        } else if (in.startsWith("rsa_")) {
            String base64content = in.substring(4);
            byte[] decodedBytes = Base64.getDecoder().decode(base64content);
            byte[] resultBytes = rsaDecrypt(decodedBytes);
            return getPassword(resultBytes);
        } else {
            throw new Exception("invalid input");
        }
    }

    private DecryptResult getPassword(byte[] resultBytes) throws Exception {
        if (resultBytes == null) {
            throw new Exception("decrypt failed");
        }
        // Decodes with the platform default charset, the one printed in the constructor.
        String result = new String(resultBytes);
        // Fields are separated by the literal two-character sequence "\0"
        String[] results = result.split("\\\\0");
        // For "V1\0pw\01700\0abc\0x" the split gives five parts, so password is "pw", timestamp is
        // "1700" and nonce is "abc", and the fifth part is ignored. Because split drops trailing
        // empty strings, an empty last field leaves four parts, and the method returns null.
        if ("V1".equals(results[0]) && results.length == 5) {
            return new DecryptResult(0, "", results[1], results[3], results[2]);
        }
        return null;
    }

    private byte[] sm2Decrypt(byte[] message) {
        // The C1C3C2 ciphertext layout must match the layout the encrypting side used, or
        // processBlock fails.
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);

        X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters ecDomainParameters = new ECDomainParameters(
                x9ECParameters.getCurve(),
                x9ECParameters.getG(),
                x9ECParameters.getN());

        // Throws ClassCastException when the loaded key is not a Bouncy Castle EC key, for example
        // when an RSA key was loaded. Only the private scalar D is taken; the curve comes from the
        // named sm2p256v1 parameters.
        BCECPrivateKey ecPrivateKey = (BCECPrivateKey) mPrivateKey;
        ECPrivateKeyParameters ecPrivateKeyParameters = new ECPrivateKeyParameters(
                ecPrivateKey.getD(),
                ecDomainParameters);

        sm2Engine.init(false, ecPrivateKeyParameters);
        try {
            return sm2Engine.processBlock(message, 0, message.length);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] rsaDecrypt(final byte[] message) {
        try {
            // Uses PKCS#1 v1.5 padding. Every exception, including a wrong key type, becomes a
            // printed trace and a null return.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mPrivateKey);
            return cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class DecryptResult {
        int status_code;
        String error_msg;
        String password;
        String nonce;
        long timestamp;

        public DecryptResult(
                int status_code,
                String error_msg,
                String password,
                String nonce,
                String timestamp) {
            this.status_code = status_code;
            this.error_msg = error_msg;
            this.password = password;
            this.nonce = nonce;
            // A non-numeric timestamp throws NumberFormatException here, and it propagates out of
            // decrypt.
            this.timestamp = Long.parseLong(timestamp);
        }

        @Override
        public String toString() {
            return "DecryptResult{" +
                    "status_code=" + status_code +
                    ", error_msg='" + error_msg + '\'' +
                    ", password='" + password + '\'' +
                    ", nonce='" + nonce + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", this.status_code);
            map.put("error_msg", this.error_msg);
            map.put("password", this.password);
            // The nonce is only parsed as a long here, so a non-numeric nonce passes decrypt and
            // fails only when toMap runs.
            map.put("nonce", Long.parseLong(this.nonce));
            map.put("timestamp", this.timestamp);
            return map;
        }
    }

}
