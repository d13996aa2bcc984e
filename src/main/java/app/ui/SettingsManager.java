package app.ui;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Classe de gestion des settings dans les recordstores
 */
public final class SettingsManager {
    private final static Logger logger = LoggerFactory.getLogger();

    private static final SettingsManager instance = new SettingsManager();

    /**
     * The private constructor blocks outside instantiation; every entry point is a static
     * synchronized method, so all reads and writes of the record stores are serialized on the
     * class object.
     */
    private SettingsManager() {
    }

    /**
     * Enregistre les paramètres de l'application dans le recordstore app.settings
     */
    public static synchronized void saveAppSettings(AppSettings appSettings)
            throws RecordStoreNotFoundException, RecordStoreException {
        // The store is deleted first so the new records get IDs 1 and 2 in a fresh store, which
        // loadAppSettings reads by fixed ID. A failed delete, such as when no store exists yet, is
        // only logged.
        try {
            RecordStore.deleteRecordStore("app.settings");
        } catch (Exception ex) {
            logger.warn("SettingsManager", "Cannot delete app settings rs", ex);
        }

        // With null settings the store stays deleted, so a later loadAppSettings cannot open it
        // and returns null.
        if (appSettings == null) {
            return;
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("app.settings", true);

            // The order of the two addRecord calls fixes the IDs: language is record 1 and
            // inputMode is record 2.
            byte[] b = Utils.intToBytes(appSettings.language);
            rs.addRecord(b, 0, b.length);

            b = Utils.intToBytes(appSettings.inputMode);
            rs.addRecord(b, 0, b.length);
        } finally {
            // Closing happens even if addRecord throws; a close failure is only logged, while the
            // RecordStoreException from opening or adding still reaches the caller.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }
    }

    /**
     * Charge les paramètres de l'application depuis le recordstore app.settings
     */
    public static synchronized AppSettings loadAppSettings() {
        // Returns null when the store is missing, because opening with create set to false throws
        // and the exception is caught, or when the record count is not exactly two.
        RecordStore rs = null;
        AppSettings appSettings = null;

        try {
            rs = RecordStore.openRecordStore("app.settings", false);

            int numRecords = rs.getNumRecords();
            // For example, a store holding three records is rejected as a whole rather than read
            // partly.
            if (numRecords != 2) {
                // les deux enregistrements sont nécessaires
                return null;
            }

            appSettings = new AppSettings();

            // The IDs 1 and 2 match the order in which saveAppSettings adds the language and input
            // mode records.
            byte[] byteVal = rs.getRecord(1);
            appSettings.language = Utils.bytesToInt(byteVal);

            byteVal = rs.getRecord(2);
            appSettings.inputMode = Utils.bytesToInt(byteVal);
        } catch (Exception ex) {
            logger.warn("SettingsManager", "Cannot load app settings", ex);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }

        return appSettings;
    }

    /**
     * Charge les paramètres de connexion au serveur SMTP à partir du recordstore email.settings
     */
    public static synchronized MailConfig loadEmailSettings() {
        // A missing store throws at the open call before the MailConfig is created, so the method
        // returns null in that case.
        RecordStore rs = null;
        MailConfig mailConfig = null;

        try {
            rs = RecordStore.openRecordStore("email.settings", false);

            mailConfig = new MailConfig();

            int numRecords = rs.getNumRecords();

            // Record IDs are read as a run from 1 to the count, which relies on saveEmailSettings
            // rebuilding the store from scratch. The switch ignores any record past the seventh.
            for (int i = 1; i <= numRecords; i++) {
                byte[] byteval = rs.getRecord(i);
                // A zero-length record becomes null, the reverse of saveEmailSettings writing an
                // empty array for a null field. Both sides use the platform default charset.
                String val = (byteval != null && byteval.length != 0) ? new String(byteval) : null;
                // l'enregistrement 3 contient le mot de passe : il n'est pas journalisé
                logger.info("SettingsManager", "Id: " + i + " Val: " + (i == 3 ? "****" : val));
                // Each record ID maps to the field saved at that position. For example, record 4
                // fills username.
                switch (i) {
                    case 1:
                        mailConfig.emailAddress = val;
                        break;
                    case 2:
                        mailConfig.server = val;
                        break;
                    case 3:
                        mailConfig.port = val;
                        break;
                    case 4:
                        mailConfig.username = val;
                        break;
                    case 5:
                        mailConfig.password = val;
                        break;
                    case 6:
                        // Comparing against the literal means a null or missing value reads as
                        // false.
                        mailConfig.useAuth = "true".equals(val);
                        break;
                    case 7:
                        mailConfig.useDefaultPort = "true".equals(val);
                        break;
                }
            }
            // The finally block still closes the store after this return.
            return mailConfig;
        } catch (Exception ex) {
            logger.warn("SettingsManager", "Cannot load email settings", ex);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }

        return mailConfig;
    }

    /**
     * Sauvegarde les paramètres de connexion au serveur SMTP dans le recordstore email.settings
     */
    public static synchronized void saveEmailSettings(MailConfig mailConfig)
            throws RecordStoreNotFoundException, RecordStoreException {
        // Deleting first restarts record IDs at 1, so the seven fields land on IDs 1 to 7 in the
        // order loadEmailSettings expects.
        try {
            RecordStore.deleteRecordStore("email.settings");
        } catch (Exception ex) {
            logger.warn("SettingsManager", "Cannot delete email settings rs", ex);
        }

        RecordStore rs = null;
        try {
            // A null mailConfig fails at the first field access, after the old store has already
            // been deleted and an empty one created.
            rs = RecordStore.openRecordStore("email.settings", true);

            // A null field is stored as a zero-length record rather than skipped, so each later
            // field keeps its ID and the store always ends with seven records.
            byte[] b = mailConfig.emailAddress != null ? mailConfig.emailAddress.getBytes() : new byte[0];
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "Email address saved: " + mailConfig.emailAddress);

            b = mailConfig.server != null ? mailConfig.server.getBytes() : new byte[0];
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "Mailserver saved: " + mailConfig.server);

            b = mailConfig.port != null ? mailConfig.port.getBytes() : new byte[0];
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "Port saved: ****");

            b = mailConfig.username != null ? mailConfig.username.getBytes() : new byte[0];
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "User saved: " + mailConfig.username);

            b = mailConfig.password != null ? mailConfig.password.getBytes() : new byte[0];
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "Password saved: ****");

            // Booleans are stored as the text true or false, which loadEmailSettings turns back
            // into a boolean by comparing with true.
            b = mailConfig.useAuth ? "true".getBytes() : "false".getBytes();
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "Auth saved: " + mailConfig.useAuth);

            b = mailConfig.useDefaultPort ? "true".getBytes() : "false".getBytes();
            rs.addRecord(b, 0, b.length);
            logger.info("SettingsManager", "DefaultSmtpPortUsed saved: " + mailConfig.useDefaultPort);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }
    }

    /**
     * Returns the non-empty records of the named store as strings, in record ID order. Null covers
     * every empty outcome, including a missing store, a store without records, or one holding only
     * zero-length records, so a caller never receives a zero-length array.
     */
    public static synchronized String[] loadRecords(String recordStoreName) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
            int max = rs.getNumRecords();
            Vector entries = new Vector();
            for (int i = 1; i <= max; i++) {
                byte[] bs = rs.getRecord(i);
                // Zero-length records are dropped rather than returned as empty strings. For
                // example, records "a", empty, "b" give the array {"a", "b"}.
                if (bs != null && bs.length != 0) {
                    entries.addElement(new String(bs));
                }
            }
            if (entries.size() > 0) {
                String[] results = new String[entries.size()];
                entries.copyInto(results);
                return results;
            }
        } catch (Exception ex) {
            logger.warn("SettingsManager", "Cannot load records from " + recordStoreName, ex);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }

        return null;
    }

    public static synchronized void addRecordIfAbsent(String recordStoreName, String value)
            throws RecordStoreNotFoundException,
            RecordStoreException {
        // Null or empty values are never stored, which matches loadRecords skipping zero-length
        // records.
        if (value == null || value.length() == 0) {
            return;
        }

        RecordStore rs = null;
        try {
            // The store is created if it does not exist, so the first value added to a new name
            // starts it.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            int max = rs.getNumRecords();
            boolean found = false;
            // A linear scan compares each non-empty record as a string. For example, if the store
            // holds "x" and "y", adding "y" matches at ID 2, stops the loop, and nothing is
            // written.
            for (int i = 1; i <= max; i++) {
                byte[] bs = rs.getRecord(i);
                if (bs == null || bs.length == 0) {
                    continue;
                }
                String entry = new String(bs);
                if (entry.equals(value)) {
                    logger.info("SettingsManager", "Record <" + value + "> already inserted in recordStore " + recordStoreName);
                    found = true;
                    break;
                }
            }

            // Only an unmatched value is appended, so each distinct value appears once if every
            // write goes through this method.
            if (!found) {
                byte[] b = value.getBytes();
                rs.addRecord(b, 0, b.length);
                logger.info("SettingsManager", "Record <" + value + "> added in recordstore " + recordStoreName);
            }
        } finally {
            // As in the other writers, closing failures are logged, and errors from opening,
            // reading or adding still propagate.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    logger.logError("SettingsManager", "Cannot close email settings rs", ex);
                }
            }
        }
    }
}
