/*
 * Converts between three kinds of language value: uppercase two-letter codes, language-region tags
 * and display names, each held in a fixed map. handleDefaultCase and handleDefaultCases expand
 * two-letter codes to tags, and getOldMapperValue maps a tag back to a two-letter code.
 * getLocaleValue and getLocaleCode go between tags and display names. indexMap is the only mutable
 * state and is shared by every caller of this singleton, so setMappedLocale must run before
 * getIndexOf returns anything other than -1.
 */
package com.norrolio.testamcatlib.utils

import android.text.TextUtils

object LocaleMapper {
    /**
     * Keys are uppercase two-letter codes, and lookups are exact and case-sensitive, so "DE" maps
     * to "de-DE" while "de" has no entry.
     */
    private val fallbackLocalMapping = mapOf(
            "AR" to "ar-SA",
            "BG" to "bg-BG",
            "CS" to "cs-CS",
            "DA" to "da-DK",
            "DE" to "de-DE",
            "EL" to "el-GR",
            "EN" to "en-US",
            "ES" to "es-ES",
            "ET" to "et-EE",
            "FI" to "fi-FI",
            "FR" to "fr-FR",
            "HI" to "hi-IN",
            "HR" to "hr-HR",
            "HU" to "hu-HU",
            "ID" to "id-ID",
            "IT" to "it-IT",
            "JA" to "ja-JP",
            "KO" to "ko-KO",
            "LT" to "lt-LT",
            "LV" to "lv-LV",
            "MS" to "ms-MY",
            "NB" to "nb-NO",
            "NL" to "nl-NL",
            "PL" to "pl-PL",
            "PT" to "pt-PT",
            "RO" to "ro-RO",
            "RU" to "ru-RU",
            "SK" to "sk-SK",
            "SL" to "sl-SL",
            "SR" to "sr-RS",
            "SV" to "sv-SE",
            "TH" to "th-TH",
            "TR" to "tr-TR",
            "UK" to "uk-UA",
            "VI" to "vi-VN",
            "ZH" to "zh-CN"
    )

    /**
     * Reverse of fallbackLocalMapping, from tag to uppercase two-letter code; it holds the same 36
     * pairs swapped.
     */
    private val new_to_old_mapper = mapOf(
            "ar-SA" to "AR",
            "bg-BG" to "BG",
            "cs-CS" to "CS",
            "da-DK" to "DA",
            "de-DE" to "DE",
            "el-GR" to "EL",
            "en-US" to "EN",
            "es-ES" to "ES",
            "et-EE" to "ET",
            "fi-FI" to "FI",
            "fr-FR" to "FR",
            "hi-IN" to "HI",
            "hr-HR" to "HR",
            "hu-HU" to "HU",
            "id-ID" to "ID",
            "it-IT" to "IT",
            "ja-JP" to "JA",
            "ko-KO" to "KO",
            "lt-LT" to "LT",
            "lv-LV" to "LV",
            "ms-MY" to "MS",
            "nb-NO" to "NB",
            "nl-NL" to "NL",
            "pl-PL" to "PL",
            "pt-PT" to "PT",
            "ro-RO" to "RO",
            "ru-RU" to "RU",
            "sk-SK" to "SK",
            "sl-SL" to "SL",
            "sr-RS" to "SR",
            "sv-SE" to "SV",
            "th-TH" to "TH",
            "tr-TR" to "TR",
            "uk-UA" to "UK",
            "vi-VN" to "VI",
            "zh-CN" to "ZH"
    )


    @JvmStatic
    fun getOldMapperValue(newLocaleValue: String): String? {
        return if (TextUtils.isEmpty(new_to_old_mapper[newLocaleValue])) {
            "en"
        } else new_to_old_mapper[newLocaleValue]
    }


    /**
     * Maps locale codes to user friendly language names.
     */
    private val localeMapValue = mapOf(
            "ar-SA" to "Arabic",
            "bg-BG" to "Bulgarian",
            "cs-CZ" to "Czech",
            "da-DK" to "Danish",
            "de-DE" to "German",
            "el-GR" to "Greek",
            "en-GB" to "English(UK)",
            "en-US" to "English(US)",
            "es-ES" to "Spanish",
            "es-MX" to "Mexican Spanish",
            "et-EE" to "Estonian",
            "fi-FI" to "Finnish",
            "fr-CA" to "Canadian French",
            "fr-FR" to "French",
            "hi-IN" to "Hindi",
            "hr-HR" to "Croatian",
            "hu-HU" to "Hungarian",
            "id-ID" to "Indonesian",
            "it-IT" to "Italian",
            "ja-JP" to "Japanese",
            "ko-KR" to "Korean",
            "lt-LT" to "Lithuanian",
            "lv-LV" to "Latvian",
            "ms-MY" to "Malaysian",
            "nb-NO" to "Norwegian",
            "nl-BE" to "Dutch (Belgium)",
            "nl-NL" to "Dutch",
            "pl-PL" to "Polish",
            "pt-BR" to "Brazilian Portuguese",
            "pt-PT" to "Portuguese",
            "ro-RO" to "Romanian",
            "ru-RU" to "Russian",
            "sk-SK" to "Slovak",
            "sl-SL" to "Slovenian",
            "sr-RS" to "Serbian",
            "sv-SE" to "Swedish",
            "th-TH" to "Thai",
            "tr-TR" to "Turkish",
            "uk-UA" to "Ukrainian",
            "vi-VN" to "Vietnamese",
            "zh-CN" to "Chinese",
            "zh-TW" to "Taiwanese Chinese",
            "ta-IN" to "Tamil",
            "bn-IN" to "Bengali",
            "te-IN" to "Telugu",
            "or-IN" to "Oriya",
            "kn-IN" to "Kannada",
            "gu-IN" to "Gujarati",
            "mr-IN" to "Marathi",
            "np-IN" to "Nepali",
            "ml-IN" to "Malayalam",
            "pa-IN" to "Punjabi",
            "as-IN" to "Assamese",
            "ku-KU" to "Kurdish",
            "man-IN" to "Manipuri",
            "ur-IN" to "Urdu",
            "kha-IN" to "Khasi"
    )

    @JvmStatic
    fun getLocaleValue(value: String): String? {
        return localeMapValue[value]
    }

    @JvmStatic
    fun getLocaleValues(values: ArrayList<String>): ArrayList<String> {
        val newValues = ArrayList<String>()
        for (string in values) {
            val newValue = localeMapValue[string]
                    ?: continue
            newValues.add(newValue)
        }
        return newValues
    }

    /**
     * Inverse of localeMapValue, from display name back to tag, with the same 57 pairs swapped.
     */
    private val localeMapCode = mapOf(
            "Arabic" to "ar-SA",
            "Bulgarian" to "bg-BG",
            "Czech" to "cs-CZ",
            "Danish" to "da-DK",
            "German" to "de-DE",
            "Greek" to "el-GR",
            "English(UK)" to "en-GB",
            "English(US)" to "en-US",
            "Spanish" to "es-ES",
            "Mexican Spanish" to "es-MX",
            "Estonian" to "et-EE",
            "Finnish" to "fi-FI",
            "Canadian French" to "fr-CA",
            "French" to "fr-FR",
            "Hindi" to "hi-IN",
            "Croatian" to "hr-HR",
            "Hungarian" to "hu-HU",
            "Indonesian" to "id-ID",
            "Italian" to "it-IT",
            "Japanese" to "ja-JP",
            "Korean" to "ko-KR",
            "Lithuanian" to "lt-LT",
            "Latvian" to "lv-LV",
            "Malaysian" to "ms-MY",
            "Norwegian" to "nb-NO",
            "Dutch (Belgium)" to "nl-BE",
            "Dutch" to "nl-NL",
            "Polish" to "pl-PL",
            "Brazilian Portuguese" to "pt-BR",
            "Portuguese" to "pt-PT",
            "Romanian" to "ro-RO",
            "Russian" to "ru-RU",
            "Slovak" to "sk-SK",
            "Slovenian" to "sl-SL",
            "Serbian" to "sr-RS",
            "Swedish" to "sv-SE",
            "Thai" to "th-TH",
            "Turkish" to "tr-TR",
            "Ukrainian" to "uk-UA",
            "Vietnamese" to "vi-VN",
            "Chinese" to "zh-CN",
            "Taiwanese Chinese" to "zh-TW",
            "Tamil" to "ta-IN",
            "Bengali" to "bn-IN",
            "Telugu" to "te-IN",
            "Oriya" to "or-IN",
            "Kannada" to "kn-IN",
            "Gujarati" to "gu-IN",
            "Marathi" to "mr-IN",
            "Nepali" to "np-IN",
            "Malayalam" to "ml-IN",
            "Punjabi" to "pa-IN",
            "Assamese" to "as-IN",
            "Kurdish" to "ku-KU",
            "Manipuri" to "man-IN",
            "Urdu" to "ur-IN",
            "Khasi" to "kha-IN"
    )

    @JvmStatic
    fun getLocaleCode(value: String): String? {
        return localeMapCode[value]
    }

    /**
     * Maps each tag to its position in the list last passed to setMappedLocale, and is shared by
     * every caller of this object.
     */
    private val indexMap : MutableMap<String,Int> = mutableMapOf()

    @JvmStatic
    fun setMappedLocale(allowedLanguages : ArrayList<String> ) {
        var index = 0
        for (locale in allowedLanguages){
            indexMap[locale] = index
            index += 1
        }
    }

    @JvmStatic
    fun getIndexOf(key: String): Int {
        return indexMap[key] ?: -1
    }




    @JvmStatic
    fun handleDefaultCases(allowedLanguage: ArrayList<String>): ArrayList<String> {
       val result = ArrayList<String>()
        for (language in allowedLanguage){
            if ( fallbackLocalMapping.containsKey(language)){
                 val mapLang = fallbackLocalMapping[language] ?: continue
                result.add(mapLang)
            }else {
                result.add(language)
            }
        }
        return result
    }

    @JvmStatic
    fun handleDefaultCase(defaultLanguage : String): String{
        var finalCase = defaultLanguage
        if (
                fallbackLocalMapping.containsKey(finalCase)
        ) {
            finalCase = fallbackLocalMapping[finalCase]!!
        }
        return finalCase

    }

}
