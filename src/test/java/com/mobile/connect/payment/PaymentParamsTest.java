/*
 * Checks how DefaultPaymentParamsFactory validates card and bank account data, and the stripped
 * and masked forms the resulting params keep. It also checks how addToken derives token params
 * from generic ones. The refusal helpers turn a thrown PWException into its error code and return
 * 0 on success, so each case reads as a single assertEquals.
 */
package com.mobile.connect.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.directdebit.DirectDebitAccountParams;
import com.mobile.connect.payment.token.TokenParams;

import org.junit.Test;

public class PaymentParamsTest {

    private static final PWCurrency RAND = PWCurrency.SOUTH_AFRICAN_RAND;
    private static final String VISA = "4111111111111111";

    private final DefaultPaymentParamsFactory factory = new DefaultPaymentParamsFactory();

    /** The code of the error refusing the card, 0 when accepted. */
    private int cardRefusal(String holder, String number, String year, String month, String cvv) {
        try {
            factory.createCreditCardParams(10, RAND, null, holder, PWCreditCardType.VISA, number, year, month, cvv);
            return 0;
        } catch (PWException e) {
            return e.getError().getCode();
        }
    }

    private int accountRefusal(String holder, String account, String bank, String country) {
        try {
            factory.createDirectDebitParams(10, RAND, null, holder, account, bank, country, null);
            return 0;
        } catch (PWException e) {
            return e.getError().getCode();
        }
    }

    @Test
    public void cardDataIsCheckedFieldByField() {
        assertEquals(1112, cardRefusal("", VISA, "2030", "03", "123"));
        // 4111111111111111 has a Luhn sum of 30. Ending it in 2 raises the sum to 31, not a
        // multiple of ten, so the number is refused with 1111 even though dashes are accepted.
        assertEquals(1111, cardRefusal("Jan", "4111-1111-1111-1112", "2030", "03", "123")); // Luhn
        assertEquals(1111, cardRefusal("Jan", "00000000000", "2030", "03", "123")); // 11 digits
        // Dashes are stripped but spaces are not, so the spaced form of a valid number is refused.
        assertEquals(1111, cardRefusal("Jan", "4111 1111 1111 1111", "2030", "03", "123"));
        // The month needs two digits and the year four. The CVV is refused when empty or five
        // digits long, while a null CVV is accepted.
        assertEquals(1122, cardRefusal("Jan", VISA, "2030", "3", "123"));
        assertEquals(1123, cardRefusal("Jan", VISA, "30", "03", "123"));
        assertEquals(1124, cardRefusal("Jan", VISA, "2030", "03", ""));
        assertEquals(1124, cardRefusal("Jan", VISA, "2030", "03", "12345"));
        assertEquals(0, cardRefusal("Jan", "4111-1111-1111-1111", "2030", "03", null));
    }

    @Test
    public void cardIsStoredWithoutDashesAndMaskedToItsLastDigits() throws PWException {
        // An Amex number with its dashes and a four-digit CVV is accepted.
        CreditCardParams card = CreditCardParams.of(factory.createCreditCardParams(10, RAND, null, "Jan",
                PWCreditCardType.AMEX, "3782-822463-10005", "2030", "03", "1234"));
        assertEquals("378282246310005", card.getNumber());
        assertEquals(PWCreditCardType.AMEX, card.getType());
        // Masking shortens the stored number to its last four digits and empties the CVV.
        card.maskSensitiveData();
        assertEquals("0005", card.getNumber());
        assertEquals("", card.getCvv());
    }

    @Test
    public void bankAccountDataIsCheckedAndStoredWithoutDashes() throws PWException {
        assertEquals(1112, accountRefusal("", "1234", "250655", "ZA"));
        // Dashes alone leave no account digits and give 1111. A bank identifier with a letter
        // gives 1114, and a three-letter country gives 1113.
        assertEquals(1111, accountRefusal("Jan", "--", "250655", "ZA"));
        assertEquals(1114, accountRefusal("Jan", "1234", "25065x", "ZA"));
        assertEquals(1113, accountRefusal("Jan", "1234", "250655", "ZAF"));
        DirectDebitAccountParams account = DirectDebitAccountParams.of(
                factory.createDirectDebitParams(10, RAND, null, "Jan", "12-345-678", "250-655", "ZA", null));
        // Dashes are removed from both the account number and the bank identifier.
        assertEquals("12345678", account.getAccountNumber());
        assertEquals("250655", account.getBankIdentifier());
        account.maskSensitiveData();
        assertEquals("5678", account.getAccountNumber());
    }

    @Test
    public void paramsNeedACurrencyAndAddingAnAccountCopiesThem() throws PWException {
        try {
            factory.createGenericParams(10, null, "book");
            fail();
        } catch (PWException e) {
            assertEquals(1133, e.getError().getCode());
        }
        PWPaymentParams generic = factory.createGenericParams(19.99, RAND, "book");
        // The result has the TOKEN scheme and carries the generic params' amount, currency and
        // usage. The generic params still read a null token afterwards.
        PWPaymentParams token = factory.addToken(generic, "cc.8a82");
        assertEquals(PWPaymentScheme.TOKEN, token.getPaymentScheme());
        assertEquals("cc.8a82", TokenParams.of(token).getToken());
        assertEquals(19.99, token.getAmount(), 0);
        assertEquals(RAND, token.getCurrency());
        assertEquals("book", token.getUsage());
        assertNull(TokenParams.of(generic).getToken());
    }
}
