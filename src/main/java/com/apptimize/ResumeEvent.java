/*
 * Each call returns a fresh builder of type RESUME.
 */
package com.apptimize;

/** Makes the event that records a resume. */
class ResumeEvent {
    static BaseBuilder<?> create() {
        return new BaseBuilderImpl(EventType.RESUME);
    }
}
