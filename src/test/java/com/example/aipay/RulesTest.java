/*
 * Checks three rules under Robolectric without any server or page: what AmountFilter lets into an
 * EditText, which card numbers RegularUtils.checkBankCard accepts, and which clip names
 * VoicePlay.clips gives for an amount. The voice test also looks up every clip name among the
 * app's raw resources.
 */
package com.example.aipay;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import com.example.aipay.custom.AmountFilter;
import com.example.aipay.utlis.RegularUtils;
import com.example.aipay.voice.VoicePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules that the amount field, the bank card forms and the payment voice rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Types each key at the end of a field filtered by AmountFilter; gives what the field shows. */
    private static String typeAmount(String keys) {
        // Appending one character at a time makes the filter judge each key on its own as an
        // insertion at the end. A refused key is dropped and the keys after it are still tried.
        // For "12.345" the 5 is refused because two decimals are already there, which leaves
        // "12.34".
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new AmountFilter()});
        for (char c : keys.toCharArray()) field.getText().append(c);
        return field.getText().toString();
    }

    @Test
    public void amountFieldKeepsOnlyAMoneyAmount() {
        assertEquals("12.34", typeAmount("12.34"));
        assertEquals("12.34", typeAmount("12.345"));
        // The second dot is refused and the 5 after it still goes in; the letter and the minus in
        // the next case are refused the same way.
        assertEquals("1.5", typeAmount("1..5"));
        assertEquals("105", typeAmount("1a0-5"));
        assertEquals(".5", typeAmount(".5"));
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new AmountFilter()});
        field.setText("8.50");
        // Insertions in the middle are filtered too: the x at the start and a second dot after the
        // 8 are both refused, so the text stays "8.50".
        field.getText().insert(0, "x");
        field.getText().insert(2, ".");
        assertEquals("8.50", field.getText().toString());
        // Deleting the character at index 1 removes the dot, and a deletion passes the filter.
        field.getText().delete(1, 2);
        assertEquals("850", field.getText().toString());
        // Replacing the whole text is judged as one insertion of a valid amount.
        field.getText().replace(0, 3, "9.99");
        assertEquals("9.99", field.getText().toString());
    }

    @Test
    public void bankCardNeedsFifteenToNineteenDigitsWithAValidCheckDigit() {
        assertTrue(RegularUtils.checkBankCard("6228480012345671"));
        assertTrue(RegularUtils.checkBankCard("6222021001122334458"));
        // This number differs from the first only in its last digit, so the refusal rests on the
        // check digit alone; the next two fail on length with 14 and 20 digits.
        assertFalse(RegularUtils.checkBankCard("6228480012345672"));
        assertFalse(RegularUtils.checkBankCard("62284800123452"));
        assertFalse(RegularUtils.checkBankCard("62284800123456789012"));
        assertFalse(RegularUtils.checkBankCard("6228 4800 1234 5671"));
        assertFalse(RegularUtils.checkBankCard("622848001234567a"));
        assertFalse(RegularUtils.checkBankCard(""));
    }

    @Test
    public void anAmountIsReadAsDigitsUnitsAndYuan() {
        // The cases fix the reading rules. A leading 1 before shi is dropped (10, 15, 100500) but
        // kept lower down (110). One 0 stands for a run of inner zeros (1010, 105.5). Trailing
        // zeros and an all-zero fraction are not spoken (20000, 1000.00). Fraction digits follow
        // dian one by one.
        String[][] cases = {
                {"105.5", "1 bai 0 5 dian 5 yuan"},
                {"10", "shi yuan"},
                {"15", "shi 5 yuan"},
                {"110", "1 bai 1 shi yuan"},
                {"1000.00", "1 qian yuan"},
                {"1010", "1 qian 0 1 shi yuan"},
                {"0.5", "0 dian 5 yuan"},
                {"0.05", "0 dian 0 5 yuan"},
                {"20000", "2 wan yuan"},
                {"100500", "shi wan 0 5 bai yuan"},
                {"12345.67", "1 wan 2 qian 3 bai 4 shi 5 dian 6 7 yuan"},
        };
        for (String[] c : cases) {
            StringBuilder expected = new StringBuilder();
            // Turns the short form into clip names, e.g. "shi yuan" into "voice_shi,voice_yuan";
            // the amount itself is the failure message.
            for (String w : c[1].split(" ")) expected.append(expected.length() == 0 ? "" : ",").append("voice_").append(w);
            assertEquals(c[0], expected.toString(), String.join(",", VoicePlay.clips(c[0])));
        }
        // every clip the sequence may name, and both channels' lead-ins, is a sound in res/raw
        Application app = RuntimeEnvironment.getApplication();
        List<String> words = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "shi", "bai", "qian", "wan",
                "dian", "yuan", "wechat", "alipay");
        for (String w : words) {
            // getIdentifier gives 0 when no raw resource has that name.
            assertNotEquals("voice_" + w, 0, app.getResources().getIdentifier("voice_" + w, "raw", app.getPackageName()));
        }
    }
}
