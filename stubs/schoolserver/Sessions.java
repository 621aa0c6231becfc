/*
 * Part of the stand-in school server: the tokens it issued. A user token comes from the cloud login, a
 * school token from logging into one of the account's schools; calls without a valid one are refused
 * with HTTP 403, as the app's HTTP layer expects of an expired login.
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Sessions {

    static class Forbidden extends RuntimeException {
        Forbidden(String msg) {
            super(msg);
        }
    }

    /** A login into one school: the account, the school and the user id it has there. */
    public static class SchoolSession {
        public final String kid;
        public final String schoolCode;
        public final int userId;

        SchoolSession(String kid, String schoolCode, int userId) {
            this.kid = kid;
            this.schoolCode = schoolCode;
            this.userId = userId;
        }
    }

    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, SchoolSession> schoolTokens = new HashMap<>();

    String openUser(String kid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        userTokens.put(token, kid);
        return token;
    }

    String openSchool(String kid, String schoolCode, int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        schoolTokens.put(token, new SchoolSession(kid, schoolCode, userId));
        return token;
    }

    void close(String schoolToken) {
        schoolTokens.remove(schoolToken);
    }

    JsonObject account(SchoolServer server, String token) {
        String kid = token == null ? null : userTokens.get(token);
        if (kid == null) {
            throw new Forbidden("invalid user token");
        }
        for (JsonElement account : server.data.getAsJsonArray("accounts")) {
            if (kid.equals(account.getAsJsonObject().get("kid").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        throw new Forbidden("no such account");
    }

    SchoolSession school(String code, String token) {
        SchoolSession session = token == null ? null : schoolTokens.get(token);
        if (session == null || !session.schoolCode.equals(code)) {
            throw new Forbidden("invalid school token");
        }
        return session;
    }
}
