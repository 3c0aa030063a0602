/*
 * Holds sections in a map and finds one by lowercasing the requested name, so a map passed in must
 * already use lowercase keys. The copy constructor takes getSectionMap, which AbstractInfo
 * lowercases.
 */
package com.garrarix.info;

import java.util.Map;

public
class MapInfo
   extends AbstractInfo
{
   private Map<String, ISection> mSectionMap;
   
   public
   MapInfo(Map<String, ISection> aSectionMap)
   {
      mSectionMap = aSectionMap;
   }
   
   public
   MapInfo(IInfo aInfo)
   {
      mSectionMap = aInfo.getSectionMap();
   }
   
   @Override
   public
   ISection getSection(String aSectionName)
   {
      return getSectionFromSectionMap(aSectionName);
   }
   
   @Override
   public
   Map<String, ISection> getSectionMap()
   {
      return mSectionMap;
   }
}
