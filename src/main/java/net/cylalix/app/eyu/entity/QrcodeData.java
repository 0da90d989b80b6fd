/*
 * Serializable wrapper around one ResCodeInfo. ResCodeInfo defines no toString, so it prints in
 * default object form.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class QrcodeData implements Serializable {
    
    public ResCodeInfo resCodeInfo;

    @Override
    public String toString() {
        return "QrcodeData [resCodeInfo=" + resCodeInfo + "]";
    }
    
}
