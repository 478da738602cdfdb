package com.apptimize;

import java.util.List;

class NamesListProvider implements KeyProvider {
    final ConfigRegistry outer;

    NamesListProvider(ConfigRegistry outer) {
        this.outer = outer;
    }

    @Override
    public List<String> getKeys()
    {
        return outer.getKeys();
    }
}
