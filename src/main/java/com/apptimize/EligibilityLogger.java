/*
 * A walk filter that lets every entry through and only writes one verbose log line per entry.
 */
package com.apptimize;

/**
 * Logs, for each experiment of a walk, what its conditions, the forced ids and its eligibility decide.
 */
class EligibilityLogger extends AcceptAllFilter {
    EnrollmentStateStack enrollmentStack;
    IdSetFilter filterStack;
    EligibilityStack eligibilityStack;

    /**
     * The three stacks must be set before the walk calls this. Each is read at the moment the
     * entry is matched, so the line shows the state for that entry.
     */
    @Override
    public boolean matches(ConfigEntry entry) {
        Logger.verbose(RequestProcessor.logTag, "experiment " + entry.getId() + ": enabled " + enrollmentStack.isEnabled()
                + ", forced " + filterStack.matches() + ", eligible " + eligibilityStack.peek());
        return true;
    }
}
