/*
 * Lets JavaScript add, list, filter and delete contacts stored in the app database, and opens
 * system screens to save a phone contact or compose an email. Database access goes through a
 * DatabaseProvider over the shared database, and each method reports back through its Callback.
 */
package com.jaltedor.modules.jaltedor;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.jaltedor.MainApplication;
import com.jaltedor.db.DatabaseProvider;
import com.jaltedor.utils.AppUtils;
import com.jaltedor.vo.Contact;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

public class ContactModule extends ReactContextBaseJavaModule {

    private Context context;
    private DatabaseProvider db;

    public ContactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        this.db = new DatabaseProvider(MainApplication.getDb());
    }

    @Override
    public String getName() {
        return ContactModule.class.getSimpleName();
    }

    @ReactMethod
    public void insert(String number, String name, String image, int isBlock, Callback callback) {
        // The first constructor argument is the value of AppUtils.unixTime() at insert time; the
        // callback receives true once addContact returns.
        Contact contact = new Contact(AppUtils.unixTime(), number, name, image, isBlock);
        db.addContact(contact);
        callback.invoke(true);
    }

    @ReactMethod
    public void blockList(Callback callback) {
        List<Contact> contacts = db.allContacts();

        WritableArray blockList = Arguments.createArray();

        for (Contact contact : contacts) {
            // Only contacts whose isBlock is exactly 1 are included; 0 or any other value is left
            // out.
            if (contact.isBlock == 1) {
                blockList.pushMap(contact.toMap());
            }
        }

        callback.invoke(blockList);
    }

    @ReactMethod
    public void delete(int _id, Callback callback) {
        // The callback reports true whenever deleteContact returns without throwing.
        db.deleteContact(_id);
        callback.invoke(true);
    }

    @ReactMethod
    public void contacts(Callback callback) {
        WritableArray contacts = Arguments.createArray();
        for (Contact contact : db.allContacts()) {
            contacts.pushMap(contact.toMap());
        }

        callback.invoke(contacts);
    }

    @ReactMethod
    public void addPhoneContact(String number, String name) {
        // ACTION_INSERT with the contacts content type opens the system contact editor prefilled
        // with the name and number.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setFlags overwrites the flags added just above, so only FLAG_ACTIVITY_NEW_TASK remains,
        // as starting from a non-activity context needs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void sendEmail(String email, String subject) {
        // A fixed suffix is appended to the subject, so "Help" becomes "Help - v1.1.1".
        AppUtils.composeEmail(
            email,
            subject + " - v1.1.1"
        );
    }
}
