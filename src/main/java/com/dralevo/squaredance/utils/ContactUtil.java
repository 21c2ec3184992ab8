/*
 * Reads and writes the device address book through Android's contacts provider and turns rows into
 * PhoneContact beans holding an id, a number, a display name and pinyin spellings.
 * getPhoneContacts is the main path. It walks the aggregated contacts and fetches each one's
 * numbers through getAllPhone. If that yields nothing, it falls back to getPhoneOrSimcardContacts,
 * which reads the phone data rows and then two SIM URIs through getSimContacts. In that path a
 * number is kept only after dashes and whitespace are stripped and DeviceUtils.isMobileNumber
 * accepts it. The static hasContactid flag is shared state, turned false once the SIM fallback is
 * reached.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.Logger;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.PhoneContact;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.PinyinUtil;
import com.dralevo.squaredance.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ContactUtil {

    /**
     * Prefixes are read once, when the class loads, from the code string-array resource, so
     * MyApplication.getInstance() must already return the application before this class is first
     * touched. removePrefixForPhoneNumber is the only reader.
     */
    private static String[] codeArr = MyApplication.getInstance().getResources().getStringArray(R.array.code);

    /**
     * 通讯录是否有id
     */
    public static boolean hasContactid = true;

    /**
     * 增加一个联系人
     */
    public static boolean addContact(Context context, String username, String phoneNumber, String email) 
    {
        // 创建一个空的ContentValues
        ContentValues values = new ContentValues();
        // Becomes true only if all four inserts finish without throwing. If a later insert fails,
        // the rows already written stay in the provider and the method returns false.
        boolean resultflag = false;
        try
        {
        // 向RawContacts.CONTENT_URI执行一个空值插入
        // 目的是获得系统返回的rawContactId
        Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // The empty insert creates a raw contact, and the last segment of the returned URI is its
        // id; every data row below links to it through RAW_CONTACT_ID. If the insert returns null,
        // parseId throws and the method returns false.
        long rawContactId = ContentUris.parseId(rawContactUri);
        // values is reused for each data row, so it must be cleared between rows; otherwise
        // columns of the previous MIME type would be written into the next row.
        values.clear();

        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型
        values.put(ContactsContract.Contacts.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // 联系人名字
        values.put(StructuredName.DISPLAY_NAME, username);
        // 向联系人URI添加联系人名字
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();

        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Contacts.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        // 联系人的电话号码
        values.put(Phone.NUMBER, phoneNumber);
        // 电话类型
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // 向联系人电话号码URI添加电话号码
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();

        // The email row is inserted whatever email holds; no null or empty check is made before
        // it.
        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型
        values.put(ContactsContract.Contacts.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        // Email
        values.put(Email.DATA, email);
        // Email类型
        values.put(Email.TYPE, Email.TYPE_WORK);
        // 向联系人Email URI添加Email数据
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        resultflag = true;
        } catch (Exception e) 
        {
            // Errors are only printed; the caller learns of them through the false return.
            e.printStackTrace();
        }
        return resultflag;
    }

    /**
     * 根据电话号码取得联系人
     */
    public static PhoneContact getContactByPhoneNumber(Context ctx, String phoneNumber) {

        // Stays null when the number is empty, when nothing matches, or when the query throws,
        // since the catch below swallows every exception.
        PhoneContact info = null;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The filter URI matches contacts by phone number. Uri.encode keeps characters
                // such as '+' or spaces from breaking the path segment.
                Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

                // Restricts the rows to phone data rows; the literal is the same MIME type that
                // Phone.CONTENT_ITEM_TYPE holds.
                String selection = Contacts.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2'";

                cursor = ctx.getContentResolver().query(uri, null, selection, null, null);

                // Only the first row is used, so a number shared by several contacts yields
                // whichever one the provider returns first.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    info = new PhoneContact();
                    info.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    info.contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    info.displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    info.firstSpell = getFirstSpell(info.displayName);
                    info.fullSpell = getFullSpell(info.displayName);
                }
            }
        } catch (Exception e) {
            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * @param id    联系人id
     * @param resolver  ContentResolver
     */
    public static Bitmap getContactPhoto(long id, int maxSize, ContentResolver resolver, int radius) {
        Bitmap img = null;
        try {
            // The photo is looked up on the aggregated contact URI. openContactPhotoInputStream
            // returns null when there is no photo, and then img stays null.
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
            InputStream is = Contacts.openContactPhotoInputStream(resolver, uri);
            if (is != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions. That consumes the stream, so it is
                // closed here and a fresh one is opened before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                is.close();
                int inSampleSize = 1;
                if (imgWidth > 0 && imgWidth > 0) {

                    // 取宽高缩放比中较大的一个，两者都需至少为1
                    int with = imgWidth / maxSize;
                    // Integer ratios, for example a 400x300 photo with maxSize 100 gives 4 and 3,
                    // so inSampleSize is 4. A ratio below 1 on the smaller side keeps 1. A maxSize
                    // of 0 throws here and the method returns null.
                    int height = imgHeight / maxSize;
                    if (with > height) {
                        if (height >= 1)
                            inSampleSize = with;
                    } else {
                        if (with >= 1)
                            inSampleSize = height;
                    }

                    // The second pass decodes pixels, shrinking each side by inSampleSize.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;

                    is = Contacts.openContactPhotoInputStream(resolver, uri);
                    try {
                        img = BitmapFactory.decodeStream(is, null, options);
                    } finally {
                        is.close();
                    }

                }
            }
        } catch (Exception ex) {
            // Any exception leaves img null, so the method returns null instead of throwing.
            Logger.d("getContactPhoto ex:"+ex);
        } catch (Error er) {
            // Catching Error also covers OutOfMemoryError from decoding a large photo; the method
            // then returns null.
            Logger.d("getContactPhoto er:"+er);
        }

        // Rounding happens only for a decoded bitmap and a positive radius; radius 0 returns the
        // scaled bitmap as it is.
        if (img != null && radius > 0) {
            img = ImageUtils.toRoundCorner(img,  radius);
        }
        return img;
    }

    /**
     * 得到汉字的拼音首字母
     */
    private static String getFirstSpell(String str) {
        // Callers get '#' instead of an exception when PinyinUtil fails.
        String res = "#";
        try {
            res = PinyinUtil.toPinyinAbbr(str);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * 得到汉字的完整拼音
     */
    private static String getFullSpell(String str) {
        String res = "#";
        try {
            res = PinyinUtil.toPinyin(str);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * 得到手机通讯录联系人信息，没有时改取SIM卡联系人
     */
    public static ArrayList<PhoneContact> getPhoneContacts() {
        Context ctx = MyApplication.getInstance();
        ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
        ContentResolver resolver = ctx.getContentResolver();
        // Queries every aggregated contact with all columns; each row supplies the id, the display
        // name and HAS_PHONE_NUMBER.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            Logger.d("#######");
            while (cursor.moveToNext()) {
                PhoneContact info = new PhoneContact();
                long contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                info.contactsId = contactsId;
                // Get the contacts's display name
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                info.displayName = displayName;
                info.firstSpell = getFirstSpell(displayName);
                info.fullSpell = getFullSpell(displayName);

                // The flag is only compared with 0; the per-contact phone query runs only when it
                // is positive.
                int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                ArrayList<String> phoneNumbers = null;
                if (phoneCount > 0) {
                    // Get all phone numbers.
                    phoneNumbers = getAllPhone(contactsId);

                }

                // getAllPhone returns null when there are no rows, and an empty list when no
                // number passes the mobile check; in both cases the contact is skipped.
                if (phoneNumbers != null && phoneNumbers.size() != 0) {
                    info.phoneNumber = phoneNumbers.get(0);
                    // The first number is checked again, although getAllPhone has already filtered
                    // it.
                    if (DeviceUtils.isMobileNumber(info.phoneNumber)) {
                        contacts.add(info);
                    }

                    // Each further number becomes its own entry with the same id, name and
                    // spellings, so a contact with 3 mobile numbers yields 3 items.
                    for (int i = 1; i < phoneNumbers.size(); i++) {
                        PhoneContact extraInfo = new PhoneContact();
                        extraInfo.contactsId = contactsId;
                        extraInfo.displayName = info.displayName;
                        extraInfo.firstSpell  = info.firstSpell;
                        extraInfo.fullSpell  = info.fullSpell;
                        extraInfo.phoneNumber = phoneNumbers.get(i);
                        contacts.add(extraInfo);
                    }
                }

                
            }

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // The fallback runs only when the contacts table gave no mobile entries at all.
        if (contacts.size() == 0) {
            getPhoneOrSimcardContacts(contacts);
        }

        // Repeats are removed through ListUtil first; Collections.sort then uses PhoneContact's
        // Comparable ordering.
        ListUtil.removeRepeat(contacts);
        Collections.sort(contacts);
        return contacts;
    }

    /**
     * Fills the caller's list in place, first from the phone data rows and then, if it is still
     * empty, from the SIM providers.
     */
    private static void getPhoneOrSimcardContacts(ArrayList<PhoneContact> contacts) {
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        // Columns are read by position: 0 is the name, 1 the number, 2 the raw contact id.
        String[] projection = {"display_name", "data1", "raw_contact_id"};
        
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, null, null, null);
            int rowCount = cursor.getCount();
            if (cursor != null) {
                if (rowCount > 0) {
                    while (cursor.moveToNext()) {
                        PhoneContact info = new PhoneContact();
                        String phoneNumber = cursor.getString(1);
                        if (phoneNumber != null) {
                            // Removes dashes and all whitespace before the mobile check, for
                            // example '123-456 7890' becomes '1234567890'.
                            phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s*", "");
                        }
                        if (DeviceUtils.isMobileNumber(phoneNumber)) {
                            info.phoneNumber = phoneNumber;
                            // On this path contactsId holds the raw contact id, not the aggregated
                            // id that getPhoneContacts stores; fullSpell is never set here.
                            info.contactsId = cursor.getLong(2);
                            info.displayName = cursor.getString(0);
                            info.firstSpell = getFirstSpell(info.displayName);
                            contacts.add(info);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.d("getPhoneContacts exception:"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            if (contacts.size() == 0) {
                // Set before the SIM lookups, and set even if they also find nothing; nothing in
                // this class sets it back to true.
                hasContactid = false;
                Context ac = MyApplication.getInstance();
                Uri iccUri = Uri.parse("content://icc/adn");
                // The icc URI is tried first; the sim URI is tried only if that added nothing.
                // Exceptions from either are swallowed.
                getSimContacts(contacts, ac, iccUri);
                if (contacts.size() == 0) {
                    Uri simUri = Uri.parse("content://sim/adn");
                    getSimContacts(contacts, ac, simUri);

                }

            }
        } catch (Exception e) {

        }
                  
    }

    /**
     * Reads SIM rows by position, column 0 as the name and column 1 as the number, and adds
     * accepted mobile numbers without a contactsId.
     */
    private static void getSimContacts(ArrayList<PhoneContact> contacts, Context ac, Uri uri) {
        ContentResolver cr = ac.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        // A null cursor or zero rows adds nothing.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(1);
                if (phoneNumber != null) {
                    phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s*", "");
                }
                if (DeviceUtils.isMobileNumber(phoneNumber)) {
                    String name = cursor.getString(0);
                    PhoneContact info = new PhoneContact();
                    info.phoneNumber = phoneNumber;
                    info.displayName = name;
                    info.firstSpell = getFirstSpell(name);
                    contacts.add(info);
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 得到联系人的所有手机号码
     */
    public static ArrayList<String> getAllPhone(long contactId) {
        Cursor phones = null;
        // The result stays null when the query returns no rows; otherwise it is a list of cleaned
        // numbers that passed isMobileNumber, which may be empty.
        ArrayList<String> contants = null;
        Context ctx = MyApplication.getInstance();
        ContentResolver cr = ctx.getContentResolver();
        // Get all phone numbers.
        phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
        // The selection above filters phone rows by the aggregated contact id, which is joined
        // into the clause as a number.
        if (phones != null && phones.getCount() > 0) {
            contants = new ArrayList<String>();
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s*", "");
                if (DeviceUtils.isMobileNumber(phoneNumber)) {
                    contants.add(phoneNumber);
                }

            }
        }
        if (phones != null) {
            phones.close();
        }

        return contants;

    }

    /**
     * 从电话中去除地区编号
     */
    public static String removePrefixForPhoneNumber(String phoneNumber) 
    {
        Logger.d("移除前:" + phoneNumber);
        if (!StringUtil.isEmpty(phoneNumber)) {
            // '+' becomes '00' first, so a number like '+12...' is matched as '0012...' against
            // the prefixes.
            String strippedNumber = phoneNumber.replace("+", "00");
            int len = codeArr.length;
            // Prefixes are checked in array order against the shrinking string, so after one is
            // removed a later entry can strip again from the new start; the order of the array
            // affects the result.
            for (int i = 0; i < len; i++) {
                String code = codeArr[i];
                if (strippedNumber.startsWith(code)) {
                    strippedNumber = strippedNumber.substring(code.length());
                }
            }
            Logger.d("移除后:" + strippedNumber);
            return strippedNumber;
        } else {
            // Null or empty input, as StringUtil.isEmpty judges it, is returned unchanged.
            return phoneNumber;
        }
    }

}
