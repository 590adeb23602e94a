/*
 * Accepts the input only when every argument at the rule's indices ends with a fixed file
 * extension.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.Collection;

public class FileExtensionRule extends ArgRuleProfile {
    public static final String TYPE = "file-extension";

    private final String extension;  // treated as a canonicalized extension value, i.e. "exe" -> ".exe"

    public FileExtensionRule(String ruleID, String extension, Collection<IntegerRange> argIndices) {
        super(ruleID, argIndices);
        if (extension == null)
            throw new IllegalArgumentException("extension cannot be null");
        // A leading dot is added if missing, so "exe" and ".exe" both store ".exe"; the dot keeps
        // "fooexe" from matching.
        this.extension = (extension.startsWith(".")) ? extension : ("." + extension);
    }

    /**
     * Get the expected file extension for this rule.
     * 
     * @return
     */
    public String getExtension() {
        return extension;
    }

    @Override
    public boolean isInputArgPassesRule(String inputArg) {
        // The suffix test is case-sensitive, so "A.EXE" does not match ".exe", and a null argument
        // throws NullPointerException.
        return inputArg.endsWith(extension);
    }

    @Override
    public String getRuleType() {
        return TYPE;
    }

}
