// Stand-in for the channel framework: login response builder.
package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String session, String channel,
                                               Boolean guest, String others) throws JSONException {
        return new JSONObject().put("uid", uid).put("name", name).put("session", session)
                .put("channel", channel).put("guest", guest).put("others", others);
    }
}
