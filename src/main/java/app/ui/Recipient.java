/*
 * Holds a contact's name with its phone, SMS and email lists, each paired with an index picking
 * one entry. Each getter returns the picked entry, or null when its list is missing or the index
 * is out of range.
 */
package app.ui;

/**
 * A contact's name with its phone numbers, SMS numbers and email addresses, each with the index of
 * the chosen entry.
 */
public final class Recipient extends PersonName
{

   private Cursor chunk;
   public String[] phones;
   public String[] smsPhones;
   public String[] emails;
   public int phoneIndex = 0;
   public int smsPhoneIndex = 0;
   public int emailIndex = 0;

   public Recipient()
   {
   }

   /**
    * Copies share the source's arrays and Cursor by reference, but the indexes are not copied and
    * start at 0; a null source leaves every field unset.
    */
   public Recipient(Recipient list)
   {
      if (list != null)
      {
         this.chunk = list.chunk;
         this.lastName = list.lastName;
         this.firstName = list.firstName;
         this.middleName = list.middleName;
         this.phones = list.phones;
         this.smsPhones = list.smsPhones;
         this.emails = list.emails;
      }
   }

   public final String getEmail()
   {
      // With two emails, emailIndex 2 or -1 gives null instead of an exception.
      if (emails != null && emailIndex >= 0 && emailIndex < emails.length)
      {
         return emails[emailIndex];
      }
      return null;
   }

   public final String getSmsPhone()
   {
      if (smsPhones != null && smsPhoneIndex >= 0 && smsPhoneIndex < smsPhones.length)
      {
         return smsPhones[smsPhoneIndex];
      }
      return null;
   }

   public final String getPhone()
   {
      if (phones != null && phoneIndex >= 0 && phoneIndex < phones.length)
      {
         return phones[phoneIndex];
      }
      return null;
   }
}
