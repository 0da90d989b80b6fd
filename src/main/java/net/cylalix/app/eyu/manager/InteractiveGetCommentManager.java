/*
 * Requests one page of comments for a business item and hands the reply text back unparsed.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveGetCommentManager extends
        AbstractWebLoadManager<String> {
    
    public void getComment(String businessId, String businessSubId, String businessSubType, int currentPage) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("businessType", "6");
            bodyJSON.put("businessSubId", businessSubId);
            bodyJSON.put("businessSubType", businessSubType);
            // Paging goes in a nested pageInfo object with a fixed pageSize of 10. For example,
            // currentPage 2 sends {"currPage":2,"pageSize":10}, with the page kept as a JSON
            // number.
            JSONObject pageJSON = new JSONObject();
            pageJSON.put("currPage", currentPage);
            pageJSON.put("pageSize", 10);
            bodyJSON.put("pageInfo", pageJSON);
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_GET_COMMENT, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }

}
