package standin;

import java.util.List;
import java.util.Map;

/** One call of the backend stand-in: its params (query and form body) and the signed-in user its token names. */
public class Call {
    public final Backend db;
    public final Map<String, String> params;

    Call(Backend db, Map<String, String> params) {
        this.db = db;
        this.params = params;
    }

    /** A param, "" when not sent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A param that must be sent and not empty. */
    public String need(String name, String msg) throws Backend.Refusal {
        String v = p(name);
        if (v.trim().isEmpty()) {
            throw new Backend.Refusal("error", msg);
        }
        return v;
    }

    /** The user whose token is sent: non_login for none or an unknown one, other_login for one a newer login replaced. */
    public Map<String, Object> user() throws Backend.Refusal {
        String token = p("token");
        String id = db.tokens.get(token);
        if (id == null) {
            throw new Backend.Refusal("non_login", "登录失效，请重新登录");
        }
        Map<String, Object> u = db.users.get(id);
        if (!token.equals(u.get("_token"))) {
            throw new Backend.Refusal("other_login", "您的账号已在其他设备登录，请重新登录");
        }
        return u;
    }

    public String userId() throws Backend.Refusal {
        return (String) user().get("_id");
    }

    /** The answer of a call that only reports: ds[0].msg. */
    public static List<Map<String, Object>> msg(String msg) {
        return List.of(Map.of("msg", msg));
    }

    public static Backend.Refusal fail(String msg) {
        return new Backend.Refusal("error", msg);
    }
}
