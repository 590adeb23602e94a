/*
 * Command-line launcher. main takes the profile ID from the first argument, loads "<id>.ini" from
 * the working directory, has ProfileFactory build the Profile, and hands the remaining arguments
 * to run. run asks the profile for the first matching tool, rewrites the arguments into that
 * tool's format, starts it as a child process, waits for it, and maps its exit status through the
 * tool's return-code table. main ends the JVM through exit, using RETURNCODE_ERROR when the
 * profile file cannot be read or the tool cannot be run. Logging is set up first, so later steps
 * reach the log file.
 */
package com.garravik.toolselector;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.ToolProfile;
import com.garravik.toolselector.ui.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Main entry point to the ToolSelector application. Contains a run method to call a
 * tool with a set of arguments, selected from a series of tools based on a set of profile
 * files.
 * 
 * Contains a main method that can accept arguments. The first argument is -profile=<id>,
 * specifying the ID of the profile to use. The remaining arguments are passed to the
 * run method.
 * 
 */
public class ToolSelector {
	private static final Logger logger = Logger.getLogger(ToolSelector.class);
	
	static final String DEFAULT_PROFILE_ID = "toolselector"; // default profile ID
	/**
	 * Matched against the whole first argument: "-profile=my-tool_1" yields "my-tool_1", while
	 * "-profile=" or an ID containing a dot does not match.
	 */
	static final Pattern PATTERN_ARG_PROFILE = Pattern.compile("-profile=([\\w\\-_]+)"); // used to get the profile ID from the argument list
	static final int RETURNCODE_ERROR = Integer.MIN_VALUE; // return code for critical toolselector errors
	
	
	/**
	 * Main method, which accepts arguments and runs the specified tool
	 * with the remaining arguments.
	 * 
	 * @param args A profile ID argument, followed by any
	 * 		arguments to pass to the tool that is selected to run (eg:
	 * 		"-profile=myprofile foo bar")
	 */
	public static void main(String[] args) {
		// Runs before any other logging, so messages from the rest of startup are written to the
		// log file.
		initLogger();
		logger.info("Current time:  " + Calendar.getInstance(Locale.US).getTime());
		logger.info("Program arguments:  " + Arrays.toString(args));
		
		// Try to set look & feel to that of the OS
		initUI();
		
		// Usage flags are recognised only as the first argument; a usage request exits with 0,
		// while a missing profile argument exits with RETURNCODE_ERROR.
		if(args.length == 0 || isUsageRequest(args[0])) {
			logger.info("Printing program usage information to standard output stream");
			printUsage();
			exit(0);
		}
		
		String profileID = profileIDFromArgs(args);
		if(null == profileID) {
			logger.error("First argument must specify a profile to use");
			printUsage();
			exit(RETURNCODE_ERROR);
		}
		// args[0] was just confirmed as the profile argument, so dropping it leaves only the
		// tool's arguments; if there were none, the array is empty.
		args = Arrays.copyOfRange(args, 1, args.length); // shift args to remove the profile arg
		
		logger.info("Profile ID:  " + profileID);
		logger.info("Input arguments:  " + Arrays.toString(args));
		
		try {
			// Load properties object
			Properties profileProps = loadProfileProps(profileID);
			
			// Load profile
			Profile profile = ProfileFactory.loadProfile(profileID, profileProps);
			if(null == profile) {
				logger.error("Profile '" + profileID + "' could not be loaded from '" + profileIniFilename(profileID) + "'");
				exit(RETURNCODE_ERROR);
			}
			
			// Create ToolSelector
			ToolSelector ts = new ToolSelector(profile);
			
			// Run with the arguments
			try {
				int rval = ts.run(args);
				if(rval == -1) {
					// Return code -1 is remapped due to a Launch4J limitation
					logger.warn("Remapping error code from -1 to -2 due to Launch4J limitation");
					rval = -2;
				}
				exit(rval);
			} 
			catch (IOException e) {
				// These failures fall through to the final exit with RETURNCODE_ERROR.
				logger.error("Selected tool could not be run", e);
			}
			catch (InterruptedException e) {
				logger.error("Selected tool was interrupted while running", e);
			}
		}
		catch(FileNotFoundException e) {
			logger.error("Profile ini file '" + profileIniFilename(profileID) + "' was not found");
		}
		catch (IOException e) {
			logger.error("Profile ini file could not be loaded", e);
		}
		exit(RETURNCODE_ERROR);
	}
	
	
	/**
	 * Returns whether or not the specified argument indicates a request
	 * for program usage.
	 * 
	 * @param arg String representing argument
	 * @return True if the argument is a usage flag (/?, -?, -h)
	 */
	private static boolean isUsageRequest(String arg) {
		// Compared exactly and case-sensitively, so "-H" or "--help" is not a usage request and
		// then fails the profile check.
		if("/?".equals(arg)) {
			// Windows
			return true;
		}
		else if("-?".equals(arg) || "-h".equals(arg)) {
			// Unix and other platforms
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Display program usage information on the standard output screen
	 * and as a message box.
	 */
	private static void printUsage() {
		// Print to the console
		printUsage(System.out);
		
		// Print to a string writer for the message dialog
		StringWriter sw = new StringWriter();
		// PrintWriter writes straight into the StringWriter, so sw holds the full text when it is
		// read below.
		printUsage(new PrintWriter(sw));
		
		MessageDialog md = new MessageDialog(ToolSelector.class.getSimpleName());
		md.setMessage(sw.toString());
		md.setVisible(true);
	}
	
	
	/**
	 * Print usage information to the specified print stream.
	 */
	private static void printUsage(PrintStream out) {
		out.println("Usage: " + ToolSelector.class.getSimpleName() + " -profile=<profile_id> [arg0 [arg1 [...]]]");
		out.println("  -profile  - identifies the profile to load");
		out.println("   argN     - optional command-line argument(s) to pass to the selected tool");
		out.println();
	}
	
	
	/**
	 * Prints the same text as the PrintStream overload, so the console and the dialog match; a
	 * change to one message needs the same change in both.
	 */
	private static void printUsage(PrintWriter out) {
		out.println("Usage: " + ToolSelector.class.getSimpleName() + " -profile=<profile_id> [arg0 [arg1 [...]]]");
		out.println("  -profile  - identifies the profile to load");
		out.println("   argN     - optional command-line argument(s) to pass to the selected tool");
		out.println();
	}
	
	
	/**
	 * Exits. Wraps calls to System.exit.
	 * @param returnCode Return code of the process
	 */
	static void exit(int returnCode) {
		logger.info("ToolSelector exiting with return code " + returnCode);
		// The code is logged before System.exit ends the JVM, so the log file records it; callers
		// rely on this method not returning.
		System.exit(returnCode);
	}
	
	
	/**
	 * Returns a Properties object containing the properties in
	 * the profile ini file corresponding to the specified
	 * profile ID. The profile ini file is looked up relative to
	 * the current working directory.
	 * 
	 * @param profileID Profile ID string (non-null)
	 * @return Properties object with the entries given in the
	 * 		profile ini file
	 * @throws FileNotFoundException If the profile ini file cannot
	 * 		be found
	 * @throws IOException If the profile ini file can be accessed but
	 * 		for some reason cannot be loaded
	 */
	static Properties loadProfileProps(String profileID) throws IOException {
		logger.info("Loading properties for profile '" + profileID + "'");
		// The name is relative, so it resolves against the current working directory.
		// Properties.load on a byte stream reads the file as ISO-8859-1.
		File fProfile = new File(profileIniFilename(profileID));
	    FileInputStream fis = new FileInputStream(fProfile);
		Properties props = new Properties();
		try {
			props.load(fis);
		}
		finally {
			fis.close();
		}
		return props;
	}
	
	
	/**
	 * Returns the name of the profile ini file belonging to a profile
	 * with the given ID.
	 * 
	 * @param profileID Profile ID string (non-null)
	 * @return Name of the profile's ini file (eg: "<id>.ini").
	 */
	static String profileIniFilename(String profileID) {
		// E.g. the default ID "toolselector" maps to "toolselector.ini".
		return profileID + ".ini";
	}
	
	
	/**
	 * Returns the profile ID specified in the arguments, or null if none
	 * is specified.
	 * 
	 * @param args Command-line arguments. If a profile ID argument is
	 * 		found, it should match the pattern -profile=<id> where <id>
	 * 		is the ID. The profile argument should be first in the list.
	 * @return The given profile ID, or null if none was found
	 */
	static String profileIDFromArgs(String[] args) {
		// Only args[0] is examined; a -profile argument later in the list is never read as the
		// profile.
		if(args.length > 0) {
			Matcher m = PATTERN_ARG_PROFILE.matcher(args[0]);
			if(m.matches()) {
				return m.group(1);
			}
		}
		return null;
	}
	
	
	/**
	 * Initializes the Log4J logger
	 */
	static void initLogger() {
		// Set inside the try but logged only after configuration, so the warning about the
		// fallback location reaches the new file appender.
		boolean logWarning = false;
		try {
			// Create a new log file, possibly deleting an existing one
			File logFile;
			File toolSelectorAppDataDir = getToolSelectorAppDataDir();
			if(toolSelectorAppDataDir == null) {
				logWarning = true;
				logFile = new File("toolselector.log");
			}
			else {
				logFile = new File(toolSelectorAppDataDir, "toolselector.log");
			}
			// Deleting the old file leaves only the current run in the log, since FileAppender
			// appends to an existing file by default.
			if(logFile.exists()) {
				try {
					logFile.delete();
				}
				catch(Exception e) {
					logger.error("Unable to delete logfile", e);
				}
			}
			
			// Configure logger to log to file
			BasicConfigurator.configure(new FileAppender(new PatternLayout("%r [%t] %p %c %x - %m%n"), logFile.getCanonicalPath()));
		}
		catch(IOException e) {
			logger.error("Unable to configure file appender for logger", e);
		}
		if(logWarning) {
			logger.warn("Unable to create directory for ToolSelector log file. Defaulting to installation directory.");
		}
		logger.info("Logger initialization complete");
	}
	
	
	/**
	 * Returns the application data directory for ToolSelector
	 * 
	 * @return ToolSelector application data directory, or null if
	 * 		it is not available
	 */
	private static File getToolSelectorAppDataDir() {
		// APPDATA is normally defined only on Windows; elsewhere this returns null and the log
		// goes to the working directory.
		String appDataRoot = System.getenv("APPDATA");
		if(appDataRoot != null) {
			File toolSelectorAppDataDir = new File(appDataRoot, "EnSoft" + File.separator + "ToolSelector");
			// mkdirs returns false when the directory already exists, so success is judged by
			// isDirectory instead.
			toolSelectorAppDataDir.mkdirs();
			if(toolSelectorAppDataDir.isDirectory()) {
				return toolSelectorAppDataDir;
			}
		}
		return null;
	}


	/**
	 * Sets user interface look and feel.
	 */
	static void initUI() {
		try {
			// If the system look and feel cannot be loaded, Swing keeps its default and the
			// failure is only logged.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
			logger.warn("Unable to set system look and feel", e);
		}
	}
	
	
	/**
	 * Returns a list of the tool IDs in the given profile, ordered in
	 * priority from high to low.
	 * 
	 * @param p Profile object
	 * @return List of the IDs of the tools in the given profile (non-null)
	 */
	static List<String> toolIDsByPriority(Profile p) {
		List<ToolProfile> ltp = p.getToolsByPriority();
		String[] ltpIDs = new String[ltp.size()];
		int i = 0;
		for(ToolProfile tp : ltp) {
			ltpIDs[i++] = tp.getToolID();
		}
		// Arrays.asList returns a fixed-size list backed by the array, kept in the profile's
		// priority order.
		return Arrays.asList(ltpIDs);
	}
	
	
	
	
	/**
	 * Fixed at construction; every run call selects from this same profile.
	 */
	private final Profile profile;
	
	
	/**
	 * Constructor for ToolSelector, initialized with a
	 * specific profile
	 * 
	 * @param profile Profile object (non-null)
	 */
	public ToolSelector(Profile profile) {
		this.profile = profile;
		logger.info("Tool priority, as defined in profile:  " + toolIDsByPriority(profile));
	}
	
	
	/**
	 * Runs the selected tool with the given set of arguments.
	 * 
	 * @param inputArgs Input arguments (non-null, at least one)
	 * @return The translated return code of the tool when it completes
	 * @throws IOException If the selected tool cannot be started
	 * @throws InterruptedException If the thread waiting for the
	 * 		selected tool's process is interrupted
	 */
	public int run(String... inputArgs) throws IOException, InterruptedException {
		// Get first matching tool profile
		ToolProfile tp = profile.getFirstMatchingTool(inputArgs);
		if(null == tp) {
			logger.error("No tool in profile '" + profile.getProfileID() + "' accepts the input arguments");
			exit(RETURNCODE_ERROR);
		}
		logger.info("Selected tool:  " + tp.getToolID());
		logger.info("Selected tool path:  " + tp.getPath());
		
		// Translate arguments according to the tool's format
		String[] toolArgs = tp.translateArgs(inputArgs);
		logger.info("Tool arguments:  " + Arrays.toString(toolArgs));
		
		// Run the tool with the given arguments
		logger.info("Starting selected tool and waiting for return code");
		// Blocks until the child exits; the raw status is logged before translation, so both
		// values appear in the log.
		int returnCode = runTool(tp.getPath(), toolArgs);
		logger.info("Selected tool return code:  " + returnCode);
		
		// Apply return code translation and return result
		return tp.translateReturnCode(returnCode);
	}
	
	
	/**
	 * Runs the specified tool and returns its
	 * return code. This method will only
	 * return when the process representing the
	 * running tool returns.
	 * 
	 * @param path Path to executable
	 * @param args Arguments to pass to executable
	 * @return The return code of the executable
	 * @throws IOException If an I/O error occurs
	 * @throws InterruptedException If the thread
	 * 		waiting for the tool's process is
	 * 		interrupted
	 */
	int runTool(File path, String[] args) throws IOException, InterruptedException {
		// The absolute executable path becomes argv[0], followed by the translated arguments;
		// ProcessBuilder starts it directly without a shell, so no quoting or wildcard expansion
		// is applied.
		String[] commandArgs = new String[1 + args.length];
		commandArgs[0] = path.getAbsolutePath();
		for(int i = 0; i < args.length; i++) {
			commandArgs[i+1] = args[i];
		}
		
		ProcessBuilder pb = new ProcessBuilder(commandArgs);
		// The tool writes straight to this program's stdout and stderr, so no pipe fills up.
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		// waitFor blocks the calling thread until the process ends and returns its exit status.
		return p.waitFor();
	}
}
