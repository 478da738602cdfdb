package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ChangeTracker extends AcceptAllFilter
{

    private final Map<Long, ExperimentEntry> previousStates;
    private final Map<Long, ExperimentEntry> currentStates;
    private final Set<Long> changedIds;
    private final Map<String, ConfigValue> namedDescriptors;
    private final Map<String, Long> nameIds;
    private final List<Debug> pendingRecords;
    private final ConfigHolder tracker;
    private PassThroughStack source;
    private EligibilityStack enabled;
    private static final String[] messages = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    public ChangeTracker(Map<Long, ExperimentEntry> previousStates, Map<Long, ExperimentEntry> currentStates, Set<Long> changedIds, Map<String, ConfigValue> namedDescriptors, Map<String, Long> nameIds, List<Debug> pendingRecords, ConfigHolder tracker)
    {
        this.previousStates = previousStates;
        this.currentStates = currentStates;
        this.changedIds = changedIds;
        this.namedDescriptors = namedDescriptors;
        this.nameIds = nameIds;
        this.pendingRecords = pendingRecords;
        this.tracker = tracker;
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

    private void recordState(ConfigEntry m)
    {
        ExperimentEntry current = this.previousStates.get(m.getId());
        if (current != null)
        {
            current = ExperimentEntry.fromRecord(m, current);
            if (EventRecord.flag != 0)
            {
                current = ExperimentEntry.fromRecord(m);
            }
        }
        else
        {
            current = ExperimentEntry.fromRecord(m);
        }

        this.currentStates.put(m.getId(), current);
        this.changedIds.add(m.getId());
    }

    @Override
    public boolean matches(ConfigEntry m)
    {
        if (this.enabled.peek().booleanValue())
        {
            this.recordState(m);
        }

        return true;
    }

    private void trackRecord(ConfigEntry m, BuildFlags2 r)
    {
        int point = EventRecord.flag;

        if (r instanceof ConfigValue)
        {
            ConfigValue nd = (ConfigValue) r;
            String name = nd.getName();

            label:
            {
                if (this.namedDescriptors.containsKey(name))
                {
                    label1:
                    {
                        if (nd instanceof NamedRecord)
                        {
                            Logger.debug(RequestProcessor.logTag, messages[5] + BuildFlags2.quote(name));

                            if (point == 0)
                            {
                                break label1;
                            }
                        }

                        Logger.debug(RequestProcessor.logTag, messages[0] + BuildFlags2.quote(name));
                    }

                    this.tracker.getEventTracker().recordEvent(EventType.CHANGED);

                    if (point == 0)
                    {
                        break label;
                    }
                }

                if (this.nameIds.containsKey(name))
                {
                    if (nd instanceof NamedRecord)
                    {
                        Logger.info(RequestProcessor.logTag, messages[2] + BuildFlags2.quote(name) + messages[1]);
                        if (point == 0)
                        {
                            break label;
                        }
                    }

                    Logger.info(RequestProcessor.logTag, messages[3] + BuildFlags2.quote(name) + messages[4]);
                }
            }

            this.namedDescriptors.put(name, nd);
            this.nameIds.put(name, m.getId());

            if (point == 0)
                return;
        }

        if (r instanceof ItemRecord)
        {
            ItemRecord ir = (ItemRecord) r;
            this.pendingRecords.add(ir.getItem());
        }
    }

    @Override
    public boolean matches(BuildFlags2 r)
    {
        if (this.source.peek() != null && this.enabled.peek().booleanValue())
        {
            this.trackRecord(this.source.peek(), r);
        }

        return super.matches(r);
    }

    static PassThroughStack setSource(ChangeTracker changeTracker, PassThroughStack source)
    {
        changeTracker.source = source;
        return source;
    }

    static EligibilityStack setEnabled(ChangeTracker changeTracker, EligibilityStack enabled)
    {
        changeTracker.enabled = enabled;
        return enabled;
    }
}
