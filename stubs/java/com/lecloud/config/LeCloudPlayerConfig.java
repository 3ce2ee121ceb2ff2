/* Stand-in for the LeCloud player SDK's LeCloudPlayerConfig: the SDK-wide switches LeLog reads.
 * Both are off unless the app turns them on. */
package com.lecloud.config;

public class LeCloudPlayerConfig {
    private static final LeCloudPlayerConfig INSTANCE = new LeCloudPlayerConfig();

    private boolean developerMode;
    private boolean printSdcardLog;

    public static LeCloudPlayerConfig getInstance() {
        return INSTANCE;
    }

    /** On: LeLog's d and i output is printed. */
    public boolean isDeveloperMode() {
        return developerMode;
    }

    /** On: LeLog's file-mode output is also written by LeFileLogger. */
    public boolean isPrintSdcardLog() {
        return printSdcardLog;
    }
}
