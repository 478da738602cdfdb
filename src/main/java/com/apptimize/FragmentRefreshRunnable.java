/*
 * Scheduled task that refreshes one tracked fragment; FragmentTracker posts it when it first
 * tracks that fragment.
 */
package com.apptimize;

class FragmentRefreshRunnable extends LabeledRunnable {
    final FragmentTracker fragmentTracker;
    final TrackedFragment trackedFragment;
    FragmentRefreshRunnable(FragmentTracker fragmentTracker, TrackedFragment trackedFragment) { 
        super();
        this.fragmentTracker = fragmentTracker;
        this.trackedFragment = trackedFragment;
     }
    public void run() { 
        trackedFragment.refresh();
     }
}
