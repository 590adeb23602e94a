/*
 * Selects one tool for a command from a priority-ordered list of ToolProfiles.
 * getFirstMatchingTool walks the list front to back and returns the first tool whose rules all
 * accept the given arguments, or null when none does. The constructor keeps the caller's list
 * itself rather than a copy, so later changes to that list affect selection. getToolsByPriority
 * returns a fresh copy, so callers cannot reorder the stored list through it.
 */
package com.garravik.toolselector.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile instances represent high-level definitions for how
 * to select an AdaptiveTool tool.
 * <p>
 * Profiles declare an ordered list of tool selection rules.
 * A tool will be selected for a command execution if its rule set
 * is satisfied. Zero or more arguments for a command can be passed
 * in order to evaluate rules.
 */
public final class Profile {

    private final String profileID;
    /**
     * Index 0 is the highest priority, and this order decides which tool wins when several tools
     * would match.
     */
    private final List<ToolProfile> toolsByPriority;

    public Profile(String profileID, List<ToolProfile> toolsByPriority) {
        this.profileID = profileID;
        this.toolsByPriority = toolsByPriority;
    }


    /**
     * Returns the name of this Profile within the Profiles domain.
     * 
     * @return
     */
    public String getProfileID() {
        return profileID;
    }

    /**
     * Get the list of all possible ToolProfiles that might be
     * selected for evaluation/execution with this profile.
     * <p>
     * Note: The tools are to be tested in order of highest to lowest priority
     * 
     * @return
     */
    public List<ToolProfile> getToolsByPriority() {
        return new ArrayList<ToolProfile>(toolsByPriority);
    }

    /**
     * Returns a tool that satisfies this profile and the given set of input arguments.
     * If no tool is found that satisfies the profile and input then null is returned.
     * 
     * @param inputArgs
     * @return
     */
    public ToolProfile getFirstMatchingTool(String... inputArgs) {
        // A tool with no rules accepts any input, so one placed early here hides every tool after
        // it.
        for (ToolProfile tp : toolsByPriority) {
            if (tp.doInputArgsPassRules(inputArgs)) {
                return tp;
            }
        }
        // Null, not an exception, reports that no tool fits, so callers must check for it.
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("Profile['")
                    .append(profileID)
              .append("']")
              .toString();
    }

}
