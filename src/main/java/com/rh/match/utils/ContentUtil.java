package com.rh.match.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.List;

/**
 * SMS invitations to contacts.
 */
public class ContentUtil {

    /**
     * Opens the SMS app with the number and the text filled in; the user sends it.
     */
    public static void sendSmsWithBody(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }

    /**
     * Sends the text to every number directly. The caller holds SEND_SMS (and READ_PHONE_STATE)
     * before calling; a long text goes out in parts.
     */
    public static void sendManySmsWithBody(Context context, List<String> numbers, String body) {
        SmsManager smsManager = SmsManager.getDefault();
        for (String number : numbers) {
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(body), null, null);
        }
    }
}
