package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import stubs.SmsGateway;

public class SMSSenderTest {

    private static final String MESSAGE = "温馨提醒：按L12A0836002合同约定，请05月12日前将当期租金￥9,445.03元足额汇给我司，以免产生罚息，谢谢";
    private static SmsGateway gateway;
    private final SMSSender sender = new SMSSender();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new SmsGateway();
    }

    @Test
    public void sendSmsDeliversCleanedMessage() throws Exception {
        // The expected delivered text shows that the bracketed prefix and the space after the
        // comma are removed, and that "+086-138-0000-0000" becomes 13800000000.
        String reply = sender.SendSms("1234567890", "+086-138-0000-0000", "【示例集团】" + MESSAGE.replace("，谢谢", "， 谢谢"));
        // The raw reply is the assertion message, so a gateway error is shown if the send fails.
        assertEquals(reply, "0", sender.getQueryString(reply, "result"));
        assertEquals("13800000000:" + MESSAGE, gateway.delivered.get(gateway.delivered.size() - 1));
    }

    @Test
    public void sendSmsToEmptyNumberSendsNothing() throws Exception {
        int before = gateway.delivered.size();
        // The empty number is refused with result -4, and the unchanged delivered count shows that
        // nothing reached the gateway.
        assertEquals("result=-4&description=手机号码为空", sender.SendSms("1234567890", "", MESSAGE));
        assertEquals(before, gateway.delivered.size());
    }

    @Test
    public void smsRemainCountsDownAfterSend() throws Exception {
        int before = Integer.parseInt(sender.getQueryString(sender.smsRemain(), "number"));
        sender.SendSms("1234567890", "13800000000", MESSAGE);
        assertEquals(before - 1, Integer.parseInt(sender.getQueryString(sender.smsRemain(), "number")));
    }

    @Test
    public void getQueryStringReadsOneField() throws Exception {
        String reply = "result=0&description=发送短信成功&taskid=7";
        assertEquals("发送短信成功", sender.getQueryString(reply, "description"));
        assertEquals("7", sender.getQueryString(reply, "taskid"));
        // A key that is missing from the reply gives an empty string.
        assertEquals("", sender.getQueryString(reply, "number"));
    }

    @Test
    public void getCurrentTimeAsNumberHas20DigitsEndingInId() {
        String number = SMSSender.getCurrentTimeAsNumber("1234567890").toPlainString();
        // The 10-digit id fills the last 10 of the 20 digits.
        assertTrue(number, number.matches("[0-9]{20}") && number.endsWith("1234567890"));
    }

    @Test
    public void checkPhoneNumDropsCountryCodeAndRefusesBadNumbers() throws Exception {
        for (String phone : new String[] {"+086-138-0000-0000", "8613800000000", "13800000000"}) {
            assertEquals("13800000000", sender.checkPhoneNum(phone));
        }
        // The first number is too short, and the second has 11 digits but does not start with 1.
        for (String phone : new String[] {"1380000", "23800000000"}) {
            try {
                sender.checkPhoneNum(phone);
                fail(phone);
            } catch (Exception expected) {
            }
        }
    }
}
