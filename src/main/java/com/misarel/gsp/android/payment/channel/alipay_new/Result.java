package com.misarel.gsp.android.payment.channel.alipay_new;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PayTask's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    public String resultStatus;

    public Result(String rawResult) {
        Matcher matcher = RESULT_STATUS.matcher(rawResult == null ? "" : rawResult);
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }
}
