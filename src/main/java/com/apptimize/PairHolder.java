package com.apptimize;

class PairHolder<T>
{
    // Set and read from elsewhere in the package
    ValueReader<T> second;
    Serializer<T> first;
    
    private PairHolder() {
    }
    
    PairHolder(final JsonParser jsonParser) {
        this();
    }
}
