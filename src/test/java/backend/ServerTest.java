package backend;

import com.galsatix.smartpark.helper.JsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test base: the server stand-in on a free port for the test class, with the app pointed at it. */
public abstract class ServerTest {

    protected static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and start answers the port it bound, so the
        // property below gets the real one.
        port = BackendServer.start(0);
        // Set before any test builds a URL from it. The trailing slash lets callers append paths
        // such as "form/echo".
        System.setProperty("qjtc.server", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /**
     * Logs the user with this token in as the H5 login page does: the bridge's key-value store
     * (JsHelper type 15), token then userInfo, which holds userId, mobile and userName of the
     * server data's user with that token (userId "0" for a token the data lacks). Answers userInfo.
     */
    public static JSONObject logIn(String token) throws Exception {
        JSONArray users = BackendServer.data().getJSONArray("users");
        JSONObject info = new JSONObject().put("userId", "0");
        // There is no break, so if two users share the token, the last one's fields win.
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("token").equals(token)) {
                info.put("userId", user.get("userId")).put("mobile", user.get("mobile")).put("userName", user.get("userName"));
            }
        }
        // The token is stored before userInfo, the same order the login page uses.
        for (String[] kv : new String[][]{{"token", token}, {"userInfo", info.toString()}}) {
            new JsHelper().PluginTestFunction(null, new JSONArray().put("kv").put(new JSONObject()
                    .put("type", 15).put("operation", "add").put("key", kv[0]).put("value", kv[1]).toString()));
        }
        return info;
    }
}
