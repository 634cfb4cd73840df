/*
 * Holds the outcome of a settings request: a success or failure status plus a list of typed
 * configuration items, each wrapping a JSON object. Results are built only through the static
 * factories, which also set whether the items came from a list. ItemType.fromString maps type
 * strings to enum values. Each item's accessors read fields from its JSON and return null instead
 * of throwing when the JSON is absent or a key is missing or of the wrong type.
 */
package recording;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResult {
    public static class ConfigItem {
        public enum ItemType {
            QUOTA_EXCEEDED,
            USER_QUOTA_EXCEEDED,
            APP_QUOTA_EXCEEDED,
            BLOCK_RECORDING,
            PAUSE_RECORDING,
            START_NEW_SESSION,
            SDK_VERSION_BLOCKED,
            DASHBOARD_URL,
            FILTERS,
            RECORDING_CONDITION_THRESHOLD,
            RECORDING_CONDITIONS,
            SESSIONS_TRIGGERED,
            SUSPEND_RECORDING,
            EXTRA_QS_PARAMS;

            /**
             * The substring checks run before the switch, so any string containing "FILTERS|"
             * anywhere, e.g. "FILTERS|abc", yields FILTERS whatever follows. A bare "FILTERS"
             * without the bar falls through to null. A null argument throws NullPointerException
             * at contains.
             */
            public static ItemType fromString(String s) {
                if (s.contains("FILTERS|")) {
                    return FILTERS;
                }

                if (s.contains("RECORDING_CONDITIONS|")) {
                    return RECORDING_CONDITIONS;
                }

                switch (s) {
                    case "QUOTA_EXCEEDED":
                    // Both spellings map to the same QUOTA_EXCEEDED value.
                    case "MOBILE_QUOTA_EXCEEDED":
                        return QUOTA_EXCEEDED;
                    case "USER_QUOTA_EXCEEDED":
                        return USER_QUOTA_EXCEEDED;
                    case "APP_QUOTA_EXCEEDED":
                        return APP_QUOTA_EXCEEDED;
                    case "BLOCK_RECORDING":
                        return BLOCK_RECORDING;
                    case "EXTRA_QS_PARAMS":
                        return EXTRA_QS_PARAMS;
                    case "PAUSE_RECORDING":
                        return PAUSE_RECORDING;
                    case "SUSPEND_RECORDING":
                        return SUSPEND_RECORDING;
                    case "START_NEW_SESSION":
                        return START_NEW_SESSION;
                    case "SDK_VERSION_BLOCKED":
                        return SDK_VERSION_BLOCKED;
                    case "DASHBOARD_URL":
                        return DASHBOARD_URL;
                    case "RECORDING_CONDITION_THRESHOLD":
                        return RECORDING_CONDITION_THRESHOLD;
                    case "SESSIONS_TRIGGERED":
                        return SESSIONS_TRIGGERED;
                }

                // Unrecognised strings yield null rather than an exception, so callers must
                // null-check the type.
                return null;
            }
        }

        private final SettingsResult.ConfigItem.ItemType type;
        private final JSONObject json;

        public ConfigItem(SettingsResult.ConfigItem.ItemType type, JSONObject json) {
            this.type = type;
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        /**
         * Boxed Integer lets null mean either no JSON or a key that is missing or not convertible
         * to an int.
         */
        public Integer getInt(String key) {
            if (json != null) {
                try {
                    return json.getInt(key);
                } catch (JSONException exception) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Duplicate ids in the "sessionIDs" array collapse in the set. One bad element discards
         * the whole set and returns null, never a partial result.
         */
        public Set<Integer> getSessionIds() {
            if (json != null) {
                try {
                    Set<Integer> sessionIds = new HashSet<>();
                    JSONArray value = json.getJSONArray("sessionIDs");
                    for (int i = 0; i < value.length(); i++) {
                        sessionIds.add(value.getInt(i));
                    }
                    return sessionIds;
                } catch (JSONException exception) {
                    return null;
                }
            } else {
                return null;
            }
        }

        public String getString(String key) {
            if (json != null) {
                try {
                    return json.getString(key);
                } catch (JSONException exception) {
                    return null;
                }
            }
            return null;
        }

        public ItemType getType() {
            return type;
        }
    }

    public enum Status {Success, Failure}

    ;

    private final SettingsResult.Status status;
    private final List<ConfigItem> items;
    private final boolean fromList;

    private SettingsResult(Status status, List<ConfigItem> items, boolean fromList) {
        this.status = status;
        this.items = items;
        this.fromList = fromList;
    }

    public static SettingsResult failure() {
        return new SettingsResult(Status.Failure);
    }

    public static SettingsResult success() {
        return new SettingsResult(Status.Success);
    }

    /**
     * The only factory that sets fromList to true. The list reference is stored as given, so an
     * empty list here is still distinguishable from the bare factories by isFromList.
     */
    public static SettingsResult successWithItems(List<ConfigItem> items) {
        return new SettingsResult(Status.Success, items, true);
    }

    public List<ConfigItem> getItems() {
        return items;
    }

    public boolean isFromList() {
        return fromList;
    }

    public boolean isFailure() {
        return this.status == Status.Failure;
    }

    public boolean isSuccess() {
        return this.status == Status.Success;
    }

    /**
     * Supplies a fresh empty list so that getItems never returns null for failure() or success()
     * results.
     */
    private SettingsResult(Status status) {
        this(status, new ArrayList<ConfigItem>(), false);
    }
}
