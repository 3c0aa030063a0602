/*
 * Reads an info from lines of text laid out as sections. A line "[name]" starts the section called
 * name, every other line belongs to the section opened last, and lines before the first header
 * form the anonymous section with the empty name. Each StringsSection keeps its lines raw and
 * filters out non-entry lines when it is read. getStringCollection goes the other way, writing any
 * info out as header and entry lines.
 */
package com.garrarix.info;

import java.util.ArrayList;
import java.util.Collection;

public
class StringsInfo
   extends AbstractInfo
{
   public static final
   char cLeftSectionBracket = '[';
   public static final
   char cRightSectionBracket = ']';
   public static final
   String cAnonymousSectionName = "";
   
   private Collection<String> mStringCollection;
   
   public
   StringsInfo(Collection<String> aStringCollection)
   {
      mStringCollection = aStringCollection;
   }

   @Override
   public
   ISection getSection(String aSectionName)
   {
      // Before any header, the current section is the anonymous one. Asking for "" therefore
      // collects the leading lines and stops at the first header.
      String lSectionName = cAnonymousSectionName;
      boolean lFound = lSectionName.equalsIgnoreCase(aSectionName);
      Collection<String> lStringSectionCollection = new ArrayList<String>();
      
      for (String lString : mStringCollection)
      {
         String lHeaderName = getSectionName(lString);
         if (lHeaderName == null)
         {
            if (lFound)
               lStringSectionCollection.add(lString);
         }
         else
         {
            // Only the first section with a matching name is returned; a later header with the
            // same name is never merged in. The result is null when no header matches.
            if (lFound)
               break;
            lSectionName = lHeaderName;
            lFound = lSectionName.equalsIgnoreCase(aSectionName);
         }
      }
      ISection lResult = lFound ?  new StringsSection(lSectionName, lStringSectionCollection) : null;
      return lResult;
   }

   @Override
   public
   Collection<ISection> getSectionCollection()
   {
      Collection<ISection> lSectionCollection = new ArrayList<ISection>();
      Collection<String> lStringSectionCollection = new ArrayList<String>();
      // The anonymous section always comes first, empty when the text starts with a header. Each
      // header then starts a new list that gathers the lines up to the next header, so a repeated
      // header yields two separate sections.
      lSectionCollection.add(new StringsSection(cAnonymousSectionName, lStringSectionCollection));
      for (String lString : mStringCollection)
      {
         String lSectionName = getSectionName(lString);
         if (lSectionName == null)
            lStringSectionCollection.add(lString);
         else
            lSectionCollection.add(new StringsSection(lSectionName, lStringSectionCollection = new ArrayList<String>()));
      }
      return lSectionCollection;
   }

   public static
   String getSectionName(String aString)
   {
      String lResult;
      String lTrimmedString = aString.trim();
      int lLength = lTrimmedString.length();
      // A line is a header only if, once trimmed, it starts with '[' and ends with ']'. "[ Main ]"
      // gives "Main" and "[]" gives the empty name; any other line gives null.
      if ((lLength == 0) || 
          (lTrimmedString.charAt(0)        != cLeftSectionBracket) ||
          (lTrimmedString.charAt(lLength - 1) != cRightSectionBracket)
         )
         lResult = null;
      else
         lResult = lTrimmedString.substring(1, lLength - 1).trim();
      return lResult;
   }

   public static
   Collection<String> getStringCollection(IInfo aInfo)
   {
      Collection<String> lStringCollection = new ArrayList<String>();
      // The anonymous section's lines go first and without a header line, matching how the reader
      // assigns leading lines.
      ISection lAnonymousSection = aInfo.getSection(StringsInfo.cAnonymousSectionName);
      if (lAnonymousSection != null)
         lStringCollection.addAll(StringsSection.getStringCollection(lAnonymousSection));
      for (ISection lSection : aInfo.getSectionCollection())
      {
         String lSectionName = lSection.getSectionName();
         // Sections with an empty name are skipped, because the anonymous section's lines were
         // already written above.
         if (lSectionName.length() != 0)
         {
            lStringCollection.add(cLeftSectionBracket + lSectionName + cRightSectionBracket);
            lStringCollection.addAll(StringsSection.getStringCollection(lSection));
         }
      }
      return lStringCollection;
   }
}
