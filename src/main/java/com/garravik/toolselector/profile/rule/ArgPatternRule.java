/*
 * Accepts the input only when every argument at the rule's indices matches a regular expression
 * as a whole.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.Collection;
import java.util.regex.Pattern;

public class ArgPatternRule extends ArgRuleProfile {
    public static final String TYPE = "arg-pattern";

    private final Pattern pattern;

    public ArgPatternRule(String ruleID, Pattern pattern, Collection<IntegerRange> argRanges) {
        super(ruleID, argRanges);
        if (pattern == null)
            throw new IllegalArgumentException("pattern cannot be null");
        this.pattern = pattern;
    }

    @Override
    public boolean isInputArgPassesRule(String inputArg) {
        // matches() tests the whole argument, so "a.txt" does not pass the pattern "a".
        return pattern.matcher(inputArg).matches();
    }

    @Override
    public String getRuleType() {
        return TYPE;
    }

}
