/*
 * ViewTracker for one view whose descriptor comes from ReflectionCache, keyed by the view's
 * runtime class, the decoded name and the current targetId. The constructor passes null as
 * ViewTracker's third argument.
 */
package com.apptimize;

import android.view.View;

public class ViewExperiment extends ViewTracker {

    private static final String name = decode("");
    private Integer targetId;

    public ViewExperiment(View view, ExperimentNode node, Integer targetId, ViewTrackerRegistry registry) {
        super(view, node, null, registry);
        this.targetId = targetId;
        // release() runs after targetId is assigned, both here and in setTargetId, so it always
        // runs with the new id in place.
        release();
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
        release();
    }

    @Override
    protected PropertyBag buildDescriptor(View view) {
        // targetId may be null and is passed to ReflectionCache as it stands.
        return ReflectionCache.obtain(view.getClass(), name, targetId);
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
