/*
 * Presents a block of raw text lines as a section, treating as entries only the lines that contain
 * '=' and do not start with '['. Every lookup reparses the lines. The copy constructor and
 * getStringCollection turn any section's entries into "key\t= value" lines so they can be written
 * out and read again.
 */
package com.garrarix.info;

import java.util.ArrayList;
import java.util.Collection;

public
class StringsSection
   extends AbstractSection
{
   Collection<String> mStringCollection;
   
   public
   StringsSection(String aSectionName, Collection<String> aStringCollection)
   {
      super(aSectionName);
      mStringCollection = aStringCollection;
   }
   
   public
   StringsSection(ISection aSection)
   {
      super(aSection.getSectionName());
      mStringCollection = getStringCollection(aSection);
   }
   
   @Override
   public
   String getValue(String aKey)
   {
      String lValue = null;
      
      // Lines are scanned in order, so the first line whose key matches regardless of case wins.
      // The result is null if no key matches or the section has no entry lines.
      for (String lString : mStringCollection)
      {
         if (!StringEntry.isKeyValueLine(lString))
            continue;
         IEntry lEntry = new StringEntry(lString);
         if (lEntry.getKey().equalsIgnoreCase(aKey))
         {
            lValue = lEntry.getValue();
            break;
         }
      }
      
      return lValue;
   }

   @Override
   public
   Collection<IEntry> getEntryCollection()
   {
      // The list is sized for every line, but blank and other non-entry lines are dropped, so it
      // may end up holding fewer.
      Collection<IEntry> lEntryCollection = new ArrayList<IEntry>(mStringCollection.size());
      for (String lString : mStringCollection)
      {
         if (StringEntry.isKeyValueLine(lString))
            lEntryCollection.add(new StringEntry(lString));
      }
      return lEntryCollection;
   }

   public static
   Collection<String> getStringCollection(ISection aSection)
   {
      Collection<IEntry> lEntryCollection = aSection.getEntryCollection();
      Collection<String> lStringCollection = new ArrayList<String>(lEntryCollection.size());
      for (IEntry lEntry : lEntryCollection)
      {
         lStringCollection.add(StringEntry.toString(lEntry));
      }
      return lStringCollection;
   }
}
