/*
 * Maps the template keys "1" to "6" to drawable ids in two sizes, a big icon and a full image,
 * both filled once in static blocks. rndTemplate picks one of the same six keys, so its result is
 * found in both maps.
 */
package net.cylalix.app.eyu.ui.archives.views;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.cylalix.app.eyu.R;

public class ArchivesTemplate {
    public static Map<String, Integer> LogTemplateMap = new HashMap<String,Integer>();
    static {
        LogTemplateMap.put("1", R.drawable.icon_a_a_big);
        LogTemplateMap.put("2", R.drawable.icon_a_b_big);
        LogTemplateMap.put("3", R.drawable.icon_a_c_big);
        LogTemplateMap.put("4", R.drawable.icon_a_d_big);
        LogTemplateMap.put("5", R.drawable.icon_a_e_big);
        LogTemplateMap.put("6", R.drawable.icon_a_f_big);
    }

    public static Map<String, Integer> LogFullTemplateMap = new HashMap<String,Integer>();
    static {
        LogFullTemplateMap.put("1", R.drawable.icon_a_a_full);
        LogFullTemplateMap.put("2", R.drawable.icon_a_b_full);
        LogFullTemplateMap.put("3", R.drawable.icon_a_c_full);
        LogFullTemplateMap.put("4", R.drawable.icon_a_d_full);
        LogFullTemplateMap.put("5", R.drawable.icon_a_e_full);
        LogFullTemplateMap.put("6", R.drawable.icon_a_f_full);
    }

    public static String rndTemplate(){
        Random random = new Random();
        // nextInt(6) gives 0 to 5, so the key is "1" to "6"; a new Random is made on each call.
        int ret = random.nextInt(6) + 1;
        return String.valueOf(ret);
    }

    /**
     * The map holds Integer values, so a null key or one outside "1" to "6" yields null, and
     * unboxing that throws NullPointerException; getFullTemplate behaves the same.
     */
    public static int getItemTemplate(String key){
        return LogTemplateMap.get(key);
    }

    public static int getFullTemplate(String key){
        return LogFullTemplateMap.get(key);
    }
}
