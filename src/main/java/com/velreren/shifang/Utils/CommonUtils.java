/*
 * Static helpers for empty-string checks, formatting epoch milliseconds as date text, validating
 * input by type code and producing an MD5 hex digest. The methods are independent and keep no
 * state between calls. The formatters build a new SimpleDateFormat on each call, using the default
 * time zone and locale.
 */
package com.velreren.shifang.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static boolean isEmpty(String str) {
        return (str == null || str.isEmpty() || str.equals(""));
    }

    public static String TimeMillisToDate(long TimeMillis) {
        Date dat = new Date(TimeMillis);
        // Gives minute precision with a 24-hour clock, e.g. "2020-01-05 14:30".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(dat);
    }

    public static String TimeMillisToDate1(long TimeMillis) {
        Date dat = new Date(TimeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(dat);
    }

    public static String TimeMillisToDate2(long TimeMillis) {
        Date dat = new Date(TimeMillis);
        // Prints month and day followed by the full weekday name, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEEE");
        return format.format(dat);
    }

    /**
     * Type 1 needs exactly 11 characters, starting with '1', then one or more digits 3–8, then
     * nine digits. For "13812345678", the class matches "3" and "812345678" supplies the nine
     * digits. Type 2 needs 6–12 ASCII letters, digits or CJK ideographs. Any other type returns
     * false. A null src throws inside the try and also yields false.
     */
    public static boolean checkInputFormat(String src, int type) {
        boolean isValid = false;
        try {
            String expr;
            if (type == 1) {
                expr = "^1[3-8]+\\d{9}$";
                if (src.length() != 11) {
                    return false;
                }
            } else if (type == 2) {
                expr = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
                if (src.length() < 6 || src.length() > 12) {
                    return false;
                }
            } else {
                return false;
            }
            Pattern p = Pattern.compile(expr);
            Matcher m = p.matcher(src);
            isValid = m.matches();
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 获取32位MD5加密值
     */
    public static String getMD5(String clearStr) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(clearStr.getBytes("UTF-8"));
            // 把密文转换成十六进制的字符串形式
            byte[] message = messageDigest.digest();
            // Each byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a" and
            // -1 becomes "ff". The 16 digest bytes give 32 lowercase characters.
            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i < message.length; i++) {
                if (Integer.toHexString(0xFF & message[i]).length() == 1) {
                    strBuffer.append("0").append(Integer.toHexString(0xFF & message[i]));
                } else {
                    strBuffer.append(Integer.toHexString(0xFF & message[i]));
                }
            }
            result = strBuffer.toString();

        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // Stays empty if either checked exception is thrown.
        return result;
    }
}
