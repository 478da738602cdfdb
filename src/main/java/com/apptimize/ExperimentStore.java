/*
 * Declares an experiment store that reports enabled state and an id, and takes attributes and tags
 * per experiment.
 */
package com.apptimize;

import java.util.Map;

public interface ExperimentStore {
	boolean isEnabled();
	String getId();
	void setAttributes(final String experimentId, final Map<String, String> attributes);
	void setTags(final String experimentId, final String[] tags);
}
