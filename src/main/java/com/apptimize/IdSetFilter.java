/*
 * Gives each config entry a true or false by whether its id is in the given id set, using the
 * convert hook of the AbstractStack base, and reports the current result through peek.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends AbstractStack<ConfigEntry, Boolean>
{
    private final Set<Long> ids;
    
    public IdSetFilter(final Set<Long> ids) {
        super(ConfigEntry.class, false);
        this.ids = ids;
    }
    
    public boolean matches() {
        return this.peek();
    }
    
    public boolean hasIds() {
        return !this.ids.isEmpty();
    }
    
    @Override
    protected Boolean convert(final ConfigEntry configEntry) {
        return this.ids.contains(configEntry.getId());
    }
}
