package com.amazon.tv.easyupgradeclientlib;

public final class Utils
{
    // Prefixes the name with "EU-" and truncates the result to 23 characters.
    public static String getSafeTag(String apiName)
    {
        // Keeps the tag within 23 characters, the log tag length limit on older Android. For
        // example, a 25-character apiName gives "EU-" plus its first 20 characters.
        int limit = 23;
        String tag = "EU-" + apiName;
        int len = tag.length();
        if (len > limit)
        {
            tag = tag.substring(0, limit);
        }
        return tag;
    }
}
