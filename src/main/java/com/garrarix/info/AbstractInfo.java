/*
 * Supplies section lookup for an info, which is a set of named sections of key/value entries.
 * getSectionCollection and getSectionMap are each defined in terms of the other, so a subclass
 * must override at least one of them, or either call recurses without end. The protected helpers
 * then look a section up in whichever form the subclass keeps, matching names regardless of case.
 */
package com.garrarix.info;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract
class AbstractInfo
   implements IInfo
{
   @Override
   public
   String getValue(String aSectionName, String aKey)
   {
      ISection lSection = getSection(aSectionName);
      // A missing section gives null, just as a missing key does, so a caller cannot tell the two
      // apart.
      return lSection == null ? null : lSection.getValue(aKey);
   }

   @Override
   public
   Collection<ISection> getSectionCollection()
   {
      return getSectionMap().values();
   }

   @Override
   public
   Map<String, ISection> getSectionMap()
   {
      Collection<ISection> lSectionCollection = getSectionCollection();
      Map<String, ISection> lSectionMap = new HashMap<String, ISection>(lSectionCollection.size());
      for (ISection lSection : lSectionCollection)
      {
         // Names are lowercased so that getSection(Map, ...) can find them. Two sections whose
         // names differ only in case collapse into the one the collection yields last.
         lSectionMap.put(lSection.getSectionName().toLowerCase(), lSection);
      }
      return lSectionMap;
   }
   
   protected        
   ISection getSectionFromSectionCollection(String aSectionName)
   {
      return getSection(getSectionCollection(), aSectionName);
   }

   protected        
   ISection getSectionFromSectionMap(String aSectionName)
   {
      return getSection(getSectionMap(), aSectionName);
   }

   protected static
   ISection getSection(Collection<ISection> aSectionCollection, String aSectionName)
   {
      ISection lResult = null;
      
      for (ISection lSection : aSectionCollection)
      {
         // The first match in iteration order wins.
         if (lSection.getSectionName().equalsIgnoreCase(aSectionName))
         {
            lResult = lSection;
            break;
         }
      }
      
      return lResult;
   }

   protected static
   ISection getSection(Map<String, ISection> aSectionMap, String aSectionName)
   {
      // Only entries stored under lowercase keys can be found; a map filled elsewhere with
      // mixed-case keys misses them.
      return aSectionMap.get(aSectionName.toLowerCase());
   }
}
