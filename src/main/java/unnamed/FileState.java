package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download state of one cp file: 0 new, 1 started, 2 done, -1 failed. A map of states is
 * stored as a JSON object of file name to state, e.g. {"a.ajx":2,"b.ajx":0}.
 */
public class FileState {
    public String fileName = "";
    public int state;

    public FileState() {
    }

    /** The state (0) of the file named by a bundle's JSON. */
    public FileState(String bundleJson) throws JSONException {
        fileName = new JSONObject(bundleJson).optString("fileName");
    }

    public String serialize(Map<String, FileState> states) {
        JSONObject object = new JSONObject();
        try {
            for (FileState fileState : states.values()) {
                object.put(fileState.fileName, fileState.state);
            }
        } catch (JSONException e) {
            AppLogger.getInstance().log("FileState serialize failed", e);
        }
        return object.toString();
    }

    /** Adds the stored states to both; a malformed value adds what was read before the fault. */
    public void parse(String value, Map<String, FileState> states, List<String> names) {
        try {
            JSONObject object = new JSONObject(value);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                FileState fileState = new FileState();
                fileState.fileName = keys.next();
                fileState.state = object.getInt(fileState.fileName);
                states.put(fileState.fileName, fileState);
                names.add(fileState.fileName);
            }
        } catch (JSONException e) {
            AppLogger.getInstance().log("FileState parse failed", e);
        }
    }

    public void add(String bundleJson, Map<String, FileState> states, List<String> names) throws JSONException {
        FileState fileState = new FileState(bundleJson);
        states.put(fileState.fileName, fileState);
        names.add(fileState.fileName);
    }
}
