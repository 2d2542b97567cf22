package com.rh.match.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.rh.match.domain.PhoneDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (needs READ_CONTACTS). Without the permission or contacts the list
 * is empty.
 */
public class ContactUtil {
    private Context context;

    public ContactUtil(Context context) {
        this.context = context;
    }

    /**
     * One PhoneDto per phone number, spaces and dashes removed: "138 0013-8000" becomes
     * "13800138000".
     */
    public List<PhoneDto> getPhone() {
        List<PhoneDto> phones = new ArrayList<PhoneDto>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number != null) {
                    phones.add(new PhoneDto(name, number.replaceAll("[\\s-]", "")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phones;
    }
}
