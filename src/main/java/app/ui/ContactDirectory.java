package app.ui;

/**
 * The phone's address book. Once load() has run, the contact names serve as a word list for the
 * ring.
 */
public abstract class ContactDirectory
{
    private static final Logger logger = LoggerFactory.getLogger();
    private static final ContactDirectory INSTANCE = new ContactManager();
    private SymbolLookup symbolLookup = null;

    public static ContactDirectory getInstance()
    {
        return INSTANCE;
    }

    public abstract void close();

    public abstract SymbolLookup getContactDictionary() throws Exception;

    public abstract Recipient findContact(String name) throws Exception;

    public final void load()
    {
        try
        {
            this.symbolLookup = getContactDictionary();
        }
        catch (Exception e)
        {
            logger.logError("ContactDirectory", "Contacts cannot be loaded", e);
        }
    }

    public final SymbolLookup getSymbolLookup()
    {
        return this.symbolLookup;
    }
}
