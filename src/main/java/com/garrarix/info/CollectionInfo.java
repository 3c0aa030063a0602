/*
 * Holds an info's sections in the collection it was given and finds a section by a linear scan
 * that ignores case, the first match winning. getSectionMap rebuilds a lowercased map from that
 * collection on every call.
 */
package com.garrarix.info;

import java.util.Collection;

public
class CollectionInfo
   extends AbstractInfo
{
   private Collection<ISection> mSectionCollection;
   
   public
   CollectionInfo(Collection<ISection> aSectionCollection)
   {
      mSectionCollection = aSectionCollection;
   }
   
   public
   CollectionInfo(IInfo aInfo)
   {
      mSectionCollection = aInfo.getSectionCollection();
   }
   
   @Override
   public
   ISection getSection(String aSectionName)
   {
      return getSectionFromSectionCollection(aSectionName);
   }
   
   @Override
   public
   Collection<ISection> getSectionCollection()
   {
      return mSectionCollection;
   }
}
