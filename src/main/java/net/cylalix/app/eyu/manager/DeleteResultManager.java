/*
 * Deletes one score record on the server by sending scoreid as the only parameter; the response
 * text is returned unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class DeleteResultManager extends AbstractWebLoadManager<String> {
	
	public void deleteResult(String scoreid) {

		Map<String, String> map=new HashMap<String, String>();
		map.put("scoreid", scoreid);
		startLoad(HttpActions.DELETE_REULST,map);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
