/*
 * Describes one candidate tool: its executable file, how a command's input arguments become its
 * command line, the rules that must hold for it to be chosen, and how its exit codes are remapped.
 * Profile calls doInputArgsPassRules to pick a tool. The caller can then build the command line
 * with translateArgs and map the exit status with translateReturnCode. The constructor copies the
 * rule and return-code collections, and their getters return read-only views, so this state cannot
 * change through them after construction.
 */
package com.garravik.toolselector.profile;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ToolProfile {

    private final String toolID;
    private final File path;
    private final String argFormat;
    private final HashMap<IntegerRange, Integer> returnCodeMap;
    private final ArrayList<RuleProfile> ruleProfiles;

    /**
     * Constructor for ToolProfile.
     * 
     * @param toolID A unique identifier for this tool in this profile namespace.
     * @param path The full path to the tool executable.
     * @param argFormat A parameter mapping string to be used with java.text.MessageFormat. Null is treated the same as an empty string. Whitespace becomes an implicit delimiter between arguments.
     * @param ruleProfiles An optional list of rules that must be satisfied to select and run this tool.
     * @param returnCodeMap An optional map to translate possible return codes of the the tool binary to one or more desired return code(s).
     */
    public ToolProfile(String toolID, File path, String argFormat, Collection<RuleProfile> ruleProfiles, Map<IntegerRange, Integer> returnCodeMap) {
        this.toolID = toolID;
        this.path = path;

        // Trimming here turns a whitespace-only format into an empty one, which translateArgs then
        // maps to zero arguments.
        this.argFormat = (argFormat == null) ? "" : argFormat.trim();

        // A null rule collection becomes an empty list, and with no rules every input passes.
        this.ruleProfiles = (ruleProfiles == null) ? new ArrayList<RuleProfile>(0) : new ArrayList<>(ruleProfiles);

        this.returnCodeMap = (returnCodeMap == null) ? new HashMap<IntegerRange, Integer>(0) : new HashMap<>(returnCodeMap);
    }

    /**
     * Gets the ID of this tool in its owning profile's namespace.
     * @return
     */
    public String getToolID() {
        return toolID;
    }

    /**
     * Gets the (potentially system-specific) file of this tool binary.
     * @return
     */
    public File getPath() {
        return path;
    }

    /**
     * Gets the parameter mapping string for this tool.
     * @return
     */
    public String getArgFormat() {
        return argFormat;
    }

    /**
     * Tests if a set of input arguments passes each ArgRuleProfile specified by this instance. 
     * If all rules passed or no rules were defined, this method returns true. 
     * Returns false if the input rules fail to meet any single condition.
     * 
     * @param inputArgs
     * @return
     */
    public boolean doInputArgsPassRules(String... inputArgs) {
        // Rules are checked in stored order, and the loop stops at the first failure, so later
        // rules are not evaluated.
        for (RuleProfile rp : ruleProfiles) {
            if (!rp.isInputArgsPassRule(inputArgs)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a command-line argument list for this tool,
     * based on this profile and a set of input arguments.
     * 
     * @param inputArgs
     * @return
     */
    public String[] translateArgs(String... inputArgs) {
        if (argFormat.length() > 0) {
            // Splitting happens before formatting, so each whitespace-separated token yields
            // exactly one argument even if a substituted value has spaces. For example, format "-i
            // {0} -o {1}" with inputs ("a b.c", "out") gives ["-i", "a b.c", "-o", "out"].
            String[] result = argFormat.split("\\s+");
            for (int i = 0; i < result.length; i++) {
                // The cast passes the inputs as the argument list rather than as a single
                // argument. A placeholder past the end of inputArgs stays literal, so {2} with two
                // inputs gives "{2}". MessageFormat treats single quotes as quoting characters, so
                // they are not copied as written.
                result[i] = MessageFormat.format(result[i], (Object[]) inputArgs);
            }
            return result;                
        } else {
            return new String[0];
        }
    }

    /**
     * Translates a total return code designation in the originalCode to one
     * with a common meaning for an adaptive command.
     * 
     * @param originalCode
     * @return
     */
    public int translateReturnCode(int originalCode) {
        // Containment is inclusive. HashMap iteration order is unspecified, so if two overlapping
        // ranges both contain the code, which mapping applies is not fixed.
        for (IntegerRange ir : returnCodeMap.keySet()) {
            if (ir.contains(originalCode)) {
                Integer mappedCode = returnCodeMap.get(ir);
                // A range mapped to null is skipped, and the search continues with the next range.
                if (mappedCode != null)
                    return mappedCode;
            }
        }
        // Codes that no range covers pass through unchanged. For example, with {[1,5] -> 1}, code
        // 3 gives 1 and code 7 gives 7.
        return originalCode;
    }

    /**
     * Returns a Map which translates possible return codes to desired values.
     * @return
     */
    public Map<IntegerRange, Integer> getReturnCodeMap() {
        return Collections.unmodifiableMap(returnCodeMap);
    }

    /**
     * Returns a list of all rule profiles used to determine
     * if this tool can be selected.
     * 
     * @return
     */
    public List<RuleProfile> getRules() {
        return Collections.unmodifiableList(ruleProfiles);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("ToolProfile['")
                    .append(toolID)
              .append("']")
              .toString();
    }
}
