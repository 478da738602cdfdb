/*
 * Parses a config node from JSON into unmodifiable lists of sources and child parameter entries
 * plus two condition lists, and writes it back in the same shape. It also derives a 30-bit bucket
 * number from the sources. computeHash creates an outer digest and calls digestEntries, which
 * hashes each source separately and feeds each result into the outer digest. The last four bytes
 * of the outer digest give the value. Each hashing failure it catches is logged and yields null
 * instead of an exception.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedPayload implements ItemListProvider, ConfigNode {
    private static final String TAG = SignedPayload.class.getSimpleName();

    private static final String[] strings = new String[]{
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""),
    };

    private final List<ObjectBase> sources;
    private final ExperimentConfigList primaryInfo;
    private final ExperimentConfigList secondaryInfo;
    private final List<ParamSource> entries;
    private final List<ConfigNode> children;

    private SignedPayload(
            List<ObjectBase> sources,
            ExperimentConfigList primaryInfo,
            ExperimentConfigList secondaryInfo,
            List<ParamSource> entries
    ) {
        // The lists passed in are built locally in fromJson and are not referenced elsewhere, so
        // their contents cannot change after construction.
        this.sources = Collections.unmodifiableList(sources);
        this.primaryInfo = primaryInfo;
        this.secondaryInfo = secondaryInfo;
        this.entries = Collections.unmodifiableList(entries);
        // The entries are copied into a list typed as ConfigNode so getChildren can return them as
        // tree children without a cast.
        this.children = Collections.unmodifiableList(new ArrayList<ConfigNode>(entries));
    }

    // Strings are stored XOR-encoded and decoded once on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Same five-position key cycle as the other decode routines, with this class's own
            // keys.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    public static SignedPayload fromJson(JSONObject json, ConfigHolder configHolder) throws JSONException {
        List<ObjectBase> sources = new ArrayList<>();
        // optJSONArray returns null for a missing or non-array key, so a payload without sources
        // yields an empty list. An element that is not an object makes getJSONObject throw
        // JSONException.
        JSONArray defSource = json.optJSONArray(strings[1]);
        if (defSource != null) {
            for (int n = 0; n < defSource.length(); ++n) {
                JSONObject o = defSource.getJSONObject(n);
                ObjectBase source = ObjectBase.fromJson(o);
                sources.add(source);
            }
        }

        ExperimentConfigList primary = ExperimentConfigList.fromJson(json, configHolder);
        ExperimentConfigList secondary = ExperimentConfigList.fromJson(json, configHolder);

        List<ParamSource> entries = new ArrayList<>();
        // Handled like the sources: a missing array means no entries.
        JSONArray entrySource = json.optJSONArray(strings[0]);
        if (entrySource != null) {
            for (int n = 0; n < entrySource.length(); ++n) {
                JSONObject object = entrySource.getJSONObject(n);
                ParamSource entry = ParamSource.fromJson(object, configHolder);
                entries.add(entry);
            }
        }
        return new SignedPayload(sources, primary, secondary, entries);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        // Empty lists are left out of the output, and fromJson reads a missing array back as
        // empty, so a round trip keeps them empty.
        if (!sources.isEmpty()) {
            JSONArray definitions = new JSONArray();
            for (ObjectBase source : sources) {
                definitions.put(source.toJson());
            }
            obj.put(strings[7], definitions);
        }

        primaryInfo.toJson(obj);
        secondaryInfo.toJson(obj);
        if (!entries.isEmpty()) {
            JSONArray entryArray = new JSONArray();
            for (ParamSource source : entries) {
                entryArray.put(source.toJson());
            }
            obj.put(strings[8], entryArray);
        }

        return obj;
    }

    public Integer computeHash(String personId, String accountId) {
        // With no sources there is nothing to digest, so null is returned before any digest is
        // created.
        if (sources.isEmpty()) {
            Logger.debug(TAG, strings[17]);
            return null;
        }

        try {
            String usage = "";
            MessageDigest ctx = MessageDigest.getInstance(strings[11]);

            // With an account id, its text bytes are what person sources hash. Otherwise personId
            // must be an even-length hex string, which is parsed to raw bytes.
            if (accountId != null) {
                usage = digestEntries(strings[13], accountId.getBytes(strings[12]), ctx);
            } else {
                usage = digestEntries(personId, hexToBytes(personId), ctx);
            }

            byte[] digest = ctx.digest();
            // Use the last four bytes of the digest
            int index = digest.length - 4;
            // Masking with 0xFF turns each signed byte into 0 to 255, so a byte of -1 becomes 255
            // instead of sign-extending into the higher bits.
            int b0 = digest[index + 0] & 0xFF;
            int b1 = digest[index + 1] & 0xFF;
            int b2 = digest[index + 2] & 0xFF;
            int b3 = digest[index + 3] & 0xFF;

            //  Digests are big-endian, and 30 bits are kept
            int value = (b3 << 0 | b2 << 8 | b1 << 16 | b0 << 24) & 0x3FFFFFFF;

            Logger.debug(TAG, strings[18] + usage + strings[15] + String.valueOf(value));

            // For final bytes FF 00 00 01 the combined value is 0xFF000001 and the mask keeps
            // 0x3F000001; every result falls in 0 to 1073741823.
            return value;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, strings[20], e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, strings[14], e);
        } catch (IllegalArgumentException e) {
            Logger.debug(TAG, strings[19] + e.getMessage());
        } catch (UnsupportedSourceException e) {
            Logger.debug(TAG, strings[16] + e.getMessage());
        }

        return null;
    }

    /**
     * Hashes each source in list order with the inner digest and feeds each inner result into
     * nestedCtx, returning a text trail of the values used, for the debug log. The personId
     * parameter only labels the trail, while person sources hash personIdBytes.
     */
    private String digestEntries(String personId, byte[] personIdBytes, MessageDigest nestedCtx) throws
            NoSuchAlgorithmException, UnsupportedEncodingException, UnsupportedSourceException {
        String usage = "";
        MessageDigest digest = MessageDigest.getInstance(strings[5]);
        for (ObjectBase source : sources) {
            // Account sources hash their own stored account id, not the id passed to computeHash.
            if (source instanceof AccountObject) {
                AccountObject entry = (AccountObject) source;
                String account = entry.getAccountId();
                digest.update(account.getBytes(strings[4]));
                // digest() also resets the inner digest, so the next source is hashed on its own
                // and not on top of this one.
                nestedCtx.update(digest.digest());
                usage += account + strings[3];
            } else if (source instanceof PersonObject) {
                digest.update(personIdBytes);
                nestedCtx.update(digest.digest());
                usage += personId + strings[2];
            } else {
                // Any other source type aborts the whole hash, and computeHash turns this into a
                // null result.
                throw new UnsupportedSourceException(strings[6] + source);
            }
        }

        return usage;
    }

    /**
     * Converts each pair of hex digits to one byte, high digit first, in either letter case; for
     * example "0aF1" gives bytes 0x0A and 0xF1.
     */
    private static byte[] hexToBytes(String hex) {
        String input = hex.replace("", "");
        int len = input.length();
        // An odd length cannot split into digit pairs, so it is rejected before the array is
        // allocated.
        if (len % 2 != 0) {
            throw new IllegalArgumentException(strings[9] + input);
        }

        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int b1 = hexDigit(input.charAt(i));
            int b2 = hexDigit(input.charAt(i + 1));
            // Character.digit returns -1 for any character that is not a hex digit.
            if (b1 == -1 || b2 == -1) {
                throw new IllegalArgumentException(strings[10] + input);
            }

            // Values up to 255 are narrowed to byte, so "ff" is stored as -1.
            bytes[i / 2] = (byte) (b1 * 16 + b2);
        }

        return bytes;
    }

    private static int hexDigit(char digit) {
        return Character.digit(digit, 16);
    }

    @Override
    public List<Condition> getPrimary() {
        return primaryInfo.getAll();
    }

    @Override
    public List<Condition> getSecondary() {
        return secondaryInfo.getAll();
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return children;
    }
}
