/*
 * A rule that applies one per-argument test, supplied by a subclass, to chosen positions in a
 * command's input arguments. The positions are IntegerRanges of zero-based indices.
 * isInputArgsPassRule expands each range and requires the test to pass at every listed index.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.RuleProfile;
import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ArgRuleProfile extends RuleProfile {

    private final ArrayList<IntegerRange> args;

    public ArgRuleProfile(String ruleID, Collection<IntegerRange> argRanges) {
        super(ruleID);
        // Null lists and null members are rejected here, so evaluation never meets a null range.
        // An empty list is accepted, and then any non-null input passes.
        if (argRanges == null)
            throw new IllegalArgumentException("arg range list is null");
        for (IntegerRange ir : argRanges) {
            if (ir == null)
                throw new IllegalArgumentException("arg range list contains a null member");
        }
        this.args = new ArrayList<IntegerRange>(argRanges);
    }

    /**
     * Gets a list of the arg parameter numbers to which this rule applies.
     * @return
     */
    public List<IntegerRange> getArgs() {
        return Collections.unmodifiableList(args);
    }

    @Override
    public boolean isInputArgsPassRule(String... inputArgs) {
        // A null array fails the rule outright, even when the rule lists no indices.
        if (inputArgs == null)
            return false;
        for (IntegerRange ir : args) {
            for (int i : ir) {
                // An index outside the array fails the rule rather than being skipped, so a rule
                // on index 2 fails when only two arguments are given. The bounds checks come
                // first, so inputArgs[i] is never read out of range.
                if (i < 0 || i >= inputArgs.length || !isInputArgPassesRule(inputArgs[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Evaluates if an individual inputArg satisfies this rule.
     * @param inputArg
     * @return
     */
    public abstract boolean isInputArgPassesRule(String inputArg);

}
