package app.obs;

import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSource;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Commands for one OBS source (input or scene) by name, as ObsConnection.getSource and
 * getFilterSource hand them out: settings (browser URL, image file), volume, item visibility in
 * a scene, and the source's filters. Each command is sent in the running protocol's form.
 */
public final class ObsSourceControl {
    private final String name;

    ObsSourceControl(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    private void setSetting(String key, Object value) {
        JSONObject settings = new JSONObject();
        settings.put(key, value);
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("inputName", name);
            data.put("inputSettings", settings);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetInputSettings", data));
        } else {
            ObsRequest request = new ObsRequest("SetSourceSettings");
            request.putString("sourceName", name);
            request.putObject("sourceSettings", settings);
            ObsConnection.getInstance().queueCommand(request);
        }
    }

    /**
     * Browser source: loads the URL.
     */
    public void setUrl(String url) {
        setSetting("url", url);
    }

    /**
     * Image source: shows the image file.
     */
    public void setImage(String path) {
        setSetting("file", path);
    }

    /**
     * Volume as a fraction (1.0 = 100 %).
     */
    public void setVolume(float volume) {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("inputName", name);
            data.put("inputVolumeMul", volume);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetInputVolume", data));
        } else {
            ObsRequest request = new ObsRequest("SetVolume");
            request.putString("source", name);
            request.putFloat("volume", volume);
            ObsConnection.getInstance().queueCommand(request);
        }
    }

    /**
     * Shows or hides this source's item in the scene.
     */
    public void setVisible(String scene, boolean visible) {
        item(scene).setVisible(visible);
    }

    public void toggleVisible(String scene) {
        item(scene).toggle();
    }

    private ObsSource item(String scene) {
        return ObsConnection.getInstance().getScene(scene).getItem(name).inScene(scene);
    }

    /**
     * The named filter of this source (known or not: OBS reports a wrong name itself).
     */
    public ObsFilter2 getFilter(String filterName) {
        return new ObsFilter2(filterName, name);
    }

    public ObsFilter2 setFilterName(String filterName) {
        return getFilter(filterName);
    }

    /**
     * The filters known for this source: of the scene item, else the input, else the scene (as
     * the listener stores them).
     */
    public ArrayList<ObsFilter2> getFilters() {
        ObsConnection obs = ObsConnection.getInstance();
        ObsSource source = obs.findSource(name);
        if (source != null && !source.getFilters().isEmpty()) {
            return source.getFilters();
        }
        ObsAudioSource input = obs.findAudioSource(name);
        if (input != null && !input.getFilters().isEmpty()) {
            return input.getFilters();
        }
        return obs.getScene(name).getSceneItems();
    }
}
