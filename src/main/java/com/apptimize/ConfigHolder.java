package com.apptimize;

class ConfigHolder {
    public volatile boolean ready = false;

    public LabeledRunnable config;

    ConfigHolder(LabeledRunnable config) {
        this.config = config;
    }
}
