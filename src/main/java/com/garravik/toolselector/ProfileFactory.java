/*
 * Builds the profile tree from flat key/value properties. loadProfile reads the
 * whitespace-separated tool priority list and passes each tool only the keys under its own ID
 * prefix, through getSubProperties. loadToolProfile does the same for each rule, and
 * loadRuleProfile then picks the rule class by type. Rule argument ranges and return-code keys
 * both go through rangeFromRangeStr. Problems are logged and reported as null rather than thrown,
 * so a bad rule drops only that rule, while a bad path, argument format or return-code entry drops
 * the whole tool.
 */
package com.garravik.toolselector;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.RuleProfile;
import com.garravik.toolselector.profile.ToolProfile;
import com.garravik.toolselector.profile.range.IntegerRange;
import com.garravik.toolselector.profile.rule.ArgPatternRule;
import com.garravik.toolselector.profile.rule.FileExtensionRule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Factory class for creating profile, tool profile,
 * and rule profile objects from properties objects.
 * 
 */
public class ProfileFactory {
	private static final Logger logger = Logger.getLogger(ProfileFactory.class);
	
	/**
	 * Read from the top level of the profile properties; every other key below is looked up after
	 * a tool or rule prefix has been stripped.
	 */
	static final String	PROPKEY_PROFILE_TOOL_PRIORITY			= "profile.tool-priority";
	
	/**
	 * Keys relative to one tool, e.g. the profile key "toolA.path" arrives here as "path".
	 */
	static final String PROPKEY_TOOLPROFILE_PATH				= "path";
	static final String PROPKEY_TOOLPROFILE_ARGFORMAT			= "args";
	static final String PROPKEY_TOOLPROFILE_RULES				= "rules";
	static final String PROPKEY_TOOLPROFILE_RETURNCODES			= "returncodes";
	
	static final String PROPKEY_RULE_ARGRULEPROFILE_ARGS		= "args"; // also PROPKEY_TOOLPROFILE_ARGFORMAT
	/**
	 * Keys relative to one rule inside a tool, e.g. "toolA.rule.r1.pattern" arrives here as
	 * "pattern".
	 */
	static final String PROPKEY_RULE_ARGPATTERN_PATTERN			= "pattern";
	static final String PROPKEY_RULE_FILEEXTENSION_EXTENSION	= "extension";
	

	/**
	 * Creates a profile object from the specified properties.
	 * 
	 * For each tool in the profile ID's associated tool priority
	 * property, a tool profile object is created. Any tool profile
	 * that cannot be created is simply not added to the profile.
	 * 
	 * @param profileID Profile ID string (non-null)
	 * @param profileProps Properties for the profile with the given profile ID (non-null)
	 * @return Profile object with the specified ID, or null if
	 * 		one cannot be created from the given properties
	 */
	public static Profile loadProfile(String profileID, Properties profileProps) {
		logger.info("Creating profile for '" + profileID + "'");
		
		// get the tool priority list - this is the only required property for a profile
		String toolOrder = profileProps.getProperty(PROPKEY_PROFILE_TOOL_PRIORITY);
		// A missing or blank list rejects the profile, but if every listed tool fails to load, a
		// Profile with an empty tool list is still returned.
		if(null == toolOrder) {
			logger.warn("Unable to load profile '" + profileID + "' - tool priority not specified");
			return null;
		}
		toolOrder = toolOrder.trim();
		if(toolOrder.isEmpty()) {
			logger.warn("Unable to load profile '" + profileID + "' - tool priority list is empty");
			return null;
		}
		
		// for each tool in the profile, create the tool profile object
		ArrayList<ToolProfile> toolProfiles = new ArrayList<ToolProfile>();
		// Splitting the trimmed list on runs of whitespace turns "toolA  toolB" into exactly two
		// IDs, and their written order becomes the priority order.
		for(String toolID : toolOrder.split("\\s+")) {
			ToolProfile tp = loadToolProfile(toolID, getSubProperties(profileProps, toolID));
			if(tp != null) {
				toolProfiles.add(tp);
			}
		}
		
		return new Profile(profileID, toolProfiles);
	}
	
	
	/**
	 * Creates a tool profile object from the specified properties.
	 * 
	 * @param toolID Tool ID string (non-null)
	 * @param toolProps Properties for the tool with the given tool ID (non-null)
	 * @return ToolProfile object with the specified ID, or null if
	 * 		one cannot be created from the given properties
	 */
	public static ToolProfile loadToolProfile(String toolID, Properties toolProps) {
		logger.info("Creating tool profile for '" + toolID + "'");
		
		// Path and args are required; rules and returncodes are optional.
		String toolPath = toolProps.getProperty(PROPKEY_TOOLPROFILE_PATH);
		String argFormat = toolProps.getProperty(PROPKEY_TOOLPROFILE_ARGFORMAT);
		String rules = toolProps.getProperty(PROPKEY_TOOLPROFILE_RULES);
		String returnCodeStr = toolProps.getProperty(PROPKEY_TOOLPROFILE_RETURNCODES);
		
		// Check path
		if(null == toolPath) {
			logger.warn("Unable to load tool profile for '" + toolID + "' - tool path not specified");
			return null;
		}
		
		// Check argument format
		if(null == argFormat) {
			logger.warn("Unable to load tool profile for '" + toolID + "' - tool arguments not specified");
			return null;
		}
		
		// Parse tool path
		File path = new File(toolPath).getAbsoluteFile();
		
		// Parse arg rules
		ArrayList<RuleProfile> ruleProfiles = new ArrayList<RuleProfile>();
		if(null != rules) {
			// IDs are split on single whitespace characters, so the type of rule "r1" is read from
			// "rule.r1.type", and its other settings are passed on with the "rule.r1." prefix
			// removed; an empty ID produced by doubled whitespace finds no type and is skipped
			// with a warning.
			for(String ruleID : rules.trim().split("\\s")) {
				// Get rule type
				String ruleType = toolProps.getProperty("rule." + ruleID + ".type");
				if(null != ruleType) {
					ruleType = ruleType.trim();
				}
				// Unlike return-code errors, a rule with no type or one that fails to load is
				// skipped, and the tool is still created.
				if(null == ruleType || ruleType.isEmpty()) {
					logger.warn("Unable to load rule profile for '" + ruleID + "' - rule type not specified");
					continue;
				}
				
				RuleProfile rp = loadRuleProfile(ruleID, ruleType, getSubProperties(toolProps, "rule." + ruleID));
				if(rp != null) {
					ruleProfiles.add(rp);
				}
			}
		}
		
		// Create tool return code list
		HashMap<IntegerRange, Integer> returnCodeMap = new HashMap<IntegerRange, Integer>();
		// Comma-separated "range>>value" entries, e.g. "0>>0, 1..9>>2" maps 0..0 to 0 and 1..9 to
		// 2; any malformed entry rejects the whole tool.
		if(null != returnCodeStr) {
			if(returnCodeStr.trim().isEmpty()) {
				logger.warn("Unable to load tool profile for '" + toolID + "' - return code parameter is specified but empty");
				return null;
			}
			for(String entryStr : returnCodeStr.trim().split(",")) {
				// A missing or repeated ">>" gives a length other than 2; "5>>" also fails,
				// because split drops the trailing empty string and leaves one element.
				String[] entryStrArr = entryStr.trim().split(">>");
				if(entryStrArr.length != 2) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - return code entry '" + entryStr + "' doesn't split with length 2");
					return null;
				}
				
				// Create integer range key
				IntegerRange irKey = null;
				try {
					// NumberFormatException is a subclass of IllegalArgumentException, so bad
					// numbers and reversed ranges are both caught here.
					irKey = rangeFromRangeStr(entryStrArr[0].trim());
				}
				catch(IllegalArgumentException e) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - integer range key cannot be parsed from '" + entryStr + "'", e);
					return null;
				}
				
				// Create integer value
				int iVal = 0;
				try {
					iVal = Integer.parseInt(entryStrArr[1].trim());
				}
				catch(NumberFormatException nfe) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - integer range value cannot be parsed from '" + entryStr + "'", nfe);
					return null;
				}
				
				returnCodeMap.put(irKey, iVal);
			}
		}
		
		return new ToolProfile(toolID, path, argFormat, ruleProfiles, returnCodeMap);
	}
	
	
	/**
	 * Creates a rule profile object from the specified properties.
	 * 
	 * @param ruleID Rule ID String (non-null)
	 * @param ruleType Rule type String (non-null)
	 * @param ruleProps Properties for the rule with the given rule ID (non-null)
	 * @return RuleProfile object with the specified ID and type, or null if
	 * 		one cannot be created from the given properties
	 */
	public static RuleProfile loadRuleProfile(String ruleID, String ruleType, Properties ruleProps) {
		logger.info("Creating rule profile for '" + ruleID + "'");
		
		// Type names compare case-insensitively; both known types need an "args" range list and
		// are rejected if it is missing or unparsable.
		if(FileExtensionRule.TYPE.equalsIgnoreCase(ruleType)) {
			String extension = ruleProps.getProperty(PROPKEY_RULE_FILEEXTENSION_EXTENSION);
			
			// Check extension
			if(null == extension) {
				logger.warn("Unable to load rule profile for '" + ruleID + "' - file extension not specified");
				return null;
			}
			
			// Get argument ranges
			String args = ruleProps.getProperty(PROPKEY_RULE_ARGRULEPROFILE_ARGS);
			ArrayList<IntegerRange> argRanges = argRuleRangesFromParamStr(ruleID, args);
			if(null == argRanges) {
				return null;
			}
			
			return new FileExtensionRule(ruleID, extension, argRanges);
		}
		else if(ArgPatternRule.TYPE.equalsIgnoreCase(ruleType)) {
			String pattern = ruleProps.getProperty(PROPKEY_RULE_ARGPATTERN_PATTERN);
			
			// Check pattern
			if(null == pattern) {
				logger.warn("Unable to load rule profile for '" + ruleID + "' - arg pattern not specified");
				return null;
			}
			
			// Get argument ranges
			String args = ruleProps.getProperty(PROPKEY_RULE_ARGRULEPROFILE_ARGS);
			ArrayList<IntegerRange> argRanges = argRuleRangesFromParamStr(ruleID, args);
			if(null == argRanges) {
				return null;
			}
			
			// An invalid regular expression rejects the rule like any other unparsable entry.
			try {
				return new ArgPatternRule(ruleID, Pattern.compile(pattern), argRanges);
			}
			catch(PatternSyntaxException e) {
				logger.warn("Unable to load rule profile for '" + ruleID + "' - arg pattern cannot be parsed", e);
				return null;
			}
		}
		else {
			logger.warn("Unable to load rule profile for '" + ruleID + "' - rule type '" + ruleType + "' is not recognized");
			return null;
		}
	}
	
	
	/**
	 * Converts a comma-delineated string of argument ranges into a list
	 * of IntegerRange objects.
	 *  
	 * @param ruleID Rule ID string (non-null)
	 * @param paramStr Argument range string
	 * @return List of IntegerRange objects, or null if one or more cannot be created
	 */
	static ArrayList<IntegerRange> argRuleRangesFromParamStr(String ruleID, String paramStr) {
		// Null and blank strings fail here rather than giving an empty list, so every rule built
		// by loadRuleProfile has at least one range.
		if(null == paramStr) {
			logger.warn("Unable to load rule profile for '" + ruleID + "' - null argument range string");
			return null;
		}
		else if(paramStr.trim().isEmpty()) {
			logger.warn("Unable to load rule profile for '" + ruleID + "' - empty argument range string");
			return null;
		}
		else {
			ArrayList<IntegerRange> argRanges = new ArrayList<IntegerRange>();
			// E.g. "0, 2..3" yields ranges 0..0 and 2..3; each piece is trimmed inside
			// rangeFromRangeStr, and one bad piece discards the whole list.
			for(String argRange : paramStr.trim().split(",")) {
				try {
					IntegerRange range = rangeFromRangeStr(argRange);
					argRanges.add(range);
				}
				catch(IllegalArgumentException e) {
					logger.warn("Unable to load rule profile for '" + ruleID + "'", e);
					return null;
				}
			}
			return argRanges;
		}
	}
	
	
	/**
	 * Converts an argument range string into an IntegerRange object.
	 * 
	 * An argument range string is either a single integer value or two
	 * integer values separated by two periods (<startindex>..<endindex>).
	 * 
	 * @param rangeStr Argument range string
	 * @return IntegerRange object representing the given string
	 * 		(note that the IntegerRange will always be inclusive)
	 * @throws IllegalArgumentException If the specified range
	 * 		parameter string cannot be parsed, or if it represents
	 * 		an invalid range, such as "4..1" (range start is greater
	 * 		than range end)
	 */
	static IntegerRange rangeFromRangeStr(String rangeStr) throws IllegalArgumentException {
		if(null == rangeStr) {
			throw new IllegalArgumentException("range string is null");
		}
		
		// The limit of 2 keeps the array to one or two parts: "0..2" gives ["0","2"], "3" gives
		// ["3"], and "1..2..3" gives ["1","2..3"], whose second part then fails to parse. Only the
		// whole string is trimmed, so "0 ..2" fails on "0 ".
		String[] rangeBounds = rangeStr.trim().split("\\.\\.", 2);
		switch(rangeBounds.length) {
		case 2: {
			// range - eg. 0..2
			int start = Integer.parseInt(rangeBounds[0]);
			int end = Integer.parseInt(rangeBounds[1]);
			if(start > end) {
				throw new IllegalArgumentException("range start " + start + " is greater than range end " + end);
			}
			// Both bounds are inclusive, so "0..2" covers 0, 1 and 2; equal bounds such as "2..2"
			// are accepted.
			return new IntegerRange(start, end);
		}
		case 1: {
			// single index - eg. 0
			int index = Integer.parseInt(rangeBounds[0]);
			return new IntegerRange(index, index);
		}
		case 0:
			throw new IllegalArgumentException("range string is empty");
		default:
			throw new AssertionError("shouldn't reach this case, since we split with limit 2");
		}
	}
	
	
	/**
	 * Creates a properties object containing the sub-properties of
	 * the specified properties, as determined by the specified property
	 * path.
	 * 
	 * A property path string is a series of words delimited by periods.
	 * For instance, the path "tool.path" is the base for the sub-property
	 * "tool.path.file", and the value of the sub-property will be stored
	 * in key "file" in the properties object returned by this method. A
	 * sub-property's value is retrieved with the standard Properties class
	 * method.
	 * 
	 * @param props Properties object to extract from
	 * @param base Property path string
	 * @return Properties object containing the entries available under
	 * 		the given property path
	 */
	static Properties getSubProperties(Properties props, String base) {
		// The added dot keeps base "tool" from also matching unrelated keys such as
		// "toolbox.path".
		if(!base.endsWith(".")) {
			base += ".";
		}
		
		Properties result = new Properties();
		for(Object okey : props.keySet()) {
			// Keys are expected to be Strings
			String key = (String) okey;
			
			// A key equal to the base would give an empty subkey and is skipped; under base
			// "tool", "tool.path.file" becomes "path.file", so deeper levels are kept for a later
			// call.
			if(key.startsWith(base) && !key.equals(base)) {
				// Get subkey and set property
				String subkey = key.substring(base.length());
				result.setProperty(subkey, props.getProperty(key));
			}
		}
		
		return result;
	}
}
