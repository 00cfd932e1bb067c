/*
 * Static regex checks on strings: stripping non-digits from a phone number, testing for lowercase,
 * uppercase, any letter, a digit or ASCII punctuation, and validating a letters-and-digits
 * password against length bounds. Each call compiles its pattern anew.
 */
package org.altavo.java.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用正则表达式
 * 
 */
public class RegularExpUtils {

    private RegularExpUtils() {
    }

    /**
     * 移除电话号码格式
     * 
     * @param str 电话号码
     * @return
     */
    public static String removePhoneNumberFormat(String str) {

        StringBuilder sb = new StringBuilder();
        // Keeps only the runs of digits, e.g. "(010) 123-4567" becomes "0101234567"; a string with
        // no digits gives an empty string.
        Matcher m = Pattern.compile("[\\d]+").matcher(str);
        while (m.find()) {
            sb.append(m.group());
        }
        return sb.toString();

    }

    /**
     * 判断是否包含小写字母
     * 
     * @param str
     * @return
     */
    public static boolean hasLowercase(String str) {

        Matcher m = Pattern.compile("[a-z]+").matcher(str);
        return m.find();

    }

    /**
     * 判断是否包含大写字母
     * 
     * @param str
     * @return
     */
    public static boolean hasUppercase(String str) {

        Matcher m = Pattern.compile("[A-Z]+").matcher(str);
        return m.find();

    }

    /**
     * 判断是否包含任一字母
     * 
     * @param str
     * @return
     */
    public static boolean hasLetter(String str) {

        Matcher m = Pattern.compile("[a-zA-Z]+").matcher(str);
        return m.find();

    }

    /**
     * 判断是否包含数字
     * 
     * @param str
     * @return
     */
    public static boolean hasNumber(String str) {

        Matcher m = Pattern.compile("[\\d]+").matcher(str);
        return m.find();

    }

    /**
     * 判断是否包含特殊字符
     * 
     * @param str
     * @return
     */
    public static boolean hasSpecialCharacter(String str) {

        // \p{Punct} covers ASCII punctuation only, so full-width punctuation is not counted.
        Matcher m = Pattern.compile("\\p{Punct}+").matcher(str);
        return m.find();

    }

    /**
     * 检查密码是否只包含大小写字母和数字，并且密码中必须同时包含小写字母、大写字母、数字、其中min<=密码长度<=max
     * 
     * @param str 密码
     * @param min 最小长度
     * @param max 最大长度
     * @return
     */
    public static boolean checkPasswordWithLowercaseAndUppercaseAndNumber(String str, int min,
            int max) {

        // The three lookaheads require a digit, a lowercase letter and an uppercase letter; the
        // class with {min,max} allows only ASCII letters and digits within that length. With 6 and
        // 12, "Abc123" passes and "abc123" fails.
        Matcher m = Pattern.compile(
                String.format("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z\\d]{%s,%s}$", min, max))
                .matcher(str);
        return m.find();

    }

}
