/*
 * Base type for a tool-selection rule. Each rule has an ID and a type name, and a subclass decides
 * in isInputArgsPassRule whether a command's argument array is acceptable. ToolProfile holds a
 * list of these rules and requires every one of them to pass.
 */
package com.garravik.toolselector.profile;

public abstract class RuleProfile {

    /**
     * Stored as given; this constructor does not reject null.
     */
    private final String ruleID;

    public RuleProfile(String ruleID) {
        this.ruleID = ruleID;
    }

    /**
     * Get ID of this rule within its owning profile's namespace.
     * 
     * @return
     */
    public String getRuleID() {
        return ruleID;
    }

    /**
     * Returns a string representing the type name of this rule.
     * (should be a constant for each ArgRuleProfile implementation)
     * 
     * @return
     */
    public abstract String getRuleType();

    /**
     * Evaluates this rule against the given input arguments.
     * If any applicable argument fails to satisfy the rule,
     * this method returns false.
     * 
     * @param inputArgs
     * @return
     */
    public abstract boolean isInputArgsPassRule(String... inputArgs);

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("RuleProfile['")
                    .append(ruleID)
              .append("']")
              .toString();
    }

}
