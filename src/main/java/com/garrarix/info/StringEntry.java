/*
 * Parses one "key = value" text line into an entry. The key is the trimmed text before the first
 * '=' and the value is the trimmed rest, so "a = b=c" gives key "a" and value "b=c". A line
 * without '=' must not be wrapped, because getKey then calls substring(0, -1) and throws;
 * isKeyValueLine is the check to make first.
 */
package com.garrarix.info;

public
class StringEntry
   implements IEntry
{
   private static final
   char cSeparator = '=';
   private String mString;
   
   public
   StringEntry(String aString)
   {
      mString = aString;
   }
   
   @Override
   public 
   String getKey()
   {
      return mString.substring(0, getSeparatorIndex()).trim();
   }

   @Override
   public 
   String getValue()
   {
      return mString.substring(getSeparatorIndex() + 1, mString.length()).trim();
   }
   
   private int getSeparatorIndex()
   {
      return getSeparatorIndex(mString);
   }
   
   public static int getSeparatorIndex(String aString)
   {
      return aString.indexOf(cSeparator);
   }
   
   public static boolean isKeyValueLine(String aString)
   {
      boolean lResult = getSeparatorIndex(aString) != -1;
      if (lResult)
      {
         // A line whose trimmed form starts with '[' is a section header even if it holds '=', for
         // example "[a=b]". The trimmed line cannot be empty here, because it contains '='.
         lResult = aString.trim().charAt(0) != StringsInfo.cLeftSectionBracket;
      }
      return lResult;
   }
   
   public static String toString(IEntry aEntry)
   {
      // Writes key, tab, '=', space, value, for example "path\t= /opt"; reading it back trims the
      // tab and the space away.
      return new StringBuilder().
                 append(aEntry.getKey()).
                 append('\t').
                 append(cSeparator).
                 append(' ').
                 append(aEntry.getValue()).
                 toString();
   }
}
