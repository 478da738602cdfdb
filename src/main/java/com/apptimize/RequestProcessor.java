/*
 * Turns configuration requests from any thread into processed config snapshots and reports each
 * outcome to listeners. enqueue adds a request to a lock-free queue and starts a background drain
 * task only when the draining flag goes from false to true. drainQueue folds requests that arrive
 * close together into one combined request with mergeRequests, then handleResult sends it by type
 * to processCachedRequest or processRemoteRequest. Both ask every provider for consent and then
 * call buildResult, which walks the registry with visitor pipelines to fill the tag maps. The
 * shared ContextState record decides which condition wins, and the last ConfigSnapshot is kept in
 * an atomic reference.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class RequestProcessor
{
    /**
     * Tag for every log call here and for the ThreadUtil.post in notifyResult.
     */
    static final String logTag = RequestProcessor.class.getSimpleName();
    /**
     * Seventeen message texts, indexed 0 to 16, used in the log lines below; the static block
     * fills them once.
     */
    private static final String[] strings;

    /**
     * Swapped with getAndSet in handleResult so the old value can be compared by identity with the
     * new one.
     */
    private final AtomicReference<ConfigSnapshot> currentResult = new AtomicReference<>();
    /**
     * Each provider is consulted in allProvidersAccept; a single refusal vetoes the result.
     */
    private final List<EventHandler> providers;
    /**
     * Copy-on-write, so addListener can run from any thread while another thread iterates the
     * list.
     */
    final List<NodeVisitor> listeners = new CopyOnWriteArrayList<>();
    private final ConfigHolder settings;
    private final EventSink eventSink;
    private final FlagEvaluator flagEvaluator;
    private final PageSource pageSource;
    /**
     * Holds the shared ContextState; in this class it is set only by the constructor and is read
     * on the drain thread.
     */
    private final AtomicReference<ContextState> contextRef = new AtomicReference<>();

    private final String appKey;
    /**
     * Used for the ExperimentRecord built in processCachedRequest; mergeRequests and buildResult
     * have a local or parameter of the same name that hides it.
     */
    private final String packageName;

    // Requests waiting to be merged and processed
    private final ConcurrentLinkedQueue<ConfigRequest> requestQueue = new ConcurrentLinkedQueue<>();

    /**
     * True from the moment a drain task is scheduled until drainQueue finds the queue empty.
     */
    private final AtomicBoolean draining = new AtomicBoolean(false);
    /**
     * Supplies ids for enqueueConfig; the first id handed out is 1.
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    static
    {
        // Fills slots 0 to 16 of decoded in turn. Each pass XORs every character of encoded with
        // one of five keys, chosen by position mod 5. The result is interned, and the switch on
        // currentCase stores it at index and sets the next slot. The first pass goes through
        // default: it writes slot 0, then sets index 1 and nextCase 0. After that, case k writes
        // slot k+1 and moves to slot k+2. Case 15 writes slot 16 and publishes the array as
        // strings.
        String[] decoded = new String[17];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        nextString:
        while (true)
        {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1)
            {
                phase = 0;
            }
            else
            {
                phase = 1;
            }
            while (true)
            {
                // Phase 0 transforms the character at pos and advances pos. Phase 1 then checks
                // whether the whole buffer is done.
                if (phase == 0)
                {
                    char[] work = buffer;
                    int at = pos;
                    while (true)
                    {
                        char ch = work[at];
                        int key;
                        switch (pos % 5)
                        {
                            case 0:
                                key = 100;
                                break;
                            case 1:
                                key = 34;
                                break;
                            case 2:
                                key = 4;
                                break;
                            case 3:
                                key = 107;
                                break;
                            default:
                                key = 92;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    String value = new String(buffer).intern();
                    switch (currentCase)
                    {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue nextString;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue nextString;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue nextString;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue nextString;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue nextString;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextCase = 6;
                            continue nextString;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextCase = 7;
                            continue nextString;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            nextCase = 8;
                            continue nextString;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            nextCase = 9;
                            continue nextString;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            nextCase = 10;
                            continue nextString;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            nextCase = 11;
                            continue nextString;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            nextCase = 12;
                            continue nextString;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            nextCase = 13;
                            continue nextString;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            nextCase = 14;
                            continue nextString;
                        case 14:
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            nextCase = 15;
                            continue nextString;
                        case 15:
                            target[index] = value;
                            // Published only after all seventeen slots are written, so no reader
                            // sees a partly filled array.
                            strings = decoded;
                            break nextString;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue nextString;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * The context goes into the atomic reference. The provider list and the other collaborators
     * are kept as passed in.
     */
    public RequestProcessor(ConfigHolder settings, ContextState context, List<EventHandler> providers, EventSink eventSink, FlagEvaluator flagEvaluator, String appKey, String packageName, PageSource pageSource)
    {
        this.contextRef.set(context);
        this.providers = providers;
        this.eventSink = eventSink;
        this.flagEvaluator = flagEvaluator;
        this.appKey = appKey;
        this.packageName = packageName;
        this.settings = settings;
        this.pageSource = pageSource;
    }

    /** The config that was processed last, or null before the first. */
    ConfigSnapshot getConfigSnapshot()
    {
        return currentResult.get();
    }

    public void addListener(NodeVisitor listener)
    {
        listeners.add(listener);
    }

    /**
     * Synchronized on the same monitor as the poll block in drainQueue. So a request cannot be
     * added between drainQueue seeing an empty queue and clearing draining.
     */
    public synchronized void enqueue(RequestType requestType, Integer id, ConfigRegistry condition, boolean forced, String source, String revisionHash, boolean invalidateCache, Snapshot config, Set<Long> groupIds, Set<Long> excludedIds, boolean useExistingConfig, Environment env, String packageName, Map<Integer, Integer> overrideApiConfigMap)
    {
        final ConfigRequest request = new ConfigRequest(requestType, id, condition, forced, source, revisionHash, invalidateCache, config, groupIds, excludedIds, useExistingConfig, env, packageName, overrideApiConfigMap);
        requestQueue.add(request);
        // Only the call that flips draining from false to true schedules a task. If a drain is
        // already running, the new request stays in the queue and that loop picks it up.
        if (draining.compareAndSet(false, true))
        {
            ThreadPools.background.execute(new TaskRunner(this));
        }
    }

    /**
     * Queues a config to be processed for the user's current attributes and enrollments.
     *
     * @param source names the config's revision; a config of the same revision as the stored one leaves it in place
     */
    public void enqueueConfig(RequestType requestType, ConfigRegistry config, String source)
    {
        // Takes a fresh id and sets forced, invalidateCache and useExistingConfig to false, with
        // no revision hash and no package name. It uses the syncer's current snapshot as config,
        // empty group and excluded id sets, and an empty override map. Because excludedIds is
        // empty, buildResult will run applyNameFilters for this request.
        enqueue(requestType, requestIds.incrementAndGet(), config, false, source, null, false,
                settings.getExperimentSyncer().getSnapshot(), new HashSet<Long>(), new HashSet<Long>(), false,
                createEnvironment(), null, new HashMap<Integer, Integer>());
    }

    /** The environment of the user's current attributes: all of them as properties, the user's own as custom ones. */
    Environment createEnvironment()
    {
        // Built when the request is enqueued, so attribute changes made later are not seen by that
        // request.
        ExperimentController attributes = settings.getExperimentController();
        return new Environment(attributes.getAll(), attributes.getDefaults());
    }

    /* package */ void drainQueue()
    {
        ConfigRequest processing;
        ConfigRequest combined;
        while (true)
        {
            // Sync on this while polling, in case the user calls `enqueue` while this boolean
            // is being evaluated, or when we're about to mark `draining` as false
            synchronized (this)
            {
                processing = requestQueue.poll();
                if (processing == null)
                {
                    draining.set(false);
                    return;
                }
            }

            // A fresh empty request is the starting point, so the first merge takes almost every
            // field from processing.
            combined = new ConfigRequest();
            combined = mergeRequests(combined, processing);

            for (; ; )
            {
                // If we have done enough, short-circuit and move on to processing
                if (requestQueue.peek() == null)
                {
                    // The batch closes only when the queue is empty and nanoDelta of the newest
                    // merged request's timestamp and now reaches 100000. Until then, the loop
                    // keeps merging and sleeping.
                    if (DeviceIdentifier.nanoDelta(processing.timestamp, System.nanoTime()) >= 100000L)
                    {
                        break;
                    }
                }

                // Merge any requests that arrived in the meantime
                while (requestQueue.peek() != null)
                {
                    // processing always points at the newest merged request, so the wait below
                    // follows the last arrival's timestamp.
                    processing = requestQueue.poll();
                    combined = mergeRequests(combined, processing);
                }

                final long timeToWait = DeviceIdentifier.nanoDelta(processing.timestamp, System.nanoTime());
                if (timeToWait > 0)
                {
                    // Splits nanoseconds for Thread.sleep, whose nanos argument must stay within 0
                    // to 999999. For example, 2500000 gives millis 2 and nanosLeft 500000.
                    final long millis = timeToWait / 1000000;
                    final long nanosLeft = timeToWait - (millis * 1000000);

                    try
                    {
                        // An interrupt ends the sleep early and is swallowed. Throwing clears the
                        // thread's interrupt flag, so the loop simply continues.
                        Thread.sleep(millis, (int) nanosLeft);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            }

            // Runs outside the lock, so enqueue callers are not blocked while a request is
            // processed.
            handleResult(combined);
        }
    }

    /**
     * Builds a new request rather than changing existing. Most fields come from newRequest, so the
     * last arrival wins. existing supplies only the source when the new one is null or empty, the
     * config when the new one is null, and invalidateCache through an OR. For the override types
     * it also supplies its request type. The registry starts as null, so types that reach the
     * default branch keep their own type but carry no registry.
     */
    private ConfigRequest mergeRequests(ConfigRequest existing, ConfigRequest newRequest)
    {
        Logger.debug(logTag, strings[8] + newRequest.id);

        RequestType type = newRequest.requestType;
        ConfigRegistry registry = null;
        boolean forced = newRequest.forced;
        Set<Long> groupIds = newRequest.groupIds;
        Set<Long> excludedIds = newRequest.excludedIds;

        switch (newRequest.requestType)
        {
            case CACHED_CONFIG:
                {
                    // The record is offered to the context whether or not the context is locked.
                    ExperimentRecord expRecord = new ExperimentRecord(packageName, newRequest.source, newRequest.revisionHash, settings.getClock().serverTime(), settings.getClock().currentElapsed(), newRequest.condition, newRequest.groupIds, newRequest.excludedIds, DeviceIdentifier.getId(), newRequest.forced);
                    contextRef.get().offerRecord(expRecord, false);
                    // When the context is unlocked, a cached config becomes a normal
                    // PROCESS_CONFIG for its own registry. When it is locked, the request is
                    // dropped from the merge and existing comes back untouched, including its id.
                    if (!contextRef.get().isLocked())
                    {
                        type = RequestType.PROCESS_CONFIG;
                        registry = newRequest.condition;
                    }
                    else
                    {
                        Logger.debug(logTag, strings[9]);
                        return existing;
                    }
                }
            break;
            case FORCE_REMOTE_CONFIG:
                type = RequestType.PROCESS_CONFIG;
                registry = newRequest.condition;
                // Marks the context as overridden before turning the request into PROCESS_CONFIG.
                contextRef.get().setOverride(true);
                Logger.info(logTag, strings[11]);
                break;
            case PARSE_REMOTE_CONFIG:
                contextRef.get().setOverride(false);
                // Clears the override and rebuilds the request from the stored record. With no
                // record, the registry is null and forced is false, and the group and excluded ids
                // come from the request.
                ExperimentRecord record = contextRef.get().getRecord();
                type = RequestType.PROCESS_CONFIG;
                registry = record != null ? (ConfigRegistry) record.getCondition() : null;
                forced = record != null ? record.getForced() : false;
                groupIds = record != null ? record.getGroupIds() : groupIds;
                excludedIds = record != null ? record.getExcludedIds() : excludedIds;
                break;
            case MANUAL_OVERRIDES:
            case ADD_MANUAL_OVERRIDES:
            case REMOVE_MANUAL_OVERRIDES:
                // An override never downgrades a batch that is already processing a config. For
                // example, existing PROCESS_CONFIG plus ADD_MANUAL_OVERRIDES stays PROCESS_CONFIG
                // and carries the override's registry.
                type = existing.requestType == RequestType.PROCESS_CONFIG ? RequestType.PROCESS_CONFIG : newRequest.requestType;
                registry = newRequest.condition;
                break;
            default:
                break;
        }

        Logger.debug(logTag, strings[10] + type);

        final Integer id = newRequest.id;
        // Example: an empty new source after an earlier source "a" keeps "a"; a new source "b"
        // replaces it.
        final String source = ((newRequest.source != null) && !newRequest.source.isEmpty()) ? newRequest.source : existing.source;
        final String revisionHash = newRequest.revisionHash;
        // Once any merged request asks for invalidation, the combined request keeps asking for it.
        final boolean invalidateCache = existing.invalidateCache || newRequest.invalidateCache;
        final Snapshot config = newRequest.config != null ? newRequest.config : existing.config;
        final boolean useExistingConfig = newRequest.useExistingConfig;
        final Environment env = newRequest.env;
        final String packageName = newRequest.packageName;
        // Keep the most recent mappings
        final Map<Integer, Integer> overrideApiConfigMap = newRequest.overrideApiConfigMap;

        return new ConfigRequest(type, id, registry, forced, source, revisionHash, invalidateCache, config, groupIds, excludedIds, useExistingConfig, env, packageName, overrideApiConfigMap);
    }

    /**
     * Produces at most one notification per combined request, using the id of the last request
     * merged. Ids of requests merged away are never reported on their own.
     */
    private void handleResult(ConfigRequest request)
    {
        Logger.debug(logTag, strings[15] + request.id);

        ProcessResult result = null;

        switch (request.requestType)
        {
            // These types are logged and yield no result.
            case CACHED_CONFIG:
            case FORCE_REMOTE_CONFIG:
            case PARSE_REMOTE_CONFIG:
                Logger.info(logTag, strings[14] + request.requestType);
                break;
            case PROCESS_CONFIG:
            // MANUAL_OVERRIDES is processed the same way as PROCESS_CONFIG, against the request's
            // own registry.
            case MANUAL_OVERRIDES:
                result = processCachedRequest(request);
            break;
            case ADD_MANUAL_OVERRIDES:
                // ADD_MANUAL_OVERRIDES rebuilds from the record stored in the context, not from
                // the request's registry.
                result = processRemoteRequest(request);
            break;
            // REMOVE_MANUAL_OVERRIDES gets no result here and falls through to the null
            // notification.
            case REMOVE_MANUAL_OVERRIDES:
            default:
                break;
        }

        if (result != null)
        {
            // The snapshot is stored before listeners are told. When the new config is the very
            // same object as the previous one, null is passed as the new config.
            ConfigSnapshot oldState = currentResult.getAndSet(result.config);

            notifyResult(request.id, result.snapshot, contextRef.get().isLocked(),
                    (result.config == oldState) ? null : result.config, request.overrideApiConfigMap);
            Logger.info(logTag, strings[12] + currentResult.get().getTags());
            Logger.verbose(logTag, strings[13]);
        }
        else
        {
            // Listeners are notified even when processing yields nothing; they get a null snapshot
            // and a null config.
            notifyResult(request.id, null, contextRef.get().isLocked(), null, request.overrideApiConfigMap);
        }
    }

    private ProcessResult processCachedRequest(ConfigRequest request)
    {
        // With no registry there is nothing to evaluate. This covers merged requests whose
        // registry was left null.
        if (request.condition == null)
        {
            Logger.info(logTag, strings[5]);
            return null;
        }

        ContextState ctx = contextRef.get();
        ConfigRegistry condition = request.condition;

        // The record always describes the incoming request, even when the stored condition is kept
        // below. This new record, not the stored one, is passed to buildResult.
        ExperimentRecord expRecord = new ExperimentRecord(packageName,
                request.source,
                request.revisionHash,
                settings.getClock().serverTime(),
                settings.getClock().currentElapsed(),
                condition,
                request.groupIds,
                request.excludedIds,
                DeviceIdentifier.getId(),
                request.forced);

        int newCondPrecedence = condition.getType();
        ExperimentRecord existingExpRecord = ctx.getRecord();
        boolean explicitReset = request.invalidateCache;

        // Keep the stored condition if it outranks the new one, or ranks the same and matches it
        if (!explicitReset && existingExpRecord != null && existingExpRecord.getCondition() != null
                && (newCondPrecedence < existingExpRecord.getCondition().getType()
                || newCondPrecedence == existingExpRecord.getCondition().getType()
                && JsonUtil.valuesEqual(expRecord.getLabel(), existingExpRecord.getLabel())
                && JsonUtil.valuesEqual(expRecord.getName(), existingExpRecord.getName())))
        {
            Logger.debug(logTag, strings[6]);
            condition = (ConfigRegistry) existingExpRecord.getCondition();
        }
        else
        {
            Logger.debug(logTag, strings[7]);
            // The context record is replaced only in this branch; keeping the stored condition
            // leaves the context as it was.
            ctx.setRecord(expRecord);
        }

        // Providers judge whichever condition won above, under Request.INCOMING. A single refusal
        // yields no result.
        if (!allProvidersAccept(Request.INCOMING, condition, request.env))
        {
            Logger.info(logTag, strings[4]);
            return null;
        }

        // The environment is tagged with the new request's type, even when the stored condition
        // was kept.
        return buildResult(condition, request.config, expRecord, request.excludedIds, request.useExistingConfig, request.env.with(newCondPrecedence), request.packageName);
    }

    private ProcessResult processRemoteRequest(ConfigRequest request)
    {
        // Works only from the context's stored record. Without one, or when its condition is not a
        // ConfigRegistry, there is nothing to build.
        ContextState ctx = contextRef.get();

        ExperimentRecord record = ctx.getRecord();
        if (record == null)
        {
            Logger.warn(logTag, strings[0]);
            return null;
        }

        RolloutRule condition = record.getCondition();
        if (!(condition instanceof ConfigRegistry))
        {
            Logger.warn(logTag, strings[3]);
            return null;
        }

        // Providers are asked under Request.STORED here, not INCOMING.
        if (!allProvidersAccept(Request.STORED, condition, request.env))
        {
            Logger.info(logTag, strings[2]);
            return null;
        }

        Logger.info(logTag, strings[1]);

        ExperimentRecord existingExpRecord = ctx.getRecord();
        if (existingExpRecord != null && existingExpRecord.getCondition() != null && record.getCondition().getType() <= condition.getType())
        {
            // The result uses the stored condition and record, combined with this request's
            // config, excluded ids, environment and package name.
            return buildResult((ConfigRegistry) condition, request.config, record, request.excludedIds, request.useExistingConfig, request.env, request.packageName);
        }

        return null;
    }


    /**
     * Starts the actions from the snapshot's exclusions. It evaluates flags, then runs the name
     * pipeline, the name collector and the filter pipeline over the registry. It adds matching
     * named-value rules, and finally appends every experiment the filter did not apply.
     */
    private ProcessResult buildResult(ConfigRegistry condition, Snapshot config, ExperimentRecord record, Set<Long> excludedIds, boolean useExistingConfig, Environment env, String packageName)
    {
        List<ExperimentEntry> actions = new ArrayList<>(config.getExclusions());
        Map<Long, ExperimentEntry> actionMap = config.getExperiments();

        // Flags are evaluated against the environment tagged with the condition's type. Their
        // values and the current page are then layered on to form the environment used for every
        // check below.
        Environment contextEnv = env.with(condition.getType());
        flagEvaluator.evaluateFlags(condition.getFlagDefinitions(), contextEnv);
        Environment localEnv = contextEnv.withValues(flagEvaluator.getValues()).withPage(pageSource.getPage());

        Map<String, ConfigValue> tags = new HashMap<>();
        Map<String, ConfigValue> allTags = new HashMap<>();
        Map<String, Long> nameConfigType = new HashMap<>();
        Map<Long, ExperimentEntry> appliedTags = new HashMap<>();
        Set<Long> debugs = new HashSet<>();
        List<VisualRule> visualRules = new ArrayList<>();
        SdkParametersBuilder parameterSet = SdkParametersBuilder.create();

        // The registry's own conditions are evaluated once here, and each named value below reuses
        // the result. A null list counts as true.
        boolean localEnvConditionResult = allMatch(condition.getConditions(), localEnv);

        // Name tags and their config types are collected only when no ids are excluded, or when
        // the request asks to use the existing config.
        if ((excludedIds.isEmpty()) || useExistingConfig)
        {
            applyNameFilters(condition, allTags, nameConfigType, visualRules, localEnv, settings);
        }

        Set<String> allFeatureNames = collectNames(condition, excludedIds, localEnv);

        // Here buildResult's tags map fills applyFilters' allTags parameter. The map named allTags
        // in this method is filled only by applyNameFilters.
        applyFilters(condition, actionMap, appliedTags, tags, debugs, nameConfigType, visualRules, parameterSet, excludedIds, localEnv, appKey, packageName, settings);

        for (NamedValue c : condition.getNamedValues())
        {
            // A rule is added if any of its any-conditions holds, or if all of its all-conditions
            // hold and so do the registry's conditions. An empty any-list never matches by itself.
            if (anyMatches(c.getAnyConditions(), localEnv) || (allMatch(c.getAllConditions(), localEnv) && localEnvConditionResult))
            {
                visualRules.add(c.getRule());
            }
        }

        for (Map.Entry<Long, ExperimentEntry> entry : actionMap.entrySet())
        {
            // Experiments the filter pipeline did not record as applied become plain actions,
            // after the exclusions.
            if (!appliedTags.containsKey(entry.getKey()))
            {
                actions.add(entry.getValue());
            }
        }

        // SDK parameters go to the event sink before the snapshot is built, for every result built
        // here.
        eventSink.send(EventType.SDK_PARAMETERS.getName(), parameterSet.build());
        Snapshot snapshot = new Snapshot(appliedTags, actions, -1L);

        // The lock state is read at build time and stored in the snapshot along with the
        // condition's type.
        ConfigSnapshot configSnapshot = new ConfigSnapshot(record, tags, allTags, nameConfigType, debugs, excludedIds, allFeatureNames, visualRules, packageName, contextRef.get().isLocked(), condition.getType());

        return new ProcessResult(snapshot, configSnapshot);
    }

    private boolean allProvidersAccept(Request request, RolloutRule condition, Environment localEnvironment)
    {
        // One latch count per provider. With no providers the count starts at zero and the method
        // returns true at once.
        final CountDownLatch latch = new CountDownLatch(providers.size());
        // Starts as true; each provider's callback gets this flag and the latch.
        final AtomicBoolean result = new AtomicBoolean(true);

        for (EventHandler provider : providers)
        {
            provider.handle(request, condition, localEnvironment, new ProviderCallback(latch, result));
        }

        // Wait for callbacks from all providers
        while (latch.getCount() > 0)
        {
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                // keep waiting until every provider has answered
            }
        }

        return result.get();
    }

    /**
     * Stops at the first condition that evaluates to true. A null evaluation counts as no match,
     * and an empty list gives false.
     */
    private static boolean anyMatches(List<Condition> conditions, Environment env)
    {
        for (Condition condition : conditions)
        {
            Boolean result = condition.evaluate(env);
            if (result != null && result)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list or an empty list gives true. The first condition that evaluates to false or null
     * gives false.
     */
    private static boolean allMatch(List<Condition> conditions, Environment env)
    {
        if (conditions == null)
        {
            return true;
        }
        for (Condition condition : conditions)
        {
            Boolean result = condition.evaluate(env);
            if (result == null || !result)
            {
                return false;
            }
        }
        return true;
    }


    /**
     * The collector reads the filter and enrollment stacks through its fields, so both are set
     * before the walk starts in accept. The names it gathers are returned as the collector's own
     * set.
     */
    private static Set<String> collectNames(ConfigRegistry root, Set<Long> localActionIds, Environment env)
    {
        NameCollector collector = new NameCollector();
        IdSetFilter filterStack = new IdSetFilter(localActionIds);
        collector.filterStack = filterStack;
        EnrollmentStateStack enrollmentStack = new EnrollmentStateStack(env);
        collector.enrollmentStack = enrollmentStack;
        CompositeVisitor visitor = new CompositeVisitor(collector);
        visitor.addVisitor(filterStack);
        visitor.addVisitor(enrollmentStack);
        visitor.accept(root);
        return collector.names;
    }

    /**
     * Wires a walk over the registry. VariantContext carries five stacks, and its final sink pairs
     * the eligibility logger with a pair of the change tracker and the parameter forwarder. Every
     * stack and sink is linked before accept, because the entire walk happens inside that call.
     * codeTags is the snapshot's experiment map, and the name parameter receives the request's
     * package name.
     */
    private static void applyFilters(ConfigRegistry root, Map<Long, ExperimentEntry> codeTags, Map<Long, ExperimentEntry> appliedTags, Map<String, ConfigValue> allTags,
                                     Set<Long> debugs, Map<String, Long> nameConfigType, List<VisualRule> visualRules, SdkParametersBuilder parameterSet, Set<Long> localActionIds, Environment env, String appKey, String name, ConfigHolder settings)
    {
        ChangeTracker appliedTagSink = new ChangeTracker(codeTags, appliedTags, debugs, allTags, nameConfigType, visualRules, settings);
        EligibilityLogger eligibilityLogger = new EligibilityLogger();
        ConditionalForwarder parameterBuilderSink = new ConditionalForwarder(parameterSet);

        PairNode finalSink = new PairNode(eligibilityLogger, new PairNode(appliedTagSink, parameterBuilderSink));
        EnrollmentStateStack enrollmentStack = new EnrollmentStateStack(env);
        VariantRangeStack rangeStack = new VariantRangeStack();
        EligibilityStack conditionsStack = new EligibilityStack();
        IdSetFilter filterStack = new IdSetFilter(localActionIds);
        PassThroughStack passThroughStack = new PassThroughStack();
        VariantContext intermediateSink = new VariantContext(appKey, name, finalSink);

        intermediateSink.addVisitor(enrollmentStack);
        intermediateSink.addVisitor(filterStack);
        intermediateSink.addVisitor(rangeStack);
        intermediateSink.addVisitor(conditionsStack);
        intermediateSink.addVisitor(passThroughStack);

        // The eligibility stack needs the range, enrollment and id-filter stacks wired in. The
        // range stack reports back to the variant context.
        EligibilityStack.setRangeStack(conditionsStack, rangeStack);
        EligibilityStack.setEnrollmentStack(conditionsStack, enrollmentStack);
        EligibilityStack.setIdSetFilter(conditionsStack, filterStack);


        VariantRangeStack.setVariantState(rangeStack, intermediateSink);
        eligibilityLogger.enrollmentStack = enrollmentStack;
        eligibilityLogger.filterStack = filterStack;
        eligibilityLogger.eligibilityStack = conditionsStack;
        // The parameter forwarder is gated by the eligibility stack. The change tracker reads both
        // the pass-through and the eligibility stacks.
        ConditionalForwarder.setEnabledCheck(parameterBuilderSink, conditionsStack);
        ChangeTracker.setEntryStack(appliedTagSink, passThroughStack);
        ChangeTracker.setEligibilityStack(appliedTagSink, conditionsStack);
        intermediateSink.accept(root);
    }

    private static void applyNameFilters(ConfigRegistry root, Map<String, ConfigValue> allTags,
                                         Map<String, Long> nameConfigType, List<VisualRule> visualRules, Environment env, ConfigHolder settings)
    {
        // A smaller walk than applyFilters, with only enrollment and identity-scope stacks feeding
        // the final sink. addVisitor returns the composite, which allows the chained form.
        NameFinalSink nameFinalSink = new NameFinalSink(allTags, nameConfigType, visualRules, settings);

        IdentityScopeStack scopeStack = new IdentityScopeStack();

        nameFinalSink.scopeStack = scopeStack;

        EnrollmentStateStack enrollmentStack = new EnrollmentStateStack(env);
        nameFinalSink.enrollmentStack = enrollmentStack;

        new CompositeVisitor(nameFinalSink).addVisitor(enrollmentStack).addVisitor(scopeStack).accept(root);
    }

    /**
     * The drain thread does not call listeners itself; it posts a ResultNotifier carrying this
     * processor, the request id and the possibly null snapshot and config.
     */
    private void notifyResult(int requestId, Snapshot snapshot, boolean locked, ConfigSnapshot newConfig, final Map<Integer, Integer> overrideApiConfigMap)
    {
        Logger.debug(logTag, strings[16] + requestId);
        ThreadUtil.post(logTag, new ResultNotifier(this, requestId, snapshot, newConfig, overrideApiConfigMap));
    }

}
