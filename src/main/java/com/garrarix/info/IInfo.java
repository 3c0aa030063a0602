/*
 * Read access to named sections of key/value entries: one section or one value at a time, or all
 * sections at once.
 */
package com.garrarix.info;

import java.util.Collection;
import java.util.Map;

public
interface IInfo
{
   public
   ISection                getSection(String aSectionName);

   public
   String                  getValue(String aSectionName, String aKey);

   public
   Collection<ISection>    getSectionCollection();

   public
   Map<String, ISection>   getSectionMap();
}
