/*
 * Keeps a two-level map from view class name to property name to Binding, and answers two kinds of
 * question from it. lookup walks from an object's class up its superclass chain and returns the
 * first binding found for one property. describeView walks the same chain for a View and collects
 * a JSON description from the bindings on each level. registerWithMethod stores a binding and then
 * hooks its setter with a ViewMethodHandler carrying the ViewTrackerRegistry, so setViewTrackers
 * must run first for the hook to be installed.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores all {@link com.apptimize.Binding}s and looks them up by property name and by the class
 * they apply to.
 */
public class BindingRegistry {

    public static final String TAG = BindingRegistry.class.getSimpleName();
    /**
     * Log message texts, decoded once when the class loads; every index from 0 to 7 is used by the
     * logging calls below.
     */
    private static final String[] strings = decodeAll(
        new String[] {
        "", "", "", "", "", "", "", ""
            }
    );

    private ViewTrackerRegistry viewTrackers;

    /**
     * Outer key is the view class's getName(), inner key the property name; keying by name means
     * two classes with equal names from different class loaders share one entry.
     */
    private final Map<String, Map<String, Binding<?, ?, ?>>> bindings = new HashMap<String, Map<String, Binding<?, ?, ?>>>();

    /** Removes the repeating five-value XOR mask from each string constant. */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask cycles with the character position: position 7 gives 7 % 5 = 2 and uses
                // 22, and position 10 wraps back to 34.
                switch (pos % 5) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning lets equal decoded texts share one String instance.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /** log a warning for a drawable or entity binding whose name is not reserved */
    private static void warnIfUnregistrable(Binding<?, ?, ?> binding) {
        final Class modelClass = binding.getModelType();
        // Only Drawable or Entity model types are checked; a property name that DrawableCache
        // reports as reserved passes silently, any other is logged, and the binding is registered
        // either way.
        if ((Drawable.class.isAssignableFrom(modelClass) || Entity.class.isAssignableFrom(modelClass)) && !DrawableCache.isReserved(binding.getPropertyName())) {
            Logger.warn(TAG, strings[6] + binding.getPropertyName() + strings[7]);
        }
    }

    /**
     * Register a {@link com.apptimize.Binding} for look-up by property name and class.
     */
    public Binding register(Binding<?, ?, ?> binding) {
        int mode = ViewFlags.mode;

        // Bindings are filed under their descriptor's view class, not under the model type checked
        // above.
        final String viewClass = binding.getViewDescriptor().getViewClass().getName();
        warnIfUnregistrable(binding);
        if (!bindings.containsKey(viewClass)) {
            bindings.put(viewClass, new HashMap<String, Binding<?, ?, ?>>());
        }
        // A second binding for the same view class and property replaces the first.
        bindings.get(viewClass).put(binding.getPropertyName(), binding);
        if (mode != 0) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }
        return binding;
    }

    /**
     * Routes calls to method through a ViewMethodHandler holding the trackers and records the
     * method on the binding; a null method is logged as an error and nothing changes.
     */
    private void applyMethod(Binding<?, ?, ?> binding, Method method) {
        if (method == null) {
            Logger.error(TAG, strings[4] + binding);
            return;
        }

        if (viewTrackers != null) {
            CompatHelper.registerHook(method, new ViewMethodHandler(viewTrackers, binding, method));
            binding.setMethod(method);
            if (ViewFlags.mode == 0) {
                return;
            }
        }
        // Reached when no trackers have been set, in which case neither the hook nor setMethod has
        // run.
        Logger.warn(TAG, strings[3]);
    }

    /**
     * Register a {@link com.apptimize.Binding} and attach the {@link ViewTrackerRegistry} to its method, if possible, for
     * look-up by property name and class
     */
    public <S, T, V> Binding<S, T, V> registerWithMethod(Binding<S, T, V> binding) {
        // Registering first keeps the binding findable by lookup even when the setter cannot be
        // found and the NoSuchMethodException is only logged.
        register(binding);
        try {
            Method method = binding.getViewDescriptor().getSetterMethod();
            applyMethod(binding, method);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, strings[5] + binding.getPropertyName(), e);
        }
        return binding;
    }

    /**
     * Hooks a method chosen by the caller instead of the descriptor's setter; unlike
     * registerWithMethod, it does not store the binding in the map.
     */
    public void bindMethod(Binding<?, ?, ?> binding, Method method) {
        applyMethod(binding, method);
    }

    /**
     * Return the Binding registered for the property on the object's class or its nearest superclass.
     */
    public Binding<?, ?, ?> lookup(Object model, String property) {
        return lookupInClass(model.getClass(), property);
    }

    /**
     * Recursion ends with null once getSuperclass runs past Object. Example: with a binding only
     * on TextView, looking up that property on a Button misses Button's entry, then finds
     * TextView's.
     */
    private Binding<?, ?, ?> lookupInClass(Class<?> type, String property) {
        if (type == null) {
            return null;
        }

        final Map<String, Binding<?, ?, ?>> lookups = bindings.get(type.getName());
        if (lookups != null && lookups.containsKey(property)) {
            return lookups.get(property);
        } else {
            return lookupInClass(type.getSuperclass(), property);
        }
    }

    /**
     * Describe all the registered Bindings that can describe the state of a given View.
     */
    public JSONArray describeView(View view) {
        int mode = ViewFlags.mode;
        Class<?> viewClass = view.getClass();
        JSONArray viewDescription = new JSONArray();

        // When ViewFlags.mode is 0 the walk does not stop at the first level with a match, so a
        // property bound on both a class and its superclass is described twice, subclass first.
        while (viewClass != null) {
            final Map<String, Binding<?, ?, ?>> lookups = bindings.get(viewClass.getName());
            if (lookups != null || mode != 0) {
                for (Binding binding : lookups.values()) {
                    try {
                        JSONObject description = binding.describe(view);
                        // A null description means the binding has nothing to report for this
                        // view; it is logged verbosely and left out of the array.
                        if (description == null) {
                            Logger.verbose(TAG, String.format(strings[2], binding.getPropertyName(), view));
                            if (mode == 0) {
                                continue;
                            }
                        }
                        viewDescription.put(description);
                    } catch (JSONException e) {
                        Logger.error(TAG, String.format(strings[0], binding.getPropertyName(), view), e);
                    } catch (BindingException e) {
                        // NoOpException is logged only when ReportFlags.verbose is set, while
                        // other BindingExceptions are always logged at info; either way the loop
                        // goes on to the next binding.
                        if (! (e instanceof NoOpException) || (ReportFlags.verbose || mode != 0)) {
                            Logger.info(TAG, String.format(strings[1], binding.getPropertyName(), view), e);
                        }
                    }
                    if (mode != 0) {
                        break;
                    }
                }
            }

            viewClass = viewClass.getSuperclass();
            if (mode != 0) {
                break;
            }
        }

        return viewDescription;
    }

    /**
     * Bindings registered before this call are not hooked afterwards, because the trackers are
     * only read inside applyMethod.
     */
    public void setViewTrackers(ViewTrackerRegistry viewTrackers) {
        this.viewTrackers = viewTrackers;
    }
}
