/*
 * Reads the device address book through the JSR 75 PIM API and turns its contacts into app
 * objects. openContactList opens a single read-only ContactList on first use and caches it in a
 * field until close releases it; every lookup goes through that list. getContactDictionary puts
 * every contact's display name into a TrieDictionary. findContact narrows the contacts with a
 * search on the first word of the name, then builds a Recipient holding names, phone numbers and
 * emails for the exact match.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ContactManager extends ContactDirectory
{
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Cached list shared by all lookups; null means closed, and the next openContactList reopens
     * it.
     */
    private ContactList contactList = null;

    /**
     * Errors from closing are ignored, and the field is cleared in finally either way, so a failed
     * close still lets the next call open a fresh list.
     */
    public final synchronized void close()
    {
        if (this.contactList != null)
        {
            try
            {
                this.contactList.close();
                logger.info("JSR75ContactManager", "PIM ContactList closed");
            }
            catch (PIMException e)
            {
                // nop
            }
            finally
            {
                this.contactList = null;
            }
        }
    }

    /**
     * Opens the list read-only, so this class only reads stored contacts. It shares the instance
     * lock with close, so opening and clearing the field cannot interleave.
     */
    private synchronized ContactList openContactList() throws PIMException
    {
        if (this.contactList == null)
        {
            this.contactList = (ContactList) PIM.getInstance().openPIMList(
                    PIM.CONTACT_LIST, PIM.READ_ONLY);

            logger.info("JSR75ContactManager", "PIM ContactList loaded");
        }

        return this.contactList;
    }

    /**
     * Collects the display name of each contact that has a NAME value and a non-null display name;
     * duplicates are kept, and the order follows the list's enumeration.
     */
    private String[] loadContactNames() throws PIMException
    {
        ContactList cl = this.openContactList();

        Vector names = new Vector();

        for (Enumeration e = cl.items(); e.hasMoreElements(); )
        {
            Contact ct = (Contact) e.nextElement();

            PersonName name = nameRecordOf(ct);

            if (name != null)
            {
                String dname = name.getDisplayName();

                if (dname != null)
                {
                    names.addElement(dname);
                }
            }
        }

        String[] auxarr = new String[names.size()];

        names.copyInto(auxarr);

        logger.info("JSR75ContactManager", "contact names loaded");

        return auxarr;
    }

    /**
     * Maps the first NAME value onto a PersonName by array position: NAME_FAMILY, NAME_GIVEN and
     * NAME_OTHER fill the last, first and middle names, and other positions are ignored. Returns
     * null when the contact has no NAME value, and an empty PersonName when the array is null or
     * empty.
     */
    private static PersonName nameRecordOf(Contact ct)
    {
        String[] nameElements = null;

        StringBuffer buffer = new StringBuffer();

        int count = ct.countValues(Contact.NAME);

        if (count == 0)
        {
            return null;
        }

        PersonName name = new PersonName();

        nameElements = ct.getStringArray(Contact.NAME, 0);

        if (nameElements == null || nameElements.length <= 0)
        {
            return name;
        }

        for (int i = 0; i < nameElements.length; ++i)
        {
            switch (i)
            {
                case Contact.NAME_FAMILY:
                    name.lastName = nameElements[i];
                    break;
                case Contact.NAME_GIVEN:
                    name.firstName = nameElements[i];
                    break;
                case Contact.NAME_OTHER:
                    name.middleName = nameElements[i];
                    break;
            }
        }

        return name;
    }

    /**
     * Returns null without a NAME value. phones gets every phone number, smsPhones the subset
     * with attribute bit 0x10, and emails the email addresses. A field stays unset when its list is
     * empty.
     */
    private static Recipient recipientOf(Contact ct)
    {
        String[] nameElements = null;

        int count = ct.countValues(Contact.NAME);

        if (count == 0)
        {
            return null;
        }

        Recipient recipient = new Recipient();

        // Uses the same position mapping as nameRecordOf, written into the Recipient instead.
        nameElements = ct.getStringArray(Contact.NAME, 0);

        if (nameElements != null && nameElements.length > 0)
        {
            for (int i = 0; i < nameElements.length; ++i)
            {
                switch (i)
                {
                    case Contact.NAME_FAMILY:
                        recipient.lastName = nameElements[i];
                        break;
                    case Contact.NAME_GIVEN:
                        recipient.firstName = nameElements[i];
                        break;
                    case Contact.NAME_OTHER:
                        recipient.middleName = nameElements[i];
                        break;
                }
            }
        }

        String name = recipient.getDisplayName();

        logger.info("JSR75ContactManager", new StringBuffer("Loading contact address for ").append(
                name).toString());

        // Each TEL value is read by index; null numbers are skipped and leave no gap in the
        // arrays.
        count = ct.countValues(Contact.TEL);

        Vector phones = new Vector();
        Vector smsPhones = new Vector();

        for (int i = 0; i < count; ++i)
        {
            String tel = ct.getString(Contact.TEL, i);

            logger.info("JSR75ContactManager",
                    new StringBuffer(String.valueOf(name)).append("'s tel").append(i).append(": ").append(tel).toString());

            if (tel != null)
            {
                phones.addElement(tel);

                // A number with this bit is kept in both phones and smsPhones.
                if ((ct.getAttributes(Contact.TEL, i) & 0x10) == 16)
                {
                    smsPhones.addElement(tel);
                    logger.info("JSR75ContactManager", new StringBuffer(tel).append("is for SMS also").toString());
                }
            }
        }

        if (phones.size() > 0)
        {
            String[] auxarr = new String[phones.size()];

            phones.copyInto(auxarr);

            recipient.phones = auxarr;
        }

        if (smsPhones.size() > 0)
        {
            String[] auxarr = new String[smsPhones.size()];

            smsPhones.copyInto(auxarr);

            recipient.smsPhones = auxarr;
        }

        count = ct.countValues(Contact.EMAIL);

        Vector emails = new Vector();

        for (int i = 0; i < count; ++i)
        {
            String email = ct.getString(Contact.EMAIL, i);

            logger.info("JSR75ContactManager", new StringBuffer(String.valueOf(name)).
                    append("'s email").append(i).append(": ").append(email).toString());

            if (email != null)
            {
                emails.addElement(email);
            }
        }

        if (emails.size() > 0)
        {
            String[] auxarr = new String[emails.size()];

            emails.copyInto(auxarr);

            recipient.emails = auxarr;
        }

        return recipient;
    }

    /**
     * Builds a new trie from all contact names on each call, so it reflects the address book at
     * the time of the call.
     */
    public final synchronized SymbolLookup getContactDictionary() throws Exception
    {
        TrieDictionary dict = new TrieDictionary(this.loadContactNames());

        logger.info("JSR75ContactManager", " contacts dictionary loaded");

        return dict;
    }

    public final Recipient findContact(String name) throws PIMException
    {
        logger.info("JSR75ContactManager", new StringBuffer("Searching contact address for ").append(
                name).toString());

        if (name == null)
        {
            return null;
        }

        // Only the first space-separated word of the trimmed name is used for the PIM search, e.g.
        // "Ann Lee" searches with items("Ann"). The full name as passed, untrimmed, must then
        // equal a display name exactly.
        String[] fragments = Utils.split(name.trim(), ' ');

        if (fragments == null || fragments.length == 0 || fragments[0] == null)
        {
            return null;
        }

        ContactList cl = this.openContactList();

        Recipient recipient = null;

        // items(String) returns the contacts whose fields match the string, so the loop below
        // filters them down to exact display-name matches.
        Enumeration e = cl.items(fragments[0]);

        logger.info("JSR75ContactManager", "matched contacts found");

        while (e.hasMoreElements())
        {
            Contact ct = (Contact) e.nextElement();

            PersonName nameRec = nameRecordOf(ct);

            if (nameRec == null)
            {
                continue;
            }

            // The loop does not stop at a match, so if several contacts share the display name,
            // the last one enumerated wins.
            if (name.equals(nameRec.getDisplayName()))
            {
                recipient = recipientOf(ct);
            }
        }

        return recipient;
    }
}
