/*
 * Fetches a homework file path by appending the resource id to the endpoint URL with an empty
 * parameter map, and returns the reply text unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class HomeWorkFilePathManager extends AbstractWebLoadManager<String> {
    
    public void getFilePath(String resId){
        
        Map<String, String> map=new HashMap<String, String>();
        startLoad(HttpActions.HOMEWORK_FILE_PATH + resId,map);
    }

    @Override
    protected String paserJSON(String json) {
        return json;
    }

}
