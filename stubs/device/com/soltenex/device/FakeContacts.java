package com.soltenex.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), serving the address
 * book in stubs/data/contacts.txt: contacts (_id, display_name), data/phones and data/emails
 * (data1, contact_id, data2 as the type, display_name). Register it with
 * Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts"). Registered under
 * "contacts" it is the provider of Android 1.x as well: phones (name, number, person, type) and
 * contact_methods (name, data, person, kind 1 for email, type). A contact without a name has a
 * null name, as on a phone.
 */
public class FakeContacts extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Selection, its arguments and sortOrder are ignored, unlike the phone's provider, which
	 * filters and sorts the rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		MatrixCursor cursor = new MatrixCursor(projection);
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get("stubs/data/contacts.txt"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String line : lines) {
			String[] f = (line + "| ").split("\\|");
			if (line.startsWith("#") || f.length < 4)
				continue;
			String data = path.endsWith("/phones") ? f[2] : path.endsWith("/emails") || path.endsWith("/contact_methods") ? f[3].trim() : null;
			String name = f[1].length() == 0 ? null : f[1];
			if (!path.endsWith("/contacts") && (data == null || data.length() == 0))
				continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String col = projection[i];
				row[i] = col.equals("_id") || col.equals("contact_id") || col.equals("person") ? f[0]
						: col.equals("display_name") || col.equals("name") ? name
						: col.equals("data1") || col.equals("number") || col.equals("data") ? data
						: col.equals("data2") || col.equals("type") ? (path.endsWith("/phones") ? "2" : "1") : col.equals("kind") ? "1" : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/**
	 * Always null here, unlike the phone's provider, which gives each URI a MIME type.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only address book");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only address book");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only address book");
	}
}
