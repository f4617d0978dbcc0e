/*
 * Reads the device address book through ContentResolver queries into Contact objects. getCount
 * counts contacts. read returns a page of contacts sorted by name, filling numbers and timestamps
 * from a map that readPhones builds. search matches a substring against names or numbers across
 * phone rows and groups the rows per contact. Every query catches its exceptions, so a missing
 * permission gives 0 or an empty list instead of throwing. Query and loop times are logged.
 */
package com.lanveria.engine.device;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsImpl {

	/**
	 * Queries only the _ID column and returns the row count, or 0 if the query throws or returns
	 * null.
	 */
	public static int getCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			Uri uri = Contacts.CONTENT_URI;
			cursor = Device.getActivity().getContentResolver().query(uri, new String[] { Contacts._ID }, null, null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != cursor) {
			count = cursor.getCount();
			cursor.close();
			cursor = null;
		}
		return count;
	}

	public static void init(){
	}

	/**
	 * Returns up to count contacts starting at offset in localized name order, each carrying its
	 * phone numbers by type.
	 */
	@SuppressLint("InlinedApi")
	public static ArrayList<Contact> read(int offset, int count, int total) {
		// A negative offset counts back from the end: with 50 contacts, offset -10 becomes 40.
		if (offset < 0) {
			offset = getCount() + offset;
		}
		ArrayList<Contact> list = new ArrayList<Contact>();
		// Returns before any query when count is zero or negative.
		if (count <= 0) {
			return list;
		}
		Cursor cursor = null;

		// Reads every phone row in the book regardless of the page requested, so the cost grows
		// with the whole address book.
		HashMap<String, Contact> contacts = readPhones();

		long t1 = System.currentTimeMillis();
		String[] projection = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_LAST_UPDATED_TIMESTAMP };
		} else {
			projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
		}
		// Paging works by appending a limit clause to the sort order; offset 40 and count 10 give
		// "... ASC limit 40,10".
		String order = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC limit " + offset + "," + count;
		try {
			cursor = Device.getActivity().getContentResolver().query(Contacts.CONTENT_URI, projection, null, null,order);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "query contacts " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		if (null != cursor) {
			int colIndexId = cursor.getColumnIndex(Contacts._ID);
			int colIndexDisplayName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

			int colIndexLastUpdatedTimestamp = -1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				colIndexLastUpdatedTimestamp = cursor.getColumnIndex(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP);
			}

			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.id = cursor.getString(colIndexId);
				c.name = cursor.getString(colIndexDisplayName);

				// Contacts with no phone rows keep their numbers and timestamp unset.
				Contact t = contacts.get(c.id);
				if (null != t) {
					c.timestamp = t.timestamp;
					c.mobileNumber = t.mobileNumber;
					c.homeNumber = t.homeNumber;
					c.workNumber = t.workNumber;
					c.otherNumber = t.otherNumber;
				}

				// On API 18 and later, the last-updated time replaces the last-contacted time
				// taken from the phone rows; older versions keep the phone value.
				if (colIndexLastUpdatedTimestamp >= 0) {
					c.timestamp = cursor.getLong(colIndexLastUpdatedTimestamp);
				}

				list.add(c);
			}
			cursor.close();
			cursor = null;
		}

		Log.i("", "loop contacts " + (System.currentTimeMillis() - t1));
		return list;
	}

	/**
	 * Maps contact id to a Contact that holds only numbers and a timestamp; id and name are left
	 * unset because read fills them.
	 */
	private static HashMap<String, Contact> readPhones() {
		HashMap<String, Contact> contacts = new HashMap<String, Contact>();

		Cursor cursor = null;
		String[] projection = null;
		projection = new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LAST_TIME_CONTACTED };

		long t1 = System.currentTimeMillis();
		try {
			cursor = Device.getActivity().getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "query phone numbers " + (System.currentTimeMillis() - t1));
		if (null == cursor) {
			return contacts;
		}

		t1 = System.currentTimeMillis();
		int colIndexContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
		int colIndexPhoneNumber = cursor.getColumnIndex(Phone.NUMBER);
		int colIndexPhoneType = cursor.getColumnIndex(Phone.TYPE);
		int colIndexLastTimeContacted = cursor.getColumnIndex(Phone.LAST_TIME_CONTACTED);

		while (cursor.moveToNext()) {
			String id = cursor.getString(colIndexContactId);
			Contact c = contacts.get(id);
			if (null == c) {
				c = new Contact();
				contacts.put(id, c);
			}

			String number = cursor.getString(colIndexPhoneNumber);
			// Each row overwrites the timestamp, so the contact's last phone row read decides it.
			c.timestamp = cursor.getLong(colIndexLastTimeContacted);

			int type = cursor.getInt(colIndexPhoneType);
			// Each type has one slot, so a later number of the same type replaces an earlier one;
			// types other than mobile, home and work go to otherNumber.
			switch (type) {
			case Phone.TYPE_MOBILE:
				c.mobileNumber = number;
				break;
			case Phone.TYPE_HOME:
				c.homeNumber = number;
				break;
			case Phone.TYPE_WORK:
				c.workNumber = number;
				break;
			default:
				c.otherNumber = number;
			}
		}

		cursor.close();
		cursor = null;
		Log.i("", "loop phone numbers " + (System.currentTimeMillis() - t1));
		return contacts;
	}

	public static ArrayList<Contact> search(String key) {
		// Wraps the key in % for substring LIKE matching; a % or _ inside the key also acts as a
		// wildcard. The key is bound through selectionArgs, not joined into the SQL.
		key = "%" + key + "%";
		ArrayList<Contact> list = new ArrayList<Contact>();
		HashMap<String, Contact> contacts = new HashMap<String, Contact>();

		Cursor cursor = null;
		long t1 = System.currentTimeMillis();
		String selection = Phone.DISPLAY_NAME + " like ? or " + Phone.NUMBER + " like ? ";
		String[] selectionArgs = { key, key };
		try {
			// A null projection returns all columns, which the loop needs for name, type, number
			// and timestamp.
			cursor = Device.getActivity().getContentResolver().query(Phone.CONTENT_URI, null, selection, selectionArgs, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "search contacts " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		if (null != cursor) {
			int colIndexContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
			int colIndexPhoneName = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			int colIndexPhoneType = cursor.getColumnIndex(Phone.TYPE);
			int colIndexPhoneNumber = cursor.getColumnIndex(Phone.NUMBER);
			int colIndexTimestamp = cursor.getColumnIndex(Phone.LAST_TIME_CONTACTED);

			while (cursor.moveToNext()) {
				String id = cursor.getString(colIndexContactId);
				String number = cursor.getString(colIndexPhoneNumber);
				// The first row of a contact creates it and fixes its name and timestamp, so list
				// order follows the name order of those first rows.
				Contact c = contacts.get(id);
				if (null == c) {
					c = new Contact();
					list.add(c);
					c.id = id;
					c.name = cursor.getString(colIndexPhoneName);
					c.timestamp = cursor.getLong(colIndexTimestamp);
					contacts.put(id, c);
				}
				// Fills the number slots by the same type rules as readPhones.
				int type = cursor.getInt(colIndexPhoneType);
				switch (type) {
				case Phone.TYPE_MOBILE:
					c.mobileNumber = number;
					break;
				case Phone.TYPE_HOME:
					c.homeNumber = number;
					break;
				case Phone.TYPE_WORK:
					c.workNumber = number;
					break;
				default:
					c.otherNumber = number;
				}
			}
			cursor.close();
			cursor = null;
		}
		Log.i("", "loop contacts " + (System.currentTimeMillis() - t1));

		return list;
	}

}
