/*
 * Sends SMS messages and queries the remaining message balance by posting GBK-encoded form data to
 * an HTTP gateway. Both request methods reload the gateway URL and credentials from a classpath
 * properties file on every call and store them in the instance fields, so a shared instance always
 * holds the values of the latest call. The phone number is normalised before sending, and the raw
 * response text is returned. getQueryString can then extract fields such as result from that
 * response.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class SMSSender {

    private String spcode = "YOUR_SPCODE";
    private String user_name = "YOUR_USERNAME";
    private String password = "YOUR_PASSWORD";
    private String url = "http://sh.smsapi.ums189.com/sms/Api/Send.do";
    private String filePath = "/conf/sms.properties";


    /**
     * Returns the gateway's response body, or "" if building or executing the request throws.
     */
    public String SendSms(String id, String mobile, String message) throws IOException {
        url = getResource(filePath, "url");
        spcode = getResource(filePath, "spcode");
        user_name = getResource(filePath, "username");
        password = getResource(filePath, "password");
        System.out.println("发送短信：" + url + "," + spcode + "," + user_name);

        // If the number does not match, the exception is only printed and the unnormalised input
        // is sent unchanged. An empty input fails the pattern, stays "", and so hits the -4 return
        // below.
        try {
            //正则匹配判断号码
            mobile = checkPhoneNum(mobile);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        System.out.println("格式后的电话号码:" + mobile);
        if ("".equals(mobile)) {
            return "result=-4&description=手机号码为空";
        }
        // Removes every space and CRLF pair, and then the two bracketed signature tags, from the
        // message body.
        message = message.replaceAll(" ", "").replaceAll("\r\n", "");
        message = message.replaceAll("【示例集团】", "").replaceAll("【示例商号】", "");
        System.out.println("格式前的短信为：" + message);
        System.out.println("格式后的短信为：" + message);
        String info = "";
        try {
            //创建httpclient
            HttpClient httpclient = new HttpClient();
            //创建方法
            PostMethod post = new PostMethod(url);
            //创建参数
            post.getParams().setParameter("http.protocol.content-charset", "gbk");

            post.addParameter("SpCode", spcode);
            post.addParameter("LoginName", user_name);
            post.addParameter("Password", password);
            post.addParameter("MessageContent", message);
            post.addParameter("UserNumber", mobile);
            post.addParameter("SerialNumber", "");
            post.addParameter("ScheduleTime", "");
            post.addParameter("ExtendAccessNum", "");
            post.addParameter("f", "1");

            //执行
            httpclient.executeMethod(post);
            info = new String(post.getResponseBody(), "gbk");
            System.out.println(String.format("HttpClient 发送信息，返回值[%s]", info));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    //读取配置文件
    public String getResource(String filePath, String key) throws IOException {
        // Reads the file on each call. A missing file or a missing key makes the lookup throw,
        // which is caught, so the method returns null.
        Properties props = new Properties();
        try {
            InputStream in = getClass().getResourceAsStream(filePath);
            props.load(in);
            return props.getProperty(key).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * 正则匹配判断 手机号是否合法 如果存在问题抛出异常
     *
     * @param phoneNum: 手机号
     * @return: 去掉国家代码后的手机号
     */
    protected String checkPhoneNum(String phoneNum) throws Exception {
//			删除所有空格、-号和+号
        phoneNum = phoneNum
                .replaceAll(" ", "")
                .replaceAll("-", "")
                .replaceAll("\\+", "");
        // Accepts an optional "86" or "086" prefix followed by an 11-digit number starting with 1.
        // For example, "+086-138-0000-0000" is stripped to "08613800000000", which matches.
        Pattern p1 = Pattern.compile("^((0{0,1}86){0,1})1[0-9]{10}");
        Matcher m1 = p1.matcher(phoneNum);
        if (m1.matches()) {

            // The ^ anchor confines the match to the start of the string, so only the prefix is
            // removed. "08613800000000" becomes "13800000000".
            Pattern p2 = Pattern.compile("^((0{0,1}86){0,1})");
            Matcher m2 = p2.matcher(phoneNum);
            StringBuffer sb = new StringBuffer();
            while (m2.find()) {
                m2.appendReplacement(sb, "");
            }
            m2.appendTail(sb);
            return sb.toString();
        } else {
            throw new Exception("电话号码" + phoneNum + " 格式错误！");
        }
    }

    /*
     * description:生成唯一识别码（20）
     * */
    public static BigDecimal getCurrentTimeAsNumber(String id) {
        String returnStr = null;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        // The 17-digit timestamp is padded to 23 characters and truncated so that appending the id
        // yields exactly 20 digits. An id of "1234567890" keeps the first 10 characters,
        // yyyyMMddHH, followed by the id. A non-numeric id makes the BigDecimal constructor throw.
        returnStr = (f.format(date) + "000000").substring(0, 20 - id.length()) + id;
        return new BigDecimal(returnStr);
    }

    /*
     * description:短信余额
     * */
    public String smsRemain() throws IOException {
        // Uses the urlSearchNumber key instead of url and sends only the three credential
        // parameters.
        url = getResource(filePath, "urlSearchNumber");
        spcode = getResource(filePath, "spcode");
        user_name = getResource(filePath, "username");
        password = getResource(filePath, "password");
        System.out.println("获取短信条数：" + url + "," + spcode + "," + user_name);
        String info = "";
        try {
            //创建httpclient
            HttpClient httpclient = new HttpClient();
            //创建方法
            PostMethod post = new PostMethod(url);
            post.getParams().setParameter("http.protocol.content-charset", "gbk");
            post.addParameter("SpCode", spcode);
            post.addParameter("LoginName", user_name);
            post.addParameter("Password", password);
            //执行
            httpclient.executeMethod(post);
            info = new String(post.getResponseBody(), "gbk");
            System.out.println(String.format("HttpClient 发送信息，返回值[%s]", info));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /*
     * description: 提取查询字符串中指定参数的值
     * */
    public String getQueryString(String sMain, String sSub) throws IOException {
        String sTemp = "";
        // Looks for "name=" and returns the text up to the next & or the end of the string. For
        // example, "result=0&description=ok" with "result" yields "0". An absent name yields "".
        int iPos = sMain.indexOf(sSub + "=");
        if (iPos >= 0) {
            sTemp = sMain.substring(iPos + sSub.length() + 1);
            if (sTemp.indexOf("&") >= 0) {
                sTemp = sTemp.substring(0, sTemp.indexOf("&"));
            }
        }
        return sTemp;
    }

    public static void main(String[] args) throws IOException {
        SMSSender test = new SMSSender();

        // Sample call. Its number normalises to "13800000000".
        String res = test.SendSms("1234567890", "+086-138-0000-0000", "温馨提醒：按L12A0836002合同约定，请05月12日前将当期租金￥9,445.03元足额汇给我司，以免产生罚息，谢谢");
        System.out.println(res);
    }

}
