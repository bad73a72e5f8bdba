/*
 * Tests AddressBookManager against a fake contacts provider that serves fixed rows for each URI.
 * Two static latches let a test pause the email query partway through. emailQueried counts down
 * when that query starts, and emailAnswer holds it until the test releases it. That shows what the
 * manager serves while a background reload is in progress. READ_CONTACTS is granted per test, and
 * one test sets the debuggable flag to see the missing permission throw.
 */
package com.lorbeza.framework.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorbeza.MainLooper;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientTestRunner.class)
public class AddressBookManagerTest
{
    static final byte[] PHOTO = {1, 2, 3};
    /**
     * By default emailAnswer's count is 0, so the email query never blocks; volatile because the
     * provider reads these on the manager's loading thread while a test replaces them.
     */
    static volatile CountDownLatch emailQueried = new CountDownLatch(1), emailAnswer = new CountDownLatch(0);

    /** The device's contacts, as the contacts provider serves them. */
    public static class Contacts extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // Rows name their columns as the contacts provider does; a query gets the ones it asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Ann has two numbers, Bob an empty one and Cid one; the tests expect only Ann and
            // Cid, each once.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                row(cursor, "contact_id", 1L, "display_name", "Ann", "data1", "555-1");
                row(cursor, "contact_id", 1L, "display_name", "Ann", "data1", "555-2");
                row(cursor, "contact_id", 2L, "display_name", "Bob", "data1", "");
                row(cursor, "contact_id", 3L, "display_name", "Cid", "data1", "555-3");
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                // Signals that the query has started, then waits until the test releases
                // emailAnswer.
                emailQueried.countDown();
                try { emailAnswer.await(); } catch (InterruptedException e) { }
                row(cursor, "contact_id", 2L, "display_name", "Bob", "data1", "bob@example.com", "data4", "Work");
                row(cursor, "contact_id", 4L, "display_name", "Dee", "data1", "dee@example.com", "data4", "Home");
            } else if (uri.getPathSegments().get(1).equals("1")) {
                row(cursor, "data15", PHOTO);
            }
            return cursor;
        }

        /**
         * Arguments alternate column name and value; RowBuilder.add by name ignores columns the
         * projection does not list.
         */
        private static void row(MatrixCursor cursor, Object... columnsAndValues)
        {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int i = 0; i < columnsAndValues.length; i += 2)
                row.add((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
    }

    private Application m_app;

    @Before
    public void setUp()
    {
        m_app = RuntimeEnvironment.getApplication();
        // Registers the fake provider under ContactsContract.AUTHORITY so the manager's queries
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void loadsContactsWithPhoneOncePerIdAndReadsThem()
    {
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBookManager book = new AddressBookManager(m_app);
        book.setupForSMS(false);
        // Bob is dropped for his empty number, and Ann's two rows count once.
        assertEquals(2, book.getRecordCount());
        assertEquals("Ann|1|Cid|3", book.getName(0) + "|" + book.getRecordID(0) + "|" + book.getName(1) + "|" + book.getRecordID(1));
        assertEquals("555-3", book.getPhoneForRecord(3));
        // An SMS load gives no email, and an id that was never loaded gives an empty phone.
        assertEquals("", book.getEmailForRecord(3));
        assertEquals("", book.getPhoneForRecord(99));
        // Photo bytes come from the per-contact URI; contact 3 has none, so the result is null.
        assertArrayEquals(PHOTO, book.getImageDataForRecordId(1));
        assertNull(book.getImageDataForRecordId(3));
    }

    @Test
    public void loadsContactsWithEmailOnItsOwnThread()
    {
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBookManager book = new AddressBookManager(m_app);
        book.setupForEmail(true);
        // setupForEmail(true) loads on another thread, so the looper runs until both email
        // contacts are present.
        MainLooper.idleUntil(() -> book.getRecordCount() == 2);
        assertEquals("Bob|bob@example.com|Dee|dee@example.com", book.getName(0) + "|" + book.getEmailForRecord(2) + "|" + book.getName(1) + "|" + book.getEmailForRecord(4));
    }

    @Test
    public void aReloadOnItsOwnThreadLeavesTheLoadedListReadableUntilItEnds() throws Exception
    {
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBookManager book = new AddressBookManager(m_app);
        book.setupForSMS(false);
        emailQueried = new CountDownLatch(1);
        emailAnswer = new CountDownLatch(1);
        book.setupForEmail(true);
        // Waits until the reload is blocked inside the email query.
        emailQueried.await();
        // While the reload waits, the earlier SMS list is still served, so index 1 is still Cid.
        assertEquals("Cid", book.getName(1));
        emailAnswer.countDown();
        // Once released, the reload finishes and index 1 becomes Dee.
        MainLooper.idleUntil(() -> book.getName(1).equals("Dee"));
    }

    @Test
    public void withoutThePermissionNothingLoadsAndADebugBuildThrows()
    {
        AddressBookManager book = new AddressBookManager(m_app);
        book.setupForSMS(false);
        // Without READ_CONTACTS nothing loads, and a non-debuggable app does not throw.
        assertEquals(0, book.getRecordCount());

        // Once the app is marked debuggable, the missing permission throws an exception that names
        // it.
        m_app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            book.setupForEmail(false);
            fail("no permission went unnoticed in a debug build");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("android.permission.READ_CONTACTS"));
        } finally {
            // Clears the flag even if an assertion fails, leaving the app non-debuggable
            // afterwards.
            m_app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }
}
