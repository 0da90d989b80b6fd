/*
 * Static helpers turn error-note JSON into beans: paserSubjectList builds per-subject counts from
 * the data array, and parsonSingleSubjectList builds question items and counts their options with
 * getOptCount. SHA1 produces an uppercase hex digest. The instance itself returns response text
 * unchanged through paserJSON.
 */
package net.cylalix.app.eyu.manager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.entity.ErrorNoteSubjectBean;
import net.cylalix.app.eyu.entity.SingleSubjectItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorNoteManager extends AbstractWebLoadManager<String> {
	
	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	
	/**
	 * Returns an empty list for an empty data array. If any step throws, for example on a missing
	 * data key or a non-integer count, the entries parsed before the failure are returned.
	 */
	public static List<ErrorNoteSubjectBean> paserSubjectList(String jsonString) {
		List<ErrorNoteSubjectBean> list = new ArrayList<ErrorNoteSubjectBean>();
		try {
			JSONObject object = new JSONObject(jsonString);
			JSONArray array = object.getJSONArray("data");
			if (array.length() <= 0) {
				return list;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObjectChild = array.optJSONObject(i);
				ErrorNoteSubjectBean bean = new ErrorNoteSubjectBean();
				// getInt and getString throw on a missing key, so every entry must carry all five
				// fields to be added.
				bean.setError_count(jsonObjectChild.getInt("error_count"));
				bean.setUndone_count(jsonObjectChild.getInt("undone_count"));
				bean.setPerfection_count(jsonObjectChild.getInt("perfection_count"));
				bean.setSubject_code(jsonObjectChild.getString("subject_code"));
				bean.setSubject_name(jsonObjectChild.getString("subject_name"));
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			return list;
		}
	}
	
	/**
	 * Unlike paserSubjectList, any exception here discards everything and returns null, while an
	 * empty data array still returns an empty list.
	 */
	public static ArrayList<SingleSubjectItem> parsonSingleSubjectList(String jsonString) {
		ArrayList<SingleSubjectItem> list = null;
		try {
			list = new ArrayList<SingleSubjectItem>();
			JSONObject object = new JSONObject(jsonString);
			JSONArray array = object.getJSONArray("data");
			if (array.length() <= 0) {
				return list;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObjectChild = array.optJSONObject(i);
				SingleSubjectItem bean = new SingleSubjectItem();
				// Each field is copied only when its key is present, so absent keys leave the
				// bean's defaults; a present but non-numeric e_id still throws.
				if(jsonObjectChild.has("e_id")){
					bean.setEid(jsonObjectChild.getInt("e_id"));
				}
				if(jsonObjectChild.has("usercode")){
					bean.setUsercode(jsonObjectChild.getString("usercode"));
				}
				if(jsonObjectChild.has("ctime")){
					bean.setCtime(jsonObjectChild.getString("ctime"));
				}
				if(jsonObjectChild.has("subject_code")){
					bean.setSource_code(jsonObjectChild.getString("subject_code"));
				}
				if(jsonObjectChild.has("subject_name")){
					bean.setSubject_name(jsonObjectChild.getString("subject_name"));
				}
				if(jsonObjectChild.has("source_code")){
					bean.setSource_code(jsonObjectChild.getString("source_code"));
				}
				if(jsonObjectChild.has("source_name")){
					bean.setSource_name(jsonObjectChild.getString("source_name"));
				}
				if(jsonObjectChild.has("difficulty")){
					bean.setDifficulty(jsonObjectChild.getString("difficulty"));
				}
				if(jsonObjectChild.has("q_type_code")){
					bean.setQ_type_code(jsonObjectChild.getString("q_type_code"));
				}
				if(jsonObjectChild.has("q_type_name")){
					bean.setQ_type_name(jsonObjectChild.getString("q_type_name"));
				}
				if(jsonObjectChild.has("r_answer")){
					bean.setR_answer(jsonObjectChild.getString("r_answer"));
				}
				if(jsonObjectChild.has("w_answer")){
					bean.setW_answer(jsonObjectChild.getString("w_answer"));
				}
				if(jsonObjectChild.has("chapter_code")){
					bean.setChapter_code(jsonObjectChild.getString("chapter_code"));
				}
				if(jsonObjectChild.has("chapter_name")){
					bean.setChapter_name(jsonObjectChild.getString("chapter_name"));
				}
				if(jsonObjectChild.has("q_title")){
					bean.setQ_title(jsonObjectChild.getString("q_title"));
				}
				if(jsonObjectChild.has("q_code")){
					bean.setQ_code(jsonObjectChild.getString("q_code"));
				}
				if(jsonObjectChild.has("opt_1")){
					bean.setOpt_1(jsonObjectChild.getString("opt_1"));
				}
				if(jsonObjectChild.has("opt_2")){
					bean.setOpt_2(jsonObjectChild.getString("opt_2"));
				}
				if(jsonObjectChild.has("opt_3")){
					bean.setOpt_3(jsonObjectChild.getString("opt_3"));
				}
				if(jsonObjectChild.has("opt_4")){
					bean.setOpt_4(jsonObjectChild.getString("opt_4"));
				}
				if(jsonObjectChild.has("knowledge_code")){
					bean.setKnowledge_code(jsonObjectChild.getString("knowledge_code"));
				}
				if(jsonObjectChild.has("knowledge_name")){
					bean.setKnowledge_name(jsonObjectChild.getString("knowledge_name"));
				}
				if(jsonObjectChild.has("q_analysis1")){
					bean.setQ_analysis1(jsonObjectChild.getString("q_analysis1"));
				}
				if(jsonObjectChild.has("q_analysis2")){
					bean.setQ_analysis2(jsonObjectChild.getString("q_analysis2"));
				}
				if(jsonObjectChild.has("q_comment")){
					bean.setQ_comment(jsonObjectChild.getString("q_comment"));
				}
				// The count comes from the object's whole JSON text, so keys opt_1 through opt_4
				// give 4, and any "opt_" appearing inside a value also counts.
				int count = getOptCount(jsonObjectChild.toString());
				bean.setOptCount(count);
				
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Counts non-overlapping matches of the literal "opt_" in the given text; no match gives 0.
	 */
	private static int getOptCount(String string) {
		int num = 0;
		Pattern p = Pattern.compile("opt_");
		Matcher m = p.matcher(string);

		while (m.find()) {
			num++;
		}
		return num ;
	}
	
    public static final String SHA1(String s) {
        try {
            byte[] btInput = s.getBytes("UTF-8");
            // 获得SHA1摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("SHA1");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            StringBuffer sthis = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking with 0xff turns a signed byte into 0..255, e.g. byte -1 becomes 255 and
                // prints as "ff".
                int val = ((int) md[i]) & 0xff;
                // Values below 16 get a leading zero so each byte takes two hex digits, keeping
                // the 20-byte digest at 40 characters, e.g. 10 gives "0a".
                if (val < 16) sthis.append("0");
                sthis.append(Integer.toHexString(val));
            }      
            // Hex letters are uppercased, so "0a" ends as "0A".
            return sthis.toString().toUpperCase(Locale.CHINESE);
        } catch (Exception e) {
            // Any failure, including a null input, returns null rather than throwing.
            return null;
        }
    }

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
