package com.apptimize;

import java.util.List;

class NamesListProvider implements KeyProvider {
    final NameRegistry outer;

    NamesListProvider(NameRegistry outer) {
        this.outer = outer;
    }

    @Override
    public List<String> getKeys()
    {
        return outer.getNames();
    }
}
