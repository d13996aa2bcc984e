/*
 * Saves through SettingsManager, then opens the record stores directly to check which record holds
 * which field. The tests also add records by hand to see how loading treats a layout it does not
 * expect.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** SettingsManager's record layouts, in MicroEmulator's record stores. */
public class SettingsManagerTest extends MidletTestCase {

	@Test
	public void appSettingsAreRecordOneLanguageAndRecordTwoInputMode() throws Exception {
		AppSettings settings = new AppSettings();
		settings.language = 7;
		settings.inputMode = 0;
		SettingsManager.saveAppSettings(settings);
		RecordStore store = RecordStore.openRecordStore("app.settings", false);
		// Record ids start at 1, and each int field is read back with Utils.bytesToInt.
		assertEquals(7, Utils.bytesToInt(store.getRecord(1)));
		assertEquals(0, Utils.bytesToInt(store.getRecord(2)));
		store.addRecord(new byte[] { 1 }, 0, 1);
		store.closeRecordStore();
		// A third record makes the layout unrecognised, so loading gives null rather than partial
		// settings.
		assertNull(SettingsManager.loadAppSettings());
		// Saving again makes the store loadable once more.
		SettingsManager.saveAppSettings(settings);
		assertEquals(7, SettingsManager.loadAppSettings().language);
		SettingsManager.saveAppSettings(null);
		assertNull(SettingsManager.loadAppSettings());
	}

	@Test
	public void emailSettingsKeepEveryFieldInItsRecordAndNullsAsEmptyRecords() throws Exception {
		MailConfig config = new MailConfig();
		config.emailAddress = "me@example.com";
		config.server = "smtp.example.com";
		config.password = "secret";
		config.useAuth = false;
		SettingsManager.saveEmailSettings(config);
		RecordStore store = RecordStore.openRecordStore("email.settings", false);
		assertEquals(7, store.getNumRecords());
		// One record per field, seven in all; record 3 holds a field left null and is stored with
		// size 0.
		assertEquals(0, store.getRecordSize(3));
		store.closeRecordStore();
		MailConfig loaded = SettingsManager.loadEmailSettings();
		assertEquals("me@example.com", loaded.emailAddress);
		assertEquals("smtp.example.com", loaded.server);
		assertNull(loaded.port);
		assertEquals("secret", loaded.password);
		assertFalse(loaded.useAuth);
		// useDefaultPort, never set here, loads as true.
		assertTrue(loaded.useDefaultPort);
	}

	@Test
	public void wordRecordsAreAddedOnceAndEmptyOnesSkipped() throws Exception {
		// A store that was never created loads as null.
		assertNull(SettingsManager.loadRecords("test.words"));
		SettingsManager.addRecordIfAbsent("test.words", "alpha");
		SettingsManager.addRecordIfAbsent("test.words", "alpha");
		// The repeated "alpha" and the empty string add nothing.
		SettingsManager.addRecordIfAbsent("test.words", "");
		RecordStore store = RecordStore.openRecordStore("test.words", false);
		// An empty record added directly is skipped on load.
		store.addRecord(new byte[0], 0, 0);
		store.closeRecordStore();
		SettingsManager.addRecordIfAbsent("test.words", "beta");
		assertArrayEquals(new String[] { "alpha", "beta" }, SettingsManager.loadRecords("test.words"));
	}
}
