/*
 * Serializable response holding result, resultDesc and a QrcodeData. toString prints all three,
 * nesting the data's own toString.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class QrcodeWork implements Serializable {
    private static final long serialVersionUID = 1L;

    public String result;
    public String resultDesc;
    public QrcodeData  data;
    
    @Override
    public String toString() {
        return "QrcodeWork [result=" + result + ", resultDesc=" + resultDesc + ", data=" + data + "]";
    }
    
}
