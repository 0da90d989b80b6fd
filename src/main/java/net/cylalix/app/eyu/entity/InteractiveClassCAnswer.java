/*
 * Serializable answer statistics for one interactive class question: correct answer, class correct
 * rate, a student's answer and related values, held in public string fields. The rate getter
 * formats a raw fraction as a percentage for display.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;

public class InteractiveClassCAnswer implements Serializable {
    public String anserbingo;
    public String classbingorate;
    public String metabingo;
    public String metaclassrate;
    public String metanswer;
    public String metastu;

    /**
     * The accessors use the name Answerbingo, but the field is anserbingo, so any field-name
     * mapping sees anserbingo.
     */
    public String getAnswerbingo() {
        return anserbingo;
    }

    public void setAnswerbingo(String anserbingo) {
        this.anserbingo = anserbingo;
    }

    /**
     * A non-empty value without a trailing "%" is parsed as a fraction and formatted with 1 or 2
     * decimals, so "0.5" becomes "50.0%" and "0.856" becomes "85.6%". The symbol and decimal
     * separator follow the default locale.
     */
    public String getClassbingorate() {
        try {
            if(!TextUtils.isEmpty(classbingorate)){
                if(!classbingorate.endsWith("%")){
                    java.text.NumberFormat percentFormat = java.text.NumberFormat.getPercentInstance();
                    percentFormat.setMaximumFractionDigits(2); //最大小数位数
                    percentFormat.setMaximumFractionDigits(2);
                    // Only the lowest three integer digits are shown, so "12.345", which is 1234.5
                    // percent, would print as "234.5%".
                    percentFormat.setMaximumIntegerDigits(3);//最大整数位数
                    percentFormat.setMinimumFractionDigits(1);//最小小数位数
                    percentFormat.setMinimumIntegerDigits(1);//最小整数位数
                    return percentFormat.format(Float.parseFloat(classbingorate));
                }
            }
        }catch (Exception e){
            // A value that cannot be parsed, such as "abc", throws NumberFormatException, lands
            // here and is then returned unchanged.
            e.printStackTrace();
        }

        // Reached for null, empty, already "%"-suffixed or unparseable values, each returned
        // exactly as stored.
        return classbingorate;
    }

    public void setClassbingorate(String classbingorate) {
        this.classbingorate = classbingorate;
    }

    public String getMetabingo() {
        return metabingo;
    }

    public void setMetabingo(String metabingo) {
        this.metabingo = metabingo;
    }

    public String getMetaclassrate() {
        return metaclassrate;
    }

    public void setMetaclassrate(String metaclassrate) {
        this.metaclassrate = metaclassrate;
    }

    public String getMetanswer() {
        return metanswer;
    }

    public void setMetanswer(String metanswer) {
        this.metanswer = metanswer;
    }

    public String getMetastu() {
        return metastu;
    }

    public void setMetastu(String metastu) {
        this.metastu = metastu;
    }
}
