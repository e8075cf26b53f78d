/*
 * Answers the app's calls made before login from the data files that State holds in memory. The
 * backend-URL file goes out as raw JSON. Force-update and locale data are picked by the platform,
 * client or langCode parameter, and the call is refused with 400 when that entry is absent. Each
 * locale text is wrapped into a one-element array. Auto-login reports are appended under the State
 * lock as rows numbered from the table's size.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Calls the app makes before anyone logs in: the base-URL config file, force-update config,
 * supported locales, locale strings and the auto-login diagnostics log.
 */
final class StartupRoutes {
    private final State state;

    StartupRoutes(State state) {
        this.state = state;
    }

    /**
     * GET /backend_api_url.json (at the config hosts). Raw JSON, no envelope: region key ->
     * {"AndroidBackendApiUrl": base}. The app then calls base + "/api/v1/...".
     */
    Reply backendConfig(Received r) {
        return Reply.json(200, state.object("backend_api_url"));
    }

    /** GET .../content/get-mobile-force-update-config?platform=android: that platform's entry. */
    Reply forceUpdate(Received r) {
        String platform = r.param("platform");
        JsonObject all = state.object("force_update");
        if (platform == null || !all.has(platform)) {
            return Reply.fail(400, "No update configuration for platform " + platform, null);
        }
        return Reply.ok("OK", all.getAsJsonObject(platform));
    }

    /** GET .../content/getAvailableI18nLocales?client=android: data is an array of locale tags. */
    Reply supportedLocales(Received r) {
        String client = r.param("client");
        JsonObject clients = state.object("locales").getAsJsonObject("clients");
        if (client == null || !clients.has(client)) {
            return Reply.fail(400, "Unknown client " + client, null);
        }
        return Reply.ok("OK", clients.getAsJsonArray(client));
    }

    /**
     * GET .../content/getI18nMessages?version=android&langCode=en-US: data is {key: [text]}. The
     * app keeps this map as its language table and reads value.get(0) of a key, falling back to
     * its bundled res string for keys that are missing; so each text goes out as a one-element
     * array, and a locale without strings gets an empty table. Data files may hold plain texts or
     * arrays.
     */
    Reply localeStrings(Received r) {
        String lang = r.param("langCode");
        JsonObject strings = state.object("locales").getAsJsonObject("strings");
        if (lang == null) {
            return Reply.fail(400, "No messages for locale " + lang, null);
        }
        JsonObject out = new JsonObject();
        for (var e : (strings.has(lang) ? strings.getAsJsonObject(lang) : new JsonObject()).entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                out.add(e.getKey(), v);
            } else {
                JsonArray one = new JsonArray();
                one.add(v);
                out.add(e.getKey(), one);
            }
        }
        return Reply.ok("OK", out);
    }

    /**
     * POST .../debugging/temporaryAutologinLog with autologinInfo, isSuccess, failedReason: stored as
     * a row of table "autologinLog"; data echoes the stored row (the app prints data.toString()).
     */
    Reply autologinLog(Received r) {
        JsonObject row = new JsonObject();
        synchronized (state) {
            row.addProperty("id", state.rows("autologinLog").size() + 1);
            row.addProperty("host", r.host);
            row.addProperty("autologinInfo", r.param("autologinInfo"));
            row.addProperty("isSuccess", r.param("isSuccess"));
            row.addProperty("failedReason", r.param("failedReason"));
            row.addProperty("receivedAt", r.receivedAtMillis);
            state.addRow("autologinLog", row);
        }
        return Reply.ok(state.message("logRecorded"), row);
    }
}
