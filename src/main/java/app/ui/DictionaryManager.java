/*
 * Holds the predictive-text word dictionary in use plus two label dictionaries, all built as
 * TrieDictionary objects. Four parallel arrays, indexed by language number 0 to 9, give each
 * language's bundled word list, its charset, the record store name for words the user added, and
 * its display name. loadLanguage replaces the current dictionary with the bundled list merged with
 * the stored user words. getDictionary loads a dictionary on first use, and addWord saves a word
 * and adds it to the loaded dictionary. All state lives in the single INSTANCE returned by
 * getInstance.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;

public final class DictionaryManager
{
    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * Charset used to read each bundled word list; each index must match the same language in
     * resourcePaths and the other arrays.
     */
    private static final String[] encodings = new String[]
            { "ISO-8859-1", "ISO-8859-1", "ISO-8859-1", "ISO-8859-1", "ISO-8859-1",
                        "ISO-8859-1", "ISO-8859-1", "ISO-8859-1", "UTF-8", "UTF-8" };

    private static final String[] resourcePaths = new String[]
            {
                        "/english.txt", "/german.txt", "/french.txt", "/danish.txt", "/spanish.txt",
                        "/italian.txt", "/portuguese.txt", "/swedish.txt", "/romanian.txt", "/finnish.txt"
            };

    private static final String[] dictionaryFiles = new String[]
            {
                        "english.words", "german.words", "french.words", "danish.words", "spanish.words",
                        "italian.words", "portuguese.words", "swedish.words", "romanian.words", "finnish.words"
            };

    private static final String[] languageNames = new String[]
            { "English", "German", "French", "Danish", "Spanish", "Italian", "Portuguese",
                        "Swedish", "Romanian", "Finnish" };

    /**
     * Language of the last loadLanguage call, or -1 until one runs; addWord uses it to pick the
     * record store.
     */
    private int languageIndex = -1;
    private Dictionary dictionary = null;
    private SymbolLookup primaryDict = null;
    private SymbolLookup secondaryDict = null;

    private static final DictionaryManager INSTANCE = new DictionaryManager();

    private DictionaryManager()
    {
        // nop constructor
    }

    public static DictionaryManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Built on the first call from LabelStrings.menuLabels and then kept; unlike the word
     * dictionary, it is never unloaded.
     */
    public final SymbolLookup getPrimary()
    {
        if (this.primaryDict == null)
        {
            this.primaryDict = new TrieDictionary(LabelStrings.menuLabels);
        }

        return this.primaryDict;
    }

    public final SymbolLookup getSecondary()
    {
        if (this.secondaryDict == null)
        {
            this.secondaryDict = new TrieDictionary(LabelStrings.labels);
        }

        return this.secondaryDict;
    }

    /**
     * langIdx must be 0 to 9; any other value throws as soon as the arrays are indexed.
     */
    public final synchronized void loadLanguage(int langIdx)
    {
        DradeFen.showMessage("Loading dictionary",
                new StringBuffer("Please wait while ").append(
                languageNames[langIdx]).append(" dictionary is loading!").toString(),
                4);

        // Recorded before loading, so getDictionary retries this language if the load leaves
        // dictionary null.
        this.languageIndex = langIdx;

        // The old trie is dropped before the new one is built, so both do not have to be in memory
        // at once.
        this.unloadDictionary();
        this.dictionary = openDictionary(resourcePaths[langIdx], encodings[langIdx]);

        try
        {
            // Words the user saved are merged in after the bundled list; any exception here is
            // logged and loading goes on.
            this.dictionary.addAll(SettingsManager.loadRecords(dictionaryFiles[langIdx]));
        }
        catch (Exception e)
        {
            logger.logError("DictionaryManager", new StringBuffer("User's ").append(
                    languageNames[langIdx]).append(" words cannot be loaded").toString(),
                    e);
        }

        if (this.dictionary != null)
        {
            DradeFen.clearMessage();
        }
        else
        {
            DradeFen.showAlert("Loading dictionary",
                    new StringBuffer(languageNames[langIdx]).append(" couldn't be loaded!").toString(),
                    AlertType.ERROR);
        }
    }

    /**
     * May load twice: first the remembered language, then, if dictionary is still null, the
     * language from the app settings. It can still return null when both loads fail.
     */
    public final synchronized Dictionary getDictionary()
    {
        if (this.dictionary == null && this.languageIndex != -1)
        {
            this.loadLanguage(this.languageIndex);
        }

        if (this.dictionary == null)
        {
            this.loadLanguage(DradeFen.getAppSettings().language);
        }

        return this.dictionary;
    }

    public final synchronized boolean addWord(String word)
    {
        if (word == null)
        {
            logger.logErrorMessage("DictionaryManager", "null cannot be saved in dictionary");
            return false;
        }

        // The word is stored only if it maps to at least one digit; otherwise nothing is saved and
        // true is still returned.
        String microWord = CodecUtils.toT9Digits(word);

        if (microWord != null && microWord.length() > 0)
        {
            try
            {
                // While languageIndex is still -1, this index throws inside the try, so the word
                // is not saved and false is returned.
                SettingsManager.addRecordIfAbsent(dictionaryFiles[this.languageIndex], word);
            }
            catch (Exception e)
            {
                logger.logError("DictionaryManager", "cannot save word in rs ", e);
                return false;
            }

            // With no dictionary loaded, the next load reads the word from the record store.
            if (this.dictionary != null)
            {
                this.dictionary.add(word);
            }
        }

        return true;
    }

    /**
     * Returns null when the resource cannot be read; loadLanguage then shows an error alert.
     */
    private static Dictionary openDictionary(String fileName, String encoding)
    {
        try
        {
            return new TrieDictionary(Utils.readResourceLinesEncoded(
                    fileName, encoding));
        }
        catch (IOException e)
        {
            logger.logError("DictionaryManager", new StringBuffer("loading ").
                    append(fileName).append(" dictionary error").toString(), e);
        }

        return null;
    }

    public final synchronized void unloadDictionary()
    {
        this.dictionary = null;

        // Asks the VM to reclaim the dropped trie right away.
        System.gc();
    }
}
