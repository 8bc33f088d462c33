package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SMSSenderTest {

    private final SMSSender sender = new SMSSender();

    @Test
    public void getQueryStringReadsOneField() throws Exception {
        String reply = "result=0&description=发送短信成功&taskid=7";
        assertEquals("发送短信成功", sender.getQueryString(reply, "description"));
        assertEquals("7", sender.getQueryString(reply, "taskid"));
        assertEquals("", sender.getQueryString(reply, "number"));
    }

    @Test
    public void getCurrentTimeAsNumberHas20DigitsEndingInId() {
        String number = SMSSender.getCurrentTimeAsNumber("1234567890").toPlainString();
        assertTrue(number, number.matches("[0-9]{20}") && number.endsWith("1234567890"));
    }

    @Test
    public void checkPhoneNumDropsCountryCodeAndRefusesBadNumbers() throws Exception {
        for (String phone : new String[] {"+086-138-0000-0000", "8613800000000", "13800000000"}) {
            assertEquals("13800000000", sender.checkPhoneNum(phone));
        }
        for (String phone : new String[] {"1380000", "23800000000"}) {
            try {
                sender.checkPhoneNum(phone);
                fail(phone);
            } catch (Exception expected) {
            }
        }
    }
}
