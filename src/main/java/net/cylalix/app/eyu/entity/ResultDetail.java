/*
 * Holds one record of String values (a studentname, a studentno, a scoretotal and a set of further
 * named fields), each reached through its own getter and setter pair. No method reads any field
 * other than its own. The class therefore enforces no relation between values, parses nothing and
 * accepts null or empty strings anywhere. It implements Serializable so whole records can be
 * passed or stored as Java-serialized objects.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ResultDetail implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized records readable after compatible changes
     * such as added fields. Changing the number makes those older serialized forms fail to load
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every value field is a String, so any numeric use needs parsing by the caller. A field that
     * was never set stays null.
     */
    private String dili;
    private String disheng;
    private String huaxue;
    private String kexue;
    private String lishi;
    private String lizong;
    private String meishu;
    private String pinshe;
    /**
     * scoretotal is stored exactly as given: it is not computed from, or checked against, the
     * other fields. A caller that changes one value must update it as well if the two are meant to
     * agree.
     */
    private String scoretotal;
    private String shengwu;
    private String shuxue;
    /**
     * studentname and studentno are plain values too; nothing here ties a record to a single
     * student or rejects two records with the same studentno.
     */
    private String studentname;
    private String studentno;
    private String wenzong;
    private String wuli;
    private String wusheng;
    private String xinxi;
    private String yingyu;
    private String yinyue;
    private String yuwen;
    private String zhengzhi;

    public String getDili() {
        return dili;
    }

    public void setDili(String dili) {
        this.dili = dili;
    }

    public String getDisheng() {
        return disheng;
    }

    public void setDisheng(String disheng) {
        this.disheng = disheng;
    }

    public String getHuaxue() {
        return huaxue;
    }

    public void setHuaxue(String huaxue) {
        this.huaxue = huaxue;
    }

    public String getKexue() {
        return kexue;
    }

    public void setKexue(String kexue) {
        this.kexue = kexue;
    }

    public String getLishi() {
        return lishi;
    }

    public void setLishi(String lishi) {
        this.lishi = lishi;
    }

    public String getLizong() {
        return lizong;
    }

    public void setLizong(String lizong) {
        this.lizong = lizong;
    }

    public String getMeishu() {
        return meishu;
    }

    public void setMeishu(String meishu) {
        this.meishu = meishu;
    }

    public String getPinshe() {
        return pinshe;
    }

    public void setPinshe(String pinshe) {
        this.pinshe = pinshe;
    }

    public String getScoretotal() {
        return scoretotal;
    }

    public void setScoretotal(String scoretotal) {
        this.scoretotal = scoretotal;
    }

    public String getShengwu() {
        return shengwu;
    }

    public void setShengwu(String shengwu) {
        this.shengwu = shengwu;
    }

    public String getShuxue() {
        return shuxue;
    }

    public void setShuxue(String shuxue) {
        this.shuxue = shuxue;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getStudentno() {
        return studentno;
    }

    public void setStudentno(String studentno) {
        this.studentno = studentno;
    }

    public String getWenzong() {
        return wenzong;
    }

    public void setWenzong(String wenzong) {
        this.wenzong = wenzong;
    }

    public String getWuli() {
        return wuli;
    }

    public void setWuli(String wuli) {
        this.wuli = wuli;
    }

    public String getWusheng() {
        return wusheng;
    }

    public void setWusheng(String wusheng) {
        this.wusheng = wusheng;
    }

    public String getXinxi() {
        return xinxi;
    }

    public void setXinxi(String xinxi) {
        this.xinxi = xinxi;
    }

    public String getYingyu() {
        return yingyu;
    }

    public void setYingyu(String yingyu) {
        this.yingyu = yingyu;
    }

    public String getYinyue() {
        return yinyue;
    }

    public void setYinyue(String yinyue) {
        this.yinyue = yinyue;
    }

    public String getYuwen() {
        return yuwen;
    }

    public void setYuwen(String yuwen) {
        this.yuwen = yuwen;
    }

    public String getZhengzhi() {
        return zhengzhi;
    }

    public void setZhengzhi(String zhengzhi) {
        this.zhengzhi = zhengzhi;
    }

}
