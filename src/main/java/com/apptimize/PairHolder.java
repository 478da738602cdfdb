package com.apptimize;

class PairHolder<T>
{
    // Set and read from elsewhere in the package
    ValueReader<T> reader;
    Serializer<T> serializer;
    
    private PairHolder() {
    }
    
    PairHolder(final JsonParser jsonParser) {
        this();
    }
}
