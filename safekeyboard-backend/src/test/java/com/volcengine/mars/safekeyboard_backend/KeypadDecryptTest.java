/*
 * Checks that KeypadDecrypt, built from a PEM private key, decrypts input of the form "sm2_" or
 * "rsa_" plus Base64 ciphertext into the fields of a backslash-zero separated string. Ciphertext
 * comes from Bouncy Castle's SM2 engine or a JCE RSA cipher. An unknown prefix or a corrupted
 * ciphertext throws with a fixed message. A payload whose first field differs gives null.
 */
package com.volcengine.mars.safekeyboard_backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeypadDecryptTest {
    /**
     * In Java source "\\0" is a backslash followed by '0', so the fields are separated by those
     * two characters. The asserts read the second field as the password, the third as the
     * timestamp and the fourth as the nonce.
     */
    private static final String PLAIN = "V1\\0s3cret\\01700000000123\\0424242\\0end";

    @BeforeClass
    public static void addProvider() {
        // Registers Bouncy Castle once per class, so "BC" lookups and the sm2p256v1 curve are
        // available.
        Security.addProvider(new BouncyCastleProvider());
    }

    private static String pem(KeyPair keyPair) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(keyPair.getPrivate());
        }
        return out.toString();
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static byte[] sm2Encrypt(KeyPair keyPair, String text) throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        // The ciphertext is laid out as C1, C3, C2, so the decrypting side must read that same
        // order.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(
                new ECPublicKeyParameters(((BCECPublicKey) keyPair.getPublic()).getQ(), domain), new SecureRandom()));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return engine.processBlock(bytes, 0, bytes.length);
    }

    private static void assertFields(KeypadDecrypt.DecryptResult result) {
        Map<String, Object> map = result.toMap();
        // assertEquals compares objects here, so the timestamp and nonce must be stored as Longs;
        // an Integer would not be equal.
        assertEquals(0, map.get("status_code"));
        assertEquals("", map.get("error_msg"));
        assertEquals("s3cret", map.get("password"));
        assertEquals(1700000000123L, map.get("timestamp"));
        assertEquals(424242L, map.get("nonce"));
        // In toString the nonce is quoted but the timestamp is not.
        assertEquals("DecryptResult{status_code=0, error_msg='', password='s3cret', nonce='424242', "
                + "timestamp=1700000000123}", result.toString());
    }

    @Test
    public void decryptsSm2() throws Exception {
        KeyPair keyPair = sm2KeyPair();
        String in = "sm2_" + Base64.getEncoder().encodeToString(sm2Encrypt(keyPair, PLAIN));
        assertFields(new KeypadDecrypt(pem(keyPair)).decrypt(in));
    }

    @Test
    public void decryptsRsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // With a 2048-bit key, PKCS#1 padding allows up to 256 - 11 = 245 plaintext bytes, far
        // more than PLAIN needs.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        String in = "rsa_" + Base64.getEncoder().encodeToString(cipher.doFinal(PLAIN.getBytes(StandardCharsets.UTF_8)));
        assertFields(new KeypadDecrypt(pem(keyPair)).decrypt(in));
    }

    @Test
    public void rejectsWhatItCannotRead() throws Exception {
        KeyPair keyPair = sm2KeyPair();
        KeypadDecrypt keypad = new KeypadDecrypt(pem(keyPair));
        assertThrows("invalid input", keypad, "aes_" + Base64.getEncoder().encodeToString(sm2Encrypt(keyPair, PLAIN)));

        byte[] tampered = sm2Encrypt(keyPair, PLAIN);
        // Flipping a bit of the last byte changes C2, so the C3 hash no longer matches and
        // decryption fails.
        tampered[tampered.length - 1] ^= 1;
        assertThrows("decrypt failed", keypad, "sm2_" + Base64.getEncoder().encodeToString(tampered));

        // Only the first field changes, to "V2". The ciphertext still decrypts, yet the result is
        // null rather than an exception.
        String otherVersion = "sm2_" + Base64.getEncoder().encodeToString(sm2Encrypt(keyPair, PLAIN.replace("V1", "V2")));
        assertNull(keypad.decrypt(otherVersion));
    }

    /**
     * fail() throws an AssertionError, which is not an Exception, so a missing exception escapes
     * the catch and fails the test.
     */
    private static void assertThrows(String message, KeypadDecrypt keypad, String in) {
        try {
            keypad.decrypt(in);
            fail("no exception for " + in);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
