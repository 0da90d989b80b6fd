/*
 * Wraps the textbook-selection requests: queries by period, subject, edition, volume and chapter,
 * plus looking up, saving and deleting a user's book. Each method builds a flat JSON body for its
 * endpoint and passes it to startWorkJSONObjectLoad; paserJSON logs the reply and returns it
 * unparsed, so callers parse it themselves.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.util.Log;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkBookManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String string) {
		// Every reply is written to the info log before being returned, including null or empty
		// text.
		Log.i("peng", "WorkBookManager, string = " + string);
		return string;
	}

	public void queryBook(String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_BOOK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * parentType and retType are always sent as "0", so only the parent id varies between calls.
	 */
	public void queryChapter(String parentId) {
		try {
			JSONObject json = new JSONObject();
			json.put("parentId", parentId);
			json.put("parentType", "0");
			json.put("retType", "0");
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_CHAPTER, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Editions are asked for by period and subject together, the same pair that queryVolumes
	 * extends with editionId.
	 */
	public void queryEditions(String periodId, String subjectId) {
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_EDITIONS, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an empty JSON object, since this query takes no parameters.
	 */
	public void queryPeriosd() {
		try {
			JSONObject json = new JSONObject();
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_PERIODS, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void querySubject(String periodId) {
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_SUBJECT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void queryVolumes(String periodId, String subjectId, String editionId) {
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			json.put("editionId", editionId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_VOLUMES, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All twelve values are sent as given, ids and their display names side by side; a null
	 * argument leaves its key out, since org.json's put removes a name when given null.
	 */
	public void saveBook(String userId, String userName, String textbookId,
			String textbookName, String periodId, String periodName,
			String subjectId, String subjectName, String editionId,
			String editionName, String volumeId, String volumeName) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("textbookId", textbookId);
			json.put("textbookName", textbookName);
			json.put("periodId", periodId);
			json.put("periodName", periodName);
			json.put("subjectId", subjectId);
			json.put("subjectName", subjectName);
			json.put("editionId", editionId);
			json.put("editionName", editionName);
			json.put("volumeId", volumeId);
			json.put("volumeName", volumeName);
			startWorkJSONObjectLoad(HttpActions.WORK_SAVE_BOOK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a book by the four ids from the period, subject, edition and volume steps; the
	 * subjestId argument is sent as subjectId.
	 */
	public void queryBookById(String periodId, String subjestId, String editionId, String volumeId){
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjestId);
			json.put("editionId", editionId);
			json.put("volumeId", volumeId);
			startWorkJSONObjectLoad(HttpActions.WORK_GET_BOOK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes by the record id alone, under the "id" key.
	 */
	public void deleteBookById(String id){
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			startWorkJSONObjectLoad(HttpActions.WORK_DEL_BOOK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
