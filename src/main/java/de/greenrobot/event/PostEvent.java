/*
 * Holds a string tag, objects keyed by int and an optional Bundle in one mutable instance; each
 * put method returns this instance so calls chain, and getters return null for anything never set.
 */
package de.greenrobot.event;

import android.os.Bundle;
import android.util.SparseArray;

public class PostEvent {
    private SparseArray<Object> objects = new SparseArray<Object>();
    private String tag;
    private Bundle bundle;
    
    public PostEvent putEvent(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }
    
    /**
     * Reusing a key replaces the object stored under it.
     */
    public PostEvent putObject(int tag, Object object) {
        objects.put(tag, object);
        return this;
    }
       
    public Object getObject( int tag) {
        return objects.get(tag);
    }
    
    public PostEvent putBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }
    
    public Bundle getBundle( ) {
        return bundle;
    }
}
