package com.midedex.yuantong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks an 18-digit mainland China identity card number: its length, its digits, the birth
 * date it holds and its check digit (GB 11643).
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 身份证号码验证: "" when the number is valid, otherwise why it is not.
     */
    public static String IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应为18位";
        }
        String body = idCard.substring(0, 17);
        if (!body.matches("[0-9]{17}")) {
            return "身份证号码前17位应为数字";
        }

        // 出生日期 yyyyMMdd, from 1900 up to today
        String birthday = idCard.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(birthday);
            if (Integer.parseInt(birthday.substring(0, 4)) < 1900 || birth.after(new Date())) {
                return "身份证生日无效";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }

        // 校验码: the weighted sum of the first 17 digits, mod 11, picks the last character
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        char check = CHECK_CODES.charAt(sum % 11);
        if (Character.toUpperCase(idCard.charAt(17)) != check) {
            return "身份证校验码无效";
        }
        return "";
    }
}
