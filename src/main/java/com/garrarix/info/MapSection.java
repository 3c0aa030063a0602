/*
 * Holds a section's entries as a key-to-value map and finds a value by lowercasing the requested
 * key, so a map passed in must use lowercase keys. The copy constructor takes the source's
 * getEntryMap, which AbstractSection lowercases.
 */
package com.garrarix.info;

import java.util.Map;

public
class MapSection
   extends AbstractSection
{
   private Map<String, String> mEntryMap;
   
   public
   MapSection(String aSectionName, Map<String, String> aEntryMap)
   {
      super(aSectionName);
      
      mEntryMap = aEntryMap;
   }
   
   public
   MapSection(ISection aSection)
   {
      super(aSection.getSectionName());

      mEntryMap = aSection.getEntryMap();
   }
   
   @Override
   public
   String getValue(String aKey)
   {
      return getValueFromEntryMap(aKey);
   }
   
   @Override
   public
   Map<String, String> getEntryMap()
   {
      return mEntryMap;
   }
}
