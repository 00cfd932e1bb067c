/*
 * Checks how PayResult parses Alipay result strings and how SignUtils signs order text with RSA,
 * verifying the signature through the JDK's Signature class against a freshly generated key pair.
 */
package obbetix.util;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void alipayResultStatusDecidesPaidOrPending() {
        // Fields are read from name={value} groups, and the result value keeps its inner quotes,
        // ampersands and equals signs.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"&sign=\"ab==\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"&sign=\"ab==\"", paid.getResult());
        assertEquals("8000", new PayResult("resultStatus={8000};memo={处理中};result={}").getResultStatus());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
    }

    @Test
    public void orderSignatureVerifiesWithTheMatchingPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // SignUtils receives the private key as Base64 text of its encoded bytes.
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        String orderInfo = "partner=\"P\"&out_trade_no=\"12\"&subject=\"充值\"&total_fee=\"0.01\"";

        String sign = SignUtils.sign(orderInfo, privateKey);

        // The signature is expected to match SHA1withRSA over the UTF-8 bytes, and appending a
        // single character must make verification fail.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(orderInfo.getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        verifier.initVerify(pair.getPublic());
        verifier.update((orderInfo + "x").getBytes("UTF-8"));
        assertFalse(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // Text that is not a key makes sign return null instead of throwing.
        assertNull(SignUtils.sign(orderInfo, "not a key"));
    }
}
