/*
 * Builds a log tag of at most 23 characters from the JVM class name of the message lambda, then
 * passes the tag, message and throwable to the given android.util.Log function; the lambda is
 * invoked only in that final call.
 */
package com.amazon.tv.livetv.settingmanager.utils

import android.util.Log

/**
 * Maximum length of a log tag.
 */
private const val MAX_TAG_LENGTH = 23

/**
 * Logs the message at info level, tagged with the name of the class that declared the message lambda.
 */
fun logInfo(message: () -> String) {
    logMessage(Log::i, null, message)
}

/**
 * Logs the message at error level, tagged like [logInfo].
 */
fun logError(message: () -> String) {
    logMessage(Log::e, null, message)
}

fun logMessage(function: (String, String, Throwable?) -> Int, tr: Throwable?, message: () -> String) {
    val fullClassName = message::class.java.name
    var tag : String = fullClassName
    var tagFound = false

    fullClassName.apply {
        var innerClassName = fullClassName
        var innerClassNameStartIndex = -1
        var innerClassNameEndIndex : Int

        // Scans left to right, where each '.' marks the start of the current segment and the first
        // '$' ends the outer simple name; for example, com.example.Foo$bar$1 gives the tag Foo.
        loop@ for (index in indices){
            when (get(index)) {
                '$' -> {
                    innerClassNameEndIndex = index
                    innerClassNameStartIndex++

                    val lambdaStartIndex = indexOf("\$Lambda\$", innerClassNameStartIndex)
                    // 8 is the length of "$Lambda$"; when that marker and a later '$' both exist,
                    // the text between them becomes the tag instead of the outer name.
                    val lambdaEndIndex = lambdaStartIndex + 8
                    val lambdaDollarIndex = indexOf('$', lambdaEndIndex)

                    tag = if (lambdaStartIndex == -1 || lambdaDollarIndex == -1) {
                        innerClassName.substring(innerClassNameStartIndex, innerClassNameEndIndex)
                    } else {
                        innerClassName.substring(lambdaEndIndex, lambdaDollarIndex)
                    }

                    if (tag.length > MAX_TAG_LENGTH) {
                        tag = tag.substring(0, MAX_TAG_LENGTH)
                    }

                    tagFound = true
                    break@loop
                }
                '.'     -> {
                    innerClassNameStartIndex = index
                }
                else    -> {
                    // Once 24 characters have passed since the last '.', the first 23 of them
                    // become the tag and scanning stops, even inside a package segment.
                    if (index - innerClassNameStartIndex > MAX_TAG_LENGTH) {
                        tag = innerClassName.substring(innerClassNameStartIndex + 1, index  )
                        tagFound = true
                        break@loop
                    }
                }
            }
        }

        // No '$' found: use the simple class name after the last '.'
        if (!tagFound && innerClassNameStartIndex >= 0) {
            // With no '.' in the name the start index stays -1, so the full class name set before
            // the loop stays the tag.
            tag = innerClassName.substring(innerClassNameStartIndex + 1)
        }
    }
    function.invoke(tag, message.invoke(), tr)
}
