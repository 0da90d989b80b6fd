package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Carries account text fields together with two logo byte arrays.
 */
public class UserHeadLogo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String diandiNo;
    private String username;
    private String password;
    private String opertype;
    private String thirdaccount;
    /**
     * The arrays are held and returned by reference, so a caller changing the bytes changes this
     * object's copy too.
     */
    private byte[] largeLogo;
    /**
     * Set independently of largeLogo; nothing here derives one size from the other.
     */
    private byte[] smallLogo;

    public String getDiandiNo() {
        return diandiNo;
    }

    public void setDiandiNo(String diandiNo) {
        this.diandiNo = diandiNo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpertype() {
        return opertype;
    }

    public void setOpertype(String opertype) {
        this.opertype = opertype;
    }

    public String getThirdaccount() {
        return thirdaccount;
    }

    public void setThirdaccount(String thirdaccount) {
        this.thirdaccount = thirdaccount;
    }

    public byte[] getLargeLogo() {
        return largeLogo;
    }

    public void setLargeLogo(byte[] largeLogo) {
        this.largeLogo = largeLogo;
    }

    public byte[] getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(byte[] smallLogo) {
        this.smallLogo = smallLogo;
    }

}
