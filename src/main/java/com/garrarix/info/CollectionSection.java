/*
 * Holds a section's entries as a collection and looks a key up by a linear scan that ignores case,
 * the first matching entry winning. getEntryMap builds a fresh lowercased map from that collection
 * on each call.
 */
package com.garrarix.info;

import java.util.Collection;

public
class CollectionSection
   extends AbstractSection
{
   private Collection<IEntry> mEntryCollection;
   
   public
   CollectionSection(String aSectionName, Collection<IEntry> aEntryCollection)
   {
      super(aSectionName);

      mEntryCollection = aEntryCollection;
   }
   
   public
   CollectionSection(ISection aSection)
   {
      super(aSection.getSectionName());

      mEntryCollection = aSection.getEntryCollection();
   }
   
   @Override
   public
   String getValue(String aKey)
   {
      return getValueFromEntryCollection(aKey);
   }
   
   @Override
   public
   Collection<IEntry> getEntryCollection()
   {
      return mEntryCollection;
   }
}
