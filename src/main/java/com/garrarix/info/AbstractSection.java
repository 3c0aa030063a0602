/*
 * Gives sections their name and converts between the two entry forms, a collection of entries and
 * a key-to-value map. getEntryCollection and getEntryMap call each other, so a subclass must
 * override one of them. The value helpers then let it look a key up in the form it stores, with
 * keys matched regardless of case.
 */
package com.garrarix.info;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract
class AbstractSection
   implements ISection
{
   private String mSectionName;
   
   public
   AbstractSection(String aSectionName)
   {
      mSectionName = aSectionName;
   }

   @Override
   public    
   String getSectionName()
   {
      return mSectionName;
   }

   @Override
   public
   Collection<IEntry> getEntryCollection()
   {
      // When the map came from getEntryMap, the rebuilt entries carry lowercased keys, so "Path"
      // comes back as "path".
      final Map<String, String> lMap = getEntryMap();
      Collection<IEntry> lResult = new ArrayList<IEntry>(lMap.size());
      for (Map.Entry<String, String> lEntry : lMap.entrySet())
      {
         String lKey = lEntry.getKey();
         String lValue = lEntry.getValue();
         lResult.add(new PairEntry(lKey, lValue));
      }
      
      return lResult;
   }

   @Override
   public
   Map<String, String> getEntryMap()
   {
      Collection<IEntry> lEntryCollection = getEntryCollection();
      Map<String, String> lEntryMap = new HashMap<String, String>(lEntryCollection.size());
      for (IEntry lEntry : lEntryCollection)
      {
         String lKey = lEntry.getKey();
         String lValue = lEntry.getValue();
         // Lowercasing lets getValue(Map, ...) match keys regardless of case. For duplicate keys
         // that differ only in case, the value seen last is kept.
         lEntryMap.put(lKey.toLowerCase(), lValue);
      }
      return lEntryMap;
   }
   
   public        
   String getValueFromEntryCollection(String aKey)
   {
      return getValue(getEntryCollection(), aKey);
   }

   public        
   String getValueFromEntryMap(String aKey)
   {
      return getValue(getEntryMap(), aKey);
   }

   protected static
   String getValue(Collection<IEntry> aEntryCollection, String aKey)
   {
      String lResult = null;

      for (IEntry lEntry : aEntryCollection)
      {
         // The first matching entry wins here, whereas the map form keeps the last one for a
         // duplicated key.
         if (lEntry.getKey().equalsIgnoreCase(aKey))
         {
            lResult = lEntry.getValue();
            break;
         }
      }

      return lResult;
   }

   protected static
   String getValue(Map<String, String> aEntryMap, String aKey)
   {
      return aEntryMap.get(aKey.toLowerCase());
   }
}
