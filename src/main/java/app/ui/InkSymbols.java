/*
 * Builds static lookup tables when the class is first used. One is a fixed map from symbol names
 * to the text each produces. The others are per-symbol minimum and maximum bounds for start, end,
 * positive, negative and kink values, read from the resource /symbols.txt. The bound arrays are
 * parallel to symbolNames, so index i in each belongs to the same symbol line. If the resource is
 * absent or a line fails to parse, the error is logged, symbolNames stays empty and the bound
 * arrays stay null.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class InkSymbols
{

   public final static Logger log = LoggerFactory.getLogger();
   /**
    * Starts as an empty array, so code reading it sees zero symbols rather than null when
    * symbols.txt was not loaded.
    */
   public static String[] symbolNames = new String[0];
   public static int[] startMin;
   public static int[] endMin;
   public static int[] positiveMin;
   public static int[] negativeMin;
   public static int[] startMax;
   public static int[] endMax;
   public static int[] positiveMax;
   public static int[] negativeMax;
   public static int[] kinkMin;
   public static int[] kinkMax;
   /**
    * Several names share one value; for example INSERT, CURVEINSERT and LEFTINSERT all give ^.
    */
   public static Hashtable symbolAliases;
   public final static String euroSign = String.valueOf((char) 8364);
   public final static String poundSign = String.valueOf((char) 163);

   static
   {

      // Filled before symbols.txt is read, so the aliases exist even when the file load fails;
      // isLoaded relies on that.
      symbolAliases = new Hashtable();

      // Values are not always one character: ALPHA, UPLOOP, DOWNLOOP, ESS and DUMMY each map to
      // two characters.
      symbolAliases.put("COMMA", ",");
      symbolAliases.put("FULLSTOP", ".");
      symbolAliases.put("GREATER", ">");
      symbolAliases.put("ALPHA", "LL");
      symbolAliases.put("SMALLER", "<");
      symbolAliases.put("COLON", ":");
      symbolAliases.put("SEMICOLON", ";");
      symbolAliases.put("DOWN", "v");
      symbolAliases.put("INSERT", "^");
      symbolAliases.put("CURVEINSERT", "^");
      symbolAliases.put("LEFTINSERT", "^");
      symbolAliases.put("OPENPAREN", "(");
      symbolAliases.put("CLOSEPAREN", ")");
      symbolAliases.put("EXCLAMATIONMARK", "!");
      symbolAliases.put("CURVEEXCL", "!");
      symbolAliases.put("QUESTIONMARK", "?");
      symbolAliases.put("CURVEQUESTION", "?");
      symbolAliases.put("UPLOOP", "UL");
      symbolAliases.put("DOWNLOOP", "DL");
      symbolAliases.put("RETURN", "\n");
      symbolAliases.put("CURVERETURN", "\n");
      symbolAliases.put("LEFTRIGHT", "B");
      symbolAliases.put("RIGHTLEFT", "I");
      symbolAliases.put("UPDOWN", "C");
      symbolAliases.put("LEFTBRACKET", "[");
      symbolAliases.put("RIGHTBRACKET", "]");
      symbolAliases.put("CURVEBRACKET", "]");
      symbolAliases.put("LEFTCURLY", "{");
      symbolAliases.put("RIGHTCURLY", "}");
      symbolAliases.put("ESS", "'s");

      symbolAliases.put("SPACE", " ");
      symbolAliases.put("BACKSPACE", "\u00A6");
      symbolAliases.put("DASH", "Z");
      symbolAliases.put("MINUS", "-");
      symbolAliases.put("SLASH", "/");
      symbolAliases.put("UPSLASH", "/");
      symbolAliases.put("BACKSLASH", "\\");
      symbolAliases.put("UPBACK", "\\");
      symbolAliases.put("APOSTROPHE", "'");
      symbolAliases.put("QUOTES", "\"");
      symbolAliases.put("SHIFT", "\u00A7");
      symbolAliases.put("SCRIBBLE", "X");
      symbolAliases.put("DUMMY", "**");
      symbolAliases.put("LETTERS", "L");
      symbolAliases.put("CURVELETTERS", "L");
      symbolAliases.put("NUMBERS", "N");
      symbolAliases.put("DICTIONARY", "D");
      symbolAliases.put("DICTIONARY1", "D");
      symbolAliases.put("WORDS", "W");
      symbolAliases.put("AT", "@");
      symbolAliases.put("AROND", "@");
      symbolAliases.put("AMPERSAND", "&");
      symbolAliases.put("AMPERSAND1", "&");
      symbolAliases.put("UNDERLINE", "_");
      symbolAliases.put("UNDERLINE1", "_");

      try
      {
         log.info("InkSymbols", "Reading symbols.txt");
         String[] lines = Utils.readResourceLines("/symbols.txt");
         // A null result skips the load, leaving every table as initialised above.
         if (lines != null)
         {
            Vector names = new Vector();
            Vector startMin = new Vector();
            Vector startMax = new Vector();
            Vector endMin = new Vector();
            Vector endMax = new Vector();
            Vector positiveMin = new Vector();
            Vector positiveMax = new Vector();
            Vector negativeMin = new Vector();
            Vector negativeMax = new Vector();
            Vector kinkMin = new Vector();
            Vector kinkMax = new Vector();
            for (int i = 0; i < lines.length; i++)
            {
               String line = lines[i];

               // Every raw line is passed to info, including comment lines and lines that are
               // skipped.
               log.info("InkSymbols", line);
               // A symbol line holds a name followed by at least ten numeric columns
               if (line != null && line.length() > 15 && !line.startsWith("#"))
               {
                  String[] values = Utils.split(line, ' ');
                  // Column 0 is the name, and columns 1 to 10 give min then max for start, end,
                  // positive, negative and kink. For "COMMA 1 2 3 4 5 6 7 8 9 10", startMin gets
                  // 1, startMax 2, endMin 3, and so on up to kinkMax 10. Columns after the
                  // eleventh are ignored.
                  if (values != null && values.length > 10)
                  {
                     names.addElement(values[0]);
                     // A non-numeric column makes Integer.valueOf throw, which ends the whole load
                     // at the catch below, not just this line; the values already collected stay
                     // in local vectors and are dropped.
                     startMin.addElement(Integer.valueOf(values[1]));
                     startMax.addElement(Integer.valueOf(values[2]));
                     endMin.addElement(Integer.valueOf(values[3]));
                     endMax.addElement(Integer.valueOf(values[4]));
                     positiveMin.addElement(Integer.valueOf(values[5]));
                     positiveMax.addElement(Integer.valueOf(values[6]));
                     negativeMin.addElement(Integer.valueOf(values[7]));
                     negativeMax.addElement(Integer.valueOf(values[8]));
                     kinkMin.addElement(Integer.valueOf(values[9]));
                     kinkMax.addElement(Integer.valueOf(values[10]));
                  }
               }
            }
            // Assigned only after the loop has gone through every line.
            symbolNames = Utils.toStringArray(names);
            InkSymbols.startMin = Utils.toIntArray(startMin);
            InkSymbols.startMax = Utils.toIntArray(startMax);
            InkSymbols.endMin = Utils.toIntArray(endMin);
            InkSymbols.endMax = Utils.toIntArray(endMax);
            InkSymbols.positiveMin = Utils.toIntArray(positiveMin);
            InkSymbols.positiveMax = Utils.toIntArray(positiveMax);
            InkSymbols.negativeMin = Utils.toIntArray(negativeMin);
            InkSymbols.negativeMax = Utils.toIntArray(negativeMax);
            InkSymbols.kinkMin = Utils.toIntArray(kinkMin);
            InkSymbols.kinkMax = Utils.toIntArray(kinkMax);
         }
      }
      catch (Exception ex)
      {
         log.logError("InkSymbols", "Cannot read symbols", ex);
      }
   }

   /**
    * Calling this also runs the static initializer on first use. It returns true once the alias
    * map exists, even if symbols.txt did not load.
    */
   public static boolean isLoaded()
   {
      if (InkSymbols.symbolAliases != null)
      {
         return true;
      }
      return false;
   }
}
