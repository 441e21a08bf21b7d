/*
 * Declares the commands a language engine receives; onCommand returns whether the engine handled
 * the command with its argument.
 */
package com.amazon.textinput.engine;

public interface ILanguageEngine {
    boolean onCommand(final Command command, final Object o);

    public enum Command {
        COMMIT,
        CHANGE_VARIANT,
        CONVERT,
        CLEAR,
        DELETE,
        SET_TEXT,
        EXPAND_SELECTION,
        SHRINK_SELECTION,
        SYNC_LANGUAGE_DATA,
        CLEAR_LANGUAGE_DATA,
    }

    interface StatusUpdateListener {
    }
}
