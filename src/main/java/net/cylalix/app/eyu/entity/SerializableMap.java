package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Lets a Map<String,String> go where a Serializable is needed. The map is held by reference, so
 * serialization only works if the map's own class is serializable.
 */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public SerializableMap() {
    }

    public SerializableMap(Map<String, String> map) {
        this.map = map;
    }

}
