/*
 * One named section of key/value entries, readable by key, as an entry collection or as a
 * key-to-value map.
 */
package com.garrarix.info;

import java.util.Collection;
import java.util.Map;

public
interface ISection
{
   public
   String                  getSectionName();

   public
   String                  getValue(String aKey);
   
   public
   Collection<IEntry>      getEntryCollection();

   public
   Map<String, String>     getEntryMap();
}
