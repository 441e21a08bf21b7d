/*
 * Base for template actions, holding display text and an enabled flag, with a generic builder that
 * subclasses extend. The class annotation makes Jackson record each concrete class name when an
 * action is serialized.
 */
package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Parent class for all possible actions on a template view.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Action {
    public boolean enabled = true;
    public String displayText;

    public abstract static class Builder<A extends Action, B extends Builder> extends BaseBuilder<A, B> {
        public final String displayText;

        public Builder(String displayText) {
            this.displayText = displayText;
        }
    }

    public Action() {}

    public Action(final Builder<? extends Action, ? extends Builder> builder) {
        this.displayText = builder.displayText;
        this.enabled = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Action)) return false;

        Action action = (Action) o;

        if (displayText != null ? !displayText.equals(action.displayText) : action.displayText != null) return false;
        return enabled == action.enabled;
    }

    @Override
    public int hashCode() {
        // 961 is 31 squared, used as the seed. The enabled flag adds 1 only when it is false, so
        // null text with enabled true gives 961 * 31 = 29791.
        int result = 961 + (displayText != null ? displayText.hashCode() : 0);
        result = 31 * result + (!enabled ? 1 : 0);
        return result;
    }
}
