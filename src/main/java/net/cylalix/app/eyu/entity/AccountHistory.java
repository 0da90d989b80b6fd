/*
 * Remembers login accounts, most recent first, with a password and a JyUser for each account.
 * After each change it stores itself under the key "acc.history" through
 * EyuApplication.I.saveObject. save puts a new account at the front and records its password and
 * user. remove deletes an account from all three collections, and update moves a chosen entry to
 * the top. When userInfoMap is null, save stores a new copy instead of this instance.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;

public class AccountHistory  implements Serializable{
    public static final String key = "acc.history";
    private static final long serialVersionUID = 1L;
    private List<String> account;
    private Map<String, String> passwords = new HashMap<String, String>();
    private HashMap<String,JyUser> userInfoMap;

    public AccountHistory(){
        account = new ArrayList<String>();
        passwords = new HashMap<String, String>();
        userInfoMap = new HashMap<String, JyUser>();
    }

    public List<String> getAccount() {
        return account;
    }

    public void setAccount(List<String> account) {
        this.account = account;
    }

    public Map<String, String> getPwdMap() {
        return passwords;
    }

    private void setPwdMap(Map<String, String> pwdMap) {
        this.passwords = pwdMap;
    }

    /**
     * Uses List.contains, so accounts are matched with equals.
     */
    private boolean isAdded(String acc){
        return account.contains(acc);
    }
    
    public HashMap<String,JyUser> getUserInfoMap() {
        return userInfoMap;
    }

    public void setUserInfoMap(HashMap<String,JyUser> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

    /**
     * The loop breaks right after the removal, so the for-each iterator never advances over a
     * changed list and cannot throw ConcurrentModificationException. If no account matches,
     * nothing is saved and the method returns false.
     */
    public boolean remove(String s){
        boolean bl = false;
        for(String tmp : account){
            if(tmp.equals(s)){
                bl = account.remove(tmp);
                passwords.remove(tmp);
                if(userInfoMap != null){
                    userInfoMap.remove(tmp);
                }
                EyuApplication.I.saveObject(this, key);
                break;
            }
        }
        return bl;
    }

    /**
     * Index 0 holds the most recent account. An empty or null list gives "".
     */
    public String read(){
        String acc = "";
        if(account != null && account.size() > 0){
            acc = account.get(0);
        }
        return acc;
    }

    /**
     * Returns "" for an empty account name, an unknown account, or an empty stored password.
     */
    public String getPassword(String acc){
    	String value = TextUtils.isEmpty(acc) ? "" : passwords.get(acc);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * An account that is already listed keeps its place and only has its password and user
     * replaced. For example, saving "b" into [a, b] leaves [a, b], while saving "c" gives [c, a,
     * b].
     */
    public void save(String acc,String pwd,JyUser jyUser){
    	Log.i("acc_trace", "userInfoMap = " + userInfoMap);
    	Log.i("acc_trace", "jyUser = " + jyUser);
    	  if(!isAdded(acc)){
	        getAccount().add(0,acc);
	      }
        getPwdMap().put(acc, pwd);
        if(userInfoMap != null){
            userInfoMap.put(acc, jyUser);
            EyuApplication.I.saveObject(this, key);
        }else{
            saveAndSynchronizedOldData(acc,pwd,jyUser);
        }
    }

    /**
     * The copy shares this object's account list and password map, not duplicates of them. Its
     * user map holds only the given user, and this instance's userInfoMap stays null.
     */
    public void saveAndSynchronizedOldData(String acc,String pwd,JyUser jyUser){
        if(userInfoMap == null){//旧数据需要同步该字段
            AccountHistory newAcc = new AccountHistory();
            newAcc.setAccount(getAccount());
            newAcc.setPwdMap(getPwdMap());
            HashMap<String,JyUser> userMap = new HashMap<String, JyUser>();
            userMap.put(acc,jyUser);
            newAcc.setUserInfoMap(userMap);
            EyuApplication.I.saveObject(newAcc, AccountHistory.key);
        }

    }

    /**
     * Example: for [a, b, c] and position 2, "c" is inserted at 0 to give [c, a, b, c], then index
     * 3 is removed to give [c, a, b]. Position 0 does nothing, and an out-of-range position throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public synchronized void update(int position){
        if(position != 0){
            String tmp = account.get(position);//先取出最新，再置顶
            account.add(0,tmp);
            account.remove(position+1);
            EyuApplication.I.saveObject(this, key);
        }
    }

}
