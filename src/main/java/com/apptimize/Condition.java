/*
 * Parses condition trees from JSON, writes them back to JSON, and evaluates them against an
 * Environment using three-valued logic, where a null Boolean means the outcome could not be
 * determined. fromJson picks a value source and an operator, and typeOf maps the operator to a
 * ValueType that fixes the shape of the stored value; GROUP values hold nested Conditions, so
 * parsing, serialization and evaluation all recurse. evaluate dispatches on that ValueType,
 * resolves the source against the Environment through resolveValue, and compares through
 * compareValues and its typed helpers. getKeys takes a separate path through resolveReference and
 * buildUrl, turning property values into URLs with custom properties and an experiment id filled
 * in. A static string table, an operator map and a version pattern are built once in the static
 * initializer and shared by all instances.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from the private constructor, reached through fromJson, and no code here
 * reassigns a field afterwards, so a parsed condition keeps its source, operator and value for its
 * whole lifetime.
 */
public class Condition {

    static final String TAG = Condition.class.getSimpleName();

    private static final Pattern versionPattern;

    /**
     * Every STRINGS[n] reference in the class reads this positional table, so reordering its
     * entries would change the JSON keys, patterns and log text used throughout.
     */
    private static final String[] STRINGS;

    /**
     * Decides the ValueType for each operator, and so which JSON field fromJson reads and which
     * branch of evaluate runs; an operator missing from the map, such as UNKNOWN, gets
     * ValueType.INVALID from typeOf.
     */
    private static final Map<Operator, ValueType> operatorTypes;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        // Each entry is run through decode once at class load, so later reads are plain array
        // lookups.
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            table[index] = decode(encoded[index]);
        }
        STRINGS = table;
        operatorTypes = new HashMap<Operator, ValueType>();
        operatorTypes.put(Operator.EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.MATCHES, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.VALUE);
        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.GROUP);
        operatorTypes.put(Operator.OR, ValueType.GROUP);
        operatorTypes.put(Operator.NOT, ValueType.GROUP);
        operatorTypes.put(Operator.IS_NULL, ValueType.GROUP);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.GROUP);
        operatorTypes.put(Operator.IS_UNSET, ValueType.RULE);
        operatorTypes.put(Operator.IS_SET, ValueType.RULE);
        operatorTypes.put(Operator.HAS_KEY, ValueType.RULE);
        operatorTypes.put(Operator.LACKS_KEY, ValueType.RULE);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.RULE);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.RULE);
        // Compiled once here and reused by compareVersions for every version comparison.
        versionPattern = Pattern.compile(decode(""));
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            char key;
            // The key cycles with period five over the character index, so indices 0, 5 and 10
            // share a key; XOR with the same key twice restores a character, so applying decode
            // twice gives back its input.
            switch (pos % 5) {
            case 0:
                key = 3;
                break;
            case 1:
                key = 116;
                break;
            case 2:
                key = 85;
                break;
            case 3:
                key = 99;
                break;
            default:
                key = 98;
                break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Set from the operator by typeOf in fromJson and never changed; it fixes the runtime type of
     * value: an unmodifiable List of Condition with possible null slots for GROUP, an unmodifiable
     * List of String, Number or null for LIST, an unmodifiable Set of String for SET, a String,
     * Number or null for VALUE and RULE, and whatever opt returned for INVALID. Any of these may
     * be null when the JSON field was absent.
     */
    private ValueType valueType;
    /**
     * May be null when the JSON named no source; evaluate then returns null for VALUE, LIST and
     * SET conditions, and toJsonRule returns null.
     */
    private ValueSource source;
    private Operator operator;
    private Object value;
    /**
     * Kept from fromJson and also handed to ContextSource when the JSON names a context-based
     * source.
     */
    private ConfigHolder context;

    private Condition(ValueType valueType, ValueSource source, Operator operator, Object value, ConfigHolder context) {
        this.valueType = valueType;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    public static Condition fromJson(JSONObject json, ConfigHolder context) {
        try {
            ValueSource source = null;

            // Each source field is checked in turn, and each later hit replaces source, so when
            // several are present the last one checked, the property field, wins.
            String propertyName = json.optString(STRINGS[72], null);
            if (propertyName != null) {
                source = new LookupSource(propertyName);
            }
            String experimentName = json.optString(STRINGS[75], null);
            if (experimentName != null) {
                source = new ExperimentSource(experimentName);
            }
            String constant = json.optString(STRINGS[79], null);
            if (constant != null) {
                source = new ConstantSource(constant);
            }
            String contextValue = json.optString(STRINGS[82], null);
            if(contextValue != null) {
                source = new ContextSource(contextValue, context);
            }
            String property = json.optString(STRINGS[74], null);
            if (property != null) {
                source = new PropertySource(property);
            }

            // The operator alone decides the value type, and therefore which JSON field is read
            // next.
            Operator operator = parseOperator(json.optString(STRINGS[76]));
            ValueType valueType = typeOf(operator);
            Object value = null;

            if (valueType == ValueType.GROUP) {
                JSONArray groupArray = json.optJSONArray(STRINGS[71]);
                if (groupArray == null) {
                    value = null;
                } else {
                    List<Condition> groupConditions = new ArrayList<Condition>();
                    for (int i = 0; i != groupArray.length(); ++i) {
                        // A child that fails to parse is stored as a null slot instead of failing
                        // the whole group, keeping positions aligned; evaluateGroup treats such
                        // slots as undetermined, and toJson writes them back as JSON null.
                        try {
                            groupConditions.add(fromJson(groupArray.getJSONObject(i), context));
                        } catch (Exception e) {
                            groupConditions.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(groupConditions);
                }
            } else if (valueType == ValueType.LIST) {
                JSONArray listArray = json.optJSONArray(STRINGS[80]);
                if (listArray == null) {
                    value = null;
                } else {
                    List<Object> listValue = new ArrayList<Object>();
                    for (int i = 0; i != listArray.length(); ++i) {
                        // Items other than String and Number, such as nested objects or booleans,
                        // become null entries, which evaluateList treats as undetermined.
                        if (listArray.isNull(i)) {
                            listValue.add(null);
                        } else {
                            Object item = listArray.get(i);
                            if (item instanceof String || item instanceof Number) {
                                listValue.add(listArray.get(i));
                            } else {
                                listValue.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableList(listValue);
                }
            } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                JSONArray setArray = json.optJSONArray(STRINGS[81]);
                if (setArray == null) {
                    value = null;
                } else {
                    Set<String> set = new HashSet<String>();
                    for (int i = 0; i != setArray.length(); ++i) {
                        if (setArray.isNull(i)) {
                            set.add(null);
                        } else {
                            Object element = setArray.get(i);
                            if (element instanceof String) {
                                set.add((String) setArray.get(i));
                            } else if (element instanceof Integer || element instanceof Number) {
                                set.add(setArray.get(i).toString());
                            } else {
                                set.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else if (valueType == ValueType.VALUE || valueType == ValueType.RULE) {
                // A JSON null, or a value that is neither String nor Number, leaves value null,
                // which evaluateRule reads as an absent key.
                if (json.isNull(STRINGS[73])) {
                    value = null;
                } else {
                    value = json.get(STRINGS[78]);
                    if (!(value instanceof String || value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // Handle null and unknown
                Logger.info(TAG, STRINGS[69]);
                // Reached for INVALID types from unmapped operators; the raw field is kept so
                // toJson can write it back, while evaluate answers such conditions with null.
                value = json.opt(STRINGS[70]);
            }

            int sourceCount = NonNullCounter.count(propertyName, experimentName, contextValue);
            // If the count exceeds one, the JSONException is thrown inside the try and leaves
            // through rethrow, so callers see it without a declared throws clause.
            if (sourceCount > 1){
                throw new JSONException(STRINGS[77]);
            }

            return new Condition(valueType, source, operator, value, context);
        } catch (Throwable thrown) {
            // Checked JSONExceptions from get and getJSONObject pass out unchanged but undeclared,
            // so callers without a try can still receive them.
            throw rethrow(thrown);
        }
    }

    /**
     * Writes the source fields, the operator name and, only when value is non-null, the value
     * under a key chosen by valueType; a group is serialized by recursing into each child.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (source != null) {
                source.writeTo(json);
            }

            // operatorName logs an error for UNKNOWN but still writes its toString, so unknown
            // operators round-trip.
            json.put(STRINGS[36], operatorName(operator));
            if (value == null) {
                // do nothing
            } else if (valueType == ValueType.GROUP) {
                // These unchecked casts rely on fromJson having stored the matching collection
                // type for each valueType.
                List<Condition> group = (List<Condition>) value;
                JSONArray conditions = new JSONArray();

                for (Condition condition : group) {
                    if (condition == null) {
                        conditions.put(JSONObject.NULL);
                    } else {
                        conditions.put(condition.toJson());
                    }
                }

                json.put(STRINGS[33], conditions);
            } else if (valueType == ValueType.LIST) {
                List<Object> list = (List<Object>) value;
                JSONArray arr = new JSONArray();

                for(Object object : list) {
                    arr.put(object);
                }

                json.put(STRINGS[32], arr);
            } else if (valueType == ValueType.SET) {
                Set<String> set = (Set<String>) value;
                JSONArray arr = new JSONArray();
                // HashSet iteration order means the array order can differ from the order in the
                // parsed JSON.
                for(String s : set) {
                    arr.put(s);
                }

                json.put(STRINGS[35], arr);
            } else {
                json.put(STRINGS[34], value);
            }

            return json;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static List<Condition> listFromJson(JSONArray json, ConfigHolder context) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        // A null array yields an empty list because the loop guard checks it first; unlike group
        // parsing, one child that fails to parse aborts the whole list.
        for (int i = 0; json != null && i < json.length(); i++) {
            conditions.add(fromJson(json.getJSONObject(i), context));
        }
        return Collections.unmodifiableList(conditions);
    }

    public static JSONArray toJsonArray(List<Condition> conditions) {
        JSONArray array = new JSONArray();
        // conditions must be non-null and contain no null entries, since each element's toJson is
        // called directly.
        for (Condition condition : conditions) {
            array.put(condition.toJson());
        }

        return array;
    }

    /**
     * Return JSONObject's form of this condition, including the value resolved for the given Environment.
     */
    public JSONObject toJsonRule(Environment env) {
        // Only VALUE and LIST conditions with a source have a rule form; any other condition
        // returns null, and toJsonArrayFor skips it.
        if ((valueType != ValueType.VALUE && valueType != ValueType.LIST) || source == null) {
            return null;
        }
        try {
            JSONObject obj = toJson();
            // resolveValue may call source.onValueMissing as a side effect; org.json's put with a
            // null value removes the key instead of storing null, so an unresolved value leaves no
            // field.
            obj.put(STRINGS[7], resolveValue(env));

            return obj;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a Set of the Conditions which match the given Environment
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, Environment env) {
        // Condition defines no equals or hashCode, so the set is identity-based and only collapses
        // repeated occurrences of the same instance.
        Set<Condition> result = new HashSet<Condition>();

        for (Condition condition : conditions) {
            Boolean match = condition.evaluate(env);
            // An undetermined (null) result counts as not matching.
            if (match != null && match) {
                result.add(condition);
            }
        }

        return result;
    }

    /**
     * Returns a Set of Conditions which do not match the Environment
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, Environment env) {
        // Conditions that evaluate to false or to null both end up here, and evaluate runs once
        // more on each condition through filterMatching.
        Set<Condition> result = new HashSet<Condition>(conditions);
        result.removeAll(filterMatching(conditions, env));

        return result;
    }

    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, Environment env) {
        JSONArray jsonConditions = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject jsonCondition = condition.toJsonRule(env);
            // Conditions without a rule form are left out, so the array can be shorter than the
            // input collection.
            if (jsonCondition != null) {
                jsonConditions.put(jsonCondition);
            }
        }

        return jsonConditions;
    }

    /**
     * Null means undetermined: an INVALID or unhandled type, a missing source, or a source that
     * resolved to null all give null rather than false.
     */
    public Boolean evaluate(Environment env) {
        if (valueType == ValueType.INVALID) {
            Logger.info(TAG, STRINGS[62]);
            return null;
        }

        if (valueType == ValueType.VALUE || valueType == ValueType.LIST || valueType == ValueType.SET) {
            if (source == null) {
                Logger.warn(TAG, STRINGS[64]);
                return null;
            }

            // Read before resolving so the comparison helpers know whether strings compare as
            // versions.
            boolean asVersion = source.comparesAsVersion(env);
            Object resolvedValue = resolveValue(env);
            if (resolvedValue == null) {
                return null;
            }

            if (valueType == ValueType.VALUE) {
                return evaluateSingle(resolvedValue, asVersion);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(resolvedValue, asVersion);
            } else if (valueType == ValueType.SET) {
                return evaluateSet(resolvedValue);
            } else {
                // Shouldn't be needed for compiler...
                return false;
            }
        } else if (valueType == ValueType.GROUP) {
            return evaluateGroup(env);
        } else if (valueType == ValueType.RULE) {
            // RULE conditions ignore source and query the Lookup directly, using value as the key.
            return evaluateRule(env.getLookup());
        } else {
            Logger.error(TAG, STRINGS[63] + valueType);
            return null;
        }
    }

    private Boolean evaluateSingle(Object resolvedValue, boolean asVersion) {
        // Only evaluate calls this, and only for VALUE conditions; the guard turns any other call
        // into an immediate IllegalStateException.
        if (valueType != ValueType.VALUE) {
            throw new IllegalStateException();
        }

        if (resolvedValue == null) {
            Logger.info(TAG, STRINGS[61]);
            return null;
        }

        return compareValues(resolvedValue, operator, value, asVersion);
    }

    /**
     * Coerces one side to Double when the other is numeric, then dispatches on the resolved type.
     * For resolved 3 and value "3.0", value becomes 3.0 and compareDoubles finds them equal; for
     * resolved "abc" and value 5 the parse fails, the String is kept, and the type check below
     * logs and returns null.
     */
    private static Boolean compareValues(Object resolvedValue, Operator operator, Object value, boolean asVersion) {
        if (resolvedValue == null) {
            return null;
        }

        if (resolvedValue instanceof Number && value instanceof String) {
            try {
                // A failed parse is ignored and the original value kept, so the type checks below
                // decide the outcome.
                value = Double.valueOf((String) value);
            } catch (NumberFormatException ignored) { }
        }
        if (resolvedValue instanceof String && value instanceof Number) {
            try {
                resolvedValue = Double.valueOf((String) resolvedValue);
            } catch (NumberFormatException ignored) { }
        }

        if (resolvedValue instanceof String) {
            if (value == null) {
                Logger.error(TAG, STRINGS[41]);
                return null;
            }
            if (!(value instanceof String)) {
                Logger.error(TAG, STRINGS[40] + value + STRINGS[42] + value.getClass() + STRINGS[49]);
                return null;
            }
            return compareStrings((String) resolvedValue, operator, (String) value, asVersion);
        } else if (resolvedValue instanceof Number) {
            if (value == null) {
                Logger.error(TAG, STRINGS[50]);
                return null;
            }
            if (!(value instanceof Number)) {
                Logger.error(TAG, STRINGS[44] + value + STRINGS[48] + value.getClass() + STRINGS[45]);
                return null;
            }

            return compareDoubles(((Number) resolvedValue).doubleValue(),
                    operator, ((Number) value).doubleValue());
        } else if (resolvedValue instanceof Boolean && value == null && operator == Operator.IS_TRUE) {
            // For boolean values, just return the value if no comparison is being needed
            return (Boolean) resolvedValue;
        } else if (resolvedValue instanceof Boolean) {
            // For other operators on a Boolean, value must be a String equal to one of the two
            // accepted literals; a Number or any other text returns null.
            if (!(value instanceof String)) {
                return null;
            }

            Boolean expected;
            if (value.equals(STRINGS[43])) {
                expected = Boolean.TRUE;
            }
            else if (value.equals(STRINGS[46])) {
                expected = Boolean.FALSE;
            }
            else {
                Logger.error(TAG, STRINGS[47] + value);
                return null;
            }

            return compareBooleans((Boolean) resolvedValue, operator, expected);
        } else {
            // Unsupported types
            return null;
        }
    }

    /**
     * Only EQUALS is defined for booleans; NOT_EQUALS and every other operator log an error and
     * give null.
     */
    private static Boolean compareBooleans(boolean resolvedValue, Operator operator, boolean value) {
        Logger.verbose(TAG, STRINGS[67] + operatorName(operator) + STRINGS[68] + resolvedValue + STRINGS[65] + value);

        if (operator == Operator.EQUALS) {
            return resolvedValue == value;
        }
        else {
            Logger.error(TAG, STRINGS[66] + operator);
            return null;
        }
    }

    private static Boolean compareDoubles(double resolvedValue, Operator operator, double value) {
        // The tolerance makes near-equal doubles compare equal: 0.1 + 0.2 against 0.3 has a delta
        // of about 5.6e-17, so EQUALS is true and GREATER_THAN false. A delta of exactly 1e-8 is
        // neither EQUALS nor NOT_EQUALS, since both tests are strict.
        final double tolerance = 1.0e-8;

        Logger.verbose(TAG, STRINGS[39] + operatorName(operator) + STRINGS[38] + resolvedValue + STRINGS[37] + value);

        double delta = resolvedValue - value;
        if (operator == Operator.EQUALS) {
            return Math.abs(delta) < tolerance;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(delta) > tolerance;
        } else if (operator == Operator.GREATER_THAN) {
            return delta > tolerance;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            // Deltas down to just above -1e-8 pass, so 0.3 >= 0.1 + 0.2 holds even though the sum
            // is slightly larger.
            return delta > -tolerance;
        } else if (operator == Operator.LESS_THAN) {
            return delta < -tolerance;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return delta < tolerance;
        } else {
            return null;
        }
    }

    private static Boolean compareStrings(String resolvedValue, Operator operator, String value, boolean asVersion) {
        Logger.verbose(TAG, STRINGS[58] + operatorName(operator) + STRINGS[57] + resolvedValue + STRINGS[56] + value);

        // Regex operators ignore asVersion and run on the raw strings.
        if (operator == Operator.MATCHES) {
            return matchesRegex(resolvedValue, value);
        } else if (operator == Operator.NOT_MATCHES) {
            Boolean match = matchesRegex(resolvedValue, value);
            return match == null ? null : !match;
        }

        try {
            // Outside version mode only equality is defined, compared through toLowerCase in the
            // default locale; ordering operators on plain strings give null.
            if (!asVersion) {
                // Compare case-insensitive
                if (operator == Operator.EQUALS) {
                    return resolvedValue.toLowerCase().equals(value.toLowerCase());
                } else if (operator == Operator.NOT_EQUALS) {
                    return !resolvedValue.toLowerCase().equals(value.toLowerCase());
                } else {
                    return null;
                }
            } else {
                // Compare as versions
                if (operator == Operator.EQUALS) {
                    // In version mode all six comparisons are answered from the sign returned by
                    // compareVersions.
                    return compareVersions(resolvedValue, value) == 0;
                } else if (operator == Operator.NOT_EQUALS) {
                    return compareVersions(resolvedValue, value) != 0;
                } else if (operator == Operator.GREATER_THAN) {
                    return compareVersions(resolvedValue, value) > 0;
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(resolvedValue, value) >= 0;
                } else if (operator == Operator.LESS_THAN) {
                    return compareVersions(resolvedValue, value) < 0;
                } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(resolvedValue, value) <= 0;
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            // compareVersions throws NumberFormatException when a found token does not parse as an
            // int; that is logged here and the comparison gives null.
            Logger.error(TAG, STRINGS[55], e);
            return null;
        }
    }

    private static Boolean matchesRegex(String resolvedValue, String value) {
        try {
            // The pattern is compiled on each call, case-insensitively, and matches() requires the
            // whole string to match, so pattern "ab" does not match "xaby". An invalid pattern
            // gives null, which NOT_MATCHES passes through instead of negating.
            Pattern pattern = Pattern.compile(value, Pattern.CASE_INSENSITIVE);

            return pattern.matcher(resolvedValue).matches();
        } catch (PatternSyntaxException e) {
            Logger.info(TAG, STRINGS[0] + value);
            return null;
        }

    }

    /**
     * Collect the keys which are referenced by this condition, including those referenced by group rules.
     * @param keys Set to add keys to.
     * @param env Evaluation environment, used for string templates.
     */
    private void collectKeys(Set<String> keys, Environment env) {
        if ((value != null) && (valueType == ValueType.GROUP)) {
            // Collect keys referenced by nested conditions
            for (Condition condition : (List<Condition>) value) {
                if (condition != null) {
                    condition.collectKeys(keys, env);
                }
            }
        } else {
            // For a non-group condition the key is the URL built from the property's looked-up
            // value, not the property name; sources other than PropertySource contribute nothing,
            // and the compareTo test drops an empty result.
            final String key = resolveReference(env);
            if (key != null && 0 != "".compareTo(key)) {
                keys.add(key);
            }
        }
    }

    private String resolveReference(Environment env) {
        try {
            if (!(source instanceof PropertySource)) {
                return null;
            }

            String rawValue = null;
            String propertyName = ((PropertySource) source).getPropertyName();
            if (propertyName != null) {
                // The looked-up value is cast to String, so a non-String value raises
                // ClassCastException, which rethrow passes on.
                rawValue = (String) env.getLookup().get(propertyName);
            }

            if (rawValue == null) {
                // Both a null property name and a missing lookup value end here, so getKeys fails
                // with MissingValueException instead of skipping the condition.
                throw new MissingValueException(STRINGS[6]);
            }

            return buildUrl(rawValue, env.getCustomProperties(), env.getExperimentId());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when any placeholder in the template has no custom property; otherwise the
     * filled text is parsed as a URL, so a malformed result surfaces as MalformedURLException
     * through rethrow, and the experiment id is added as a query parameter.
     */
    public static String buildUrl(String template, Map<String, Object> customProperties, int experimentId) {
        try {
            String url = fillTemplate(template, customProperties);
            if (url == null) {
                return null;
            }

            return appendQuery(new URL(url), STRINGS[24], Integer.toString(experimentId)).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Replaces each placeholder match with the URL-encoded text of the custom property named by
     * group 1, and returns null as soon as one is missing; customProperties must be non-null
     * whenever the template contains a match.
     */
    static String fillTemplate(String template, Map<String, Object> customProperties) {
        try {
            Pattern replacePattern = Pattern.compile(STRINGS[53]);
            String filled = template;

            Matcher matcher = replacePattern.matcher(filled);
            while(matcher.find()) {
                Object customProperty = customProperties.get(matcher.group(1));
                if (customProperty == null) {
                    return null;
                }

                String replacement = URLEncoder.encode(customProperty.toString(), STRINGS[54]);

                // replaceFirst resets the matcher and replaces the first match in the whole
                // string, then leaves start(0) at that match, so pos lands at the end of the
                // inserted text.
                filled = matcher.replaceFirst(replacement);

                int pos = matcher.start(0) + replacement.length();
                // A fresh matcher whose region starts at pos keeps find from rescanning inserted
                // text; for a match at index 10 with a 3-character replacement, scanning resumes
                // at index 13.
                matcher = replacePattern.matcher(filled);
                matcher.region(pos, filled.length());
            }

            return filled;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static URL appendQuery(URL url, String name, String value) {
        try {
            // The new URL is built from url.toString() plus the encoded name and value, with the
            // separator chosen by whether the URL already has a non-empty query.
            String existingQuery = url.getQuery();
            String separator = existingQuery != null && existingQuery.length() != 0 ? "" : "";

            String queryPartToAdd = separator + URLEncoder.encode(name, STRINGS[52]) + "" + URLEncoder.encode(value, STRINGS[51]);

            return new URL(url.toString() + queryPartToAdd);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a new Set containing Strings used as keys in this condition or any subconditions.
     * Will be an empty set if no keys are used.
     */
    public Set<String> getKeys(Environment env) {
        Set<String> keys = new HashSet<String>();
        // Exceptions from resolveReference, such as a missing property value, propagate unchecked
        // to the caller of getKeys.
        collectKeys(keys, env);
        return keys;
    }

    /**
     * Compare two version strings.
     * @param lhs left side of ordering operation
     * @param rhs right side of ordering operation
     * @return &lt;0 if lhs&lt;rhs, 0 if they are equal, &gt;0 if lhs&gt;rhs
     */
    static int compareVersions(String lhs, String rhs) {
        // Walks both strings token by token with versionPattern, parsing each found token as an
        // int and using 0 for a side that has run out; it stops at the first differing pair or
        // when both sides are exhausted. So tokens 1, 2 against 1, 2, 0 give 0, and 1, 10 against
        // 1, 9 give 1, since tokens compare numerically.
        Matcher matchLhs = versionPattern.matcher(lhs);
        Matcher matchRhs = versionPattern.matcher(rhs);

        boolean lhsFound = true;
        boolean rhsFound = true;

        // Both flags start true so at least one round always runs, and two empty inputs compare
        // equal.
        while (lhsFound || rhsFound) {
            int leftValue = 0;
            lhsFound = matchLhs.find();
            if (lhsFound) {
                String token = matchLhs.group();
                leftValue = Integer.parseInt(token);
            }

            int rightValue = 0;
            rhsFound = matchRhs.find();
            if (rhsFound) {
                String token = matchRhs.group();
                rightValue = Integer.parseInt(token);
            }

            if (leftValue < rightValue) {
                return -1;
            }

            if (leftValue > rightValue) {
                return 1;
            }
        }

        return 0;
    }

    private Boolean evaluateList(Object resolvedValue, boolean asVersion) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List<Object> list = (List<Object>) value;

        if (resolvedValue == null) {
            Logger.info(TAG, STRINGS[12]);
            return null;
        }

        Logger.verbose(TAG, STRINGS[14] + operatorName(operator) + STRINGS[11] + resolvedValue + STRINGS[15] + list);

        // result starts false and becomes null at each null operand or undetermined comparison,
        // but a later match still sets it to true; a later non-match leaves it as it is.
        Boolean result = false;

        for (Object operand : list) {
            if (operand == null) {
                result = null;
                Logger.verbose(TAG, STRINGS[8] + resolvedValue + STRINGS[9]);
                continue;
            }

            // equals catches same-type matches cheaply; compareValues then handles cross-type
            // cases such as Integer 3 against Double 3.0, which equals rejects.
            if (resolvedValue.equals(operand)) {
                result = true;
                Logger.verbose(TAG, STRINGS[10] + resolvedValue + STRINGS[13] + operand);
                break;
            }
            Boolean current = compareValues(resolvedValue, Operator.EQUALS, operand, asVersion);
            if (current == null) {
                result = null;
                continue;
            }
            if (current) {
                result = true;
                break;
            }
        }

        // With list [null, "b"] and resolved "b" the result is true, so IN gives true and NOT_IN
        // false; with list ["a", null] and resolved "c" it ends null, so IN and NOT_IN both give
        // null.
        if (result == null) {
            return null;
        }
        if (operator == Operator.NOT_IN) {
            return !result;
        } else if (operator == Operator.IN) {
            return result;
        } else {
            return null;
        }
    }

    private Boolean evaluateSet(Object resolvedValue) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }

        Set<String> set = (Set<String>) value;

        if (resolvedValue == null) {
            Logger.info(TAG, STRINGS[30]);
            return null;
        }

        Logger.verbose(TAG, STRINGS[31] + operatorName(operator) + STRINGS[28] + resolvedValue + STRINGS[29] + set);
        // resolvedValue must be a Set, or this cast throws ClassCastException out of evaluate; the
        // intersection is taken on a copy so the stored set is untouched, an empty intersection
        // gives false, and null elements on both sides count as shared.
        Set<String> resolvedValueSet = (Set<String>) resolvedValue;

        Set<String> intersectedSet = new HashSet<String>(set);
        intersectedSet.retainAll(resolvedValueSet);
        return new Boolean(!intersectedSet.isEmpty());
    }

    private Boolean evaluateGroup(Environment environment) {
        if (valueType != ValueType.GROUP) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }

        List<Condition> group = (List<Condition>) value;

        // An empty group is undetermined for every group operator.
        if (group.size() < 1) {
            Logger.debug(TAG, STRINGS[22]);
            return null;
        }

        // Children are evaluated in order; a false child ends the loop with false even after
        // earlier null children, while nulls with no false leave the result null: [true, null]
        // gives null and [null, false] gives false.
        if (operator == Operator.AND) {
            Boolean allTrue = true;
            for (Condition condition : group) {
                if (condition == null) {
                    allTrue = null;
                    continue;
                }

                Boolean result = condition.evaluate(environment);
                if (result == null) {
                    allTrue = null;
                    continue;
                }
                if (!result) {
                    allTrue = false;
                    break;
                }
            }

            return allTrue;
        } else if (operator == Operator.OR) {
            // Mirrors AND with true as the deciding result: [null, true] gives true and [false,
            // null] gives null.
            Boolean anyTrue = false;
            for (Condition condition : group) {
                if (condition == null) {
                    anyTrue = null;
                    continue;
                }

                Boolean result = condition.evaluate(environment);
                if (result == null) {
                    anyTrue = null;
                    continue;
                }
                if (result) {
                    anyTrue = true;
                    break;
                }
            }

            return anyTrue;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one child; a null slot or an undetermined child gives null rather
            // than a negation.
            if (group.size() != 1) {
                Logger.error(TAG, STRINGS[20]);
                return null;
            }

            Condition condition = group.get(0);
            if (condition == null) {
                return null;
            }
            Boolean result = condition.evaluate(environment);
            if (result == null) {
                return null;
            }

            return !result;
        } else if (operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
            if (group.size() != 1) {
                Logger.error(TAG, STRINGS[21] + operatorName(operator) + STRINGS[23]);
                return null;
            }

            Condition condition = group.get(0);
            if (condition == null) {
                return operator == Operator.IS_NULL;
            }
            Boolean result = condition.evaluate(environment);
            if (result == null) {
                return operator == Operator.IS_NULL;
            }

            return operator != Operator.IS_NULL;
        } else {
            return null;
        }
    }

    private Boolean evaluateRule(Lookup lookup) {
        // A String value is used as a lookup key, or as operator text for the operator checks,
        // never as a value to compare.
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_UNSET) {
                return lookupValue((String) value, lookup) == null;
            } else if (operator == Operator.IS_SET) {
                return lookupValue((String) value, lookup) != null;
            } else if (operator == Operator.HAS_KEY) {
                return hasKey((String) value, lookup);
            } else if (operator == Operator.LACKS_KEY) {
                return !hasKey((String) value, lookup);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                return parseOperator((String) value) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String) value) == Operator.UNKNOWN;
            } else {
                Logger.error(TAG, STRINGS[19] + operatorName(operator));
                return null;
            }
        } else {
            // A null or numeric value counts as an absent key: IS_UNSET, LACKS_KEY and
            // IS_UNKNOWN_OPERATOR give true, and their opposites false.
            if (operator == Operator.IS_UNSET || operator == Operator.LACKS_KEY) {
                return true;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return true;
            } else if (operator == Operator.IS_SET || operator == Operator.HAS_KEY || operator == Operator.IS_KNOWN_OPERATOR) {
                return false;
            } else {
                Logger.error(TAG, STRINGS[18] + operatorName(operator));
                return null;
            }
        }
    }

    /**
     * Callers must already have checked that source is non-null, as evaluate and toJsonRule do;
     * only VALUE, LIST and SET conditions can be resolved, and any other type throws
     * IllegalStateException.
     */
    private Object resolveValue(Environment env) {
        Object resolved;

        if (valueType == ValueType.VALUE || valueType == ValueType.LIST || valueType == ValueType.SET) {
            resolved = source.resolve(env);

            if (resolved == null) {
                if (valueType == ValueType.VALUE || valueType == ValueType.LIST || valueType == ValueType.SET) {
                    // A null resolution notifies the source before the null is handed back to the
                    // caller.
                    source.onValueMissing();
                }
            }
        } else {
            throw new IllegalStateException(STRINGS[1]);
        }

        return resolved;
    }

    static Object lookupValue(String key, Lookup lookup) {
        // hasKey is checked first so an absent key returns null without calling get; a key present
        // with a null value is logged at debug level and also returns null.
        if (!hasKey(key, lookup)) {
            return null;
        }

        try {
            Object value = lookup.get(key);
            if (value == null) {
                Logger.debug(TAG, STRINGS[25] + key);
            }

            return value;
        } catch (RuntimeException e) {
            Logger.error(TAG, STRINGS[27] + key, e);
            Logger.debug(TAG, STRINGS[26] + key);
            return null;
        }
    }

    private static boolean hasKey(String key, Lookup lookup) {
        // Presence comes only from lookup.contains, so a key mapped to null still counts as
        // present for HAS_KEY.
        boolean result = lookup.contains(key);

        if (!result) {
            Logger.debug(TAG, STRINGS[59] + key + STRINGS[60]);
        }

        return result;
    }

    static ValueType typeOf(Operator op) {
        // Operators absent from operatorTypes, UNKNOWN among them, map to INVALID, which fromJson
        // stores and evaluate answers with null.
        if (!operatorTypes.containsKey(op)) {
            Logger.error(TAG, STRINGS[3] + op + STRINGS[2]);
            return ValueType.INVALID;
        }

        return operatorTypes.get(op);
    }

    static Operator parseOperator(String input) {
        // Unknown input is logged and returned as UNKNOWN, so callers such as evaluateRule can
        // compare against it instead of catching an error.
        Operator op = Operator.fromString(input);
        if (op == Operator.UNKNOWN) {
            Logger.warn(TAG, STRINGS[16] + input + STRINGS[17]);
        }
        return op;
    }

    static String operatorName(Operator op) {
        // UNKNOWN is logged as an error but its toString is still returned for use in JSON and log
        // text.
        if (op == Operator.UNKNOWN) {
            Logger.error(TAG, STRINGS[4] + op + STRINGS[5]);
        }
        return op.toString();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not,
        // propagates unchanged; the RuntimeException return type lets call sites write throw
        // rethrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
