/*
 * Carries one integer flag about PPT importing, with a getter, a setter and a toString that prints
 * it, e.g. ImportPPT [IsPPTImporting=1].
 */
package com.cylalix.eschoolbag.service.model.command;

public class ImportPPT<T> {
	
 int IsPPTImporting;

public ImportPPT(int isPPTImporting) {
	super();
	IsPPTImporting = isPPTImporting;
}

public int getIsPPTImporting() {
	return IsPPTImporting;
}

public void setIsPPTImporting(int isPPTImporting) {
	IsPPTImporting = isPPTImporting;
}

@Override
public String toString() {
	return "ImportPPT [IsPPTImporting=" + IsPPTImporting + "]";
}

}
