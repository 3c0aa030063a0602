package com.garrarix.info;

/**
 * An entry made of a key and a value, both kept as given.
 */
public
class PairEntry
   implements IEntry
{
   private String mKey;
   private String mValue;

   public
   PairEntry(String aKey, String aValue)
   {
      mKey = aKey;
      mValue = aValue;
   }

   @Override
   public
   String getKey()
   {
      return mKey;
   }

   @Override
   public
   String getValue()
   {
      return mValue;
   }
}
