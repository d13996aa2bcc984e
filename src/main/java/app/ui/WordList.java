package app.ui;

/**
 * Holds alternative words, suggestions and variants, each with a cursor index into its array.
 */
public final class WordList extends PersonName
{

   private Cursor chunk;
   public String[] words;
   public String[] suggestions;
   public String[] variants;
   public int wordIndex = 0;
   public int suggestionIndex = 0;
   public int variantIndex = 0;

   public WordList()
   {
   }

   /**
    * Arrays are shared with the source, not copied. The three indexes start at 0 instead of
    * copying the source's indexes.
    */
   public WordList(WordList list)
   {
      if (list != null)
      {
         this.chunk = list.chunk;
         this.lastName = list.lastName;
         this.firstName = list.firstName;
         this.middleName = list.middleName;
         this.words = list.words;
         this.suggestions = list.suggestions;
         this.variants = list.variants;
      }
   }

   /**
    * Returns null when the array is null or the index is out of range. The other getters follow
    * the same rule.
    */
   public final String getVariant()
   {
      if (variants != null && variantIndex >= 0 && variantIndex < variants.length)
      {
         return variants[variantIndex];
      }
      return null;
   }

   public final String getSuggestion()
   {
      if (suggestions != null && suggestionIndex >= 0 && suggestionIndex < suggestions.length)
      {
         return suggestions[suggestionIndex];
      }
      return null;
   }

   public final String getWord()
   {
      if (words != null && wordIndex >= 0 && wordIndex < words.length)
      {
         return words[wordIndex];
      }
      return null;
   }
}
