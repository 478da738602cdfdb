/*
 * Walks a config tree and records state only while the top of the eligibility stack is true.
 * matches(ConfigEntry) builds an ExperimentEntry for each entry, derived from the previous state
 * when one exists, stores it in currentStates and adds the entry id to changedIds.
 * matches(VariantItem) takes the entry on top of entryStack and maps each ConfigValue name to its
 * value and that entry's id. Along the way it logs names seen before and records a CHANGED event
 * for repeats. ItemRecord items add their wrapped item to pendingRecords. Both stacks must be set
 * through the static setters before the walk starts, because the matches methods read them without
 * null checks.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ChangeTracker extends AcceptAllFilter
{

    /**
     * Earlier states keyed by entry id; recordState reads them to derive the new state.
     */
    private final Map<Long, ExperimentEntry> previousStates;
    /**
     * Output written in place by recordState. The caller owns this map and the other collections
     * passed to the constructor.
     */
    private final Map<Long, ExperimentEntry> currentStates;
    private final Set<Long> changedIds;
    /**
     * Maps each name to the last value seen with it, so a name that comes back during the walk is
     * detected.
     */
    private final Map<String, ConfigValue> namedDescriptors;
    /**
     * Maps each name to the id of the entry that last carried it.
     */
    private final Map<String, Long> nameIds;
    private final List<VisualRule> pendingRecords;
    private final ConfigHolder holder;
    /**
     * Its top is the entry whose items are being visited. A null top means items outside any entry
     * are not tracked.
     */
    private PassThroughStack entryStack;
    /**
     * Its top Boolean gates all recording; a null top throws when unboxed.
     */
    private EligibilityStack eligibilityStack;
    /**
     * Log message fragments used by trackRecord, indexed 0 to 5.
     */
    private static final String[] messages = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    public ChangeTracker(Map<Long, ExperimentEntry> previousStates, Map<Long, ExperimentEntry> currentStates, Set<Long> changedIds, Map<String, ConfigValue> namedDescriptors, Map<String, Long> nameIds, List<VisualRule> pendingRecords, ConfigHolder holder)
    {
        this.previousStates = previousStates;
        this.currentStates = currentStates;
        this.changedIds = changedIds;
        this.namedDescriptors = namedDescriptors;
        this.nameIds = nameIds;
        this.pendingRecords = pendingRecords;
        this.holder = holder;
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private void recordState(ConfigEntry entry)
    {
        ExperimentEntry current = this.previousStates.get(entry.getId());
        if (current != null)
        {
            // When an earlier state exists, the new state is derived from both the entry and that
            // earlier state.
            current = ExperimentEntry.fromRecord(entry, current);
            if (EventRecord.flag != 0)
            {
                current = ExperimentEntry.fromRecord(entry);
            }
        }
        else
        {
            // With no earlier state, the new state is built from the entry alone.
            current = ExperimentEntry.fromRecord(entry);
        }

        // put replaces any state already held for the same id, and the set ignores duplicates. An
        // entry recorded twice therefore leaves one state and one id.
        this.currentStates.put(entry.getId(), current);
        this.changedIds.add(entry.getId());
    }

    @Override
    public boolean matches(ConfigEntry entry)
    {
        if (this.eligibilityStack.peek().booleanValue())
        {
            this.recordState(entry);
        }

        return true;
    }

    private void trackRecord(ConfigEntry entry, VariantItem item)
    {
        // Read once, so every branch below sees the same value.
        int flag = EventRecord.flag;

        if (item instanceof ConfigValue)
        {
            ConfigValue value = (ConfigValue) item;
            String name = value.getName();

            reportRepeated:
            {
                // A name already in the map was used by an earlier value. With flag at zero, a
                // NamedRecord logs only message 5 and any other value logs only message 0. In both
                // cases a CHANGED event is then recorded and the nameIds check is skipped.
                if (this.namedDescriptors.containsKey(name))
                {
                    logRepeated:
                    {
                        if (value instanceof NamedRecord)
                        {
                            Logger.debug(RequestProcessor.logTag, messages[5] + VariantItem.quote(name));

                            if (flag == 0)
                            {
                                break logRepeated;
                            }
                        }

                        Logger.debug(RequestProcessor.logTag, messages[0] + VariantItem.quote(name));
                    }

                    this.holder.getEventTracker().recordEvent(EventType.CHANGED);

                    if (flag == 0)
                    {
                        break reportRepeated;
                    }
                }

                // Reached for a name not yet in namedDescriptors, or in every case when flag is
                // nonzero. A name already in nameIds is logged at info level, using messages 2 and
                // 1 for a NamedRecord and messages 3 and 4 otherwise.
                if (this.nameIds.containsKey(name))
                {
                    if (value instanceof NamedRecord)
                    {
                        Logger.info(RequestProcessor.logTag, messages[2] + VariantItem.quote(name) + messages[1]);
                        if (flag == 0)
                        {
                            break reportRepeated;
                        }
                    }

                    Logger.info(RequestProcessor.logTag, messages[3] + VariantItem.quote(name) + messages[4]);
                }
            }

            // Whatever was logged, the latest value and entry id replace the earlier ones. For
            // example, a name seen under entry 7 and then under entry 9 ends up mapped to 9.
            this.namedDescriptors.put(name, value);
            this.nameIds.put(name, entry.getId());

            // With flag at zero, a ConfigValue stops here and never reaches the ItemRecord check.
            if (flag == 0)
                return;
        }

        if (item instanceof ItemRecord)
        {
            ItemRecord record = (ItemRecord) item;
            this.pendingRecords.add(record.getItem());
        }
    }

    @Override
    public boolean matches(VariantItem item)
    {
        // An item is tracked only when an enclosing entry is on the stack and eligibility is true.
        // The method still returns true through the superclass either way.
        if (this.entryStack.peek() != null && this.eligibilityStack.peek().booleanValue())
        {
            this.trackRecord(this.entryStack.peek(), item);
        }

        return super.matches(item);
    }

    /**
     * Each static setter returns the stack it set and must run before the first matches call.
     */
    static PassThroughStack setEntryStack(ChangeTracker changeTracker, PassThroughStack entryStack)
    {
        changeTracker.entryStack = entryStack;
        return entryStack;
    }

    static EligibilityStack setEligibilityStack(ChangeTracker changeTracker, EligibilityStack eligibilityStack)
    {
        changeTracker.eligibilityStack = eligibilityStack;
        return eligibilityStack;
    }
}
