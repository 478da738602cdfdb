/*
 * Evaluates an ordered list of flag definitions against an environment, caches the resulting
 * booleans, and records which results count as overridden. The constructor builds an
 * AttributeStore with this evaluator as its change callback, registers a FlagOverridesValue bound
 * to it, binds two handler methods into the scheduler, and then loads persisted data. Each
 * evaluation replaces both the cached values and the overrides, then passes them to the scheduler
 * tagged with a fresh version supplier. The ChangeCallback methods forward save, load and flush
 * requests to the store and the scheduler.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlagEvaluator implements ChangeCallback {
   static final String tag;
   private static final String[] strings;
   private final AttributeStore attributeStore;
   FlagOverrides overrides = new FlagOverrides();
   /**
    * Each evaluation replaces this map with an unmodifiable copy; it is never changed in place.
    */
   Map<String, Boolean> cachedValues = new HashMap<>();
   private final ConfigHolder sdkContext;
   private ActionHandler scheduler;

   public FlagEvaluator(DataStore dataStore, ConfigHolder sdkContext) {
      this.sdkContext = sdkContext;
      this.attributeStore = new AttributeStore(this, dataStore, sdkContext);
      // Registration happens before reload() at the end of the constructor, so the first load
      // already sees the overrides value.
      this.attributeStore.register(AttributeStore.jsonSerializer, new FlagOverridesValue(this));

      try {
         this.scheduler = (new MethodBinderBuilder(this)).bind(strings[3], FlagEvaluator.class.getDeclaredMethod("", Map.class)).bind(strings[2], FlagEvaluator.class.getDeclaredMethod("", Map.class)).build(sdkContext.getManager());
      } catch (NoSuchMethodException e) {
         Logger.error(tag, strings[1], e);
      }

      // Runs last, once the store, its registration and the scheduler exist.
      this.reload();
   }

   @Override
   public Supplier<Long> version() {
      // A new supplier on every call; it is passed as the version argument to each scheduler
      // invoke and flush.
      return new FlagEvaluatorTimeSupplier(this);
   }

   @Override
   public void scheduleSave() {
      this.attributeStore.saveSoon();
   }

   @Override
   public void notifyChanged() {
      this.scheduler.flush(this.version());
   }

   @Override
   public void reload() {
      this.attributeStore.load();
   }

   public void evaluateFlags(List<FlagDefinition> definitions, Environment environment) {
      int branchFlag = EventRecord.flag;
      // The overrides are captured once before the loop, so overrides found in this run do not
      // affect later definitions in the same run.
      Map overrideValues = this.overrides.asMap();
      Map values = new HashMap<>();
      Map overridden = new HashMap<>();

      for(FlagDefinition definition : definitions) {
         // withValues receives the results gathered so far, so each definition can see only the
         // definitions before it in the list. The order of the list therefore matters.
         Boolean value = definition.evaluate(environment.withValues(values), overrideValues);
         // A repeated key overwrites the earlier result, and the last definition with that key
         // wins.
         values.put(definition.getKey(), value);
         if(definition.isOverridden(value)) {
            overridden.put(definition.getKey(), value);
         }

         // When EventRecord.flag is nonzero, the loop stops after the first definition, and only
         // that result is stored.
         if(branchFlag != 0) {
            break;
         }
      }

      this.storeValues(values);
      // The overrides are replaced by just this run's overridden keys, so an override that is not
      // produced again is dropped.
      this.storeOverrides(overridden);
   }

   private void storeValues(Map<String, Boolean> values) {
      // The input is copied before wrapping, so later changes to the passed map do not reach
      // readers.
      this.cachedValues = Collections.unmodifiableMap(new HashMap<>(values));
      this.scheduler.invoke(strings[0], this.version(), new Object[]{values});
   }

   private void storeOverrides(Map<String, Boolean> values) {
      this.overrides = new FlagOverrides(values);
      this.scheduler.invokeLater(strings[4], this.version(), new Object[]{values});
   }

   public Map<String, Boolean> getValues() {
      // Callers get their own copy, so holding it across a later evaluation shows the old values.
      return Collections.unmodifiableMap(new HashMap<>(this.cachedValues));
   }

   static {
      String[] encoded = new String[]{"", "", "", "", ""};
      String[] decoded = new String[encoded.length];

      for(int i = 0; i < encoded.length; ++i) {
         decoded[i] = decode(encoded[i]);
      }

      strings = decoded;
      // The simple class name serves as the log tag.
      tag = FlagEvaluator.class.getSimpleName();
   }

   // Reverses the XOR obfuscation of the string table with a repeating five-value key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 48;
            break;
         case 1:
            key = 1;
            break;
         case 2:
            key = 1;
            break;
         case 3:
            key = 56;
            break;
         default:
            key = 76;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
